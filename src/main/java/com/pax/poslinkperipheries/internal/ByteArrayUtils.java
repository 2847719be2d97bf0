/*
 * Byte-array copy and compare helpers. Each stops at the smallest of the requested length and the
 * room left in either array, instead of throwing for a short array.
 */
package com.pax.poslinkperipheries.internal;

public class ByteArrayUtils {
    public static void copy(byte[] des, byte[] source, int len) {
        copyRange(des, 0, source, 0, len);
    }

    public static void copy(byte[] des, int start, byte[] source, int len) {
        copyRange(des, start, source, 0, len);
    }

    public static void copyAt(byte[] des, byte[] source, int start, int len) {
        copyRange(des, 0, source, start, len);
    }

    public static void copyRange(byte[] des, int dstart, byte[] source, int sstart, int len) {
        // Example: des of length 4, dstart 2, source of length 10 and len 5 copies only 2 bytes. A
        // negative start still indexes below zero and throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < len && i < des.length - dstart && i < source.length - sstart; ++i) {
            des[i + dstart] = source[i + sstart];
        }
    }

    public static int compare(byte[] buf1, int start, byte[] buf2, int len) {
        return compareRange(buf1, start, buf2, 0, len);
    }

    public static int compareRange(byte[] buf1, int start1, byte[] buf2, int start2, int len) {
        for (int i = 0; i < len && i < buf1.length - start1 && i < buf2.length - start2; ++i) {
            // Bytes compare as signed values, so 0x80 sorts below 0x01. The result is 0 whenever
            // the compared prefix matches, even if len runs past either array.
            if (buf1[i + start1] < buf2[i + start2]) {
                return -1;
            } else if (buf1[i + start1] > buf2[i + start2]) {
                return 1;
            }
        }
        return 0;
    }
}
