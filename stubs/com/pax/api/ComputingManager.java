package com.pax.api;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the terminal's crypto service: single DES on one 8-byte block with the key's first
 * 8 bytes, mode 1 encrypting and 0 decrypting.
 */
public class ComputingManager {
    public static ComputingManager instance;

    public static synchronized ComputingManager getInstance() {
        if (instance == null) {
            instance = new ComputingManager();
        }
        return instance;
    }

    public byte[] des(byte[] in, byte[] key, byte mode) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
        cipher.init(mode == 1 ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, 0, 8, "DES"));
        return cipher.doFinal(in, 0, 8);
    }
}
