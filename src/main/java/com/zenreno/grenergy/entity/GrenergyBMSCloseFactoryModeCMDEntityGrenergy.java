/*
 * Command code 0x01 in write mode 0x5A (the base class's WRITE_MODE). Its two-byte content
 * switches between 00 00 and 28 28, and any response is accepted without parsing.
 */
package com.zenreno.grenergy.entity;

import com.zenreno.grenergy.util.HexConvertGrenergy;

public class GrenergyBMSCloseFactoryModeCMDEntityGrenergy extends GrenergyBMSCommandEntityGrenergy {

    private static final String TAG = GrenergyBMSCloseFactoryModeCMDEntityGrenergy.class.getName();

    private static final int rwMode = 0x5A;
    private static final char cmd = 0x01;

    private static final String content = "00 00";
    private static final String  CONTENT_INIT = "28 28";
    public GrenergyBMSCloseFactoryModeCMDEntityGrenergy(){
        super(cmd,HexConvertGrenergy.hexStr2Bytes(content),rwMode);
    }

    @Override
    public boolean formatParams(byte[] responseContentBytes) {
        return true;
    }

    /**
     * Both setters go through setContent, so the checksum and frame are rebuilt for the new
     * content. The constructor starts with 00 00, the same as setUnInit.
     */
    public void setUnInit(){
        setContent(HexConvertGrenergy.hexStr2Bytes(content));
    }

    public void setInit(){
        setContent(HexConvertGrenergy.hexStr2Bytes(CONTENT_INIT));
    }
}
