/*
 * Keeps one modem object per process, created on first getInstance under the class lock, holding
 * the application context rather than the caller's.
 */
package com.pax.poslinkperipheries.modem;

import android.content.Context;

public class POSLinkModem {
    public static POSLinkModem instance;
    public Context context;

    public static synchronized POSLinkModem getInstance(Context context) {
        if (instance == null) {
            instance = new POSLinkModem(context.getApplicationContext());
        }
        return instance;
    }

    public POSLinkModem(Context context) {
        this.context = context;
    }
}
