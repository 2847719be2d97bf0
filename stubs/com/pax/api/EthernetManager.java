package com.pax.api;

import android.content.Context;

import com.pax.api.model.ETHERNET_PARA;

/**
 * Stand-in for the terminal's Ethernet service: keeps whether the port is open and whether DHCP
 * or a static address is in force.
 */
public class EthernetManager {
    public static EthernetManager instance;
    public boolean open;
    public boolean dhcp;
    public ETHERNET_PARA staticAddress;

    public static synchronized EthernetManager getInstance(Context context) {
        if (instance == null) {
            instance = new EthernetManager();
        }
        return instance;
    }

    public void ethOpen() {
        open = true;
    }

    public void openDhcp() {
        dhcp = true;
        staticAddress = null;
    }

    public void ethSet(ETHERNET_PARA para) {
        dhcp = false;
        staticAddress = para;
    }
}
