/*
 * Plain JUnit checks of the conversion helpers: ints to big-endian byte arrays, bytes to and from
 * hex text, and float and duration text that must not follow the default locale.
 */
package com.zenreno.grenergy.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Locale;

/**
 * The byte, hex and number-text rules under the frames and the shown values (plain JUnit).
 */
public class ConvertTest {

    private static byte[] bytes(int... b) {
        byte[] r = new byte[b.length];
        for (int i = 0; i < b.length; i++) {
            r[i] = (byte) b[i];
        }
        return r;
    }

    @Test
    public void registerWordsAndChecksumWordsAreBigEndian() {
        assertArrayEquals(bytes(0x80, 0x31), HexConvertGrenergy.intToBytes(0x8031));
        // intToBytes keeps only the low 16 bits, high byte first. −1500 gives FA24, and 0x12345
        // loses its top 1.
        assertArrayEquals(bytes(0xFA, 0x24), HexConvertGrenergy.intToBytes(-1500));
        assertArrayEquals(bytes(0x23, 0x45), HexConvertGrenergy.intToBytes(0x12345));
        assertArrayEquals(bytes(0x12, 0x34, 0x56, 0x78), GrenergyCommonUtil.intToByteArray(0x12345678));
        // intToByteArray writes all four bytes, so −3 is sign-filled with FF.
        assertArrayEquals(bytes(0xFF, 0xFF, 0xFF, 0xFD), GrenergyCommonUtil.intToByteArray(-3));
    }

    @Test
    public void hexTextBothWays() {
        byte[] frame = bytes(0xDD, 0x05, 0xA5, 0x7F);
        // Only the first n bytes are converted. byte2HexStr leaves no trailing space, while
        // byte2HexStr2 ends each byte with one.
        assertEquals("DD 05 A5", HexConvertGrenergy.byte2HexStr(frame, 3));
        assertEquals("DD 05 ", HexConvertGrenergy.byte2HexStr2(frame, 2));
        // The firmware version byte 0x1A is shown "1A".
        assertEquals("1A", HexConvertGrenergy.byte2HexStr3(bytes(0x1A), 1));
        assertArrayEquals(bytes(0x56, 0x78), HexConvertGrenergy.hexStr2Bytes("56 78"));
        // Lower or mixed case and spaces between pairs are all accepted.
        assertArrayEquals(frame, HexConvertGrenergy.hexStr2Bytes("dd05A57f"));
    }

    @Test
    public void numberTextIgnoresTheLocale() {
        Locale before = Locale.getDefault();
        // Germany writes decimals with a comma, so the dot results show the formatting ignores the
        // default locale. The finally block restores the locale for other tests.
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals("3.30", GrenergyCommonUtil.formatFloat(3.3f, 2));
            assertEquals("-12.35", GrenergyCommonUtil.formatFloat(-12.346f, 2));
            // The Now tab's charge/discharge time: hours do not wrap, minutes and seconds do.
            assertEquals("01:02:03", RxTimeTool.generateTime(3_723_000L, true));
            // 97,200,000 ms is 27 h, which stays 27 rather than wrapping, and false drops the
            // seconds.
            assertEquals("27:00", RxTimeTool.generateTime(97_200_000L, false));
        } finally {
            Locale.setDefault(before);
        }
    }
}
