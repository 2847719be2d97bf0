package com.pax.poslinkperipheries;

/**
 * The error code that a peripheral's call fails with.
 */
public class ErrorCode {
    public interface Call {
        void run() throws PGeneralException;
    }

    public static int of(Call call) {
        try {
            call.run();
        } catch (PGeneralException e) {
            return e.errCode;
        }
        throw new AssertionError("no error");
    }
}
