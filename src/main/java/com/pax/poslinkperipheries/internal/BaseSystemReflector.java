/*
 * Implements BaseSystemApi by calling com.pax.api.BaseSystemManager through reflection. The
 * constructor loads the class, gets its singleton and looks up every Method once; the API methods
 * then only invoke them on target. Device failures arrive wrapped in InvocationTargetException.
 * The code reads a public exceptionCode field from the cause and maps it through
 * toBaseSystemException into a BaseSystemException. If construction fails partway, the error is
 * only logged and the remaining fields stay null.
 */
package com.pax.poslinkperipheries.internal;

import android.content.Context;

import com.pax.poscomm.posapi.peripheries.NeptuneBase;
import com.pax.poscomm.utils.CommLog;
import com.pax.poslinkperipheries.basesystemmanager.BaseSystemException;
import com.pax.poslinkperipheries.basesystemmanager.BaseSystemManager;
import com.pax.poslinkperipheries.basesystemmanager.EBaseSystemException;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reflective wrapper around com.pax.api.BaseSystemManager.
 */
public class BaseSystemReflector implements BaseSystemApi {
    /**
     * Manager singleton; stays null if the constructor failed before or during getInstance.
     */
    public Object target;

    public Method ledControlMethod;
    public Method beepMethod;
    public Method beepFMethod;
    public Method getBaseStatusMethod;
    public Method pciGetRandomMethod;
    public Method devNotifyLightMethod;
    public Method readSnMethod;

    /**
     * Loads BaseSystemManager and looks up its methods.
     * @param context android context.
     */
    public BaseSystemReflector(Context context) {
        try {
            ClassLoader dexLoader = NeptuneBase.loadDex(context);
            Class<?> managerClass = dexLoader.loadClass("com.pax.api.BaseSystemManager");
            target = getBaseSystemInstance(managerClass);
            // Each signature must match the device class exactly, including the primitive byte and
            // int types. Otherwise getMethod throws, and this lookup and every later one stay
            // null.
            ledControlMethod = managerClass.getMethod("ledControl", byte.class, byte.class);
            beepMethod = managerClass.getMethod("beep");
            beepFMethod = managerClass.getMethod("beepF", byte.class, int.class);
            getBaseStatusMethod = managerClass.getMethod("getBaseStatus");
            pciGetRandomMethod = managerClass.getMethod("pciGetRandom", int.class);
            devNotifyLightMethod = managerClass.getMethod("devNotifyLight", byte.class, byte.class);

            readSnMethod = managerClass.getMethod("readSN");
        } catch (Exception e) {
            CommLog.exceptionLog(e);
        }
    }

    /**
     * The static getInstance is invoked with a null receiver.
     */
    public static Object getBaseSystemInstance(Class<?> managerClass) throws NoSuchMethodException,
            IllegalAccessException, InvocationTargetException {
        return managerClass.getMethod("getInstance").invoke(null);
    }

    /**
     * Any failure (null cause, no such field, a non-int field) yields -1. Example: a
     * NullPointerException from invoking a null Method has no cause, so this returns -1, and
     * toBaseSystemException maps that to ERROR_CLOCK_CHIP.
     */
    public static int getExceptionCode(Throwable cause) {
        try {
            Field field = cause.getClass().getField("exceptionCode");
            return field.getInt(cause);
        } catch (Exception e) {
            return -1;
        }
    }

    @Override
    public void ledControl(byte ledIndex, BaseSystemManager.LedMode ledMode) throws BaseSystemException {
        try {
            // Arguments are boxed for invoke and unboxed again to match the device method's
            // parameter types.
            ledControlMethod.invoke(target, ledIndex, ledMode.getMode());
        } catch (Exception e) {
            CommLog.exceptionLog(e);
            // e.getCause() is used because an exception thrown by the device method reaches this
            // catch wrapped in InvocationTargetException.
            throw new BaseSystemException(toBaseSystemException(getExceptionCode(e.getCause())));
        }
    }

    @Override
    public void beep() throws BaseSystemException {
        try {
            beepMethod.invoke(target);
        } catch (Exception e) {
            CommLog.exceptionLog(e);
            throw new BaseSystemException(toBaseSystemException(getExceptionCode(e.getCause())));
        }
    }

    @Override
    public void beepF(byte mode, int time) throws BaseSystemException {
        try {
            beepFMethod.invoke(target, mode, time);
        } catch (Exception e) {
            CommLog.exceptionLog(e);
            throw new BaseSystemException(toBaseSystemException(getExceptionCode(e.getCause())));
        }
    }

    @Override
    public boolean getBaseStatus() throws BaseSystemException {
        try {
            // The device reports an int status; only 1 counts as being on the base, and every
            // other value gives false.
            int status = (int) getBaseStatusMethod.invoke(target);
            return 1 == status;
        } catch (Exception e) {
            // From here on the methods convert the error without logging it first, unlike
            // ledControl, beep and beepF.
            throw new BaseSystemException(toBaseSystemException(getExceptionCode(e.getCause())));
        }
    }

    @Override
    public byte[] pciGetRandom(int iLen) throws BaseSystemException {
        try {
            // The array is returned straight from the device, and iLen is passed through
            // unchecked.
            return (byte[]) pciGetRandomMethod.invoke(target, iLen);
        } catch (Exception e) {
            throw new BaseSystemException(toBaseSystemException(getExceptionCode(e.getCause())));
        }
    }

    @Override
    public void devNotifyLight(byte type, byte mode) throws BaseSystemException {
        try {
            // type and mode are forwarded as raw bytes, with no range check here.
            devNotifyLightMethod.invoke(target, type, mode);
        } catch (Exception e) {
            throw new BaseSystemException(toBaseSystemException(getExceptionCode(e.getCause())));
        }
    }

    @Override
    public String readSN() throws BaseSystemException {
        try {
            return (String) readSnMethod.invoke(target);
        } catch (Exception e) {
            throw new BaseSystemException(toBaseSystemException(getExceptionCode(e.getCause())));
        }
    }

    /**
     * Maps device codes as follows: -1 (also the value used when no code could be read) to
     * ERROR_CLOCK_CHIP, 1 to 7 to the date and time field errors, 16 to ERROR_WRITE_CSN, and 97 to
     * 102 to the general device errors.
     */
    public final EBaseSystemException toBaseSystemException(int exceptionCode) {
        EBaseSystemException e;
        switch (exceptionCode) {
            case -1:
                e = EBaseSystemException.ERROR_CLOCK_CHIP;

                break;
            case 1:
                e = EBaseSystemException.ERROR_YEAR;

                break;
            case 2:
                e = EBaseSystemException.ERROR_MONTH;

                break;
            case 3:
                e = EBaseSystemException.ERROR_DAY;

                break;
            case 4:
                e = EBaseSystemException.ERROR_HOUR;

                break;
            case 5:
                e = EBaseSystemException.ERROR_MIN;

                break;
            case 6:
                e = EBaseSystemException.ERROR_SECOND;

                break;
            case 7:
                e = EBaseSystemException.ERROR_TIME_LENGTH;

                break;
            case 16:
                e = EBaseSystemException.ERROR_WRITE_CSN;

                break;
            case 97:
                e = EBaseSystemException.DEVICES_ERR_UNEXPECTED;

                break;
            case 98:
                e = EBaseSystemException.DEVICES_ERR_INVALID_ARGUMENT;

                break;
            case 99:
                e = EBaseSystemException.DEVICES_ERR_CONNECT;

                break;
            case 100:
                e = EBaseSystemException.DEVICES_ERR_NO_SUPPORT;

                break;
            case 101:
                e = EBaseSystemException.DEVICES_ERR_NO_PERMISSION;

                break;
            case 102:
                e = EBaseSystemException.ERROR_DISABLED;

                break;
            // 0, 8 to 15 and every other unlisted code land here.
            default:
                e = EBaseSystemException.DEVICES_ERR_UNEXPECTED;

                break;
        }
        return e;
    }
}
