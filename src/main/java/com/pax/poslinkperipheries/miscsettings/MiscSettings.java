/*
 * Drives device settings that are only reachable by reflection: each call loads a class by name
 * through NeptuneBase.loadDex, looks up a method, and invokes it statically, or, for Ethernet, on
 * an instance from getInstance. Public "enable" and "visible" flags are inverted before being
 * passed to the matching "Disable" and "Invisible" methods, and the readers invert the result
 * back. Each method catches exceptions itself and returns a fallback: false or null for setters
 * and lookups, and true ("enabled") for boolean readers. ApnInfo, LanParam and POSMenu carry data
 * across this boundary, and one shared instance holds the application context used for every load.
 */
package com.pax.poslinkperipheries.miscsettings;

import android.content.Context;

import com.pax.poscomm.posapi.peripheries.NeptuneBase;
import com.pax.poscomm.utils.CommLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MiscSettings {
    /**
     * Set lazily by getInstance and never reset here.
     */
    public static MiscSettings instance;
    public Context context;

    /**
     * Only the first call's context matters; its application context is kept and later arguments
     * are ignored. synchronized stops two threads from each creating an instance, and a null
     * context on the first call throws out of this method uncaught.
     */
    public static synchronized MiscSettings getInstance(Context context) {
        if (instance == null) {
            instance = new MiscSettings(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Public, so an instance made directly is separate from the one getInstance shares.
     */
    public MiscSettings(Context context) {
        this.context = context;
    }

    /**
     * Calls loadDex again on every use; each wrapper method below starts here.
     */
    public final Class<?> loadMiscSettingsClass(Context context) throws Exception {
        return NeptuneBase.loadDex(context).loadClass("com.pax.api.MiscSettings");
    }

    public final Class<?> loadEthernetManagerClass(Context context) throws Exception {
        return NeptuneBase.loadDex(context).loadClass("com.pax.api.EthernetManager");
    }

    public final Class<?> loadEthernetParaClass(Context context) throws Exception {
        return NeptuneBase.loadDex(context).loadClass("com.pax.api.model.ETHERNET_PARA");
    }

    /**
     * 打印exception日志
     * @param e
     */
    public final void logException(Exception e) {
        // Prints the stack trace and also hands the exception to CommLog, so failures are reported
        // both ways.
        e.printStackTrace();
        CommLog.exceptionLog(e);
    }

    /**
     * The flag is negated for the underlying setHomeKeyDisable, so setHomeKeyEnable(false) invokes
     * setHomeKeyDisable(true). Like the other set*Enable and set*Visible methods, it returns true
     * whenever invoke completes; any value the target returns is not read.
     */
    public boolean setHomeKeyEnable(boolean value) {
        try {
            Method setHomeKeyDisable = loadMiscSettingsClass(context).getMethod("setHomeKeyDisable", boolean.class);
            // The first argument is null because the target is invoked as a static method.
            setHomeKeyDisable.invoke(null, !value);
        } catch (Exception ex) {
            logException(ex);
            return false;
        }

        return true;
    }

    public boolean setRecentKeyEnable(boolean value) {
        try {
            Method setRecentKeyDisable = loadMiscSettingsClass(context).getMethod("setRecentKeyDisable", boolean.class);
            setRecentKeyDisable.invoke(null, !value);
        } catch (Exception ex) {
            logException(ex);
            return false;
        }

        return true;
    }

    /**
     * Visible maps to the Invisible method, so true is sent as false.
     */
    public boolean setStatusBarVisible(boolean value) {
        try {
            Method setStatusBarInvisible = loadMiscSettingsClass(context).getMethod("setStatusBarInvisible", boolean.class);
            setStatusBarInvisible.invoke(null, !value);
        } catch (Exception ex) {
            logException(ex);
            return false;
        }

        return true;
    }

    public boolean setNavigationBarEnable(boolean value) {
        try {
            Method setNavigationBarDisable = loadMiscSettingsClass(context).getMethod("setNavigationBarDisable", boolean.class);
            setNavigationBarDisable.invoke(null, !value);
        } catch (Exception ex) {
            logException(ex);
            return false;
        }

        return true;
    }

    public boolean setNavigationBarVisible(boolean value) {
        try {
            Method setNavigationBarInvisible = loadMiscSettingsClass(context).getMethod("setNavigationBarInvisible", boolean.class);
            setNavigationBarInvisible.invoke(null, !value);
        } catch (Exception ex) {
            logException(ex);
            return false;
        }

        return true;
    }

    public boolean setStatusBarEnable(boolean value) {
        try {
            Method setStatusBarDisable = loadMiscSettingsClass(context).getMethod("setStatusBarDisable", boolean.class);
            setStatusBarDisable.invoke(null, !value);
        } catch (Exception ex) {
            logException(ex);
            return false;
        }

        return true;
    }

    public boolean setPowerKeyEnable(boolean value) {
        try {
            Method setPowerKeyDisable = loadMiscSettingsClass(context).getMethod("setPowerKeyDisable", boolean.class);
            setPowerKeyDisable.invoke(null, !value);
        } catch (Exception ex) {
            logException(ex);
            return false;
        }

        return true;
    }

    /**
     * Negates isPowerKeyDisabled. On any failure, including a null result that breaks the boolean
     * unboxing, it returns true, so a caller cannot tell "enabled" from "could not read". The
     * other is*Enable and is*Visible readers follow the same rule.
     */
    public boolean isPowerKeyEnable() {
        try {
            boolean disable;
            Method isPowerKeyDisabled = loadMiscSettingsClass(context).getMethod("isPowerKeyDisabled");
            disable = (boolean) isPowerKeyDisabled.invoke(null);
            return !disable;
        } catch (Exception ex) {
            logException(ex);
        }

        return true;
    }

    public boolean isHomeKeyEnable() {
        try {
            boolean disable;
            Method isHomeKeyDisabled = loadMiscSettingsClass(context).getMethod("isHomeKeyDisabled");
            disable = (boolean) isHomeKeyDisabled.invoke(null);
            return !disable;
        } catch (Exception ex) {
            logException(ex);
        }

        return true;
    }

    public boolean isRecentKeyEnable() {
        try {
            boolean disable;
            Method isRecentKeyDisabled = loadMiscSettingsClass(context).getMethod("isRecentKeyDisabled");
            disable = (boolean) isRecentKeyDisabled.invoke(null);
            return !disable;
        } catch (Exception ex) {
            logException(ex);
        }

        return true;
    }

    /**
     * Reads isNavigationBarInvisible and negates it, so the result is "visible".
     */
    public boolean isNavigationBarVisible() {
        try {
            boolean disable;
            Method isNavigationBarInvisible = loadMiscSettingsClass(context).getMethod("isNavigationBarInvisible");
            disable = (boolean) isNavigationBarInvisible.invoke(null);
            return !disable;
        } catch (Exception ex) {
            logException(ex);
        }

        return true;
    }

    public boolean isNavigationBarEnable() {
        try {
            boolean disable;
            Method isNavigationBarDisabled = loadMiscSettingsClass(context).getMethod("isNavigationBarDisabled");
            disable = (boolean) isNavigationBarDisabled.invoke(null);
            return !disable;
        } catch (Exception ex) {
            logException(ex);
        }

        return true;
    }

    public boolean isStatusBarVisible() {
        try {
            boolean disable;
            Method isStatusBarInvisible = loadMiscSettingsClass(context).getMethod("isStatusBarInvisible");
            disable = (boolean) isStatusBarInvisible.invoke(null);
            return !disable;
        } catch (Exception ex) {
            logException(ex);
        }

        return true;
    }

    public boolean isStatusBarEnable() {
        try {
            boolean disable;
            Method isStatusBarDisabled = loadMiscSettingsClass(context).getMethod("isStatusBarDisabled");
            disable = (boolean) isStatusBarDisabled.invoke(null);
            return !disable;
        } catch (Exception ex) {
            logException(ex);
        }

        return true;
    }

    /**
     * Targets disableWifiHotspot, which takes the negated flag.
     */
    public boolean setWifiHotspotSettingsEnable(boolean value) {
        try {
            Method disableWifiHotspot = loadMiscSettingsClass(context).getMethod("disableWifiHotspot", boolean.class);
            disableWifiHotspot.invoke(null, !value);
        } catch (Exception ex) {
            logException(ex);
            return false;
        }

        return true;
    }

    /**
     * Reads isWifiHotspotDisable; it falls back to true on failure, like the other readers.
     */
    public boolean isWifiHotspotSettingsEnable() {
        try {
            boolean disable;
            Method isWifiHotspotDisable = loadMiscSettingsClass(context).getMethod("isWifiHotspotDisable");
            disable = (boolean) isWifiHotspotDisable.invoke(null);
            return !disable;
        } catch (Exception ex) {
            logException(ex);
        }

        return true;
    }

    /**
     * Translates each POSMenu key to the loaded PosMenu enum by name and passes the values through
     * unchanged. All keys are converted before the single disablePosMenu call, so a name missing
     * from the loaded enum throws before anything is sent and the method returns false. A null map
     * also ends in false.
     */
    public boolean disablePosMenu(Map<POSMenu, Boolean> posMenus) {
        try {
            Method disablePosMenu = loadMiscSettingsClass(context).getMethod("disablePosMenu", Map.class);

            Class<?> posMenuClass = NeptuneBase.loadDex(context).loadClass("com.pax.api.model.PosMenu");
            Method posMenuMethod = posMenuClass.getMethod("valueOf", String.class);
            // Used only as the receiver argument when invoking valueOf, which is static, so
            // reflection ignores it.
            Object[] posMenuEnums = posMenuClass.getEnumConstants();

            Iterator<Map.Entry<POSMenu, Boolean>> iterator = posMenus.entrySet().iterator();
            Map<Object, Boolean> posMenuMap = new HashMap<Object, Boolean>();
            while (iterator.hasNext()) {
                Map.Entry<POSMenu, Boolean> entry = iterator.next();
                POSMenu posMenu = entry.getKey();
                // The lookup is by enum constant name, e.g. POSMenu.WIFI becomes
                // PosMenu.valueOf("WIFI"), so the two enums must share constant names.
                posMenuMap.put(posMenuMethod.invoke(posMenuEnums, posMenu.name()), entry.getValue());
            }
            disablePosMenu.invoke(null, posMenuMap);
        } catch (Exception ex) {
            logException(ex);
            return false;
        }

        return true;
    }

    /**
     * 启用或禁用物理按键
     * @param enable
     * @return
     */
    public boolean setPhysicalKeyEnable(boolean enable) {
        try {
            // Picks one of two no-argument methods by name and, unlike the inverted setters above,
            // returns the target's own boolean result; it is false on any exception.
            String methodName = enable ? "enableKeyEvent" : "disableKeyEvent";
            Method method = loadMiscSettingsClass(context).getMethod(methodName);
            return (boolean) method.invoke(null);
        } catch (Exception e) {
            logException(e);
        }

        return false;
    }

    /**
     * Values are milliseconds, e.g. FIFTEEN_SECONDS is 15000 and TWO_HOUR is 3600000 * 2 =
     * 7,200,000. The largest finite one, TWENTY_FOUR_HOUR, is 86,400,000 and fits in an int. NEVER
     * uses Integer.MAX_VALUE.
     */
    public enum ScreenOffTime {
        FIFTEEN_SECONDS(15000),
        THIRTY_SECONDS(30000),
        ONE_MINUTES(60000),
        TWO_MINUTES(60000 * 2),
        FIVE_MINUTES(60000 * 5),
        TEN_MINUTES(60000 * 10),
        THIRTY_MINUTES(60000 * 30),
        ONE_HOUR(3600000),
        TWO_HOUR(3600000 * 2),
        FOUR_HOUR(3600000 * 4),
        EIGHT_HOUR(3600000 * 8),
        TWELVE_HOUR(3600000 * 12),
        SIXTEEN_HOUR(3600000 * 16),
        TWENTY_FOUR_HOUR(3600000 * 24),
        NEVER(0x7FFFFFFF);


        public int value;

        private ScreenOffTime(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }

        /**
         * Exact match only, and the values are all distinct, so at most one constant can match.
         * getName(45000) returns null, as does getName(-1), the failure value of getScreenOffTime.
         */
        public static String getName(int value) {
            for (ScreenOffTime time : ScreenOffTime.values()) {
                if (time.getValue() == value) {
                    return time.name();
                }
            }
            return null;
        }
    }

    /**
     * 设置屏幕关闭时间
     * @param screenOffTime
     * @return
     */
    public boolean setScreenOffTime(ScreenOffTime screenOffTime) {
        try {
            Method method = loadMiscSettingsClass(context).getMethod("setScreenOffTime", int.class);
            // Sends the millisecond value, not the enum. A null argument throws inside the try, is
            // logged, and gives false.
            method.invoke(null, screenOffTime.getValue());
            return true;
        } catch (Exception e) {
            logException(e);
        }

        return false;
    }

    /**
     * 获取屏幕关闭时间
     * @return
     */
    public int getScreenOffTime() {
        try {
            Method method = loadMiscSettingsClass(context).getMethod("getScreenOffTime");
            // The cast unboxes the result; on any failure the method falls through to -1, which
            // matches no ScreenOffTime value.
            return (int) method.invoke(null);
        } catch (Exception e) {
            logException(e);
        }

        return -1;
    }

    /**
     * 添加apn节点
     * @param apnsPb 节点内容
     * @return
     */
    public boolean addApns(byte[] apnsPb) {
        try {
            Method method = loadMiscSettingsClass(context).getMethod("addApns", byte[].class);
            // The cast keeps the byte array as one argument to invoke.
            return (boolean) method.invoke(null, (Object) apnsPb);
        } catch (Exception e) {
            logException(e);
        }

        return false;
    }

    /**
     * Copies twenty-three public fields by name from an object of any class into an ApnInfo. It
     * returns null for a null input, and also when any field is missing, has an unexpected type,
     * or holds null for an int or boolean slot. Being static, it cannot call logException, so
     * failures go only to CommLog.
     */
    public static ApnInfo parseApnInfo(Object apnInfo) {
        if (apnInfo == null) {
            return null;
        }

        try {
            // getField finds public fields only, including inherited public ones.
            Field apn_apn = apnInfo.getClass().getField("apn");
            Field apn_authtype = apnInfo.getClass().getField("authtype");
            Field apn_bearer = apnInfo.getClass().getField("bearer");
            Field apn_carrier_enabled = apnInfo.getClass().getField("carrier_enabled");
            Field apn_current = apnInfo.getClass().getField("current");
            Field apn_id = apnInfo.getClass().getField("id");
            Field apn_mcc = apnInfo.getClass().getField("mcc");
            Field apn_mmsc = apnInfo.getClass().getField("mmsc");
            Field apn_mmsport = apnInfo.getClass().getField("mmsport");
            Field apn_mmsproxy = apnInfo.getClass().getField("mmsproxy");
            Field apn_mnc = apnInfo.getClass().getField("mnc");
            Field apn_mvno_match_data = apnInfo.getClass().getField("mvno_match_data");
            Field apn_mvno_type = apnInfo.getClass().getField("mvno_type");
            Field apn_name = apnInfo.getClass().getField("name");
            Field apn_numeric = apnInfo.getClass().getField("numeric");
            Field apn_password = apnInfo.getClass().getField("password");
            Field apn_port = apnInfo.getClass().getField("port");
            Field apn_protocol = apnInfo.getClass().getField("protocol");
            Field apn_proxy = apnInfo.getClass().getField("proxy");
            Field apn_roaming_protocol = apnInfo.getClass().getField("roaming_protocol");
            Field apn_server = apnInfo.getClass().getField("server");
            Field apn_type = apnInfo.getClass().getField("type");
            Field apn_user = apnInfo.getClass().getField("user");

            // Argument order must match the ApnInfo constructor's parameter order exactly.
            return new ApnInfo(
                    (String) apn_apn.get(apnInfo),
                    (int) apn_authtype.get(apnInfo),
                    (int) apn_bearer.get(apnInfo),
                    (boolean) apn_carrier_enabled.get(apnInfo),
                    (int) apn_current.get(apnInfo),
                    (int) apn_id.get(apnInfo),
                    (String) apn_mcc.get(apnInfo),
                    (String) apn_mmsc.get(apnInfo),
                    (String) apn_mmsport.get(apnInfo),
                    (String) apn_mmsproxy.get(apnInfo),
                    (String) apn_mnc.get(apnInfo),
                    (String) apn_mvno_match_data.get(apnInfo),
                    (String) apn_mvno_type.get(apnInfo),
                    (String) apn_name.get(apnInfo),
                    (String) apn_numeric.get(apnInfo),
                    (String) apn_password.get(apnInfo),
                    (String) apn_port.get(apnInfo),
                    (String) apn_protocol.get(apnInfo),
                    (String) apn_proxy.get(apnInfo),
                    (String) apn_roaming_protocol.get(apnInfo),
                    (String) apn_server.get(apnInfo),
                    (String) apn_type.get(apnInfo),
                    (String) apn_user.get(apnInfo)
            );
        } catch (Exception e) {
            CommLog.exceptionLog(e);
        }

        return null;
    }

    /**
     * 获取apn节点列表
     * @return
     */
    public List<ApnInfo> getApnList() {
        try {
            Method method = loadMiscSettingsClass(context).getMethod("getApnList");
            // A raw List, since the element class is only known at runtime.
            List list = (List) method.invoke(null);
            if (list != null) {
                List<ApnInfo> apnInfoList = new ArrayList<>();

                for (Object apnInfo : list) {
                    // A record that fails to parse is added as null rather than skipped, so the
                    // result can hold null entries at the failing positions.
                    apnInfoList.add(parseApnInfo(apnInfo));
                }

                return apnInfoList;
            }
        } catch (Exception e) {
            logException(e);
        }

        // Null when the target returns null or anything throws; an empty source list gives an
        // empty ArrayList.
        return null;
    }

    /**
     * 获取当前使用到apn节点
     * @return
     */
    public ApnInfo getCurrentApn() {
        try {
            Method method = loadMiscSettingsClass(context).getMethod("getCurrentApn");
            Object apnInfo = method.invoke(null);
            // parseApnInfo already maps a null result to null, so no separate check is needed
            // here.
            return parseApnInfo(apnInfo);
        } catch (Exception e) {
            logException(e);
        }

        return null;
    }

    /**
     * 删除指定的apn节点
     * @param numeric apn节点标识
     * @return
     */
    public boolean removeApn(String numeric) {
        try {
            Method method = loadMiscSettingsClass(context).getMethod("removeApn", String.class);
            // Returns the target's boolean result; it is false if the call throws.
            return (boolean) method.invoke(null, numeric);
        } catch (Exception e) {
            logException(e);
        }

        return false;
    }

    /**
     * 设置使用某个apn
     * @param apnName
     * @param userName
     * @param pwd
     * @return
     */
    public boolean switchAPN(String apnName, String userName, String pwd) {
        try {
            Method method = loadMiscSettingsClass(context).getMethod("switchAPN", String.class, String.class, String.class);
            int ret = (int) method.invoke(null, apnName, userName, pwd);
            // Success only when the target returns exactly 1; 0, -1 or any other int gives false.
            return ret == 1;
        } catch (Exception e) {
            logException(e);
        }

        return false;
    }

    /**
     * 设置使用某个apn
     * @param numeric
     * @param apnName
     * @param userName
     * @param pwd
     * @param apnType
     * @return
     */
    public boolean switchAPN(String numeric, String apnName, String userName, String pwd, int apnType) {
        try {
            Method method = loadMiscSettingsClass(context).getMethod("switchAPN", String.class, String.class, String.class, String.class, int.class);
            // Same success rule as the three-argument overload: only a returned 1 counts as
            // success.
            int ret = (int) method.invoke(null, numeric, apnName, userName, pwd, apnType);
            return ret == 1;
        } catch (Exception e) {
            logException(e);
        }

        return false;
    }

    /**
     * 打开或关闭 移动网络
     * @param enable
     * @return
     */
    public boolean setMobileDataEnable(boolean enable) {
        try {
            // Chooses enableMobileData or disableMobileData by name and returns that method's own
            // result.
            Method method = loadMiscSettingsClass(context).getMethod(enable ? "enableMobileData" : "disableMobileData");
            return (boolean) method.invoke(null);
        } catch (Exception e) {
            logException(e);
        }

        return false;
    }

    /**
     *  切换sim卡
     * @param type
     * @return
     */
    public boolean switchSimCard(int type) {
        try {
            Method method = loadMiscSettingsClass(context).getMethod("switchSimCard", int.class);
            // type is passed through unchanged, with no range check here.
            return (boolean) method.invoke(null, type);
        } catch (Exception e) {
            logException(e);
        }

        return false;
    }

    /**
     * 设置wifi静态ip地址
     * @param wifiParam
     * @return
     */
    public boolean setWifiStaticIp(WifiParam wifiParam) {
        try {
            // Reads the values before the reflective lookup. A null wifiParam throws here, is
            // caught, and gives false. They are passed to setWifiStaticIPConfig in the order host,
            // gateway, prefix length, dns1, dns2, reconnect flag.
            String host_ip = wifiParam.getLocalIp();
            String gw_ip = wifiParam.getGateway();
            int mask = wifiParam.getNetworkPrefixLength();
            String dns1_ip = wifiParam.getDns1();
            String dns2_ip = wifiParam.getDns2();
            boolean enable = wifiParam.isReconnect();

            Method method = loadMiscSettingsClass(context).getMethod("setWifiStaticIPConfig", String.class,
                    String.class, int.class, String.class, String.class, boolean.class);
            return (boolean) method.invoke(null, host_ip, gw_ip, mask, dns1_ip, dns2_ip, enable);
        } catch (Exception e) {
            logException(e);
        }

        return false;
    }

    /**
     * 设置Lan口参数
     * @param lanParam
     * @return
     */
    public boolean setLanParam(LanParam lanParam) {
        // Returns false without touching the device when no parameters are given.
        if (lanParam == null) {
            return false;
        }

        try {
            // The EthernetManager is obtained through its own static getInstance, which is given
            // the stored application context.
            Method getInstance = loadEthernetManagerClass(context).getMethod("getInstance", Context.class);
            Object ethernetManager = getInstance.invoke(null, context);
            // Called on both paths, before either DHCP or the static settings are applied.
            ethernetManager.getClass().getMethod("ethOpen").invoke(ethernetManager);
            if (lanParam.isDhcp()) {
                ethernetManager.getClass().getMethod("openDhcp").invoke(ethernetManager);
            } else {
                Class<?> ethernetParaClass = loadEthernetParaClass(context);
                // Needs a public no-argument constructor on ETHERNET_PARA; otherwise it throws and
                // the method returns false.
                Object para = ethernetParaClass.newInstance();
                // Field mapping: localIp to host_ip, subnetMask to host_mask, gateway to gw_ip,
                // dns1 to dns_ip1, dns2 to dns_ip2.
                ethernetParaClass.getField("host_ip").set(para, lanParam.getLocalIp());
                ethernetParaClass.getField("host_mask").set(para, lanParam.getSubnetMask());
                ethernetParaClass.getField("gw_ip").set(para, lanParam.getGateway());
                ethernetParaClass.getField("dns_ip1").set(para, lanParam.getDns1());
                ethernetParaClass.getField("dns_ip2").set(para, lanParam.getDns2());
                ethernetManager.getClass().getMethod("ethSet", ethernetParaClass).invoke(ethernetManager, para);
            }
            // True means no exception was thrown; any values returned by ethOpen, openDhcp or
            // ethSet are not read.
            return true;
        } catch (Exception e) {
            logException(e);
        }

        return false;
    }

    /**
     * 设置系统屏保应用
     * @param packageName 屏保的包名
     * @param className 屏保的类名
     * @return
     */
    public boolean setScreenSaver(String packageName, String className) {
        try {
            // Passes the stored application context along with the two names.
            Method method = loadMiscSettingsClass(context).getMethod("setScreenSaver", Context.class, String.class, String.class);
            method.invoke(null, context, packageName, className);
            return true;
        } catch (Exception e) {
            logException(e);
        }

        return false;
    }

    /**
     * 获取屏保包名
     * @return
     */
    public String getScreenSaver() {
        try {
            Method method = loadMiscSettingsClass(context).getMethod("getScreenSaverPackageName");
            return (String) method.invoke(null);
        } catch (Exception e) {
            logException(e);
        }

        // An empty string on failure; a null returned by the target is passed through as null.
        return "";
    }

    /**
     * 启动或关闭屏保
     * @param enable
     * @return
     */
    public boolean enabledScreenSaver(boolean enable) {
        try {
            // Returns true once the call completes, whatever the target does with the flag.
            Method method = loadMiscSettingsClass(context).getMethod("setScreenSaverEnabled", boolean.class);
            method.invoke(null, enable);
            return true;
        } catch (Exception e) {
            logException(e);
        }

        return false;
    }

    /**
     * 设置屏保的启动方式
     * @param delay
     * @return
     */
    public boolean setScreenSaverActivateType(int delay) {
        try {
            // The int is forwarded unchanged under the parameter name delay; the method returns
            // true once the call completes.
            Method method = loadMiscSettingsClass(context).getMethod("setScreenSaverActivateType", int.class);
            method.invoke(null, delay);
            return true;
        } catch (Exception e) {
            logException(e);
        }

        return false;
    }
}
