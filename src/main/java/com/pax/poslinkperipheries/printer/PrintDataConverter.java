/*
 * Turns receipt markup into one bitmap in two stages. parse reads each line into runs that carry
 * alignment, font size and inversion. convertPrintDataToBitmap then stacks one bitmap for each row
 * of text runs and one for each barcode. drawRow lays out a row's runs and fills in Date, Time,
 * SN# and the stored texts through tokenText, while fitBarcode redraws a linear barcode that
 * reached the page width. parse must run first, and one malformed barcode makes the whole parse
 * fail.
 */
package com.pax.poslinkperipheries.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns the markup that POSLinkPrinter.PrintDataFormatter builds into the bitmap that both
 * printers print.
 */
public class PrintDataConverter {
    /**
     * These values also index drawRow's per-alignment width and cursor arrays, and they equal the
     * positions of L, C and R in the string parse looks them up in, so they must stay 0, 1 and 2.
     */
    public static final int ALIGN_LEFT = 0;
    public static final int ALIGN_CENTER = 1;
    public static final int ALIGN_RIGHT = 2;
    /**
     * Text sizes in pixels of the small, normal and big fonts (\1, \2 and \3).
     */
    public static final int[] FONT_SIZES = {20, 24, 32};
    /**
     * The app keeps the texts of \$Header, \$Trailer and \$Disclaimer in these SharedPreferences,
     * under the keys Header, Trailer and Disclaimer.
     */
    public static final String PREFERENCES = "POSLinkPrinter";
    public static final Pattern MARKUP =
            Pattern.compile("\\\\([LCR123I]|\\$(?:Date|Time|SN#|Header|Trailer|Disclaimer|BARD))");

    /**
     * One run of a line, drawn with its alignment, font and inversion: literal text, a token
     * filled in when drawing (Date, Time, SN#, Header, Trailer or Disclaimer), or a barcode.
     */
    public static class Item {
        public int align;
        public int fontSize;
        public boolean invert;
        /**
         * parse sets exactly one of text, token and barcode per run; drawRow reads text only when
         * token is null, and any run with a barcode goes to PrintBarcode instead.
         */
        public String text;
        public String token;
        public String barcode;

        public Item(int align, int fontSize, boolean invert, String text, String token, String barcode) {
            this.align = align;
            this.fontSize = fontSize;
            this.invert = invert;
            this.text = text;
            this.token = token;
            this.barcode = barcode;
        }
    }

    /**
     * Reads the ",type,size,length,content" that follows \$BARD; content is exactly length
     * characters.
     */
    public static class BarcodeParser {
        /**
         * "BARD,type,size,length,content", as PrintBarcode.createBarcode reads it.
         */
        public final String data;
        /**
         * Index in the text just after the content.
         */
        public final int end;

        public static class BarcodeFormatException extends Exception {
            public BarcodeFormatException(String message) {
                super(message);
            }
        }

        /**
         * start is the index just past \$BARD. Splitting with limit 5 keeps any commas of the
         * content inside fields[4], and fields[0] must be empty, so a comma has to follow \$BARD
         * directly.
         */
        public BarcodeParser(String text, int start) throws BarcodeFormatException {
            String[] fields = text.substring(start).split(",", 5);
            if (fields.length < 5 || !fields[0].isEmpty()) {
                throw new BarcodeFormatException("Barcode fields missing: " + text.substring(start));
            }
            int length;
            try {
                // Type and size only have to be numbers: they are copied into data as written,
                // while length is written back as parsed.
                Integer.parseInt(fields[1]);
                Integer.parseInt(fields[2]);
                length = Integer.parseInt(fields[3]);
            } catch (NumberFormatException e) {
                throw new BarcodeFormatException("Barcode numbers invalid: " + text.substring(start));
            }
            if (length < 0 || fields[4].length() < length) {
                throw new BarcodeFormatException("Barcode content shorter than " + length);
            }
            // Trace: text \$BARD,1,2,3,abcXYZ with start 6 gives fields "", 1, 2, 3, abcXYZ and
            // data BARD,1,2,3,abc.
            data = "BARD," + fields[1] + "," + fields[2] + "," + length + "," + fields[4].substring(0, length);
            // fields[4] is the tail of text, so text.length() minus its length is where the
            // content begins; in the trace 19 - 6 + 3 = 16, the index of X, which is where parse
            // resumes.
            end = text.length() - fields[4].length() + length;
        }
    }

    /**
     * Splits the markup into lines of runs. Alignment and inversion start afresh on each line;
     * the font carries on until changed.
     */
    public static List<List<Item>> parse(String data) throws BarcodeParser.BarcodeFormatException {
        List<List<Item>> lines = new ArrayList<>();
        // The -1 limit keeps empty lines; only the empty piece after a final newline is dropped,
        // so A, newline, B, newline gives two lines, A, two newlines, B gives three, and empty
        // data still gives one blank line.
        String[] texts = data.split("\n", -1);
        int lineCount = data.endsWith("\n") ? texts.length - 1 : texts.length;
        // Declared outside the line loop, so a font code carries into later lines; it starts at
        // the normal size, 24.
        int fontSize = FONT_SIZES[1];
        for (int n = 0; n < lineCount; n++) {
            String text = texts[n];
            List<Item> line = new ArrayList<>();
            // Alignment and inversion start afresh on each line.
            int align = ALIGN_LEFT;
            boolean invert = false;
            int from = 0;
            Matcher m = MARKUP.matcher(text);
            while (true) {
                // find(from) searches from just after the last code or barcode, so the text before
                // the next code becomes a literal run that keeps the state in force before that
                // code.
                boolean found = m.find(from);
                int end = found ? m.start() : text.length();
                // Adjacent codes leave nothing between them, so no empty run is added.
                if (end > from) {
                    line.add(new Item(align, fontSize, invert, text.substring(from, end), null, null));
                }
                if (!found) {
                    break;
                }
                String code = m.group(1);
                from = m.end();
                // code is either one letter or starts with $, so contains only matches L, C or R
                // here, and indexOf turns it into ALIGN_LEFT to ALIGN_RIGHT.
                if ("LCR".contains(code)) {
                    align = "LCR".indexOf(code);
                } else if ("123".contains(code)) {
                    fontSize = FONT_SIZES["123".indexOf(code)];
                } else if ("I".equals(code)) {
                    // No code turns inversion off; it lasts to the end of the line.
                    invert = true;
                } else if ("$BARD".equals(code)) {
                    // parse resumes after the barcode content, so commas or backslashes inside the
                    // content are never read as markup.
                    BarcodeParser parser = new BarcodeParser(text, from);
                    line.add(new Item(align, fontSize, invert, null, null, parser.data));
                    from = parser.end;
                } else {
                    // Dropping the $ leaves the name that tokenText switches on.
                    line.add(new Item(align, fontSize, invert, null, code.substring(1), null));
                }
            }
            // A line with no runs, such as an empty line or one holding only codes, gets an empty
            // text run so that it still takes up a row as high as its font.
            if (line.isEmpty()) {
                line.add(new Item(align, fontSize, invert, "", null, null));
            }
            lines.add(line);
        }
        return lines;
    }

    /**
     * Draws each line as a row, black on white, width pixels wide: its left, centre and right
     * runs side by side. A barcode takes a row of its own, aligned as its line, no wider than the
     * page.
     */
    public static Bitmap convertPrintDataToBitmap(Context context, List<List<Item>> lines, int width,
                                                  Typeface typeface) throws PrintDataException {
        // A null typeface falls back to the platform default.
        Typeface face = typeface == null ? Typeface.DEFAULT : typeface;
        List<Bitmap> rows = new ArrayList<>();
        for (List<Item> line : lines) {
            List<Item> row = new ArrayList<>();
            for (Item item : line) {
                // Text runs build up into the current row until a barcode interrupts them.
                if (item.barcode == null) {
                    row.add(item);
                    continue;
                }
                // Text before a barcode is flushed as its own row, so text on either side of a
                // barcode ends up above and below it.
                if (!row.isEmpty()) {
                    rows.add(drawRow(context, row, width, face));
                    row = new ArrayList<>();
                }
                PrintBarcode.BarcodeResult result = PrintBarcode.createBarcode(item.barcode, width);
                Bitmap barcode = result.getBitmap();
                // Only linear barcodes at least as wide as the page are redrawn; narrower ones and
                // two-dimensional ones are used as generated.
                if (result.isLinear() && barcode.getWidth() >= width) {
                    barcode = fitBarcode(result, width);
                }
                // Left alignment keeps the bitmap as generated, because every row is drawn at x 0.
                if (item.align == ALIGN_CENTER) {
                    barcode = POSLinkPrinter.alignCenter(barcode, width);
                } else if (item.align == ALIGN_RIGHT) {
                    barcode = POSLinkPrinter.alignRight(barcode, width);
                }
                rows.add(barcode);
            }
            if (!row.isEmpty()) {
                rows.add(drawRow(context, row, width, face));
            }
        }
        int height = 0;
        for (Bitmap row : rows) {
            height += row.getHeight();
        }
        // createBitmap rejects a height of zero, so an empty list of lines still gives a white
        // page one pixel high.
        Bitmap bitmap = Bitmap.createBitmap(width, Math.max(height, 1), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(bitmap);
        int y = 0;
        // Rows are stacked top to bottom in the order they were made.
        for (Bitmap row : rows) {
            canvas.drawBitmap(row, 0, y, null);
            y += row.getHeight();
        }
        return bitmap;
    }

    /**
     * Draws a linear barcode that came out as wide as the page again, at as many whole dots a
     * module as the page holds, so that its bars stay even.
     */
    public static Bitmap fitBarcode(PrintBarcode.BarcodeResult result, int width) throws PrintDataException {
        // Looks up the generator registered for the result's type, so that the measurement reuses
        // the same format and hints.
        PrintBarcode.ZxingBarcodeGenerator generator =
                (PrintBarcode.ZxingBarcodeGenerator) PrintBarcode.BarCodeType.types.get(result.getType()).getGenerator();
        // With the GS1 hint set, square brackets are removed for the measurement only; gen still
        // receives the data as given.
        String contents = Boolean.TRUE == generator.hints.get(EncodeHintType.GS1_FORMAT)
                ? result.getData().replaceAll("[\\[\\]]", "") : result.getData();
        int height = result.getBitmap().getHeight();
        try {
            // Encoding at width 0 lets ZXing use its minimum width of one dot per module, so the
            // width of the enclosing rectangle is the span from the first bar to the last, counted
            // in modules.
            int dots = new MultiFormatWriter().encode(contents, generator.format, 0, height, generator.hints)
                    .getEnclosingRectangle()[2];
            Bitmap barcode = generator.gen(result.getData(), dots, height);
            // Scaling by a whole factor without filtering gives every module the same number of
            // dots. With width 384 and 90 dots the factor is 4, giving 360 pixels; when dots
            // exceed the width the factor is 1.
            return Bitmap.createScaledBitmap(barcode, Math.max(1, width / dots) * dots, height, false);
        } catch (WriterException e) {
            throw new PrintDataException("Generate Barcode Fail:" + e.getMessage());
        }
    }

    /**
     * Measures in a first pass and draws in a second: the row's height spans the deepest ascent
     * and descent among its runs' font sizes, and the left, centre and right runs each get their
     * own cursor.
     */
    public static Bitmap drawRow(Context context, List<Item> row, int width, Typeface face) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(face);
        String[] texts = new String[row.size()];
        float[] partWidths = new float[3];
        int ascent = 0;
        int descent = 0;
        for (int i = 0; i < row.size(); i++) {
            Item item = row.get(i);
            // Tokens are resolved once into texts, so the measured string and the drawn string
            // match even if the clock moves on between the two passes.
            texts[i] = item.token == null ? item.text : tokenText(context, item.token);
            paint.setTextSize(item.fontSize);
            Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
            // Ascents are negative, hence min. The row is descent - ascent high and the baseline
            // sits at -ascent, so the largest font fits.
            ascent = Math.min(ascent, metrics.ascent);
            descent = Math.max(descent, metrics.descent);
            partWidths[item.align] += paint.measureText(texts[i]);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, Math.max(descent - ascent, 1), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(bitmap);
        // Starting x for each alignment: left at 0, centre so that its runs are centred as a group
        // (a width of 384 with 100 px of runs starts at 142), and right so that its runs end at
        // the edge.
        float[] x = {0, (width - partWidths[ALIGN_CENTER]) / 2, width - partWidths[ALIGN_RIGHT]};
        for (int i = 0; i < row.size(); i++) {
            Item item = row.get(i);
            paint.setTextSize(item.fontSize);
            float textWidth = paint.measureText(texts[i]);
            // The colour is reset for each run because an inverted run leaves the paint white.
            paint.setColor(Color.BLACK);
            if (item.invert) {
                // An inverted run gets a black box as high as the whole row, with white text drawn
                // over it.
                canvas.drawRect(x[item.align], 0, x[item.align] + textWidth, bitmap.getHeight(), paint);
                paint.setColor(Color.WHITE);
            }
            canvas.drawText(texts[i], x[item.align], -ascent, paint);
            // The next run with the same alignment continues where this one ends.
            x[item.align] += textWidth;
        }
        return bitmap;
    }

    /**
     * Date is month/day/year and Time is 24-hour, both in US format and taken from the clock at
     * the time of the call. Any other name is read from the POSLinkPrinter preferences and is
     * empty when nothing is stored.
     */
    public static String tokenText(Context context, String token) {
        switch (token) {
            case "Date":
                return new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(new Date());
            case "Time":
                return new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date());
            case "SN#":
                return DeviceModel.getSN(context);
            default:
                return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(token, "");
        }
    }
}
