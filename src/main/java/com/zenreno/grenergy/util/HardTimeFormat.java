package com.zenreno.grenergy.util;

import com.zenreno.grenergy.entity.GrenergyBMSBatchExecCMDEntityGrenergy;
import com.zenreno.grenergy.entity.ParamFormatGrenergy;

/**
 * The '9' payload, two bytes: byte 0 the short-circuit release time in s; byte 1 bits 7-4 the cell
 * over-voltage delay index and bits 3-0 the cell under-voltage delay index (positions in the
 * hard_cell_ov_delay / hard_cell_uv_delay lists). The command it is set on carries the release time.
 */
public class HardTimeFormat implements ParamFormatGrenergy.FormatCMDParam {

    private final GrenergyBMSBatchExecCMDEntityGrenergy hardCellOVDelay, hardCellLVDelay;

    /**
     * scReleaseTime is the command this is set on; it takes the value format returns.
     */
    public HardTimeFormat(GrenergyBMSBatchExecCMDEntityGrenergy scReleaseTime, GrenergyBMSBatchExecCMDEntityGrenergy hardCellOVDelay,
                          GrenergyBMSBatchExecCMDEntityGrenergy hardCellLVDelay) {
        this.hardCellOVDelay = hardCellOVDelay;
        this.hardCellLVDelay = hardCellLVDelay;
    }

    /**
     * Sets the two delay commands' val and tagVal to their indices and returns the release time:
     * 0x05 0x21 gives 5 s, OV index 2, UV index 1.
     */
    @Override
    public Object format(byte[] content) {
        int delays = content[1] & 0xFF;
        set(hardCellOVDelay, delays >> 4);
        set(hardCellLVDelay, delays & 0xF);
        return content[0] & 0xFF;
    }

    private static void set(GrenergyBMSBatchExecCMDEntityGrenergy cmd, int index) {
        cmd.tagVal = String.valueOf(index);
        cmd.setVal(index);
    }

    /**
     * The release time given (s, fraction dropped) with the delay indices held in the two vals.
     */
    @Override
    public byte[] format2ByteArray(String value) {
        return format2ByteArray((int) Float.parseFloat(value));
    }

    @Override
    public byte[] format2ByteArray(int value) {
        return new byte[]{(byte) value, (byte) (((int) hardCellOVDelay.val << 4) | (int) hardCellLVDelay.val)};
    }
}
