/*
 * Reports reader errors as the general exception under the "PICC" category, taking the code and
 * message from an EPiccException entry or parsing a string code.
 */
package com.pax.poslinkperipheries.mifare;

import com.pax.poscore.internal.util.PaxStringUtil;
import com.pax.poslinkperipheries.PGeneralException;

public class PiccException extends PGeneralException {

    public PiccException(EPiccException ePiccException){
        super("PICC",ePiccException.getErrCodeFromBasement(), ePiccException.getErrMsg());
    }

    public PiccException(String errno, String errmsg){
        super("PICC",PaxStringUtil.parseInt(errno), errmsg);
    }
}
