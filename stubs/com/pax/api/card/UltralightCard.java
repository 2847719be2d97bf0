package com.pax.api.card;

import com.pax.api.DeviceException;

import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for a MIFARE Ultralight (SAK 00, a 7-byte UID starting with 04): the plain one, the C,
 * or the EV1. READ (30) answers the 16 bytes from its page, WRITE (A2) stores 4 bytes. An EV1
 * answers GET_VERSION (60), and PWD_AUTH (1B) with its password by its PACK. A C answers
 * AUTHENTICATE (1A, then AF) with its side of the two-key triple-DES handshake on its key. Any
 * other command, and a wrong password or key, fails with 21 (no response).
 */
public class UltralightCard extends Card {
    public static final int ULTRALIGHT = 1;
    public static final int ULTRALIGHT_C = 2;
    public static final int ULTRALIGHT_EV1 = 3;

    public final int type;
    public final byte[][] pages;
    public byte[] password = {(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF};
    public byte[] pack = {0x00, 0x00};
    public byte[] key = new byte[16];
    public byte[] rndB;
    public byte[] iv;

    public UltralightCard(byte[] uid, int type) {
        super(uid, (byte) 0x00);
        this.type = type;
        pages = new byte[type == ULTRALIGHT_C ? 48 : type == ULTRALIGHT_EV1 ? 20 : 16][4];
        System.arraycopy(uid, 0, pages[0], 0, 3);
        System.arraycopy(uid, 3, pages[1], 0, 4);
    }

    @Override
    public byte[] exchange(byte[] command) throws DeviceException {
        int code = command[0] & 0xFF;
        if (code == 0x30 && command.length == 2 && (command[1] & 0xFF) < pages.length) {
            byte[] data = new byte[16];
            for (int i = 0; i < 4; i++) {
                System.arraycopy(pages[((command[1] & 0xFF) + i) % pages.length], 0, data, i * 4, 4);
            }
            return data;
        }
        if (code == 0xA2 && command.length == 6 && (command[1] & 0xFF) < pages.length) {
            System.arraycopy(command, 2, pages[command[1] & 0xFF], 0, 4);
            return new byte[]{0x0A};
        }
        if (type == ULTRALIGHT_EV1 && code == 0x60) {
            return new byte[]{0x00, 0x04, 0x03, 0x01, 0x01, 0x00, 0x0B, 0x03};
        }
        if (type == ULTRALIGHT_EV1 && code == 0x1B && Arrays.equals(Arrays.copyOfRange(command, 1, command.length), password)) {
            return pack.clone();
        }
        if (type == ULTRALIGHT_C && code == 0x1A) {
            rndB = new byte[8];
            new SecureRandom().nextBytes(rndB);
            iv = new byte[8];
            return answer(rndB);
        }
        if (type == ULTRALIGHT_C && code == 0xAF && rndB != null && command.length == 17) {
            byte[] rndAB = crypt(Cipher.DECRYPT_MODE, Arrays.copyOfRange(command, 1, 17));
            byte[] rndA = Arrays.copyOf(rndAB, 8);
            boolean rotated = Arrays.equals(Arrays.copyOfRange(rndAB, 8, 16), rotate(rndB));
            rndB = null;
            if (rotated) {
                byte[] reply = answer(rotate(rndA));
                reply[0] = 0x00;
                return reply;
            }
        }
        throw new DeviceException(21);
    }

    public static byte[] rotate(byte[] data) {
        byte[] rotated = Arrays.copyOfRange(data, 1, data.length + 1);
        rotated[data.length - 1] = data[0];
        return rotated;
    }

    /**
     * AF followed by data encrypted in the handshake's chain.
     */
    public byte[] answer(byte[] data) throws DeviceException {
        byte[] reply = new byte[1 + data.length];
        reply[0] = (byte) 0xAF;
        System.arraycopy(crypt(Cipher.ENCRYPT_MODE, data), 0, reply, 1, data.length);
        return reply;
    }

    /**
     * Two-key triple DES in CBC; the handshake's next IV is the last ciphertext block.
     */
    public byte[] crypt(int mode, byte[] data) throws DeviceException {
        try {
            byte[] key24 = Arrays.copyOf(key, 24);
            System.arraycopy(key, 0, key24, 16, 8);
            Cipher cipher = Cipher.getInstance("DESede/CBC/NoPadding");
            cipher.init(mode, new SecretKeySpec(key24, "DESede"), new IvParameterSpec(iv));
            byte[] out = cipher.doFinal(data);
            iv = Arrays.copyOfRange(mode == Cipher.ENCRYPT_MODE ? out : data, data.length - 8, data.length);
            return out;
        } catch (Exception e) {
            throw new DeviceException(21);
        }
    }
}
