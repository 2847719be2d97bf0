package com.pax.api.model;

/**
 * Stand-in for the terminal's response APDU: status words and data.
 */
public class APDU_RESP {
    public byte SWA;
    public byte SWB;
    public byte[] DataOut;
    public short LenOut;
}
