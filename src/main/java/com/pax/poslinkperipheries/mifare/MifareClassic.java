/*
 * Reads, writes and authenticates MIFARE Classic family cards through the shared PiccApi reader
 * instance. get creates an instance only when CardInfo has recorded MIFARE_CLASSIC, and the
 * constructor turns the SAK byte into a type and a memory size that the count getters derive from.
 * Block and sector indexes are range-checked before card calls. They are mapped to each other by a
 * fixed layout of 4-block sectors followed by 16-block sectors, and the authenticate methods
 * address a sector by its first block.
 */
package com.pax.poslinkperipheries.mifare;

import com.pax.poscomm.utils.CommLog;
import com.pax.poslinkperipheries.internal.ByteArrayUtils;
import com.pax.poslinkperipheries.internal.PiccApi;
import com.pax.poslinkperipheries.internal.PiccReader;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class MifareClassic extends BasicTechnology {

    /**
     * Reader handle from PiccReader.getInstance, which may be null. When it is null, the getters
     * return TYPE_UNKNOWN or 0, and authentication reports success without calling the card.
     */
    public PiccApi device;
    public int type;
    public int size;
    public CardInfo cardInfo;
    public static final int TYPE_CLASSIC = 0;
    public static final int TYPE_PLUS = 1;
    public static final int TYPE_PRO = 2;
    public static final int TYPE_UNKNOWN = -1;

    public static final int SIZE_1K = 1024;
    public static final int SIZE_2K = 2048;
    public static final int SIZE_4K = 4096;
    public static final int SIZE_MINI = 320;

    public static final int BLOCK_SIZE = 16;

    public static final int SECTOR_LIMIT = 40;

    public static final int BLOCK_LIMIT = 256;

    /**
     * Six bytes of 0xFF, a key value that callers can pass to the authenticate methods.
     */
    public static final byte[] KEY_DEFAULT = new byte[]{
            (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff};

    /**
     * Returns null unless the card recorded MIFARE_CLASSIC and a reader instance is available.
     */
    public static MifareClassic get(CardInfo cardInfo) {
        // The reader is fetched here only to confirm that one exists; the constructor fetches it
        // again itself.
        if (cardInfo.hasTech(Technology.MIFARE_CLASSIC)) {
            PiccApi device = PiccReader.getInstance(null);
            if (device != null) {
                return new MifareClassic(cardInfo);
            }
        }
        CommLog.v("The card is not a MifareClassic");
        return null;
    }

    public MifareClassic(CardInfo cardInfo) {
        device = PiccReader.getInstance(null);
        this.cardInfo = cardInfo;
        byte[] idBytes = cardInfo.getIdentifierBytes();
        // The byte is sign-extended into an int, so 0x88 becomes -120. The (byte) casts on the
        // cases make those constants negative too, so they still match. Every value in
        // CardInfo.CLASSIC_SAK_VALUES has a case, so only direct construction with some other SAK
        // reaches the exception.
        int sak = idBytes[idBytes.length - 1];
        switch (sak) {
            case 0x08:
            case 0x01:
            case (byte) 0x88:
                type = TYPE_CLASSIC;
                size = SIZE_1K;
                break;
            case 0x09:
                type = TYPE_CLASSIC;
                size = SIZE_MINI;
                break;
            case 0x18:
                type = TYPE_CLASSIC;
                size = SIZE_4K;
                break;
            case 0x28:
                type = TYPE_CLASSIC;
                size = SIZE_1K;
                break;
            case 0x38:
                type = TYPE_CLASSIC;
                size = SIZE_4K;
                break;
            case (byte) 0x98:
            case (byte) 0xB8:
                type = TYPE_PRO;
                size = SIZE_4K;
                break;
            case 0x10:
                type = TYPE_PLUS;
                size = SIZE_2K;
                break;
            case 0x11:
                type = TYPE_PLUS;
                size = SIZE_4K;
                break;
            default:
                // sak & 0xFF prints the unsigned value, so a SAK of 0xC0 prints 192 rather than
                // -64.
                throw new RuntimeException("Tag incorrectly enumerated as MIFARE Classic, SAK = "
                        + (sak & 0xFF));
        }
    }

    /**
     * Value-block commands; operate sends only operateType to the reader.
     */
    public enum OperationCommand {
        OPERATION_INCREASE((byte) 0x2b, "2"),
        OPERATION_DECREASE((byte) 0x2d, "3"),
        OPERATION_BACKUP((byte) 0x3e, "4");

        public byte operateType;
        public String command;

        OperationCommand(byte operation, String command) {
            this.operateType = operation;
            this.command = command;
        }

        public byte getOperateType() {
            return operateType;
        }

        public String getCommand() {
            return command;
        }
    }

    /**
     * The bounds are fixed at 0 to 255 blocks and 0 to 39 sectors, whatever size the card
     * reported.
     */
    public static void checkBlockIndex(int blockIndex) throws PiccException {
        if (blockIndex < 0 || blockIndex >= BLOCK_LIMIT) {
            throw new PiccException(EPiccException.PARAMETER_ERROR.
                    setErrMsgEn("PARAMETER ERROR# block out of bounds: " + blockIndex));
        }
    }

    public static void checkSectorIndex(int sectorIndex) throws PiccException {
        if (sectorIndex < 0 || sectorIndex >= SECTOR_LIMIT) {
            throw new PiccException(EPiccException.PARAMETER_ERROR.
                    setErrMsgEn("PARAMETER ERROR# sector out of bounds: " + sectorIndex));
        }
    }

    /**
     * Returns false on a bad sector index or a reader error, after logging the message. A null
     * device returns true without contacting the card. The key goes to the reader together with
     * the sector's first block and the card serial.
     */
    public boolean authenticateSectorWithKeyA(int sectorIndex, byte[] key) {
        try {
            checkSectorIndex(sectorIndex);
        } catch (PiccException e) {
            CommLog.v("AuthenticateSectorWithKeyA failure! Error: " + e.getErrMsg());
            return false;
        }
        if (device == null) {
            return true;
        }
        try {
            // 'A' selects key A
            device.authenticate((byte) 65, (byte) sectorToBlock(sectorIndex),
                    key, cardInfo.getSerialInfo());
            CommLog.v("AuthenticateSectorWithKeyA success");
            return true;
        } catch (PiccException e) {
            CommLog.v("AuthenticateSectorWithKeyA failure! Error: " + e.getErrMsg());
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same flow as the key A method; only the key selector byte differs.
     */
    public boolean authenticateSectorWithKeyB(int sectorIndex, byte[] key) {
        try {
            checkSectorIndex(sectorIndex);
        } catch (PiccException e) {
            CommLog.v("AuthenticateSectorWithKeyB failure! Error: " + e.getErrMsg());
            return false;
        }
        if (device == null) {
            return true;
        }
        try {
            // 'B' selects key B
            device.authenticate((byte) 66, (byte) sectorToBlock(sectorIndex),
                    key, cardInfo.getSerialInfo());
            CommLog.v("AuthenticateSectorWithKeyB success");
            return true;
        } catch (PiccException e) {
            CommLog.v("AuthenticateSectorWithKeyB failure! Error: " + e.getErrMsg());
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The value goes to the card as 4 bytes, least significant first, as a value block holds it.
     * For example, 0x1234 gives 34 12 00 00. updateBlockNo is not range-checked before the byte
     * cast.
     */
    public void operate(int blockIndex, int value, int updateBlockNo, OperationCommand command) throws PiccException {
        checkBlockIndex(blockIndex);
        byte[] data = ByteBuffer.allocate(BLOCK_SIZE / 4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array();
        // The block index and updateBlockNo are narrowed to a byte, so block indexes from 128 to
        // 255 are passed as negative byte values.
        device.writeValue(command.getOperateType(), (byte) blockIndex, data, (byte) updateBlockNo);
    }

    public byte[] readBlock(int blockIndex) throws PiccException {
        checkBlockIndex(blockIndex);
        return device.readBlock((byte) blockIndex);
    }

    public void writeBlock(int blockIndex, byte[] input) throws PiccException {
        checkBlockIndex(blockIndex);
        // Only exactly 16 bytes are accepted; any other length throws PARAMETER_ERROR before any
        // card call. The bytes sent are a separate zero-filled 16-byte array filled by
        // ByteArrayUtils.copy.
        if (input.length == BLOCK_SIZE) {
            byte[] data = new byte[BLOCK_SIZE];
            Arrays.fill(data, (byte) 0);
            ByteArrayUtils.copy(data, 0, input, input.length);
            device.writeBlock((byte) blockIndex, data);
        } else {
            throw new PiccException(EPiccException.PARAMETER_ERROR.setErrMsgEn("PARAMETER ERROR# must write 16-bytes"));
        }
    }

    public byte[] transceive(byte[] data) throws PiccException {
        // Uses exchange mode 3 when the caller gives none.
        return transceive(data, (byte) 3);
    }

    public byte[] transceive(byte[] data, byte exchangeMode) throws PiccException {
        if (device != null) {
            // The mode is set on every call, and setAccessMode swallows any failure, so the
            // exchange still runs. Without a reader the method throws DEVICES_ERR_NO_SUPPORT.
            setAccessMode(exchangeMode);
            return device.transceive(data, 20);
        }
        throw new PiccException(EPiccException.DEVICES_ERR_NO_SUPPORT);
    }

    public int getBlockCountInSector(int sectorIndex) {
        try {
            checkSectorIndex(sectorIndex);
        } catch (PiccException e) {
            return -1;
        }
        // Sectors 0 to 31 hold 4 blocks each and sectors 32 to 39 hold 16; an out-of-range index
        // gives -1.
        return sectorIndex < 32 ? 4 : 16;
    }

    public int getType() {
        if (device == null) {
            return TYPE_UNKNOWN;
        }
        return type;
    }

    public int getSize() {
        if (device == null) {
            return 0;
        }
        return size;
    }

    public int getBlockCount() {
        if (device == null) {
            return 0;
        }
        // Blocks are 16 bytes, so 1K gives 64 blocks and 4K gives 256.
        return (size / BLOCK_SIZE);
    }

    public int getSectorCount() {
        if (device == null) {
            return 0;
        }
        // Follows the block layout: 1K is 16 sectors of 4 blocks, 2K is 32 sectors of 4, and 4K is
        // 32 sectors of 4 plus 8 of 16. Mini gives 5.
        switch (size) {
            case SIZE_MINI:
                return 5;
            case SIZE_1K:
                return 16;
            case SIZE_2K:
                return 32;
            case SIZE_4K:
                return 40;
        }
        return 0;
    }

    public int blockToSector(int blockIndex) {
        try {
            checkBlockIndex(blockIndex);
        } catch (PiccException e) {
            return -1;
        }

        // Blocks below 128 fill the 4-block sectors; from there, every 16 blocks make one sector
        // starting at 32. For example, block 130 gives 32 + 2 / 16 = 32 and block 255 gives 39. An
        // out-of-range block gives -1.
        if (blockIndex < 128) {
            return blockIndex / 4;
        } else {
            return 32 + (blockIndex - 128) / 16;
        }
    }

    public int sectorToBlock(int sectorIndex) {
        // Returns the first block of the sector, so sector 35 gives 128 + 3 * 16 = 176. The index
        // is not range-checked here; the authenticate methods check it before calling.
        if (sectorIndex < 32) {
            return sectorIndex * 4;
        } else {
            return 128 + (sectorIndex - 32) * 16;
        }
    }

    /**
     * Sends the exchange mode to the reader through setKeyType. Any PiccException is dropped, so
     * callers cannot tell whether the mode took effect.
     */
    public final void setAccessMode(byte exchangeMode) {
        PiccReader.PiccCmdExchangeParams params = new PiccReader.PiccCmdExchangeParams();
        params.setCmdExchangeW((byte) 1);
        params.setCmdExchangeVal(exchangeMode);
        try {
            device.setKeyType((byte) 87, params);
        } catch (PiccException e) {
        }
    }

    public static byte[] hexStringToBytes(String hexStr) {
        if (hexStr == null) {
            return new byte[0];
        }

        if (hexStr.length() == 0) {
            return new byte[0];
        }

        // Each pair of characters becomes one byte, so "0aff" gives {0x0A, 0xFF}. A trailing odd
        // character is ignored, and any non-hex pair makes the whole result empty.
        try {
            byte[] data = new byte[hexStr.length() / 2];
            for (int i = 0; i < data.length; i++) {
                int index = i * 2;
                int v = Integer.parseInt(hexStr.substring(index, index + 2), 16);
                data[i] = (byte) (v & 0xFF);
            }

            return data;
        } catch (Exception e) {
            return new byte[0];
        }
    }

    /**
     * Same output as CardInfo.bytesToHex: 0x-prefixed pairs, each followed by a comma, and null
     * for null or empty input.
     */
    public final String bytesToPrefixedHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder("");

        if (null == bytes || bytes.length == 0) {
            return null;
        }

        int i;
        for (i = 0; i < bytes.length; i++) {
            hex.append("0x");
            String sTemp = Integer.toHexString(0xFF & bytes[i]);
            if (sTemp.length() < 2) {
                hex.append(0);
            }
            hex.append(sTemp + ",");
        }
        return hex.toString();
    }

    /**
     * Plain lowercase hex pairs with no separators, so {0x0A, 0xFF} gives "0aff". Null or empty
     * input gives null.
     */
    public final String bytesToHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder("");

        if (null == bytes || bytes.length == 0) {
            return null;
        }

        int i;
        for (i = 0; i < bytes.length; i++) {
            String sTemp = Integer.toHexString(0xFF & bytes[i]);
            if (sTemp.length() < 2) {
                hex.append(0);
            }
            hex.append(sTemp);
        }
        return hex.toString();
    }
}
