package com.pax.gl.commhelper.exception;

/**
 * Replaces the comm helper library's link failure.
 */
public class CommException extends Exception {
    public CommException(String message) {
        super(message);
    }
}
