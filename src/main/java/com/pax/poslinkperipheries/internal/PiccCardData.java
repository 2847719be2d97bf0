/*
 * Plain holder for the values that PiccReader.readValue copies from a detected card: serial bytes,
 * card type, CID byte and the remaining data.
 */
package com.pax.poslinkperipheries.internal;

public class PiccCardData {
    public byte[] serialInfo;
    public byte cardType;
    public byte cid;
    public byte[] other;

    /**
     * Both arrays are stored by reference, so later changes to the caller's arrays show through
     * the getters.
     */
    public PiccCardData(byte[] serialInfo, byte cardType, byte cid, byte[] other) {
        this.serialInfo = serialInfo;
        this.cardType = cardType;
        this.cid = cid;
        this.other = other;
    }

    public byte[] getSerialInfo() {
        return serialInfo;
    }

    public void setSerialInfo(byte[] serialInfo) {
        this.serialInfo = serialInfo;
    }

    public byte getCid() {
        return cid;
    }

    public void setCid(byte cid) {
        this.cid = cid;
    }

    public byte[] getOther() {
        return other;
    }

    public void setOther(byte[] other) {
        this.other = other;
    }

    public byte getCardType() {
        return cardType;
    }

    public void setCardType(byte cardType) {
        this.cardType = cardType;
    }
}
