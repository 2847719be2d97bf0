package com.pax.api;

/**
 * Stand-in for the terminal printer's failure: its code is the printer status, a byte.
 */
public class PrinterDevException extends Exception {
    public byte exceptionCode;

    public PrinterDevException(byte exceptionCode) {
        super("printer error " + exceptionCode);
        this.exceptionCode = exceptionCode;
    }
}
