/*
 * Reads a manufacturer text field. The default request uses code 0xA0 in read mode 0xA5 with empty
 * content, and formatParams decodes the response content bytes as GB2312 into valStr. The response
 * is taken from getResponseSrcDatas rather than from the argument, so setResponseSrcDatas must be
 * called first.
 */
package com.zenreno.grenergy.entity;

import android.util.Log;

import com.zenreno.grenergy.util.HexConvertGrenergy;

import java.io.UnsupportedEncodingException;

public class GrenergyBMSManufacturerCMDEntityGrenergy extends GrenergyBMSCommandEntityGrenergy {

	private static final String TAG = GrenergyBMSManufacturerCMDEntityGrenergy.class.getName();
	public static char cmd = (char) 0xA0;
	public static char rwMode = 0xA5;
	public static int supportVersion = 0x0A;
	public static byte[] cmdContent = new byte[] {};
	public String valStr;

	public GrenergyBMSManufacturerCMDEntityGrenergy(char cmdCode, byte[] content, char mode) {
		super(cmdCode, content, mode);
		// Overwrites the shared statics, so no-arg instances created afterwards take this code,
		// content and mode.
		cmd = cmdCode;
		rwMode = mode;
		cmdContent = content;
	}

	public GrenergyBMSManufacturerCMDEntityGrenergy() {
		super(cmd, cmdContent, rwMode);
	}

	@Override
	public boolean formatParams(byte[] responseSrcDatas) {
		try {
			String responseStr = HexConvertGrenergy.byte2HexStr(getResponseSrcDatas(), getResponseSrcDatas().length);
			byte[] contentBytes = getContent(getResponseSrcDatas());
			Log.i("manufacturer", "manufacturer return src:" + responseStr);
			valStr = new String(contentBytes, "gb2312");
		} catch (UnsupportedEncodingException e) {
			// If the charset is unsupported, valStr keeps its previous value and the method still
			// returns true.
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * 获得支持版本的cmdapi
	 */
	public String getCmdApiString() {
		return getCmdBaseApiString();
	}

	public int getVersion() {
		return supportVersion;
	}
}
