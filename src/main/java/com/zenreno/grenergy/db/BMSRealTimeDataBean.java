/*
 * Holds one sample with plain getters and setters, plus a clone. The fields from id to
 * voltageSeries map one to one onto BMSRealTimeController's columns. The five fields after them
 * exist only in memory. ConstantGrenergy holds one shared static instance, so any code that
 * changes it changes what every reader of that field sees.
 */
package com.zenreno.grenergy.db;

/**
 * One real-time sample of the connected pack (a row of BMSRealTimeController), plus the pack's
 * ratings and model, which are kept in memory only.
 */
public class BMSRealTimeDataBean implements Cloneable {

    /**
     * The id is boxed so that null can mean "not stored yet".
     * BMSRealTimeController.insertOrReplace treats a null id as a new row, and insert overwrites
     * the id with the row id it gets.
     */
    private Long id;
    /**
     * Stored in the mac column, which has no UNIQUE constraint here. Many samples may share one
     * address.
     */
    private String bleMacAddress;
    private float surplusCapacity;
    private float totalVoltage;
    private float electricity;
    private int cycleIndex;
    private float avgVoltage;
    private float power;
    private int soc;
    private int chargeSwitch;
    private int dischargeSwitch;
    /**
     * temperatures and voltageSeries are kept as text and stored in TEXT columns exactly as given.
     * This class does not parse them.
     */
    private String temperatures;
    private float ceilingVoltage;
    private float minimumVoltage;
    private String voltageSeries;
    /**
     * These four ratings and bmsModel are not among BMSRealTimeController's columns. A
     * store-and-search round trip returns them as 0 and null.
     */
    private float ratedChargingVoltage;
    private float ratedChargingCurrent;
    private float ratedDischargeCurrent;
    private float ratedDischargePower;
    private String bmsModel;

    /**
     * Object.clone copies each field as it is. Every field is a primitive, a Long or a String, and
     * none of those can be changed in place, so editing the copy through its setters never affects
     * the original.
     */
    @Override
    public BMSRealTimeDataBean clone() {
        try {
            return (BMSRealTimeDataBean) super.clone();
        } catch (CloneNotSupportedException e) {
            // This cannot happen because the class implements Cloneable. Wrapping it in
            // AssertionError spares callers a checked exception.
            throw new AssertionError(e);
        }
    }

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public String getBleMacAddress() { return bleMacAddress; }
    public void setBleMacAddress(String bleMacAddress) { this.bleMacAddress = bleMacAddress; }
    public float getSurplusCapacity() { return surplusCapacity; }
    public void setSurplusCapacity(float surplusCapacity) { this.surplusCapacity = surplusCapacity; }
    public float getTotalVoltage() { return totalVoltage; }
    public void setTotalVoltage(float totalVoltage) { this.totalVoltage = totalVoltage; }
    public float getElectricity() { return electricity; }
    public void setElectricity(float electricity) { this.electricity = electricity; }
    public int getCycleIndex() { return cycleIndex; }
    public void setCycleIndex(int cycleIndex) { this.cycleIndex = cycleIndex; }
    public float getAvgVoltage() { return avgVoltage; }
    public void setAvgVoltage(float avgVoltage) { this.avgVoltage = avgVoltage; }
    public float getPower() { return power; }
    public void setPower(float power) { this.power = power; }
    public int getSoc() { return soc; }
    public void setSoc(int soc) { this.soc = soc; }
    public int getChargeSwitch() { return chargeSwitch; }
    public void setChargeSwitch(int chargeSwitch) { this.chargeSwitch = chargeSwitch; }
    public int getDischargeSwitch() { return dischargeSwitch; }
    public void setDischargeSwitch(int dischargeSwitch) { this.dischargeSwitch = dischargeSwitch; }
    public String getTemperatures() { return temperatures; }
    public void setTemperatures(String temperatures) { this.temperatures = temperatures; }
    public float getCeilingVoltage() { return ceilingVoltage; }
    public void setCeilingVoltage(float ceilingVoltage) { this.ceilingVoltage = ceilingVoltage; }
    public float getMinimumVoltage() { return minimumVoltage; }
    public void setMinimumVoltage(float minimumVoltage) { this.minimumVoltage = minimumVoltage; }
    public String getVoltageSeries() { return voltageSeries; }
    public void setVoltageSeries(String voltageSeries) { this.voltageSeries = voltageSeries; }
    public float getRatedChargingVoltage() { return ratedChargingVoltage; }
    public void setRatedChargingVoltage(float ratedChargingVoltage) { this.ratedChargingVoltage = ratedChargingVoltage; }
    public float getRatedChargingCurrent() { return ratedChargingCurrent; }
    public void setRatedChargingCurrent(float ratedChargingCurrent) { this.ratedChargingCurrent = ratedChargingCurrent; }
    public float getRatedDischargeCurrent() { return ratedDischargeCurrent; }
    public void setRatedDischargeCurrent(float ratedDischargeCurrent) { this.ratedDischargeCurrent = ratedDischargeCurrent; }
    public float getRatedDischargePower() { return ratedDischargePower; }
    public void setRatedDischargePower(float ratedDischargePower) { this.ratedDischargePower = ratedDischargePower; }
    public String getBmsModel() { return bmsModel; }
    public void setBmsModel(String bmsModel) { this.bmsModel = bmsModel; }
}
