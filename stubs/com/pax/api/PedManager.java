package com.pax.api;

/**
 * Stand-in for the terminal's PIN pad service: keeps the last 256-byte keyboard layout and
 * whether it was set for good or only for the next PIN entry.
 */
public class PedManager {
    public static PedManager instance;
    public byte[] layout;
    public boolean once;

    public static synchronized PedManager getInstance() {
        if (instance == null) {
            instance = new PedManager();
        }
        return instance;
    }

    public void pedSetCustomKeyBoardLayout(byte[] layout) {
        this.layout = layout.clone();
        once = false;
    }

    public void pedSetCustomKeyBoardLayoutOnce(byte[] layout) {
        this.layout = layout.clone();
        once = true;
    }
}
