package com.zenreno.grenergy.entity;

import android.util.Log;

import java.util.ArrayList;

public class GrenergyBMSBatteryVoltageCMDEntityGrenergy extends GrenergyBMSCommandEntityGrenergy {
	private static final String TAG = GrenergyBMSBatteryVoltageCMDEntityGrenergy.class.getName();
	private static final char cmd = 0x04;
	/**
	 * 读写模式
	 */
	private static final int rwMode = 0xA5;

	private ArrayList<VoltageDataStructGrenergy> mVoltageList;

	/**
	 * 指令内容
	 */
	private static final byte[] cmdContent = new byte[]{};
	/**
	 * 方法描述: 最高单体电压
	 */
	public float maxVoltage;
	/**
	 * 方法描述:最低单体电压
	 */
	public float minVoltage;

	public GrenergyBMSBatteryVoltageCMDEntityGrenergy(){
		super(cmd, cmdContent, rwMode);
	}

	@Override
	public boolean formatParams(byte[] recvData) {
		byte[] voltageBytes = getContent(recvData);
		float min = 0, max = 0;
		if (mVoltageList == null) {
			mVoltageList = new ArrayList<>();
		}
        try {
		int minIndex = 0;
		int maxIndex = 0;
		if (mVoltageList.size() == voltageBytes.length / 2) {
			for (VoltageDataStructGrenergy vds : mVoltageList) {

				vds.isBalance = false;
				// 格式化电压
                vds.voltage = ((voltageBytes[(vds.serial - 1) * 2] << 8) +
                        (voltageBytes[(vds.serial - 1) * 2 + 1] & 0xFF))/1000f;

				vds.voltageLevel = '\0';
				if (min > vds.voltage || min == 0) {
					min = vds.voltage;
					minIndex = vds.serial - 1;
				}
				if (max < vds.voltage) {
					max = vds.voltage;
					maxIndex = vds.serial - 1;
				}
			}

		} else {
			mVoltageList.clear();
			int i = 0;
			while (i < voltageBytes.length) {
				VoltageDataStructGrenergy vds = new VoltageDataStructGrenergy();
				vds.isBalance = false;
				vds.serial = i / 2 + 1;
				vds.voltageLevel = '\0';
				vds.voltage = ((voltageBytes[i] << 8) +
						(voltageBytes[i + 1] & 0xFF))/1000f;

				mVoltageList.add(vds);
				int index = mVoltageList.size() - 1;

				//比较最高最低电压
				if (min > vds.voltage || min == 0) {
					min = vds.voltage;
					minIndex = index;
				}
				if (max < vds.voltage) {
					max = vds.voltage;
					maxIndex = index;
				}
				i += 2;
			}
		}
		maxVoltage = max;
		minVoltage = min;
		if(mVoltageList.size() > 0) {
			if (max - min >= 0.02f) {
				// 压差不小于20mV时标记最低和最高单体
				mVoltageList.get(minIndex).voltageLevel = '\u0001';
				mVoltageList.get(maxIndex).voltageLevel = '\u0002';
				Log.i("voltage_info","min:"+minIndex+"   "+min+"   "+"max:"+maxIndex+"   "+max);

			}
		}
        }catch (ArrayIndexOutOfBoundsException e){
            return false;
        }
        return true;
	}

	public ArrayList<VoltageDataStructGrenergy> getVoltageList() {
		return mVoltageList;
	}
	public ArrayList<VoltageDataStructGrenergy> getVoltageList(byte[] result) {


		return mVoltageList;
	}




}
