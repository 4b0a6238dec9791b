package com.zenreno.grenergy.util;

import com.zenreno.grenergy.entity.BMSICTypeCMDEntityGrenergyGrenergy;
import com.zenreno.grenergy.entity.GrenergyBMSBatchExecCMDEntityGrenergy;
import com.zenreno.grenergy.entity.ParamFormatGrenergy;

/**
 * The '8' payload, which holds all hardware over-current and short-circuit settings in two bytes:
 * byte 0 bits 7-4 the OC threshold index, bits 2-0 the OC delay index; byte 1 bit 7 the double
 * range (the _1 tables), bits 6-4 the SC threshold index, bits 1-0 the SC delay index. Example:
 * 0x25 0xB1 is OC 28 mV/320 ms and SC 112 mV/100 us in the double range. The command it is set on
 * carries the SC delay; the other five commands are held here.
 */
public class HardDSGFormat implements ParamFormatGrenergy.FormatCMDParam {

    /** Threshold tables in mV, indexed as in the payload; divided by the sense resistor they give A. */
    public static final int[] hardDISCurrentArray_0, hardDISCurrentArray_1, hardDSGCurrentArray_0, hardDSGCurrentArray_1;
    private static final float[] hardDISDelayArray, hardDSGDelayArray;

    static {
        // The TI tables of the IC-type command, taken unscaled (current 0).
        BMSICTypeCMDEntityGrenergyGrenergy ti = new BMSICTypeCMDEntityGrenergyGrenergy();
        ti.setCurrentInfo(0, false);
        hardDISCurrentArray_0 = ti.ocArray;
        hardDSGCurrentArray_0 = ti.scArray;
        hardDISDelayArray = ti.ocDelayArray;
        hardDSGDelayArray = ti.scDelayArray;
        ti.setCurrentInfo(0, true);
        hardDISCurrentArray_1 = ti.ocArray;
        hardDSGCurrentArray_1 = ti.scArray;
    }

    private final GrenergyBMSBatchExecCMDEntityGrenergy main, hardDisOverCurrent, hardDisOCDelay,
            hardDSGOverCurrent, senseResistor, doubleHardVal;

    public HardDSGFormat(GrenergyBMSBatchExecCMDEntityGrenergy main, GrenergyBMSBatchExecCMDEntityGrenergy hardDisOverCurrent,
                         GrenergyBMSBatchExecCMDEntityGrenergy hardDisOCDelay, GrenergyBMSBatchExecCMDEntityGrenergy hardDSGOverCurrent,
                         GrenergyBMSBatchExecCMDEntityGrenergy senseResistor, GrenergyBMSBatchExecCMDEntityGrenergy doubleHardVal) {
        this.main = main;
        this.hardDisOverCurrent = hardDisOverCurrent;
        this.hardDisOCDelay = hardDisOCDelay;
        this.hardDSGOverCurrent = hardDSGOverCurrent;
        this.senseResistor = senseResistor;
        this.doubleHardVal = doubleHardVal;
    }

    /**
     * Sets each held command's tagVal to its index and val to the entry (currents in A, 0 while the
     * sense resistor is unknown; the double flag as 1 or 0), and returns the SC delay in us.
     */
    @Override
    public Object format(byte[] content) {
        int oc = content[0] & 0xFF;
        int sc = content[1] & 0xFF;
        boolean isDouble = (sc & 0x80) != 0;
        doubleHardVal.setVal(isDouble ? 1 : 0);
        set(hardDisOverCurrent, oc >> 4, current((isDouble ? hardDISCurrentArray_1 : hardDISCurrentArray_0)[oc >> 4]));
        set(hardDisOCDelay, oc & 7, hardDISDelayArray[oc & 7]);
        set(hardDSGOverCurrent, (sc >> 4) & 7, current((isDouble ? hardDSGCurrentArray_1 : hardDSGCurrentArray_0)[(sc >> 4) & 7]));
        main.tagVal = String.valueOf(sc & 3);
        return (int) hardDSGDelayArray[sc & 3];
    }

    private float current(int mV) {
        return senseResistor.val == 0 ? 0 : mV / senseResistor.val;
    }

    private static void set(GrenergyBMSBatchExecCMDEntityGrenergy cmd, int index, float val) {
        cmd.tagVal = String.valueOf(index);
        cmd.setVal(val);
    }

    /**
     * The payload from the tagVal indices of the threshold and delay commands (this one's included)
     * and the double flag's val; the value passed is the SC delay those indices already hold.
     */
    @Override
    public byte[] format2ByteArray(String value) {
        int oc = (index(hardDisOverCurrent) << 4) | index(hardDisOCDelay);
        int sc = (doubleHardVal.val == 1 ? 0x80 : 0) | (index(hardDSGOverCurrent) << 4) | index(main);
        return new byte[]{(byte) oc, (byte) sc};
    }

    @Override
    public byte[] format2ByteArray(int value) {
        return format2ByteArray(Integer.toString(value));
    }

    private static int index(GrenergyBMSBatchExecCMDEntityGrenergy cmd) {
        return Integer.parseInt(cmd.tagVal);
    }
}
