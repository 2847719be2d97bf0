package com.pax.api.scanner;

/**
 * Stand-in for the terminal scanners' result: a code's format and content.
 */
public class ScanResult {
    public final String format;
    public final String content;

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
