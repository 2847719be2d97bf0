/*
 * Drives a barcode scan session for one of three scanner types: FRONT and REAR use the platform
 * ScannerManager reached by reflection, while LASER goes to the POSLinkScannerHw singleton. The
 * expected order is open, then start with a listener, then close, and open, close and startScan
 * each pick their branch from scannerType first. Camera results arrive through
 * ScannerListenerProxy, a dynamic proxy that turns the platform's scan callbacks into onRead and
 * onFinish on the caller's listener. The barcode map and settings calls always use
 * POSLinkScannerHw, whatever the type.
 */
package com.pax.poslinkperipheries.scanner;

import android.content.Context;
import android.text.TextUtils;

import com.pax.poscomm.posapi.peripheries.NeptuneBase;
import com.pax.poscomm.utils.CommLog;
import com.pax.poslinkperipheries.ProcessResult;
import com.pax.poslinkperipheries.mifare.MessageBuilder;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class POSLinkScanner {

    /**
     * onRead receives a ScanResult for IScanListener and the content String for other
     * implementations; onFinish ends a scan whether it completed, was cancelled or failed.
     */
    public interface IBaseScanListener<T> {
        void onRead(T data);
        void onFinish();
    }

    public interface IScanListener extends IBaseScanListener<ScanResult> {
        @Override
        void onRead(ScanResult data);
        @Override
        void onFinish();
    }

    public interface ScannerType {
        String FRONT = "FRONT";
        String REAR = "REAR";
        String LASER = "LASER";
    }

    public String scannerType;
    public final Context context;

    /**
     * Returns a new instance on every call; anything but the three ScannerType strings, including
     * null, throws IllegalArgumentException.
     */
    public static synchronized POSLinkScanner getPOSLinkScanner(Context context, String scannerType) {
        List<String> scannerTypeList = Arrays.asList(ScannerType.FRONT, ScannerType.REAR, ScannerType.LASER);
        if (scannerTypeList.contains(scannerType)) {
            return new POSLinkScanner(context.getApplicationContext(), scannerType);
        }

        throw new IllegalArgumentException("Invalid ScannerType");
    }

    public POSLinkScanner(Context context, String scannerType) {
        this.context = context.getApplicationContext();
        this.scannerType = scannerType;
    }

    /**
     * Open scanner represents by this instance. Should be close truly in
     * <p>
     * close() method after open.
     *
     * @return Result of process.
     * (000000 OK)
     * (209902 Open scanner fail)
     * (209900 Not supported on this device)
     */
    public ProcessResult open() {
        // Laser open failures map to the open-fail code, while a missing platform manager below
        // maps to not supported.
        if (ScannerType.LASER.equals(scannerType)) {
            try {
                POSLinkScannerHw.getInstance(context).scanOpen();
                return new ProcessResult(ProcessResult.CODE_OK, ProcessResult.MESSAGE_OK);
            } catch (PaxScannerHwException e) {
                CommLog.exceptionLog(e);
                return new ProcessResult(ProcessResult.CODE_OPEN_SCANNER_FAIL, ProcessResult.MESSAGE_OPEN_SCANNER_FAIL);
            }
        }

        CommLog.v("Open Scan...");
        Object scannerManager = loadScannerManager(context);
        if (scannerManager == null)
            return new ProcessResult(ProcessResult.CODE_NOT_SUPPORT, ProcessResult.MESSAGE_NOT_SUPPORT);

        try {
            // A null return fails the Boolean unboxing and lands in the catch as an open failure.
            boolean scanOpenSuccess = (Boolean) scannerManager.getClass().getMethod("scanOpen")
                    .invoke(scannerManager); // scannerManager.scanOpen()
            if (scanOpenSuccess) {
                // Passes true only for FRONT, so REAR passes false.
                scannerManager.getClass().getMethod("setUseFrontCcd", boolean.class) // scannerManager.setUseFrontCcd(b)
                        .invoke(scannerManager, scannerType.equals(ScannerType.FRONT));
                return new ProcessResult(ProcessResult.CODE_OK, ProcessResult.MESSAGE_OK);
            } else {
                return new ProcessResult(ProcessResult.CODE_OPEN_SCANNER_FAIL, ProcessResult.MESSAGE_OPEN_SCANNER_FAIL);
            }
        } catch (Exception e) {
            CommLog.exceptionLog(e);
            return new ProcessResult(ProcessResult.CODE_OPEN_SCANNER_FAIL, ProcessResult.MESSAGE_OPEN_SCANNER_FAIL);
        }

    }

    /**
     * Start scan, return data by callback. the read return data maybe two times,
     * once return data, once
     * <p>
     * finish the loop.
     *
     * @param scanListener Callback.
     */
    public void start(IScanListener scanListener) {
        startScan(scanListener);
    }

    /**
     * Close scanner represents by this instance.
     *
     * @return Result of process.
     * (000000 OK)
     * (209900 Not supported on this device)
     */
    public ProcessResult close() {
        // Unlike open, a laser close failure reports not supported rather than an open or close
        // failure code.
        if (ScannerType.LASER.equals(scannerType)) {
            try {
                POSLinkScannerHw.getInstance(context).scanClose();
                return new ProcessResult(ProcessResult.CODE_OK, ProcessResult.MESSAGE_OK);
            } catch (PaxScannerHwException e) {
                CommLog.exceptionLog(e);
                return new ProcessResult(ProcessResult.CODE_NOT_SUPPORT, ProcessResult.MESSAGE_NOT_SUPPORT);
            }
        }

        CommLog.v("Close Scan...");
        Object scannerManager = loadScannerManager(context);
        if (scannerManager == null)
            return new ProcessResult(ProcessResult.CODE_NOT_SUPPORT, ProcessResult.MESSAGE_NOT_SUPPORT);
        ProcessResult processResult;

        try {
            // scanStop runs before scanClose; if it throws, scanClose is skipped and not supported
            // is returned.
            scannerManager.getClass().getMethod("scanStop")
                    .invoke(scannerManager); // scannerManager.scanStop()
            scannerManager.getClass().getMethod("scanClose")
                    .invoke(scannerManager); // scannerManager.scanClose()
            processResult = new ProcessResult(ProcessResult.CODE_OK, ProcessResult.MESSAGE_OK);
        } catch (Exception e) {
            CommLog.exceptionLog(e);
            processResult = new ProcessResult(ProcessResult.CODE_NOT_SUPPORT, ProcessResult.MESSAGE_NOT_SUPPORT);
        }
        return processResult;
    }

    /**
     * Get the barcode map.
     *
     * @return the barcode map.
     */
    public Map<String, Integer> getBarcodeMap() {
        // Errors are logged and give null; setBarcodeMap and setScannerSettings only log theirs,
        // so failed writes are not reported.
        try {
            return POSLinkScannerHw.getInstance(context).getBarcodeMap();
        } catch (PaxScannerHwException e) {
            CommLog.exceptionLog(e);
            return null;
        }
    }

    /**
     * Set the barcode map.
     *
     * @param scannerMap the barcode map.
     */
    public void setBarcodeMap(Map<String, Integer> scannerMap) {
        try {
            POSLinkScannerHw.getInstance(context).setBarcodeMap(scannerMap);
        } catch (PaxScannerHwException e) {
            CommLog.exceptionLog(e);
        }
    }

    /**
     * get the setting of the scanner.
     *
     * @return the scanner setting.
     */
    public Map<String, String> getScannerSettings() {
        try {
            return POSLinkScannerHw.getInstance(context).getScannerSettings();
        } catch (PaxScannerHwException e) {
            CommLog.exceptionLog(e);
            return null;
        }
    }

    /**
     * Set the scanner settings.
     *
     * @param hashMap the scanner settings
     */
    public void setScannerSettings(Map<String, String> hashMap) {
        try {
            POSLinkScannerHw.getInstance(context).setScannerSettings(hashMap);
        } catch (PaxScannerHwException e) {
            CommLog.exceptionLog(e);
        }
    }

    /**
     * Implements the platform ScannerListener by method name: scanOnRead forwards the decoded
     * content, and scanOnComplete and scanOnCancel both become onFinish. Any other method is
     * ignored and returns null.
     */
    public static class ScannerListenerProxy implements InvocationHandler {
        public IBaseScanListener scannerListener;

        public ScannerListenerProxy(IBaseScanListener scannerListener) {
            this.scannerListener = scannerListener;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            String methodName = method.getName();
            if (methodName.equals("scanOnComplete")) {
                CommLog.v("Scan Success ...");
                scannerListener.onFinish();
            } else if (methodName.equals("scanOnRead")) {
                Object scanResult = args[0];
                Class<?> scanResultClass = scanResult.getClass();
                // The platform result is read reflectively for its content and, for IScanListener
                // only, its format.
                String data = (String) scanResultClass.getMethod("getContent").invoke(scanResult); // scanResult.getContent()
                // Only a masked form is logged; empty data is still passed on, just without
                // logging.
                if (!TextUtils.isEmpty(data)) {
                    CommLog.v(MessageBuilder.startMessage("Scan Read: length=").append(data.length())
                            .append(", data=").append(maskInputForLog(data)).toString());
                }
                if (scannerListener instanceof IScanListener) {
                    String format = (String) scanResultClass.getMethod("getFormat").invoke(scanResult); // scanResult.getFormat()
                    CommLog.v("Scan Read: format=" + format);
                    scannerListener.onRead(new ScanResult(format, data));
                } else {
                    scannerListener.onRead(data);
                }
            } else if (methodName.equals("scanOnCancel")) {
                CommLog.v("Scan Aborted ...");
                scannerListener.onFinish();
            }
            return null;
        }
    }

    /**
     * Returns null on any failure; open and close report that as not supported, and startScan as
     * an immediate onFinish.
     */
    public static Object loadScannerManager(Context context) {
        Object scannerManager;
        try {
            scannerManager = NeptuneBase.loadDex(context).loadClass("com.pax.api.scanner.ScannerManager")
                    .getMethod("getInstance", Context.class)
                    .invoke(null, context); // ScannerManager.getInstance(context)
        } catch (Exception e) {
            CommLog.exceptionLog(e);
            scannerManager = null;
        }
        return scannerManager;
    }

    public final void startScan(IBaseScanListener scannerListener) {
        CommLog.v("Start Scan...");
        if (ScannerType.LASER.equals(scannerType)) {
            try {
                // Blocks the calling thread for up to 10000 ms; any failure skips onRead, but
                // onFinish still follows.
                ScanResult scanResult = POSLinkScannerHw.getInstance(context).scanRead(10000);
                String content = scanResult.getContent();
                if (scannerListener instanceof IScanListener) {
                    scannerListener.onRead(scanResult);
                } else {
                    scannerListener.onRead(content);
                }
            } catch (Exception e) {
                CommLog.exceptionLog(e);
            }
            scannerListener.onFinish();
            return;
        }

        Object scannerManager = loadScannerManager(context);
        // Here, and when any step below throws, the listener gets only onFinish().
        if (scannerManager == null) {
            scannerListener.onFinish();
            return;
        }
        try {
            // The listener interface is loaded from the manager's own class loader, so the proxy
            // implements the exact type scanStart expects.
            Class<?> scannerListenerClass = scannerManager.getClass().getClassLoader()
                    .loadClass("com.pax.api.scanner.ScannerListener");
            ScannerListenerProxy scannerListenerImp = new ScannerListenerProxy(scannerListener);
            Object proxy = Proxy.newProxyInstance(scannerListenerClass.getClassLoader(), new Class[]{scannerListenerClass}, scannerListenerImp);
            scannerManager
                    .getClass()
                    .getMethod("scanStart", scannerListenerClass)
                    .invoke(scannerManager, proxy); // scannerManager.scanStart(scannerListener)
        } catch (Exception e) {
            CommLog.exceptionLog(e);
            scannerListener.onFinish();
        }

    }

    /**
     * Sets the platform scan result mode through a static reflective call; returns false after
     * logging on any failure.
     */
    public static boolean setScanResultMode(Context context, int scanResultMode) {
        try {
            Class<?> miscSettingsClass = NeptuneBase.loadDex(context).loadClass("com.pax.api.MiscSettings");
            miscSettingsClass.getMethod("setScanResultMode", int.class)
                    .invoke(null, scanResultMode); // MiscSettings.setScanResultMode(scanResultMode)
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            CommLog.exceptionLog(e);
        }
        return false;
    }

    public static String maskInputForLog(final String input) {
        try {
            // Keeps only the first and last characters, so "012345678905" logs as "0******5"; two
            // characters or fewer become "****". Null input is not caught, so callers pass
            // non-empty data.
            if (input.length() <= 2) return "****";
            else return input.charAt(0) + "******" + input.charAt(input.length() - 1);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            return "******";
        }
    }

}
