/*
 * Lists card-reader error kinds, each pairing a numeric code with an English message that
 * PiccException carries. Codes 97 to 102 sit apart from the -1 and 0x01 to 0x22 values. Callers
 * such as MifareClassic pick a constant and may replace its message through setErrMsgEn before
 * throwing.
 */
package com.pax.poslinkperipheries.mifare;

public enum EPiccException {
    DEVICES_ERR_UNEXPECTED(97, "UNEXPECTED ERROR", "未知异常"),
    DEVICES_ERR_INVALID_ARGUMENT(98, "INVALID ARGUMENT ERROR", ""),
    DEVICES_ERR_CONNECT(99, "CONNECT ERROR", "RPC I/O 连接异常"),
    DEVICES_ERR_NO_SUPPORT(100, "NOT SUPPORT", ""),
    DEVICES_ERR_NO_PERMISSION(101, "NO PERMISSION ERROR", ""),
    RPC_BUSY(102, "RPC BUSY", ""),  //Busy
    INTERFACE_CHIP_DOES_NOT_EXIST_OR_ABNORMAL(-1, "INTERFACE CHIP_DOES NOT EXIST OR ABNORMAL", "卡片未激活"),
    PARAMETER_ERROR(0x01, "PARAMETER ERROR", ""),
    RF_MODULE_CLOSE(0x02, "RF MODULE CLOSE", ""),
    NOT_DETECT_CARD(0x03, "NOT DETECT CARD", ""),
    COMMUNICATION_CONFLICT(0x04, "COMMUNICATION CONFLICT", ""),
    PROTOCOL_ERROR_DATA(0x05, "PROTOCOL ERROR DATA", ""),
    CARD_NO_ACTIVATION(0x13, "CARD NO ACTIVATION", "卡片未激活"),
    MULTI_CARD_CONFLICT(0x14, "MULTI CARD CONFLICT", ""),
    NO_RESPONSE_TIMEOUT(0x15, "NO RESPONSE TIMEOUT", ""),
    PROTOCOL_ERROR(0x16, "PROTOCOL ERROR", ""),
    COMMUNICATION_TRANSMISSION_ERROR(0x17, "COMMUNICATION TRANSMISSION ERROR", ""),
    M1_CARD_AUTHENTICATION_FAILURE(0x18, "M1 CARD AUTHENTICATION FAILURE", ""),
    SECTOR_IS_NOT_CERTIFIED(0x19, "SECTOR IS NOT CERTIFIED", ""),
    VALUE_BLOCK_FORMAT_ERROR(0x1a, "VALUE BLOCK FORMAT ERROR", ""),
    CARD_IS_STILL_IN_SENSING_AREA(0x1b, "CARD IS STILL IN SENSING AREA", ""),
    CARD_STATUS_ERROR(0x1c, "CARD STATUS ERROR", ""),
    UNKNOWN_ERROR(0x22, "UNKNOWN ERROR", "");

    public int errCode;
    public String errMsg;

    /**
     * Only the code and the English text are stored; the third argument is not kept.
     */
    EPiccException(int errCodeFromBasement, String errMsgEn, String errMsgCn) {
        this.errCode = errCodeFromBasement;
        this.errMsg = errMsgEn;
    }

    public int getErrCodeFromBasement() {
        return errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrCodeFromBasement(int errCodeFromBasement) {
        this.errCode = errCodeFromBasement;
    }

    /**
     * Overwrites the message on the shared enum constant and returns that constant for chaining.
     * The new text stays for every later use of the constant until it is set again.
     */
    public EPiccException setErrMsgEn(String errMsgEn) {
        this.errMsg = errMsgEn;
        return this;
    }

}
