package com.pax.poslinkperipheries.printer;

import com.pax.poslinkperipheries.ProcessResult;

import java.util.concurrent.CountDownLatch;

/**
 * Forwards the result to the task's listener and releases the waiting task.
 */
public class PrintTaskListener implements POSLinkPrinter.PrintListener {

    /**
     * Created with a count of 1 by PrintTask, which waits on it.
     */
    public final CountDownLatch latch;
    public final PrintTask task;

    /**
     * Instantiates a new Print task listener.
     *
     * @param printTask the print task
     * @param latch     the latch
     */
    public PrintTaskListener(PrintTask printTask, CountDownLatch latch) {
        this.task = printTask;
        this.latch = latch;
    }

    @Override
    public void onSuccess() {
        if (task.listener != null) {
            task.listener.onSuccess();
        }
        // Counted down after the wrapped callback returns, so the task keeps the print lock until
        // the caller's callback has finished.
        latch.countDown();
    }

    @Override
    public void onError(ProcessResult result) {
        if (task.listener != null) {
            task.listener.onError(result);
        }
        latch.countDown();
    }
}
