package com.zenreno.grenergy.entity;

import com.zenreno.grenergy.util.HexConvertGrenergy;

import java.io.UnsupportedEncodingException;

/**
 * 用于表示BMS参数命令的类
 * 
 */
public class GrenergyBMSParamsCMDEntityGrenergy extends GrenergyBMSCommandEntityGrenergy {
	private static final String TAG = GrenergyBMSParamsCMDEntityGrenergy.class.getName();
	
	private static final char cmd = 0xFA;				// 命令ID
	private static final byte cmdContent[] = {};		// 命令帧初始内容(为空)
	/**
	 * 165 (0xA5) is the mode used by the commands here that only fetch data; the setting commands
	 * use 90 (0x5A).
	 */
	private static final int rwMode = 165;	// 帧读写模式 
	
	public int cmdStart;				// BMS参数地址
	
	/**
	 * 必须调用该方法来对BMS参数命令进行初始化
	 * @param len	读取参数的长度
	 * @param address	读取参数的起始地址
	 */
	public GrenergyBMSParamsCMDEntityGrenergy(int address,int len) {
		super(cmd,cmdContent,rwMode);
		cmdStart = address;
		setParams(address,len);
	}
	public GrenergyBMSParamsCMDEntityGrenergy() {
		super(cmd,cmdContent,rwMode);
	}
	
	@Override
	public boolean formatParams(byte[] raw) {
		// The reply's first two bytes are read back as a big-endian address, e.g. 0x00 0x1A gives
		// 26. Shorter replies return false and leave cmdStart unchanged.
		returnContent = getContent(raw);
		if(returnContent.length < 2)
			return false;
        // 返回长度不小于2则返回成功
        cmdStart = ((returnContent[0] & 0xFF) << 8)+(returnContent[1] & 0xFF);
		return true;
	}
	
	/**
	 * 设置BMS指令参数
	 * @param len	读取参数的长度
	 * @param address	读取参数的起始地址
	 */
	public void setParams(int address,int len)
	{
		// Request layout: two address bytes, then one length byte. Only the first two bytes from
		// intToBytes are used. len is cut to one byte, so 256 becomes 0.
		byte[] meta = new byte[3];
        byte[] addressBytes = HexConvertGrenergy.intToBytes(address);
        System.arraycopy(addressBytes, 0, meta, 0, 2);
		meta[2] = (byte)len;
		setContent(meta);
	}
	
	/**
	 * 设置BMS指令参数
	 * @param len	读取参数的长度
	 * @param address	读取参数的起始地址
	 * @param data	要写入的值
	 */
	public void setParams(int address,int len, byte[] data)
	{
		// Same three-byte header, followed by data. len is written as given and is not taken from
		// data.length.
		byte[] meta = new byte[3 + data.length];
        byte[] addressBytes = HexConvertGrenergy.intToBytes(address);
        System.arraycopy(addressBytes, 0, meta, 0, 2);
		meta[2] = (byte)len;
        System.arraycopy(data, 0, meta, 3, data.length);
        setContent(meta);
	}
	
	/**
	 * 格式化生产日期为字符串
	 * @param intDate	整形格式的日期值
	 * @return	字符串形式的日期
	 */
	public String  formatProductDate(int intDate)
	{
		// Bits 0-4 hold the day, bits 5-8 the month and bits 9 and up the years after 2000. For
		// example, 10863 gives "2021-3-15", with no zero padding.
		int yearsAfter2000 = intDate >> 9;
		int year = 2000 + yearsAfter2000;
		int month = (intDate >> 5) & 0x000F;
		int day = intDate & 0x001F;
		return year + "-" + month + "-" + day;
	}
	
	/**
	 * 格式化字符串值
	 * @param buf	原始数据
	 * @param offset	起始偏移量
	 * @param len	数据长度
	 * @return	字符串形式的数据值
	 */
	public String formatString(byte[] buf, int offset, int len )
	{
		// offset + len must lie within buf, or arraycopy throws.
		byte[] valBuff = new byte[len];
		System.arraycopy(buf, offset, valBuff, 0, len);
		try {
			// trim also strips NUL and space padding from fixed-width fields.
			return new String(valBuff,"gb2312").trim();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return "";
		}
	}
	
	/**
	 * 格式化HEX值
	 * @param buf	原始数据
	 * @param offset	起始偏移量
	 * @param len	数据长度
	 * @return HEX形式的数据值
	 */
	public String formatHex(byte[] buf, int offset, int len)
	{
		byte[] valBuff = new byte[len];
		System.arraycopy(buf, offset, valBuff, 0, len);
		return HexConvertGrenergy.byte2HexStr(valBuff,len);
	}
}
