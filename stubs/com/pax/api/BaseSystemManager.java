package com.pax.api;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the terminal's base system service: its LEDs (1 to 4; another index fails with
 * 98), beeper, base, notification lights, serial number, random numbers and cash drawer. The host
 * sets onBase, sn and cashBox (false: the terminal has no drawer, and calls on it fail with 100).
 */
public class BaseSystemManager {
    public static BaseSystemManager instance;
    public final byte[] leds = new byte[4];
    public final Map<Byte, Byte> notifyLights = new HashMap<>();
    public int beeps;
    public byte beepLevel;
    public int beepTime;
    public boolean onBase = true;
    public String sn = "0123456789";
    public boolean cashBox = true;
    public boolean cashBoxOpen;

    public static synchronized BaseSystemManager getInstance() {
        if (instance == null) {
            instance = new BaseSystemManager();
        }
        return instance;
    }

    public void ledControl(byte index, byte mode) throws DeviceException {
        if (index < 1 || index > leds.length) {
            throw new DeviceException(98);
        }
        leds[index - 1] = mode;
    }

    public void beep() {
        beeps++;
    }

    public void beepF(byte level, int time) {
        beeps++;
        beepLevel = level;
        beepTime = time;
    }

    public int getBaseStatus() {
        return onBase ? 1 : 0;
    }

    public byte[] pciGetRandom(int len) {
        byte[] random = new byte[len];
        new SecureRandom().nextBytes(random);
        return random;
    }

    public void devNotifyLight(byte type, byte mode) {
        notifyLights.put(type, mode);
    }

    public String readSN() {
        return sn;
    }

    public void cashBoxPopup() throws DeviceException {
        if (!cashBox) {
            throw new DeviceException(100);
        }
        cashBoxOpen = true;
    }

    /**
     * 1 while the drawer is open, 0 once it is shut.
     */
    public int cashBoxStatus() throws DeviceException {
        if (!cashBox) {
            throw new DeviceException(100);
        }
        return cashBoxOpen ? 1 : 0;
    }
}
