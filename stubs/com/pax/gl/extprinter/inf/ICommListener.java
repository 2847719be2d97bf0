package com.pax.gl.extprinter.inf;

import com.pax.gl.extprinter.exception.CommException;

/**
 * Replaces the external printer library's link callbacks: the driver sends and receives through
 * them.
 */
public interface ICommListener {
    void onSend(byte[] data) throws CommException;

    byte[] onRecv(int len) throws CommException;

    void onReset();
}
