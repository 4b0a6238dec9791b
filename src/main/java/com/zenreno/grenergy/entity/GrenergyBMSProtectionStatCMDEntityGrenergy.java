/*
 * Requests protection event counters and turns the reply into labelled counts. formatDatas
 * extracts the frame content with getContent and reads one big-endian 16-bit count for each entry
 * of protectItems, pairing each count with its label in order. setProtectItems replaces the
 * labels, which also changes how many counts are read; formatParams does no parsing.
 */
package com.zenreno.grenergy.entity;

import java.util.ArrayList;

public class GrenergyBMSProtectionStatCMDEntityGrenergy extends GrenergyBMSCommandEntityGrenergy {
    private static final String TAG = GrenergyBMSProtectionStatCMDEntityGrenergy.class.getName();

    private static final char cmd = 0xAA;                    // 命令ID
    private static final byte cmdContent[] = {};            // 命令帧内容(请求数据帧中metaData长度恒为0)
    private static final int rwMode = 165;        // 帧读写模式

    private String[] protectItems = new String[]{           // 保护项目
            "短路保护次数",
            "充电过流次数",
            "放电过流次数",
            "单体过压次数",
            "单体欠压次数",
            "充电高温次数",
            "充电低温次数",
            "放电高温次数",
            "放电低温次数",
            "整体过压次数",
            "整体欠压次数"};

    /**
     * 必须调用该方法来对BMS参数命令进行初始化
     */
    public GrenergyBMSProtectionStatCMDEntityGrenergy() {
        super(cmd, cmdContent, rwMode);
    }

    /**
     * 设置保护数据项名称
     *
     * @param name 数据项名称
     */
    public void setProtectItems(String[] name) {
        protectItems = name;
    }

    /**
     * 格式化各项保护数据
     *
     * @return 保护值的列表
     */
    public ArrayList<KeyValEntity> formatDatas(byte[] response) {
        byte[] raw = getContent(response);
        ArrayList<KeyValEntity> datas = new ArrayList<>();
        // The loop reads protectItems.length * 2 bytes, so the content must hold at least that
        // many or an ArrayIndexOutOfBoundsException escapes; for example, bytes 0x01 0x02 at
        // offsets 0 and 1 give 258 for the first label.
        for (int i = 0; i < protectItems.length * 2; i += 2) {
            int count = ((raw[i] & 0xFF) << 8) + ((raw[i + 1] & 0xFF));
            datas.add(new KeyValEntity(protectItems[i / 2], Integer.valueOf(count)));
        }
        return datas;
    }

    @Override
    public boolean formatParams(byte[] raw) {
        return true;
    }
}
