package com.zenreno.grenergy.entity;

/**
 * One cell bar: 1-based number, voltage now and the bar's full scale, both in V.
 */
public class SingleVoltageBeanGrenergy {

    private int number;
    private float nowVoltage;
    private float maxVoltage;

    public SingleVoltageBeanGrenergy(int number, float nowVoltage, float maxVoltage) {
        this.number = number;
        this.nowVoltage = nowVoltage;
        this.maxVoltage = maxVoltage;
    }

    public int getNumber() {
        return number;
    }

    public float getNowVoltage() {
        return nowVoltage;
    }

    public float getMaxVoltage() {
        return maxVoltage;
    }
}
