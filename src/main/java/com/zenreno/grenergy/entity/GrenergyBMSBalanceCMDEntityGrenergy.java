/*
 * Builds command 0xF4 with mode 0x5A. openBalance or closeBalance replaces its content with bytes
 * built from the text "01" or "00" before it is sent. Replies are accepted without parsing, and
 * getVersion reports supportVersion, 0x1B.
 */
package com.zenreno.grenergy.entity;

import android.util.Log;

import com.zenreno.grenergy.util.HexConvertGrenergy;

public class GrenergyBMSBalanceCMDEntityGrenergy extends GrenergyBMSCommandEntityGrenergy
{
    private final static String TAG = GrenergyBMSBalanceCMDEntityGrenergy.class.getName();
    public static char cmd = 0xF4;
    public static int rwMode = 0x5A;
    public static byte[] cmdContent = new byte[]{};
    public int supportVersion = 0x1B;
    public char lockCmd;

    public GrenergyBMSBalanceCMDEntityGrenergy()
    {
        super(cmd, cmdContent, rwMode);
    }

    public GrenergyBMSBalanceCMDEntityGrenergy(char cmdCode, byte[] content, int mode)
    {
        super(cmdCode, content, mode);
        // These fields are static, so this constructor also changes the values that every later
        // no-argument instance passes to the superclass.
        cmd = cmdCode;
        rwMode = mode;
        cmdContent = content;
    }

    public void openBalance()
    {
        byte[] content = HexConvertGrenergy.intStrToBytes("01");
        Log.i(TAG, HexConvertGrenergy.byte2HexStr(content, content.length));
        setContent(content);
    }
    public void closeBalance()
    {
        byte[] content = HexConvertGrenergy.intStrToBytes("00");
        Log.i(TAG, HexConvertGrenergy.byte2HexStr(content, content.length));
        setContent(content);
    }


    @Override
    public boolean formatParams(byte[] recvData)
    {
        // Always true, so any reply, including an empty one, counts as handled.
        return true;
    }

    @Override
    public String getCmdApiString()
    {
        return getCmdBaseApiString();
    }

    public char getLockCmd() {
        return lockCmd;
    }
    @Override
    public int getVersion() {
        return  supportVersion;
    }
}
