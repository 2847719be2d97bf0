package com.pax.gl.commhelper;

/**
 * Replaces the comm helper library's serial line.
 */
public interface ICommSerialPort extends IComm {
    void setRecvTimeout(int timeoutMs);
}
