/*
 * Checks what POSLinkBluetoothPrinter writes to the printer link. After setUp builds it through
 * POSLinkPeripheries, a MAC address is set and a print or control call is made. The bytes
 * collected by the in-memory link are then inspected as ESC/POS commands. Printed content arrives
 * as a GS v 0 raster image 48 bytes wide, framed by a leading ESC @ and a trailing feed or cut.
 * Results are reported through a PrintResult whose await() gives null on success or a result code
 * string.
 */
package com.pax.poslinkperipheries.printer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.pax.gl.commhelper.IComm;
import com.pax.gl.commhelper.impl.MemoryLink;
import com.pax.poslinkperipheries.POSLinkPeripheries;
import com.pax.poslinkperipheries.PrintResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BluetoothPrinterTest {
    static final String MAC = "00:11:22:33:44:55";
    POSLinkBluetoothPrinter printer;

    @Before
    public void setUp() {
        POSLinkPeripheries.instance = null;
        POSLinkBluetoothPrinter.instance = null;
        printer = POSLinkPeripheries.getInstance(RuntimeEnvironment.getApplication()).getBluetoothPrinter();
    }

    static MemoryLink link() {
        // The printer's link is taken to be the in-memory test link, which records the target
        // address, connection status and every byte written.
        return (MemoryLink) POSLinkBluetoothPrinter.getComm();
    }

    /**
     * Offset of the GS v 0 raster in what the printer received; its header says 48 bytes a row.
     */
    static int rasterStart(byte[] sent) {
        // Scans for the GS v 0 command bytes; the image data starts eight bytes after the match.
        for (int i = 0; i + 8 < sent.length; i++) {
            if (sent[i] == 0x1D && sent[i + 1] == 'v' && sent[i + 2] == '0') {
                assertEquals(48, sent[i + 4]);
                return i + 8;
            }
        }
        throw new AssertionError("no raster");
    }

    static boolean dot(byte[] sent, int raster, int x, int y) {
        // Each raster row is 48 bytes, and bits run from the most significant bit: x 191, y 10 is
        // byte raster+480+23, mask 0x01.
        return (sent[raster + y * 48 + x / 8] & (0x80 >> (x % 8))) != 0;
    }

    @Test
    public void formattedTextAndAlignedBitmapReachThePrinterAsEscPosRaster() throws Exception {
        Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        printer.setMacAddress(MAC);
        PrintResult text = new PrintResult();
        printer.print(new POSLinkPrinter.PrintDataFormatter().addContent("HELLO WORLD").addLineSeparator().build(), text);
        assertNull(text.await());
        assertEquals(MAC, link().address);
        byte[] sent = link().received.toByteArray();
        // Every print job must begin with ESC @.
        assertArrayEquals(new byte[]{0x1B, 0x40}, Arrays.copyOf(sent, 2));
        int raster = rasterStart(sent);
        int darkDots = 0;
        // The last three bytes are the trailing feed command, so they are left out of the dot
        // count.
        for (int i = raster; i < sent.length - 3; i++) {
            darkDots += Integer.bitCount(sent[i] & 0xFF);
        }
        assertTrue(darkDots > 50);
        // After formatted text the job ends with ESC J 175, a paper feed of 175.
        assertArrayEquals(new byte[]{0x1B, 'J', (byte) 175}, Arrays.copyOfRange(sent, sent.length - 3, sent.length));

        link().received.reset();
        Bitmap square = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        square.eraseColor(Color.BLACK);
        PrintResult centred = new PrintResult();
        printer.print(square, centred, 1);
        assertNull(centred.await());
        sent = link().received.toByteArray();
        raster = rasterStart(sent);
        // Alignment 1 centres the 20-dot square in the 384-dot row, so it covers x 182 to 201,
        // which includes 191 but not 5 or 380.
        assertTrue(dot(sent, raster, 191, 10));
        assertTrue(!dot(sent, raster, 5, 10) && !dot(sent, raster, 380, 10));

        link().received.reset();
        PrintResult cut = new PrintResult();
        // Here the last argument 2 right-aligns the square, so it covers x 364 to 383, and the job
        // ends with GS V 0 instead of the feed.
        printer.print(square, 0, cut, 2);
        assertNull(cut.await());
        sent = link().received.toByteArray();
        assertTrue(dot(sent, rasterStart(sent), 380, 10));
        assertArrayEquals(new byte[]{0x1D, 'V', 0}, Arrays.copyOfRange(sent, sent.length - 3, sent.length));
    }

    @Test
    public void grayFeedCutAndDisconnectReachThePrinter() throws Exception {
        Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        printer.setMacAddress(MAC);
        printer.setGray(3);
        // Waiting for an empty task on the printer's executor lets the gray command queued by
        // setGray run before the next calls.
        printer.executor.submit(() -> { }).get();
        printer.feedPaper(40);
        assertEquals(0, printer.cutPaper(1));
        // The gray level 3, feed 40 and cut mode 1 appear in order, each as the last byte of its
        // command.
        assertArrayEquals(new byte[]{0x1D, '(', 'K', 2, 0, 49, 3, 0x1B, 'J', 40, 0x1D, 'V', 1},
                link().received.toByteArray());
        printer.disconnectPrinter();
        assertEquals(IComm.EConnectStatus.DISCONNECTED, link().getConnectStatus());
    }

    @Test
    public void emptyTextBadAddressAndBluetoothOffAreReported() throws Exception {
        printer.setMacAddress(MAC);
        PrintResult off = new PrintResult();
        printer.print("HELLO", off);
        // With Bluetooth still disabled, the job fails with 201001 before anything is sent.
        assertEquals("201001", off.await());

        Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        PrintResult empty = new PrintResult();
        printer.print("", empty);
        // Empty text is reported as 209912; so is a MAC address that cannot be parsed.
        assertEquals("209912", empty.await());

        printer.setMacAddress("not-an-address");
        PrintResult bad = new PrintResult();
        printer.print(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), bad);
        assertEquals("209912", bad.await());
    }
}
