package com.pax.poslinkperipheries.scanner;

import com.pax.poslinkperipheries.PGeneralException;

public class PaxScannerHwException extends PGeneralException {
    public static final String MODULE_NAME = "SCANNERHW";

    /**
     * Tags the error with module "SCANNERHW" and the enum's code and message.
     */
    public PaxScannerHwException(EScannerHwException EScannerHwException) {
        super(MODULE_NAME, EScannerHwException.getErrCodeFromBasement(), EScannerHwException.getErrMsg());
    }
}
