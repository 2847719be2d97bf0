package com.pax.api;

import android.content.Context;

import com.pax.api.model.ApnInfo;
import com.pax.api.model.PosMenu;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the terminal's system settings service, all static: keys, bars, hotspot and menu
 * switches, screen-off time, APNs, mobile data, SIM, Wi-Fi static address, screen saver and scan
 * result mode, kept in memory so that what is set can be read back. APNs form a table: a switch
 * selects an APN by numeric (when given) and name, adding it when it is new, and makes it current
 * (an APN with no name is refused); remove drops an APN by its numeric.
 */
public class MiscSettings {
    /**
     * These flags only record what was last set and change nothing else here, whereas on the
     * terminal the matching keys, bars and hotspot are actually disabled or hidden.
     */
    public static boolean homeKeyDisabled;
    public static boolean recentKeyDisabled;
    public static boolean powerKeyDisabled;
    public static boolean statusBarDisabled;
    public static boolean statusBarInvisible;
    public static boolean navigationBarDisabled;
    public static boolean navigationBarInvisible;
    public static boolean wifiHotspotDisabled;
    public static boolean keyEventEnabled = true;
    public static final Map<PosMenu, Boolean> posMenus = new EnumMap<>(PosMenu.class);
    public static int screenOffTime = 60000;
    public static final List<byte[]> addedApns = new ArrayList<>();
    public static final List<ApnInfo> apns = new ArrayList<>();
    public static boolean mobileData = true;
    public static int simCard = 1;
    public static String wifiIp;
    public static String wifiGateway;
    public static int wifiPrefixLength;
    public static String wifiDns1;
    public static String wifiDns2;
    public static boolean wifiReconnect;
    public static String screenSaverPackage;
    public static String screenSaverClass;
    public static boolean screenSaverEnabled;
    public static int screenSaverActivateType;
    public static int scanResultMode;

    public static void setHomeKeyDisable(boolean disable) {
        homeKeyDisabled = disable;
    }

    public static boolean isHomeKeyDisabled() {
        return homeKeyDisabled;
    }

    public static void setRecentKeyDisable(boolean disable) {
        recentKeyDisabled = disable;
    }

    public static boolean isRecentKeyDisabled() {
        return recentKeyDisabled;
    }

    public static void setPowerKeyDisable(boolean disable) {
        powerKeyDisabled = disable;
    }

    public static boolean isPowerKeyDisabled() {
        return powerKeyDisabled;
    }

    public static void setStatusBarDisable(boolean disable) {
        statusBarDisabled = disable;
    }

    public static boolean isStatusBarDisabled() {
        return statusBarDisabled;
    }

    public static void setStatusBarInvisible(boolean invisible) {
        statusBarInvisible = invisible;
    }

    public static boolean isStatusBarInvisible() {
        return statusBarInvisible;
    }

    public static void setNavigationBarDisable(boolean disable) {
        navigationBarDisabled = disable;
    }

    public static boolean isNavigationBarDisabled() {
        return navigationBarDisabled;
    }

    public static void setNavigationBarInvisible(boolean invisible) {
        navigationBarInvisible = invisible;
    }

    public static boolean isNavigationBarInvisible() {
        return navigationBarInvisible;
    }

    public static void disableWifiHotspot(boolean disable) {
        wifiHotspotDisabled = disable;
    }

    public static boolean isWifiHotspotDisable() {
        return wifiHotspotDisabled;
    }

    public static void disablePosMenu(Map<PosMenu, Boolean> menus) {
        posMenus.putAll(menus);
    }

    public static boolean enableKeyEvent() {
        keyEventEnabled = true;
        return true;
    }

    public static boolean disableKeyEvent() {
        keyEventEnabled = false;
        return true;
    }

    public static void setScreenOffTime(int ms) {
        screenOffTime = ms;
    }

    public static int getScreenOffTime() {
        return screenOffTime;
    }

    /**
     * Keeps the encoded APNs; what they encode is the terminal's affair.
     */
    public static boolean addApns(byte[] encoded) {
        if (encoded == null || encoded.length == 0) {
            return false;
        }
        addedApns.add(encoded.clone());
        return true;
    }

    public static List<ApnInfo> getApnList() {
        return new ArrayList<>(apns);
    }

    public static ApnInfo getCurrentApn() {
        for (ApnInfo apn : apns) {
            if (apn.current == 1) {
                return apn;
            }
        }
        return null;
    }

    public static boolean removeApn(String numeric) {
        return apns.removeIf(apn -> apn.numeric.equals(numeric));
    }

    public static int switchAPN(String apnName, String user, String password) {
        return switchAPN(null, apnName, user, password, 0);
    }

    /**
     * authType is the APN's authentication type; 1 on success, 0 for an APN with no name.
     */
    public static int switchAPN(String numeric, String apnName, String user, String password, int authType) {
        if (apnName == null || apnName.isEmpty()) {
            return 0;
        }
        ApnInfo selected = null;
        for (ApnInfo apn : apns) {
            apn.current = 0;
            if (apn.apn.equals(apnName) && (numeric == null || numeric.equals(apn.numeric))) {
                selected = apn;
            }
        }
        if (selected == null) {
            selected = new ApnInfo();
            selected.id = apns.size() + 1;
            selected.apn = apnName;
            selected.name = apnName;
            selected.numeric = numeric == null ? "" : numeric;
            if (selected.numeric.length() > 3) {
                selected.mcc = selected.numeric.substring(0, 3);
                selected.mnc = selected.numeric.substring(3);
            }
            apns.add(selected);
        }
        selected.user = user;
        selected.password = password;
        selected.authtype = authType;
        selected.current = 1;
        return 1;
    }

    public static boolean enableMobileData() {
        mobileData = true;
        return true;
    }

    public static boolean disableMobileData() {
        mobileData = false;
        return true;
    }

    public static boolean switchSimCard(int card) {
        simCard = card;
        return true;
    }

    public static boolean setWifiStaticIPConfig(String ip, String gateway, int prefixLength, String dns1,
                                                String dns2, boolean reconnect) {
        wifiIp = ip;
        wifiGateway = gateway;
        wifiPrefixLength = prefixLength;
        wifiDns1 = dns1;
        wifiDns2 = dns2;
        wifiReconnect = reconnect;
        return true;
    }

    public static void setScreenSaver(Context context, String packageName, String className) {
        screenSaverPackage = packageName;
        screenSaverClass = className;
    }

    public static String getScreenSaverPackageName() {
        return screenSaverPackage;
    }

    public static void setScreenSaverEnabled(boolean enabled) {
        screenSaverEnabled = enabled;
    }

    public static void setScreenSaverActivateType(int type) {
        screenSaverActivateType = type;
    }

    public static void setScanResultMode(int mode) {
        scanResultMode = mode;
    }
}
