/*
 * Bridges to com.pax.api.IccManager by reflection for the contact card reader. The constructor
 * loads IccManager and the device's APDU_SEND and APDU_RESP model classes, gets the singleton and
 * resolves each Method once. Each call that takes a slot first rejects slot 0 with ICC_ERR_CHANNEL
 * and then invokes the device. A PaxIccException is rethrown as is; any other failure is logged
 * and mapped from the cause's exceptionCode. APDU exchanges convert ApduSendInfo into an APDU_SEND
 * instance and read the returned APDU_RESP fields back into ApduRespInfo.
 */
package com.pax.poslinkperipheries.internal;

import android.content.Context;

import com.pax.poscomm.posapi.peripheries.NeptuneBase;
import com.pax.poscomm.utils.CommLog;
import com.pax.poslinkperipheries.icc.ApduRespInfo;
import com.pax.poslinkperipheries.icc.ApduSendInfo;
import com.pax.poslinkperipheries.icc.EIccPaxException;
import com.pax.poslinkperipheries.icc.PaxIccException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class IccReflector {
    public Class<?> apduRespClass; // APDU_RESP类
    public Class<?> apduSendClass; // APDU_SEND类

    /**
     * Device singleton; stays null if getInstance or an earlier load failed.
     */
    public Object iccManager;

    public Method iccInitMethod;
    public Method iccCloseMethod;
    public Method iccLightMethod;
    public Method iccDetectMethod;
    public Method iccAutoRespMethod;
    public Method iccIsoCommandMethod;

    public IccReflector(Context context) {
        try {
            ClassLoader dexLoader = NeptuneBase.loadDex(context);
            Class<?> iccManagerClass = dexLoader.loadClass("com.pax.api.IccManager");
            apduRespClass = dexLoader.loadClass("com.pax.api.model.APDU_RESP");
            // The model classes are loaded before the lookups because the iccIsoCommand signature
            // needs apduSendClass.
            apduSendClass = dexLoader.loadClass("com.pax.api.model.APDU_SEND");

            iccManager =  iccManagerClass.getMethod("getInstance").invoke(null);
            iccInitMethod = iccManagerClass.getMethod("iccInit", byte.class);
            iccCloseMethod = iccManagerClass.getMethod("iccClose", byte.class);
            iccDetectMethod = iccManagerClass.getMethod("iccDetect", byte.class);
            iccLightMethod = iccManagerClass.getMethod("iccLight", byte.class);
            iccAutoRespMethod = iccManagerClass.getMethod("iccAutoResp", byte.class, byte.class);
            // If any lookup throws, the remaining fields stay null. Calls through a null Method
            // then throw NullPointerException, which has no cause, so getExceptionCode returns -1
            // and the error becomes DEVICES_ERR_UNEXPECTED.
            iccIsoCommandMethod = iccManagerClass.getMethod("iccIsoCommand", byte.class, apduSendClass);

        } catch (Exception e) {
            CommLog.exceptionLog(e);
        }
    }


    /**
     * Reads the public int exceptionCode of the device exception, or returns -1 when there is no
     * cause or no readable field.
     */
    public static int getExceptionCode(Throwable cause) {
        try {
            Field field = cause.getClass().getField("exceptionCode");
            return field.getInt(cause);
        } catch (Exception e) {
            return -1;
        }
    }

    public byte[] init(byte slot) throws PaxIccException {
        try {
            // The check sits inside try, so its exception passes through the dedicated
            // PaxIccException clause.
            if (isChannelInvalid(slot)) {
                throw new PaxIccException(EIccPaxException.ICC_ERR_CHANNEL);
            }
            return (byte[]) iccInitMethod.invoke(iccManager, slot);
        } catch (PaxIccException pe) {
            throw pe;
        } catch (Exception e) {
            CommLog.exceptionLog(e);
            throw new PaxIccException(toIccException(getExceptionCode(e.getCause())));
        }
    }

    public void close(byte slot) throws PaxIccException {
        try {
            if (isChannelInvalid(slot)) {
                throw new PaxIccException(EIccPaxException.ICC_ERR_CHANNEL);
            }
            iccCloseMethod.invoke(iccManager, slot);
        } catch (PaxIccException pe) {
            throw pe;
        } catch (Exception e) {
            CommLog.exceptionLog(e);
            throw new PaxIccException(toIccException(getExceptionCode(e.getCause())));
        }
    }

    public boolean detect(byte slot) throws PaxIccException {
        try {
            if (isChannelInvalid(slot)) {
                throw new PaxIccException(EIccPaxException.ICC_ERR_CHANNEL);
            }
            // The device result is cast to Boolean and unboxed; a null result throws and is
            // reported as a device error.
            return (boolean) iccDetectMethod.invoke(iccManager, slot);
        } catch (PaxIccException pe) {
            throw pe;
        } catch (Exception e) {
            CommLog.exceptionLog(e);
            throw new PaxIccException(toIccException(getExceptionCode(e.getCause())));
        }
    }

    /**
     * This call takes no slot, so there is no channel check; POSLinkIcc passes 1 for on and 0 for
     * off.
     */
    public void light(byte ucOnOff) throws PaxIccException {
        try {
            iccLightMethod.invoke(iccManager, ucOnOff);
        } catch (Exception e) {
            CommLog.exceptionLog(e);
            throw new PaxIccException(toIccException(getExceptionCode(e.getCause())));
        }
    }

    public void autoResp(byte slot, boolean isAutoResp) throws PaxIccException {
        try {
            if (isChannelInvalid(slot)) {
                throw new PaxIccException(EIccPaxException.ICC_ERR_CHANNEL);
            }
            // The device expects a byte flag, so the boolean is sent as 1 or 0.
            iccAutoRespMethod.invoke(iccManager, slot, (byte) (isAutoResp ? 1 : 0));
        } catch (PaxIccException pe) {
            throw pe;
        } catch (Exception e) {
            CommLog.exceptionLog(e);
            throw new PaxIccException(toIccException(getExceptionCode(e.getCause())));
        }
    }

    public ApduRespInfo isoCommandByApdu(byte slot, ApduSendInfo apduSendInfo) throws PaxIccException {
        try {
            if (isChannelInvalid(slot)) {
                throw new PaxIccException(EIccPaxException.ICC_ERR_CHANNEL);
            }
            Object oApduSend = toApduSendObject(apduSendInfo);
            // The device returns an APDU_RESP object. toApduRespInfo returns null on any
            // reflection failure, so this method can return null without throwing.
            Object oApduRespInfo = iccIsoCommandMethod.invoke(iccManager, slot, oApduSend);
            return toApduRespInfo(oApduRespInfo);
        } catch (PaxIccException pe) {
            throw pe;
        } catch (Exception e) {
            CommLog.exceptionLog(e);
            throw new PaxIccException(toIccException(getExceptionCode(e.getCause())));
        }
    }

    /**
     * Builds APDU_SEND through its (byte[], byte[], short, short) constructor, narrowing the int
     * getters back to short. A failure here is a PaxIccException, which isoCommandByApdu passes up
     * unchanged.
     */
    public final Object toApduSendObject(ApduSendInfo apduSendInfo) throws PaxIccException {
        try {
            Constructor<?> constructor = apduSendClass.getConstructor(byte[].class, byte[].class, short.class, short.class);
            return constructor.newInstance(apduSendInfo.getCommand(),apduSendInfo.getDataIn(),(short) apduSendInfo.getLc(),(short) apduSendInfo.getLe());
        } catch (Exception e) {
            CommLog.exceptionLog(e);
            throw new PaxIccException(toIccException(getExceptionCode(e.getCause())));
        }
    }

    public final ApduRespInfo toApduRespInfo(Object apduResp) {
        try {
            // Fields are looked up by their exact public names on the response's runtime class.
            Field f_swa = apduResp.getClass().getField("SWA");
            Field f_swb = apduResp.getClass().getField("SWB");
            Field f_dataOut = apduResp.getClass().getField("DataOut");
            Field f_lenOut = apduResp.getClass().getField("LenOut");
            // LenOut is read as an Object, cast to Short and unboxed, so a LenOut of any other
            // type throws ClassCastException and the method returns null. The short is then
            // widened to the int parameter.
            return new ApduRespInfo(f_swa.getByte(apduResp),f_swb.getByte(apduResp),
                   (byte[]) f_dataOut.get(apduResp),(short) f_lenOut.get(apduResp));

        } catch (Exception e) {
            CommLog.exceptionLog(e);
            return null;
        }
    }

    /**
     * Slot 0 is the only slot rejected; every other value, including negative bytes, goes to the
     * device.
     */
    public final boolean isChannelInvalid(byte slot) {
        byte serialPortSlotNum = 0;
        return slot == serialPortSlotNum;
    }

    /**
     * Maps device codes: -2 to ICC_ERR_PULLOUT_CARD (whose own errCode is 2), 1 and 3 to 7 to the
     * matching errors, and 97 to 102 to the general device errors. -1, 2, 8 and every other
     * unlisted value become DEVICES_ERR_UNEXPECTED.
     */
    public final EIccPaxException toIccException(int exceptionCode) {
        EIccPaxException e;
        switch (exceptionCode) {
            case -2:
                e = EIccPaxException.ICC_ERR_PULLOUT_CARD;

                break;
            case 1:
                e = EIccPaxException.ICC_ERR_TIMEOUT;

                break;
            case 3:
                e = EIccPaxException.ICC_ERR_PARITY;

                break;
            case 4:
                e = EIccPaxException.ICC_ERR_CHANNEL;

                break;
            case 5:
                e = EIccPaxException.ICC_ERR_DATA_LEN;

                break;
            case 6:
                e = EIccPaxException.ICC_ERR_PROTOCOL;

                break;
            case 7:
                e = EIccPaxException.ICC_ERR_NO_RESET;

                break;
            case 97:
                e = EIccPaxException.DEVICES_ERR_UNEXPECTED;

                break;
            case 98:
                e = EIccPaxException.DEVICES_ERR_INVALID_ARGUMENT;

                break;
            case 99:
                e = EIccPaxException.DEVICES_ERR_CONNECT;

                break;
            case 100:
                e = EIccPaxException.DEVICES_ERR_NO_SUPPORT;

                break;
            case 101:
                e = EIccPaxException.DEVICES_ERR_NO_PERMISSION;

                break;
            case 102:
                e = EIccPaxException.ERROR_DISABLED;
                break;
            default:
                e = EIccPaxException.DEVICES_ERR_UNEXPECTED;

                break;
        }
        return e;
    }
}
