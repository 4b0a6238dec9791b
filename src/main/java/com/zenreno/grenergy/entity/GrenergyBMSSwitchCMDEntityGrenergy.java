/*
 * Builds a switch command whose content is two bytes, a type and then a value, set through
 * setContent(type, value). The public constants supply these bytes; for example,
 * setContent(CHARGE, OPEN) gives {0x01, 0x00}. formatParams accepts any reply.
 */
package com.zenreno.grenergy.entity;

public class GrenergyBMSSwitchCMDEntityGrenergy extends GrenergyBMSCommandEntityGrenergy {
    private static final String TAG = GrenergyBMSSwitchCMDEntityGrenergy.class.getName();

    /**
     * These statics are public and not final, so changing cmd, cmdContent or rwMode affects every
     * instance built afterwards.
     */
    public static char cmd = 0xFB;                // 命令ID
    public static byte[] cmdContent = {};        // 命令帧初始内容(为空)
    public static int rwMode = 90;    // 帧读写模式

    public static byte CLOSE = 0x01;
    public static byte OPEN = 0x00;
    public static byte CHARGE = 0x01;
    public static byte DISCHARGE = 0x00;
    public static byte PREDISCHARGE = 0x02;

    public int supportVersion = 20;

    /**
     * 必须调用该方法来对BMS参数命令进行初始化
     */
    public GrenergyBMSSwitchCMDEntityGrenergy() {
        super(cmd, cmdContent, rwMode);
    }

    /**
     * Type and value constants share byte values, such as CHARGE and CLOSE, so only the position
     * in the array tells them apart.
     */
    public void setContent(byte type, byte value) {
        setContent(new byte[]{type, value});
    }

    @Override
    public int getVersion() {
        return supportVersion;
    }


    @Override
    public boolean formatParams(byte[] raw) {
        return true;
    }
}
