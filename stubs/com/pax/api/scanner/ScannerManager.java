package com.pax.api.scanner;

import android.content.Context;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * Stand-in for the terminal's camera scanner. The host queues in seen what the camera sees;
 * scanStart hands each code to scanOnRead, then calls scanOnComplete, or scanOnCancel when the
 * camera saw nothing.
 */
public class ScannerManager {
    public static ScannerManager instance;
    public final Queue<ScanResult> seen = new ArrayDeque<>();
    public boolean open;
    public boolean frontCcd;

    public static synchronized ScannerManager getInstance(Context context) {
        if (instance == null) {
            instance = new ScannerManager();
        }
        return instance;
    }

    public boolean scanOpen() {
        open = true;
        return true;
    }

    public void setUseFrontCcd(boolean front) {
        frontCcd = front;
    }

    public void scanStart(ScannerListener listener) {
        if (seen.isEmpty()) {
            listener.scanOnCancel();
            return;
        }
        while (!seen.isEmpty()) {
            listener.scanOnRead(seen.poll());
        }
        listener.scanOnComplete();
    }

    public void scanStop() {
        seen.clear();
    }

    public void scanClose() {
        open = false;
    }
}
