package com.pax.poslinkperipheries;

/**
 * Checked base of the peripherals' errors: the module that failed, its error code and message.
 */
public class PGeneralException extends Exception {
    public final String module;
    public final int errCode;
    public final String errMsg;

    public PGeneralException(String module, int errCode, String errMsg) {
        super(module + " " + errCode + ": " + errMsg);
        this.module = module;
        this.errCode = errCode;
        this.errMsg = errMsg;
    }

    public String getErrMsg() {
        return errMsg;
    }
}
