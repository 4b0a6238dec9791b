/*
 * Declares the charge-history read command. Only the constructor does work, passing the fixed
 * command ID, empty request content and frame mode to the parent. formatParams accepts any
 * response unparsed, and supportVersion is public but not read in this class.
 */
package com.zenreno.grenergy.entity;

public class GrenergyBMSReadChargeHistoryCMDEntityGrenergy extends GrenergyBMSCommandEntityGrenergy {
    private static final String TAG = GrenergyBMSReadChargeHistoryCMDEntityGrenergy.class.getName();

    private static final char cmd = 0xAB;              // 命令ID
    private static final byte cmdContent[] = {};        // 命令帧内容(请求数据帧中metaData长度恒为0)
    private static final int rwMode = 165;   // 帧读写模式

    public int supportVersion = 20;


    /**
     * 必须调用该方法来对BMS参数命令进行初始化
     */
    public GrenergyBMSReadChargeHistoryCMDEntityGrenergy() {
        super(cmd, cmdContent, rwMode);
    }

    @Override
    public boolean formatParams(byte[] raw) {
        return true;
    }
}
