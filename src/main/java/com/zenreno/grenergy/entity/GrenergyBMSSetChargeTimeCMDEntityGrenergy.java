/*
 * Builds the command that sets a charge timer. After construction, setChargeTime puts the byte
 * form of the time into the content, and getCmdApiString returns the parent's base string.
 * formatParams accepts any response without parsing.
 */
package com.zenreno.grenergy.entity;

import com.zenreno.grenergy.util.GrenergyCommonUtil;

public class GrenergyBMSSetChargeTimeCMDEntityGrenergy extends GrenergyBMSCommandEntityGrenergy {
    private static final String TAG = GrenergyBMSSetChargeTimeCMDEntityGrenergy.class.getName();

    private static final char cmd = 0x40;                // 命令ID
    private static final byte cmdContent[] = {};        // 命令帧初始内容(为空)
    private static final int rwMode = 90;    // 帧读写模式

    public int supportVersion = 20;

    /**
     * 必须调用该方法来对BMS参数命令进行初始化
     */
    public GrenergyBMSSetChargeTimeCMDEntityGrenergy() {
        super(cmd, cmdContent, rwMode);
    }

    /**
     * 设置充电计时的参数
     *
     * @param time 计时的时间
     */
    public void setChargeTime(int time) {
        // The content is exactly the array charToByteArray returns for time; no length byte is
        // added here.
        setContent(GrenergyCommonUtil.charToByteArray(time));
    }

    @Override
    public String getCmdApiString() {
        return getCmdBaseApiString();
    }

    @Override
    public boolean formatParams(byte[] raw) {
        return true;
    }
}
