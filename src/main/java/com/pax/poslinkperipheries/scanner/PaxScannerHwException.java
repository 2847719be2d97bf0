/*
 * Scanner hardware exception that passes the enum's code and message to PGeneralException under
 * the module name "SCANNERHW".
 */
package com.pax.poslinkperipheries.scanner;

import com.pax.poslinkperipheries.PGeneralException;

public class PaxScannerHwException extends PGeneralException {
    public static final String MODULE_NAME = "SCANNERHW";

    public PaxScannerHwException(EScannerHwException exception) {
        super(MODULE_NAME, exception.getErrCodeFromBasement(), exception.getErrMsg());
    }
}
