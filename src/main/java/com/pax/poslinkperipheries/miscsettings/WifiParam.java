/*
 * Holds Wi-Fi settings on top of the fields inherited from LanParam, adding a network prefix
 * length and a reconnect flag, each with a plain getter and setter.
 */
package com.pax.poslinkperipheries.miscsettings;

public class WifiParam extends LanParam {
    public int networkPrefixLength;
    public boolean reconnect;

    public int getNetworkPrefixLength() {
        return networkPrefixLength;
    }

    public void setNetworkPrefixLength(int networkPrefixLength) {
        this.networkPrefixLength = networkPrefixLength;
    }

    public boolean isReconnect() {
        return reconnect;
    }

    public void setReconnect(boolean reconnect) {
        this.reconnect = reconnect;
    }
}
