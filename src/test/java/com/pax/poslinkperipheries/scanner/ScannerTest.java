/*
 * Robolectric tests that drive the scanner wrappers from POSLinkPeripheries against the camera,
 * laser and decoder manager singletons. The camera and laser tests queue results in a manager's
 * seen list, start a scan with a recording listener, and check the reads, the finish count and the
 * manager's open flags. The decoder tests draw real barcodes with ZXing into a grayscale frame and
 * check the format, the content and the enabling and disabling of formats. setUp clears every
 * singleton first, so that no queued results, open flags or disabled formats carry over from one
 * test to the next.
 */
package com.pax.poslinkperipheries.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.pax.api.scanner.ScanResult;
import com.pax.api.scanner.ScannerManager;
import com.pax.api.scanner.hw.ScannerManagerHw;
import com.pax.api.scanner.lite.ScannerManagerLite;
import com.pax.poslinkperipheries.ErrorCode;
import com.pax.poslinkperipheries.POSLinkPeripheries;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ScannerTest {
    /**
     * Frame size in pixels, one luminance byte per pixel, used by frame() and by decoder.init.
     */
    static final int WIDTH = 400;
    static final int HEIGHT = 160;
    Application app;
    POSLinkPeripheries peripheries;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The instances are cleared before getInstance runs at the end of setUp, because static
        // fields keep their values between tests and getInstance would otherwise return the
        // earlier objects.
        POSLinkPeripheries.instance = null;
        POSLinkScannerHw.instance = null;
        POSLinkScanDecoder.instance = null;
        ScannerManager.instance = null;
        ScannerManagerHw.instance = null;
        ScannerManagerLite.instance = null;
        peripheries = POSLinkPeripheries.getInstance(app);
    }

    /**
     * Records each read as "format:content" in arrival order and counts onFinish calls, so a test
     * can check both the order of the reads and that the finish came exactly once.
     */
    static class Reads implements POSLinkScanner.IScanListener {
        final List<String> reads = new ArrayList<>();
        int finished;

        @Override
        public void onRead(com.pax.poslinkperipheries.scanner.ScanResult data) {
            reads.add(data.getFormat() + ":" + data.getContent());
        }

        @Override
        public void onFinish() {
            finished++;
        }
    }

    @Test
    public void cameraScannerHandsEachReadThenFinishes() {
        ScannerManager camera = ScannerManager.getInstance(app);
        POSLinkScanner front = peripheries.getScanner(POSLinkScanner.ScannerType.FRONT);
        // "000000" is the success code that these tests expect from both open and close.
        assertEquals("000000", front.open().getCode());
        assertTrue(camera.open && camera.frontCcd);
        camera.seen.add(new ScanResult("QR CODE", "hello"));
        camera.seen.add(new ScanResult("C128", "12345"));
        Reads reads = new Reads();
        // The assertions follow start directly, without waiting, so the test expects start to
        // deliver every queued result and then onFinish before it returns.
        front.start(reads);
        assertEquals(Arrays.asList("QR CODE:hello", "C128:12345"), reads.reads);
        assertEquals(1, reads.finished);

        // Opening the rear scanner on the same camera manager must clear frontCcd; a scan with
        // nothing queued still has to call onFinish exactly once.
        POSLinkScanner rear = peripheries.getScanner(POSLinkScanner.ScannerType.REAR);
        assertEquals("000000", rear.open().getCode());
        assertFalse(camera.frontCcd);
        Reads nothing = new Reads();
        rear.start(nothing);
        assertTrue(nothing.reads.isEmpty());
        assertEquals(1, nothing.finished);
        assertEquals("000000", rear.close().getCode());
        assertFalse(camera.open);
    }

    @Test
    public void laserScannerReadsWithFormatAndKeepsItsMaps() throws Exception {
        ScannerManagerHw laser = ScannerManagerHw.getInstance();
        POSLinkScanner scanner = peripheries.getScanner(POSLinkScanner.ScannerType.LASER);
        assertEquals("000000", scanner.open().getCode());
        assertTrue(laser.open);
        laser.seen.add(new ScanResult("C39", "ABC-1"));
        Reads reads = new Reads();
        scanner.start(reads);
        assertEquals(Collections.singletonList("C39:ABC-1"), reads.reads);
        assertEquals(1, reads.finished);

        POSLinkScannerHw hw = peripheries.getScannerHw();
        // The wrapper's driver toggles the laser manager's open flag, and startScan must run again
        // before scanRead.
        hw.driver.stopScan();
        assertFalse(laser.open);
        hw.driver.startScan();
        assertTrue(laser.open);
        // With nothing queued, the test expects scanRead to fail with the out-of-time code.
        assertEquals(EScannerHwException.SCANNER_HW_ERR_OUT_OF_TIME.errCode, ErrorCode.of(() -> hw.scanRead(100)));
        laser.seen.add(new ScanResult("UPC", "012345678905"));
        assertEquals("012345678905", hw.scanRead(100).getContent());
        laser.seen.add(new ScanResult("UPC", "1"));
        // A queued result that was never read must be dropped by scanStop.
        hw.scanStop();
        assertTrue(laser.seen.isEmpty());

        // A map set through one wrapper must be readable through the other, so the scanner and the
        // hardware wrapper share these settings.
        scanner.setBarcodeMap(Collections.singletonMap("C39", 1));
        assertEquals(Collections.singletonMap("C39", 1), hw.getBarcodeMap());
        hw.setScannerSettings(Collections.singletonMap("illumination", "off"));
        assertEquals(Collections.singletonMap("illumination", "off"), scanner.getScannerSettings());
        assertEquals("000000", scanner.close().getCode());
        assertFalse(laser.open);
    }

    /**
     * Encodes content as a 360 x 120 BitMatrix and copies its dark modules as 0 into a white 400 x
     * 160 frame with a 20-pixel margin. For example, module (0,0) lands at index 20*400+20 = 8020.
     */
    static byte[] frame(BarcodeFormat format, String content) throws Exception {
        BitMatrix matrix = new MultiFormatWriter().encode(content, format, WIDTH - 40, HEIGHT - 40);
        byte[] frame = new byte[WIDTH * HEIGHT];
        // (byte) 255 is white in the luminance buffer.
        Arrays.fill(frame, (byte) 255);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                if (matrix.get(x, y)) {
                    frame[(y + 20) * WIDTH + x + 20] = 0;
                }
            }
        }
        return frame;
    }

    @Test
    public void decoderFindsTheFormatAndContentOfACameraFrame() throws Exception {
        POSLinkScanDecoder decoder = peripheries.getScannerDecoder();
        assertTrue(decoder.init(WIDTH, HEIGHT));
        byte[] code128 = frame(BarcodeFormat.CODE_128, "POS-123");
        POSLinkScanDecoder.DecodeResult result = decoder.decode(code128);
        assertEquals(ScanCodeFormat.CODE_128, result.getFormat());
        assertEquals("POS-123", result.getContent());
        decoder.disableFormat(ScanCodeFormat.CODE_128);
        // A disabled format makes decode return a result whose format is null; decode neither
        // returns null nor throws.
        assertNull(decoder.decode(code128).getFormat());
        decoder.enableFormat(ScanCodeFormat.CODE_128);

        CountDownLatch decoded = new CountDownLatch(1);
        String[] async = new String[1];
        // The one-element array carries the content out of the callback, and the latch makes the
        // test wait up to 10 seconds for the callback.
        decoder.asyncDecode(code128, r -> {
            async[0] = r.getContent();
            decoded.countDown();
        });
        assertTrue(decoded.await(10, TimeUnit.SECONDS));
        assertEquals("POS-123", async[0]);

        decoder.release();
        // After release, decode must throw IllegalAccessError; if it returns, fail ends the test.
        try {
            decoder.decode(code128);
            fail("released");
        } catch (IllegalAccessError expected) {
        }
    }

    @Test
    public void upcAAndUpcEShareOneCodec() throws Exception {
        POSLinkScanDecoder decoder = peripheries.getScannerDecoder();
        decoder.init(WIDTH, HEIGHT);
        byte[] upcA = frame(BarcodeFormat.UPC_A, "012345678905");
        byte[] upcE = frame(BarcodeFormat.UPC_E, "0123456");
        assertEquals(ScanCodeFormat.UPC_A, decoder.decode(upcA).getFormat());
        assertEquals(ScanCodeFormat.UPC_E, decoder.decode(upcE).getFormat());

        // Disabling only UPC_A must leave entry 1 out of the lite manager's disabled set, and
        // UPC-E must still decode.
        decoder.disableFormat(ScanCodeFormat.UPC_A);
        assertNull(decoder.decode(upcA).getFormat());
        assertFalse(ScannerManagerLite.getInstance().disabled.contains(1));
        // Only the prefix is checked, because the decoded content may carry an appended check
        // digit.
        assertTrue(decoder.decode(upcE).getContent().startsWith("0123456"));
        decoder.disableFormat(ScanCodeFormat.UPC_E);
        // Entry 1 joins the disabled set only once both UPC formats are off.
        assertTrue(ScannerManagerLite.getInstance().disabled.contains(1));
        assertNull(decoder.decode(upcE).getFormat());

        decoder.enableFormat(ScanCodeFormat.UPC_A);
        assertEquals("012345678905", decoder.decode(upcA).getContent());
        // Re-enabling UPC_A must not bring UPC-E back.
        assertNull(decoder.decode(upcE).getFormat());
    }
}
