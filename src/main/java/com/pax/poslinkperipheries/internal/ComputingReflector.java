/*
 * Implements ComputingApi by calling com.pax.api.ComputingManager's des through reflection. The
 * class, its singleton and the method are resolved once in the constructor. Construction errors
 * are only logged and leave the fields null.
 */
package com.pax.poslinkperipheries.internal;

import android.content.Context;

import com.pax.poscomm.posapi.peripheries.NeptuneBase;
import com.pax.poscomm.utils.CommLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ComputingReflector implements ComputingApi {
    public Object target;

    public Method desMethod;

    public ComputingReflector(Context context) {
        try {
            ClassLoader dexLoader = NeptuneBase.loadDex(context);
            Class<?> computingClass = dexLoader.loadClass("com.pax.api.ComputingManager");
            target = getComputingInstance(computingClass);
            desMethod = computingClass.getMethod("des", byte[].class, byte[].class,byte.class);
        } catch (Exception e) {
            CommLog.exceptionLog(e);
        }
    }

    public static Object getComputingInstance(Class<?> computingClass) throws NoSuchMethodException,
            IllegalAccessException, InvocationTargetException {
        return computingClass.getMethod("getInstance").invoke(null);
    }

    @Override
    public byte[] des(byte[] pszIn, byte[] pszKey, byte ucMode) {
        try {
            // Returns the device's array unchanged; ucMode is passed through without
            // interpretation.
            return (byte[]) desMethod.invoke(target, pszIn,pszKey,ucMode);
        } catch (Exception e) {
            CommLog.exceptionLog(e);
        }
        // Any failure, including a null desMethod, gives a zero-length array rather than an
        // exception.
        return new byte[0];
    }
}
