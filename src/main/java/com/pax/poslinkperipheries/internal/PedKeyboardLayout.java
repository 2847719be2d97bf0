/*
 * Turns an on-screen PIN keypad description into a fixed 256-byte layout table and hands it to a
 * PED manager object that is loaded by reflection. The constructor fills the shared key-code
 * table, loads the class through NeptuneBase.loadDex, gets its singleton and looks up two layout
 * setters. showKeyPad builds the table either from live View positions or from PedKeyInfo records,
 * then passes it to either the persistent setter or the one-shot setter. Reflection failures are
 * logged through CommLog and swallowed, so a failed lookup leaves the matching field null.
 */
package com.pax.poslinkperipheries.internal;

import android.content.Context;
import android.view.View;

import com.pax.poscomm.posapi.peripheries.NeptuneBase;
import com.pax.poscomm.utils.CommLog;
import com.pax.poslinkperipheries.pedmanager.PedManager.KeyCode;
import com.pax.poslinkperipheries.pedmanager.PedManager.PedKeyInfo;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PedKeyboardLayout implements PedKeyListener {

    /**
     * Reflected pedSetCustomKeyBoardLayout(byte[]), used by showKeyPad when isOnce is false; stays
     * null if the constructor throws before or during its lookup.
     */
    public Method setLayoutMethod;

    /**
     * Reflected pedSetCustomKeyBoardLayoutOnce(byte[]), used when isOnce is true; it is looked up
     * last, so it is null whenever any earlier constructor step failed.
     */
    public Method setLayoutOnceMethod;

    /**
     * Object returned by the loaded class's static getInstance(); it is the receiver for both
     * layout setters.
     */
    public Object pedInstance;

    /**
     * Maps each supported KeyCode to the byte written as the first byte of its 16-byte record. It
     * is static and filled only by the constructor, so the static buildKeyInfoBytes sees an empty
     * map until an instance exists, and then writes '0' for every key.
     */
    public static Map<KeyCode, Byte> keyCodeBytes = new HashMap<>();

    /**
     * The key-code bytes are put first, so the table is filled even when loading the PED class
     * fails. The reflective steps then run in order, and the first exception stops the rest.
     */
    public PedKeyboardLayout(Context applicationContext){
        keyCodeBytes.put(KeyCode.KEYCODE_0, (byte) '0');
        keyCodeBytes.put(KeyCode.KEYCODE_1, (byte) '1');
        keyCodeBytes.put(KeyCode.KEYCODE_2, (byte) '2');
        keyCodeBytes.put(KeyCode.KEYCODE_3, (byte) '3');
        keyCodeBytes.put(KeyCode.KEYCODE_4, (byte) '4');
        keyCodeBytes.put(KeyCode.KEYCODE_5, (byte) '5');
        keyCodeBytes.put(KeyCode.KEYCODE_6, (byte) '6');
        keyCodeBytes.put(KeyCode.KEYCODE_7, (byte) '7');
        keyCodeBytes.put(KeyCode.KEYCODE_8, (byte) '8');
        keyCodeBytes.put(KeyCode.KEYCODE_9, (byte) '9');
        keyCodeBytes.put(KeyCode.KEYCODE_ENTER, (byte) '\r');
        keyCodeBytes.put(KeyCode.KEYCODE_CLEAR, (byte) '\b');
        keyCodeBytes.put(KeyCode.KEYCODE_CANCEL, (byte) 27);
        try {
            Class<?> pedClazz = loadPedClass(applicationContext);
            Method getInstanceMethod = pedClazz.getMethod("getInstance");
            // getInstance is static, so the receiver passed to invoke is null.
            pedInstance = getInstanceMethod.invoke(null);

            setLayoutMethod = pedClazz.getMethod("pedSetCustomKeyBoardLayout",byte[].class);
            setLayoutOnceMethod = pedClazz.getMethod("pedSetCustomKeyBoardLayoutOnce",byte[].class);
        } catch (Exception e) {
            CommLog.exceptionLog(e);
        }
    }

    /**
     * The table is built outside the try, so an exception from buildKeyBoardBytes reaches the
     * caller, while an exception from the setter call is only logged.
     */
    @Override
    public void showKeyPad(boolean isOnce, Map<KeyCode, View> keyBoardLayout){
        byte[] keyBoardLayoutBytes = buildKeyBoardBytes(keyBoardLayout);
        if(isOnce) {
            try {
                setLayoutOnceMethod.invoke(pedInstance, keyBoardLayoutBytes);
            } catch (Exception e) {
                CommLog.exceptionLog(e);
            }
        } else {
            try {
                setLayoutMethod.invoke(pedInstance, keyBoardLayoutBytes);
            } catch (Exception e) {
                CommLog.exceptionLog(e);
            }
        }
    }

    /**
     * Same flow as the Map overload, but the table comes from explicit offsets and sizes, taken in
     * list order.
     */
    @Override
    public void showKeyPad(boolean isOnce, List<PedKeyInfo> keyBoardLayout){
        byte[] keyBoardLayoutBytes = buildKeyInfoBytes(keyBoardLayout);
        if(isOnce) {
            try {
                setLayoutOnceMethod.invoke(pedInstance, keyBoardLayoutBytes);
            } catch (Exception e) {
                CommLog.exceptionLog(e);
            }
        } else {
            try {
                setLayoutMethod.invoke(pedInstance, keyBoardLayoutBytes);
            } catch (Exception e) {
                CommLog.exceptionLog(e);
            }
        }
    }

    /**
     * Loads the PED manager class through the class loader that NeptuneBase.loadDex returns; any
     * failure propagates to the constructor's catch.
     */
    public final Class<?> loadPedClass(Context applicationContext)throws Exception{
        ClassLoader loader = NeptuneBase.loadDex(applicationContext);
        return loader.loadClass("com.pax.api.PedManager");
    }

    /**
     * Writes up to 16 map entries, in the map's own iteration order, into consecutive 16-byte
     * records. Entries past the 16th are ignored, and unused records stay all zero, key byte
     * included.
     */
    public final byte[] buildKeyBoardBytes(Map<KeyCode, View> keyBoardLayout){
        byte[] keyBoardLayoutBytes = new byte[256];
        try {
            Set<Map.Entry<KeyCode, View>> entrySet = keyBoardLayout.entrySet();
            Iterator<Map.Entry<KeyCode, View>> it = entrySet.iterator();
            for (int i = 0; i < 16; i++) {
                int x = 0, y = 0, w = 0, h = 0;
                byte keyCodeByte=0;
                // Once the iterator is exhausted the zero defaults above are written, so a map of
                // 3 entries fills records 0-2 and zeroes records 3-15.
                if (it.hasNext()) {
                    Map.Entry<KeyCode, View> entry = it.next();
                    View view = entry.getValue();
                    KeyCode keyCode = entry.getKey();
                    // A null view keeps zero geometry, but its key byte is still written.
                    if (view != null) {
                        int[] position = new int[2];
                        // Uses absolute screen coordinates; a View that has not been laid out yet
                        // reports width and height 0.
                        view.getLocationOnScreen(position);
                        x = position[0];
                        y = position[1];
                        w = view.getWidth();
                        h = view.getHeight();
                    }
                    if(keyCodeBytes.containsKey(keyCode)){
                        keyCodeByte = keyCodeBytes.get(keyCode);
                    } else {
                        keyCodeByte = '0';//invalid key code
                    }

                }
                    // Record layout: byte 0 is the key, bytes 1-2 hold x and bytes 3-4 hold y as
                    // big-endian 16-bit values, bytes 5-8 hold width and bytes 9-12 hold height as
                    // big-endian 32-bit values, and bytes 13-15 are zero. For x = 300 (0x012C),
                    // bytes 1-2 become 0x01, 0x2C; only the low 16 bits of x and y survive the
                    // casts.
                    int index = i * 16;
                    keyBoardLayoutBytes[index + 0] = keyCodeByte;
                    keyBoardLayoutBytes[index + 1] = (byte) (x >> 8);
                    keyBoardLayoutBytes[index + 2] = (byte) (x & 0x00FF);
                    keyBoardLayoutBytes[index + 3] = (byte) (y >> 8);
                    keyBoardLayoutBytes[index + 4] = (byte) (y & 0x00FF);
                    // For w = 480 (0x000001E0), bytes 5-8 become 0x00, 0x00, 0x01, 0xE0.
                    keyBoardLayoutBytes[index + 5] = (byte) (w >> 24);
                    keyBoardLayoutBytes[index + 6] = (byte) (w >> 16 & 0x00FF);
                    keyBoardLayoutBytes[index + 7] = (byte) (w >> 8 & 0x00FF);
                    keyBoardLayoutBytes[index + 8] = (byte) (w & 0x00FF);
                    keyBoardLayoutBytes[index + 9] = (byte) (h >> 24);
                    keyBoardLayoutBytes[index + 10] = (byte) (h >> 16 & 0x00FF);
                    keyBoardLayoutBytes[index + 11] = (byte) (h >> 8 & 0x00FF);
                    keyBoardLayoutBytes[index + 12] = (byte) (h & 0x00FF);
                    keyBoardLayoutBytes[index + 13] = 0;
                    keyBoardLayoutBytes[index + 14] = 0;
                    keyBoardLayoutBytes[index + 15] = 0;
            }

        } catch (Exception e) {
            // Prints and rethrows unchanged; the method declares no checked exception, so only
            // unchecked exceptions can reach here.
            e.printStackTrace();
            throw e;
        }
        return keyBoardLayoutBytes;
    }

    /**
     * Same 16-record layout as buildKeyBoardBytes, but record i comes from list element i, and
     * geometry is taken from the PedKeyInfo offsets and sizes rather than from a View. A list
     * longer than 16 is truncated; a null list or a null element throws, and the exception is
     * printed and rethrown.
     */
    public static byte[] buildKeyInfoBytes(List<PedKeyInfo> keyBoardLayout){
        byte[] keyBoardLayoutBytes = new byte[256];
        try {

            for (int i = 0; i < 16; i++) {
                int x = 0, y = 0, w = 0, h = 0;
                byte keyCodeByte=0;
                if (i < keyBoardLayout.size()) {
                    PedKeyInfo keyInfo = keyBoardLayout.get(i);
                    KeyCode keyCode = keyInfo.getKeyCode();

                    if(keyCodeBytes.containsKey(keyCode)){
                        keyCodeByte = keyCodeBytes.get(keyCode);
                    } else {
                        keyCodeByte = '0';//invalid key code
                    }

                    x = keyInfo.getOffsetX();
                    y = keyInfo.getOffsetY();
                    w = keyInfo.getWidth();
                    h = keyInfo.getHeight();
                }
                int index = i * 16;
                keyBoardLayoutBytes[index + 0] = keyCodeByte;
                keyBoardLayoutBytes[index + 1] = (byte) (x >> 8);
                keyBoardLayoutBytes[index + 2] = (byte) (x & 0x00FF);
                keyBoardLayoutBytes[index + 3] = (byte) (y >> 8);
                keyBoardLayoutBytes[index + 4] = (byte) (y & 0x00FF);
                keyBoardLayoutBytes[index + 5] = (byte) (w >> 24);
                keyBoardLayoutBytes[index + 6] = (byte) (w >> 16 & 0x00FF);
                keyBoardLayoutBytes[index + 7] = (byte) (w >> 8 & 0x00FF);
                keyBoardLayoutBytes[index + 8] = (byte) (w & 0x00FF);
                keyBoardLayoutBytes[index + 9] = (byte) (h >> 24);
                keyBoardLayoutBytes[index + 10] = (byte) (h >> 16 & 0x00FF);
                keyBoardLayoutBytes[index + 11] = (byte) (h >> 8 & 0x00FF);
                keyBoardLayoutBytes[index + 12] = (byte) (h & 0x00FF);
                keyBoardLayoutBytes[index + 13] = 0;
                keyBoardLayoutBytes[index + 14] = 0;
                keyBoardLayoutBytes[index + 15] = 0;
            }

        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        return keyBoardLayoutBytes;
    }

    /**
     * Convert bytes to hex string
     *
     * @param value input bytes
     * @return converted hex string
     */
    public static String bytesToHexString(byte[] value) throws IllegalArgumentException {
        // Output is uppercase, two characters per byte; an empty array yields an empty string, and
        // null throws IllegalArgumentException.
        if (value != null) {
            char[] HEX_CHARS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D',
                    'E', 'F'};
            StringBuilder sb = new StringBuilder(value.length * 2);
            for (int i = 0; i < value.length; i++) {
                // Masking with 0xF0 before the unsigned shift keeps negative bytes in range: byte
                // -1 (0xFF) gives index 15 for both digits, producing "FF".
                sb.append(HEX_CHARS[(value[i] & 0xF0) >>> 4]);
                sb.append(HEX_CHARS[value[i] & 0x0F]);
            }
            return sb.toString();
        } else {
            throw new IllegalArgumentException("bcdToStr input arg is null");
        }
    }
}
