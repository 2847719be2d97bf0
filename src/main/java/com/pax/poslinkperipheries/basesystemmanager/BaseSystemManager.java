/*
 * Provides one shared controller for LEDs, the buzzer and the base-status check. Every call is
 * forwarded to a BaseSystemReflector driver created from the application Context on the first
 * getInstance. Driver failures reach the caller as BaseSystemException, except in isOnBase, which
 * turns them into false.
 */
package com.pax.poslinkperipheries.basesystemmanager;

import android.content.Context;

import com.pax.poslinkperipheries.internal.BaseSystemApi;
import com.pax.poslinkperipheries.internal.BaseSystemReflector;

public class BaseSystemManager {
    public static BaseSystemManager instance;
    public BaseSystemApi driver;

    public BaseSystemManager(Context context) {
        driver = new BaseSystemReflector(context);
    }

    public synchronized static BaseSystemManager getInstance(Context context) {
        if (instance == null) {
            // Passing getApplicationContext ties the long-lived instance to the application, not
            // to whichever component called first. Contexts given to later calls are ignored.
            instance = new BaseSystemManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * 设置LED灯
     */
    public void ledControl(
            byte ledId, //LED index
            BaseSystemManager.LedMode mode // LIGHT ON or OFF
    ) throws BaseSystemException {
        // The enum itself is handed to the driver, not its byte value.
        driver.ledControl(ledId, mode);
    }

    public void beep() throws BaseSystemException {
        driver.beep();
    }

    /**
     * 设置可变频率蜂鸣器鸣响
     */
    public void beep(
            BaseSystemManager.EBeepMode frequencyLevel, //频率等级(0,1,2,3,4,5,6)
            int dlyTime //鸣响时长
            ) throws BaseSystemException {
        // Unlike ledControl, this sends the enum's byte value from 0 to 6 and passes dlyTime
        // through unchanged, so FREQUENCY_LEVEL_3 reaches the driver as 3.
        driver.beepF(frequencyLevel.getMode(), dlyTime);
    }

    /**
     * A false result means either the device is not on the base or the status read threw. Callers
     * cannot tell these two cases apart.
     */
    public boolean isOnBase() {
        try {
            return driver.getBaseStatus();
        } catch (BaseSystemException e) {
            return false;
        }
    }

    /**
     * LIGHT_ON carries 1 and LIGHT_OFF carries 0.
     */
    public enum LedMode {
        LIGHT_ON((byte) 1), LIGHT_OFF((byte) 0);
        public byte mode;

        LedMode(byte mode) {
            this.mode = mode;
        }

        public byte getMode() {
            return mode;
        }
    }

    public enum EBeepMode {
        FREQUENCY_LEVEL_0((byte) 0x00),
        FREQUENCY_LEVEL_1((byte) 0x01),
        FREQUENCY_LEVEL_2((byte) 0x02),
        FREQUENCY_LEVEL_3((byte) 0x03),
        FREQUENCY_LEVEL_4((byte) 0x04),
        FREQUENCY_LEVEL_5((byte) 0x05),
        FREQUENCY_LEVEL_6((byte) 0x06);
        public byte mode;

        EBeepMode(byte mode) {
            this.mode = mode;
        }

        public byte getMode() {
            return mode;
        }
    }
}
