package com.zenreno.grenergy.util;

import java.nio.ByteBuffer;
import java.util.Locale;

/**
 * Number conversions and number text. Texts use '.' and no grouping whatever the locale, as they
 * are parsed back with Float.parseFloat.
 */
public class GrenergyCommonUtil {

    /**
     * The four bytes of v, high byte first: -52 gives {0xFF, 0xFF, 0xFF, 0xCC}.
     */
    public static byte[] intToByteArray(int v) {
        return ByteBuffer.allocate(4).putInt(v).array();
    }

    /**
     * A command payload: the 16-bit register value, high byte first.
     */
    public static byte[] charToByteArray(int v) {
        return HexConvertGrenergy.intToBytes(v);
    }

    /**
     * v rounded to the given decimals, zero-padded: (3.3f, 2) gives "3.30", (12.6f, 0) gives "13".
     */
    public static String formatFloat(float v, int decimals) {
        return String.format(Locale.ROOT, "%." + decimals + "f", v);
    }

    /**
     * A cell voltage rounded to two decimals: 3.314f gives "3.31".
     */
    public static String formatDouble(float v) {
        return formatFloat(v, 2);
    }
}
