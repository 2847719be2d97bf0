/*
 * Opens the cash drawer and reads its status by calling the device's BaseSystemManager through
 * reflection. One shared instance is created lazily with the application context. Each call
 * reloads the dex class loader and fetches the manager singleton again; nothing is cached. Errors
 * never reach the caller: open maps any exception to a cash-drawer error result, and cashBoxStatus
 * returns -1.
 */
package com.pax.poslinkperipheries.cashdrawer;

import android.content.Context;

import com.pax.poscomm.posapi.peripheries.NeptuneBase;
import com.pax.poscomm.utils.CommLog;
import com.pax.poslinkperipheries.ProcessResult;

import java.lang.reflect.Method;

public class POSLinkCashDrawer {
    public Context context;

    public static POSLinkCashDrawer instance = null;

    /**
     * Synchronized so that concurrent first calls create only one instance. The application
     * context is stored so the singleton does not keep the passed context, such as an activity,
     * alive.
     */
    public static synchronized POSLinkCashDrawer getInstance(Context context) {
        if (instance == null) {
            instance = new POSLinkCashDrawer(context.getApplicationContext());
        }
        return instance;
    }

    public POSLinkCashDrawer(Context context) {
        this.context = context;
    }


    /**
     * Resolves BaseSystemManager through the dex loader and invokes its static getInstance with a
     * null receiver. Any reflection failure is thrown to the caller.
     */
    public static Object loadBaseSystemManager(Context context) throws Exception {
        ClassLoader dexClassLoader = NeptuneBase.loadDex(context);
        Class<?> managerClass = dexClassLoader.loadClass("com.pax.api.BaseSystemManager");
        Method getInstanceMethod = managerClass.getMethod("getInstance");
        return getInstanceMethod.invoke(null);
    }


    public ProcessResult open () {

        CommLog.v("Open Cash Drawer...");
        try {
            Object baseSystemManager = loadBaseSystemManager(context);
            // The method is looked up on the runtime class of the returned instance. A missing
            // cashBoxPopup lands in the catch and yields CODE_CASH_DRAWER_ERROR.
            Method cashBoxPopupMethod = baseSystemManager.getClass().getMethod("cashBoxPopup");
            cashBoxPopupMethod.invoke(baseSystemManager);
            return new ProcessResult(ProcessResult.CODE_OK);
        } catch (Exception e) {
            e.printStackTrace();
            CommLog.exceptionLog(e);
            return new ProcessResult(ProcessResult.CODE_CASH_DRAWER_ERROR);
        }
    }

    public int cashBoxStatus() {
        try {
            Object baseSystemManager = loadBaseSystemManager(context);
            Method cashBoxStatusMethod = baseSystemManager.getClass().getMethod("cashBoxStatus");
            // The Object result is cast and unboxed to int. A null or non-Integer result throws,
            // is logged, and falls through to -1.
            return (int) cashBoxStatusMethod.invoke(baseSystemManager);
        } catch (Exception e) {
            CommLog.exceptionLog(e);
        }
        // Reached only after an exception was caught, so every failure is reported as -1.
        return -1;
    }

}
