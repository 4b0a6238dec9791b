/*
 * Asks the battery controller for its chip type and turns that type into protection lookup tables.
 * The constructor fixes command 0x00, content 00 00 and rwMode 0xa5. formatParams decodes a 16-bit
 * icType from the first two payload bytes. setCurrentInfo then fills the four public tables for
 * overcurrent and short-circuit current and delay from icType, optionally dividing the current
 * values by a factor. Call setCurrentInfo after formatParams or setIcType, otherwise the default
 * icType 0 picks the TI tables.
 */
package com.zenreno.grenergy.entity;

import com.zenreno.grenergy.util.HexConvertGrenergy;

/**
 * IC类型指令(芯片类型)
 */
public class BMSICTypeCMDEntityGrenergyGrenergy extends GrenergyBMSCommandEntityGrenergy {
    private static final String TAG = "com.zenreno.grenergy.entity.BMSICTypeCMDEntityGrenergyGrenergy";
    private static final char cmd = 0x00;
    private static final String content = "00 00";
    private static final int rwMode = 0xa5;
    /**
     * Defaults to 0, which selects the TI tables in setCurrentInfo.
     */
    private int icType = 0;

    /**
     * These four public tables stay null until setCurrentInfo runs with a handled icType.
     */
    public int[] ocArray;
    public float[] ocDelayArray;
    public int[] scArray;
    public float[] scDelayArray;

    //---TI芯片硬件过流保护延迟表 start
    private float[] TI_hardDISOCDelayArray = new float[]{8, 20, 40, 80, 160, 320, 640, 1280}; // 单位：ms

    //---TI硬件过流保护电流表---
    private int[] TI_hardDISOCArray_0 = new int[]{8, 11, 14, 17, 19, 22, 25, 28, 31, 33, 36, 39, 42, 44, 47, 50}; // 单位：mV
    private int[] TI_hardDISOCArray_1 = new int[]{16, 22, 28, 34, 38, 44, 50, 56, 62, 66, 72, 78, 84, 88, 94, 100}; // 单位：mV

    //---TI短路保护延迟表
    private float[] TI_scDelayArray = new float[]{70, 100, 200, 400}; // 单位：us

    //---TI短路保护电流表---
    private int TI_scArray_0[] = new int[]{22, 33, 44, 56, 67, 78, 89, 100}; // 单位：mV
    private int TI_scArray_1[] = new int[]{44, 66, 88, 112, 134, 156, 178, 200}; // 单位：mV
    //---TI芯片硬件过流保护延迟表 end

    public int getIcType() {
        return icType;
    }

    public void setIcType(int icType) {
        this.icType = icType;
    }

    public BMSICTypeCMDEntityGrenergyGrenergy() {
        super(cmd, HexConvertGrenergy.hexStr2Bytes(content), rwMode);
    }

    @Override
    public boolean formatParams(byte[] response) {
        byte[] returnContent = getContent(response);
        // The high byte is shifted without masking and the low byte is masked, so payload 00 03
        // gives 3.
        icType = (returnContent[0] << 8) + (returnContent[1] & 0xff);
        return true;
    }

    /**
     * 设置各类电流对应延迟时间
     *
     * @param current 电流换算系数, 0 表示不换算
     * @param is5A    是否使用 TI 芯片的第二组电流表
     */
    public void setCurrentInfo(float current, boolean is5A) {
        // The TI current tables are rebuilt on every call because getCurrentUnit divides them in
        // place. Without this, two calls with factor 2 would turn 8 into 4 and then 2.
        TI_hardDISOCDelayArray = new float[]{8, 20, 40, 80, 160, 320, 640, 1280}; // 单位：ms
        TI_hardDISOCArray_0 = new int[]{8, 11, 14, 17, 19, 22, 25, 28, 31, 33, 36, 39, 42, 44, 47, 50}; // 单位：mV
        TI_hardDISOCArray_1 = new int[]{16, 22, 28, 34, 38, 44, 50, 56, 62, 66, 72, 78, 84, 88, 94, 100}; // 单位：mV
        TI_scArray_0 = new int[]{22, 33, 44, 56, 67, 78, 89, 100};
        TI_scArray_1 = new int[]{44, 66, 88, 112, 134, 156, 178, 200};
        // Only types 0, 1, 2, 3 and 5 are handled; any other value, such as 4, leaves all four
        // tables as they were.
        if (icType == 0) {
            //---TI芯片硬件过流保护电流表
            ocArray = is5A ? TI_hardDISOCArray_1 : TI_hardDISOCArray_0;
            ocArray = getCurrentUnit(ocArray, current);
            //---TI芯片硬件过流保护延迟表
            ocDelayArray = TI_hardDISOCDelayArray;
            //---TI芯片短路保护电流表
            scArray = is5A ? TI_scArray_1 : TI_scArray_0;
            scArray = getCurrentUnit(scArray, current);
            //短路保护延时
            scDelayArray = TI_scDelayArray;
        } else if (icType == 1) {
            //放电过流保护(40包含过流和短路)
            ocArray = new int[16];
            for (int i = 0; i <= 15; i++) {
                //16为包函过流保护和短路保护
                if (current > 0) {
                    // The base steps are 5, 15, … 155. With factor 2, i = 1 gives 15 / 2 = 7.5,
                    // truncated to 7. A zero or negative factor keeps the raw values here, while
                    // getCurrentUnit skips only exactly zero.
                    ocArray[i] = (int) ((i * 10 + 5) / current);
                } else {
                    ocArray[i] = i * 10 + 5;
                }
            }
            ocDelayArray = new float[5];
            for (int i = 0; i < ocDelayArray.length; i++) {
                // Five delays: 500, 1000, … 2500.
                ocDelayArray[i] = (i + 1) * 500;
            }
            //充电过流保护，包含短路保护&充电过流保护
            scArray = new int[16];
            for (int i = 0; i <= 15; i++) {
                //16为包函过流保护和短路保护
                if (current > 0) {
                    // The base values are 20, 40, … 320 before division.
                    scArray[i] = (int) ((i + 1) * 20 / current);
                } else {
                    scArray[i] = (i + 1) * 20;
                }
            }
            scDelayArray = new float[16];
            for (int i = 0; i < scDelayArray.length; i++) {
                // Sixteen delays: 62.5, 125, … 1000.
                scDelayArray[i] = (i + 1) * 62.5f;
            }
        } else if (icType == 2) {
            //放电过流保护(40包含过流和短路)
            ocArray = new int[16];
            for (int i = 0; i <= 15; i++) {
                //16为包函过流保护和短路保护
                if (current > 0) {
                    // The base values are 10, 30, … 310.
                    ocArray[i] = (int) ((i * 20 + 10) / current);
                } else {
                    ocArray[i] = i * 20 + 10;
                }
            }
            ocDelayArray = new float[16];
            for (int i = 0; i < ocDelayArray.length; i++) {
                // The delays reuse the same 10, 30, … 310 steps.
                ocDelayArray[i] = (i * 20 + 10);
            }
            //充电过流保护，包含短路保护&充电过流保护
            scArray = new int[16];
            for (int i = 0; i <= 15; i++) {
                //16为包函过流保护和短路保护
                if (current > 0) {
                    // The base values are 20, 60, … 620.
                    scArray[i] = (int) ((i * 40 + 20) / current);
                } else {
                    scArray[i] = i * 40 + 20;
                }
            }
            scDelayArray = new float[16];
            for (int i = 0; i < scDelayArray.length; i++) {
                // Steps are centred in each 62.5 slot: 31.25, 93.75, … 968.75.
                scDelayArray[i] = (i * 62.5f + 62.5f / 2);
            }
        } else if (icType == 3) {
            //---TI芯片硬件过流保护电流表---A
            ocArray = new int[]{20, 30, 40, 50, 60, 70, 80, 90, 100, 110, 120, 130, 140, 160, 180, 200};
            ocArray = getCurrentUnit(ocArray, current);
            //---TI芯片硬件过流保护延迟表
            ocDelayArray = new float[]{50, 100, 200, 400, 600, 800, 1000, 2000, 4000, 6000, 8000, 10000, 15000, 20000, 30000, 40000};
            //---TI芯片短路保护电流表---A
            scArray = new int[]{50, 80, 110, 140, 170, 200, 230, 260, 290, 320, 350, 400, 500, 600, 800, 1000};
            scArray = getCurrentUnit(scArray, current);
            //短路保护延时
            scDelayArray = new float[16];
            // The loop starts at 1, so entry 0 stays 0 and the table reads 0, 64, … 960.
            for (int i = 1; i < scDelayArray.length; i++) {
                scDelayArray[i] = (i * 64);
            }
        } else if (icType == 5) {
            //---TI芯片硬件过流保护电流表---A
            ocArray = new int[]{4, 10, 16, 21, 28, 33, 38, 44, 50, 55, 61, 67, 73, 78, 84, 90};
            // For type 5 the current tables have 16 entries, but the delay tables have only 8 and
            // 4.
            ocArray = getCurrentUnit(ocArray, current);
            //---TI芯片硬件过流保护延迟表
            ocDelayArray = new float[]{32, 80, 160, 320, 640, 1280, 2560, 5120};
            //---TI芯片短路保护电流表---A
            scArray = new int[]{19, 30, 41, 53, 64, 75, 87, 98, 110, 120, 132, 143, 155, 166, 177, 190};
            scArray = getCurrentUnit(scArray, current);
            //短路保护延时
            scDelayArray = new float[]{560, 800, 1600, 3200};
        }

    }

    /**
     * 电流处理: 将数组中每个值除以 current (原地修改), current 为 0 时不处理
     *
     * @param array   电流表
     * @param current 换算系数
     * @return 处理后的数组
     */
    private int[] getCurrentUnit(int[] array, float current) {
        // Only an exact 0 skips the division; a negative factor still divides and flips the signs.
        if (current == 0) {
            return array;
        }
        for (int i = 0; i < array.length; i++) {
            // The cast truncates toward zero: 11 / 1.5 = 7.33 gives 7.
            array[i] = (int) (array[i] / current);
        }
        return array;
    }


}
