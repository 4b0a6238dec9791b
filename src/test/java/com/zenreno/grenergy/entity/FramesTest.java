/*
 * Checks the DD frame format. Request frames built by the command entities are compared with
 * hand-written hex, and the checksum test is run on valid and broken replies. The 0x03 basic-info
 * parser and the 0x04 cell-voltage parser are then fed replies and their fields asserted. dd()
 * builds a well-formed reply from a payload alone, so each parser test states only the payload
 * bytes.
 */
package com.zenreno.grenergy.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenreno.grenergy.util.HexConvertGrenergy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The DD frame rule, its checksums, and the 0x03 and 0x04 reply parsers. */
@RunWith(RobolectricTestRunner.class)
public class FramesTest {

    /** DD b1 b2 len payload ckH ckL 77 with ck = −(Σpayload + b2 + len), as upper-case hex. */
    public static String dd(int b1, int b2, String payload) {
        byte[] p = bytes(payload);
        // Example: dd(0x04, 0, "0D48") sums 0 + 2 + 0x0D + 0x48 = 87, and −87 & 0xFFFF = FFA9,
        // which gives "DD0400020D48FFA977".
        int sum = b2 + p.length;
        for (byte b : p) {
            // Masking counts a byte such as 0xFF as 255 rather than −1.
            sum += b & 0xFF;
        }
        // The payload is uppercased and the checksum masked to four hex digits, so the whole frame
        // is compact uppercase hex.
        return String.format("DD%02X%02X%02X%s%04X77", b1, b2, p.length, payload.toUpperCase(), -sum & 0xFFFF);
    }

    public static byte[] bytes(String hex) {
        return HexConvertGrenergy.hexStr2Bytes(hex);
    }

    public static String hex(GrenergyBMSCommandEntityGrenergy command) {
        // getCmdApiStr may contain spaces; they are removed so the result compares with the
        // compact literals.
        return command.getCmdApiStr().replace(" ", "");
    }

    @Test
    public void requestFramesAndReplyChecksums() {
        assertEquals("DDA50300FFFD77", hex(new GrenergyBMSBaseInfoCMDEntityGrenergy()));
        assertEquals("DDA50400FFFC77", hex(new GrenergyBMSBatteryVoltageCMDEntityGrenergy()));
        // The 0xFA read of 4 registers from 0x75 sums FA + 03 + 00 + 75 + 04 = 0x176, and −0x176
        // gives FE8A.
        assertEquals("DDA5FA03007504FE8A77", hex(new GrenergyBMSParamsCMDEntityGrenergy(0x75, 4)));
        assertEquals("DD5A00025678FF3077", hex(new GrenergyBMSFactoryModeCMDEntityGrenergy()));
        GrenergyBMSControlCMDEntityGrenergy balance = new GrenergyBMSControlCMDEntityGrenergy();
        balance.setContent(GrenergyBMSControlCMDEntityGrenergy.openBalance);
        // The balance frame sums 0A + 02 + 07 + 00 = 0x13, giving FFED.
        assertEquals("DD5A0A020700FFED77", hex(balance));

        // A reply sums its status byte where a request sums the command; the carry reaches the high byte.
        GrenergyBMSCommandEntityGrenergy any = new GrenergyBMSBaseInfoCMDEntityGrenergy();
        // The status 00, length 0B and 11 payload bytes sum to 507 (0x1FB), and −507 & 0xFFFF =
        // FE05. The command byte FA is not in the sum.
        assertTrue(any.checkSum(bytes("DDFA000B007504021C006400320BB8FE0577")));
        // A payload byte changed from 32 to 33, or the low checksum byte changed in the next line,
        // must fail.
        assertFalse(any.checkSum(bytes("DDFA000B007504021C006400330BB8FE0577")));
        assertFalse(any.checkSum(bytes("DDFA000B007504021C006400320BB8FE0677")));
        // Status 0x80 with no payload sums to 128, giving FF80.
        assertTrue(any.checkSum(bytes("DD038000FF8077")));
        // The same checksum with status 00 would need 0000, which shows the status byte is part of
        // the sum.
        assertFalse(any.checkSum(bytes("DD030000FF8077")));
    }

    /** 0x03 payload up to the temperatures: 13.30 V, −1.00 A, 400.00 of 500.00 Ah, 258 cycles, 2023-4-17, … 2 NTCs. */
    private static final String INFO = "0532" + "FF9C" + "9C40" + "C350" + "0102" + "2E91" + "01020000" + "0408"
            + "10" + "50" + "82" + "04" + "02" + "0A47" + "0CA1";

    @Test
    public void baseInfoParserOldAndNewLength() {
        GrenergyBMSBaseInfoCMDEntityGrenergy info = new GrenergyBMSBaseInfoCMDEntityGrenergy();
        // INFO is 27 bytes. This 34-byte reply adds humidity 0x2D = 45, a word, 0x1388 = 5000 read
        // as 50.00, and 0x0064 = 100 read as 1.00, and is parsed as the new layout.
        assertTrue(info.formatParams(bytes(dd(0x03, 0, INFO + "2D" + "0001" + "1388" + "0064"))));
        assertFalse(info.isOldVersion);
        assertEquals(45, info.humidity);
        assertEquals(50.00f, info.learnCapacity, 1e-4f);
        assertEquals(1.00f, info.balanceCurrent, 1e-4f);
        // A reply that ends after the learned capacity keeps the last balance current.
        assertTrue(info.formatParams(bytes(dd(0x03, 0, INFO + "2E" + "0001" + "1770"))));
        assertEquals(60.00f, info.learnCapacity, 1e-4f);
        assertEquals(1.00f, info.balanceCurrent, 1e-4f);

        // INFO alone is the shorter old layout, and isOldVersion flips back to true.
        assertTrue(info.formatParams(bytes(dd(0x03, 0, INFO))));
        assertTrue(info.isOldVersion);
        // 0x0532 = 1330 is read as 13.30 V. 0xFF9C is read signed as −100, giving −1.00 A.
        assertEquals(13.30f, info.totalVoltage, 1e-4f);
        assertEquals(-1.00f, info.current, 1e-4f);
        assertEquals(400.00f, info.remaindPower, 1e-3f);
        assertEquals(500.00f, info.nominalPower, 1e-3f);
        assertEquals(258, info.cycleTimes);
        // 0x2E91 fits year − 2000 in the top 7 bits (23), the month in the next 4 (4) and the day
        // in the low 5 (17).
        assertEquals("2023-4-17", info.productDate);
        assertEquals(80, info.RSOC);
        // The switch byte 0x82 has bit 0 clear (charge off) and bit 1 set (output on).
        assertFalse(info.chargeSwitchOnOff);
        assertTrue(info.outputSwitchOnOff);
        assertEquals(4, info.serial);
        assertTrue(info.balanceState > 0);
        // Only four balance flags are kept, one per cell of the serial count of 4.
        assertEquals("[false, true, false, false]", java.util.Arrays.toString(info.balanceStates));
        assertEquals(10, info.protectionStateIndex);
        ArrayList<KeyValEntity> protections = info.protectionStateList;
        for (int i = 0; i < protections.size(); i++) {
            // The protection word 0x0408 has only bits 3 and 10 set, so exactly those entries are
            // true.
            assertEquals("protection " + i, i == 3 || i == 10, protections.get(i).val);
        }
        assertEquals(2, info.tempList.size());
        // The raw words are tenths of a kelvin from 2731: 0x0A47 = 2631 gives −10.0, and 0x0CA1 =
        // 3233 gives 50.2.
        assertEquals(-10.0f, (Float) info.tempList.get(0).val, 1e-4f);
        assertEquals(50.2f, (Float) info.tempList.get(1).val, 1e-4f);
    }

    @Test
    public void cellVoltageParser() {
        GrenergyBMSBatteryVoltageCMDEntityGrenergy cells = new GrenergyBMSBatteryVoltageCMDEntityGrenergy();
        // The cells are 3400, 3350, 3420 and 3380 mV. Cell 1 is the lowest and is marked 1, and
        // cell 2 is the highest and is marked 2.
        assertTrue(cells.formatParams(bytes(dd(0x04, 0, "0D480D160D5C0D34"))));
        assertEquals(4, cells.getVoltageList().size());
        assertEquals(3.35f, cells.getVoltageList().get(1).voltage, 1e-4f);
        assertEquals(3.42f, cells.maxVoltage, 1e-4f);
        assertEquals(3.35f, cells.minVoltage, 1e-4f);
        assertEquals(1, cells.getVoltageList().get(1).voltageLevel);
        assertEquals(2, cells.getVoltageList().get(2).voltageLevel);

        // The next reply of the same count updates the cells in place; under 20 mV apart none is marked.
        assertTrue(cells.formatParams(bytes(dd(0x04, 0, "0D480D480D480D52"))));
        // With 3400, 3400, 3400 and 3410 mV, the spread is 10 mV.
        assertEquals(3.41f, cells.getVoltageList().get(3).voltage, 1e-4f);
        assertEquals(3.40f, cells.minVoltage, 1e-4f);
        assertEquals(0, cells.getVoltageList().get(1).voltageLevel);

        // A 3-byte payload cannot hold whole 2-byte cells, so the parse is rejected.
        assertFalse(cells.formatParams(bytes(dd(0x04, 0, "0D480D"))));
    }
}
