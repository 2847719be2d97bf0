/*
 * Declares a DES operation on input bytes with a key and a mode byte, returning the output bytes.
 */
package com.pax.poslinkperipheries.internal;

public interface ComputingApi {
    byte[] des(byte[] pszIn, byte[] pszKey, byte ucMode);
}
