package com.zenreno.grenergy.entity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenreno.grenergy.entity.ParamFormatGrenergy.FormatCMDParam;
import com.zenreno.grenergy.entity.ParamFormatGrenergy.UnitSwitch;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.Charset;

/**
 * The old-firmware parameter rules: each unit switch and byte format, read from a reply and written
 * back as the screens do it (GrenergyBMSBatchExecCMDEntityGrenergy), and the 0xFA register reply.
 */
@RunWith(RobolectricTestRunner.class)
public class FormatsTest {

    /** A reply frame DD cmd 00 len payload ck ck 77; formatParams reads the payload only. */
    public static byte[] reply(int cmd, int... payload) {
        byte[] f = new byte[payload.length + 7];
        f[0] = (byte) 0xDD;
        f[1] = (byte) cmd;
        f[3] = (byte) payload.length;
        for (int i = 0; i < payload.length; i++) {
            f[4 + i] = (byte) payload[i];
        }
        f[f.length - 1] = 0x77;
        return f;
    }

    public static byte[] bytes(int... b) {
        byte[] r = new byte[b.length];
        for (int i = 0; i < b.length; i++) {
            r[i] = (byte) b[i];
        }
        return r;
    }

    private static GrenergyBMSBatchExecCMDEntityGrenergy read(char cmd, FormatCMDParam f, UnitSwitch u, int... payload) {
        GrenergyBMSBatchExecCMDEntityGrenergy e = new GrenergyBMSBatchExecCMDEntityGrenergy(cmd, "", f, u, "");
        assertTrue(e.formatParams(reply(cmd, payload)));
        return e;
    }

    /** The payload a screen's write sends: setWriteMode, then setContent with the given value. */
    private static byte[] write(GrenergyBMSBatchExecCMDEntityGrenergy e, Object value) {
        e.setWriteMode();
        if (value instanceof Integer) {
            e.setContent((int) (Integer) value);
        } else {
            e.setContent(value);
        }
        assertEquals(0x5A, e.getCmdApi()[1] & 0xFF);
        return e.getCmdContent();
    }

    @Test
    public void unitSwitchesScaleReadsAndWritesAsTheirScreens() {
        ParamFormatGrenergy.TwoByte2Int u16 = new ParamFormatGrenergy.TwoByte2Int();
        // Cell limits (ProtectParamsOld, CapacityVoltmeterOld): mV register shown and typed in mV.
        GrenergyBMSBatchExecCMDEntityGrenergy cell = read('$', u16, new ParamFormatGrenergy.Mill2NormalUnitSwitch(), 0x0E, 0x42);
        assertEquals("3650.0", cell.showVal);
        assertArrayEquals(bytes(0x0E, 0x10), write(cell, "3600"));
        // Pack limits (ProtectParamsOld): 10 mV register shown and typed in mV.
        GrenergyBMSBatchExecCMDEntityGrenergy pack = read(' ', u16, new ParamFormatGrenergy.TenMill2NormalUnitSwitch3(), 0x05, 0xB4);
        assertEquals("14600.0", pack.showVal);
        assertArrayEquals(bytes(0x05, 0xC8), write(pack, "14800"));
        // Capacities (InitSettingsOld): 10 mAh shown in mAh; the screen divides by 10 before writing.
        GrenergyBMSBatchExecCMDEntityGrenergy cap = read('\u0010', u16, new ParamFormatGrenergy.TenMill2NormalUnitSwitch(), 0xFF, 0xFF);
        assertEquals(655350f, cap.val, 0);
        assertArrayEquals(bytes(0x00, 0x7B), write(cap, 1234 / 10 + ""));
        // Sense resistor (SystemSettingsOld, ElectricSettingsOld): 0.1 mOhm shown in mOhm; "2.5" is sent as 25.
        GrenergyBMSBatchExecCMDEntityGrenergy res = read(',', u16, new ParamFormatGrenergy.SensorResistorUnitSwitch(), 0x00, 0x19);
        assertEquals("2.5", res.showVal);
        assertArrayEquals(bytes(0x00, 0x19), write(res, "" + (int) (Float.parseFloat("2.5") * 10)));
        // Temperatures (TemperatureSettingsOld): 0.1 K from 2731 shown and typed in °C, below zero too.
        ParamFormatGrenergy.Temp2NormalUnitSwitch temp = new ParamFormatGrenergy.Temp2NormalUnitSwitch();
        assertEquals("55.0", read('\u0018', u16, temp, 0x0C, 0xD1).showVal);
        GrenergyBMSBatchExecCMDEntityGrenergy low = read('\u001a', u16, temp, 0x09, 0xE3);
        assertEquals(-20, (int) Float.parseFloat(low.showVal));
        assertArrayEquals(bytes(0x09, 0xE3), write(low, -20 + ""));
        assertArrayEquals(bytes(0x0C, 0xD1), write(low, 55 + ""));
    }

    @Test
    public void overCurrentIsSignedAndWrittenInTensOfMilliamps() {
        // ElectricSettingsOld: '(' and ')' are signed 16-bit in 10 mA; the screen writes input / 10.
        ParamFormatGrenergy.TwoByte2SignedInt s16 = new ParamFormatGrenergy.TwoByte2SignedInt();
        ParamFormatGrenergy.TenMill2NormalUnitSwitch tenMill = new ParamFormatGrenergy.TenMill2NormalUnitSwitch();
        GrenergyBMSBatchExecCMDEntityGrenergy dis = read(')', s16, tenMill, 0xFA, 0x24);
        assertEquals(-15000f, dis.val, 0);
        assertArrayEquals(bytes(0xFA, 0x24), write(dis, -15005 / 10));
        GrenergyBMSBatchExecCMDEntityGrenergy chg = read('(', s16, tenMill, 0x13, 0x88);
        assertEquals(50000f, chg.val, 0);
        assertArrayEquals(bytes(0x05, 0xDC), write(chg, 15005 / 10));
    }

    @Test
    public void plainFormatsShowSerialDateAndText() throws Exception {
        // BluetoothInfo: serial unsigned, date packed, barcode/manufacturer/model GB2312 with padding.
        assertEquals("65534", read('\u0016', new ParamFormatGrenergy.TwoByte2Int(), null, 0xFF, 0xFE).showVal);
        assertEquals("2021-3-15", read('\u0015', new ParamFormatGrenergy.FormatDate(), null, 0x2A, 0x6F).showVal);
        byte[] text = "\u7535\u6c60 BMS-01".getBytes(Charset.forName("GB2312"));
        int[] payload = new int[text.length + 3];
        for (int i = 0; i < text.length; i++) {
            payload[i] = text[i];
        }
        GrenergyBMSBatchExecCMDEntityGrenergy model = read('\u00a1', new ParamFormatGrenergy.Byte2Sting(), null, payload);
        assertEquals("\u7535\u6c60 BMS-01", model.showVal);

        // An input field holds a value only when its text is a number inside its range.
        GrenergyBMSBatchExecCMDEntityGrenergy.EditViewShow field = new GrenergyBMSBatchExecCMDEntityGrenergy.EditViewShow(
                new EditText(RuntimeEnvironment.getApplication()), 1, 5);
        field.setValue("");
        assertFalse(field.isValueAvailable());
        field.setValue("3");
        assertTrue(field.isValueAvailable());
    }

    @Test
    public void pairedDelaysKeepEachOthersByte() {
        // ElectricSettingsOld '>': payload byte 0 is the delay (this entity), byte 1 the partner's
        // release delay; writing either sends both, the other as last read or set.
        GrenergyBMSBatchExecCMDEntityGrenergy release = new GrenergyBMSBatchExecCMDEntityGrenergy('>', "", null, null, "S");
        GrenergyBMSBatchExecCMDEntityGrenergy delay = read('>', new ParamFormatGrenergy.TwoCmdValueFormat(release), null, 0x05, 0xC8);
        release.setRelativeEntity(delay);
        assertEquals("5", delay.showVal);
        assertEquals(200, (int) release.val);
        assertArrayEquals(bytes(0x08, 0xC8), write(delay, "8"));
        release.setContent("30");
        GrenergyBMSBatchExecCMDEntityGrenergy sent = release.getRelativeEntity();
        assertArrayEquals(bytes(0x08, 0x1E), write(sent, sent.showVal));
    }

    @Test
    public void registerReplyGivesItsStartAndWords() {
        // New firmware screens tell replies apart by the start address (30000 + start) and read
        // the words from byte 3 (TemperatureSettings 0x2C delays).
        GrenergyBMSParamsCMDEntityGrenergy delays = new GrenergyBMSParamsCMDEntityGrenergy(0x2C, 0x04);
        byte[] payload = bytes(0x00, 0x2C, 0x04, 0, 2, 0, 3, 0, 4, 0, 5);
        assertTrue(delays.formatParams(reply(0xFA, 0x00, 0x2C, 0x04, 0, 2, 0, 3, 0, 4, 0, 5)));
        assertEquals(0x2C, delays.cmdStart);
        assertArrayEquals(payload, delays.returnContent);
        assertFalse(new GrenergyBMSParamsCMDEntityGrenergy().formatParams(reply(0xFA, 0x00)));
    }
}
