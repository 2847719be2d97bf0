/*
 * Acts as the entry point for the peripherals. It holds one shared object, built from a Context,
 * and hands out printers, scanners, the cash drawer, modem, serial port, card readers, PIN pad
 * manager and base-system controller. Each getter passes the stored Context to that peripheral's
 * own factory. Building the object turns logging off through a new LogSetting and runs CommLog's
 * Android setup. Most getters return whatever the peripheral's getInstance gives. getSerialPort
 * builds a new port object on every call. The two Mifare getters use the given card info instead
 * of the Context.
 */
package com.pax.poslinkperipheries;

import android.content.Context;

import com.pax.poscomm.utils.CommLog;
import com.pax.poscore.LogSetting;
import com.pax.poslinkperipheries.basesystemmanager.BaseSystemManager;
import com.pax.poslinkperipheries.cashdrawer.POSLinkCashDrawer;
import com.pax.poslinkperipheries.icc.POSLinkIcc;
import com.pax.poslinkperipheries.mifare.CardInfo;
import com.pax.poslinkperipheries.mifare.MifareClassic;
import com.pax.poslinkperipheries.mifare.MifareUltralight;
import com.pax.poslinkperipheries.mifare.PiccManager;
import com.pax.poslinkperipheries.miscsettings.MiscSettings;
import com.pax.poslinkperipheries.modem.POSLinkModem;
import com.pax.poslinkperipheries.pedmanager.PedManager;
import com.pax.poslinkperipheries.printer.POSLinkBluetoothPrinter;
import com.pax.poslinkperipheries.printer.POSLinkPrinter;
import com.pax.poslinkperipheries.scanner.POSLinkScanDecoder;
import com.pax.poslinkperipheries.scanner.POSLinkScanner;
import com.pax.poslinkperipheries.scanner.POSLinkScannerHw;
import com.pax.poslinkperipheries.serialport.POSLinkSerialPort;
import com.pax.poslinkperipheries.serialport.SerialPortParameters;

/**
 * <p>封装了 POSLinkPeripheries 的入口类,提供了获取各个对应外设对象的方法
 * 1.提供获取POSLinkPrinter对象的方法
 * 2.提供获取PedManager对象的方法
 */
public class POSLinkPeripheries {
    /**
     * volatile makes the double-checked locking in getInstance work: a thread that sees a non-null
     * value also sees the fully constructed object.
     */
    public static volatile POSLinkPeripheries instance = null;
    public final Context context;
    public LogSetting logSetting;
    /**
     * Logging starts disabled here. Only a later setLogEnable(true) turns this object's LogSetting
     * on.
     */
    public POSLinkPeripheries(Context _context) {
        context = _context;
        logSetting = new LogSetting();
        logSetting.setEnable(false);
        CommLog.oneTimeInitAndroid(context);
    }
    /**
     * The first null check skips the lock once the object exists. The second check, inside the
     * lock, stops two threads that both saw null from each building an object. Only the Context
     * from the call that builds the object is kept, stored as passed. Contexts given to later
     * calls are ignored.
     */
    public static POSLinkPeripheries getInstance(Context _context) {
        if (instance == null) {
            synchronized(POSLinkPeripheries.class) {
                if (instance == null) {
                    instance = new POSLinkPeripheries(_context);
                }
            }
        }
        return instance;
    }

    /**
     * Changes only the LogSetting created in the constructor.
     */
    public void setLogEnable(boolean isEnable) {
        logSetting.setEnable(isEnable);
    }

    /**
     * 获取POSLinkPrinter对象
     *
     * @return POSLinkPrinter对象
     * */
    public POSLinkPrinter getPrinter() {
        return POSLinkPrinter.getInstance(context);
    }

    public POSLinkBluetoothPrinter getBluetoothPrinter() {
        return POSLinkBluetoothPrinter.getInstance(context);
    }
    /**
     * The configuration string is passed through unchanged to the scanner factory, together with
     * the stored Context.
     */
    public POSLinkScanner getScanner(String scannerCfg) {
        return POSLinkScanner.getPOSLinkScanner(context, scannerCfg);
    }

    public POSLinkScannerHw getScannerHw() {
        return POSLinkScannerHw.getInstance(context);
    }

    public POSLinkScanDecoder getScannerDecoder() {
        return POSLinkScanDecoder.getInstance(context);
    }

    /** 获取Cashdrawer对象
     *
     * @return Cashdrawer对象
     * */
    public POSLinkCashDrawer getCashDrawer() {
        return POSLinkCashDrawer.getInstance(context);
    }

    public MiscSettings getMiscSettings() {
        return MiscSettings.getInstance(context);
    }

    public BaseSystemManager getBaseSystemManager() {
        return BaseSystemManager.getInstance(context);
    }

    public POSLinkModem getModem() {
        return POSLinkModem.getInstance(context);
    }

    /**
     * Makes a new port object on each call instead of sharing one, so each caller owns the port it
     * opens with its own parameters.
     */
    public POSLinkSerialPort getSerialPort(SerialPortParameters parameters) {
        return new POSLinkSerialPort(context, parameters);
    }

    public POSLinkIcc getIcc() {
        return POSLinkIcc.getInstance(context);
    }

    public PiccManager getPiccManager() {
        return PiccManager.getInstance(context);
    }

    /**
     * Does not use the Context. The card info alone is handed to MifareClassic.get.
     */
    public MifareClassic getMifareClassic(CardInfo cardInfo) {
        return MifareClassic.get(cardInfo);
    }

    /**
     * Like getMifareClassic, this uses only the card info and not the stored Context.
     */
    public MifareUltralight getMifareUltralight(CardInfo cardInfo) {
        return MifareUltralight.get(cardInfo);
    }

    public PedManager getPedManager() {
        return PedManager.getInstance(context);
    }
}
