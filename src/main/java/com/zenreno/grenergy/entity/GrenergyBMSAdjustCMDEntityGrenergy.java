/*
 * Calibration command with a caller-chosen cmd, rwMode 0x5a and an initially empty payload;
 * formatParams keeps the reply payload in the inherited returnContent.
 */
package com.zenreno.grenergy.entity;

import com.zenreno.grenergy.util.HexConvertGrenergy;

/**
 * 电压电流校准指令
 */
public class GrenergyBMSAdjustCMDEntityGrenergy extends GrenergyBMSCommandEntityGrenergy {
	private static final String TAG = "com.zenreno.grenergy.entity.GrenergyBMSAdjustCMDEntityGrenergy";
	private static final int rwMode = 0x5a;
	private static final byte[] cmdContent = new byte[] { };
	public char cmd;

	public GrenergyBMSAdjustCMDEntityGrenergy(char cmd) {
		super(cmd, cmdContent, rwMode);
		this.cmd = cmd;
	}

	@Override
	public boolean formatParams(byte[] response) {
		returnContent = getContent(response);
		return true;
	}

	/**
	 * 要转换成温度值的10倍
	 * @param celsius  实际温度
	 */
	public void setTempContent(int celsius) {
		// The value is in tenths of a kelvin with an offset of 273.1, so 25 °C gives 250 + 2731 =
		// 2981.
		int temp = celsius * 10 + 2731;
		setContent(HexConvertGrenergy.intToBytes(temp));
	}

}
