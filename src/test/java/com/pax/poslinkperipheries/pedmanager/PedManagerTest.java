/*
 * Checks that PedManager turns a PIN pad key layout into a 256-byte table and hands it to the
 * com.pax.api PedManager double. The layout can come from explicit key rectangles or from laid-out
 * Android views. The table holds 16 records of 16 bytes each. A record starts with the key's
 * character, followed by x and y as two big-endian bytes each and width and height as four
 * little-endian bytes each. Unused records stay zero.
 */
package com.pax.poslinkperipheries.pedmanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.pax.poslinkperipheries.POSLinkPeripheries;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PedManagerTest {
    static byte[] record(byte[] layout, int index) {
        // Returns the 16-byte record at index: record 1, for example, is bytes 16 to 31.
        return Arrays.copyOfRange(layout, index * 16, index * 16 + 16);
    }

    @Test
    public void layoutFromKeyInfosAndFromViewsReachesThePinPad() {
        Application app = RuntimeEnvironment.getApplication();
        // All three singletons are cleared so the facade is rebuilt around a fresh pin pad double.
        POSLinkPeripheries.instance = null;
        PedManager.instance = null;
        com.pax.api.PedManager.instance = null;
        PedManager ped = POSLinkPeripheries.getInstance(app).getPedManager();
        com.pax.api.PedManager pinPad = com.pax.api.PedManager.getInstance();

        ped.setPedKeyBoardLayout(true, Arrays.asList(
                new PedManager.PedKeyInfo(PedManager.KeyCode.KEYCODE_1, 300, 20, 120, 80),
                new PedManager.PedKeyInfo(PedManager.KeyCode.KEYCODE_ENTER, 10, 400, 200, 90)));
        // The first argument reaches the double as its once flag.
        assertEquals(256, pinPad.layout.length);
        assertTrue(pinPad.once);
        // Trace for KEYCODE_1 at x 300: 300 is 0x012C, so x is 0x01, 0x2C; y 20 is 0, 20; width
        // 120 and height 80 are written low byte first as 120,0,0,0 and 80,0,0,0.
        assertArrayEquals(new byte[]{'1', 0x01, 0x2C, 0, 20, 0, 0, 0, 120, 0, 0, 0, 80, 0, 0, 0}, record(pinPad.layout, 0));
        assertArrayEquals(new byte[]{'\r', 0, 10, 0x01, (byte) 0x90, 0, 0, 0, (byte) 200, 0, 0, 0, 90, 0, 0, 0}, record(pinPad.layout, 1));
        // Records past the keys given are left zero, up to the last one at index 15.
        assertArrayEquals(new byte[16], record(pinPad.layout, 15));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout keypad = new FrameLayout(activity);
        View cancel = new View(activity);
        FrameLayout.LayoutParams size = new FrameLayout.LayoutParams(100, 60);
        size.leftMargin = 300;
        size.topMargin = 40;
        keypad.addView(cancel, size);
        activity.setContentView(keypad);
        // Running the main looper's pending work lets the activity lay out, so the view has a real
        // screen position.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        cancel.getLocationOnScreen(at);
        // The position on screen includes the 300/40 margins and any window offset, so the
        // expected record below is built from the measured values.
        assertTrue(at[0] >= 300 && at[1] >= 40);
        Map<PedManager.KeyCode, View> views = new LinkedHashMap<>();
        views.put(PedManager.KeyCode.KEYCODE_CANCEL, cancel);
        views.put(PedManager.KeyCode.KEYCODE_CLEAR, null);
        ped.setPedKeyBoardLayout(false, views);
        assertFalse(pinPad.once);
        // For a view, x and y come from its position on screen and width and height from its
        // layout size, here 100 by 60; CANCEL is written as character 27.
        assertArrayEquals(new byte[]{27, (byte) (at[0] >> 8), (byte) at[0], (byte) (at[1] >> 8), (byte) at[1], 0, 0, 0, 100, 0, 0, 0, 60, 0, 0, 0},
                record(pinPad.layout, 0));
        // A key mapped to a null view still gets its record, with its character ('\b' for CLEAR)
        // and all-zero geometry.
        assertArrayEquals(new byte[]{'\b', 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, record(pinPad.layout, 1));
    }
}
