/*
 * Parses the reply to command 0x03 into battery summary fields: pack voltage, current, capacities,
 * cycle count, packed production date, protection and balance bit masks, MOS state, cell count and
 * NTC temperatures. formatParams reads fixed big-endian offsets from the array returned by
 * getContent, then calls the private format helpers to fill the derived lists and flags. Humidity,
 * alter, learned capacity and balance current are read only when the reply is long enough, and
 * isOldVersion records which layout was seen. Each parse replaces tempList and balanceStates but
 * refills the same protectionStateList.
 */
package com.zenreno.grenergy.entity;

import com.zenreno.grenergy.R;
import com.zenreno.grenergy.util.HexConvertGrenergy;

import java.util.ArrayList;

public class GrenergyBMSBaseInfoCMDEntityGrenergy extends GrenergyBMSCommandEntityGrenergy
{
    private static final String TAG = GrenergyBMSBaseInfoCMDEntityGrenergy.class.getName();
    private static final char cmd = 0x03;
    /**
     * 读写模式
     */
    private static final int rwMode = 0xA5;


    /**
     * 指令内容
     */
    private static final byte[] cmdContent = new byte[]{};

    /**
     * 方法描述:保护状态类型
     */
    public static int[] protectionTypes = {
            R.string.cell_over_vol,//电池单体过压
            R.string.cell_under_vol,//电池单体欠压
            R.string.pack_over_vol,//电池组过压
            R.string.pack_under_vol,//电池组欠压
            R.string.charge_over_temp,//充电过温
            R.string.charge_low_temp,//充电低温
            R.string.output_over_temp,//放电过温
            R.string.output_low_temp,//放电低温
            R.string.charge_over_current,//充电过流
            R.string.outpub_over_current,//放电过流
            R.string.DSG_protection,//负载短路
            R.string.IC_error,//ic故障
            R.string.software_lock_mos,//软件锁定mos
            R.string.charge_over_time
    };
    /**
     * 方法描述: 协议参数
     */
    private String[] params = new String[]{"totalVoltage", "totalCurrent", "remaindPower",
            "nominalPower", "cycleTimes", "productDate", "balanceState", "balanceState_h", "protectionState",
            "version", "RSOC", "FETState", "batterySerial", "NTCNum"};

    /**
     * 方法描述:总电压
     */
    public float totalVoltage;
    /**
     * 方法描述:总电流
     */
    public float current;
    /**
     * 方法描述:剩余电量
     */
    public float remaindPower;
    /**
     * 方法描述: 标称电量
     */
    public float nominalPower;
    /**
     * 方法描述: 循环次数
     */
    public int cycleTimes;
    /**
     * 方法描述: 生产日期 格式：YYYY-M-D
     */
    public String productDate;
    private String tempTitle = "temp";
    public int RSOC;
    public byte fetState;
    public int serial;
    public float learnCapacity;
    public ArrayList<KeyValEntity> tempList;//温度
    public int humidity;
    public int alter;
    /**
     * 任意比特为 1 表示开启均衡，为 0 表示均衡未开启
     */
    public int balanceState = 0x0000;
    /**
     * 方法描述: 任意比特为1表示出现对应状态，为0表示对应状态未出现
     */
    public byte[] protectionState = new byte[2];
    /**
     * 方法描述: 最后出现的保护状态索引
     */
    public int protectionStateIndex = -1;
    /**
     * 方法描述: 充电MOS管开启/关闭
     */
    public boolean chargeSwitchOnOff = false;

    /**
     * 方法描述: 放电MOS管
     */
    public boolean outputSwitchOnOff = false;
    /**
     * 方法描述: 各保护状态
     */
    public ArrayList<KeyValEntity> protectionStateList;

    public  float balanceCurrent;
    /**
     * 方法描述: 温度传感器(NTC)数量
     */
    public int ntcNum;
    /**
     * 方法描述: 均衡状态
     */
    public boolean[] balanceStates;

    /**
     * 方法描述:版本号
     */
    public String version;
    public boolean isOldVersion = false;

    public GrenergyBMSBaseInfoCMDEntityGrenergy()
    {
        super(cmd, cmdContent, rwMode);
    }

    public void setTempText(String text)
    {
        tempTitle = text;
    }

    @Override
    public boolean formatParams(byte[] recvData)
    {
        byte[] result = getContent(recvData);


        tempList = new ArrayList<>();
        //总电压 电流 剩余容量 标称容量 循环次数 生产日期 均衡状态 保护状态 版本号 剩余容量百分比 充放电MOS管状态 串数 NTC数 温度


        totalVoltage = ((result[0] << 8) + (result[1] & 0xFF)) / 100f;
        // High bytes stay signed, so the current can be negative: 0xFF 0x38 gives -256 + 56 =
        // -200, which is -2.00.
        current = ((result[2] << 8) + (result[3] & 0xFF)) / 100f;
        remaindPower = ((result[4] << 8) + (result[5] & 0xFF)) / 100f;
        nominalPower = ((result[6] << 8) + (result[7] & 0xFF)) / 100f;
        // Capacities are unsigned in the reply, so a negative signed result is shifted by
        // 65536/100: 0x80 0x00 gives -327.68, corrected to 327.68.
        if(nominalPower < 0){
            nominalPower = nominalPower + 655.36f;
        }
        if(remaindPower < 0)
            remaindPower = remaindPower + 655.36f;
        cycleTimes = ((result[8] << 8) + (result[9] & 0xFF));

        int date = (result[10] << 8) + (result[11] & 0xFF);
        formatProductDate(date);

        // ORing the four bytes gives a value from 0 to 255 that is nonzero when any bit in bytes
        // 12 to 15 is set; the per-cell flags come from formatBalanceStates.
        balanceState = (result[12] & 0xFF) | (result[13] & 0xFF) | (result[14] & 0xFF) | (result[15] & 0xFF);

        protectionState[0] = result[16];
        protectionState[1] = result[17];

        formatProtectionState(protectionState);

        formatVersion(result[18]);
        RSOC = (result[19] & 0xFF);
        fetState = result[20];
        serial = result[21] & 0xff;
        ntcNum = result[22] & 0xff;

        ArrayList<Byte> tempBytes = new ArrayList<>();

        // Temperatures start at byte 23 as two-byte pairs. A pair is kept only when both bytes
        // fit, so a short reply yields fewer entries than ntcNum.
        for (int i = 0; i < ntcNum; i++)
        {
            if (result.length - 1 >= (23 + 2 * i + 1))
            {
                tempBytes.add(result[23 + 2 * i]);
                tempBytes.add(result[23 + 2 * i + 1]);
            }
        }

        formatFetState(fetState);

        balanceStates = new boolean[serial];
        formatBalanceStates(result);
        formatTemp(ntcNum, tempBytes);

        // With n sensors the base layout ends at byte 22 + 2n, and a length above 27 + 2n
        // guarantees bytes up to 27 + 2n for humidity, alter and learned capacity. For example,
        // with n = 2 a 32-byte reply qualifies and uses bytes 27 to 31.
        if (result.length > 27 + ntcNum * 2)
        {
            isOldVersion = false;
            humidity = result[ntcNum * 2 + 23] & 0xff;
            alter = (result[ntcNum * 2 + 24] << 8) + (result[ntcNum * 2 + 24 + 1] & 0xFF);
            learnCapacity = ((result[ntcNum * 2 + 24 + 2] << 8) + (result[ntcNum * 2 + 24 + 3] & 0xFF)) / 100f;

            // A reply that ends before the balance current keeps the previous one.
            if (result.length > 29 + ntcNum * 2)
            {
                balanceCurrent = ((result[ntcNum * 2 + 24 + 4] << 8) + (result[ntcNum * 2 + 24 + 5] & 0xFF)) / 100f;
            }
        }
        else
        {
            // Humidity, alter, learnCapacity and balanceCurrent keep their values from the last
            // long reply.
            isOldVersion = true;
        }


        return true;
    }

    /**
     * 方法描述: 格式化生产日期
     * |-YYYY 7 bit--|--MM  4 bit--|--- DD 5 bit-----|
     */
    private void formatProductDate(int date)
    {
        // Bits 15-9 hold the years since 2000, bits 8-5 the month and bits 4-0 the day. No zero
        // padding is added, so single-digit months and days stay one digit.
        int year = (date >> 9) + 2000;
        int month = ((date >> 5) & 0x0F);
        int day = (date & 0x1F);

        productDate = year + "-" + month + "-" + day;
    }

    /**
     * 方法描述: 格式版本
     */

    private void formatVersion(byte b)
    {

        version = HexConvertGrenergy.byte2HexStr3(new byte[]{b}, 1);
    }

    /**
     * 方法描述: 格式化充电放电状态
     */
    private void formatFetState(byte b)
    {
        // Bit 0 drives the charge MOS flag and bit 1 the discharge flag, so 0x02 gives charge off
        // and output on.
        if ((b & 1) == 1)
        {
            chargeSwitchOnOff = true;
        }
        else
        {
            chargeSwitchOnOff = false;
        }
        if ((b & 0x2) == 2)
            outputSwitchOnOff = true;
        else
        {
            outputSwitchOnOff = false;
        }

    }

    /**
     * 方法描述: 分析保护状态
     */
    private void formatProtectionState(byte[] bytes)
    {

        int j;
        // The list object is reused across replies, so anyone holding the reference sees the new
        // states after the clear and refill.
        if (protectionStateList == null)
        {
            protectionStateList = new ArrayList<>();
        }
        protectionStateList.clear();
        protectionStateIndex = -1;
        // Indices 0-7 test bits 0-7 of bytes[1], and indices 8-13 test bits 0-5 of bytes[0];
        // protectionStateIndex ends at the highest set index. For example, with {0x01, 0x04}
        // indices 2 and 8 are set, so the index is 8.
        for (int i = 0; i < protectionTypes.length; i++)
        {
            if (i < 8)
            {
                j = i;
                if (((bytes[1] & 0xFF) >> j & 1) == 1)
                {
                    protectionStateIndex = i;
                }
            }
            else
            {
                j = i - 8;
                if (((bytes[0] & 0xFF) >> j & 1) == 1)
                {
                    protectionStateIndex = i;
                }
            }
            // Each of the 14 types gets one entry, true when its bit is set, so the list length
            // always equals protectionTypes.length.
            KeyValEntity kv = new KeyValEntity(protectionTypes[i], ((((bytes[i < 8 ? 1 : 0] & 0xFF) >> (i % 8)) & 1) == 1));
            protectionStateList.add(kv);
        }


    }

    /**
     * 方法描述: 均衡状态
     */
    private void formatBalanceStates(byte[] result)
    {


        // Cell indices 0-7 read byte 13, 8-15 read byte 12, 16-23 read byte 15 and 24 upward read
        // byte 14, each at bit i % 8. For example, index 9 tests bit 1 of byte 12.
        for (int i = 0; i < balanceStates.length; i++)
        {
            int offset = 0;
            boolean balancing = false;
            if (i < 8)
            {
                offset = i % 8;
                balancing = ((((result[12 + 1] & 0xFF) >>> offset) & 1) == 1);
            }
            else if (i >= 8 && i < 16)
            {
                offset = i % 8;
                balancing = ((((result[12] & 0xFF) >>> offset) & 1) == 1);
            }
            else if (i >= 16 && i < 24)
            {
                offset = i % 8;
                balancing = ((((result[12 + 3] & 0xFF) >>> offset) & 1) == 1);
            }
            else
            {
                offset = i % 8;
                balancing = ((((result[12 + 2] & 0xFF) >>> offset) & 1) == 1);
            }
            balanceStates[i] = (balancing);
        }

    }

    private void formatTemp(int length, ArrayList<Byte> bytes)
    {
        for (int i = 0; i < bytes.size(); i += 2)
        {
            // Raw values are tenths of a kelvin: 0x0B 0xA5 is 2981, minus 2731 and divided by 10
            // gives 25.0 degrees Celsius.
            float temp = ((bytes.get(i) & 0xFF) * 256 + (bytes.get(i + 1) & 0xFF) - 2731) / 10f;

            // Keys are 1-based sensor numbers taken from the list size, because tempList is only
            // emptied at the start of formatParams.
            KeyValEntity kv = new KeyValEntity(tempList.size() + 1, temp);

            tempList.add(kv);
        }

    }
}
