/*
 * Control command 0x0A in write mode 0x5A, created with empty content. Each public two-byte array
 * holds, in its first byte, the action number from the class comment and zero in the second, for
 * use with setContent. formatParams stores the response content in returnContent.
 */
package com.zenreno.grenergy.entity;

/**
 * 控制命令
 * <p>
 * 01重置容量 02清除记录 03重启 04清除保护状态 05进入休眠 06进入深度休眠 07开启均衡
 */
public class GrenergyBMSControlCMDEntityGrenergy extends GrenergyBMSCommandEntityGrenergy {

    private static final String TAG = GrenergyBMSControlCMDEntityGrenergy.class.getName();

    private static final int rwMode = 0x5A;
    private static final char cmd = 0x0A;
    private static final byte[] cmdContent = new byte[] {};

    public static byte[] resetCapacity = new byte[] { 0x01, 0x00 };
    public static byte[] clearRecord = new byte[] { 0x02, 0x00 };
    public static byte[] reboot = new byte[] { 0x03, 0x00 };
    public static byte[] clearProtection = new byte[] { 0x04, 0x00 };
    public static byte[] gotoSleep = new byte[] { 0x05, 0x00 };
    public static byte[] gotoDeepSleep = new byte[] { 0x06, 0x00 };
    public static byte[] openBalance = new byte[] { 0x07, 0x00 };

    public int cmdStart;

    public GrenergyBMSControlCMDEntityGrenergy() {
        super(cmd, cmdContent, rwMode);
    }

    public boolean formatParams(byte[] responseSrcDatas) {
        returnContent = getContent(responseSrcDatas);
        return true;
    }
}
