/*
 * Opens, feeds and closes one serial port obtained from PaxGLComm and configured from
 * SerialPortParameters. Only connect and disconnect hold the shared lock, so those two calls run
 * one at a time across threads. Communication failures are caught and logged, never rethrown:
 * connect reports them through ConnectResult, recvBlocking through a null return, and send and
 * disconnect silently.
 */
package com.pax.poslinkperipheries.serialport;

import android.content.Context;

import com.pax.gl.commhelper.ICommSerialPort;
import com.pax.gl.commhelper.exception.CommException;
import com.pax.gl.commhelper.impl.PaxGLComm;
import com.pax.poscomm.utils.CommLog;

import java.nio.ByteBuffer;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class POSLinkSerialPort
{
    public Context context;

    public final Lock lock = new ReentrantLock();

    public ICommSerialPort serialPort;



    public POSLinkSerialPort(Context context, SerialPortParameters serialPortParameters)
    {
        this.context=context.getApplicationContext();
        // The settings string appends eight data bits, no parity and one stop bit to the baud
        // rate, so 115200 yields "115200,8,n,1".
        serialPort = PaxGLComm.getInstance(context).createSerialPort(serialPortParameters.getComPort(), serialPortParameters.getBaudRate()+",8,n,1");
    }


    public static class ConnectResult {
        public static final String RESULT_CONNECT_OK = "OK";
        public static final String RESULT_CONNECT_ERROR = "CONNECT ERROR";
        public String result = "";

        public ConnectResult(String result) {
            this.result = result;
        }

        public String getResult() {
            return result;
        }

        @Override
        public String toString() {
            return result;
        }
    }




    /**
     * The caller must check the returned result, since a CommException turns into
     * RESULT_CONNECT_ERROR instead of propagating.
     */
    public ConnectResult connect(){
        try {
            lock.lock();
            try {
                serialPort.connect();
                return new ConnectResult(ConnectResult.RESULT_CONNECT_OK);
            } catch (CommException e) {
                e.printStackTrace();
                CommLog.d("serial port connect fail:" + e);
                return new ConnectResult(ConnectResult.RESULT_CONNECT_ERROR);
            }
        } finally {
            lock.unlock();
        }
    }




    public void reset()
    {
        serialPort.reset();
    }





    public void send(byte[] data) {
        int len = data.length;
        try {
            ByteBuffer byteBuffer = ByteBuffer.allocate(len);
            byteBuffer.put(data);
            // clear() moves the position back to zero after put, so the chunk reads below start
            // from the first byte of data.
            byteBuffer.clear();
            final int bufferSize = 8192;
            byte[] tmp;
            // send in chunks of at most bufferSize bytes
            while (len > 0) {
                tmp = new byte[Math.min(len, bufferSize)];
                byteBuffer.get(tmp, 0, tmp.length);
                serialPort.send(tmp);
                // Subtracting a full bufferSize is enough because the last chunk ends the loop:
                // 20000 bytes go out as 8192, 8192 and 3616.
                len -= bufferSize;
            }
        } catch (CommException e) {
            e.printStackTrace();
            CommLog.e("serial port send fail:" + e);
        }
    }


    /**
     * The timeout is reset on every call before reading; null comes back if the receive fails.
     */
    public byte[] recvBlocking(int expectLength, int timeOutMS) {
        byte[] data = null;
        try {
            serialPort.setRecvTimeout(timeOutMS);
            data = serialPort.recv(expectLength);
            return data;
        } catch (CommException e) {
            e.printStackTrace();
            CommLog.d("serial port recv fail:" + e);
        }
        return data;
    }


    public void disconnect() {
        lock.lock();
        try {
            serialPort.disconnect();
            CommLog.v("disconnect");
        } catch (CommException e) {
            e.printStackTrace();
        } finally {
            lock.unlock();
        }
    }

}
