/*
 * Drives a Mifare Ultralight card through the shared PICC reader. The constructor probes the card
 * once to settle its variant, and the page and authentication methods build raw command frames and
 * send them through transceive. Every exchange first calls sendMode to set the reader's exchange
 * mode (3 by default, 1 for page writes) and then hands the frame to picc.transceive. Ultralight C
 * authentication runs a two-round challenge exchange using the CBC helpers over DES blocks from
 * the cipher field and eight random bytes from the random field. Its zero IV array is carried
 * between the rounds, because each CBC helper used there leaves the last ciphertext block in it.
 */
package com.pax.poslinkperipheries.mifare;

import com.pax.poscomm.utils.CommLog;
import com.pax.poslinkperipheries.basesystemmanager.BaseSystemException;
import com.pax.poslinkperipheries.internal.BaseSystemApi;
import com.pax.poslinkperipheries.internal.BaseSystemReflector;
import com.pax.poslinkperipheries.internal.ByteArrayUtils;
import com.pax.poslinkperipheries.internal.ComputingApi;
import com.pax.poslinkperipheries.internal.ComputingReflector;
import com.pax.poslinkperipheries.internal.PiccApi;
import com.pax.poslinkperipheries.internal.PiccReader;

import java.util.Arrays;

public class MifareUltralight extends BasicTechnology {
    /**
     * TYPE_UNKNOWN comes only from getType when the reader is null; the constructor sets one of
     * the other three on every path that returns normally.
     */
    public static final int TYPE_UNKNOWN = -1;
    public static final int TYPE_ULTRALIGHT = 1;
    public static final int TYPE_ULTRALIGHT_C = 2;
    public static final int TYPE_ULTRALIGHT_EV1 = 3;

    /**
     * PAGE_COUNT is the exclusive upper bound in checkPageIndex, so valid pages run from 0 to 255,
     * each fitting the single page byte of a frame.
     */
    public static final int PAGE_SIZE = 4;
    public static final int PAGE_COUNT = 256;

    /**
     * Key lengths that pick single DES, two-key or three-key EDE in the CBC helpers; Ultralight C
     * authentication accepts only KEY_SIZE_16.
     */
    public static final int KEY_SIZE_8 = 8;
    public static final int KEY_SIZE_16 = 16;
    public static final int KEY_SIZE_24 = 24;

    /**
     * Mode flags passed as the third argument of cipher.des by decryptBlock and encryptBlock.
     */
    public static final byte OP_DECRYPT = 0x00;
    public static final byte OP_ENCRYPT = 0x01;



    /**
     * Get a MifareUltralight instance.
     *
     * @param card   card info
     * @return An instance of {@link MifareUltralight}, or null if the card is not a Mifare Ultralight.
     */
    public static MifareUltralight get(CardInfo card) {
        // Both the technology flag and a reader instance are needed; since the constructor probes
        // the card at once, get already sends frames to it.
        if (card.hasTech(Technology.MIFARE_ULTRALIGHT) && PiccReader.getInstance(null)!=null) {
            return new MifareUltralight(card);
        } else {
            CommLog.v("The card is not a MifareUltralight");
            return null;
        }
    }

    /**
     * Shared reader obtained with a null context, the same call get checks; getType reports
     * TYPE_UNKNOWN while it is null.
     */
    public PiccApi picc = PiccReader.getInstance(null);
    /**
     * Supplies the eight random bytes of RndA during Ultralight C authentication.
     */
    public BaseSystemApi random;
    /**
     * Set once by the constructor's probing and read by authentication to choose a protocol.
     */
    public int cardType;
    /**
     * DES block engine behind encryptBlock and decryptBlock.
     */
    public ComputingApi cipher = new ComputingReflector(null);

    @SuppressWarnings("deprecation")
    public MifareUltralight(CardInfo card) {
        random = new BaseSystemReflector(null);


        // First probe: if the reader answers without throwing, the card is taken as EV1 and
        // probing stops there.
        byte[] testGetVersion = new byte[]{(byte) 0x60};
        try {
            transceive(testGetVersion);
            cardType = TYPE_ULTRALIGHT_EV1;
            CommLog.v("Card Type: Mifare Ultralight EV1");
            return;
        } catch (PiccException e) {
        }

        byte[] testAuthC = new byte[]{0x1A, 0};
        try {
            // The card is selected again with DetectMode.ONLY_M before the next probe.
            picc.readValue(PiccManager.DetectMode.ONLY_M.getDetectMode());
            // Runs only after the first probe failed; the detect just before it means this frame
            // goes to a freshly detected card rather than one left after the failed frame.
            transceive(testAuthC);
            cardType = TYPE_ULTRALIGHT_C;
            // The probe is the same two-byte frame that opens authenticateUltralightC, so the
            // half-begun exchange is dropped by halting, resetting and detecting the card again
            // before use.
            picc.halt();
            picc.reset();
            picc.readValue(PiccManager.DetectMode.ONLY_M.getDetectMode());
            CommLog.v("Card Type: Mifare Ultralight C");
            return;
        } catch (PiccException e) {
        }

        // Both probes failed: the card is detected once more and treated as plain Ultralight; a
        // failure here is ignored too, so construction never fails on a PiccException.
        try {
            picc.readValue(PiccManager.DetectMode.ONLY_M.getDetectMode());
        } catch (PiccException e) {
        }

        cardType = TYPE_ULTRALIGHT;
        CommLog.v("Card Type: Mifare Ultralight");
    }

    /**
     * Accepts 0 to 255: e.g. 255 passes, while 256 or -1 throws PARAMETER_ERROR carrying the
     * offset in its message.
     */
    public static void checkPageIndex(int pageOffset) throws PiccException {
        if(pageOffset < 0 || pageOffset >= PAGE_COUNT)
        {
            throw new PiccException(EPiccException.PARAMETER_ERROR.setErrMsgEn("PARAMETER ERROR# page out of bounds: " + pageOffset));
        }
    }

    public boolean authentication(byte[] keyBuff) throws PiccException {
        // Ultralight C needs exactly a 16-byte key, checked before any frame is sent; a wrong
        // length throws instead of returning false.
        if (cardType == TYPE_ULTRALIGHT_C) {
            if(keyBuff.length == KEY_SIZE_16) {
                try {
                    return authenticateUltralightC(keyBuff);
                } catch (PiccException e) {
                    CommLog.v("authentication failure! Error: " + e.getErrMsg());
                    return false;
                }
            }
            else{
                throw new PiccException(EPiccException.PARAMETER_ERROR.setErrMsgEn("PARAMETER ERROR# Key must be " + KEY_SIZE_16 + "-bytes"));
            }

        } else if (cardType == TYPE_ULTRALIGHT_EV1) {
            // EV1 takes the key at any length; it is sent unchanged after the command byte.
            try {
                return authenticateUltralightEV1(keyBuff);
            } catch (PiccException e) {
                CommLog.v("authentication failure! Error: " + e.getErrMsg());
                return false;
            }
        } else {
            // Plain Ultralight and any other type throw DEVICES_ERR_NO_SUPPORT.
            CommLog.v("Authentication only Support ULTRALIGHT_C and ULTRALIGHT_EV1");
            throw new PiccException(EPiccException.DEVICES_ERR_NO_SUPPORT);
        }
    }

    public int getType() {
        // Reports TYPE_UNKNOWN whenever the shared reader is null, whatever cardType holds.
        return picc == null ? TYPE_UNKNOWN : cardType;
    }

    public byte[] readPages(int pageOffset) throws PiccException {
        checkPageIndex(pageOffset);
        // The frame is the command byte plus the page byte, e.g. page 5 gives {0x30, 0x05}; the
        // reply is returned as the reader gives it, with no length check.
        byte[] cmd = new byte[] {0x30, (byte)pageOffset};
        return transceive(cmd);
    }

    public void writePage(int pageOffset, byte[] buffer) throws PiccException {
        checkPageIndex(pageOffset);

        // The frame is two header bytes plus the whole buffer, e.g. a 4-byte page gives 6 bytes.
        byte[] cmd = new byte[2 + buffer.length];
        cmd[0] = (byte)0xA2;
        cmd[1] = (byte)pageOffset;
        System.arraycopy(buffer, 0, cmd, 2, buffer.length);

        // Writes use send mode 1 instead of the default 3, and the reader's reply is discarded.
        transceive(cmd, (byte) 1);
    }

    public byte[] transceive(byte[] data) throws PiccException {
        // Default send mode 3, used by reads, both constructor probes and EV1 authentication.
        return transceive(data, (byte) 3);
    }

    public byte[] transceive(byte[] data, byte sendMode) throws PiccException {
        // The mode is set before every exchange because writes switch it to 1; a failure to set it
        // is swallowed inside sendMode, and 20 is always passed as the reader's second argument.
        sendMode(sendMode);
        return picc.transceive(data, 20);
    }

    public final String bytesToHex(byte[] bytes) {
        StringBuilder hexString = new StringBuilder("");
        // Null or empty input gives null, not an empty string; e.g. {0x0A, (byte) 0xFF} gives
        // "0x0a,0xff," with lowercase digits and a trailing comma.
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        for (int i = 0; i < bytes.length; i++) {
            hexString.append("0x");
            String hex = Integer.toHexString(bytes[i] & 0xFF);
            // toHexString drops leading zeros, so a single digit gets a 0 in front.
            if (hex.length() < 2) {
                hexString.append(0);
            }
            hexString.append(hex + ",");
        }
        return hexString.toString();
    }


    public final boolean authenticateUltralightEV1(byte[] keyBuff)  throws PiccException {
        // The frame is 0x1B followed by the key, e.g. a 4-byte key gives 5 bytes.
        byte[] dataBuf = new byte[1 + keyBuff.length];
        byte[] rspData;
        dataBuf[0] = (byte) 0x1B;
        ByteArrayUtils.copy(dataBuf, 1, keyBuff, keyBuff.length);

        rspData=transceive(dataBuf);

        // Only a reply of exactly two bytes counts as success; any other length is logged in hex
        // and returns false.
        if (rspData.length != 2) {
            CommLog.v("authentication UltralightEV1 failure! Error Code: " + bytesToHex(rspData));
            return false;
        } else {
            CommLog.v("authentication UltralightEV1 success!");
            return true;
        }
    }

    public final boolean authenticateUltralightC(byte[] pucKey) throws PiccException {

        // aucIV starts as all zeros and carries the CBC chain across both rounds: decryptCbc
        // leaves the card's ciphertext in it, and encryptCbc with a 16-byte key leaves the last
        // block sent.
        byte[] aucIV =new byte[8];
        byte[] aucRndA = new byte[10];
        byte[] aucRndB;
        byte[] aucRndAB =new byte[16];
        Arrays.fill(aucIV, (byte) 0x00);

        // Zero-filled scratch; only its first 2 bytes are sent in round one and its first 17 in
        // round two.
        byte[] dataBuf = new byte[30];
        byte[] dataRsp;

        Arrays.fill(dataBuf, (byte) 0x00);
        dataBuf[0] = (byte) 0x1A;
        dataBuf[1] = 0;
        byte[] cmdBuf = new byte[2];
        ByteArrayUtils.copy(cmdBuf, dataBuf, 2);

        // Mode 3 is set once here and serves both exchanges, which go straight to picc.transceive
        // with 200 as the second argument.
        sendMode((byte) 3);
        dataRsp = picc.transceive(cmdBuf, 200);

        if (dataRsp.length == 9 && dataRsp[0] == (byte) 0xAF) {//status: 0xAF,Not fail
            // aucRndB = decrypt aucRndB with IV
            aucRndB = new byte[8];

            // Bytes 1 to 8 of the reply are the card's encrypted challenge; decryptCbc returns 16
            // bytes, of which only the first 8 hold RndB.
            ByteArrayUtils.copyAt(aucRndB, dataRsp,1, 8);
            aucRndB =decryptCbc(aucIV, pucKey, aucRndB);

        } else {
            CommLog.v("authentication UltralightC failure! Error Code: " + bytesToHex(dataRsp));
            return false;
        }

        // aucRndAB = aucRndA + aucRndB'
        //aucRndA = gen 8bytes rnd
        try {
            // An exception from pciGetRandom and a short result both end authentication with false
            // before round two sends anything.
            aucRndA = random.pciGetRandom(8);
        } catch (BaseSystemException e) {
            e.printStackTrace();
            CommLog.v("authentication UltralightC failure! Random generation failed");
            return false;
        }
        if (aucRndA == null || aucRndA.length < 8) {
            CommLog.v("authentication UltralightC failure! Random generation failed");
            return false;
        }
        // aucRndAB ends up holding RndA in bytes 0 to 7 and the rotated RndB in bytes 8 to 15.
        ByteArrayUtils.copy(aucRndAB, aucRndA, 8);
        //aucRndB' = aucRndB rotated left by one byte
        ByteArrayUtils.copyRange(aucRndAB, 8, aucRndB, 1, 7);
        // Rotation example: RndB bytes b0..b7 become b1..b7,b0.
        aucRndAB[15] = aucRndB[0];

        // Encrypt aucRndAB with IV
        dataBuf[0] = (byte) 0xAF;
        // Uses the IV left by decryptCbc, the card's ciphertext, so both 8-byte blocks chain from
        // round one.
        aucRndAB =encryptCbc(aucIV, pucKey, aucRndAB);

        ByteArrayUtils.copy(dataBuf, 1, aucRndAB, aucRndAB.length);

        // Round-two frame: 0xAF followed by the 16 encrypted bytes, 17 bytes in all.
        cmdBuf = new byte[17];
        ByteArrayUtils.copy(cmdBuf, dataBuf, 17);

        dataRsp = picc.transceive(cmdBuf, 200);
        // Success needs a 9-byte reply whose first byte is 0x00.
        if (dataRsp.length == 9 && dataRsp[0] == (byte) 0x00) {
            byte[] aucRndB_tmp = new byte[8];
            // decrypt the response with IV; it must be aucRndA rotated left by one byte
            ByteArrayUtils.copyAt(aucRndB_tmp, dataRsp,1, 8);
            // Decrypted with the IV that now holds the last block sent in round two.
            aucRndB_tmp =decryptCbc(aucIV, pucKey,aucRndB_tmp);
            // The card's answer must be RndA rotated: ByteArrayUtils.compare must give 0 for the
            // first check, and the reply's last byte must equal RndA's first, matching a0..a7
            // turned into a1..a7,a0.
            if (0 != ByteArrayUtils.compare(aucRndA, 1, aucRndB_tmp, 7)) {
                CommLog.v("authentication UltralightC failure!");
                return false;
            } else {
                if (aucRndA[0] != aucRndB_tmp[7]) {
                    CommLog.v("authentication UltralightC failure!");
                    return false;
                } else {
                    CommLog.v("authentication UltralightC success!");
                    return true;
                }
            }
        } else {
            CommLog.v("authentication UltralightC failure! Error Code: " + bytesToHex(dataRsp));
            return false;
        }
    }

    /**
     * CBC encryption that returns every ciphertext block, not only the last one. Keys of
     * 8, 16 and 24 bytes select single DES, two-key or three-key EDE. Any other key length gives
     * all zeros. Trailing input bytes past a multiple of 8 stay zero in the output.
     */
    public final byte[] encryptCbc( byte[] gucIV, byte [] pucKey, byte[]pucDataIn) {
        // The number of blocks is dataLen / 8, e.g. 16 bytes give 2 blocks and 12 bytes give 1.
        int keyBuffLen=pucKey.length;
        int dataLen=pucDataIn.length;
        int i,j;
        byte[] tmpKey1=new byte[8];
        byte[] tmpKey2=new byte[8];
        byte[] tmpData;
        byte[] out= new byte[dataLen];

        if (keyBuffLen == KEY_SIZE_8)
        {
            //Calc mac with keyA in keyBuff.
            for (i =0; i <(dataLen / 8); i++) {
                for (j =0; j <8; j++)
                    gucIV[j] ^= pucDataIn[i*8+j];

                tmpData=encryptBlock(pucKey, gucIV);

                ByteArrayUtils.copy(out, i*8, tmpData, 8);
                gucIV = tmpData;
            }
        }
        else if (keyBuffLen == KEY_SIZE_16)
        {
            // This branch chains through the copy tmpInData and copies each ciphertext block back
            // into the caller's gucIV array, so after the call it holds the last block;
            // authenticateUltralightC relies on this.
            byte[] tmpInData=new byte[gucIV.length];
            ByteArrayUtils.copy(tmpInData, gucIV, 8);
            ByteArrayUtils.copyAt(tmpKey1,pucKey,0, 8);
            ByteArrayUtils.copyAt(tmpKey2,pucKey,8, 8);

            for (i =0; i <(dataLen/8); i++)
            {
                for (j =0; j <8; j++)
                    tmpInData[j] ^= pucDataIn[i*8+j];

                // Key halves are used as encrypt with the first 8 bytes, decrypt with the last 8,
                // then encrypt with the first 8 again.
                tmpData=encryptBlock(tmpKey1, tmpInData);
                tmpData=decryptBlock(tmpKey2, tmpData);
                tmpData=encryptBlock(tmpKey1, tmpData);
                tmpInData = tmpData;
                ByteArrayUtils.copy(out, i*8, tmpInData, 8);
                ByteArrayUtils.copy(gucIV, tmpData, tmpData.length);
            }
        }
        else if (keyBuffLen == KEY_SIZE_24)
        {
            byte[] tmpKeyA=new byte[8];
            byte[] tmpKeyB=new byte[8];

            ByteArrayUtils.copyAt(tmpKeyA,pucKey,0, 8);
            ByteArrayUtils.copyAt(tmpKeyB,pucKey,8, 8);
            ByteArrayUtils.copyAt(tmpKey2,pucKey,16 ,8);

            for (i =0; i <(dataLen/8); i++)
            {
                for (j =0; j <8; j++)
                    gucIV[j] ^= pucDataIn[i*8+j];

                // The three 8-byte key parts are used in order as encrypt, decrypt, encrypt.
                tmpData=encryptBlock(tmpKeyA, gucIV);
                tmpData=decryptBlock(tmpKeyB, tmpData);
                tmpData=encryptBlock(tmpKey2, tmpData);
                gucIV = tmpData;
                ByteArrayUtils.copy(out, i*8, gucIV, 8);
            }
        }

        return out;
    }


    /**
     * CBC decryption: it decrypts each block and XORs it with the previous ciphertext. pucIV is
     * overwritten with the last input block.
     */
    public final byte[] decryptCbc(byte[] pucIV, byte[]pucKey, byte[] pucEncData){

        int keyBuffLen=pucKey.length;
        int encLen= pucEncData.length;
        int j;
        int i;
        byte[] tmpKeyA=new byte[8];
        byte[] tmpKeyB=new byte[8];
        byte[] tmpKey2=new byte[8];
        byte[] tmpInData=new byte[8];
        byte[] tmpOutData;
        // Output is always 16 bytes; an 8-byte input, as during authentication, fills only bytes 0
        // to 7 and leaves the rest zero.
        byte[] encData=new byte[16];

        if (keyBuffLen == KEY_SIZE_8)
        {
            for (i = 0; i < (encLen / 8); i++)
            {
                ByteArrayUtils.copyAt(tmpInData, pucEncData, i*8, 8);
                tmpOutData = decryptBlock( pucKey,tmpInData);
                ByteArrayUtils.copy(encData, i*8, tmpOutData, 8);
                for (j = 0; j < 8; j++)
                    encData[j + i*8] ^= pucIV[j];

                // pucIV takes the current ciphertext block only after it has been used, so block
                // i+1 is XORed with ciphertext block i.
                ByteArrayUtils.copyAt(pucIV, pucEncData, i*8, 8);
            }
        }
        else if (keyBuffLen == KEY_SIZE_16)
        {
            ByteArrayUtils.copyAt(tmpKeyA,pucKey,0, 8);
            ByteArrayUtils.copyAt(tmpKeyB,pucKey,8, 8);
            for (i = 0; i < (encLen / 8); i++)
            {
                ByteArrayUtils.copyAt(tmpInData, pucEncData, i*8,8);
                tmpOutData=decryptBlock(pucKey, tmpInData);
                tmpOutData=encryptBlock(tmpKeyB, tmpOutData);
                tmpOutData=decryptBlock(pucKey, tmpOutData);
                ByteArrayUtils.copy(encData, i*8, tmpOutData, 8);
                for (j = 0; j < 8; j++)
                    encData[j + i*8] ^= pucIV[j];

                ByteArrayUtils.copyAt(pucIV, pucEncData, i*8, 8);
            }
        }
        else if (keyBuffLen == KEY_SIZE_24)
        {
            ByteArrayUtils.copyAt(tmpKeyA,pucKey,0, 8);
            ByteArrayUtils.copyAt(tmpKeyB,pucKey,8, 8);
            ByteArrayUtils.copyAt(tmpKey2,pucKey,16, 8);

            for (i = 0; i < (encLen / 8); i++)
            {
                ByteArrayUtils.copyAt(tmpInData, pucEncData, i*8, 8);
                tmpOutData=decryptBlock(tmpKey2, tmpInData);
                tmpOutData=encryptBlock(tmpKeyB, tmpOutData);
                tmpOutData=decryptBlock(pucKey, tmpOutData);
                ByteArrayUtils.copy(encData, i*8, tmpOutData, 8);
                for (j = 0; j < 8; j++)
                    encData[j + i*8] ^= pucIV[j];

                ByteArrayUtils.copyAt(pucIV, pucEncData, i*8, 8);
            }
        }

        return encData;
    }

    public final byte[] encryptBlock(byte[] key, byte[] dataBuff) {
        // The key is passed to cipher.des as given; the CBC helpers decide which key bytes reach
        // it.
        return cipher.des(dataBuff, key, OP_ENCRYPT);
    }

    public final byte[] decryptBlock(byte[] key, byte[] dataBuff) {
        return cipher.des(dataBuff, key, OP_DECRYPT);
    }



    public final void sendMode(byte sendMode) {
        // Builds exchange parameters with flag 1 and the given value and applies them through
        // setKeyType with 'W'; a PiccException is dropped, so the next exchange still runs with
        // the reader's current setting.
        PiccReader.PiccCmdExchangeParams exchangeParams = new PiccReader.PiccCmdExchangeParams();
        exchangeParams.setCmdExchangeW((byte) 0x01);
        exchangeParams.setCmdExchangeVal(sendMode);
        try {
            picc.setKeyType((byte) 'W', exchangeParams);
        } catch (PiccException e) {
        }
    }


}
