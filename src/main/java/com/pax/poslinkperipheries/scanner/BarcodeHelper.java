/*
 * Converts UPC numbers between the 8-digit compressed form and the 12-digit full form, working on
 * digit strings. convertUPCEtoUPCA expands the six middle digits by a pattern chosen from the last
 * of them and appends a check digit from computeCheckDigit. convertUPCAtoUPCE reverses those
 * patterns and copies the existing check digit instead of computing one. All methods are static
 * and share no state.
 */
package com.pax.poslinkperipheries.scanner;

public class BarcodeHelper {
    /**
     * Weights the first 11 characters by 1-based position, 7 at odd and 9 at even, and returns the
     * last digit of the sum. Needs at least 11 digit characters: shorter input throws
     * StringIndexOutOfBoundsException and a non-digit throws NumberFormatException. Example:
     * "01234500000" sums 0+9+14+27+28+45 = 123, giving "3".
     */
    public static String computeCheckDigit(final String strMsg) {
        int i;
        int sum = 0;

        for (i = 0; i < 11; i = i + 1) {
            if (isOddPosition(i + 1)) {
                sum += Integer.parseInt(strMsg.substring(i, i + 1)) * 7;
            } else {
                sum += Integer.parseInt(strMsg.substring(i, i + 1)) * 9;
            }
        }

        return String.valueOf(sum % 10);
    }

    public static boolean isOddPosition(final int num) {
        return (num % 2 != 0);
    }

    //****************************************************************************************************
    // UPC Expander Code
    //****************************************************************************************************

    public static String convertUPCEtoUPCA(final String upcE) {
        // Only the number system and the next six characters are read; an eighth character is
        // ignored and the check digit is always recomputed.
        if (upcE == null || upcE.length() < 7 || upcE.length() > 8) {
            return "";
        }

        final char numberSystem = upcE.charAt(0);
        if (numberSystem != '0' && numberSystem != '1') {
            return "";
        }

        final char[] c = new char[6];
        upcE.getChars(1, 7, c, 0);
        final StringBuilder ret = new StringBuilder(12);

        ret.append(upcE.charAt(0)); // upce num
        // Each branch yields 11 digits before the check digit. Example: "0123453" ends in '3',
        // giving "0" + "123" + "00000" + "45" = "01230000045", whose computed check digit 1 makes
        // "012300000451".
        switch (c[5]) {
            case '0':
            case '1':
            case '2':
                ret.append(c, 0, 2);
                ret.append(c[5]);
                ret.append("0000");
                ret.append(c, 2, 3);
                break;
            case '3':
                ret.append(c, 0, 3);
                ret.append("00000");
                ret.append(c, 3, 2);
                break;
            case '4':
                ret.append(c, 0, 4);
                ret.append("00000");
                ret.append(c[4]);
                break;
            default:
                ret.append(c, 0, 5);
                ret.append("0000");
                ret.append(c[5]);
                break;
        }
        ret.append(computeCheckDigit(ret.toString()));
        return ret.toString();
    }

    public static String convertUPCAtoUPCE(String upcA) {
        String upcE = "";
        if (upcA == null || upcA.length() > 12) {
            return "";
        }
        // Shorter input is left-padded with zeros to 12 digits, so an empty string becomes twelve
        // zeros and converts to "00000000".
        if (upcA.length() < 12) {
            String fillString = "000000000000" + upcA;
            upcA = fillString.substring(fillString.length() - 12, fillString.length());
        }

        char numberSystem = upcA.charAt(0);
        if (numberSystem != '0' && numberSystem != '1') {
            return "";
        }
        // Branch order matters, because "000", "100" and "200" would also pass the "00" test
        // below. Each branch yields six digits and needs the product digits it drops to be zero.
        // The check digit is copied, not recomputed.
        if ((upcA.substring(3, 6).equals("000") || upcA.substring(3, 6).equals("100") || upcA.substring(3, 6).equals("200"))
                && upcA.substring(6, 8).equals("00")) {
            upcE = upcA.substring(1, 3) + upcA.substring(8, 11) + upcA.substring(3, 4);
        } else if (upcA.substring(4, 6).equals("00") && upcA.substring(6, 9).equals("000")) {
            upcE = upcA.substring(1, 4) + upcA.substring(9, 11) + '3';
        } else if (upcA.substring(5, 6).equals("0") && upcA.substring(6, 10).equals("0000")) {
            upcE = upcA.substring(1, 5) + upcA.substring(10, 11) + '4';
        } else if (upcA.charAt(10) >= '5' && upcA.substring(6, 10).equals("0000")) {
            upcE = upcA.substring(1, 6) + upcA.substring(10, 11);
        } else {
            return "";
        }
        // Example: "012300000451" fails the first test, passes the "00" and "000" test, builds
        // "123453" and returns "01234531".
        char checkDigit = upcA.charAt(upcA.length() - 1);
        return numberSystem + upcE + checkDigit;
    }
}
