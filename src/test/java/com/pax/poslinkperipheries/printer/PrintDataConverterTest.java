/*
 * Checks PrintDataConverter, which parses the printer's backslash markup into lines of items and
 * draws them into a bitmap 404 pixels wide. Alignment, font size and invert codes shape each row.
 * \$ tokens are resolved when drawn from shared preferences, the clock or the device serial, and
 * \$BARD items become barcodes. Parse errors in a barcode surface as BarcodeFormatException, while
 * content the barcode encoder rejects surfaces as PrintDataException at render time.
 */
package com.pax.poslinkperipheries.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class PrintDataConverterTest {
    Context context = RuntimeEnvironment.getApplication();

    Bitmap render(String markup) throws Exception {
        // Draws parsed markup at 404 pixels; the last argument is passed as null throughout.
        return PrintDataConverter.convertPrintDataToBitmap(context, PrintDataConverter.parse(markup), 404, null);
    }

    static boolean darkIn(Bitmap bitmap, int fromX, int toX) {
        for (int x = fromX; x < toX; x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                // A pixel whose red channel is below 128 counts as dark.
                if (Color.red(bitmap.getPixel(x, y)) < 128) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void leftCentreAndRightPartsShareOneRow() throws Exception {
        Bitmap one = render("\\LA");
        Bitmap row = render("\\LA\\CB\\RC");
        assertEquals(404, row.getWidth());
        // Three aligned parts on one line share one row, so the height equals that of a single
        // glyph row.
        assertEquals(one.getHeight(), row.getHeight());
        // Left, centred and right parts land near x 0, around the middle at 202, and near x 404,
        // with blank gaps between them.
        assertTrue(darkIn(row, 0, 30) && darkIn(row, 190, 215) && darkIn(row, 374, 404));
        assertFalse(darkIn(row, 60, 170) || darkIn(row, 240, 360));
        // Alignment starts afresh on each line; the trailing line separator adds no row.
        Bitmap two = render("\\RA\nB\n");
        // "\RA\nB\n" gives exactly two rows, and the second row's B is drawn at the left.
        assertEquals(2 * one.getHeight(), two.getHeight());
        Bitmap second = Bitmap.createBitmap(two, 0, one.getHeight(), 404, one.getHeight());
        assertTrue(darkIn(second, 0, 30) && !darkIn(second, 30, 404));
    }

    @Test
    public void fontsChangeTheRowHeightAndCarryOverLines() throws Exception {
        // Font codes \1 and \3 give rows shorter and taller than the default one.
        int small = render("\\1A").getHeight();
        int normal = render("A").getHeight();
        int big = render("\\3A").getHeight();
        assertTrue(small < normal && normal < big);
        // The big font set on the first line also applies to the next line, giving two rows of big
        // height.
        assertEquals(2 * big, render("\\3A\nB").getHeight());
    }

    @Test
    public void invertPrintsTheRestOfItsLineWhiteOnBlack() throws Exception {
        Bitmap bitmap = render("AB\\ICD\nE");
        int rowHeight = render("A").getHeight();
        // The top pixel row lies above every glyph, so only an inverted background is dark there.
        Bitmap top = Bitmap.createBitmap(bitmap, 0, 0, 404, 1);
        assertFalse(darkIn(top, 0, 10));
        // Inversion begins after "AB", around x 10, and the dark band stops before x 150.
        assertTrue(darkIn(top, 10, 100));
        assertFalse(darkIn(top, 150, 404));
        assertFalse(darkIn(Bitmap.createBitmap(bitmap, 0, rowHeight, 404, 1), 0, 404));
    }

    @Test
    public void tokensAreFilledWhenDrawn() throws Exception {
        // A token with no stored value draws nothing.
        assertFalse(darkIn(render("\\$Header"), 0, 404));
        context.getSharedPreferences("POSLinkPrinter", Context.MODE_PRIVATE).edit()
                .putString("Header", "MY SHOP").commit();
        // Header is read from the "POSLinkPrinter" preferences when drawn, so a value stored after
        // parsing still prints.
        assertTrue(darkIn(render("\\C\\$Header"), 150, 250));
        assertEquals(new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(new Date()),
                PrintDataConverter.tokenText(context, "Date"));
        assertTrue(PrintDataConverter.tokenText(context, "Time").matches("\\d\\d:\\d\\d:\\d\\d"));
        com.pax.api.BaseSystemManager.getInstance().sn = "SN-4711";
        assertEquals("SN-4711", PrintDataConverter.tokenText(context, "SN#"));
        assertEquals("Time", PrintDataConverter.parse("at \\$Time").get(0).get(1).token);
        // An unknown token name is kept as literal text, backslash included.
        assertEquals("\\$Unknown", PrintDataConverter.parse("\\$Unknown").get(0).get(0).text);
    }

    @Test
    public void barcodeTakesExactlyItsLengthAndARowOfItsOwn() throws Exception {
        PrintDataConverter.Item barcode = PrintDataConverter.parse("\\$BARD,2,1,5,12345XYZ").get(0).get(0);
        // The third field, 5, is the number of characters taken as barcode data, so the rest of
        // the line becomes a separate text item.
        assertEquals("BARD,2,1,5,12345", barcode.barcode);
        assertEquals("XYZ", PrintDataConverter.parse("\\$BARD,2,1,5,12345XYZ").get(0).get(1).text);
        Bitmap centred = render("\\C\\$BARD,2,1,5,12345");
        assertTrue(centred.getHeight() > render("A").getHeight());
        assertFalse(darkIn(centred, 0, 20));
        assertTrue(darkIn(centred, 190, 215));

        // A length longer than the data, a non-numeric type or missing fields fail already at
        // parse time.
        for (String bad : new String[]{"\\$BARD,2,1,9,12345", "\\$BARD,x,1,5,12345", "\\$BARD,2,1"}) {
            try {
                PrintDataConverter.parse(bad);
                fail(bad);
            } catch (PrintDataConverter.BarcodeParser.BarcodeFormatException expected) {
            }
        }
        try {
            // Type 3 with five digits parses, but the encoder rejects the data when the barcode is
            // drawn.
            render("\\$BARD,3,1,5,12345");
            fail("EAN-13 takes 12 digits");
        } catch (PrintDataException expected) {
        }
    }
}
