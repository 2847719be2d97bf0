package com.pax.poslinkperipheries.printer;

import android.content.Context;
import android.os.Build;

public class PrinterSupport {
    /**
     * True on the models that have a built-in printer.
     */
    public static boolean isPrinterAvailable(Context context) {
        return POSLinkPrinter.SUPPORT_PRINT_DEVICE_MODEL.contains(Build.MODEL);
    }
}
