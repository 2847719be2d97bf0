/*
 * Holds an APDU response: the two status bytes, the output data and its length, as filled from the
 * device response by IccReflector.toApduRespInfo.
 */
package com.pax.poslinkperipheries.icc;

public class ApduRespInfo {
    public byte swA; // SW1
    public byte swB; // SW2
    public byte[] dataOut; // 输出数据
    /**
     * Kept separately from dataOut and not checked against dataOut.length by this class.
     */
    public int lenOut; // 输出数据长度

    public ApduRespInfo() {
    }

    /**
     * Stores the array reference as given, without copying it.
     */
    public ApduRespInfo(byte swA, byte swB, byte[] dataOut, int lenOut) {
        this.swA = swA;
        this.swB = swB;
        this.dataOut = dataOut;
        this.lenOut = lenOut;
    }

    public byte getSwA() {
        return swA;
    }

    public void setSwA(byte swA) {
        this.swA = swA;
    }

    public byte getSwB() {
        return swB;
    }

    public void setSwB(byte swB) {
        this.swB = swB;
    }

    public byte[] getDataOut() {
        return dataOut;
    }

    public void setDataOut(byte[] dataOut) {
        this.dataOut = dataOut;
    }

    public int getLenOut() {
        return lenOut;
    }

    public void setLenOut(int lenOut) {
        this.lenOut = lenOut;
    }
}
