/*
 * Exception for card reader errors, tagged with module "ICC" and carrying the code and English
 * message of an EIccPaxException constant.
 */
package com.pax.poslinkperipheries.icc;

import com.pax.poslinkperipheries.PGeneralException;

public class PaxIccException extends PGeneralException {
    public static final String MODULE_TAG = "ICC";

    public PaxIccException(EIccPaxException exception) {
        super(MODULE_TAG, exception.getErrCodeFromBasement(), exception.getErrMsg());
    }
}
