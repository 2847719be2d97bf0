/*
 * Callback that receives a keypad to show, either as a map from PedManager.KeyCode to View or as a
 * list of PedManager.PedKeyInfo, together with the isOnce flag.
 */
package com.pax.poslinkperipheries.internal;

import android.view.View;

import com.pax.poslinkperipheries.pedmanager.PedManager;

import java.util.List;
import java.util.Map;

public interface PedKeyListener {
    void showKeyPad(boolean isOnce, Map<PedManager.KeyCode, View> keyPadMap);
    void showKeyPad(boolean isOnce, List<PedManager.PedKeyInfo> keyList);
}
