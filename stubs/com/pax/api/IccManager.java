package com.pax.api;

import com.pax.api.model.APDU_RESP;
import com.pax.api.model.APDU_SEND;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the terminal's contact card reader. The host inserts a card by adding its slot to
 * cards and removes it again. A card answers after iccInit (its ATR); a command without a card
 * fails with -2 (pulled out) and one before iccInit with 7 (no reset). The card answers each
 * command with its data in reverse order and 90 00.
 */
public class IccManager {
    public static IccManager instance;
    public final Set<Byte> cards = new HashSet<>();
    public final Set<Byte> powered = new HashSet<>();
    public final Set<Byte> autoResp = new HashSet<>();
    public byte[] atr = {0x3B, 0x02, 0x14, 0x50};
    public boolean light;

    public static synchronized IccManager getInstance() {
        if (instance == null) {
            instance = new IccManager();
        }
        return instance;
    }

    public byte[] iccInit(byte slot) throws DeviceException {
        checkCard(slot);
        powered.add(slot);
        return atr.clone();
    }

    public void iccClose(byte slot) {
        powered.remove(slot);
    }

    public boolean iccDetect(byte slot) {
        return cards.contains(slot);
    }

    public void iccLight(byte onOff) {
        light = onOff == 1;
    }

    public void iccAutoResp(byte slot, byte on) {
        if (on == 1) {
            autoResp.add(slot);
        } else {
            autoResp.remove(slot);
        }
    }

    public APDU_RESP iccIsoCommand(byte slot, APDU_SEND send) throws DeviceException {
        checkCard(slot);
        if (!powered.contains(slot)) {
            throw new DeviceException(7);
        }
        int length = send.DataIn == null ? 0 : Math.min(send.LC, send.DataIn.length);
        APDU_RESP resp = new APDU_RESP();
        resp.DataOut = new byte[length];
        for (int i = 0; i < length; i++) {
            resp.DataOut[i] = send.DataIn[length - 1 - i];
        }
        resp.LenOut = (short) length;
        resp.SWA = (byte) 0x90;
        resp.SWB = 0x00;
        return resp;
    }

    public void checkCard(byte slot) throws DeviceException {
        if (!cards.contains(slot)) {
            powered.remove(slot);
            throw new DeviceException(-2);
        }
    }
}
