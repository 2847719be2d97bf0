package com.pax.poslinkperipheries.pedmanager;

import android.content.Context;
import android.view.View;

import com.pax.poslinkperipheries.internal.PedKeyListener;
import com.pax.poslinkperipheries.internal.PedKeyboardLayout;

import java.util.List;
import java.util.Map;

/**
 * The PedManager class acts as an instance Pad.
 */
public class PedManager {
    /**
     * KeyCode are all keys stored on the Pad Device
     */
    public enum KeyCode {
        /**
         * Declaration order makes ordinal() equal the digit for KEYCODE_0 to KEYCODE_9. Inserting
         * a constant ahead of them changes that.
         */
        KEYCODE_0,
        KEYCODE_1,
        KEYCODE_2,
        KEYCODE_3,
        KEYCODE_4,
        KEYCODE_5,
        KEYCODE_6,
        KEYCODE_7,
        KEYCODE_8,
        KEYCODE_9,
        KEYCODE_ENTER,
        KEYCODE_CLEAR,
        KEYCODE_CANCEL

    }
    public PedKeyListener pedImpl;
    public static PedManager instance;
    /**
     * Only the Context from the first call is kept; later calls ignore their argument. The
     * constructor is public, so instances built directly are separate from this shared one.
     */
    public static synchronized PedManager getInstance(Context context){
        if(null == instance){
            instance = new PedManager(context);
        }
        return instance;
    }
    public PedManager(Context context){
        // The given Context is stored in the keypad layout as passed, without switching to the
        // application context.
        this.pedImpl = new PedKeyboardLayout(context);
    }
    /**
     * Initializes the pad
     * @param persistent The flag to indicate whether the Pad can switch to other Android App
     * @param views The map of keycode and View, which is needed to show the example Pad.
     */
    public void setPedKeyBoardLayout(boolean persistent, Map<KeyCode, View> views){
        // Both overloads hand off to the same keypad implementation. This one places keys from
        // existing Views, the other from explicit positions.
        pedImpl.showKeyPad(persistent, views);
    }

    /**
     * Initializes the pad layout in designated position.
     *
     *
     * @param persistent The flag to indicate whether the Pad can switch to other Android App or not.
     * @param infoSet    A collection of infos of each keyboard key.
     */
    public void setPedKeyBoardLayout(boolean persistent, List<PedKeyInfo> infoSet) {
        pedImpl.showKeyPad(persistent, infoSet);
    }


    /**
     * The KeyInfo class describe key's information on keyboard in details.
     */
    public static class PedKeyInfo {
        public KeyCode keyCode;
        public int offsetX;
        public int offsetY;
        public int height;
        public int width;

        /**
         * @param keyCode Indicate in which key it is.
         * @param offsetX Indicate how far the key is with the layout left border of keyboard.
         * @param offsetY Indicate how far the key is with the layout top border of keyboard.
         * @param width   The width of key.
         * @param height  The height of key.
         */
        public PedKeyInfo(KeyCode keyCode, int offsetX, int offsetY, int width, int height) {
            this.height = height;
            this.width = width;
            this.keyCode = keyCode;
            this.offsetX = offsetX;
            this.offsetY = offsetY;
        }

        public KeyCode getKeyCode() {
            return keyCode;
        }

        public void setKeyCode(KeyCode keyCode) {
            this.keyCode = keyCode;
        }

        public int getOffsetX() {
            return offsetX;
        }

        public void setOffsetX(int offsetX) {
            this.offsetX = offsetX;
        }

        public int getOffsetY() {
            return offsetY;
        }

        public void setOffsetY(int offsetY) {
            this.offsetY = offsetY;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }
    }
}
