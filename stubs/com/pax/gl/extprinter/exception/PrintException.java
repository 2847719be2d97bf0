package com.pax.gl.extprinter.exception;

/**
 * Replaces the external printer library's printing failure, with its error code.
 */
public class PrintException extends Exception {
    public final int errCode;

    public PrintException(int errCode) {
        super("print error " + errCode);
        this.errCode = errCode;
    }

    public int getErrCode() {
        return errCode;
    }
}
