/*
 * Turns the printer's asynchronous callbacks into a blocking wait. Either callback counts the
 * latch down, and onError first stores its code. await waits up to ten seconds and fails if
 * neither callback came.
 */
package com.pax.poslinkperipheries;

import com.pax.poslinkperipheries.printer.POSLinkPrinter;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A print listener that a test waits on: the error's code, or null after success.
 */
public class PrintResult implements POSLinkPrinter.PrintListener {
    public final CountDownLatch done = new CountDownLatch(1);
    /**
     * Stays null unless onError ran.
     */
    public volatile String code;

    @Override
    public void onSuccess() {
        done.countDown();
    }

    @Override
    public void onError(ProcessResult result) {
        code = result.getCode();
        done.countDown();
    }

    public String await() throws InterruptedException {
        if (!done.await(10, TimeUnit.SECONDS)) {
            throw new AssertionError("no print result");
        }
        return code;
    }
}
