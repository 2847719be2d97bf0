/*
 * Carries the settings for a modem dial: a telephone number that starts as an empty string, a baud
 * rate, a serial framing string and a sync/async mode. Each has a getter and setter, and each
 * starts at the default given in its field initializer. The nested interfaces hold the named
 * constant values, and toString prints all four fields in brace-delimited key=value form.
 */
package com.pax.poslinkperipheries.modem;

public class ModemParameters {
    public String telephoneNumber="";

    public static interface BaudRate {
        int BAUD_RATE_1200 = 1200;
        int BAUD_RATE_2400 = 2400;
        int BAUD_RATE_9600 = 9600;
        int BAUD_RATE_14400 = 14400;
    }

    public static interface SerialParam {
        /**
         * Each string reads as data bits, parity letter (n none, e even, o odd) and stop bits, so
         * "7,e,1" is seven data bits, even parity and one stop bit.
         */
        String PARAM_8_NONE_1 = "8,n,1";
        String PARAM_8_EVEN_1 = "8,e,1";
        String PARAM_8_ODD_1 = "8,o,1";
        String PARAM_7_EVEN_1 = "7,e,1";
        String PARAM_7_ODD_1 = "7,o,1";
    }

    public static interface AsyncMode {
        int SYNC = 1;
        int ASYNC = 0;
    }

    public int baudRate = BaudRate.BAUD_RATE_1200;
    public String serialParam = SerialParam.PARAM_8_NONE_1;
    public int asyncMode = AsyncMode.ASYNC;          //0: Asynchronous mode  1: Synchronous mode

    public String getTelephoneNumber() {
        return telephoneNumber;
    }

    public void setTelephoneNumber(String telephoneNumber) {
        this.telephoneNumber = telephoneNumber;
    }

    /**
     * Any int is stored as given; nothing here limits it to the BaudRate constants.
     */
    public void setBaudRate(int baudRate) {
        this.baudRate = baudRate;
    }

    public int getBaudRate() {
        return baudRate;
    }

    public void setSerialParam(String serialParam) {
        this.serialParam = serialParam;
    }

    public String getSerialParam() {
        return serialParam;
    }

    public int getAsyncMode() {
        return asyncMode;
    }

    public void setAsyncMode(int asyncMode) {
        this.asyncMode = asyncMode;
    }

    /**
     * The two string fields are wrapped in single quotes, and a null value prints as null through
     * string concatenation.
     */
    @Override
    public String toString() {
        return "{" +
                "telephoneNumber=\'" + telephoneNumber + '\'' +
                ", baudRate=" + baudRate +
                ", serialParam=\'" + serialParam + '\'' +
                ", asyncMode=" + asyncMode +
                '}';
    }
}
