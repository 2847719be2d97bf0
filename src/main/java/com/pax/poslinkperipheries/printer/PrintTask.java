/*
 * Runs one formatted-text print job under the same static lock that BitmapPrintTask uses, so jobs
 * run by either task do not overlap on the device. It passes printFormatted a PrintTaskListener
 * wrapping a one-count latch and waits until that listener fires, keeping the lock held until the
 * job has reported a result. The Handler captured at submission is passed through to
 * printFormatted.
 */
package com.pax.poslinkperipheries.printer;

import android.os.Handler;

import com.pax.poscomm.utils.CommLog;

import java.util.concurrent.CountDownLatch;

public class PrintTask implements Runnable {

    public final POSLinkPrinter printer;
    public final String formatPrintStr;
    public final int cutMode;
    public final POSLinkPrinter.PrintListener listener;
    public final Handler handler;

    public PrintTask(POSLinkPrinter printer, String formatPrintStr, int cutMode, POSLinkPrinter.PrintListener listener, Handler handler) {
        this.printer = printer;
        this.formatPrintStr = formatPrintStr;
        this.cutMode = cutMode;
        this.listener = listener;
        this.handler = handler;
    }

    @Override
    public void run() {
        CommLog.v("pre lock: " + this);
        synchronized (POSLinkPrinter.getLock()) {
            CommLog.v("acquire lock: " + this);
            CountDownLatch latch = new CountDownLatch(1);
            PrintTaskListener listener = new PrintTaskListener(this, latch);
            this.printer.printFormatted(this.formatPrintStr, cutMode, listener, this.handler);
            try {
                // printFormatted calls the listener before it returns on its shown paths, so this
                // wait normally ends at once; an unchecked exception from rendering skips it and
                // leaves run with the lock released.
                latch.await();
            } catch (InterruptedException e) {
                CommLog.exceptionLog(e);
                Thread.currentThread().interrupt();
            }
            printer.notifyLock();
            POSLinkPrinter.getLock().notifyAll();
        }
    }
}
