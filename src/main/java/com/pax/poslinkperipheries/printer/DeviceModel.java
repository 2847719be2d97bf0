/*
 * Names terminal model strings as constants and reads the device serial number through
 * BaseSystemReflector.
 */
package com.pax.poslinkperipheries.printer;

import android.content.Context;

import com.pax.poscomm.utils.CommLog;
import com.pax.poslinkperipheries.internal.BaseSystemReflector;

public class DeviceModel {
    public static final String A920 = "A920";
    public static final String A920Pro = "A920Pro";
    public static final String A930 = "A930";
    public static final String A60 = "A60";
    public static final String A80 = "A80";
    public static final String E600 = "E600";
    public static final String E700 = "E700";
    public static final String E800 = "E800";
    public static final String ARIES8 = "Aries8";
    public static final String E500 = "E500";
    public static final String IM30 = "IM30";
    public static final String SK600 = "SK600";
    public static final String SK700 = "SK700";
    public static final String SK800 = "SK800";
    /**
     * Returns the serial number read by BaseSystemReflector. If reading it throws any exception,
     * the exception is printed and logged and an empty string is returned.
     */
    public static String getSN(Context context) {
        try {
            return new BaseSystemReflector(context).readSN();
        } catch (Exception e) {
            e.printStackTrace();
            CommLog.exceptionLog(e);
        }
        return "";
    }

}
