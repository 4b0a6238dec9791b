package com.clj.fastble.utils;

/**
 * Stand-in for FastBle's HexUtil: only hexStringToBytes, which the app calls.
 */
public class HexUtil {

    /**
     * "DDA50300FFFD77" → {0xDD, 0xA5, ...}; either case; null or empty gives null. An odd last
     * digit is dropped.
     */
    public static byte[] hexStringToBytes(String hexString) {
        if (hexString == null || hexString.isEmpty()) {
            return null;
        }
        byte[] bytes = new byte[hexString.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hexString.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
