package com.zenreno.grenergy.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContextWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The scan screen saves the device with SPUtils.getInstance(); BluetoothInfo and the Now tab read it
 * with getInstance(context): both must reach one file.
 */
@RunWith(RobolectricTestRunner.class)
public class PrefsTest {

    @Test
    public void bothFormsShareOneFile() {
        SPUtils viaContext = SPUtils.getInstance(new ContextWrapper(RuntimeEnvironment.getApplication()));
        assertFalse(viaContext.contains("BluetoothMac"));
        SPUtils.getInstance().put("BluetoothMac", "02:5A:00:00:00:02");
        viaContext.put("sp_key_ble_auth", true);
        assertTrue(viaContext.contains("BluetoothMac"));
        assertEquals("02:5A:00:00:00:02", viaContext.getString("BluetoothMac"));
        assertTrue(SPUtils.getInstance().getBoolean("sp_key_ble_auth", false));
    }
}
