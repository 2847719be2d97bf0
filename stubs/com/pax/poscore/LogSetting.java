package com.pax.poscore;

/**
 * Replaces the logging switch of the POS core library. Its switch is the one CommLog obeys.
 */
public class LogSetting {
    public static volatile boolean enable;

    public void setEnable(boolean enable) {
        LogSetting.enable = enable;
    }
}
