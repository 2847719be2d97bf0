package com.pax.api.scanner.lite;

import android.content.Context;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.pax.api.scanner.ScanResult;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Replaces the terminal's software barcode decoder, handing the work on to zxing. A frame's first
 * width x height bytes are its luminance plane. Codecs are numbered as the library numbers them;
 * all are enabled after init. Codecs that zxing cannot read are kept but find nothing.
 */
public class ScannerManagerLite {
    public static ScannerManagerLite instance;
    public static final Map<BarcodeFormat, Integer> CODECS = new EnumMap<>(BarcodeFormat.class);
    public static final Map<Integer, String> NAMES = new HashMap<>();

    static {
        codec(1, "UPC", BarcodeFormat.UPC_A, BarcodeFormat.UPC_E);
        codec(2, "C39", BarcodeFormat.CODE_39);
        codec(3, "C128", BarcodeFormat.CODE_128);
        codec(4, "I25", BarcodeFormat.ITF);
        codec(5, "C93", BarcodeFormat.CODE_93);
        codec(6, "GS1 DATABAR", BarcodeFormat.RSS_14, BarcodeFormat.RSS_EXPANDED);
        codec(9, "PDF417", BarcodeFormat.PDF_417);
        codec(11, "MAXICODE", BarcodeFormat.MAXICODE);
        codec(12, "QR CODE", BarcodeFormat.QR_CODE);
        codec(13, "DATA MATRIX", BarcodeFormat.DATA_MATRIX);
        codec(14, "AZTEC", BarcodeFormat.AZTEC);
        codec(22, "CodaBar", BarcodeFormat.CODABAR);
    }

    static void codec(int number, String name, BarcodeFormat... formats) {
        NAMES.put(number, name);
        for (BarcodeFormat format : formats) {
            CODECS.put(format, number);
        }
    }

    public int width;
    public int height;
    public final Set<Integer> disabled = new HashSet<>();

    public static synchronized ScannerManagerLite getInstance() {
        if (instance == null) {
            instance = new ScannerManagerLite();
        }
        return instance;
    }

    public void init(Context context, int width, int height) {
        this.width = width;
        this.height = height;
        disabled.clear();
    }

    public void enableCodec(int codec) {
        disabled.remove(codec);
    }

    public void disableCodec(int codec) {
        disabled.add(codec);
    }

    /**
     * The code found in the frame, or null when none of the enabled codecs finds one.
     */
    public ScanResult startDecode(byte[] frame) {
        List<BarcodeFormat> formats = new ArrayList<>();
        for (Map.Entry<BarcodeFormat, Integer> codec : CODECS.entrySet()) {
            if (!disabled.contains(codec.getValue())) {
                formats.add(codec.getKey());
            }
        }
        if (formats.isEmpty()) {
            return null;
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(frame, width, height, 0, 0, width, height, false);
        try {
            Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
            return new ScanResult(NAMES.get(CODECS.get(result.getBarcodeFormat())), result.getText());
        } catch (NotFoundException e) {
            return null;
        }
    }

    public void unInit() {
        width = 0;
        height = 0;
    }
}
