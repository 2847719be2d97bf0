/*
 * Runs the contactless card API against the api PiccManager, whose card field holds the card in
 * the field. It covers opening and closing the reader and detecting Classic and Ultralight cards.
 * For Classic it covers authentication, block reads and writes, value operations, key changes, and
 * 1K and 4K geometry. For Ultralight it covers pages and authentication for the plain, C and EV1
 * types. Each failure is checked by the EPiccException code it raises, and PiccReader's mapping of
 * reader codes is checked last.
 */
package com.pax.poslinkperipheries.mifare;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pax.api.card.ClassicCard;
import com.pax.api.card.UltralightCard;
import com.pax.poslinkperipheries.ErrorCode;
import com.pax.poslinkperipheries.POSLinkPeripheries;
import com.pax.poslinkperipheries.internal.PiccReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MifareTest {
    static final byte[] CLASSIC_UID = {0x11, 0x22, 0x33, 0x44};
    static final byte[] ULTRALIGHT_UID = {0x04, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66};
    POSLinkPeripheries peripheries;
    com.pax.api.PiccManager reader;
    PiccManager picc;

    @Before
    public void setUp() {
        // Every singleton is reset so the facade, PiccReader and the api managers are new in each
        // test.
        POSLinkPeripheries.instance = null;
        PiccManager.instance = null;
        PiccReader.instance = null;
        com.pax.api.PiccManager.instance = null;
        com.pax.api.BaseSystemManager.instance = null;
        reader = com.pax.api.PiccManager.getInstance();
        peripheries = POSLinkPeripheries.getInstance(RuntimeEnvironment.getApplication());
        picc = peripheries.getPiccManager();
    }

    /**
     * Puts the card in the field, opens the reader and detects; ONLY_M is the mode every test here
     * uses.
     */
    CardInfo detect(com.pax.api.card.Card card) throws PiccException {
        reader.card = card;
        picc.open();
        return picc.detect(PiccManager.DetectMode.ONLY_M);
    }

    @Test
    public void cardInTheFieldComesBackWithItsTechnology() throws Exception {
        picc.open();
        assertTrue(reader.open);
        // Opening turns notify light 3 on, and closing turns it off.
        assertEquals((byte) 1, (byte) com.pax.api.BaseSystemManager.getInstance().notifyLights.get((byte) 3));
        // An open reader with nothing in the field gives NOT_DETECT_CARD.
        assertEquals(EPiccException.NOT_DETECT_CARD.errCode, ErrorCode.of(() -> picc.detect(PiccManager.DetectMode.ONLY_M)));

        CardInfo classic = detect(new ClassicCard(CLASSIC_UID));
        assertArrayEquals(CLASSIC_UID, classic.getSerialInfo());
        assertTrue(classic.hasTech(Technology.MIFARE_CLASSIC) && !classic.hasTech(Technology.MIFARE_ULTRALIGHT));
        CardInfo ultralight = detect(new UltralightCard(ULTRALIGHT_UID, UltralightCard.ULTRALIGHT));
        assertTrue(ultralight.hasTech(Technology.MIFARE_ULTRALIGHT) && !ultralight.hasTech(Technology.MIFARE_CLASSIC));
        // getMifareClassic returns null for a card without the Classic technology.
        assertNull(peripheries.getMifareClassic(ultralight));

        picc.close();
        assertFalse(reader.open);
        assertEquals((byte) 0, (byte) com.pax.api.BaseSystemManager.getInstance().notifyLights.get((byte) 3));
        // After close, detect fails with RF_MODULE_CLOSE instead of searching.
        assertEquals(EPiccException.RF_MODULE_CLOSE.errCode, ErrorCode.of(() -> picc.detect(PiccManager.DetectMode.ONLY_M)));
    }

    /**
     * Builds a Classic value block: the value, its inverse and the value again as little-endian
     * ints, then the address, its inverse, the address and its inverse. valueBlock(100, 5) starts
     * 64 00 00 00 9B FF FF FF and ends 05 FA 05 FA.
     */
    static byte[] valueBlock(int value, int address) {
        ByteBuffer block = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
        block.putInt(value).putInt(~value).putInt(value);
        block.put((byte) address).put((byte) ~address).put((byte) address).put((byte) ~address);
        return block.array();
    }

    /**
     * Reads back the first of the three copies of the value.
     */
    static int valueOf(byte[] block) {
        return ByteBuffer.wrap(block).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }

    @Test
    public void classicAuthenticatesReadsWritesAndOperatesOnValues() throws Exception {
        MifareClassic classic = peripheries.getMifareClassic(detect(new ClassicCard(CLASSIC_UID)));
        assertEquals(MifareClassic.TYPE_CLASSIC, classic.getType());
        assertEquals(MifareClassic.SIZE_1K, classic.getSize());
        // A 1K card has 16 sectors of 4 blocks, 64 in all.
        assertEquals(64, classic.getBlockCount());
        assertEquals(16, classic.getSectorCount());

        // Sector 1 holds blocks 4 to 7; authenticating it opens those blocks.
        assertTrue(classic.authenticateSectorWithKeyA(1, MifareClassic.KEY_DEFAULT));
        byte[] data = "sixteen bytes!!!".getBytes();
        classic.writeBlock(4, data);
        assertArrayEquals(data, classic.readBlock(4));
        // Raw command 0x30 with block 4 returns the same 16 bytes as readBlock.
        assertArrayEquals(data, classic.transceive(new byte[]{0x30, 4}));
        // Block 8 is in sector 2, which has not been authenticated.
        assertEquals(EPiccException.SECTOR_IS_NOT_CERTIFIED.errCode, ErrorCode.of(() -> classic.readBlock(8)));

        assertTrue(classic.authenticateSectorWithKeyB(1, MifareClassic.KEY_DEFAULT));
        classic.writeBlock(5, valueBlock(100, 5));
        // operate takes the block, the amount, the block to store into and the command: 100 + 30 =
        // 130, stored back in block 5.
        classic.operate(5, 30, 5, MifareClassic.OperationCommand.OPERATION_INCREASE);
        assertEquals(130, valueOf(classic.readBlock(5)));
        // 0x105 is 261, so 130 - 261 = -131.
        classic.operate(5, 0x105, 5, MifareClassic.OperationCommand.OPERATION_DECREASE);
        assertEquals(130 - 0x105, valueOf(classic.readBlock(5)));
        // Backup ignores the amount and copies block 5's value into block 6.
        classic.operate(5, 0, 6, MifareClassic.OperationCommand.OPERATION_BACKUP);
        assertEquals(130 - 0x105, valueOf(classic.readBlock(6)));
        // Block 4 holds text rather than the value layout, so value operations refuse it.
        assertEquals(EPiccException.VALUE_BLOCK_FORMAT_ERROR.errCode,
                ErrorCode.of(() -> classic.operate(4, 1, 4, MifareClassic.OperationCommand.OPERATION_INCREASE)));

        byte[] newKey = {1, 2, 3, 4, 5, 6};
        byte[] trailer = classic.readBlock(7);
        // Block 7 is sector 1's trailer, whose first six bytes are key A; this write replaces that
        // key.
        System.arraycopy(newKey, 0, trailer, 0, 6);
        classic.writeBlock(7, trailer);
        assertFalse(classic.authenticateSectorWithKeyA(1, MifareClassic.KEY_DEFAULT));
        // After the failed attempt sector 1 counts as unauthenticated, so block 4 can't be read.
        assertEquals(EPiccException.SECTOR_IS_NOT_CERTIFIED.errCode, ErrorCode.of(() -> classic.readBlock(4)));
        assertTrue(classic.authenticateSectorWithKeyA(1, newKey));
        // The new key opens the sector, and block 4 still holds the text.
        assertArrayEquals(data, classic.readBlock(4));
    }

    @Test
    public void classicGeometryAndBounds() throws Exception {
        // An info block whose byte 5 is 0x18 is read as a 4K card.
        CardInfo fourK = new CardInfo(CLASSIC_UID, new byte[]{0, 0, 0, 0, 0, 0x18, 0, 0});
        MifareClassic classic = peripheries.getMifareClassic(fourK);
        assertEquals(MifareClassic.SIZE_4K, classic.getSize());
        assertEquals(256, classic.getBlockCount());
        // 4K layout: sectors 0 to 31 have 4 blocks (blocks 0 to 127) and sectors 32 to 39 have 16
        // (blocks 128 to 255), making 40 sectors and 256 blocks.
        assertEquals(40, classic.getSectorCount());
        assertEquals(31, classic.blockToSector(127));
        // 130 is past 128, so 32 + (130 - 128) / 16 = 32; 255 gives 32 + 127 / 16 = 39.
        assertEquals(32, classic.blockToSector(130));
        assertEquals(39, classic.blockToSector(255));
        // Out-of-range blocks and sectors give -1 rather than an exception.
        assertEquals(-1, classic.blockToSector(256));
        // sectorToBlock(33) = 128 + (33 - 32) * 16 = 144.
        assertEquals(144, classic.sectorToBlock(33));
        assertEquals(4, classic.getBlockCountInSector(31));
        assertEquals(16, classic.getBlockCountInSector(32));
        assertEquals(-1, classic.getBlockCountInSector(40));
        // Authentication of sector 40 returns false rather than throwing.
        assertFalse(classic.authenticateSectorWithKeyA(40, MifareClassic.KEY_DEFAULT));
        int parameter = EPiccException.PARAMETER_ERROR.errCode;
        assertEquals(parameter, ErrorCode.of(() -> classic.readBlock(256)));
        // Blocks are 16 bytes, so writing 15 bytes is a parameter error.
        assertEquals(parameter, ErrorCode.of(() -> classic.writeBlock(4, new byte[15])));
        assertEquals(parameter, ErrorCode.of(() -> classic.operate(-1, 1, 4, MifareClassic.OperationCommand.OPERATION_INCREASE)));
    }

    @Test
    public void ultralightTypesPagesAndAuthentication() throws Exception {
        UltralightCard plainCard = new UltralightCard(ULTRALIGHT_UID, UltralightCard.ULTRALIGHT);
        MifareUltralight plain = peripheries.getMifareUltralight(detect(plainCard));
        assertEquals(MifareUltralight.TYPE_ULTRALIGHT, plain.getType());
        // Page 4 is written as four bytes.
        plain.writePage(4, new byte[]{1, 2, 3, 4});
        // readPages returns more than one page, so only the first four bytes are compared.
        assertArrayEquals(new byte[]{1, 2, 3, 4}, Arrays.copyOf(plain.readPages(4), 4));
        // Page 0 begins with the first three UID bytes.
        assertArrayEquals(Arrays.copyOf(ULTRALIGHT_UID, 3), Arrays.copyOf(plain.readPages(0), 3));
        // A plain Ultralight has no authentication.
        assertEquals(EPiccException.DEVICES_ERR_NO_SUPPORT.errCode, ErrorCode.of(() -> plain.authentication(new byte[16])));

        UltralightCard cCard = new UltralightCard(ULTRALIGHT_UID, UltralightCard.ULTRALIGHT_C);
        cCard.key = "0123456789ABCDEF".getBytes();
        MifareUltralight c = peripheries.getMifareUltralight(detect(cCard));
        assertEquals(MifareUltralight.TYPE_ULTRALIGHT_C, c.getType());
        // Ultralight C takes a 16-byte key; 8 bytes is a parameter error.
        assertTrue(c.authentication("0123456789ABCDEF".getBytes()));
        assertFalse(c.authentication("0123456789ABCDEX".getBytes()));
        assertEquals(EPiccException.PARAMETER_ERROR.errCode, ErrorCode.of(() -> c.authentication(new byte[8])));

        UltralightCard ev1Card = new UltralightCard(ULTRALIGHT_UID, UltralightCard.ULTRALIGHT_EV1);
        ev1Card.password = new byte[]{1, 2, 3, 4};
        MifareUltralight ev1 = peripheries.getMifareUltralight(detect(ev1Card));
        assertEquals(MifareUltralight.TYPE_ULTRALIGHT_EV1, ev1.getType());
        // EV1 takes a four-byte password.
        assertTrue(ev1.authentication(new byte[]{1, 2, 3, 4}));
        assertFalse(ev1.authentication(new byte[]{9, 9, 9, 9}));
        // Page 256 is out of range.
        assertEquals(EPiccException.PARAMETER_ERROR.errCode, ErrorCode.of(() -> ev1.readPages(256)));
        // The card does not answer command 0x55, so transceive times out.
        assertEquals(EPiccException.NO_RESPONSE_TIMEOUT.errCode, ErrorCode.of(() -> ev1.transceive(new byte[]{0x55})));
    }

    @Test
    public void readerCodesMapToPiccErrors() {
        // getInstance(null) is enough to reach the code mapping.
        PiccReader piccReader = PiccReader.getInstance(null);
        // 0x22 is 34, not 22, and the two codes map to different errors.
        assertEquals(EPiccException.UNKNOWN_ERROR, piccReader.toPiccException(0x22));
        assertEquals(EPiccException.PROTOCOL_ERROR, piccReader.toPiccException(22));
        assertEquals(EPiccException.INTERFACE_CHIP_DOES_NOT_EXIST_OR_ABNORMAL, piccReader.toPiccException(-1));
        // -1 maps to its own error; 50 has none and becomes DEVICES_ERR_UNEXPECTED.
        assertEquals(EPiccException.DEVICES_ERR_UNEXPECTED, piccReader.toPiccException(50));
    }
}
