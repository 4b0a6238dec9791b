/*
 * Only name and temperature have getters. The id is stored but never exposed, and no field has a
 * setter.
 */
package com.zenreno.grenergy.entity;

/**
 * One temperature row: label and reading in °C.
 */
public class TemperatureBeanGrenergy {

    private int id;
    private String name;
    private float temperature;

    public TemperatureBeanGrenergy(int id, String name, float temperature) {
        this.id = id;
        this.name = name;
        this.temperature = temperature;
    }

    public String getName() {
        return name;
    }

    public float getTemperature() {
        return temperature;
    }
}
