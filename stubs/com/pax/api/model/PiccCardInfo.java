package com.pax.api.model;

/**
 * Stand-in for the card that the terminal's contactless reader detected: its UID, its type, CID
 * and other reply bytes, the SAK among them.
 */
public class PiccCardInfo {
    public byte[] SerialInfo;
    public byte[] Other;
    public byte CardType;
    public byte CID;
}
