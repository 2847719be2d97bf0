/*
 * Decodes barcodes from image bytes through the platform's ScannerManagerLite, reached only by
 * reflection through a class loader from NeptuneBase.loadDex. init stores the manager in
 * scannerManager, and enableFormat, disableFormat, decode and release first call checkInitialized,
 * so init must succeed before them. Format names from ScanCodeFormat become integer codec ids
 * through formatCodes, while UPC-A and UPC-E share one codec and are told apart only after
 * decoding, through normalizeFormat and the disabledFormats filter in decode. release clears
 * scannerManager, after which init is needed again.
 */
package com.pax.poslinkperipheries.scanner;

import android.content.Context;

import com.pax.poscomm.posapi.internal.MapBuilder;
import com.pax.poscomm.posapi.peripheries.NeptuneBase;
import com.pax.poscomm.utils.ArrayUtil;
import com.pax.poscomm.utils.CommLog;
import com.pax.poslinkperipheries.PeripheriesThreadPool;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class POSLinkScanDecoder {

    public interface DecodeCallback {
        void onDecoded(DecodeResult decodeResult);
    }

    /**
     * The constructor stores the normalized format, so a raw "UPC" result reads back as "UPC-A" or
     * "UPC-E" when the content length allows.
     */
    public static class DecodeResult {
        public String format;
        public String content;

        public DecodeResult(String format, String content) {
            this.format = normalizeFormat(format, content);
            this.content = content;
        }

        /**
         * Refines only "UPC": 12 characters give UPC-A, and 7 or 8 characters starting with 0 or 1
         * give UPC-E; anything else, including null content, keeps the format as given. Example:
         * ("UPC", "01234531") returns "UPC-E".
         */
        public static String normalizeFormat(String format, String content) {
            if (ScanCodeFormat.UPC.equals(format) && content != null) {
                if (content.length() == 12) {
                    return ScanCodeFormat.UPC_A;
                }

                if ((content.length() == 7 || content.length() == 8) && (content.startsWith("0") || content.startsWith("1"))) {
                    return ScanCodeFormat.UPC_E;
                }
            }

            return format;
        }

        public String getFormat() {
            return format;
        }

        public String getContent() {
            return content;
        }
    }

    /**
     * Shared instance from getInstance; the context of the first call is the one kept and later
     * contexts are ignored.
     */
    public static POSLinkScanDecoder instance;

    public static synchronized POSLinkScanDecoder getInstance(Context context) {
        if (instance == null) {
            instance = new POSLinkScanDecoder(context);
        }

        return instance;
    }

    public final Context context;
    public Object scannerManager; // com.pax.api.scanner.lite.ScannerManagerLite
    /**
     * Holds only UPC-A and UPC-E, since disableFormat adds only aliased names; decode drops any
     * result whose normalized format is listed here.
     */
    public List<String> disabledFormats = new ArrayList<>(8);

    /**
     * Maps each UPC variant to the single UPC codec it shares.
     */
    public static final Map<String, String> formatAliases = MapBuilder.create()
            .put(ScanCodeFormat.UPC_A, ScanCodeFormat.UPC)
            .put(ScanCodeFormat.UPC_E, ScanCodeFormat.UPC)
            .build();
    /**
     * Codec ids passed to enableCodec and disableCodec; a name missing here, such as "EAN-13", is
     * ignored by both methods with no error. Keys match by exact string, so case matters.
     */
    public static final Map<String, Integer> formatCodes = MapBuilder.create()
            .put(ScanCodeFormat.UPC, 1)
            .put(ScanCodeFormat.CODE39, 2)
            .put(ScanCodeFormat.CODE_128, 3)
            .put(ScanCodeFormat.CODE_2TO5_INTERLEAVED, 4)
            .put(ScanCodeFormat.CODE93, 5)
            .put(ScanCodeFormat.GS1_DATABAR, 6)
            .put(ScanCodeFormat.MSI, 7)
            .put(ScanCodeFormat.CODEBLOCK_F, 8)
            .put(ScanCodeFormat.PDF417, 9)
            .put(ScanCodeFormat.MICROPDF, 10)
            .put(ScanCodeFormat.MAXICODE, 11)
            .put(ScanCodeFormat.QR_CODE, 12)
            .put(ScanCodeFormat.DATA_MATRIX, 13)
            .put(ScanCodeFormat.AZTEC, 14)
            .put(ScanCodeFormat.HAXIN, 15)
            .put(ScanCodeFormat.MATRIX_25, 16)
            .put(ScanCodeFormat.TRIOPTIC, 17)
            .put(ScanCodeFormat.STRAIGHT_25, 18)
            .put(ScanCodeFormat.TELEPEN, 19)
            .put(ScanCodeFormat.C11, 20)
            .put(ScanCodeFormat.NEC25, 21)
            .put(ScanCodeFormat.CODABAR, 22)
            .put(ScanCodeFormat.HK25, 23)
            .put(ScanCodeFormat.POSTAL, 24)
            .build();

    public POSLinkScanDecoder(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Init scanner decoder for following operations.
     *
     * @param width  Width of image.
     * @param height Height of image.
     * @return True if success, false otherwise.
     */
    public boolean init(int width, int height) {
        CommLog.v("Init scanner decoder:Width=" + width + ", Height=" + height);
        try {
            // A failure here or in the reflective init call, including one thrown inside init and
            // wrapped in InvocationTargetException, lands in the catch, which resets
            // scannerManager so later calls fail checkInitialized.
            this.scannerManager = getScannerInstance(loadScannerClass(context)); // scannerManager = ScannerManagerLite.getInstance()
            scannerManager.getClass().getMethod("init", Context.class, int.class, int.class)
                    .invoke(scannerManager, context, width, height); // scannerManager.init(context, width, height)
            return true;
        } catch (Exception e) {
            logException(e);
            this.scannerManager = null;
            return false;
        }
    }

    /**
     * Enable given format of code.
     *
     * @param code Code to enable. Refer to {@link ScanCodeFormat} for available codes.
     */
    public void enableFormat(String code) {
        checkInitialized();
        CommLog.v("Enable:" + code);
        // Enabling UPC-A or UPC-E clears its filter entry and enables the shared UPC codec. The
        // other variant stays filtered if it is in disabledFormats.
        if (formatAliases.containsKey(code)) {
            // Enabling plain "UPC" skips this branch, so UPC-A or UPC-E entries left in
            // disabledFormats keep being dropped by decode.
            disabledFormats.remove(code);
            code = formatAliases.get(code);
        }

        Integer codeValue = formatCodes.get(code);
        if (codeValue == null) {
            return;
        }

        try {
            // The manager is fetched again through getInstance rather than from the stored field;
            // failures are only logged, so the caller cannot tell whether the codec changed.
            Object manager = getScannerInstance(loadScannerClass(context)); // ScannerManagerLite.getInstance()
            manager.getClass().getMethod("enableCodec", int.class).invoke(manager, codeValue); // manager.enableCodec(codeValue)
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Disable given format of code.
     *
     * @param code Code to disable. Refer to {@link ScanCodeFormat} for available codes.
     */
    public void disableFormat(String code) {
        checkInitialized();
        CommLog.v("Disable:" + code);
        // A UPC variant is first only added to the filter. The shared UPC codec is disabled only
        // once every alias of it is in disabledFormats, so disabling UPC-A alone keeps UPC-E
        // decodable. Repeated calls add no duplicate entries.
        if (formatAliases.containsKey(code)) {
            if (!disabledFormats.contains(code)) {
                disabledFormats.add(code);
            }
            String targetCode = formatAliases.get(code);
            List<String> formatList = ArrayUtil.getKeyListFromValue(formatAliases, targetCode);
            if (!ArrayUtil.listContainsSubList(disabledFormats, formatList)) {
                return;
            } else {
                code = targetCode;
            }
        }

        // Disabling plain "UPC" reaches here directly and turns the codec off without recording
        // anything in disabledFormats.
        Integer codeValue = formatCodes.get(code);
        if (codeValue == null) {
            return;
        }

        try {
            Object manager = getScannerInstance(loadScannerClass(context)); // manager = ScannerManagerLite.getInstance()
            manager.getClass().getMethod("disableCodec", int.class).invoke(manager, codeValue); // manager.disableCodec(codeValue)
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Synchronously decode image data.
     *
     * @param imageData The image data.
     * @return The decode result.
     */
    public DecodeResult decode(byte[] imageData) {
        checkInitialized();
        try {
            Object result = scannerManager.getClass().getMethod("startDecode", byte[].class).invoke(scannerManager, (Object) imageData); // scannerManager.startDecode(imageData)
            // No result, a filtered format and any exception all return a DecodeResult with null
            // format and content, so callers see one empty outcome for all three.
            if (result == null) {
                return new DecodeResult(null, null);
            }
            String format = (String) result.getClass().getMethod("getFormat").invoke(result); // result.getFormat()
            String content = (String) result.getClass().getMethod("getContent").invoke(result); // result.getContent()
            DecodeResult decodeResult = new DecodeResult(format, content);
            if (!disabledFormats.contains(decodeResult.getFormat())) {
                return decodeResult;
            } else {
                return new DecodeResult(null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            CommLog.e(e.getMessage());
            return new DecodeResult(null, null);
        }
    }

    /**
     * Asynchronously decode image data.
     *
     * @param imageData      The image data.
     * @param decodeCallback The decode callback to process result.
     */
    public void asyncDecode(final byte[] imageData, final DecodeCallback decodeCallback) {
        // decode runs on the pool thread and its result goes to the callback there; if init has
        // not run, checkInitialized throws on that thread before the callback is reached.
        PeripheriesThreadPool.getInstance().runInSingleThread(new Runnable() {
            @Override
            public void run() {
                decodeCallback.onDecoded(decode(imageData));
            }
        });
    }

    /**
     * Release scanner decoder.
     */
    public synchronized void release() {
        checkInitialized();
        CommLog.v("Release scanner decoder");
        try {
            // A failing unInit is logged and the manager is still dropped; a second release then
            // throws from checkInitialized.
            scannerManager.getClass().getMethod("unInit").invoke(scannerManager); // scannerManager.unInit()
        } catch (Exception e) {
            logException(e);
        }
        this.scannerManager = null;
    }

    public final void checkInitialized() {
        // IllegalAccessError is an Error, not an Exception, so the catch blocks in this class do
        // not intercept it and it reaches the caller.
        if (scannerManager == null) throw new IllegalAccessError("init() is not called!");
    }

    public final Class<?> loadScannerClass(Context context) throws Exception {
        // Each call goes through NeptuneBase.loadDex again to get the loader for the manager
        // class.
        return NeptuneBase.loadDex(context)
                .loadClass("com.pax.api.scanner.lite.ScannerManagerLite");
    }

    public static Object getScannerInstance(Class<?> clz) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        // Calls the static no-argument getInstance, hence the null receiver.
        return clz.getMethod("getInstance").invoke(null); // ScannerManagerLite.getInstance();
    }

    public static void logException(Exception e) {
        e.printStackTrace();
        CommLog.exceptionLog(e);
    }
}
