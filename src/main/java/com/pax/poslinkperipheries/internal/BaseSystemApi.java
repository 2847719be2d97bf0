package com.pax.poslinkperipheries.internal;

import com.pax.poslinkperipheries.basesystemmanager.BaseSystemException;
import com.pax.poslinkperipheries.basesystemmanager.BaseSystemManager;

/**
 * Implemented by BaseSystemReflector. Every method reports device-layer failures as
 * BaseSystemException. Its code is read from the exceptionCode field of the underlying exception
 * and falls back to -1 when none can be read. getBaseStatus returns true only when the device
 * reports 1.
 */
public interface BaseSystemApi {
    /**
     * LED control.
     * @param ledIndex the index of the led.
     * @param ledMode the mode of the led.
     * @throws BaseSystemException
     */
    void ledControl(byte ledIndex, BaseSystemManager.LedMode ledMode) throws BaseSystemException;

    /**
     * Beep.
     * @throws BaseSystemException
     */
    void beep() throws BaseSystemException;

    /**
     * Beep with the given mode and time.
     * @param mode the beep mode.
     * @param time the beep time.
     * @throws BaseSystemException
     */
    void beepF(byte mode, int time) throws BaseSystemException;

    /**
     * Get the base status.
     * @return is on Base.
     * @throws BaseSystemException
     */
    boolean getBaseStatus() throws BaseSystemException;

    /**
     * Get the random number.
     * @param iLen the random number array size.
     * @return the array of the random number.
     * @throws BaseSystemException
     */
    byte[] pciGetRandom(int iLen) throws BaseSystemException;

    /**
     * Notify the light status.
     * @param type the light type.
     * @param mode the light mode.
     * @throws BaseSystemException
     */
    void devNotifyLight(byte type, byte mode) throws BaseSystemException;

    /**
     * Read the serial number from the device.
     * @return the serial number.
     * @throws BaseSystemException
     */
    String readSN() throws BaseSystemException;
}
