package com.pax.api;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the terminal's built-in printer. prnInit starts a page, prnBitmap adds to it and
 * prnStart prints it: keeps it in pages, with the gray level and cut it was printed with, for the
 * host to look at. The host sets status; a non-zero status makes prnStart and prnCutPaper fail
 * with that code. The host gives the printer a cutter by setting cutMode to 0 or 1.
 */
public class PrintManager {
    public static PrintManager instance;

    public static class Page {
        public final Bitmap bitmap;
        public final int gray;
        public int cut;

        public Page(Bitmap bitmap, int gray, int cut) {
            this.bitmap = bitmap;
            this.gray = gray;
            this.cut = cut;
        }
    }

    public final List<Page> pages = new ArrayList<>();
    public byte status;
    public int cutMode = -1;
    public int gray;
    public List<Bitmap> page = new ArrayList<>();
    public int pageCut = -1;

    public static synchronized PrintManager getInstance() {
        if (instance == null) {
            instance = new PrintManager();
        }
        return instance;
    }

    public void prnInit() {
        page = new ArrayList<>();
        pageCut = -1;
    }

    public void prnSetGray(int level) {
        gray = level;
    }

    public int prnGetCutMode() {
        return cutMode;
    }

    public void prnPresetCutPaper(int mode) {
        pageCut = mode;
    }

    public void prnBitmap(Bitmap bitmap) {
        page.add(bitmap);
    }

    /**
     * The page's bitmaps one under another, as wide as the widest.
     */
    public void prnStart() throws PrinterDevException {
        if (status != 0) {
            throw new PrinterDevException(status);
        }
        int width = 1;
        int height = 0;
        for (Bitmap bitmap : page) {
            width = Math.max(width, bitmap.getWidth());
            height += bitmap.getHeight();
        }
        Bitmap paper = Bitmap.createBitmap(width, Math.max(height, 1), Bitmap.Config.ARGB_8888);
        paper.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(paper);
        int y = 0;
        for (Bitmap bitmap : page) {
            canvas.drawBitmap(bitmap, 0, y, null);
            y += bitmap.getHeight();
        }
        pages.add(new Page(paper, gray, pageCut));
        page = new ArrayList<>();
    }

    public byte prnStatus() {
        return status;
    }

    /**
     * Cuts after the last printed page.
     */
    public int prnCutPaper(int mode) throws PrinterDevException {
        if (status != 0) {
            throw new PrinterDevException(status);
        }
        if (!pages.isEmpty()) {
            pages.get(pages.size() - 1).cut = mode;
        }
        return 0;
    }

    public void prnClose() {
        page = new ArrayList<>();
    }
}
