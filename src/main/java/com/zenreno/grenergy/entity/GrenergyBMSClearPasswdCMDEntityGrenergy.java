/*
 * Builds command 0x09 with mode 0x5A and a fixed payload converted by hexStr2Bytes from seven
 * space-separated hex pairs. formatParams accepts any reply, so no response data is read.
 */
package com.zenreno.grenergy.entity;

import com.zenreno.grenergy.util.HexConvertGrenergy;

public class GrenergyBMSClearPasswdCMDEntityGrenergy extends GrenergyBMSCommandEntityGrenergy
{
    private final static String TAG = GrenergyBMSClearPasswdCMDEntityGrenergy.class.getName();
    private final static String content = "06 4A 31 42 32 44 34";
    private final static char cmd = 0x09;
    private final static int rwMode = 0x5A;
    public GrenergyBMSClearPasswdCMDEntityGrenergy()
    {
        super(cmd, HexConvertGrenergy.hexStr2Bytes(content), rwMode);
    }

    @Override
    public boolean formatParams(byte[] recvData)
    {
        return true;
    }
}
