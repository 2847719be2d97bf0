package com.pax.gl.extprinter.exception;

/**
 * Replaces the external printer library's link failure, with its error code.
 */
public class CommException extends Exception {
    public final int errCode;

    public CommException(int errCode) {
        super("comm error " + errCode);
        this.errCode = errCode;
    }

    public int getErrCode() {
        return errCode;
    }
}
