package com.pax.gl.extprinter.impl;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.pax.gl.extprinter.entity.BitmapLine;
import com.pax.gl.extprinter.entity.EAlign;
import com.pax.gl.extprinter.exception.CommException;
import com.pax.gl.extprinter.exception.PrintException;
import com.pax.gl.extprinter.inf.ICommListener;
import com.pax.gl.extprinter.inf.IExtPrinter;

import java.io.ByteArrayOutputStream;

/**
 * Replaces the external printer library's ESC/POS driver. Every command goes out through
 * ICommListener.onSend.
 */
public class GLExtPrinter implements IExtPrinter {
    public final ICommListener listener;
    /**
     * Dots across the paper.
     */
    public final int width;

    public GLExtPrinter(ICommListener listener, int width) {
        this.listener = listener;
        this.width = width;
    }

    public static IExtPrinter createEscPosPrinter(ICommListener listener, int width) {
        return new GLExtPrinter(listener, width);
    }

    /**
     * ESC @ initialises the printer.
     */
    @Override
    public void reset() throws CommException {
        listener.onSend(new byte[]{0x1B, 0x40});
    }

    /**
     * GS v 0: a raster as wide as the paper, one bit a dot, most significant bit first; a dark,
     * opaque pixel sets its bit. The bitmap sits left, centred or right on the paper, cut at its
     * edges.
     */
    @Override
    public void print(BitmapLine line) throws CommException {
        Bitmap bitmap = line.bitmap;
        int rowBytes = (width + 7) / 8;
        int height = bitmap.getHeight();
        int offset = 0;
        if (line.align == EAlign.CENTER) {
            offset = (width - bitmap.getWidth()) / 2;
        } else if (line.align == EAlign.RIGHT) {
            offset = width - bitmap.getWidth();
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x1D);
        out.write('v');
        out.write('0');
        out.write(0);
        out.write(rowBytes & 0xFF);
        out.write(rowBytes >> 8);
        out.write(height & 0xFF);
        out.write(height >> 8);
        for (int y = 0; y < height; y++) {
            byte[] row = new byte[rowBytes];
            for (int x = Math.max(0, offset); x < Math.min(width, offset + bitmap.getWidth()); x++) {
                if (isDark(bitmap.getPixel(x - offset, y))) {
                    row[x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
            out.write(row, 0, rowBytes);
        }
        listener.onSend(out.toByteArray());
    }

    public static boolean isDark(int pixel) {
        int luminance = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
        return Color.alpha(pixel) >= 128 && luminance < 128;
    }

    /**
     * ESC J n feeds n dots, at most 255 a command.
     */
    @Override
    public void feedPaper(int pixel) throws CommException {
        for (int left = pixel; left > 0; left -= 255) {
            listener.onSend(new byte[]{0x1B, 'J', (byte) Math.min(left, 255)});
        }
    }

    /**
     * GS V m: 0 cuts fully, 1 partially.
     */
    @Override
    public void cutPaper(int mode) throws CommException {
        listener.onSend(new byte[]{0x1D, 'V', (byte) mode});
    }

    /**
     * GS ( K 2 0 49 m sets the print density to m.
     */
    @Override
    public void setGrayLevel(int level) throws CommException {
        listener.onSend(new byte[]{0x1D, '(', 'K', 2, 0, 49, (byte) level});
    }
}
