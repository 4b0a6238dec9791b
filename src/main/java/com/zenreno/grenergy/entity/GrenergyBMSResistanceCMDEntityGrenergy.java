/*
 * Reads and edits per-cell internal resistance values. formatParams decodes a read response into
 * mResistanceList, and setResistance changes one entry and re-encodes the whole list through
 * setContent(). The list is only created in formatParams, so setResistance and setContent() need a
 * prior read. getMResistanceList returns that same list object.
 */
package com.zenreno.grenergy.entity;

import com.zenreno.grenergy.util.HexConvertGrenergy;

import java.util.ArrayList;

/**
 * 用于表示获取内阻命令的类
 *
 */
public class GrenergyBMSResistanceCMDEntityGrenergy extends GrenergyBMSCommandEntityGrenergy {
    private static final String TAG = GrenergyBMSResistanceCMDEntityGrenergy.class.getName();

    private static final char cmd = 0xF6;                // 命令ID
    private static final byte cmdContent[] = {};        // 命令帧初始内容(为空)
    private static final int rwMode = 165;    // 帧读写模式

    private ArrayList<ResistanceItemBeanGrenergy> mResistanceList;

    /**
     * 创建获取内阻的命令
     */
    public GrenergyBMSResistanceCMDEntityGrenergy() {
        super(cmd, cmdContent, rwMode);
    }

    @Override
    public boolean formatParams(byte[] raw) {
        if (getMode() == WRITE_MODE) {
            return true;
        }
        byte[] content = getContent(raw);
        if (mResistanceList == null) {
            mResistanceList = new ArrayList<>();
        }
        try {
            mResistanceList.clear();

            for (int i = 0; i < content.length; i += 2) {
                // Each value is two bytes divided by 10, and content[i] is not masked, so its sign
                // carries: 0x01 0xF4 gives 500 / 10 = 50.0, while 0xFF 0x38 gives -200 / 10 =
                // -20.0.
                float resistance = ((content[i] << 8) + (content[i + 1] & 0xFF)) / 10f;
                mResistanceList.add(new ResistanceItemBeanGrenergy(i / 2, "" + (i / 2), resistance, "mR"));
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            return false;
        }
        return true;
    }

    public void setResistance(int position, float resistance) {
        mResistanceList.get(position).setParams(resistance);
        setContent();
    }

    public void setContent() {
        byte[] content = new byte[mResistanceList.size() * 2];
        for (int i = 0; i < mResistanceList.size(); i++) {
            // Scales back by 10 and truncates, so 50.07 becomes 500. Only the first two bytes
            // returned by intToBytes are written for each entry.
            byte[] itemBytes = HexConvertGrenergy.intToBytes((int) (mResistanceList.get(i).getParams() * 10));
            content[i * 2] = itemBytes[0];
            content[i * 2 + 1] = itemBytes[1];
        }
        setContent(content);
    }

    public ArrayList<ResistanceItemBeanGrenergy> getMResistanceList() {
        return mResistanceList;
    }
}
