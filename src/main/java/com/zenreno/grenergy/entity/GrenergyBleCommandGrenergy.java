package com.zenreno.grenergy.entity;

import com.zenreno.grenergy.util.HexConvertGrenergy;

import java.util.Arrays;

/**
 * Static helpers shared by the screens: input range checks, temperature conversion, hex text and
 * whole request frames.
 */
public class GrenergyBleCommandGrenergy {

    /** Register address and count of the nominal and cycle capacity read (0xFA). */
    public static final int[] BleNominalCapacity = {0x00, 2};
    /** Register address and count of the full capacity read (0xFA). */
    public static final int[] BleFullCharge = {0x70, 1};
    public static final byte[] BleOpenfactory = new GrenergyBMSFactoryModeCMDEntityGrenergy().getCmdApi();
    public static final byte[] BleClosefactory = new GrenergyBMSCloseFactoryModeCMDEntityGrenergy().getCmdApi();

    /**
     * Inclusive range check; the maximum comes before the minimum.
     */
    public static boolean IsInputProtect(int input, int max, int min) {
        return input >= min && input <= max;
    }

    /**
     * Signed decimal text to int.
     */
    public static int StrTransInt(String s) {
        return Integer.parseInt(s);
    }

    /**
     * Register in 0.1 K (offset 2731) to °C: 3331 gives 60.0.
     */
    public static float TemperatureConversion(int raw) {
        return (raw - 2731) / 10f;
    }

    /**
     * °C to register in 0.1 K: 60 gives 3331.
     */
    public static int SendTemperatureConversion(int celsius) {
        return celsius * 10 + 2731;
    }

    public static String byte2HexStr(byte[] b, int len) {
        return HexConvertGrenergy.byte2HexStr(b, len);
    }

    public static String byteHexStrNoSpaces(byte[] b, int len) {
        return byte2HexStr(b, len).replace(" ", "");
    }

    /**
     * The bytes before the trailing zero padding.
     */
    public static byte[] Getbytearray(byte[] b) {
        int n = b.length;
        while (n > 0 && b[n - 1] == 0) {
            n--;
        }
        return Arrays.copyOf(b, n);
    }

    public static String BmsIDbyte2HexStr(byte[] b, int len) {
        return byteHexStrNoSpaces(b, len);
    }

    /**
     * Hex pairs ("4142") to text ("AB").
     */
    public static String convertHexToString(String hex) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i + 1 < hex.length(); i += 2) {
            sb.append((char) Integer.parseInt(hex.substring(i, i + 2), 16));
        }
        return sb.toString();
    }

    /**
     * The 0xFA frame writing value to one register.
     */
    public static byte[] getWriteBLECommand(byte reg, int value) {
        GrenergyBMSParamsCMDEntityGrenergy entity = new GrenergyBMSParamsCMDEntityGrenergy();
        entity.setWriteMode();
        entity.setParams(reg & 0xFF, 1, HexConvertGrenergy.intToBytes(value));
        return entity.getCmdApi();
    }

    /**
     * The 0xFA frame reading {address, count}, e.g. BleNominalCapacity.
     */
    public static byte[] getBLECommand(int[] reg) {
        return new GrenergyBMSParamsCMDEntityGrenergy(reg[0], reg[1]).getCmdApi();
    }
}
