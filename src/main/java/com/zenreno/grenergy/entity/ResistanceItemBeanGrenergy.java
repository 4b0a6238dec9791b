/*
 * Only the value can change after construction, through setParams. Name and unit are fixed, and
 * the id is stored but has no getter.
 */
package com.zenreno.grenergy.entity;

/**
 * One resistance value with its name and unit.
 */
public class ResistanceItemBeanGrenergy {

    private int id;
    private String name;
    private float params;
    private String unit;

    public ResistanceItemBeanGrenergy(int id, String name, float params, String unit) {
        this.id = id;
        this.name = name;
        this.params = params;
        this.unit = unit;
    }

    public String getName() {
        return name;
    }

    public float getParams() {
        return params;
    }

    public void setParams(float params) {
        this.params = params;
    }

    public String getUnit() {
        return unit;
    }
}
