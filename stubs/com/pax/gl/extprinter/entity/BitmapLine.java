package com.pax.gl.extprinter.entity;

import android.graphics.Bitmap;

/**
 * Replaces the external printer library's bitmap line: a bitmap and where it sits on the paper.
 */
public class BitmapLine {
    public final Bitmap bitmap;
    public final EAlign align;

    public BitmapLine(Bitmap bitmap, EAlign align) {
        this.bitmap = bitmap;
        this.align = align;
    }
}
