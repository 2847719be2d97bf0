/*
 * Carries an APDU command (header, input data, Lc and Le) that IccReflector.isoCommandByApdu
 * converts into the device's APDU_SEND object.
 */
package com.pax.poslinkperipheries.icc;

public class ApduSendInfo {

    public byte[] command; // 命令头
    public byte[] dataIn; // 输入数据
    public short lc; // 输入长度
    public short le; // 最大接收数据长度


    public byte[] getCommand() {
        return command;
    }

    public void setCommand(byte[] command) {
        this.command = command;
    }

    public byte[] getDataIn() {
        return dataIn;
    }

    public void setDataIn(byte[] dataIn) {
        this.dataIn = dataIn;
    }

    /**
     * The getters widen the short fields to int; toApduSendObject narrows them back to short.
     */
    public int getLc() {
        return lc;
    }

    public void setLc(short lc) {
        this.lc = lc;
    }

    public int getLe() {
        return le;
    }

    public void setLe(short le) {
        this.le = le;
    }
}
