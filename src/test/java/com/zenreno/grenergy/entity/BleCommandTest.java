package com.zenreno.grenergy.entity;

import static com.zenreno.grenergy.entity.FormatsTest.bytes;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenreno.grenergy.util.HexConvertGrenergy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The shared helpers of the settings screens: whole 0xFA and factory-mode frames, the °C register
 * rule and the inclusive input range check.
 */
@RunWith(RobolectricTestRunner.class)
public class BleCommandTest {

    @Test
    public void registerFramesMatchWhatTheScreensSend() {
        // InitSettings compares the read frames with what was queued.
        assertArrayEquals(bytes(0xDD, 0xA5, 0xFA, 0x03, 0x00, 0x70, 0x01, 0xFE, 0x92, 0x77),
                GrenergyBleCommandGrenergy.getBLECommand(GrenergyBleCommandGrenergy.BleFullCharge));
        assertArrayEquals(bytes(0xDD, 0xA5, 0xFA, 0x03, 0x00, 0x00, 0x02, 0xFF, 0x01, 0x77),
                GrenergyBleCommandGrenergy.getBLECommand(GrenergyBleCommandGrenergy.BleNominalCapacity));
        // SystemSettings writes register (byte) 0x80: the address stays 00 80, and the frame is the
        // one paramSetEntity sends for the same register and value.
        byte[] write = GrenergyBleCommandGrenergy.getWriteBLECommand((byte) 0x80, 3000);
        assertArrayEquals(bytes(0xDD, 0x5A, 0xFA, 0x05, 0x00, 0x80, 0x01, 0x0B, 0xB8, 0xFD, 0xBD, 0x77), write);
        GrenergyBMSParamsCMDEntityGrenergy set = new GrenergyBMSParamsCMDEntityGrenergy();
        set.setWriteMode();
        int tenBelow = GrenergyBleCommandGrenergy.SendTemperatureConversion(-10);
        set.setParams(0x09, 1, HexConvertGrenergy.intToBytes(tenBelow));
        assertArrayEquals(set.getCmdApi(), GrenergyBleCommandGrenergy.getWriteBLECommand((byte) 0x09, tenBelow));
        // Factory mode: open 00 with 56 78, close 01 with 00 00.
        assertArrayEquals(bytes(0xDD, 0x5A, 0x00, 0x02, 0x56, 0x78, 0xFF, 0x30, 0x77), GrenergyBleCommandGrenergy.BleOpenfactory);
        assertArrayEquals(bytes(0xDD, 0x5A, 0x01, 0x02, 0x00, 0x00, 0xFF, 0xFD, 0x77), GrenergyBleCommandGrenergy.BleClosefactory);
    }

    @Test
    public void temperatureRegisterIsTenthsOfKelvinFrom2731() {
        assertEquals(60f, GrenergyBleCommandGrenergy.TemperatureConversion(3331), 0);
        assertEquals(-10f, GrenergyBleCommandGrenergy.TemperatureConversion(2631), 0);
        assertEquals(25.5f, GrenergyBleCommandGrenergy.TemperatureConversion(2986), 0);
        assertEquals(3331, GrenergyBleCommandGrenergy.SendTemperatureConversion(60));
        assertEquals(2331, GrenergyBleCommandGrenergy.SendTemperatureConversion(-40));
        // The negative limits are typed with a sign (StrTransInt).
        assertEquals(-40, GrenergyBleCommandGrenergy.StrTransInt("-40"));
    }

    @Test
    public void inputRangeIsInclusiveWithMaxFirst() {
        assertTrue(GrenergyBleCommandGrenergy.IsInputProtect(2000, 5000, 2000));
        assertTrue(GrenergyBleCommandGrenergy.IsInputProtect(5000, 5000, 2000));
        assertFalse(GrenergyBleCommandGrenergy.IsInputProtect(1999, 5000, 2000));
        assertFalse(GrenergyBleCommandGrenergy.IsInputProtect(5001, 5000, 2000));
        // ElectricSettingsOld's discharge range, all negative.
        assertTrue(GrenergyBleCommandGrenergy.IsInputProtect(-10000, -10000, -32760));
        assertFalse(GrenergyBleCommandGrenergy.IsInputProtect(-9999, -10000, -32760));
    }
}
