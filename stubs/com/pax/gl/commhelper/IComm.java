package com.pax.gl.commhelper;

import com.pax.gl.commhelper.exception.CommException;

/**
 * Replaces the comm helper library's link to a device.
 */
public interface IComm {
    enum EConnectStatus {
        DISCONNECTED, CONNECTED
    }

    EConnectStatus getConnectStatus();

    void setConnectTimeout(int timeoutMs);

    void connect() throws CommException;

    void disconnect() throws CommException;

    void reset();

    void send(byte[] data) throws CommException;

    byte[] recv(int len) throws CommException;

    void cancelRecv();
}
