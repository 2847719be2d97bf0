package com.pax.api.scanner;

/**
 * Stand-in for the terminal camera scanner's callbacks.
 */
public interface ScannerListener {
    void scanOnRead(ScanResult result);

    void scanOnComplete();

    void scanOnCancel();
}
