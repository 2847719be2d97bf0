/*
 * Wraps a reflectively loaded com.pax.api.PiccManager behind PiccApi, with one method per manager
 * call. getInstance keeps a single reader built from the application context; the constructor
 * obtains the manager singleton, the PICC_PARA model class and the method handles, logging and
 * swallowing any failure. On failure, each operation reads the integer exceptionCode field from
 * the exception's cause, maps it through toPiccException and throws a PiccException. readValue
 * also copies the detected card's public fields into a PiccCardData.
 */
package com.pax.poslinkperipheries.internal;

import android.content.Context;

import com.pax.poscomm.posapi.peripheries.NeptuneBase;
import com.pax.poscomm.utils.CommLog;
import com.pax.poslinkperipheries.mifare.EPiccException;
import com.pax.poslinkperipheries.mifare.PiccException;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Picc reader
 */

public class PiccReader implements PiccApi {

    /**
     * Set by getInstance on its first call with a non-null context.
     */
    public static PiccReader instance;
    public Object piccInstance;
    /**
     * Model class for piccSetup's parameter object; setKeyType creates a fresh instance of it on
     * each call.
     */
    public Class<?> piccParaClass;
    public Method readBlockMethod;
    public Method m1AuthorityMethod;
    public Method m1OperateMethod;
    public Method writeBlockMethod;
    public Method piccCloseMethod;
    public Method piccOpenMethod;
    public Method piccDetectMethod;
    public Method piccCmdExchangeMethod;
    public Method piccSetupMethod;

    /**
     * A null context returns null and caches nothing, so a later call with a context still creates
     * the reader. Once the reader exists, later calls return it whatever context they pass.
     */
    public static synchronized PiccReader getInstance(Context context) {
        if (instance == null) {
            if (context != null) {
                instance = new PiccReader(context.getApplicationContext());
            } else {
                return null;
            }
        }
        return instance;
    }

    /**
     * Handles are resolved in order, and the first exception stops the rest, leaving that handle
     * and all later ones null. A later call through a null handle then throws inside the
     * operation's try and is reported as a PiccException.
     */
    public PiccReader(Context context) {
        try {
            ClassLoader loader = NeptuneBase.loadDex(context);
            Class<?> piccClass = loader.loadClass("com.pax.api.PiccManager");
            piccInstance = createPiccInstance(piccClass);
            piccParaClass = loader.loadClass("com.pax.api.model.PICC_PARA");
            readBlockMethod = piccClass.getMethod("m1ReadBlock", byte.class);
            m1AuthorityMethod = piccClass.getMethod("m1Authority", byte.class, byte.class, byte[].class, byte[].class);
            m1OperateMethod = piccClass.getMethod("m1Operate", byte.class, byte.class, byte[].class, byte.class);
            writeBlockMethod = piccClass.getMethod("m1WriteBlock", byte.class, byte[].class);
            piccCloseMethod = piccClass.getMethod("piccClose");
            piccOpenMethod = piccClass.getMethod("piccOpen");
            piccDetectMethod = piccClass.getMethod("piccDetect", byte.class);
            piccCmdExchangeMethod = piccClass.getMethod("piccCmdExchange", byte[].class, int.class);
            piccSetupMethod = piccClass.getMethod("piccSetup", byte.class, piccParaClass);
        } catch (Exception e) {
            CommLog.exceptionLog(e);
        }
    }

    public static Object createPiccInstance(Class<?> piccClass) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        Method getInstanceMethod = piccClass.getMethod("getInstance");
        return getInstanceMethod.invoke(null);
    }

    /**
     * Reads the public int field exceptionCode of the given throwable; a throwable without that
     * field, or a null one, gives -1.
     */
    public static int getExceptionCode(Throwable throwable) {
        try {
            return throwable.getClass().getField("exceptionCode").getInt(throwable);
        } catch (Exception e) {
            return -1;
        }
    }

    @Override
    public byte[] readBlock(byte blkNo) throws PiccException {
        try {
            return  (byte[])readBlockMethod.invoke(piccInstance, blkNo);
        } catch (Exception e) {
            e.printStackTrace();
            // For an InvocationTargetException the cause is what the manager method threw. A
            // NullPointerException from a null handle has no cause, so the code becomes -1, which
            // maps to INTERFACE_CHIP_DOES_NOT_EXIST_OR_ABNORMAL.
            throw new PiccException(toPiccException(getExceptionCode(e.getCause())));
        }
    }

    @Override
    public void writeBlock(byte blkNo, byte[] blkValue) throws PiccException {
        try {
            writeBlockMethod.invoke(piccInstance, blkNo, blkValue);
        } catch (Exception e) {
            throw new PiccException(toPiccException(getExceptionCode(e.getCause())));
        }
    }

    /**
     * halt is mapped to the manager's piccClose, and reset below to piccOpen.
     */
    @Override
    public void halt() throws PiccException {
        try {
            piccCloseMethod.invoke(piccInstance);
        } catch (Exception e) {
            throw new PiccException(toPiccException(getExceptionCode(e.getCause())));
        }
    }

    @Override
    public void reset() throws PiccException {
        try {
            piccOpenMethod.invoke(piccInstance);
        } catch (Exception e) {
            throw new PiccException(toPiccException(getExceptionCode(e.getCause())));
        }
    }

    /**
     * Passes keyType, blkNo, key and serial unchanged to m1Authority; a failure surfaces as the
     * mapped code, for example 24 becomes M1_CARD_AUTHENTICATION_FAILURE.
     */
    @Override
    public void authenticate(byte keyType, byte blkNo, byte[] key, byte[] serial) throws PiccException {
        try {
            m1AuthorityMethod.invoke(piccInstance, keyType, blkNo, key, serial);
        } catch (Exception e) {
            throw new PiccException(toPiccException(getExceptionCode(e.getCause())));
        }
    }

    /**
     * Forwards to m1Operate in the argument order cmdID, source block, value, target block.
     */
    @Override
    public void writeValue(byte cmdID, byte sourceBlkNo, byte[] transferValue, byte targetBlkNo) throws PiccException {
        try {
            m1OperateMethod.invoke(piccInstance, cmdID, sourceBlkNo, transferValue, targetBlkNo);
        } catch (Exception e) {
            throw new PiccException(toPiccException(getExceptionCode(e.getCause())));
        }
    }

    @Override
    public PiccCardData readValue(byte cardMode) throws PiccException {
        // Any other mode returns null without calling the manager.
        if(cardMode != PICC_CMD_TYPE_ISO14443_A){
            return null;
        }
        try {
            // The detect result is read by the public field names SerialInfo, Other, CardType and
            // CID; a null result or a null SerialInfo gives null rather than an exception.
            Object piccCardInfo = piccDetectMethod.invoke(piccInstance, cardMode);
            if(piccCardInfo == null) return null;
            Field serialInfoField = piccCardInfo.getClass().getField("SerialInfo");
            Field otherField = piccCardInfo.getClass().getField("Other");
            Field cardTypeField = piccCardInfo.getClass().getField("CardType");
            Field cidField = piccCardInfo.getClass().getField("CID");
            byte[] serialInfo = (byte[]) serialInfoField.get(piccCardInfo);
            if(serialInfo == null) return null;
            byte[] other = (byte[])otherField.get(piccCardInfo);
            // Field.get boxes the byte field, and the cast unboxes it; a field of another type
            // throws ClassCastException, whose null cause maps to -1.
            byte cardType = (byte) cardTypeField.get(piccCardInfo);
           byte cid = (byte) cidField.get(piccCardInfo);
            return new PiccCardData(serialInfo, cardType, cid,other);
        } catch (Exception e) {
            throw new PiccException(toPiccException(getExceptionCode(e.getCause())));
        }
    }



    @Override
    public byte[] transceive(byte[] sendBuf, int timeOut) throws PiccException {
        try {
            // Sends sendBuf with the given timeout through piccCmdExchange and returns its reply
            // bytes as received.
            return (byte[])piccCmdExchangeMethod.invoke(piccInstance, sendBuf, timeOut);
        } catch (Exception e) {
            throw new PiccException(toPiccException(getExceptionCode(e.getCause())));
        }
    }

    /**
     * Builds a fresh PICC_PARA through its public no-argument constructor and sets its two
     * exchange fields from params. It then calls piccSetup with keyType and that object. A null
     * params throws inside the try and is reported as a mapped PiccException.
     */
    @Override
    public void setKeyType(byte keyType, PiccCmdExchangeParams params) throws PiccException {
        try {
            Object piccParaInstance = piccParaClass.getConstructor().newInstance();
            piccParaClass.getField("picc_cmd_exchange_set_w").set(piccParaInstance, params.getCmdExchangeW());
            piccParaClass.getField("picc_cmd_exchange_set_val").set(piccParaInstance, params.getCmdExchangeVal());
            piccSetupMethod.invoke(piccInstance,keyType,piccParaInstance);
        } catch (Exception e) {
            throw new PiccException(toPiccException(getExceptionCode(e.getCause())));
        }

    }

    /**
     * Translates a manager error code into an EPiccException; codes that are not listed, including
     * 0, fall back to DEVICES_ERR_UNEXPECTED.
     */
    public final EPiccException toPiccException(int errCode) {
        switch (errCode) {
            case 1:
                return EPiccException.PARAMETER_ERROR;
            case 2:
                return EPiccException.RF_MODULE_CLOSE;
            case 3:
                return EPiccException.NOT_DETECT_CARD;
            case 4:
                return EPiccException.COMMUNICATION_CONFLICT;
            case 5:
                return EPiccException.PROTOCOL_ERROR_DATA;
            case 19:
                return EPiccException.CARD_NO_ACTIVATION;
            case 20:
                return EPiccException.MULTI_CARD_CONFLICT;
            case 21:
                return EPiccException.NO_RESPONSE_TIMEOUT;
            case 22:
                return EPiccException.PROTOCOL_ERROR;
            case 23:
                return EPiccException.COMMUNICATION_TRANSMISSION_ERROR;
            case 24:
                return EPiccException.M1_CARD_AUTHENTICATION_FAILURE;
            case 25:
                return EPiccException.SECTOR_IS_NOT_CERTIFIED;
            case 26:
                return EPiccException.VALUE_BLOCK_FORMAT_ERROR;
            case 27:
                return EPiccException.CARD_IS_STILL_IN_SENSING_AREA;
            case 28:
                return EPiccException.CARD_STATUS_ERROR;
            // 0x22 is 34, a separate code from the decimal 22 above.
            case 0x22:
                return EPiccException.UNKNOWN_ERROR;
            // -1 is also what getExceptionCode returns when no code can be read.
            case -1:
                return EPiccException.INTERFACE_CHIP_DOES_NOT_EXIST_OR_ABNORMAL;

            case 97:
                return EPiccException.DEVICES_ERR_UNEXPECTED;
            case 98:
                return EPiccException.DEVICES_ERR_INVALID_ARGUMENT;
            case 99:
                return EPiccException.DEVICES_ERR_CONNECT;
            case 100:
                return EPiccException.DEVICES_ERR_NO_SUPPORT;
            case 101:
                return EPiccException.DEVICES_ERR_NO_PERMISSION;
            case 102:
                return EPiccException.RPC_BUSY;
            default:
                return EPiccException.DEVICES_ERR_UNEXPECTED;
        }
    }

    // Only this detect mode is supported
    private static final byte PICC_CMD_TYPE_ISO14443_A = 0x4D;

    /**
     * Carries the two byte values that setKeyType copies into the PICC_PARA fields
     * picc_cmd_exchange_set_w and picc_cmd_exchange_set_val.
     */
    public static class PiccCmdExchangeParams {

        public byte cmdExchangeW;

        public byte cmdExchangeVal;

        public byte getCmdExchangeW() {
            return cmdExchangeW;
        }

        public void setCmdExchangeW(byte cmdExchangeW) {
            this.cmdExchangeW = cmdExchangeW;
        }

        public byte getCmdExchangeVal() {
            return cmdExchangeVal;
        }

        public void setCmdExchangeVal(byte cmdExchangeVal) {
            this.cmdExchangeVal = cmdExchangeVal;
        }

    }

    /**
     * Non-static inner class, so each instance needs an enclosing PiccReader.
     */
    public class PiccCardInfo{

        public byte[] serialNo;
        public byte cardType;
        public byte cid;
        public byte[] other;

        /**
         * Keeps only the first byte of cardType and of CID; an empty array for either throws
         * ArrayIndexOutOfBoundsException, and a null one throws NullPointerException.
         */
        public PiccCardInfo(byte[] cardType, byte[] serialNo, byte[] CID, byte[] other) {
            this.cardType = cardType[0];
            this.serialNo = serialNo;
            this.cid = CID[0];
            this.other = other;
        }

        public byte[] getSerialNo() {
            return serialNo;
        }
    }
}
