/*
 * Reads and edits a two-byte feature bit field. formatParams copies the response content and
 * unpacks eleven flags from it, eight from the second byte and three from the first. Each setter
 * updates its field, sets or clears the matching bit in that same content array, and passes the
 * array to setContent so the frame is rebuilt with the edited bits. The setters therefore need
 * formatParams to have run first. The command starts with empty content in mode 0xA5, and the
 * setters never change the mode.
 */
package com.zenreno.grenergy.entity;

public class GrenergyBMSFunctionCMDEntityGrenergy extends GrenergyBMSCommandEntityGrenergy {

	private static final String TAG = GrenergyBMSFunctionCMDEntityGrenergy.class.getName();
	private static final char cmd = 0x2D;
	private static final int rwMode = 0xA5;
	private static final byte[] cmdContent = new byte[] {};
	/**
	 * Holds the response content for the setters. After the first setter call it also becomes
	 * cmdContent, so both fields refer to the same array.
	 */
	private byte[] content;

	public GrenergyBMSFunctionCMDEntityGrenergy() {
		super(cmd, cmdContent, rwMode);
	}

	// 功能1
	private int switchEnable = 0;
	// 功能2
	private int loadCheckEnable = 0;
	// 功能3
	private int balanceEnable = 0;
	// 功能4
	private int balanceMode = 0;
	// 功能5
	private int ledEnable = 0;
	// 功能6
	private int ledNum = 0;
	// 功能7
	private int rtcEnable = 0;
	// 功能8
	private int fccLimit = 0;
	// 功能9
	private int currentLimit = 0;
	// 功能10
	private int gpsEnable = 0;
	// 功能11
	private int bzEnable = 0;

	@Override
	public boolean formatParams(byte[] responseContentBytes) {
		this.content = getContent(responseContentBytes);
		// The byte sign-extends into the int, but each flag is masked with 0x01 after shifting, so
		// bit 7 still reads as 0 or 1. Example: content[1] of 0x85 sets switchEnable,
		// balanceEnable and fccLimit to 1 and the other five to 0.
		int low = content[1];
		switchEnable = low & 0x01; // 只保留 bit0
		loadCheckEnable = low >> 1 & 0x01;
		balanceEnable = low >> 2 & 0x01;
		balanceMode = low >> 3 & 0x01;
		ledEnable = low >> 4 & 0x01;
		ledNum = low >> 5 & 0x01;
		rtcEnable = low >> 6 & 0x01;
		fccLimit = low >> 7 & 0x01;
		// Only bits 0 to 2 of content[0] are read. Its other bits stay as received and are carried
		// through by the setters.
		int high = content[0];
		currentLimit = high & 0x01;
		gpsEnable = high >> 1 & 0x01;
		bzEnable = high >> 2 & 0x01;
		return true;
	}

	public int getSwitchEnable() {
		return switchEnable;
	}

	public void setSwitchEnable(int switchEnable) {
		this.switchEnable = switchEnable;
		// Only the value 1 sets the bit, and 0 or any other value clears it, while the field keeps
		// whatever value was passed in.
		if (switchEnable == 1) {
			content[1] = (byte) (content[1] | 0x00000001);
		} else {
			content[1] = (byte) (content[1] & 0xFFFFFFFE);
		}
		// setContent recomputes the checksum and frame; without it cmdApi would still carry the
		// old bits.
		setContent(content);
	}

	public int getLoadCheckEnable() {
		return loadCheckEnable;
	}

	public void setLoadCheckEnable(int loadCheckEnable) {
		this.loadCheckEnable = loadCheckEnable;
		if (loadCheckEnable == 1) {
			content[1] = (byte) (content[1] | 0x00000002);
		} else {
			content[1] = (byte) (content[1] & 0xFFFFFFFD);
		}
		setContent(content);
	}

	public int getBalanceEnable() {
		return balanceEnable;
	}

	public void setBalanceEnable(int balanceEnable) {
		this.balanceEnable = balanceEnable;
		if (balanceEnable == 1) {
			content[1] = (byte) (content[1] | 0x00000004);
		} else {
			content[1] = (byte) (content[1] & 0xFFFFFFFB);
		}
		setContent(content);
	}

	public int getBalanceMode() {
		return balanceMode;
	}

	public void setBalanceMode(int balanceMode) {
		this.balanceMode = balanceMode;
		if (balanceMode == 1) {
			content[1] = (byte) (content[1] | 0x00000008);
		} else {
			content[1] = (byte) (content[1] & 0xFFFFFFF7);
		}
		setContent(content);
	}

	public int getLedEnable() {
		return ledEnable;
	}

	public void setLedEnable(int ledEnable) {
		this.ledEnable = ledEnable;
		if (ledEnable == 1) {
			content[1] = (byte) (content[1] | 0x00000010);
		} else {
			content[1] = (byte) (content[1] & 0xFFFFFFEF);
		}
		setContent(content);
	}

	public int getLedNum() {
		return ledNum;
	}

	public void setLedNum(int ledNum) {
		this.ledNum = ledNum;
		if (ledNum == 1) {
			content[1] = (byte) (content[1] | 0x00000020);
		} else {
			content[1] = (byte) (content[1] & 0xFFFFFFDF);
		}
		setContent(content);
	}

	public int getRtcEnable() {
		return rtcEnable;
	}

	public void setRtcEnable(int rtcEnable) {
		this.rtcEnable = rtcEnable;
		if (rtcEnable == 1) {
			content[1] = (byte) (content[1] | 0x00000040);
		} else {
			content[1] = (byte) (content[1] & 0xFFFFFFBF);
		}
		setContent(content);
	}

	public int getFccLimit() {
		return fccLimit;
	}

	public void setFccLimit(int fccLimit) {
		this.fccLimit = fccLimit;
		if (fccLimit == 1) {
			content[1] = (byte) (content[1] | 0x00000080);
		} else {
			content[1] = (byte) (content[1] & 0xFFFFFF7F);
		}
		setContent(content);
	}

	public int getCurrentLimit() {
		return currentLimit;
	}

	public void setCurrentLimit(int currentLimit) {
		this.currentLimit = currentLimit;
		// currentLimit, gpsEnable and bzEnable edit bits 0, 1 and 2 of content[0] instead of
		// content[1].
		if (currentLimit == 1) {
			content[0] = (byte) (content[0] | 0x00000001);
		} else {
			content[0] = (byte) (content[0] & 0xFFFFFFFE);
		}
		setContent(content);
	}

	public int getGpsEnable() {
		return gpsEnable;
	}

	public void setGpsEnable(int gpsEnable) {
		this.gpsEnable = gpsEnable;
		if (gpsEnable == 1) {
			content[0] = (byte) (content[0] | 0x00000002);
		} else {
			content[0] = (byte) (content[0] & 0xFFFFFFFD);
		}
		setContent(content);
	}

	public int getBzEnable() {
		return bzEnable;
	}

	public void setBzEnable(int bzEnable) {
		this.bzEnable = bzEnable;
		if (bzEnable == 1) {
			content[0] = (byte) (content[0] | 0x00000004);
		} else {
			content[0] = (byte) (content[0] & 0xFFFFFFFB);
		}
		setContent(content);
	}

}
