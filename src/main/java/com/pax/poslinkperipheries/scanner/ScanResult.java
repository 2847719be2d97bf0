/*
 * Holds a scan's format and content as given, without the UPC normalization that
 * POSLinkScanDecoder.DecodeResult applies.
 */
package com.pax.poslinkperipheries.scanner;

public class ScanResult {
    public String format;
    public String content;

    public ScanResult(String format, String content) {
        this.format = format;
        this.content = content;
    }

    public String getFormat() {
        return format;
    }

    public String getContent() {
        return content;
    }
}
