/*
 * Builds the password-change command. The constructor passes the fixed command ID, the empty
 * initial content and the frame mode to the parent. setPasswd must be called afterwards to fill
 * the content with a length byte followed by the old and new password bytes. getVersion reports
 * supportVersion, and formatParams reports success for any response without reading it.
 */
package com.zenreno.grenergy.entity;

import com.zenreno.grenergy.util.HexConvertGrenergy;

public class GrenergyBMSPasswdChangeCMDEntityGrenergy extends GrenergyBMSCommandEntityGrenergy {
    private static final String TAG = GrenergyBMSPasswdChangeCMDEntityGrenergy.class.getName();

    private static final char cmd = 0x07;                // 命令ID
    private static final byte cmdContent[] = {};        // 命令帧初始内容(为空)
    private static final int rwMode = 90;    // 帧读写模式

    public int supportVersion = 20;

    /**
     * 必须调用该方法来对BMS参数命令进行初始化
     */
    public GrenergyBMSPasswdChangeCMDEntityGrenergy() {
        super(cmd, cmdContent, rwMode);
    }

    /**
     * 设置密码，该方法会修改content的内容
     *
     * @param oldPasswd 旧密码
     * @param newPasswd 新密码
     */
    public void setPasswd(String oldPasswd, String newPasswd) {
        // The copy below takes meta.length - 1 bytes from the converted array, so intStrToBytes
        // must return at least one byte per character or arraycopy throws.
        byte[] meta = new byte[oldPasswd.length() + newPasswd.length() + 1];
        // The combined length is cast to a byte, so sums above 127 become negative and sums above
        // 255 lose their high bits.
        meta[0] = (byte) (oldPasswd.length() + newPasswd.length());
        byte[] passwdBytes = HexConvertGrenergy.intStrToBytes(oldPasswd + newPasswd);

        System.arraycopy(passwdBytes, 0, meta, 1, meta.length - 1);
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
