/*
 * Barcode format names: UPC and the 23 names from CODE39 to POSTAL are the keys of
 * POSLinkScanDecoder.formatCodes, and UPC_A and UPC_E are aliases of UPC produced by
 * normalizeFormat. Lookups are exact string matches, so a value such as "CodaBar" must be passed
 * in this case.
 */
package com.pax.poslinkperipheries.scanner;

/**
 * Define barcode/format for pass into.
 */
public interface ScanCodeFormat {
    String UPC = "UPC";
    String UPC_A = "UPC-A";
    String UPC_E = "UPC-E";
    String CODE39 = "C39";
    String CODE_128 = "C128";
    String CODE_2TO5_INTERLEAVED = "I25";
    String CODE93 = "C93";
    String GS1_DATABAR = "GS1 DATABAR";
    String MSI = "MSI";
    String CODEBLOCK_F = "CODEBLOCK F";
    String PDF417 = "PDF417";
    String MICROPDF = "MICROPDF";
    String MAXICODE = "MAXICODE";
    String QR_CODE = "QR CODE";
    String DATA_MATRIX = "DATA MATRIX";
    String AZTEC = "AZTEC";
    String HAXIN = "HAXIN";
    String MATRIX_25 = "MATRIX 25";
    String TRIOPTIC = "TRIOPTIC";
    String STRAIGHT_25 = "STRAIGHT 25";
    String TELEPEN = "TELEPEN";
    String C11 = "C11";
    String NEC25 = "NEC25";
    String CODABAR = "CodaBar";
    String HK25 = "HK25";
    String POSTAL = "POSTAL";
    // the following are not used by decoder
    String CHINAPOST = "CHINAPOST";
    String EAN_8 = "EAN-8";
    String EAN_13 = "EAN-13";
    String US_POSTAL = "US POSTAL";
}
