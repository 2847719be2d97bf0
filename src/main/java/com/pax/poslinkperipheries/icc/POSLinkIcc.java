/*
 * Public entry point for the contact card reader. It is a lazily created singleton that forwards
 * each call to one IccReflector, which calls the device by reflection and turns failures into
 * PaxIccException.
 */
package com.pax.poslinkperipheries.icc;

import android.content.Context;

import com.pax.poslinkperipheries.internal.IccReflector;

public class POSLinkIcc {

    public IccReflector reflector;
    public static POSLinkIcc instance = null;

    public POSLinkIcc(Context context) {
        reflector = new IccReflector(context);
    }

    /**
     * Synchronized so that concurrent first calls build only one IccReflector; the context passed
     * on later calls is ignored.
     */
    public static synchronized POSLinkIcc getInstance(Context context) {
        if (instance == null) {
            instance = new POSLinkIcc(context);
        }
        return instance;
    }

    public byte[] init(byte slot) throws PaxIccException {
        return reflector.init(slot);
    }

    public void close(byte slot) throws PaxIccException {
        reflector.close(slot);
    }

    public void autoResp(byte slot, boolean isAutoResp) throws PaxIccException {
        reflector.autoResp(slot, isAutoResp);
    }

    public boolean detect(byte slot) throws PaxIccException {
        return reflector.detect(slot);
    }

    /**
     * Converts the flag to the byte 1 or 0 that the device method takes.
     */
    public void light(boolean onOff) throws PaxIccException {
        reflector.light((byte) (onOff ? 1 : 0));
    }

    public ApduRespInfo isoCommandByApdu(byte slot, ApduSendInfo apduSendInfo) throws PaxIccException {
        return reflector.isoCommandByApdu(slot, apduSendInfo);
    }
}
