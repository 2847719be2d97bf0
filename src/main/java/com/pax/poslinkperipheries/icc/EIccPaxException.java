/*
 * Lists the card reader error codes, each with an English and a Chinese message. Only the code and
 * the English text are kept. PaxIccException turns a constant into a thrown exception.
 */
package com.pax.poslinkperipheries.icc;

public enum EIccPaxException {

    /**
     * Codes 97 to 102 are general device errors; BaseSystemReflector maps the same numbers to its
     * own enum.
     */
    DEVICES_ERR_UNEXPECTED(97, "unexpected error", "未知异常"),
    DEVICES_ERR_INVALID_ARGUMENT(98, "invalid argument error", "参数错误"),
    DEVICES_ERR_CONNECT(99, "connect error", "RPC I/O 连接异常"),
    DEVICES_ERR_NO_SUPPORT(100, "not support error", "不支持"),
    DEVICES_ERR_NO_PERMISSION(101, "no permission error", "无权限异常"),
    ERROR_DISABLED(102, "module disabled", "模块被禁用"),

    ICC_ERR_TIMEOUT(1, "timeout error", "通信超时"),
    ICC_ERR_PULLOUT_CARD(2, "pullout card error", "交易中卡被拨出"),
    ICC_ERR_PARITY(3, "parity error", "奇偶错误"),
    ICC_ERR_CHANNEL(4, "channel error", "选择通道错误"),
    ICC_ERR_DATA_LEN(5, "data length error", "发送数据太长(LC)"),
    ICC_ERR_PROTOCOL(6, "protocol error", "卡片协议错误(不为T＝0或T＝1)"),
    ICC_ERR_NO_RESET(7, "no reset error", "没有复位卡片"),
    ICC_ERR_NOT_CALL(8, "not call error", "不能通信或没上电");


    public int errCode;
    public String errMsg;

    /**
     * The third argument is accepted but not stored, so getErrMsg returns the English text for
     * every constant.
     */
    EIccPaxException(int errCodeFromBasement, String errMsgEn, String errMsgCn) {
        this.errCode = errCodeFromBasement;
        this.errMsg = errMsgEn;
    }


    public int getErrCodeFromBasement () {
        return errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

}
