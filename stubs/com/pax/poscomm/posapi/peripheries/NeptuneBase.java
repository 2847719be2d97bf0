package com.pax.poscomm.posapi.peripheries;

import android.content.Context;

/**
 * Replaces the POS communication library's loader of the terminal's com.pax.api classes. On a
 * terminal they are the system's; here they are the stand-ins in stubs/, so their loader is this
 * class's own. The context may be null.
 */
public class NeptuneBase {
    public static ClassLoader loadDex(Context context) {
        return NeptuneBase.class.getClassLoader();
    }
}
