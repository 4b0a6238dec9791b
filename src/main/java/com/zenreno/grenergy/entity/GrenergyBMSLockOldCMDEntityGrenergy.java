package com.zenreno.grenergy.entity;

import android.util.Log;

import com.zenreno.grenergy.util.GrenergyCommonUtil;

public class GrenergyBMSLockOldCMDEntityGrenergy extends GrenergyBMSLockCMDEntityGrenergy {

	private static final String TAG = GrenergyBMSLockOldCMDEntityGrenergy.class.getName();
	/**
	 * These statics and supportVersion hide the parent's, so getVersion returns 0x0D.
	 */
	public static char cmd = (char) 0xE1;
	public static int rwMode = 0x5A;
	public static byte[] cmdContent = new byte[] {};
	public int supportVersion = 0x0D;// 13
	
	public GrenergyBMSLockOldCMDEntityGrenergy() {
		super(cmd, cmdContent, rwMode);
	}

	/**
	 * @param password
	 *            password
	 */
	public void setLock(String password) {

		// The password is ignored, and the payload carries only the lock flag.
		setContent(GrenergyCommonUtil.charToByteArray(lockFlag));

		lockCmd = lockFlag;
	}

	/**
	 * 
	 * @param password
	 *            password
	 */
	public void setUnlock(String password) {

		setContent(GrenergyCommonUtil.charToByteArray(unlockFlag));

		lockCmd = unlockFlag;
	}

	/**
	 * 
	 * @param password
	 *            unused
	 * @param dischargeSwitch
	 *            discharge switch
	 * @param chargeSwitch
	 *            charge switch true on false off
	 */
	public void setLockState(String password, boolean dischargeSwitch, boolean chargeSwitch) {
		// Parameters are discharge then charge, the reverse of the parent's order. A call through
		// a parent reference passes its second argument as dischargeSwitch. Status still puts charge
		// in bit 0 and discharge in bit 1.
		int status = 0x00;// 00 00 00 00 0000 0000
		int chargeFlag = chargeSwitch ? 0x01 : 0x00;// 00 00 00 0000 0001
		int dischargeFlag = dischargeSwitch ? 0x01 : 0x00;// 00 00 00 0000 0001
		status = chargeFlag | (dischargeFlag << 1);

		Log.i(TAG, "DD 5A E1 discharge:" + dischargeSwitch + "   charge:" + chargeSwitch);

		setContent(GrenergyCommonUtil.charToByteArray(status & 0xff));

		lockCmd = unlockFlag;
	}

	/**
	 * 获得支持版本的cmdapi
	 */
	public String getCmdApiString() {
		return getCmdBaseApiString();
	}
	

	/**
	 * 获得协议支持版本号
	 */
	public int getVersion() {
		return supportVersion;
	}

	@Override
	public boolean formatParams(byte[] responseSrcDatas) {

		return true;
	}
}
