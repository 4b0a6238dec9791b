/*
 * Builds lock, unlock and charge/discharge switch commands. The content is a digit string made of
 * the password length plus one, the password and a trailing flag, converted by intStrToBytes. Each
 * setter replaces the content through setContent and records lockCmd. getCmdApiString and
 * getVersion are overridden, so the action string holds only the frame head and the version comes
 * from this class's own supportVersion.
 */
package com.zenreno.grenergy.entity;

import android.util.Log;

import com.zenreno.grenergy.util.HexConvertGrenergy;

public class GrenergyBMSLockCMDEntityGrenergy extends GrenergyBMSCommandEntityGrenergy {

	private static final String TAG = GrenergyBMSLockCMDEntityGrenergy.class.getName();
	public static final char lockFlag = 2;
	public static final char unlockFlag = 0;
	public static char cmd = (char) 0xFB;
	public static int rwMode = 0x5A;
	public static byte[] cmdContent = new byte[] {};

	public char lockCmd;
	/**
	 * Hides the base class field, which is why getVersion is overridden to return 0x14 rather than
	 * the base 0xa.
	 */
	public int supportVersion = 0x14;// 获取版本信息命令支持版本

	/**
	 * For subclasses with their own command (the old lock, 0xE1); the statics stay this lock's 0xFB.
	 */
	public GrenergyBMSLockCMDEntityGrenergy(char cmd, byte[] content, int rwMode) {
		super(cmd, content, rwMode);
	}

	public GrenergyBMSLockCMDEntityGrenergy() {
		super(cmd, cmdContent, rwMode);
	}

	public static byte CHARGE = 0x01;// 00 00 0000 0001 charge
	public static byte PREDISCHARGE = 0x02;// 00 00 00 00 0000 0010 predischarge
	public static byte DISCHARGE = 0x00;// 00 00 00 00 0000 0000 power
	public static byte OPEN;

	/**
	 * @param password
	 *            password
	 */
	public void setLock(String password) {
		// Concatenation runs left to right, so the length and 1 are added as numbers before the
		// strings join. Example: password 1234 gives 5, then the text 512342.
		byte[] bytes = HexConvertGrenergy.intStrToBytes(password.length() + 1 + password + 2);// 密码输入长度

		Log.i(TAG, HexConvertGrenergy.byte2HexStr(bytes, bytes.length));

		setContent(bytes);

		lockCmd = lockFlag;
	}

	/**
	 * 
	 * @param password
	 *            password
	 */
	public void setUnlock(String password) {

		// Same layout with flag 0, so password 1234 gives 512340.
		String num = password.length() + 1 + password + 0;
		Log.i(TAG, HexConvertGrenergy.str2HexStr(num) + "   " + num);
		// parser password to byte[]
		byte[] bytes = HexConvertGrenergy.intStrToBytes(num);// 密码输入长度

		Log.i(TAG, HexConvertGrenergy.byte2HexStr(bytes, bytes.length));

		setContent(bytes);

		lockCmd = unlockFlag;
	}

	/**
	 * 
	 * @param password
	 *            password
	 * @param chargeSwitch
	 *            charge switch true on false off
	 * @param dischargeSwitch
	 *            discharge switch
	 */
	public void setLockState(String password, boolean chargeSwitch, boolean dischargeSwitch) {
		int status = 0x00;// 00 00 00 00 0000 0000
		int chargeFlag = chargeSwitch ? 0x01 : 0x00;// 00 00 00 0000 0001
		int dischargeFlag = dischargeSwitch ? 0x01 : 0x00;// 00 00 00 0000 0001
		// Charge goes to bit 0 and discharge to bit 1. Charge on with discharge off gives 1 and
		// both on gives 3, so password 1234 with both on gives 512343.
		status = chargeFlag | (dischargeFlag << 1);
		String num = password.length() + 1 + password + (status & 0xff);
		Log.i(TAG, HexConvertGrenergy.str2HexStr(num) + "   " + num);
		// parser password to byte[]
		byte[] bytes = HexConvertGrenergy.intStrToBytes(num);// 密码输入长度

		Log.i(TAG, HexConvertGrenergy.byte2HexStr(bytes, bytes.length));

		setContent(bytes);

		// After a state change lockCmd holds unlockFlag, the same value setUnlock leaves.
		lockCmd = unlockFlag;
	}

	/**
	 * 获得支持版本的cmdapi
	 */
	public String getCmdApiString() {
		// Returns only the start byte, the current mode and 0xFB, so getCmdAction does not depend
		// on the password content.
		return getCmdBaseApiString();
	}

	public char getLockCmd() {
		return lockCmd;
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
