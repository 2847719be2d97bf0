package com.pax.api.card;

import com.pax.api.DeviceException;

/**
 * Stand-in for a contactless card in the field: its UID and what its anticollision reply holds
 * (the SAK in Other[5] for a 4-byte UID, in Other[6] for a 7-byte one).
 */
public abstract class Card {
    public final byte[] uid;
    public final byte[] other = new byte[16];

    public Card(byte[] uid, byte sak) {
        this.uid = uid.clone();
        if (uid.length == 4) {
            other[5] = sak;
        } else {
            other[5] = 0x04;
            other[6] = sak;
        }
    }

    /**
     * The card's answer to a raw command; one it doesn't know fails with 21 (no response).
     */
    public abstract byte[] exchange(byte[] command) throws DeviceException;
}
