package com.pax.gl.extprinter.inf;

import com.pax.gl.extprinter.entity.BitmapLine;
import com.pax.gl.extprinter.exception.CommException;
import com.pax.gl.extprinter.exception.PrintException;

/**
 * Replaces the external printer library's printer driver.
 */
public interface IExtPrinter {
    void reset() throws CommException, PrintException;

    void print(BitmapLine line) throws CommException, PrintException;

    void feedPaper(int pixel) throws CommException, PrintException;

    void cutPaper(int mode) throws CommException, PrintException;

    void setGrayLevel(int level) throws CommException, PrintException;
}
