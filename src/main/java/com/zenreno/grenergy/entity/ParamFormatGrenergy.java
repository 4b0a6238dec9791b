package com.zenreno.grenergy.entity;

import java.nio.charset.Charset;

/**
 * Payload formats and unit switches of the single-register (old firmware) commands.
 * Registers are big-endian 16-bit values. Each unit switch scales reads into the unit the screen
 * shows; normal2Mill undoes only the part of it that its callers do not do themselves.
 */
public class ParamFormatGrenergy {

    /**
     * Payload to value (Integer or String) and value to payload.
     */
    public interface FormatCMDParam {
        Object format(byte[] content);

        byte[] format2ByteArray(int value);

        byte[] format2ByteArray(String value);
    }

    /**
     * Register value to display unit and back.
     */
    public interface UnitSwitch {
        float mill2Normal(int raw, int decimals);

        int normal2Mill(float normal);
    }

    /**
     * Unsigned 16-bit value; none (null) from the empty payload of a write reply.
     */
    public static class TwoByte2Int implements FormatCMDParam {
        @Override
        public Object format(byte[] content) {
            if (content.length < 2)
                return null;
            return ((content[0] & 0xFF) << 8) | (content[1] & 0xFF);
        }

        @Override
        public byte[] format2ByteArray(int value) {
            return new byte[]{(byte) (value >> 8), (byte) value};
        }

        @Override
        public byte[] format2ByteArray(String value) {
            return format2ByteArray((int) Float.parseFloat(value));
        }
    }

    /**
     * Signed 16-bit value (two's complement).
     */
    public static class TwoByte2SignedInt extends TwoByte2Int {
        @Override
        public Object format(byte[] content) {
            return (int) (short) (((content[0] & 0xFF) << 8) | (content[1] & 0xFF));
        }
    }

    /**
     * Production date packed as (year - 2000) << 9 | month << 5 | day, shown "2021-3-15".
     */
    public static class FormatDate extends TwoByte2Int {
        @Override
        public Object format(byte[] content) {
            int date = (Integer) super.format(content);
            return (2000 + (date >> 9)) + "-" + ((date >> 5) & 0x0F) + "-" + (date & 0x1F);
        }
    }

    /**
     * GB2312 text; padding and control bytes at either end are trimmed.
     */
    public static class Byte2Sting implements FormatCMDParam {
        private static final Charset GB2312 = Charset.forName("GB2312");

        @Override
        public Object format(byte[] content) {
            return new String(content, GB2312).trim();
        }

        @Override
        public byte[] format2ByteArray(int value) {
            return format2ByteArray(Integer.toString(value));
        }

        @Override
        public byte[] format2ByteArray(String value) {
            return value.getBytes(GB2312);
        }
    }

    /**
     * One command carrying two 1-byte values: payload byte 0 is this entity's, byte 1 the
     * partner's. Reading stores byte 1 in the partner; writing sends the partner's current value.
     */
    public static class TwoCmdValueFormat implements FormatCMDParam {
        private final GrenergyBMSBatchExecCMDEntityGrenergy partner;

        public TwoCmdValueFormat(GrenergyBMSBatchExecCMDEntityGrenergy partner) {
            this.partner = partner;
        }

        @Override
        public Object format(byte[] content) {
            partner.setVal(content[1] & 0xFF);
            return content[0] & 0xFF;
        }

        @Override
        public byte[] format2ByteArray(int value) {
            return new byte[]{(byte) value, (byte) partner.val};
        }

        @Override
        public byte[] format2ByteArray(String value) {
            return format2ByteArray((int) Float.parseFloat(value));
        }
    }

    /**
     * mV registers shown in mV.
     */
    public static class Mill2NormalUnitSwitch implements UnitSwitch {
        @Override
        public float mill2Normal(int raw, int decimals) {
            return raw;
        }

        @Override
        public int normal2Mill(float normal) {
            return Math.round(normal);
        }
    }

    /**
     * 10 mV registers shown in mV; writes are typed in mV.
     */
    public static class TenMill2NormalUnitSwitch3 implements UnitSwitch {
        @Override
        public float mill2Normal(int raw, int decimals) {
            return raw * 10f;
        }

        @Override
        public int normal2Mill(float normal) {
            return Math.round(normal / 10);
        }
    }

    /**
     * 10 mA / 10 mAh registers shown in mA / mAh; callers divide by 10 before writing.
     */
    public static class TenMill2NormalUnitSwitch implements UnitSwitch {
        @Override
        public float mill2Normal(int raw, int decimals) {
            return raw * 10f;
        }

        @Override
        public int normal2Mill(float normal) {
            return Math.round(normal);
        }
    }

    /**
     * 0.1 K registers (offset 2731) shown in °C; writes are typed in °C.
     */
    public static class Temp2NormalUnitSwitch implements UnitSwitch {
        @Override
        public float mill2Normal(int raw, int decimals) {
            return GrenergyBleCommandGrenergy.TemperatureConversion(raw);
        }

        @Override
        public int normal2Mill(float normal) {
            return Math.round(normal * 10) + 2731;
        }
    }

    /**
     * 0.1 mOhm registers shown in mOhm; callers multiply by 10 before writing.
     */
    public static class SensorResistorUnitSwitch implements UnitSwitch {
        @Override
        public float mill2Normal(int raw, int decimals) {
            return raw / 10f;
        }

        @Override
        public int normal2Mill(float normal) {
            return Math.round(normal);
        }
    }
}
