/*
 * Runs one bitmap print on the executing thread while holding the static lock from
 * POSLinkPrinter.getLock, so it does not overlap other PrintTask or BitmapPrintTask jobs. It hands
 * printBitmap a BitmapPrintTaskListener wrapping a one-count latch, waits until that listener
 * reports success or error, and only then releases the lock.
 */
package com.pax.poslinkperipheries.printer;

import android.graphics.Bitmap;

import com.pax.poscomm.utils.CommLog;

import java.util.concurrent.CountDownLatch;

/**
 * Prints a bitmap while holding the shared printer lock.
 */
public class BitmapPrintTask implements Runnable {
    public final Bitmap bitmap;
    public final POSLinkPrinter.PrintListener listener;
    public final int cutMode;
    public final POSLinkPrinter printer;

    public BitmapPrintTask(POSLinkPrinter printer, Bitmap bitmap, int cutMode, POSLinkPrinter.PrintListener listener) {
        this.printer = printer;
        this.bitmap = bitmap;
        this.cutMode = cutMode;
        this.listener = listener;
    }

    @Override
    public void run() {
        CommLog.v("pre bitmap lock: " + this);
        synchronized (POSLinkPrinter.getLock()) {
            CommLog.v("acquire bitmap lock: " + this);
            CountDownLatch latch = new CountDownLatch(1);
            BitmapPrintTaskListener listener = new BitmapPrintTaskListener(this, latch);
            printer.printBitmap(bitmap, cutMode, listener);
            try {
                // printBitmap calls the listener before it returns on its shown paths, so this
                // wait normally ends at once; it keeps the lock held until a result has been
                // delivered.
                latch.await();
            } catch (InterruptedException e) {
                CommLog.exceptionLog(e);
                // Restores the interrupt flag so the pool thread still sees the interruption once
                // the lock is released.
                Thread.currentThread().interrupt();
            }
            printer.notifyLock();
            POSLinkPrinter.getLock().notifyAll();
        }
    }
}
