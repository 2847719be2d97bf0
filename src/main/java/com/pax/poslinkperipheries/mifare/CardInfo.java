/*
 * Holds the serial bytes and extra response bytes of a detected contactless card, and classifies
 * the card when it is constructed. The constructor calls parseTechnologies, which takes one to
 * three identifier bytes out of otherInfo according to the serial length. It then compares the
 * last of those bytes against CLASSIC_SAK_VALUES to fill techList. hasTech and isClassic read that
 * state afterwards.
 */
package com.pax.poslinkperipheries.mifare;

import java.util.ArrayList;
import java.util.List;

public class CardInfo {
    public final byte[] serialInfo;
    public byte[] otherInfo;
    public static final int SERIAL_LENGTH_4 = 4;

    public CardInfo(byte[] serialInfo, byte[] otherInfo) {
        this.serialInfo = serialInfo;
        this.otherInfo = otherInfo;
        parseTechnologies();
    }

    public byte[] getSerialInfo() {
        return serialInfo;
    }

    public byte[] getIdentifierBytes() {
        return identifierBytes;
    }

    public byte[] identifierBytes;
    public List<Integer> techList;

    public final void parseTechnologies() {
        // The serial length sets how many bytes are taken from otherInfo, starting at index 5:
        // length 4 gives one, 7 gives two and any other length gives three. So otherInfo must hold
        // at least 6, 7 or 8 bytes.
        if (serialInfo.length == SERIAL_LENGTH_4) {
            // 4 byte: Single size UID
            identifierBytes = new byte[]{otherInfo[5]};
        } else if (serialInfo.length == 7) {
            // 7 byte: Double size UID
            identifierBytes = new byte[]{otherInfo[5], otherInfo[6]};
        } else {
            // Triple size UID
            identifierBytes = new byte[]{otherInfo[5], otherInfo[6], otherInfo[7]};
        }

        techList = new ArrayList<>();
        // At most one technology is recorded: Ultralight, otherwise Classic when the last
        // identifier byte is in CLASSIC_SAK_VALUES. If neither matches, techList stays empty.
        if (identifierBytes[identifierBytes.length - 1] == 0x00 && serialInfo[0] == SERIAL_LENGTH_4) {
            // mifare Ultralight
            techList.add(Technology.MIFARE_ULTRALIGHT);
        } else if (isClassic()) {
            techList.add(Technology.MIFARE_CLASSIC);
        }
    }

    /**
     * SAK values that identify a MIFARE Classic card
     */
    public static final byte[] CLASSIC_SAK_VALUES = new byte[]{
            (byte) 0x01,
            (byte) 0x08,
            (byte) 0x09,
            (byte) 0x10,
            (byte) 0x11,
            (byte) 0x18,
            (byte) 0x28,
            (byte) 0x38,
            (byte) 0x88,
            (byte) 0x98,
            (byte) 0xB8
    };

    /**
     * whether the card supports the given technology
     *
     * @return
     */
    public boolean hasTech(int tech) {
        return techList.contains(tech);
    }

    /**
     * Scans CLASSIC_SAK_VALUES for the last identifier byte. For example, a 4-byte serial with
     * otherInfo[5] = 0x08 matches and returns true.
     */
    public final boolean isClassic() {
        for (byte sak : CLASSIC_SAK_VALUES) {
            if (sak == identifierBytes[identifierBytes.length - 1]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Writes each byte as 0x, two lowercase hex digits and a trailing comma, so {0x0A, 0xFF} gives
     * "0x0a,0xff,". Null or empty input gives null, not an empty string.
     */
    public final String bytesToHex(byte[] bytes) {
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
}
