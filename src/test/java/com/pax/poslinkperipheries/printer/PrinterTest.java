/*
 * Checks POSLinkPrinter against the com.pax.api PrintManager double. That double records each
 * printed page's bitmap, gray level and cut, and exposes a settable status byte. Markup and
 * bitmaps are rendered at a width chosen by the device model and then printed, and print results
 * come back through PrintResult.await(), null on success or a result code. Status bytes are mapped
 * to codes. The PrintBarcode generators and signature-point parsing are also checked directly,
 * using ZXing to confirm that barcodes still decode.
 */
package com.pax.poslinkperipheries.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.pax.api.PrintManager;
import com.pax.poslinkperipheries.POSLinkPeripheries;
import com.pax.poslinkperipheries.PrintResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class PrinterTest {
    POSLinkPrinter printer;
    PrintManager device;
    Bitmap square = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);

    @Before
    public void setUp() {
        // The model is set before the printer is built; with A920 pages are 404 pixels wide.
        ShadowBuild.setModel("A920");
        POSLinkPeripheries.instance = null;
        POSLinkPrinter.instance = null;
        PrintManager.instance = null;
        printer = POSLinkPeripheries.getInstance(RuntimeEnvironment.getApplication()).getPrinter();
        device = PrintManager.getInstance();
        square.eraseColor(Color.BLACK);
    }

    /**
     * Prints markup; the trailing true is passed through unchanged by every markup print here.
     */
    String print(String markup) throws InterruptedException {
        PrintResult result = new PrintResult();
        printer.print(markup, result, true);
        return result.await();
    }

    String print(Bitmap bitmap, int align) throws InterruptedException {
        PrintResult result = new PrintResult();
        printer.print(bitmap, result, align);
        return result.await();
    }

    Bitmap lastPage() {
        // The device double appends a page for every print, so the latest one is last in the list.
        return device.pages.get(device.pages.size() - 1).bitmap;
    }

    static int darkPixels(Bitmap bitmap) {
        int dark = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                // Counts pixels whose red channel is below 128 as dark.
                dark += Color.red(bitmap.getPixel(x, y)) < 128 ? 1 : 0;
            }
        }
        return dark;
    }

    static boolean dark(Bitmap bitmap, int x, int y) {
        return Color.red(bitmap.getPixel(x, y)) < 128;
    }

    @Test
    public void formattedDataIsRenderedAtTheModelsWidthAndPrinted() throws Exception {
        assertNull(print(new POSLinkPrinter.PrintDataFormatter().addCenterAlign().addBigFont()
                .addContent("RECEIPT").addLineSeparator()
                .addBarcode(PrintBarcode.BarCodeType.CODE128, 1, "12345").build()));
        assertEquals(1, device.pages.size());
        // Rendered pages take the model's width, 404 for A920.
        assertEquals(404, lastPage().getWidth());
        assertTrue(darkPixels(lastPage()) > 500);

        assertEquals("209912", print(""));
        // A barcode whose length field exceeds its data, or an unknown barcode type, is reported
        // as 209918.
        assertEquals("209918", print("\\$BARD,2,1,9,12345"));
        assertEquals("209918", print("\\$BARD,6,1,5,12345"));
        ShadowBuild.setModel("A60");
        // With model A60 the print is refused with 209900 and no page is added.
        assertEquals("209900", print("HELLO"));
        assertEquals(1, device.pages.size());
    }

    @Test
    public void longBarcodesAreDrawnAgainToFitThePageAndStillDecode() throws Exception {
        for (String code : new String[]{"[01]09501101530003", "ABCDEFGHIJKLMNOPQR"}) {
            assertNull(print("\\C\\$BARD," + (code.startsWith("[") ? 4 : 2) + ",1,18," + code));
            Bitmap page = lastPage();
            int[] pixels = new int[page.getWidth() * page.getHeight()];
            page.getPixels(pixels, 0, page.getWidth(), 0, 0, page.getWidth(), page.getHeight());
            // The GS1 type-4 data carries its application identifier in brackets, which are not in
            // the decoded text.
            assertEquals(code.replaceAll("[\\[\\]]", ""), new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(page.getWidth(), page.getHeight(), pixels)))).getText());
        }
    }

    @Test
    public void bitmapsAndSignaturesReachThePrinterAligned() throws Exception {
        assertNull(print(square, 1));
        assertEquals(404, lastPage().getWidth());
        // Align 1 centres the 20-pixel square on the 404 page, around x 202; align 2 places it at
        // the right edge.
        assertTrue(dark(lastPage(), 202, 10) && !dark(lastPage(), 5, 10));
        assertNull(print(square, 2));
        assertTrue(dark(lastPage(), 400, 10) && !dark(lastPage(), 202, 10));
        assertNull(print(square, 0));
        // Align 0 prints the bitmap at its own width of 20.
        assertEquals(20, lastPage().getWidth());

        Bitmap signature = POSLinkPrinter.convertSignDataToBitmap("5,20^105,60^0,0");
        assertNull(print(signature, 0));
        // The signature's bounds set the bitmap's width to 121 here, and the stroke passes through
        // x 60, y 30.
        assertEquals(121, lastPage().getWidth());
        assertTrue(dark(lastPage(), 60, 30));

        // A null bitmap gives 209912; a device status of 2 gives 209904 before any page is
        // printed.
        assertEquals("209912", print(null, 1));
        device.status = 2;
        assertEquals("209904", print(square, 0));
    }

    @Test
    public void printerControlReachesThePrinterAndChangesWhatIsPrinted() throws Exception {
        device.status = 1;
        assertEquals(1, printer.getStatus());
        device.status = 0;

        printer.setGray(3);
        // setGray goes straight to the device, and the page printed later records that gray level.
        assertEquals(3, device.gray);
        device.cutMode = 0;
        PrintResult partial = new PrintResult();
        printer.print("A", POSLinkPrinter.CutMode.PARTIAL_PAPER_CUT, partial, true);
        assertNull(partial.await());
        assertEquals(3, device.pages.get(0).gray);
        // The PARTIAL_PAPER_CUT mode is recorded on the page as cut 1, whatever device.cutMode
        // held before.
        assertEquals(1, device.pages.get(0).cut);
        assertEquals(0, printer.cutPaper(POSLinkPrinter.CutMode.FULL_PAPER_CUT));
        // cutPaper with FULL_PAPER_CUT returns 0 and changes the recorded page's cut to 0.
        assertEquals(0, device.pages.get(0).cut);

        printer.setPrintWidth(300);
        assertNull(print("A"));
        // setPrintWidth overrides the page width, while getRecommendWidth still follows the model:
        // 404 for A920 and 576 for E500.
        assertEquals(300, lastPage().getWidth());
        assertEquals(404, printer.getRecommendWidth());
        ShadowBuild.setModel("E500");
        assertEquals(576, printer.getRecommendWidth());

        assertNull(print("WWWWWWWW"));
        int regular = darkPixels(lastPage());
        printer.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        assertNull(print("WWWWWWWW"));
        // A bold typeface set on the printer makes the same text darker.
        assertTrue(darkPixels(lastPage()) > regular);
    }

    @Test
    public void printerStatusBytesMapToResultCodes() throws Exception {
        // Status byte 240 maps to 209909, and 7 to the text "Printer Error".
        device.status = (byte) 240;
        assertEquals("209909", print(square, 0));
        device.status = 7;
        assertEquals("Printer Error", print(square, 0));
        device.status = 2;
        // cutPaper returns the device's nonzero status, here 2, and no page is printed.
        assertEquals(2, printer.cutPaper(0));
        assertTrue(device.pages.isEmpty());
    }

    @Test
    public void barcodeLengthsAndGs1PrefixesAreChecked() throws Exception {
        // createBarcode takes "B,type,?,length,data" and a maximum width; type 7 is drawn at the
        // full 384.
        assertTrue(PrintBarcode.createBarcode("B,2,2,10,1234567890", 384).isLinear());
        assertEquals(384, PrintBarcode.createBarcode("B,7,8,5,HELLO", 384).getBitmap().getWidth());
        assertTrue(PrintBarcode.createBarcode("B,4,1,18,[01]12345678901231", 384).getBitmap() != null);
        // Each entry is rejected with PrintDataException: bad lengths, a GS1 identifier other than
        // [01], type 6, missing fields or an empty string.
        for (String bad : new String[]{"B,2,2,9,123456789", "B,1,1,13,ABCDEFGHIJKLM", "B,4,1,17,[01]1234567890123",
                "B,4,1,18,[99]12345678901231", "B,6,1,5,12345", "B,2,1", ""}) {
            try {
                PrintBarcode.createBarcode(bad, 384);
                fail(bad);
            } catch (PrintDataException expected) {
            }
        }
    }

    @Test
    public void barcodesKeepTheirLastBarAndStayWithinTheWidth() throws Exception {
        // A 26-character CODE128 barcode is kept within the 384 width.
        assertEquals(384, PrintBarcode.createBarcode("B,2,1,26,ABCDEFGHIJKLMNOPQRSTUVWXYZ", 384).getBitmap().getWidth());
        PrintBarcode.ZxingBarcodeGenerator code128 = (PrintBarcode.ZxingBarcodeGenerator)
                PrintBarcode.BarCodeType.types.get(PrintBarcode.BarCodeType.CODE128).getGenerator();
        BitMatrix matrix = new MultiFormatWriter().encode("12345", BarcodeFormat.CODE_128, 0, 1, code128.hints);
        int[] box = matrix.getEnclosingRectangle();
        // Drawing at exactly the matrix's width must reproduce every module, including the last
        // bar.
        Bitmap drawn = code128.gen("12345", box[2], 1);
        for (int x = 0; x < box[2]; x++) {
            // Each column of row 0 must be black exactly where ZXing's matrix has a bar.
            assertEquals(matrix.get(box[0] + x, 0), drawn.getPixel(x, 0) == Color.BLACK);
        }
    }

    @Test
    public void signatureDataSetsTheBitmapBounds() {
        // The point 7,65535 adds nothing to the bounds, which match those from the points without
        // it.
        Bitmap skipped = POSLinkPrinter.convertSignDataToBitmap("5,20^7,65535^105,60^0,0");
        assertEquals(121, skipped.getWidth());
        assertEquals(61, skipped.getHeight());
        // A single point, or fields that are not numbers, give no bitmap.
        assertNull(POSLinkPrinter.convertSignDataToBitmap("1,1"));
        assertNull(POSLinkPrinter.convertSignDataToBitmap("a,b^c,d^x"));
    }
}
