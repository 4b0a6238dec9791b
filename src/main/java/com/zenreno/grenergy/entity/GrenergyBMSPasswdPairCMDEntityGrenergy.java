/*
 * Builds the password pairing command. The constructor hands the fixed command ID, empty content
 * and frame mode to the parent. setPasswd then replaces the content with a length-prefixed
 * password. getVersion reports the public supportVersion field, and formatParams accepts every
 * response without reading it.
 */
package com.zenreno.grenergy.entity;

import com.zenreno.grenergy.util.HexConvertGrenergy;

public class GrenergyBMSPasswdPairCMDEntityGrenergy extends GrenergyBMSCommandEntityGrenergy {
    private static final String TAG = GrenergyBMSPasswdPairCMDEntityGrenergy.class.getName();

    private static final char cmd = 0x06;                // 命令ID
    private static final byte cmdContent[] = {};        // 命令帧初始内容(为空)
    private static final int rwMode = 90;    // 帧读写模式

    public int supportVersion = 32;

    /**
     * 必须调用该方法来对BMS参数命令进行初始化
     */
    public GrenergyBMSPasswdPairCMDEntityGrenergy() {
        super(cmd, cmdContent, rwMode);
    }

    /**
     * 设置密码，该方法会修改content的内容
     *
     * @param passwd 密码
     */
    public void setPasswd(String passwd) {
        // A 6-character password gives a 7-byte content whose first byte is 6; only
        // passwd.length() bytes of the converted array are copied, so it must be at least that
        // long.
        byte[] meta = new byte[passwd.length() + 1];
        meta[0] = (byte) passwd.length();
        byte[] passwdBytes = HexConvertGrenergy.intStrToBytes(passwd);

        System.arraycopy(passwdBytes, 0, meta, 1, passwd.length());
        setContent(meta);
    }

    @Override
    public String getCmdApiString() {
        return getCmdBaseApiString();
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
