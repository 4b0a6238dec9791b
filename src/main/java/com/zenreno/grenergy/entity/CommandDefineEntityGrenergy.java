/*
 * Table of one-byte command codes, held as char, that command entities pass as their cmd;
 * NtcConfig 0x2e, for example, matches the NTC entity. Several names share one code: ChgOTDelay
 * and ChgUTDelay, HardChgOverCurrent and HardDsgOverCurrent, HardTime and SCReleaseTime, and
 * tempAdjust and TempAdjust, among others. A switch over these constants therefore cannot use both
 * names of a pair as case labels.
 */
package com.zenreno.grenergy.entity;

public class CommandDefineEntityGrenergy {
	public static final char Factory = 0x00;
	public static final char CloseFactory = 0x01;
	public static final char fet_ctrl_time_set = 0x30;
	public static final char led_disp_time_set = 0x31;
	public static final char FCCCapacity=0x10;
	public static final char CycleCapacity=0x11;
	public static final char VoltageCap100=0x47;
	/**
	 * The voltage-capacity codes interleave two ranges, 0x32–0x35 and 0x42–0x47, so a code cannot
	 * be computed from the percentage and must be looked up by name.
	 */
	public static final char VoltageCap90=0x42;
	public static final char VoltageCap80=0x32;
	public static final char VoltageCap70=0x43;
	public static final char VoltageCap60=0x33;
	public static final char VoltageCap50=0x44;
	public static final char VoltageCap40=0x34;
	public static final char VoltageCap30=0x45;
	public static final char VoltageCap20=0x35;
	public static final char VoltageCap10=0x46;
	public static final char DischargingRate=0x14;
	public static final char FullChargeVol=0x12;
	public static final char ChargeEndVol=0x13;
	public static final char ManufactureDate=0x15;
	public static final char SerialNumber=0x16;
	public static final char CycleCount=0x17;
	public static final char ChgOverTemp=0x18;
	public static final char ChgOTRelease=0x19;
	/**
	 * Shares 0x3a with ChgUTDelay, just as the other paired names below share 0x3b, 0x3c, 0x3d,
	 * 0x38, 0x39, 0x3e and 0x3f, so one code covers both settings.
	 */
	public static final char ChgOTDelay=0x3a;//':'
	public static final char ChgLowTemp=0x1a;
	public static final char ChgUTRelease=0x1b;
	public static final char ChgUTDelay=0x3a;//':'
	public static final char DisOverTemp=0x1c;
	public static final char DsgOTRelease=0x1d;
	public static final char DsgOTDelay=0x3b;//';'
	public static final char DisLowTemp=0x1e;
	public static final char DsgUTRelease=0x1f;
	public static final char DsgUTDelay=0x3b;//';'
	public static final char PackOverVoltage=0x20;
	public static final char PackOVRelease=0x21;
	public static final char PackOVDelay=0x3c;//'<'
	public static final char PackUnderVoltage=0x22;
	public static final char PackUVRelease=0x23;
	public static final char PackUVDelay=0x3c;//'<'
	public static final char CellOverVoltage=0x24;
	public static final char CellOVRelease=0x25;
	public static final char CellOVDelay=0x3d;//'='
	public static final char CellUnderVoltage=0x26;
	public static final char CellUVRelease=0x27;
	public static final char CellUVDelay=0x3d;//'='
	public static final char HardCellOverVoltage=0x36;//'6'
	public static final char HardCellUnderVoltage=0x37;//'7'
	public static final char HardChgOverCurrent=0x38;//'8'
	public static final char HardDsgOverCurrent=0x38;//'8'
	public static final char HardTime=0x39;//'9'
	public static final char SCReleaseTime=0x39;//'9'
	public static final char ChgOCRDelay=0x3e;//'>'
	public static final char ChgOCDelay=0x3e;//'>'
	public static final char DsgOCRDelay=0x3f;//'?'
	public static final char DsgOCDelay=0x3f;//'?'
	public static final char PackNum=0x2f;
	public static final char NtcConfig=0x2e;
	public static final char SenseResistor=0x2c;
	public static final char FunctionConfig=0x2d;
	public static final char OverDisCurrent=0x29;
	public static final char OverChargeCurrent=0x28;
	/**
	 * Codes from 0xa0 up exceed 0x7f, so cast to a frame byte they become negative: 0xa1 gives
	 * -95.
	 */
	public static final char BarCode=0xa2;
	public static final char DeviceName=0xa1;
	public static final char ManufacturerName=0xa0;
	public static final char CurrentStaticAdjust=0xad;
	public static final char CurrentChargeAdjust=0xae;
	public static final char CurrentDischargeAdjust=0xaf;
	public static final char BalanceStartVoltage=0x2a;
	public static final char BalanceWindow=0x2b;
	public static final char ChargeTime=0x40;
	public static final char VoltageAdjust=0xb0;
	public static final char tempAdjust=0xd0;
	public static final char TempAdjust=0xd0;
}
