/*
 * Contract for card block access: reading and writing blocks, halt and reset, key authentication,
 * value operations, raw transceive and key-type setup. Each operation reports failure as
 * PiccException.
 */
package com.pax.poslinkperipheries.internal;

import com.pax.poslinkperipheries.mifare.PiccException;

public interface PiccApi {
    byte[] readBlock(byte block) throws PiccException;
    void writeBlock(byte block, byte[] data) throws PiccException;

    void halt() throws PiccException;
    void reset() throws PiccException;
    /**
     * Takes the key type, the block number, the key bytes and the card serial.
     */
    void authenticate(byte keyType, byte blkNo, byte[] key, byte[] serial) throws PiccException;

    void writeValue(byte cmdID, byte sourceBlkNo, byte[] transferValue, byte targetBlkNo) throws PiccException;
    PiccCardData readValue(byte cardMode) throws PiccException;
    /**
     * Sends raw bytes and returns the reply, waiting up to timeOut.
     */
    byte[] transceive(byte[] sendBuf, int timeOut) throws PiccException;

    void setKeyType(byte keyType, PiccReader.PiccCmdExchangeParams params) throws PiccException;
}
