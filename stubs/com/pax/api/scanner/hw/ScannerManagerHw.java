package com.pax.api.scanner.hw;

import com.pax.api.DeviceException;
import com.pax.api.scanner.ScanResult;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;

/**
 * Stand-in for the terminal's laser scanner. The host queues in seen the codes it reads;
 * scanRead returns the next one and fails with -4 (timeout) when none is queued. The barcode map
 * and settings are kept and handed back.
 */
public class ScannerManagerHw {
    public static ScannerManagerHw instance;
    public final Queue<ScanResult> seen = new ArrayDeque<>();
    public boolean open;
    public Map<String, Integer> barcodeMap = new HashMap<>();
    public Map<String, String> settings = new HashMap<>();

    public static synchronized ScannerManagerHw getInstance() {
        if (instance == null) {
            instance = new ScannerManagerHw();
        }
        return instance;
    }

    public void scanOpen() {
        open = true;
    }

    public void scanClose() {
        open = false;
    }

    public void scanStop() {
        seen.clear();
    }

    public ScanResult scanRead(int timeout) throws DeviceException {
        ScanResult result = seen.poll();
        if (result == null) {
            throw new DeviceException(-4);
        }
        return result;
    }

    public Map<String, Integer> getBarcodeMap() {
        return barcodeMap;
    }

    public void setBarcodeMap(Map<String, Integer> map) {
        barcodeMap = new HashMap<>(map);
    }

    public Map<String, String> getScannerSettings() {
        return settings;
    }

    public void setScannerSettings(Map<String, String> map) {
        settings = new HashMap<>(map);
    }
}
