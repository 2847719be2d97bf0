package com.pax.poslinkperipheries.printer;

/**
 * Print data that cannot be turned into a bitmap, such as a barcode that cannot be generated.
 */
public class PrintDataException extends Exception {
    public PrintDataException(String message) {
        super(message);
    }
}
