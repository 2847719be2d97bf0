/*
 * Thin singleton over a ScannerReader driver for the laser scanning module: each method logs its
 * step and makes one ScannerApi call, letting PaxScannerHwException propagate. POSLinkScanner maps
 * its open, start and close onto scanOpen, scanRead and scanClose, and passes the map and settings
 * calls straight through.
 */
package com.pax.poslinkperipheries.scanner;

import android.content.Context;
import android.text.TextUtils;

import com.pax.poscomm.utils.CommLog;
import com.pax.poslinkperipheries.internal.ScannerApi;
import com.pax.poslinkperipheries.internal.ScannerReader;
import com.pax.poslinkperipheries.mifare.MessageBuilder;

import java.util.Map;

/**
 * use barcode scanning module to scan.
 */
public class POSLinkScannerHw {
    public static POSLinkScannerHw instance;
    public ScannerApi driver;

    /**
     * The driver is built once, with the application context of the first caller.
     */
    public synchronized static POSLinkScannerHw getInstance(Context context) {
        if (instance == null) {
            instance = new POSLinkScannerHw(context.getApplicationContext());
        }
        return instance;
    }

    public POSLinkScannerHw(Context context) {
        driver = new ScannerReader(context);
    }

    public void scanOpen() throws PaxScannerHwException {
        CommLog.v("Open Scan...");
        driver.startScan();
    }

    public void scanClose() throws PaxScannerHwException {
        CommLog.v("Close Scan...");
        driver.stopScan();
    }

    /**
     * Waits up to timeoutms for the driver; content is logged masked and only when non-empty,
     * while the format is always logged.
     */
    public ScanResult scanRead(int timeoutms) throws PaxScannerHwException {
        CommLog.v("Start Read...");
        ScanResult scanResult = driver.getScanResult(timeoutms);
        String readData = scanResult.getContent();
        if (!TextUtils.isEmpty(readData)) {
            CommLog.v(MessageBuilder.startMessage("Scan Read: length=").append(readData.length())
                    .append(", data=").append(maskInput(readData)).toString());
        }
        CommLog.v(MessageBuilder.startMessage("Scan Read: format=").append(scanResult.getFormat()).toString());
        return scanResult;
    }

    public void scanStop() throws PaxScannerHwException {
        CommLog.v("Stop Scan...");
        // Stopping maps to a driver reset, separate from scanClose, which calls stopScan.
        driver.reset();
    }

    public Map<String, Integer> getBarcodeMap() throws PaxScannerHwException {
        CommLog.v("getBarcodeMap...");
        return driver.getIntConfig();
    }

    public void setBarcodeMap(Map<String, Integer> scannerMap) throws PaxScannerHwException {
        CommLog.v("setBarcodeMap...");
        driver.setIntConfig(scannerMap);
    }

    public Map<String, String> getScannerSettings() throws PaxScannerHwException {
        CommLog.v("getScannerSettings...");
        return driver.getStringConfig();
    }

    public void setScannerSettings(Map<String, String> hashMap) throws PaxScannerHwException {
        CommLog.v("setScannerSettings...");
        driver.setStringConfig(hashMap);
    }

    /**
     * Same masking as POSLinkScanner.maskInputForLog: the first and last characters around six
     * asterisks.
     */
    public static String maskInput(final String input) {
        try {
            if (input.length() <= 2) return "****";
            else return input.charAt(0) + "******" + input.charAt(input.length() - 1);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            return "******";
        }
    }

}
