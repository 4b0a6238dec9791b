package com.zenreno.grenergy.util;

import java.nio.charset.StandardCharsets;

/**
 * Hex text and byte conversions for BMS frames. Register values travel as big-endian 16-bit pairs.
 */
public class HexConvertGrenergy {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * The low 16 bits of v, high byte first: 0x8031 gives {0x80, 0x31}, -1 gives {0xFF, 0xFF}.
     */
    public static byte[] intToBytes(int v) {
        return new byte[]{(byte) (v >> 8), (byte) v};
    }

    /**
     * Upper-case hex of the first len bytes, one space between bytes, e.g. "DD A5 03 00 FF FD 77".
     */
    public static String byte2HexStr(byte[] b, int len) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) {
            if (i > 0)
                sb.append(' ');
            sb.append(byte2HexStr(b[i]));
        }
        return sb.toString();
    }

    /**
     * Two hex digits of the unsigned byte: 0x85 gives "85".
     */
    public static String byte2HexStr(byte b) {
        return new String(new char[]{HEX[(b >> 4) & 0xF], HEX[b & 0xF]});
    }

    /**
     * Each byte followed by a space, so the text ends in one; callers trim it.
     */
    public static String byte2HexStr2(byte[] b, int len) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++)
            sb.append(byte2HexStr(b[i])).append(' ');
        return sb.toString();
    }

    /**
     * The bytes as one run of hex digits, no separator: {0x1A} gives "1A".
     */
    public static String byte2HexStr3(byte[] b, int len) {
        return byte2HexStr(b, len).replace(" ", "");
    }

    /**
     * Hex pairs, spaced or not, either case: "56 78" gives {0x56, 0x78}.
     */
    public static byte[] hexStr2Bytes(String s) {
        s = s.replaceAll("\\s", "");
        byte[] result = new byte[s.length() / 2];
        for (int i = 0; i < result.length; i++)
            result[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return result;
    }

    /**
     * One byte per decimal digit, holding the digit's value: "512342" gives {5, 1, 2, 3, 4, 2}.
     */
    public static byte[] intStrToBytes(String s) {
        byte[] result = new byte[s.length()];
        for (int i = 0; i < result.length; i++)
            result[i] = (byte) (s.charAt(i) - '0');
        return result;
    }

    /**
     * Spaced hex of the string's UTF-8 bytes: "12" gives "31 32".
     */
    public static String str2HexStr(String s) {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        return byte2HexStr(b, b.length);
    }
}
