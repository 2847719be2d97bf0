/*
 * Checks the peripherals facade under Robolectric. getInstance must hand back one shared object
 * and every getter must return something. Logging must follow setLogEnable, an unknown scanner
 * type must be refused, the serial port must loop bytes back and drop them on reset or disconnect,
 * and UPC-E and UPC-A must convert in both directions.
 */
package com.pax.poslinkperipheries;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Log;

import com.pax.poslinkperipheries.scanner.BarcodeHelper;
import com.pax.poslinkperipheries.serialport.POSLinkSerialPort;
import com.pax.poslinkperipheries.serialport.SerialPortParameters;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class PeripheriesTest {
    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // getInstance keeps its object in a static field, so clearing it gives each test a fresh
        // facade.
        POSLinkPeripheries.instance = null;
    }

    /**
     * VERBOSE is Android's lowest log level, so this matches the message at any level.
     */
    public static boolean logged(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.type >= Log.VERBOSE && message.equals(item.msg)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void startHandsOutEveryPeripheralAndLogsOnlyWhenEnabled() {
        POSLinkPeripheries peripheries = POSLinkPeripheries.getInstance(app);
        assertSame(peripheries, POSLinkPeripheries.getInstance(app));
        assertNotNull(peripheries.getPrinter());
        assertNotNull(peripheries.getBluetoothPrinter());
        assertNotNull(peripheries.getScanner("FRONT"));
        assertNotNull(peripheries.getScannerHw());
        assertNotNull(peripheries.getScannerDecoder());
        assertNotNull(peripheries.getCashDrawer());
        assertNotNull(peripheries.getMiscSettings());
        assertNotNull(peripheries.getBaseSystemManager());
        assertNotNull(peripheries.getModem());
        assertNotNull(peripheries.getSerialPort(new SerialPortParameters()));
        assertNotNull(peripheries.getIcc());
        assertNotNull(peripheries.getPiccManager());
        assertNotNull(peripheries.getPedManager());

        // Clears earlier logs so that only the following opens count.
        ShadowLog.clear();
        peripheries.getCashDrawer().open();
        // A fresh facade logs nothing until setLogEnable(true) is called.
        assertTrue(!logged("Open Cash Drawer..."));
        peripheries.setLogEnable(true);
        peripheries.getCashDrawer().open();
        assertTrue(logged("Open Cash Drawer..."));
        peripheries.setLogEnable(false);
    }

    @Test(expected = IllegalArgumentException.class)
    public void unknownScannerTypeIsRefused() {
        // FRONT is accepted above, while SIDE throws.
        POSLinkPeripheries.getInstance(app).getScanner("SIDE");
    }

    @Test
    public void serialPortBytesComeBackThroughTheLoopback() {
        SerialPortParameters parameters = new SerialPortParameters();
        parameters.setComPort("COM1");
        POSLinkSerialPort port = POSLinkPeripheries.getInstance(app).getSerialPort(parameters);
        assertEquals(POSLinkSerialPort.ConnectResult.RESULT_CONNECT_OK, port.connect().getResult());

        // More than one 8192-byte chunk, so send's chunking is crossed too.
        byte[] data = new byte[20000];
        // Seed 7 makes the bytes the same on every run.
        new Random(7).nextBytes(data);
        port.send(data);
        assertArrayEquals(data, port.recvBlocking(data.length, 1000));

        port.send(new byte[]{1, 2, 3});
        // reset discards the three unread bytes, so nothing arrives within 50 ms.
        port.reset();
        assertNull(port.recvBlocking(3, 50));
        port.disconnect();
        // After disconnect, a receive returns null rather than throwing.
        assertNull(port.recvBlocking(1, 50));
    }

    @Test
    public void upcEAndUpcAConvertBothWaysWithCheckDigit() {
        // UPC-E 0123450: number system 0, digits 12345 and last digit 0 expand to 0 12 00000 345,
        // followed by check digit 5.
        assertEquals("012000003455", BarcodeHelper.convertUPCEtoUPCA("0123450"));
        assertEquals("01234505", BarcodeHelper.convertUPCAtoUPCE("012000003455"));
        // The eight-digit form carries its check digit 4: digits 42526 with last digit 1 expand to
        // 0 42 1 0000 526, followed by check digit 4.
        assertEquals("042100005264", BarcodeHelper.convertUPCEtoUPCA("04252614"));
        // Number system 2 is not a UPC-E system, so the result is empty.
        assertEquals("", BarcodeHelper.convertUPCEtoUPCA("2123450"));
        // A UPC-A with no run of zeros to drop can't be written as UPC-E, so it gives an empty
        // string.
        assertEquals("", BarcodeHelper.convertUPCAtoUPCE("012345678905"));
        assertEquals("", BarcodeHelper.convertUPCAtoUPCE("012340000125"));
    }
}
