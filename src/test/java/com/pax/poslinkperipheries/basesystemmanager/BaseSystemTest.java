/*
 * Drives the cash drawer, LEDs, beeper and base check through the facade against the api
 * BaseSystemManager, setting and reading that manager's public fields. It also checks how
 * BaseSystemReflector maps device codes to EBaseSystemException values.
 */
package com.pax.poslinkperipheries.basesystemmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.pax.poslinkperipheries.ErrorCode;
import com.pax.poslinkperipheries.POSLinkPeripheries;
import com.pax.poslinkperipheries.cashdrawer.POSLinkCashDrawer;
import com.pax.poslinkperipheries.internal.BaseSystemReflector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaseSystemTest {
    Application app = RuntimeEnvironment.getApplication();
    POSLinkPeripheries peripheries;
    com.pax.api.BaseSystemManager device;

    @Before
    public void setUp() {
        // Every singleton in the chain is cleared, and the api manager is created before the
        // facade, so the facade's managers wrap this test's device object.
        POSLinkPeripheries.instance = null;
        POSLinkCashDrawer.instance = null;
        BaseSystemManager.instance = null;
        com.pax.api.BaseSystemManager.instance = null;
        device = com.pax.api.BaseSystemManager.getInstance();
        peripheries = POSLinkPeripheries.getInstance(app);
    }

    @Test
    public void cashDrawerOpensOrReportsTheFailure() {
        POSLinkCashDrawer drawer = peripheries.getCashDrawer();
        // Status is 0 before any open and 1 after an open that succeeded.
        assertEquals(0, drawer.cashBoxStatus());
        assertEquals("000000", drawer.open().getCode());
        assertEquals(1, drawer.cashBoxStatus());
        // With cashBox false the device fails the open: the failure comes back as a code and the
        // status as -1.
        device.cashBox = false;
        assertEquals("209901", drawer.open().getCode());
        assertEquals(-1, drawer.cashBoxStatus());
    }

    @Test
    public void ledsBeeperAndBaseReachTheTerminal() throws Exception {
        BaseSystemManager manager = peripheries.getBaseSystemManager();
        manager.ledControl((byte) 2, BaseSystemManager.LedMode.LIGHT_ON);
        // LED 2 lands in leds[1], because LED numbers start at 1 and the array at 0.
        assertEquals(1, device.leds[1]);
        manager.ledControl((byte) 2, BaseSystemManager.LedMode.LIGHT_OFF);
        assertEquals(0, device.leds[1]);
        manager.beep();
        manager.beep(BaseSystemManager.EBeepMode.FREQUENCY_LEVEL_5, 200);
        // Both beeps are counted, and the second one carries its level and time through to the
        // device.
        assertEquals(2, device.beeps);
        assertEquals(5, device.beepLevel);
        assertEquals(200, device.beepTime);
        assertTrue(manager.isOnBase());
        device.onBase = false;
        assertFalse(manager.isOnBase());
        // LED 9 is refused with the invalid-argument code.
        assertEquals(EBaseSystemException.DEVICES_ERR_INVALID_ARGUMENT.errCode,
                ErrorCode.of(() -> manager.ledControl((byte) 9, BaseSystemManager.LedMode.LIGHT_ON)));
    }

    @Test
    public void deviceCodesMapToBaseSystemErrors() {
        BaseSystemReflector reflector = new BaseSystemReflector(app);
        // Known device codes map to their own errors; 8 has no entry and becomes
        // DEVICES_ERR_UNEXPECTED.
        assertEquals(EBaseSystemException.ERROR_WRITE_CSN, reflector.toBaseSystemException(16));
        assertEquals(EBaseSystemException.ERROR_DISABLED, reflector.toBaseSystemException(102));
        assertEquals(EBaseSystemException.DEVICES_ERR_UNEXPECTED, reflector.toBaseSystemException(8));
        // A failure with no device code behind it, such as a method the terminal lacks, reads as -1.
        reflector.beepMethod = null;
        // -1 maps to ERROR_CLOCK_CHIP, so a missing method reports that error.
        assertEquals(EBaseSystemException.ERROR_CLOCK_CHIP.errCode, ErrorCode.of(reflector::beep));
    }
}
