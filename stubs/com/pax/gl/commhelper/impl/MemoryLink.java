package com.pax.gl.commhelper.impl;

import com.pax.gl.commhelper.ICommSerialPort;
import com.pax.gl.commhelper.exception.CommException;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for a device at the far end of a link. It keeps every byte it receives in received,
 * for the host to read. As a loopback plug it also sends each byte back, so recv returns what
 * was sent; otherwise it answers nothing. recv waits up to the receive timeout for len bytes,
 * returns those that came, and throws CommException when none did.
 */
public class MemoryLink implements ICommSerialPort {
    public final String address;
    public final boolean loopback;
    public final ByteArrayOutputStream received = new ByteArrayOutputStream();
    public final LinkedBlockingQueue<Byte> answer = new LinkedBlockingQueue<>();
    public volatile EConnectStatus status = EConnectStatus.DISCONNECTED;
    public int recvTimeoutMs = 1000;

    public MemoryLink(String address, boolean loopback) {
        this.address = address;
        this.loopback = loopback;
    }

    @Override
    public EConnectStatus getConnectStatus() {
        return status;
    }

    @Override
    public void setConnectTimeout(int timeoutMs) {
    }

    @Override
    public void setRecvTimeout(int timeoutMs) {
        recvTimeoutMs = timeoutMs;
    }

    @Override
    public void connect() throws CommException {
        if (address == null) {
            throw new CommException("no device address");
        }
        status = EConnectStatus.CONNECTED;
    }

    @Override
    public void disconnect() {
        status = EConnectStatus.DISCONNECTED;
    }

    @Override
    public void reset() {
        answer.clear();
    }

    @Override
    public synchronized void send(byte[] data) throws CommException {
        if (status != EConnectStatus.CONNECTED) {
            throw new CommException("not connected");
        }
        received.write(data, 0, data.length);
        if (loopback) {
            for (byte b : data) {
                answer.add(b);
            }
        }
    }

    @Override
    public byte[] recv(int len) throws CommException {
        if (status != EConnectStatus.CONNECTED) {
            throw new CommException("not connected");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        long deadline = System.currentTimeMillis() + recvTimeoutMs;
        try {
            while (out.size() < len) {
                Byte b = answer.poll(Math.max(0, deadline - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
                if (b == null) {
                    break;
                }
                out.write(b);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (out.size() == 0) {
            throw new CommException("receive timeout");
        }
        return out.toByteArray();
    }

    @Override
    public void cancelRecv() {
    }
}
