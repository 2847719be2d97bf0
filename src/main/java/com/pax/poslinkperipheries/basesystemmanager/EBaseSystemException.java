/*
 * Lists the base-system errors, each pairing a numeric code with an English message that
 * BaseSystemException copies. Codes 97 to 102 are general device errors, and -1 to 16 relate to
 * clock fields and writing the CSN. Codes are not declared in numeric order, so finding an entry
 * by its code means scanning values().
 */
package com.pax.poslinkperipheries.basesystemmanager;

public enum EBaseSystemException {

    // Base system error codes
    DEVICES_ERR_UNEXPECTED(97, "unexpected error"),
    DEVICES_ERR_INVALID_ARGUMENT(98, "invalid argument error"),
    DEVICES_ERR_CONNECT(99, "connect error"),
    DEVICES_ERR_NO_SUPPORT(100, "not support error"),
    DEVICES_ERR_NO_PERMISSION(101, "no permission error"),
    ERROR_DISABLED(102, "module disabled"),

    ERROR_CLOCK_CHIP(-1, "ERROR_CLOCK_CHIP"),
    ERROR_DAY(3, "ERROR_DAY"),
    ERROR_HOUR(4, "ERROR_HOUR"),
    ERROR_MIN(5, "ERROR_MIN"),
    ERROR_MONTH(2, "ERROR_MONTH"),
    ERROR_SECOND(6, "ERROR_SECOND"),
    ERROR_TIME_LENGTH(7, "ERROR_TIME_LENGTH"),
    ERROR_WRITE_CSN(16, "ERROR_WRITE_CSN"),
    ERROR_YEAR(1, "ERROR_YEAR");

    /**
     * These fields are public and not final. Assigning to one changes that constant for every user
     * in the process.
     */
    public int errCode;
    public String errMsg;

    private EBaseSystemException(final int errCodeFromBasement, final String errMsgEn) {
        this.errCode = errCodeFromBasement;
        this.errMsg = errMsgEn;
    }

    public int getErrCodeFromBasement() {
        return this.errCode;
    }

    public String getErrMsg() {
        return this.errMsg;
    }
}
