package com.pax.poscore.internal.util;

/**
 * Replaces the POS core library's string helpers.
 */
public class PaxStringUtil {
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * The decimal value of s, or 0 when s is not a number.
     */
    public static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
