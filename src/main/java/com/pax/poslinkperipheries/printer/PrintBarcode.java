/*
 * Turns a comma-separated barcode request into a bitmap sized from a maximum printer width.
 * createBarcode splits the request and looks up a BarcodeSpec by type number in the static
 * BarCodeType.types map. It checks the size code and declared data length with the spec's isValid,
 * then derives width and height from maxWidth and the spec's factors. It passes these to the
 * spec's generator: a ZxingBarcodeGenerator encodes with ZXing, crops to the dark span of the
 * first row and scales to the exact size. Specs and generators are built once in a static
 * initializer and shared by every call, and any failure surfaces as PrintDataException.
 */
package com.pax.poslinkperipheries.printer;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.util.ArrayMap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.pax.poscomm.utils.CommLog;
import com.pax.poscore.internal.util.PaxStringUtil;
import com.pax.poslinkperipheries.mifare.MessageBuilder;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class PrintBarcode {

    /**
     * Result holder. data is the barcode field as received, so for EAN128 it still has its square
     * brackets, because gen strips them only from its own parameter.
     */
    public static class BarcodeResult {
        public Bitmap bitmap;
        public int type;
        public String data;

        public BarcodeResult(Bitmap bitmap, int type, String data) {
            this.bitmap = bitmap;
            this.type = type;
            this.data = data;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public int getType() {
            return type;
        }

        public String getData() {
            return data;
        }

        /**
         * Type codes 1 to 4 count as linear; PDF417 (5) does not, even though its spec has
         * dimension 1.
         */
        public boolean isLinear() {
            return (type >= BarCodeType.CODE39 && type <= BarCodeType.EAN128);
        }
    }

    public interface BarcodeGenerator {
        Bitmap gen(String data, int width, int height) throws WriterException;
    }

    /**
     * Describes one barcode type. dimension 2 makes createBarcode draw a square, and any other
     * value shrinks width and height by the factors below. Each sizeLengthInfoList entry pairs an
     * accepted size code with an inclusive data length range, and one size may have several
     * ranges.
     */
    public static class BarcodeSpec {
        public int type;
        public int dimension;
        public List<AbstractMap.SimpleEntry<Integer, LengthRange>> sizeLengthInfoList;
        public BarcodeGenerator generator;

        public BarcodeSpec(int type, int dimension, List<AbstractMap.SimpleEntry<Integer, LengthRange>> sizeLengthInfoList, BarcodeGenerator generator) {
            this.type = type;
            this.dimension = dimension;
            this.sizeLengthInfoList = sizeLengthInfoList;
            this.generator = generator;
        }

        public int getDimension() {
            return dimension;
        }

        public BarcodeGenerator getGenerator() {
            return generator;
        }

        public List<AbstractMap.SimpleEntry<Integer, LengthRange>> getSizeLengthInfoList() {
            return sizeLengthInfoList;
        }

        /**
         * Accepts when any entry with a matching size has a range holding dataLength; the barcode
         * text is not inspected. Example: CODE128 size 2 with length 9 misses both 1-8 and 10-10,
         * so it returns false.
         */
        public boolean isValid(String barcode, int size, int dataLength) {
            for (AbstractMap.SimpleEntry<Integer, LengthRange> sizeLength : sizeLengthInfoList) {
                if (sizeLength.getKey() == size) {
                    if (dataLength >= sizeLength.getValue().getLower() && dataLength <= sizeLength.getValue().getUpper()) {
                        return true;
                    }
                }
            }

            return false;
        }

        // Divisors applied to the maximum width; they decrease as the data length grows
        public float getWidthFactor(int dataLength) {
            // PDF417 always uses 1.2, whatever the length.
            if (type == BarCodeType.PDF417) {
                return 1.2f;
            }

            float maxFactor = 1.3f;

            // Example: length 12 gives 1.3 - 0.24 = 1.06, and 384 / 1.06 truncates to 362. From
            // length 15 on, the factor is at most 1.0, and createBarcode's Math.max(1f, ...) keeps
            // the full width.
            return maxFactor - dataLength / 30.f * 0.6f;
        }

        public float getHeightFactor(int dataLength) {
            if (type == BarCodeType.PDF417) {
                float maxFactor = 6.f;
                float minFactor = 4.f;
                // Example: length 74, the PDF417 maximum, gives 6 - 4.93 = 1.07, so the height
                // stays almost the full width; length 1 gives about 5.93.
                return maxFactor - dataLength / 30.f * (maxFactor - minFactor);
            }

            float maxFactor = 8.0f;
            float minFactor = 5.0f;

            // Example: length 12 gives 8 - 1.2 = 6.8, and 384 / 6.8 truncates to 56. Within the
            // registered linear limits of 28 or fewer, the factor stays above 5.
            return maxFactor - dataLength / 30.f * (maxFactor - minFactor);
        }
    }

    /**
     * Bounds are inclusive at both ends in isValid and inRange.
     */
    public static class LengthRange {
        public int lower;
        public int upper;

        public LengthRange(int lower, int upper) {
            this.lower = lower;
            this.upper = upper;
        }

        public int getLower() {
            return lower;
        }

        public int getUpper() {
            return upper;
        }
    }

    /**
     * EAN128 spec that ignores the size code and its constructor's list, and validates by the
     * bracketed identifier at the start of the barcode text.
     */
    public static class Gs1BarcodeType extends BarcodeSpec {
        public Gs1BarcodeType(int type, int dimension, List<AbstractMap.SimpleEntry<Integer, LengthRange>> sizeLengthInfoList, BarcodeGenerator generator) {
            super(type, dimension, sizeLengthInfoList, generator);
        }

        public static boolean inRange(int from, int to, int value) {
            return value >= from && value <= to;
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        @Override
        public boolean isValid(String barcode, int size, int dataLength) {
            // The table is rebuilt on every call. The first prefix the barcode starts with decides
            // the range. Example: "[11]..." with declared length 10 passes, but with 11 it fails.
            List<AbstractMap.SimpleEntry<String, LengthRange>> sizeLengthInfoList = new ArrayList<AbstractMap.SimpleEntry<String, LengthRange>>(Arrays.asList(
                    new AbstractMap.SimpleEntry<>("[01]", new LengthRange(18, 18)),
                    new AbstractMap.SimpleEntry<>("[02]", new LengthRange(18, 18)),
                    new AbstractMap.SimpleEntry<>("[10]", new LengthRange(5, 28)),
                    new AbstractMap.SimpleEntry<>("[21]", new LengthRange(5, 26)),
                    new AbstractMap.SimpleEntry<>("[11]", new LengthRange(10, 10)),
                    new AbstractMap.SimpleEntry<>("[13]", new LengthRange(10, 10)),
                    new AbstractMap.SimpleEntry<>("[15]", new LengthRange(10, 10)),
                    new AbstractMap.SimpleEntry<>("[17]", new LengthRange(10, 10)),
                    new AbstractMap.SimpleEntry<>("[30]", new LengthRange(5, 26)),
                    new AbstractMap.SimpleEntry<>("[37]", new LengthRange(5, 26)),
                    new AbstractMap.SimpleEntry<>("[400]", new LengthRange(6, 26)),
                    new AbstractMap.SimpleEntry<>("[401]", new LengthRange(6, 26)),
                    new AbstractMap.SimpleEntry<>("[410]", new LengthRange(18, 18))
            ));

            // Adds the ten prefixes "[3100]" to "[3109]", each requiring exactly 12.
            for (int applicationIdentifier = 0; applicationIdentifier < 10; applicationIdentifier++) {
                sizeLengthInfoList.add(new AbstractMap.SimpleEntry<String, LengthRange>("[310" + applicationIdentifier + "]", new LengthRange(12, 12)));
            }

            for (AbstractMap.SimpleEntry<String, LengthRange> sizeLengthInfo : sizeLengthInfoList) {
                if (barcode.startsWith(sizeLengthInfo.getKey())) {
                    return inRange(sizeLengthInfo.getValue().getLower(), sizeLengthInfo.getValue().getUpper(), dataLength);
                }
            }

            // Barcode text that starts with none of the prefixes is rejected.
            return false;
        }
    }

    /**
     * ZXing-backed generator. Its hint map starts with UTF-8 and a margin of 2. Registered
     * instances are static, so a setHint call affects every later barcode made with that instance.
     */
    public static class ZxingBarcodeGenerator implements BarcodeGenerator {
        public BarcodeFormat format;
        public EnumMap<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);

        public ZxingBarcodeGenerator(BarcodeFormat format) {
            this.format = format;
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            hints.put(EncodeHintType.MARGIN, 2);
        }

        public void setHint(EncodeHintType key, Object value) {
            hints.put(key, value);
        }

        @Override
        public Bitmap gen(String data, int width, int height) throws WriterException {
            if (format == BarcodeFormat.CODE_128) {
                // The hint is compared by identity with Boolean.TRUE, which matches the value
                // stored in BarCodeType's initializer.
                if (Boolean.TRUE == hints.get(EncodeHintType.GS1_FORMAT)) {
                    // Removes the bracketed-identifier markers that Gs1BarcodeType matched on. For
                    // example, "[01]123" is encoded as "01123".
                    data = data.replaceAll("\\[", "").replaceAll("\\]", "");
                }
            }

            return encode(data, width, height, format, hints);
        }


        // 静态方法
        public static Bitmap encode(String contents, int desiredWidth,
                                     int desiredHeight, BarcodeFormat format,
                                     Map<EncodeHintType, Object> hints) throws WriterException {
            // The matrix may not match the requested size, so the code later crops and rescales
            // it.
            BitMatrix matrix = new MultiFormatWriter().encode(contents, format,
                    desiredWidth, desiredHeight, hints);

            final int matrixWidth = matrix.getWidth();
            final int matrixHeight = matrix.getHeight();
            final int[] pixels = new int[matrixWidth * matrixHeight];

            // Only row 0 is scanned. For a linear code every row is the same, so this finds where
            // the bars begin. When row 0 has no set bit, for example a white top margin, cutLeft
            // stays 0 and cutRight stays matrixWidth, so nothing is cropped.
            int cutLeft = 0;
            for (int x = 0; x < matrixWidth; x++) {
                if (matrix.get(x, 0)) {
                    cutLeft = x;
                    break;
                }
            }

            // Exclusive bound: one past the last dark column of row 0.
            int cutRight = matrixWidth;
            for (int x = matrixWidth - 1; x >= 0; x--) {
                if (matrix.get(x, 0)) {
                    cutRight = x + 1;
                    break;
                }
            }

            // Fills the pixel array row by row, one pixel per matrix cell: black for set cells,
            // white otherwise.
            for (int y = 0; y < matrixHeight; y++) {
                final int offset = y * matrixWidth;
                for (int x = 0; x < matrixWidth; x++) {
                    pixels[offset + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(matrixWidth, matrixHeight,
                    Bitmap.Config.RGB_565);
            bitmap.setPixels(pixels, 0, matrixWidth, 0, 0, matrixWidth,
                    matrixHeight);

            if (cutLeft != 0 || (cutRight - cutLeft) != bitmap.getWidth() || bitmap.getHeight() != matrixHeight) {
                // Drops the side margin columns so that the bars themselves fill the width after
                // scaling.
                bitmap = Bitmap.createBitmap(bitmap, cutLeft, 0, cutRight - cutLeft, matrixHeight);
            }

            if (bitmap.getWidth() != desiredWidth || bitmap.getHeight() != desiredHeight) {
                // Stretches to exactly the requested size without filtering, so bar edges stay
                // hard. Example: a 280-wide crop becomes 362 wide.
                bitmap = Bitmap.createScaledBitmap(bitmap, desiredWidth, desiredHeight, false);
            }

            return bitmap;
        }

    }

    /**
     * Type codes and the registry that maps them to specs. GRIDMATRIX has no entry, so
     * createBarcode rejects it as not supported.
     */
    @TargetApi(19)
    public static class BarCodeType {
        public static final int CODE39 = 1;
        public static final int CODE128 = 2;
        public static final int EAN13 = 3;
        public static final int EAN128 = 4;
        public static final int PDF417 = 5;
        public static final int GRIDMATRIX = 6;
        public static final int QRCODE = 7;

        public static final Map<Integer, BarcodeSpec> types = new ArrayMap<>();

        static {
            // CODE39: size 1, 1 to 12 characters.
            types.put(CODE39, new BarcodeSpec(CODE39, 1, Collections.singletonList(new AbstractMap.SimpleEntry<>(1, new LengthRange(1, 12))), new ZxingBarcodeGenerator(BarcodeFormat.CODE_39)));
            // CODE128: size 1 accepts 1 to 26, and size 2 accepts 1 to 8 or exactly 10.
            types.put(CODE128, new BarcodeSpec(CODE128, 1, Arrays.asList(
                    new AbstractMap.SimpleEntry<>(1, new LengthRange(1, 26)),
                    new AbstractMap.SimpleEntry<>(2, new LengthRange(1, 8)),
                    new AbstractMap.SimpleEntry<>(2, new LengthRange(10, 10))), new ZxingBarcodeGenerator(BarcodeFormat.CODE_128)));
            types.put(EAN13, new BarcodeSpec(EAN13, 1, Arrays.asList(
                    new AbstractMap.SimpleEntry<>(1, new LengthRange(12, 12))), new ZxingBarcodeGenerator(BarcodeFormat.EAN_13)));

            // EAN128 uses a CODE_128 writer with the GS1 hint. The list given to Gs1BarcodeType is
            // never consulted, so its size code is not checked.
            ZxingBarcodeGenerator ean128 = new ZxingBarcodeGenerator(BarcodeFormat.CODE_128);
            ean128.setHint(EncodeHintType.GS1_FORMAT, Boolean.TRUE);
            types.put(EAN128, new Gs1BarcodeType(EAN128, 1, Arrays.asList(
                    new AbstractMap.SimpleEntry<>(1, new LengthRange(5, 28))), ean128));

            ZxingBarcodeGenerator pdf417 = new ZxingBarcodeGenerator(BarcodeFormat.PDF_417);
            // PDF417 replaces the UTF-8 default with ISO8859-1. It is registered with dimension 1,
            // so it gets non-square sizing with its own factors.
            pdf417.setHint(EncodeHintType.CHARACTER_SET, "ISO8859-1");
            types.put(PDF417, new BarcodeSpec(PDF417, 1, Arrays.asList(
                    new AbstractMap.SimpleEntry<>(2, new LengthRange(1, 74))), pdf417));

            // QR code: dimension 2, so the output is square at maxWidth; size 8, 1 to 126
            // characters.
            types.put(QRCODE, new BarcodeSpec(QRCODE, 2, Arrays.asList(
                    new AbstractMap.SimpleEntry<>(8, new LengthRange(1, 126))), new ZxingBarcodeGenerator(BarcodeFormat.QR_CODE)));
        }
    }

    /**
     * barcode data format: comma separated fields; after the first one come type, size, data length and barcode data
     * type: barcode type, 1: CODE39, 2: CODE128, 3: EAN13, 4: EAN128, 5: PDF417, 6: GRIDMATRIX (not supported), 7: QRCODE
     * two-dimensional barcodes are drawn with the same width and height
     *
     * @param data String encoded barcode data.
     * @param maxWidth maximum bitmap width
     * @return the generated barcode bitmap with its type and data
     * @throws PrintDataException if the data is empty, malformed, unsupported or cannot be encoded
     */
    public static BarcodeResult createBarcode(final String data, int maxWidth) throws PrintDataException {
        // Empty defaults let the error messages show whichever fields were read before a failure.
        String barcodeTypeStr = "";
        String barcodeSizeStr = "";
        String dataLengthStr = "";
        String barcode = "";
        if (!PaxStringUtil.isEmpty(data)) {
            // Field 0 is never read and fields after index 4 are ignored. A comma inside the
            // barcode text cuts it short at that comma.
            String[] barcodeArray = data.split(",");
            try {
                // Fewer than five fields raises ArrayIndexOutOfBoundsException, which is handled
                // at the end.
                barcodeTypeStr = barcodeArray[1];
                barcodeSizeStr = barcodeArray[2];
                dataLengthStr = barcodeArray[3];
                barcode = barcodeArray[4];

                // Non-numeric fields raise NumberFormatException, which is reported with the raw
                // field strings.
                int barcodeType = Integer.parseInt(barcodeTypeStr);
                int barcodeSize = Integer.parseInt(barcodeSizeStr);
                int dataLength = Integer.parseInt(dataLengthStr);

                BarcodeSpec spec = BarCodeType.types.get(barcodeType);
                if (spec == null) {
                    // The PrintDataExceptions thrown here and below pass through the outer catches
                    // unchanged.
                    throw new PrintDataException("Barcode Type Not Supported:" + barcodeTypeStr);
                }

                // Checks the declared length from the request, not barcode.length().
                if (!spec.isValid(barcode, barcodeSize, dataLength)) {
                    throw new PrintDataException("Barcode Format Invalid:" +
                            String.format("code=%s, size=%s, dataLength=%s", barcodeTypeStr, barcodeSizeStr, dataLengthStr));
                }

                int width = maxWidth;
                int height = maxWidth;

                if (spec.getDimension() != 2) {
                    // Compound division truncates to int, and the clamp at 1 means width never
                    // exceeds maxWidth.
                    width /= Math.max(1f, spec.getWidthFactor(dataLength));
                }

                if (spec.getDimension() == 1) {
                    // Example: CODE39, length 12, maxWidth 384 gives width 362 and height 56.
                    height /= spec.getHeightFactor(dataLength);
                } else {
                    // Two-dimensional codes are square at the untouched maxWidth.
                    height = width;
                }

                Bitmap bitmap;
                try {
                    bitmap = spec.getGenerator().gen(barcode, width, height);
                    return new BarcodeResult(bitmap, barcodeType, barcode);
                } catch (Exception e) {
                    e.printStackTrace();

                    CommLog.exceptionLog(e);
                    throw new PrintDataException("Generate Barcode Fail:" + e.getMessage());
                }
            } catch (NumberFormatException e) {
                throw new PrintDataException(MessageBuilder.startMessage("Barcode Format Invalid:")
                        .append(String.format("code=%s, size=%s, dataLength=%s", barcodeTypeStr, barcodeSizeStr, dataLengthStr))
                        .toString());
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();

                CommLog.exceptionLog(e);
                throw new PrintDataException("Barcode Format Invalid");
            }
        } else {
            // Reached for null or empty input.
            throw new PrintDataException("Barcode Data Invalid");
        }
    }
}
