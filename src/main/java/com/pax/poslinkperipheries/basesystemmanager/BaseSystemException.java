/*
 * Wraps an EBaseSystemException entry as a PGeneralException tagged "BaseSystem", carrying that
 * entry's number and message.
 */
package com.pax.poslinkperipheries.basesystemmanager;

import com.pax.poslinkperipheries.PGeneralException;

public class BaseSystemException extends PGeneralException {
    public static final String MODULE_NAME = "BaseSystem";

    public BaseSystemException(final EBaseSystemException ex) {
        super(MODULE_NAME, ex.getErrCodeFromBasement(), ex.getErrMsg());
    }
}
