/*
 * Runs POSLinkIcc against the api IccManager. A card in the reader's cards set is detected,
 * powered up and answers an APDU. The closed, removed and slot 0 cases each fail with their own
 * EIccPaxException code. IccReflector's mapping from reader codes is checked as well.
 */
package com.pax.poslinkperipheries.icc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pax.api.IccManager;
import com.pax.poslinkperipheries.ErrorCode;
import com.pax.poslinkperipheries.POSLinkPeripheries;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IccTest {
    /**
     * Slot 1 is used because slot 0 is refused, as slotZeroIsRefusedBeforeTheReader shows.
     */
    static final byte SLOT = 1;
    IccManager reader;
    POSLinkIcc icc;

    @Before
    public void setUp() {
        POSLinkPeripheries.instance = null;
        POSLinkIcc.instance = null;
        IccManager.instance = null;
        reader = IccManager.getInstance();
        icc = POSLinkPeripheries.getInstance(RuntimeEnvironment.getApplication()).getIcc();
    }

    /**
     * An ISO 7816 SELECT by name (CLA 00, INS A4, P1 04, P2 00) with five data bytes, so Lc is 5.
     */
    static ApduSendInfo select() {
        ApduSendInfo apdu = new ApduSendInfo();
        apdu.setCommand(new byte[]{0x00, (byte) 0xA4, 0x04, 0x00});
        apdu.setDataIn(new byte[]{(byte) 0xA0, 0x00, 0x00, 0x00, 0x03});
        apdu.setLc((short) 5);
        apdu.setLe((short) 0);
        return apdu;
    }

    @Test
    public void apduGoesOutAndTheResponseComesBack() throws Exception {
        reader.cards.add(SLOT);
        assertTrue(icc.detect(SLOT));
        // init powers the card and returns the reader's ATR.
        assertArrayEquals(reader.atr, icc.init(SLOT));
        icc.autoResp(SLOT, true);
        assertTrue(reader.autoResp.contains(SLOT));
        icc.light(true);
        assertTrue(reader.light);

        ApduRespInfo resp = icc.isoCommandByApdu(SLOT, select());
        // The cast matters for 0x90, which as a byte is -112; 0 is the same either way.
        assertEquals((byte) 0x90, resp.getSwA());
        assertEquals(0x00, resp.getSwB());
        assertEquals(5, resp.getLenOut());
        // The reader answers with the command data reversed, five bytes long, and status 90 00.
        assertArrayEquals(new byte[]{0x03, 0x00, 0x00, 0x00, (byte) 0xA0}, resp.getDataOut());

        icc.close(SLOT);
        // After close the card needs init again, so the APDU fails with ICC_ERR_NO_RESET.
        assertEquals(EIccPaxException.ICC_ERR_NO_RESET.errCode, ErrorCode.of(() -> icc.isoCommandByApdu(SLOT, select())));
        icc.init(SLOT);
        reader.cards.remove(SLOT);
        assertFalse(icc.detect(SLOT));
        // A powered card that has been pulled out fails with ICC_ERR_PULLOUT_CARD.
        assertEquals(EIccPaxException.ICC_ERR_PULLOUT_CARD.errCode, ErrorCode.of(() -> icc.isoCommandByApdu(SLOT, select())));
    }

    @Test
    public void slotZeroIsRefusedBeforeTheReader() {
        reader.cards.add((byte) 0);
        int channel = EIccPaxException.ICC_ERR_CHANNEL.errCode;
        assertEquals(channel, ErrorCode.of(() -> icc.init((byte) 0)));
        assertEquals(channel, ErrorCode.of(() -> icc.detect((byte) 0)));
        assertEquals(channel, ErrorCode.of(() -> icc.isoCommandByApdu((byte) 0, select())));
        // powered stays empty because slot 0 is refused before any reader call, even with a card
        // in it.
        assertTrue(reader.powered.isEmpty());
    }

    @Test
    public void readerCodesMapToIccErrors() {
        com.pax.poslinkperipheries.internal.IccReflector reflector = icc.reflector;
        // -2 and 102 have their own errors; 2 has none and becomes DEVICES_ERR_UNEXPECTED.
        assertEquals(EIccPaxException.ICC_ERR_PULLOUT_CARD, reflector.toIccException(-2));
        assertEquals(EIccPaxException.DEVICES_ERR_UNEXPECTED, reflector.toIccException(2));
        assertEquals(EIccPaxException.ERROR_DISABLED, reflector.toIccException(102));
        // With no reader behind it, a call fails without a code and reads as unexpected.
        reflector.iccLightMethod = null;
        assertEquals(EIccPaxException.DEVICES_ERR_UNEXPECTED.errCode, ErrorCode.of(() -> icc.light(false)));
    }
}
