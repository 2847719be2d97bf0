/*
 * Checks that the MiscSettings facade returned by POSLinkPeripheries forwards each device setting
 * to the com.pax.api MiscSettings and EthernetManager test doubles. It does this by reading the
 * static fields those doubles record. Key, bar, menu, screen-off, APN, mobile-data, SIM, Wi-Fi,
 * LAN, screen-saver and scan-mode calls are each made through the facade, and then the recorded
 * value or a facade getter is asserted. The singletons and the recorded APN list are reset before
 * every test, so each test starts from a freshly built facade.
 */
package com.pax.poslinkperipheries.miscsettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.pax.api.EthernetManager;
import com.pax.api.model.PosMenu;
import com.pax.poslinkperipheries.POSLinkPeripheries;
import com.pax.poslinkperipheries.scanner.POSLinkScanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
public class MiscSettingsTest {
    Application app = RuntimeEnvironment.getApplication();
    MiscSettings settings;

    @Before
    public void setUp() {
        // Clearing the three singletons makes getInstance build new objects bound to this test's
        // Application, so no state leaks in from an earlier test.
        POSLinkPeripheries.instance = null;
        MiscSettings.instance = null;
        EthernetManager.instance = null;
        // The APN doubles keep their list in a static collection, which has to be emptied
        // separately from the singletons.
        com.pax.api.MiscSettings.apns.clear();
        settings = POSLinkPeripheries.getInstance(app).getMiscSettings();
    }

    /**
     * The terminal keeps a disable (or invisible) flag, the library an enable (or visible) one.
     */
    static void checkSwitch(Predicate<Boolean> set, BooleanSupplier get, BooleanSupplier terminalDisabled) {
        // Each switch is driven false and then true; both calls must succeed, the terminal flag
        // must be the inverse of the value set, and the getter must read back the value set.
        assertTrue(set.test(false));
        assertTrue(terminalDisabled.getAsBoolean());
        assertFalse(get.getAsBoolean());
        assertTrue(set.test(true));
        assertFalse(terminalDisabled.getAsBoolean());
        assertTrue(get.getAsBoolean());
    }

    @Test
    public void keysBarsHotspotMenusAndScreenOffAreSetThenReadBack() {
        // For example, setHomeKeyEnable(false) must leave homeKeyDisabled true and isHomeKeyEnable
        // false.
        checkSwitch(settings::setHomeKeyEnable, settings::isHomeKeyEnable, () -> com.pax.api.MiscSettings.homeKeyDisabled);
        checkSwitch(settings::setRecentKeyEnable, settings::isRecentKeyEnable, () -> com.pax.api.MiscSettings.recentKeyDisabled);
        checkSwitch(settings::setPowerKeyEnable, settings::isPowerKeyEnable, () -> com.pax.api.MiscSettings.powerKeyDisabled);
        checkSwitch(settings::setStatusBarEnable, settings::isStatusBarEnable, () -> com.pax.api.MiscSettings.statusBarDisabled);
        checkSwitch(settings::setStatusBarVisible, settings::isStatusBarVisible, () -> com.pax.api.MiscSettings.statusBarInvisible);
        checkSwitch(settings::setNavigationBarEnable, settings::isNavigationBarEnable, () -> com.pax.api.MiscSettings.navigationBarDisabled);
        checkSwitch(settings::setNavigationBarVisible, settings::isNavigationBarVisible, () -> com.pax.api.MiscSettings.navigationBarInvisible);
        checkSwitch(settings::setWifiHotspotSettingsEnable, settings::isWifiHotspotSettingsEnable, () -> com.pax.api.MiscSettings.wifiHotspotDisabled);

        // The library's POSMenu keys must be mapped onto the terminal's PosMenu constants of the
        // same name, with each Boolean passed through unchanged.
        Map<POSMenu, Boolean> menus = new EnumMap<>(POSMenu.class);
        menus.put(POSMenu.WIFI, true);
        menus.put(POSMenu.QS_BT, false);
        assertTrue(settings.disablePosMenu(menus));
        assertEquals(Boolean.TRUE, com.pax.api.MiscSettings.posMenus.get(PosMenu.WIFI));
        assertEquals(Boolean.FALSE, com.pax.api.MiscSettings.posMenus.get(PosMenu.QS_BT));
        // A null menu map is refused with false rather than forwarded.
        assertFalse(settings.disablePosMenu(null));

        assertTrue(settings.setPhysicalKeyEnable(false));
        assertFalse(com.pax.api.MiscSettings.keyEventEnabled);
        assertTrue(settings.setPhysicalKeyEnable(true));
        assertTrue(com.pax.api.MiscSettings.keyEventEnabled);

        assertTrue(settings.setScreenOffTime(MiscSettings.ScreenOffTime.TWENTY_FOUR_HOUR));
        // getName maps the stored integer back to the constant's name, so the round trip proves
        // setScreenOffTime stored the TWENTY_FOUR_HOUR value.
        assertEquals("TWENTY_FOUR_HOUR", MiscSettings.ScreenOffTime.getName(settings.getScreenOffTime()));
        assertFalse(settings.setScreenOffTime(null));
        // An integer that matches no constant has no name, and null comes back.
        assertNull(MiscSettings.ScreenOffTime.getName(-1));
    }

    @Test
    public void apnsAreSwitchedListedAndRemoved() {
        // A non-empty byte array is accepted; an empty one is refused with false.
        assertTrue(settings.addApns(new byte[]{0x0A, 0x08}));
        assertFalse(settings.addApns(new byte[0]));
        assertTrue(settings.switchAPN("internet", "user", "secret"));
        // The five-argument form takes a numeric operator code, the APN name, user, password and
        // auth type, and the new APN becomes the current one.
        assertTrue(settings.switchAPN("310260", "fast.example", "", "", 1));
        ApnInfo current = settings.getCurrentApn();
        assertEquals("fast.example", current.getApn());
        // The numeric code is split into its first three digits as MCC and the rest as MNC:
        // "310260" gives "310" and "260".
        assertEquals("310", current.getMcc());
        assertEquals("260", current.getMnc());
        assertEquals(1, current.getAuthType());
        assertEquals(1, current.getCurrent());

        // A null APN name is refused without changing the current APN.
        assertFalse(settings.switchAPN(null, "frank", "pw6"));
        assertTrue(settings.switchAPN("internet", "user", "secret"));
        List<ApnInfo> apns = settings.getApnList();
        // Switching back to "internet" reuses the entry already added instead of appending a third
        // one.
        assertEquals(2, apns.size());
        assertEquals("internet", settings.getCurrentApn().getApn());
        assertEquals("secret", settings.getCurrentApn().getPassword());
        // removeApn looks the entry up by its numeric code, so a second removal finds nothing and
        // returns false.
        assertTrue(settings.removeApn("310260"));
        assertFalse(settings.removeApn("310260"));
        assertEquals(1, settings.getApnList().size());
    }

    @Test
    public void mobileDataSimWifiAndLanReachTheTerminal() {
        assertTrue(settings.setMobileDataEnable(false));
        assertFalse(com.pax.api.MiscSettings.mobileData);
        assertTrue(settings.setMobileDataEnable(true));
        assertTrue(com.pax.api.MiscSettings.mobileData);
        assertTrue(settings.switchSimCard(2));
        assertEquals(2, com.pax.api.MiscSettings.simCard);

        WifiParam wifi = new WifiParam();
        wifi.setLocalIp("192.0.2.10");
        wifi.setGateway("192.0.2.1");
        wifi.setNetworkPrefixLength(24);
        wifi.setReconnect(true);
        assertTrue(settings.setWifiStaticIp(wifi));
        assertEquals("192.0.2.10", com.pax.api.MiscSettings.wifiIp);
        assertEquals(24, com.pax.api.MiscSettings.wifiPrefixLength);
        assertTrue(com.pax.api.MiscSettings.wifiReconnect);

        EthernetManager ethernet = EthernetManager.getInstance(app);
        assertTrue(settings.setLanParam(new LanParam()));
        // A LanParam built with its defaults opens the Ethernet port with DHCP.
        assertTrue(ethernet.open && ethernet.dhcp);
        LanParam fixed = new LanParam();
        fixed.setDhcp(false);
        fixed.setLocalIp("192.0.2.20");
        fixed.setSubnetMask("255.255.255.0");
        assertTrue(settings.setLanParam(fixed));
        assertFalse(ethernet.dhcp);
        // With DHCP off, the local IP and subnet mask reach the static address kept by the
        // Ethernet double.
        assertEquals("192.0.2.20", ethernet.staticAddress.host_ip);
        assertEquals("255.255.255.0", ethernet.staticAddress.host_mask);
        assertFalse(settings.setLanParam(null));
    }

    @Test
    public void screenSaverAndScanResultModeAreSet() {
        assertTrue(settings.setScreenSaver("com.example.saver", "com.example.saver.Dream"));
        // getScreenSaver reports only the package part of the component that was set.
        assertEquals("com.example.saver", settings.getScreenSaver());
        assertTrue(settings.enabledScreenSaver(true));
        assertTrue(com.pax.api.MiscSettings.screenSaverEnabled);
        assertTrue(settings.setScreenSaverActivateType(2));
        assertEquals(2, com.pax.api.MiscSettings.screenSaverActivateType);

        // Scan result mode goes through the scanner's static entry point but lands in the same
        // MiscSettings double.
        assertTrue(POSLinkScanner.setScanResultMode(app, 1));
        assertEquals(1, com.pax.api.MiscSettings.scanResultMode);
    }
}
