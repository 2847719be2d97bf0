package com.pax.poslinkperipheries.miscsettings;

/**
 * Used in MiscSettings.disablePosMenu method
 */
public enum POSMenu {
    /**
     * Constant names must match the platform PosMenu constants exactly, because disablePosMenu
     * converts them by name. A name with no platform counterpart makes that whole call fail.
     */
    ABOUT, // About menu
    ACCESSIBILITY, // Accessibility menu
    ACCOUNTS, // Accounts menu
    APPS, // Apps menu
    BATTERY,
    BT, // Bluetooth menu
    BT_TETHER, // Bluetooth tethering menu
    DATA_USAGE, // Data usage menu
    DATE,
    DISPLAY, // Display menu
    GL_AIRPLANE, // Flight menu
    GOOGLE, // Google menu
    LANGUAGE, // Input & language menu
    LOCATION, // Location menu
    MEMORY,
    MORE, // More menu
    NOTIFICATION,
    PASSWORD, // Self defined password menu
    PRINTING, // Printing menu
    PRIVACY, // Privacy menu
    QS_AIRPLANE,
    QS_BT,
    QS_DATA,
    QS_DND,
    QS_HOTSPOT,
    QS_INVERSION,
    QS_LTE,
    QS_SAVER,
    QS_SETTING,
    QS_WIFI,
    SECURITY, // Security menu
    SIM,
    STORAGE,
    UPDATES, // Update menu
    WIFI, // Wi-Fi menu
}
