/*
 * Contract for a hardware scanner: start, stop and reset scanning, fetch a result with a timeout
 * in seconds, and read or write integer and string configuration maps keyed by name. Failures
 * surface as PaxScannerHwException.
 */
package com.pax.poslinkperipheries.internal;

import com.pax.poslinkperipheries.scanner.PaxScannerHwException;
import com.pax.poslinkperipheries.scanner.ScanResult;

import java.util.Map;

public interface ScannerApi {
    void startScan() throws PaxScannerHwException;
    void stopScan() throws PaxScannerHwException;
    void reset() throws PaxScannerHwException;
    ScanResult getScanResult(int timeoutSec) throws PaxScannerHwException;

    Map<String, Integer> getIntConfig() throws PaxScannerHwException;
    Map<String, String> getStringConfig() throws PaxScannerHwException;

    void setIntConfig(Map<String, Integer> configs) throws PaxScannerHwException;
    void setStringConfig(Map<String, String> configs) throws PaxScannerHwException;
}
