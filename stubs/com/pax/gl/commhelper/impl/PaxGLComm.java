package com.pax.gl.commhelper.impl;

import android.content.Context;

import com.pax.gl.commhelper.IComm;
import com.pax.gl.commhelper.ICommSerialPort;

/**
 * Replaces the comm helper library's factory of links. The devices at the far end are stand-ins
 * in memory (MemoryLink): a Bluetooth printer that keeps what it receives, and a loopback plug on
 * the serial port.
 */
public class PaxGLComm {
    public static PaxGLComm instance;

    public static synchronized PaxGLComm getInstance(Context context) {
        if (instance == null) {
            instance = new PaxGLComm();
        }
        return instance;
    }

    public IComm createBt(String mac) {
        return new MemoryLink(mac, false);
    }

    public ICommSerialPort createSerialPort(String port, String attr) {
        return new MemoryLink(port + ":" + attr, true);
    }
}
