/*
 * Lists the scanner hardware error cases, each pairing a numeric code with an English message;
 * PaxScannerHwException reads both through the getters. The codes are not in declaration order, so
 * ordinal() does not match errCode.
 */
package com.pax.poslinkperipheries.scanner;

public enum EScannerHwException {
    DEVICES_ERR_UNEXPECTED(97, "Unexpected"),
    DEVICES_ERR_INVALID_ARGUMENT(98, "Invalid argument"),
    DEVICES_ERR_NO_SUPPORT(100, "Not support error"),
    SERVICE_NOT_AVAILABLE(1, "Service not available"),
    SCANNER_HW_ERR_NO_MODULE(2, "No module"),
    SCANNER_HW_ERR_EXECUTE(3, "Execution error"),
    SCANNER_HW_ERR_OUT_OF_TIME(4, "Execution timeout"),
    SCANNER_HW_ERR_SEND_SIGNAL(5, "Decoding trigger signal transmission failure"),
    SCANNER_HW_ERR_COMMUNICATION(6, "Communication failure of decoding serial device"),
    SCANNER_HW_ERR_USER_STOP_OP(7, "Stop scanning operation");

    public int errCode;
    public String errMsg;

    EScannerHwException(int errCodeFromBasement, String errMsgEn) {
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
