/*
 * Holds the result of a peripheral operation as a six-digit code string plus a readable message.
 * The code constants are paired with message constants in CODE_MSG_MAP. The one-argument
 * constructor fills the message from the code and falls back to "Unknown Error" for codes missing
 * from the map. The two-argument constructor stores whatever pair the caller gives, with no
 * lookup.
 */
package com.pax.poslinkperipheries;

import java.util.HashMap;
import java.util.Map;

public class ProcessResult {
    /**
     * Codes starting 2099 cover the printer, cash drawer and scanner, 2010 covers Bluetooth, and
     * 2000/2001 are general device errors.
     */
    public final static String CODE_OK = "000000";
    public final static String CODE_NOT_SUPPORT = "209900";
    public final static String CODE_CASH_DRAWER_ERROR = "209901";
    public final static String CODE_OPEN_SCANNER_FAIL = "209902";
    public final static String CODE_PRINTER_IS_BUSY = "209903";
    public final static String CODE_OUT_OF_PAPER = "209904";
    public final static String CODE_FORMAT_OF_PRINT_DATA_ERROR = "209905";
    public final static String CODE_PRINTER_MALFUNCTIONS = "209906";
    public final static String CODE_PRINTER_OVER_HEATS = "209907";
    public final static String CODE_PRINTER_VOLTAGE_TOO_LOW = "209908";
    public final static String CODE_PRINTING_IS_UNFINISHED = "209909";
    public final static String CODE_PRINTER_NOT_INSTALLED_FONT = "209910";
    public final static String CODE_DATA_PACKAGE_TOO_LONG = "209911";
    public final static String CODE_ILLEGAL_ARGUMENT = "209912";
    public final static String CODE_COVER_OPEN = "209913";
    public final static String CODE_CUTTER_JAM = "209914";
    public final static String CODE_ERROR_UNSUPPORTED_ENCODING = "209915";
    public final static String CODE_FONT_FORMAT_ERR = "209916";
    public final static String CODE_FONT_NOT_EXIST = "209917";
    /**
     * CODE_PRINTER_BAR_ERROR has no message constant and no map entry. new
     * ProcessResult(CODE_PRINTER_BAR_ERROR) therefore gets the message "Unknown Error".
     */
    public final static String CODE_PRINTER_BAR_ERROR = "209918";
    public final static String CODE_BLUETOOTH_ERR_CONN = "201001";
    public final static String CODE_BLUETOOTH_ERR_RECV = "201002";
    public final static String CODE_BLUETOOTH_ERR_SEND = "201003";

    /**
     * Its message "Unknown error" differs in case from the "Unknown Error" fallback the
     * constructor uses for unmapped codes. Comparing message strings cannot tell the two cases
     * apart reliably.
     */
    public final static String CODE_UNKNOWN_ERROR = "199999";

    /**
     * The last three digits of these five codes match EBaseSystemException codes 98 to 102, with
     * the same meanings. For example, 200099 is a connect error and 200102 means the module is
     * disabled.
     */
    public final static String CODE_CONN_ERROR = "200099";
    public final static String CODE_ERR_INVALID_ARGUMENT = "200098";
    public final static String CODE_NO_PERMISSION_ERROR = "200101";
    public final static String CODE_NO_SUPPORT_ERROR = "200100";
    public static final String CODE_RPC_BUSY = "200102";

    public final static String MESSAGE_OK = "OK";
    public final static String MESSAGE_NOT_SUPPORT = "Not supported on this device";
    public final static String MESSAGE_CASH_DRAWER_ERROR = "Failed to open drawer";
    public final static String MESSAGE_OPEN_SCANNER_FAIL = "Open scanner fail";
    public final static String MESSAGE_PRINTER_IS_BUSY = "Printer is busy";
    public final static String MESSAGE_OUT_OF_PAPER = "Out of paper";
    public final static String MESSAGE_FORMAT_OF_PRINT_DATA_ERROR = "Print data packet format error";
    public final static String MESSAGE_PRINTER_MALFUNCTIONS = "Printer malfunction";
    public final static String MESSAGE_PRINTER_OVER_HEATS = "Printer overheating";
    public final static String MESSAGE_PRINTER_VOLTAGE_TOO_LOW = "Printer voltage is too low";
    public final static String MESSAGE_PRINTING_IS_UNFINISHED = "Printing is unfinished";
    public final static String MESSAGE_PRINTER_NOT_INSTALLED_FONT = "Font library not installed";
    public final static String MESSAGE_DATA_PACKAGE_TOO_LONG = "Data package is too long";
    public final static String MESSAGE_ILLEGAL_ARGUMENT = "Illegal Argument";
    public final static String MESSAGE_COVER_OPEN = "Cover is open";
    public final static String MESSAGE_CUTTER_JAM = "Cut jam error";
    public final static String MESSAGE_ERROR_UNSUPPORTED_ENCODING = "Unsupported encoding";
    public final static String MESSAGE_FONT_FORMAT_ERR = "Font file format error";
    public final static String MESSAGE_FONT_NOT_EXIST = "Font does not exist";
    public final static String MESSAGE_BLUETOOTH_ERR_CONN = "Bluetooth connection failed";
    public final static String MESSAGE_BLUETOOTH_ERR_RECV = "Bluetooth failed to receive data";
    public final static String MESSAGE_BLUETOOTH_ERR_SEND = "Bluetooth failed to send data";

    public final static String MESSAGE_UNKNOWN_ERROR = "Unknown error";
    public final static String MESSAGE_CONN_ERROR = "Connect error";
    public final static String MESSAGE_ERR_INVALID_ARGUMENT = "Invalid argument";
    public final static String MESSAGE_NO_PERMISSION_ERROR = "Permission denied";
    public final static String MESSAGE_NO_SUPPORT_ERROR = "Execution error. May not support";
    public static final String MESSAGE_RPC_BUSY = "Module disabled";

    /**
     * Uses an anonymous HashMap subclass filled by an instance initializer. It holds 28 entries,
     * so the initial capacity of 18 is only a hint and the map grows while it is filled. The map
     * is public and mutable. Any later put or remove changes what the one-argument constructor
     * returns for that code.
     */
    public final static Map<String, String> CODE_MSG_MAP = new HashMap<String, String>(18) {
        {
            put(CODE_OK, MESSAGE_OK);
            put(CODE_NOT_SUPPORT, MESSAGE_NOT_SUPPORT);
            put(CODE_CASH_DRAWER_ERROR, MESSAGE_CASH_DRAWER_ERROR);
            put(CODE_OPEN_SCANNER_FAIL, MESSAGE_OPEN_SCANNER_FAIL);
            put(CODE_PRINTER_IS_BUSY, MESSAGE_PRINTER_IS_BUSY);
            put(CODE_OUT_OF_PAPER, MESSAGE_OUT_OF_PAPER);
            put(CODE_FORMAT_OF_PRINT_DATA_ERROR, MESSAGE_FORMAT_OF_PRINT_DATA_ERROR);
            put(CODE_PRINTER_MALFUNCTIONS, MESSAGE_PRINTER_MALFUNCTIONS);
            put(CODE_PRINTER_OVER_HEATS, MESSAGE_PRINTER_OVER_HEATS);
            put(CODE_PRINTER_VOLTAGE_TOO_LOW, MESSAGE_PRINTER_VOLTAGE_TOO_LOW);
            put(CODE_PRINTING_IS_UNFINISHED, MESSAGE_PRINTING_IS_UNFINISHED);
            put(CODE_PRINTER_NOT_INSTALLED_FONT, MESSAGE_PRINTER_NOT_INSTALLED_FONT);
            put(CODE_DATA_PACKAGE_TOO_LONG, MESSAGE_DATA_PACKAGE_TOO_LONG);
            put(CODE_ILLEGAL_ARGUMENT, MESSAGE_ILLEGAL_ARGUMENT);
            put(CODE_CONN_ERROR, MESSAGE_CONN_ERROR);
            put(CODE_ERR_INVALID_ARGUMENT, MESSAGE_ERR_INVALID_ARGUMENT);
            put(CODE_NO_PERMISSION_ERROR, MESSAGE_NO_PERMISSION_ERROR);
            put(CODE_NO_SUPPORT_ERROR, MESSAGE_NO_SUPPORT_ERROR);
            put(CODE_RPC_BUSY, MESSAGE_RPC_BUSY);
            put(CODE_COVER_OPEN, MESSAGE_COVER_OPEN);
            put(CODE_CUTTER_JAM, MESSAGE_CUTTER_JAM);
            put(CODE_ERROR_UNSUPPORTED_ENCODING, MESSAGE_ERROR_UNSUPPORTED_ENCODING);
            put(CODE_FONT_FORMAT_ERR, MESSAGE_FONT_FORMAT_ERR);
            put(CODE_FONT_NOT_EXIST, MESSAGE_FONT_NOT_EXIST);
            put(CODE_UNKNOWN_ERROR, MESSAGE_UNKNOWN_ERROR);
            put(CODE_BLUETOOTH_ERR_CONN, MESSAGE_BLUETOOTH_ERR_CONN);
            put(CODE_BLUETOOTH_ERR_RECV, MESSAGE_BLUETOOTH_ERR_RECV);
            put(CODE_BLUETOOTH_ERR_SEND, MESSAGE_BLUETOOTH_ERR_SEND);
        }
    };
    /**
     * The fields are public and mutable. A result can be changed after construction, and the
     * getters return the current values.
     */
    public String code;
    public String message;

    /**
     * Traced examples: "209904" gives "Out of paper", and "123" gives "Unknown Error". A null code
     * also gives "Unknown Error", because the map holds no null key, and the code itself stays
     * null.
     */
    public ProcessResult(String code) {
        this.code = code;
        message = CODE_MSG_MAP.get(code);
        if (message == null) {
            message = "Unknown Error";
        }
    }

    /**
     * Nothing is looked up or checked. The code need not be in CODE_MSG_MAP, and the message may
     * be null.
     */
    public ProcessResult(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
