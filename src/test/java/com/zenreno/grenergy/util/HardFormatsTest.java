/*
 * Checks HardDSGFormat and HardTimeFormat, which pack several settings into one two-byte payload.
 * The format is attached to one command and given its sibling commands. A reply to that command is
 * decoded into all of their values, and writing that command rebuilds both bytes from them.
 * Replies are built with FormatsTest.reply, and the written payloads are compared byte for byte.
 */
package com.zenreno.grenergy.util;

import static com.zenreno.grenergy.entity.FormatsTest.bytes;
import static com.zenreno.grenergy.entity.FormatsTest.reply;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenreno.grenergy.entity.BMSICTypeCMDEntityGrenergyGrenergy;
import com.zenreno.grenergy.entity.GrenergyBMSBatchExecCMDEntityGrenergy;
import com.zenreno.grenergy.entity.ParamFormatGrenergy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The packed '8' and '9' payloads of ElectricSettingsOld, built as that screen builds them: a reply
 * decoded into the held commands writes back the same bytes, and a changed value moves only its bits.
 */
@RunWith(RobolectricTestRunner.class)
public class HardFormatsTest {

    /**
     * A bare command with no format or unit. Only one command per group gets a hard format; the
     * others only receive decoded values.
     */
    private static GrenergyBMSBatchExecCMDEntityGrenergy cmd(char c) {
        return new GrenergyBMSBatchExecCMDEntityGrenergy(c, "", null, null, "");
    }

    /**
     * Write mode is set before setContent, and getCmdContent returns just the payload bytes.
     */
    private static byte[] write(GrenergyBMSBatchExecCMDEntityGrenergy e, Object value) {
        e.setWriteMode();
        e.setContent(value);
        return e.getCmdContent();
    }

    @Test
    public void hardCurrentPayloadRoundTripsAndTheRangeFlagIsBit7() {
        // 0x0014 = 20 tenths gives a 2.0 mOhm sense resistor, which divides the current thresholds
        // below.
        GrenergyBMSBatchExecCMDEntityGrenergy sense = new GrenergyBMSBatchExecCMDEntityGrenergy(',', "",
                new ParamFormatGrenergy.TwoByte2Int(), new ParamFormatGrenergy.SensorResistorUnitSwitch(), "mR");
        sense.formatParams(reply(',', 0x00, 0x14));
        GrenergyBMSBatchExecCMDEntityGrenergy range = cmd('8'), oc = cmd('8'), ocDelay = cmd('8'), sc = cmd('8'), scDelay = cmd('8');
        // Only scDelay holds the format, and it carries the five siblings so one reply can fill
        // them all.
        scDelay.setFormatCMDParam(new HardDSGFormat(scDelay, oc, ocDelay, sc, sense, range));
        // 25 B1: OC index 2, OC delay index 5; double range, SC index 3, SC delay index 1.
        assertTrue(scDelay.formatParams(reply('8', 0x25, 0xB1)));
        assertEquals("100", scDelay.showVal);
        assertEquals(320f, ocDelay.val, 0);
        // The range flag is 1 because 0xB1 has bit 7 set.
        assertEquals(1f, range.val, 0);
        assertEquals(14f, oc.val, 0);   // 28 mV / 2.0 mOhm
        assertEquals(56f, sc.val, 0);   // 112 mV / 2.0 mOhm
        // Writing back the value just decoded must give the same 25 B1.
        assertArrayEquals(bytes(0x25, 0xB1), write(scDelay, Float.valueOf(scDelay.val)));
        // The range switch off: same indices, bit 7 clear, and the single-range tables.
        range.setVal(0);
        // Clearing the range flag turns B1 into 31, and every other bit stays.
        assertArrayEquals(bytes(0x25, 0x31), write(scDelay, Float.valueOf(scDelay.val)));
        scDelay.formatParams(reply('8', 0x25, 0x31));
        assertEquals(0f, range.val, 0);
        // The single-range tables give half the current: 14 mV and 56 mV over 2.0 mOhm are 7 and
        // 28.
        assertEquals(7f, oc.val, 0);
        assertEquals(28f, sc.val, 0);
    }

    @Test
    public void icType5TablesRiseAndWholeDelaysShowWithoutAFraction() {
        BMSICTypeCMDEntityGrenergyGrenergy ic = new BMSICTypeCMDEntityGrenergyGrenergy();
        ic.setIcType(5);
        ic.setCurrentInfo(0, false);
        // Each overcurrent entry must exceed the one before it.
        for (int i = 1; i < ic.ocArray.length; i++) {
            assertTrue("oc " + i, ic.ocArray[i] > ic.ocArray[i - 1]);
        }
        // From index 2 on, each delay is double the previous one. Indices 0 and 1 are not checked
        // by this rule.
        for (int i = 2; i < ic.ocDelayArray.length; i++) {
            assertEquals("oc delay " + i, 2 * ic.ocDelayArray[i - 1], ic.ocDelayArray[i], 0);
        }
        // The new Current screen shows the delays through these, whatever their size.
        assertEquals("5120", BleUtils.replaceZero(ic.ocDelayArray[7]));
        assertEquals("10000000", BleUtils.replaceZero(1.0E7f));
        // A value as small as 1.0E-4 is still not treated as zero.
        assertFalse(BleUtils.isZero(1.0E-4f));
    }

    @Test
    public void hardTimePayloadKeepsTheDelayIndicesWhenTheReleaseTimeIsWritten() {
        GrenergyBMSBatchExecCMDEntityGrenergy ov = cmd('9'), uv = cmd('9'), release = cmd('9');
        release.setFormatCMDParam(new HardTimeFormat(release, ov, uv));
        // 0x05 is the release time. 0x21 fits the overvoltage tag 2 in the high nibble and the
        // undervoltage tag 1 in the low nibble.
        assertTrue(release.formatParams(reply('9', 0x05, 0x21)));
        assertEquals("5", release.showVal);
        assertEquals("2", ov.tagVal);
        assertEquals("1", uv.tagVal);
        assertArrayEquals(bytes(0x05, 0x21), write(release, release.showVal));
        // Writing a release time of 7 changes only byte 0, and the second byte 21 with both delay
        // indices is kept.
        assertArrayEquals(bytes(0x07, 0x21), write(release, "7"));
    }
}
