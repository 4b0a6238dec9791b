/*
 * Command code 0 in write mode 0x5A with the fixed two-byte content 56 78. Any response is
 * accepted without parsing, and nextMsg is an integer the caller sets and reads back.
 */
package com.zenreno.grenergy.entity;

import com.zenreno.grenergy.util.HexConvertGrenergy;

public class GrenergyBMSFactoryModeCMDEntityGrenergy extends GrenergyBMSCommandEntityGrenergy {

	private static final String TAG = GrenergyBMSFactoryModeCMDEntityGrenergy.class.getName();
	private static final char cmd = 0;
	private static final int rwMode = 0x5A;
	private static final String content = "56 78";
	private int nextMsg = 0;

	public GrenergyBMSFactoryModeCMDEntityGrenergy() {
		super(cmd, HexConvertGrenergy.hexStr2Bytes(content), rwMode);
	}

	public void setNextMsg(int nextMsg) {
		this.nextMsg = nextMsg;
	}

	public int getNextMsg() {
		return nextMsg;
	}

	@Override
	public boolean formatParams(byte[] responseContentBytes) {
		return true;
	}

}
