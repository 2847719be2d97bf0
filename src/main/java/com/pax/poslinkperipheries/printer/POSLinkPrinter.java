/*
 * Drives a device printer whose API is reached only by reflection: each operation loads
 * "com.pax.api.PrintManager" through NeptuneBase.loadDex, calls its static getInstance, and
 * invokes a named method such as prnInit or prnBitmap. Formatted text is parsed and rendered to a
 * bitmap, bitmaps can be padded to a model's recommended width, and both text and bitmap jobs end
 * in printBitmap, which runs init, gray, optional cut preset, bitmap and start in that order. The
 * print overloads wrap a job in PrintTask or BitmapPrintTask and submit it to either a private
 * single-thread executor or a shared pool, and the tasks serialize on one static lock. Printer
 * exceptions become result codes by reading a byte field named exceptionCode from the thrown
 * cause.
 */
package com.pax.poslinkperipheries.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.pax.poscomm.posapi.peripheries.NeptuneBase;
import com.pax.poscomm.utils.CommLog;
import com.pax.poslinkperipheries.PeripheriesThreadPool;
import com.pax.poslinkperipheries.ProcessResult;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * getInstance keeps one shared instance built on the application context, but the constructor is
 * public, so further instances can exist; they share the static lock and maps but each has its own
 * executor, gray, width and typeface.
 */
public class POSLinkPrinter {

    public static final String TAG = "POSLinkPrinter";
    /**
     * Static monitor that PrintTask and BitmapPrintTask hold for a whole job, so jobs from the
     * private executor, from the shared pool and from different instances cannot interleave on the
     * device.
     */
    public static final Object lock = new Object();
    /**
     * Keys are the exceptionCode byte widened to int, which keeps its sign: a byte holding 240
     * arrives as -16, 250 as -6, 251 as -5, 252 as -4 and 254 as -2, matching the PrinterStatus
     * values for those same conditions. Codes missing here fall back to a fixed default message in
     * the callers.
     */
    public static final Map<Integer, String> ERROR_CODE_MSG_MAP = new HashMap<Integer, String>(16) {{
        put(0, ProcessResult.CODE_OK);
        put(1, ProcessResult.CODE_PRINTER_IS_BUSY);
        put(2, ProcessResult.CODE_OUT_OF_PAPER);
        put(3, ProcessResult.CODE_FORMAT_OF_PRINT_DATA_ERROR);
        put(4, ProcessResult.CODE_PRINTER_MALFUNCTIONS);
        put(8, ProcessResult.CODE_PRINTER_OVER_HEATS);
        put(9, ProcessResult.CODE_PRINTER_VOLTAGE_TOO_LOW);
        put(97, ProcessResult.CODE_ERROR_UNSUPPORTED_ENCODING);
        put(21, ProcessResult.CODE_FONT_FORMAT_ERR);

        put(16, ProcessResult.CODE_FONT_NOT_EXIST);
        put(-16, ProcessResult.CODE_PRINTING_IS_UNFINISHED);
        put(-4, ProcessResult.CODE_PRINTER_NOT_INSTALLED_FONT);
        put(-2, ProcessResult.CODE_DATA_PACKAGE_TOO_LONG);
        put(-5, ProcessResult.CODE_COVER_OPEN);
        put(-6, ProcessResult.CODE_CUTTER_JAM);
        put(99, ProcessResult.CODE_CONN_ERROR);
        put(98, ProcessResult.CODE_ERR_INVALID_ARGUMENT);
        put(101, ProcessResult.CODE_NO_PERMISSION_ERROR);
        put(100, ProcessResult.CODE_NO_SUPPORT_ERROR);
        put(102, ProcessResult.CODE_RPC_BUSY);
    }};

    public static final List<String> SUPPORT_PRINT_DEVICE_MODEL =
            Arrays.asList(DeviceModel.A920, DeviceModel.A920Pro, DeviceModel.A930,
                    DeviceModel.A80, DeviceModel.E500, DeviceModel.E600, DeviceModel.E700, DeviceModel.E800,
                    DeviceModel.SK600, DeviceModel.SK700, DeviceModel.SK800);

    /**
     * getDefaultCutMode matches Build.MODEL against this list exactly, so every other model
     * defaults to no cut.
     */
    public static final List<String> FULL_CUT_MODELS = Arrays.asList(DeviceModel.E500, DeviceModel.E800);

    /**
     * Keyed by PrinterStatus values, which use the unsigned form such as 240 for unfinished, not
     * the negative form used as keys in ERROR_CODE_MSG_MAP.
     */
    public static final Map<Integer, String> STATU_CODE_MSG_MAP = new HashMap<Integer, String>() {{
        put(PrinterStatus.SUCCESS, "Success");
        put(PrinterStatus.BUSY, "Printer is busy");
        put(PrinterStatus.OUT_OF_PAPER, "Out of paper");
        put(PrinterStatus.PRINT_DATA_PACKET_ERROR, "The format of print data packet erron");
        put(PrinterStatus.MALFUNCTIONS, "Printer malfunctions");
        put(PrinterStatus.OVER_HEATS, "Printer over heats");
        put(PrinterStatus.VOLTAGE_IS_TOO_LOW, "Printer voltage is too low");
        put(PrinterStatus.UNFINISHED, "Printing is unfinished");
        put(PrinterStatus.CUT_JAM_ERROR, "Cut jam error(only support:E500, E800)");
        put(PrinterStatus.COVER_OPEN_ERROR, "Cover open error(only suppont: E500, E800, 5K600, SK800)");
        put(PrinterStatus.NOT_INSTALLED_FONT_LIBRARY, "The printer has not installed font library");
        put(PrinterStatus.DATA_PACKAGE_IS_TOO_LONG, "Data package is too long");
    }};

    /**
     * Baudrate
     */
    public static final int BAUD_RATE = 4800;

    /**
     * The task wrappers count their latch down after either callback, so a queued job's lock is
     * released once one of these has been called for it.
     */
    public interface PrintListener {

        /**
         * Callback for success
         */
        void onSuccess();

        /**
         * Callback for error
         *
         * @param result Error message
         */
        void onError(ProcessResult result);

    }


    /**
     * Printer status codes
     */
    public interface PrinterStatus {
        /**
         * Success
         */
        int SUCCESS = 0;
        /**
         * Printer is busy
         */
        int BUSY = 1;
        /**
         * Out of paper
         */
        int OUT_OF_PAPER = 2;
        /**
         * The format of print data packet erron
         */
        int PRINT_DATA_PACKET_ERROR = 3;
        /**
         * Printer malfunctions
         */
        int MALFUNCTIONS = 4;
        /**
         * Printer over heats
         */
        int OVER_HEATS = 8;
        /**
         * Printer voltage is too low
         */
        int VOLTAGE_IS_TOO_LOW = 9;
        /**
         * Printing is unfinished
         */
        int UNFINISHED = 240;
        /**
         * Cut jam error(only support:E500, E800)
         */
        int CUT_JAM_ERROR = 250;
        /**
         * Cover open error(only suppont: E500, E800, 5K600, SK800)
         */
        int COVER_OPEN_ERROR = 251;
        /**
         * The printer has not installed font library
         */
        int NOT_INSTALLED_FONT_LIBRARY = 252;
        /**
         * The packet length is too long
         */
        int DATA_PACKAGE_IS_TOO_LONG = 254;
    }

    /**
     * Gray Level
     */
    public interface GrayLevel {
        /**
         * Two-layer thermal printing paper
         */
        int TWO_LAYER_THERMAL = 3;
        /**
         * Higher than the two-layer thermal printing paper
         */
        int HIGHER_TWO_LAYER_THERMAL = 4;
        /**
         * Lowest Gray Level is 50% of default
         */
        int LOWEST_PERCENTAGE = 50;
        /**
         * Highest Gray Level is 500% of default
         */
        int HIGHEST_PERCENTAGE = 500;
        /**
         * Default Gray Level
         */
        int DEFAULT = 4;

        int STANDARD = 1;
    }

    /**
     * Cut Mode
     */
    public interface CutMode {
        /**
         * Full Paper Cut
         */
        int FULL_PAPER_CUT = 0;
        /**
         * Partial-Paper Cut
         */
        int PARTIAL_PAPER_CUT = 1;

        /**
         * Do not cut
         */
        int DO_NOT_CUT = -1;
    }

    /**
     * Pixel widths used when no print width is set: 404 for the narrower models listed and 576 for
     * the wider ones.
     */
    public interface RecommendWidth {
        /**
         * A920 Model Recommend width
         */
        int A920_RECOMMEND_WIDTH = 404;
        /**
         * A930 Model Recommend width
         */
        int A930_RECOMMEND_WIDTH = 404;
        /**
         * A80 Model Recommend width
         */
        int A80_RECOMMEND_WIDTH = 404;
        /**
         * E600 Model Recommend width
         */
        int E600_RECOMMEND_WIDTH = 404;
        /**
         * A920Pro Model Recommend width
         */
        int A920Pro_RECOMMEND_WIDTH = 404;
        /**
         * E500 Model Recommend width
         */
        int E500_RECOMMEND_WIDTH = 576;
        /**
         * E700 Model Recommend width
         */
        int E700_RECOMMEND_WIDTH = 576;
        /**
         * E800 Model Recommend width
         */
        int E800_RECOMMEND_WIDTH = 576;
        /**
         * SK600 Model Recommend width
         */
        int SK600_RECOMMEND_WIDTH = 576;
        /**
         * SK700 Model Recommend width
         */
        int SK700_RECOMMEND_WIDTH = 576;
        /**
         * SK800 Model Recommend width
         */
        int SK800_RECOMMEND_WIDTH = 576;

        /**
         * Looked up by Build.MODEL; a model absent from this map yields null, which printFormatted
         * replaces with a width chosen from the first letter of the model name.
         */
        Map<String/*Model*/, Integer> MODEL_MAP_RECOMMEND_WIDTH = new HashMap<String, Integer>() {{
            put(DeviceModel.A920, A920_RECOMMEND_WIDTH);
            put(DeviceModel.A920Pro, A920Pro_RECOMMEND_WIDTH);
            put(DeviceModel.A930, A930_RECOMMEND_WIDTH);
            put(DeviceModel.E500, E500_RECOMMEND_WIDTH);
            put(DeviceModel.E600, E600_RECOMMEND_WIDTH);
            put(DeviceModel.E700, E700_RECOMMEND_WIDTH);
            put(DeviceModel.E800, E800_RECOMMEND_WIDTH);
            put(DeviceModel.A80, A80_RECOMMEND_WIDTH);
            put(DeviceModel.SK600, SK600_RECOMMEND_WIDTH);
            put(DeviceModel.SK700, SK700_RECOMMEND_WIDTH);
            put(DeviceModel.SK800, SK800_RECOMMEND_WIDTH);
        }};
    }

    /**
     * Reapplied to the device by setGray at the start of every printBitmap call, so a level stored
     * here affects every later job.
     */
    public int gray = GrayLevel.DEFAULT;
    /**
     * Zero, the initial value, or any negative value means printFormatted uses the model's
     * recommended width; bitmap alignment ignores this field and always uses getRecommendWidth.
     */
    public int printWidth;

    public Context context;
    public static POSLinkPrinter instance;
    /**
     * One named thread, so asynchronous jobs submitted to this instance start in submission order;
     * synchronous jobs run elsewhere and are ordered against these only by the static lock.
     */
    public ExecutorService printExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r);
            thread.setName("POSLinkPrintThread");
            return thread;
        }
    });

    /**
     * @param context Application context
     * @return the instance object
     */
    public static synchronized POSLinkPrinter getInstance(Context context) {
        if (instance == null) {
            // Stores the application context, so an Activity passed in is not kept alive by the
            // shared instance.
            instance = new POSLinkPrinter(context.getApplicationContext());
        }
        return instance;
    }

    public POSLinkPrinter(Context context) {
        this.context = context;
    }

    /**
     * Returns the ProcessResult code string mapped from t's exception code, or "Printer Error"
     * when the code has no entry, for example a code of 5. Throws when t has no public byte field
     * named exceptionCode, and a null t fails at getClass with NullPointerException.
     */
    public static String getErrorMessage(Throwable t) throws NoSuchFieldException, IllegalAccessException {
        byte exceptionCode = getExceptionCode(t);
        String errorMessage = "Printer Error";
        if (ERROR_CODE_MSG_MAP.containsKey((int) exceptionCode)) {
            errorMessage = ERROR_CODE_MSG_MAP.get((int) exceptionCode);
        } else {
            CommLog.e("Print Error:" + exceptionCode);
        }
        CommLog.e("Print Error:" + errorMessage);
        return errorMessage;
    }

    public static byte getExceptionCode(Throwable t) throws NoSuchFieldException, IllegalAccessException {
        Class<? extends Throwable> aClass = t.getClass();
        // getField finds only public fields, declared or inherited; getByte then requires the
        // field to be of type byte.
        Field exceptionCodeField = aClass.getField("exceptionCode");
        return exceptionCodeField.getByte(t);
    }

    /**
     * Nothing is cached: the class loader, class and instance are looked up again on every call,
     * so a single printBitmap run repeats this lookup several times.
     */
    public static Object getPrintManager(Context context) throws Exception {
        ClassLoader classLoader = NeptuneBase.loadDex(context);
        Class<?> printManagerClass = classLoader.loadClass("com.pax.api.PrintManager");
        Method getInstance = printManagerClass.getMethod("getInstance");
        return getInstance.invoke(null);
    }


    /**
     * Returns a new bitmap printWidth wide and as tall as the input, white, with the input drawn
     * in grayscale through a zero-saturation filter. Example: a 300-pixel-wide image on width 404
     * starts at x = (404 - 300) / 2 = 52; an odd spare width puts the extra pixel on the right,
     * and an image wider than printWidth gets a negative start and is cropped on both sides.
     */
    public static Bitmap alignCenter(Bitmap bitmap, int printWidth) {
        Bitmap result = Bitmap.createBitmap(printWidth, bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.WHITE);
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        Paint paint = new Paint();
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        paint.setColorFilter(filter);
        paint.setColor(Color.WHITE);
        canvas.drawRect(0, 0, printWidth, bitmap.getHeight(), paint);
        Paint bitmapPaint = new Paint();
        bitmapPaint.setColorFilter(filter);
        int startX = (printWidth - bitmap.getWidth()) / 2;
        canvas.drawBitmap(bitmap, startX, 0, bitmapPaint);
        return result;
    }

    /**
     * Same white grayscale canvas as alignCenter, but the image is drawn at x = printWidth -
     * width: a 300-pixel image on width 576 starts at x = 276, and an image wider than printWidth
     * loses its left part.
     */
    public static Bitmap alignRight(Bitmap bitmap, int printWidth) {
        Bitmap result = Bitmap.createBitmap(printWidth, bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.WHITE);
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        Paint paint = new Paint();
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        paint.setColorFilter(filter);
        paint.setColor(Color.WHITE);
        canvas.drawRect(0, 0, printWidth, bitmap.getHeight(), paint);
        Paint bitmapPaint = new Paint();
        bitmapPaint.setColorFilter(filter);
        canvas.drawBitmap(bitmap, printWidth - bitmap.getWidth(), 0, bitmapPaint);
        return result;
    }

    /**
     * Turns a '^'-separated list of "x,y" points into a black line drawing with 2-pixel strokes,
     * sized to the points' bounds plus 10 pixels on each side. Example: "10,20^30,40^50,60" uses
     * only (10,20) and (30,40): bounds 10..30 by 20..40 give a 41 by 41 bitmap, and one line is
     * drawn from (10,10) to (30,30). Returns null for fewer than two elements, for null input and
     * for any exception.
     */
    public static Bitmap convertSignDataToBitmap(String signData) {
        try {
            String[] xys = signData.split("\\^");
            if (xys.length <= 1) {
                CommLog.e("Sign Data is Invalid.");
                return null;
            }
            List<Integer> xs = new ArrayList<>(xys.length);
            List<Integer> ys = new ArrayList<>(xys.length);
            int padding = 10;
            // Stops one short, so the last element produced by the split is never read as a point,
            // here or in the drawing loop below.
            for (int i = 0; i < xys.length - 1; i++) {
                try {
                    String str = xys[i];
                    int index = xys[i].indexOf(",");
                    String x = str.substring(0, index);
                    String y = str.substring(index + 1);
                    // Points whose y is 65535 are left out of the bounds, and the drawing loop
                    // draws no segment to or from them, so they split the drawing into separate
                    // strokes.
                    if (Integer.parseInt(y) == 65535) {
                        continue;
                    }
                    xs.add(Integer.parseInt(x));
                    ys.add(Integer.parseInt(y));
                } catch (Exception e) {
                    // points that cannot be parsed are skipped
                }
            }

            // Sorting each list on its own makes the first and last entries the minimum and
            // maximum; x and y pairs are not kept together, which the bounds do not need.
            Collections.sort(ys);
            Collections.sort(xs);

            // With no usable point, zeros are added (at least one, since there are at least two
            // elements), giving bounds of 0 and a blank 21 by 21 bitmap.
            if (xs.isEmpty()) {
                for (int i = 0; i < xys.length - 1; i++) {
                    ys.add(0);
                    xs.add(0);
                }
            }

            int minY = ys.get(0);
            int maxY = ys.get(ys.size() - 1);
            int minX = xs.get(0);
            int maxX = xs.get(xs.size() - 1);

            int width = maxX - minX + 1 + 2 * padding;
            int height = maxY - minY + 1 + 2 * padding;

            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);

            Point p0 = new Point();

            Point p1 = new Point();

            Paint paint = new Paint();
            paint.setColor(Color.BLACK);
            paint.setStrokeWidth(2);

            Canvas canvas = new Canvas();
            canvas.setBitmap(bitmap);
            int startX;
            int startY;

            int endX;
            int endY;
            // Reparses the raw strings instead of reusing the lists; an element that the first
            // pass skipped as unparsable throws here, and the outer catch then returns null for
            // the whole signature.
            for (int i = 1; i < xys.length - 1; i++) {
                String startXY = xys[i - 1];
                int startYIndex = startXY.indexOf(",");
                startY = Integer.parseInt(startXY.substring(startYIndex + 1));
                String startXStr = startXY.substring(0, startYIndex);
                if (startY == 65535) {
                    continue;
                }
                startX = Integer.parseInt(startXStr);
                // Coordinates are shifted so the smallest x and y land at the padding offset, then
                // capped at 65535 by clampMax; there is no lower bound.
                p0.set(clampMax((startX + padding - minX), 65535), clampMax((startY + padding - minY), 65535));
                String endXY = xys[i];
                int endYIndex = xys[i].indexOf(",");
                endY = Integer.parseInt(endXY.substring(endYIndex + 1));
                String endXStr = endXY.substring(0, endYIndex);
                if (endY == 65535) {
                    continue;
                }
                endX = Integer.parseInt(endXStr);
                p1.set(clampMax((endX + padding - minX), 65535), clampMax((endY + padding - minY), 65535));
                canvas.drawLine(p0.x, p0.y, p1.x, p1.y, paint);
            }
            canvas.save();
            canvas.restore();
            return bitmap;
        } catch (Exception e) {
            CommLog.e("Sign Data is Invalid.");
        }
        return null;
    }

    /**
     * Caps v at max from above only; values below max, negative ones included, come back
     * unchanged.
     */
    public static int clampMax(int v, int max) {
        if (v > max) {
            return max;
        } else {
            return v;
        }
    }

    /**
     * Returns the single static monitor shared by all instances and both task types.
     */
    public static Object getLock() {
        return lock;
    }


    /**
     * Format-String Data
     */
    public static class PrintDataFormatter {

        /**
         * Accumulates a string of backslash markers and content that PrintDataConverter.parse
         * reads; each add method appends at the end, so the call order is the order in the output.
         */
        public StringBuilder builder;

        public PrintDataFormatter() {
            builder = new StringBuilder();
        }

        public PrintDataFormatter(String init) {
            builder = new StringBuilder();
            builder.append(init);
        }

        /**
         * Replaces the whole content with newVal, discarding what was built so far.
         */
        public void set(String newVal) {
            clear();
            builder.append(newVal);
        }

        /**
         * Left-Align
         *
         * @return this Object
         */
        public PrintDataFormatter addLeftAlign() {
            // The Java literal "\\L" appends two characters, a backslash and L; every marker
            // method below appends its marker the same way.
            builder.append("\\L");
            return this;
        }

        /**
         * Center-Align
         *
         * @return this Object
         */
        public PrintDataFormatter addCenterAlign() {
            builder.append("\\C");
            return this;
        }

        /**
         * Right-Align
         *
         * @return this Object
         */
        public PrintDataFormatter addRightAlign() {
            builder.append("\\R");
            return this;
        }

        /**
         * Print Content
         *
         * @return this Object
         */
        public PrintDataFormatter addContent(String line) {
            builder.append(line);
            return this;
        }

        /**
         * End current line and begin the next line
         *
         * @return this Object
         */
        public PrintDataFormatter addLineSeparator() {
            builder.append("\n");
            return this;
        }

        /**
         * @return this Object
         */
        public PrintDataFormatter addDate() {
            builder.append("\\$Date");
            return this;
        }

        /**
         * @return this Object
         */
        public PrintDataFormatter addTime() {
            builder.append("\\$Time");
            return this;
        }

        /**
         * @return this Object
         */
        public PrintDataFormatter addSmallFont() {
            builder.append("\\1");
            return this;
        }

        /**
         * @return this Object
         */
        public PrintDataFormatter addNormalFont() {
            builder.append("\\2");
            return this;
        }

        /**
         * @return this Object
         */
        public PrintDataFormatter addBigFont() {
            builder.append("\\3");
            return this;
        }

        /**
         * @return this Object
         */
        public PrintDataFormatter addHeader() {
            builder.append("\\$Header");
            return this;
        }

        /**
         * @return this Object
         */
        public PrintDataFormatter addTrailer() {
            builder.append("\\$Trailer");
            return this;
        }

        /**
         * @return this Object
         */
        public PrintDataFormatter addSN() {
            builder.append("\\$SN#");
            return this;
        }

        /**
         * @return this Object
         */
        public PrintDataFormatter addInvert() {
            builder.append("\\I");
            return this;
        }

        /**
         * @return this Object
         */
        public PrintDataFormatter addDisclaimer() {
            builder.append("\\$Disclaimer");
            return this;
        }

        /**
         * @return this Object
         */
        public PrintDataFormatter addBarcode(int type, int blockSize, String content) {
            // Appends "\$BARD," then type, blockSize, the content length in UTF-16 units and the
            // content, all comma separated. Example: addBarcode(1, 2, "ABC") appends
            // \$BARD,1,2,3,ABC. A null content throws NullPointerException at length().
            builder.append("\\$BARD");
            builder.append(",")
                    .append(type).append(",")
                    .append(blockSize).append(",")
                    .append(content.length()).append(",")
                    .append(content);
            return this;
        }

        /**
         * Empties the builder in place so the same formatter can be reused.
         */
        public void clear() {
            builder.delete(0, builder.length());
        }

        /**
         * Returns a snapshot; later add calls do not change a String already returned.
         */
        public String build() {
            return builder.toString();
        }
    }

    /**
     * Print formatted data
     * The format of formatted data can be referred to PrintDataFormatter's comment
     *
     * @param formatPrintStr Formatted data string
     * @param listener       Print status listener
     * @param isSync         Is run on synchronous way or not
     */
    public void print(String formatPrintStr, PrintListener listener, boolean... isSync) {
        // Uses the model's default cut mode: full cut on the models in FULL_CUT_MODELS, no cut
        // elsewhere.
        print(formatPrintStr, getDefaultCutMode(), listener, isSync);
    }

    /**
     * Print formatted data
     * The format of formatted data can be referred to PrintDataFormatter's comment
     *
     * @param formatPrintStr Formatted data string
     * @param cutMode        CutMode
     * @param listener       Print status listener
     * @param isSync         Is run on synchronous way or not
     */
    public void print(String formatPrintStr, int cutMode, PrintListener listener, boolean... isSync) {
        // new Handler() binds to the calling thread's Looper, so one is made only when that thread
        // has a Looper; otherwise the task receives null.
        boolean hasLooper = Looper.myLooper() != null;
        Handler handler = null;
        if (hasLooper) {
            handler = new Handler();
        }

        // Only the first flag is read: no flags or a false first flag sends the job to this
        // instance's executor, and true sends it to PeripheriesThreadPool.runInSingleThread
        // instead.
        boolean runOnAsync = isSync.length == 0 || !isSync[0];

        PrintTask printTask = new PrintTask(this, formatPrintStr, cutMode, listener, handler);
        if (runOnAsync) {
            printExecutor.execute(printTask);
        } else {
            PeripheriesThreadPool.getInstance().runInSingleThread(printTask);
        }
    }

    /**
     * Read by printFormatted when the job is rendered, so a change affects every job that has not
     * rendered yet.
     */
    public Typeface typeface;

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    /**
     * Compares Build.MODEL by exact string match against FULL_CUT_MODELS.
     */
    public final int getDefaultCutMode() {
        if (FULL_CUT_MODELS.contains(Build.MODEL)) {
            return CutMode.FULL_PAPER_CUT;
        } else {
            return CutMode.DO_NOT_CUT;
        }
    }

    public final void printFormatted(String formatPrintStr, int cutMode, final PrintListener listener,
                                     Handler handler) {
        // Null or empty input is reported through the listener without touching the printer; the
        // listener is called here without a null check, so it must not be null.
        if (TextUtils.isEmpty(formatPrintStr)) {
            listener.onError(new ProcessResult(ProcessResult.CODE_ILLEGAL_ARGUMENT, "Illegal Argument: Print string is empty"));
            return;
        }
        CommLog.v("formatPrintStr len:" + formatPrintStr.length() + "; cutMode:" + cutMode + "; DeviceModel:" + Build.MODEL);
        if (PrinterSupport.isPrinterAvailable(context)) {
            // Boxed so that the map lookup below can return null for a model it does not list.
            Integer printWidth = this.printWidth;
            if (printWidth <= 0) {
                printWidth = RecommendWidth.MODEL_MAP_RECOMMEND_WIDTH.get(Build.MODEL);
            }
            try {
                Bitmap bitmap = PrintDataConverter.convertPrintDataToBitmap(context, PrintDataConverter.parse(formatPrintStr),
                        printWidth == null ? Build.MODEL.startsWith("E") ? 576 : 404 : printWidth, typeface);
                printBitmap(bitmap, cutMode, listener);
            } catch (PrintDataException | PrintDataConverter.BarcodeParser.BarcodeFormatException e) {
                CommLog.exceptionLog(e);
                listener.onError(new ProcessResult(ProcessResult.CODE_PRINTER_BAR_ERROR));
            }
        } else {
            // When PrinterSupport reports no usable printer, the job ends with CODE_NOT_SUPPORT
            // and nothing is rendered.
            listener.onError(new ProcessResult(ProcessResult.CODE_NOT_SUPPORT));
        }
    }


    /**
     * Print img
     *
     * @param bitmap   Image bitmap object
     * @param listener Print status listener
     * @param isSync   Is run on synchronous way or not
     */
    public void print(Bitmap bitmap, PrintListener listener, boolean... isSync) {
        print(bitmap, getDefaultCutMode(), listener, isSync);
    }

    /**
     * Print img
     *
     * @param bitmap   Image bitmap object
     * @param listener Print status listener
     * @param isSync   Is run on synchronous way or not
     * @param align    1-center .2-right
     */
    public void print(Bitmap bitmap, PrintListener listener, int align, boolean... isSync) {
        // Resolves to the align overload below, which pads the image before queuing it.
        print(bitmap, getDefaultCutMode(), listener, align, isSync);
    }

    /**
     * Print img
     *
     * @param bitmap   Image bitmap object
     * @param listener Print status listener
     */
    public void print(Bitmap bitmap, PrintListener listener) {
        // The false flag selects the executor path, the same as passing no flag at all.
        print(bitmap, getDefaultCutMode(), listener, false);
    }

    /**
     * Stored as given with no range check: values under 100 only log a warning, and 0 or a
     * negative value makes formatted text use the recommended width again.
     */
    public void setPrintWidth(int width) {
        printWidth = width;
        CommLog.v("PrintWidth:" + printWidth);
        if (width < 100) {
            Log.w(TAG, "your print width may be too small");
        }
    }

    public int getRecommendWidth() {
        // Requires Build.MODEL to be a key of MODEL_MAP_RECOMMEND_WIDTH, because the looked-up
        // Integer is unboxed to int.
        return RecommendWidth.MODEL_MAP_RECOMMEND_WIDTH.get(Build.MODEL);
    }

    /**
     * Print img
     *
     * @param bitmap   Image bitmap object
     * @param listener Print status listener
     * @param isSync   Is run on synchronous way or not
     * @param align    1-center .2-right
     * @param cutMode  CutMode
     */
    public void print(Bitmap bitmap, int cutMode, PrintListener listener, int align, boolean... isSync) {
        if (bitmap == null) {
            listener.onError(new ProcessResult(ProcessResult.CODE_ILLEGAL_ARGUMENT, "Illegal Argument: Print bitmap is null"));
            return;
        }
        // 1 centers and 2 right-aligns on a canvas of the recommended width; any other value
        // passes the bitmap on unchanged.
        switch (align) {
            case 1:
                bitmap = alignCenter(bitmap, getRecommendWidth());
                break;
            case 2:
                bitmap = alignRight(bitmap, getRecommendWidth());
                break;
        }
        print(bitmap, cutMode, listener, isSync);
    }

    /**
     * Print img
     *
     * @param bitmap   Image bitmap object
     * @param listener Print status listener
     * @param cutMode  CutMode
     * @param isSync   Is run on synchronous way or not
     */
    public synchronized void print(Bitmap bitmap, int cutMode, PrintListener listener, boolean... isSync) {
        if (bitmap == null) {
            listener.onError(new ProcessResult(ProcessResult.CODE_ILLEGAL_ARGUMENT, "Illegal Argument: Print bitmap is null"));
            return;
        }
        // Same flag rule as the text overload: only a true first flag moves the job off this
        // instance's executor.
        boolean runOnAsync = isSync.length == 0 || !isSync[0];
        BitmapPrintTask task = new BitmapPrintTask(this, bitmap, cutMode, listener);
        if (runOnAsync) {
            printExecutor.execute(task);
        } else {
            PeripheriesThreadPool.getInstance().runInSingleThread(task);
        }
    }

    /**
     * Obtain printer status and whether the printer is working
     *
     * @return the printer status code, SUCCESS if it cannot be read
     */
    public int getStatus() {
        try {
            final Object printManager = getPrintManager(context);
            Method prnStatus = printManager.getClass().getMethod("prnStatus");
            // Requires prnStatus to return a byte; the value is widened to int with its sign kept,
            // and any failure, a failed cast included, ends in the catch below.
            return (Byte) prnStatus.invoke(printManager);
        } catch (Exception e) {
            e.printStackTrace();
            return PrinterStatus.SUCCESS;
        }
    }

    /**
     * Set the level of print gray
     *
     * @param gray [GrayLevel.LOWEST_PERCENTAGE, GrayLevel.HIGHEST_PERCENTAGE]
     */
    public void setGray(int gray) {
        // The field is updated before the device call, so the next printBitmap reapplies this
        // level even when this call fails.
        this.gray = gray;
        CommLog.v("Gray:" + gray);
        try {
            final Object printManager = getPrintManager(context);
            Method prnSetGray = printManager.getClass().getMethod("prnSetGray", int.class);
            prnSetGray.invoke(printManager, gray);
        } catch (Exception e) {
            e.printStackTrace();
            CommLog.exceptionLog(e);
        }
    }

    /**
     * Cut Paper
     *
     * @param cutMode CutMode
     * @return Paper-Cut errorcode or success code (SUCESS=0)
     */
    public int cutPaper(int cutMode) {
        CommLog.v("cutPaper:" + cutMode);
        try {
            Object printManager = getPrintManager(context);
            Method method = printManager.getClass().getMethod("prnCutPaper", int.class);
            // A non-zero status is logged and still returned as the result.
            int statusCode = (Integer) method.invoke(printManager, cutMode);
            if (statusCode != 0) {
                CommLog.e("cut paper fail:" + statusCode);
            }
            return statusCode;
        } catch (Exception e) {
            try {
                // Device exceptions reach here wrapped by Method.invoke, so the code is read from
                // the cause and returned as a signed byte: a code of 250 comes back as -6. Any
                // failure to read it, including a null cause, returns -1.
                byte exceptionCode = getExceptionCode(e.getCause());
                String errorMessage = "Cut paper error";
                if (ERROR_CODE_MSG_MAP.containsKey((int) exceptionCode)) {
                    errorMessage = ERROR_CODE_MSG_MAP.get((int) exceptionCode);
                } else {
                    CommLog.e("CutPaper Error:" + exceptionCode);
                }
                CommLog.e("CutPaper Error:" + errorMessage + ", Error Message: " + ProcessResult.CODE_MSG_MAP.get(errorMessage));
                return exceptionCode;
            } catch (Exception innerException) {
                return -1;
            }
        }
    }

    /**
     * Any failure to query reports DO_NOT_CUT, which makes printBitmap skip the cut preset.
     */
    public final int getCutMode() {
        try {
            final Object printManager = getPrintManager(context);
            Method prnGetCutMode = printManager.getClass().getMethod("prnGetCutMode");
            return (Integer) prnGetCutMode.invoke(printManager);
        } catch (Exception e) {
            return CutMode.DO_NOT_CUT;
        }
    }

    /**
     * Unlike the query methods above, every failure here is thrown to the caller.
     */
    public final void presetCutPaper(int cutMode) throws Exception {
        final Object printManager = getPrintManager(context);
        Method prnPresetCutPaper = printManager.getClass().getMethod("prnPresetCutPaper", int.class);
        prnPresetCutPaper.invoke(printManager, cutMode);
    }

    public final void initPrinter() throws Exception {
        final Object printManager = getPrintManager(context);
        Method prnInit = printManager.getClass().getMethod("prnInit");
        prnInit.invoke(printManager);
    }

    /**
     * Polls getStatus every 100 ms; any status other than BUSY ends the wait, and reaching the
     * 3000 ms limit returns without raising anything, so printBitmap goes on to report success in
     * both cases.
     */
    public final void startPrinting() throws Exception {
        final Object printManager = getPrintManager(context);
        Method prnStart = printManager.getClass().getMethod("prnStart");
        prnStart.invoke(printManager);
        long time = System.currentTimeMillis();
        long timeOut = 3000;
        // wait up to timeOut while the printer reports busy
        while (System.currentTimeMillis() - time < timeOut) {
            int statusCode = getStatus();
            if (statusCode == PrinterStatus.BUSY) {
                SystemClock.sleep(100);
            } else {
                return;
            }
        }
    }

    public final void closePrinter() throws Exception {
        final Object printManager = getPrintManager(context);
        Method prnClose = printManager.getClass().getMethod("prnClose");
        prnClose.invoke(printManager);
    }

    /**
     * Runs the device sequence in order: init, gray, cut preset, bitmap, then start and wait.
     * Success is reported only after startPrinting returns; the listener may be null here.
     */
    public final void printBitmap(Bitmap bitmap, int cutMode, PrintListener listener) {
        CommLog.v("Start Print: w=" + bitmap.getWidth() + ", h=" + bitmap.getHeight() + "; CutMode:" + cutMode);
        try {
            initPrinter();
            // setGray catches its own errors, so a failed gray setting does not stop the job.
            setGray(gray);
            final Object printManager = getPrintManager(context);
            Method prnBitmap = printManager.getClass().getMethod("prnBitmap", Bitmap.class);
            int curCutMode = getCutMode();
            // The preset is sent only when the device reports a cut mode other than DO_NOT_CUT,
            // and it sends the requested cutMode as given, DO_NOT_CUT included.
            if (curCutMode != CutMode.DO_NOT_CUT) {
                presetCutPaper(cutMode);
            }
            prnBitmap.invoke(printManager, bitmap);
            startPrinting();
            CommLog.v("Print Success...");
            if (listener != null) {
                listener.onSuccess();
            }
        } catch (Exception e) {
            try {
                // For a device failure the cause of the reflective call carries the exceptionCode;
                // when that cannot be read, for example a null cause, the inner catch reports the
                // generic init failure instead.
                String errorMessage = getErrorMessage(e.getCause());
                if (listener != null) {
                    listener.onError(new ProcessResult(errorMessage));
                }
            } catch (Exception innerException) {
                e.printStackTrace();
                CommLog.exceptionLog(e);
                if (listener != null) {
                    listener.onError(new ProcessResult("Printer Init", "Printer Init Fail"));
                }
            }
        }
    }

    /**
     * Only logs; the tasks call it just before notifyAll on the static lock.
     */
    public final void notifyLock() {
        CommLog.v("notify lock");
    }

}
