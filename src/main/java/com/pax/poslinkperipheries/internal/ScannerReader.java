/*
 * Exposes a hardware barcode scanner manager through ScannerApi; the manager is loaded by
 * reflection from com.pax.api.scanner.hw.ScannerManagerHw. The constructor loads the class, gets
 * its singleton and resolves eight method handles, logging any failure and leaving unresolved
 * handles null. On failure, each operation logs the exception, reads the exceptionCode field of
 * its cause, maps that through toScannerException and throws a PaxScannerHwException.
 */
package com.pax.poslinkperipheries.internal;

import android.content.Context;

import com.pax.poscomm.posapi.peripheries.NeptuneBase;
import com.pax.poscomm.utils.CommLog;
import com.pax.poslinkperipheries.scanner.EScannerHwException;
import com.pax.poslinkperipheries.scanner.PaxScannerHwException;
import com.pax.poslinkperipheries.scanner.ScanResult;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public class ScannerReader implements ScannerApi {
    public Object scannerInstance;
    public Method scanOpenMethod;
    public Method scanCloseMethod;
    public Method scanStopMethod;
    public Method scanReadMethod;
    public Method getBarcodeMapMethod;
    public Method getScannerSettingsMethod;
    public Method setBarcodeMapMethod;
    public Method setScannerSettingsMethod;

    /**
     * There is no shared instance here; each construction loads the class and resolves the handles
     * again, and the first failure stops the remaining lookups.
     */
    public ScannerReader(Context applicationContext) {
        try {
            Class<?> scannerClass = loadScannerClass(applicationContext);
            scannerInstance = createScannerInstance(scannerClass);
            scanOpenMethod = scannerClass.getMethod("scanOpen");
            scanCloseMethod = scannerClass.getMethod("scanClose");
            scanStopMethod = scannerClass.getMethod("scanStop");
            scanReadMethod = scannerClass.getMethod("scanRead", int.class);
            getBarcodeMapMethod = scannerClass.getMethod("getBarcodeMap");
            getScannerSettingsMethod = scannerClass.getMethod("getScannerSettings");
            setBarcodeMapMethod =  scannerClass.getMethod("setBarcodeMap", Map.class);
            setScannerSettingsMethod =  scannerClass.getMethod("setScannerSettings", Map.class);
        } catch (Exception e) {
            logException(e);
        }
    }

    public static Object createScannerInstance(Class<?> scannerClass) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        Method getInstanceMethod = scannerClass.getMethod("getInstance");
        return getInstanceMethod.invoke(null);
    }

    public static void logException(Exception e) {
        CommLog.exceptionLog(e);
    }

    /**
     * Same lookup as in PiccReader: the public int exceptionCode field, or -1 when that field is
     * missing or the throwable is null.
     */
    public static int getExceptionCode(Throwable throwable) {
        try {
            return throwable.getClass().getField("exceptionCode").getInt(throwable);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * startScan, stopScan and reset map to scanOpen, scanClose and scanStop respectively.
     */
    @Override
    public void startScan() throws PaxScannerHwException {
        try {
            scanOpenMethod.invoke(scannerInstance);
        } catch (Exception e) {
            logException(e);
            throw new PaxScannerHwException(toScannerException(getExceptionCode(e.getCause())));
        }
    }

    @Override
    public void stopScan() throws PaxScannerHwException {
        try {
            scanCloseMethod.invoke(scannerInstance);
        } catch (Exception e) {
            logException(e);
            throw new PaxScannerHwException(toScannerException(getExceptionCode(e.getCause())));
        }
    }

    @Override
    public void reset() throws PaxScannerHwException {
        try {
            scanStopMethod.invoke(scannerInstance);
        } catch (Exception e) {
            logException(e);
            throw new PaxScannerHwException(toScannerException(getExceptionCode(e.getCause())));
        }
    }

    @Override
    public ScanResult getScanResult(int timeout) throws PaxScannerHwException {
        try {
            Object scanResult = scanReadMethod.invoke(scannerInstance, timeout);
            if (scanResult == null) {
                return new ScanResult(null, null);
            } else {
                Object format = scanResult.getClass().getMethod("getFormat").invoke(scanResult);
                Object content = scanResult.getClass().getMethod("getContent").invoke(scanResult);
                return new ScanResult((String) format, (String) content);
            }
        } catch (Exception e) {
            logException(e);
            throw new PaxScannerHwException(toScannerException(getExceptionCode(e.getCause())));
        }
    }

    /**
     * Returns the manager's barcode map as is; the cast is unchecked, so wrong element types show
     * up only when the caller reads them.
     */
    @Override
    public Map<String, Integer> getIntConfig() throws PaxScannerHwException {
        try {
            return (Map<String, Integer>)getBarcodeMapMethod.invoke(scannerInstance);
        } catch (Exception e) {
            logException(e);
            throw new PaxScannerHwException(toScannerException(getExceptionCode(e.getCause())));
        }
    }

    /**
     * Returns the manager's scanner settings map under an unchecked cast.
     */
    @Override
    public Map<String, String> getStringConfig() throws PaxScannerHwException {
        try {
            return (Map<String, String>) getScannerSettingsMethod.invoke(scannerInstance);
        } catch (Exception e) {
            logException(e);
            throw new PaxScannerHwException(toScannerException(getExceptionCode(e.getCause())));
        }
    }

    /**
     * setIntConfig and setStringConfig pass the caller's map straight to setBarcodeMap and
     * setScannerSettings.
     */
    @Override
    public void setIntConfig(Map<String, Integer> barcodeMap) throws PaxScannerHwException {
        try {
            setBarcodeMapMethod.invoke(scannerInstance, barcodeMap);
        } catch (Exception e) {
            logException(e);
            throw new PaxScannerHwException(toScannerException(getExceptionCode(e.getCause())));
        }
    }

    @Override
    public void setStringConfig(Map<String, String> settings) throws PaxScannerHwException {
        try {
            setScannerSettingsMethod.invoke(scannerInstance, settings);
        } catch (Exception e) {
            logException(e);
            throw new PaxScannerHwException(toScannerException(getExceptionCode(e.getCause())));
        }
    }

    /**
     * Resolves the class through the loader from NeptuneBase.loadDex; errors propagate to the
     * constructor's catch.
     */
    public final Class<?> loadScannerClass(Context applicationContext) throws Exception {
        ClassLoader loader = NeptuneBase.loadDex(applicationContext);
        return loader.loadClass("com.pax.api.scanner.hw.ScannerManagerHw");
    }

    /**
     * Maps manager error codes to EScannerHwException. -1, which getExceptionCode returns when no
     * code is found, is not listed and so falls to DEVICES_ERR_UNEXPECTED, as does every other
     * unlisted code.
     */
    public final EScannerHwException toScannerException(int errCode) {
        switch (errCode) {
            case -7:
                return EScannerHwException.SCANNER_HW_ERR_USER_STOP_OP;
            case -6:
                return EScannerHwException.SCANNER_HW_ERR_COMMUNICATION;
            case -5:
                return EScannerHwException.SCANNER_HW_ERR_SEND_SIGNAL;
            case -4:
                return EScannerHwException.SCANNER_HW_ERR_OUT_OF_TIME;
            case -3:
                return EScannerHwException.SCANNER_HW_ERR_EXECUTE;
            case -2:
                return EScannerHwException.SCANNER_HW_ERR_NO_MODULE;
            case 1:
                return EScannerHwException.SERVICE_NOT_AVAILABLE;
            case 98:
                return EScannerHwException.DEVICES_ERR_INVALID_ARGUMENT;
            case 100:
                return EScannerHwException.DEVICES_ERR_NO_SUPPORT;

            default:
                return EScannerHwException.DEVICES_ERR_UNEXPECTED;
        }
    }

}
