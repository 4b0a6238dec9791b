package com.zenreno.grenergy.entity;

/**
 * One cell: 1-based serial, voltage in V, and level '\0' normal, '\u0001' lowest, '\u0002' highest.
 */
public class VoltageDataStructGrenergy {

    public int serial;
    public float voltage;
    public boolean isBalance;
    public char voltageLevel;
}
