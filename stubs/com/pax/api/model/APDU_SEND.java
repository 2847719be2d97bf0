package com.pax.api.model;

/**
 * Stand-in for the terminal's command APDU: header, data, data length and expected length.
 */
public class APDU_SEND {
    public byte[] Command;
    public byte[] DataIn;
    public short LC;
    public short LE;

    public APDU_SEND(byte[] command, byte[] dataIn, short lc, short le) {
        Command = command;
        DataIn = dataIn;
        LC = lc;
        LE = le;
    }
}
