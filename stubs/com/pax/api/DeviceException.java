package com.pax.api;

/**
 * Stand-in for the failure of a terminal service other than the printer, with its int code.
 */
public class DeviceException extends Exception {
    public int exceptionCode;

    public DeviceException(int exceptionCode) {
        super("device error " + exceptionCode);
        this.exceptionCode = exceptionCode;
    }
}
