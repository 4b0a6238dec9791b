/*
 * Builds BMS request frames and checks and slices response frames. A request frame is a start
 * byte, read/write mode, command code, content length, content, a two-byte checksum and an end
 * byte, and its hex string is kept beside it. Subclasses pass their code, content and mode to the
 * constructor and implement formatParams to parse a response. setContent and setMode rebuild the
 * frame so cmdApi and cmdApiString stay in step with the fields. readState advances through
 * startSend, startRead and readComplete, while cmdTryEnable counts attempts against a fixed limit.
 */
package com.zenreno.grenergy.entity;

import com.zenreno.grenergy.util.GrenergyCommonUtil;
import com.zenreno.grenergy.util.HexConvertGrenergy;
import com.zenreno.grenergy.util.LogUtils;

import java.util.Arrays;

public abstract class GrenergyBMSCommandEntityGrenergy {

    public static final int CMD_START = 0xDD;
    public static final int CMD_END = 0x77;
    public static final int RESPONSE_SUCCESS = 0;
    public static final int RESPONSE_DATA_ERROR = -1;
    public static final int RESPONSE_TIMEOUT = -2;
    public static final int RESPONSE_UNRESPONSE = -10000;
    public static final int WRITE_MODE = 0x5A;
    public static final int READ_MODE = 0xA5;
    private static final String TAG = GrenergyBMSCommandEntityGrenergy.class.getName();
    public static final char COMMAND_SENDABLE = 0;

    public static final char READ_STATE_WAIT = 1;
    public static final char READ_STATE_READING = 2;
    public static final char READ_STATE_END = 3;

    public static final String ACTION_COMMAND_RETURN_BASE = "com.jiabaida.xiaoxiang.ble.";

    /**
     * Counts the frame bytes around the content: start, mode, code, length, two checksum bytes and
     * end. A two-byte content therefore gives a nine-byte frame.
     */
    public static final int BASE_BYTE_LEN = 7;

    /**
     * These fields are public, but writing cmd or cmdContent directly leaves cmdApi and
     * cmdApiString stale. Only setContent and setMode recompute both.
     */
    public char cmd;
    public char contentLength;
    public byte[] cmdContent;
    /**
     * cmdapi=head+content+verify+end
     */
    public byte[] cmdApi;
    public byte[] cmdBaseApi;
    public String cmdApiString;

    /**
     * Moves from COMMAND_SENDABLE to READ_STATE_WAIT on startSend, to READ_STATE_READING on
     * startRead, and to READ_STATE_END on readComplete.
     */
    public char readState = COMMAND_SENDABLE;
    public int supportVersion = 0xa;

    private byte[] srcDatas;
    private int responseStatus;

    public byte[] returnContent;

    protected GrenergyICMDResponse mCmdResponse;
    private int rwMode;

    protected int cmdTryTimes = 0;
    protected int retryTime = 3;// 重读重发次数
    public boolean responseable = true;// 能否回应

    // 此处添加命令所对应响应超时时间
    protected int responseTimeout = 2 * 1000;// 2s

    /**
     * 上次命令的发送时间戳
     */
    public long lastSendTime;

    /**
     *
     * @param cmd
     *            cmd 命令代码
     * @param content
     *            内容
     * @param rwMode
     *            读写模式
     */
    public GrenergyBMSCommandEntityGrenergy(char cmd, byte[] content, int rwMode) {
        super();
        this.cmd = cmd;
        this.cmdContent = content;
        // The char keeps the length unsigned, but calCmdApi writes it as a single byte. Lengths
        // above 255 lose their high bits in the length field.
        this.contentLength = (char) cmdContent.length;

        this.rwMode = rwMode;
        // The frame and its hex string are built once here, so any later change must go through
        // setContent or setMode.
        this.cmdApi = calCmdApi();
        this.cmdApiString = HexConvertGrenergy.byte2HexStr(this.cmdApi, this.cmdApi.length);
        LogUtils.i(TAG, cmdApiString);
    }

    /**
     * Leaves the content and cmdApi unset, so getCmdApi and getCmdApiStr return null until
     * setContent is called.
     */
    public GrenergyBMSCommandEntityGrenergy() {
        super();
    }

    public char getCmd() {
        return cmd;
    }

    public byte[] getCmdApi() {
        return cmdApi;
    }

    public int getCallbackID() {
        return callbackID;
    }

    private int callbackID;

    public String getCmdApiStr() {
        return cmdApiString;
    }

    public void setMode(int mode) {
        this.rwMode = mode;
        this.cmdApi = calCmdApi();
        this.cmdApiString = HexConvertGrenergy.byte2HexStr(this.cmdApi, this.cmdApi.length);
    }

    public int getMode() {
        return this.rwMode;
    }

    public void setReadMode() {
        setMode(READ_MODE);
    }

    public void setWriteMode() {
        setMode(WRITE_MODE);
    }

    public void setContent(byte[] content) {
        this.cmdContent = content;
        this.contentLength = (char) cmdContent.length;
        this.cmdApi = calCmdApi();
        this.cmdApiString = HexConvertGrenergy.byte2HexStr(this.cmdApi, this.cmdApi.length);
    }

    /**
     * 组装命令帧: 起始符+读写模式+命令码+长度+内容+校验和+结束符
     */
    protected byte[] calCmdApi() {
        // The checksum is computed first because its two bytes sit right after the content.
        // Example: code 0x01 with content 00 00 gives a 9-byte frame, with the checksum at indices
        // 6 and 7 and CMD_END at index 8.
        byte[] checkSums = checkSum(this.cmd, this.cmdContent, this.contentLength);
        byte[] result = new byte[BASE_BYTE_LEN + this.contentLength];
        result[0] = (byte) CMD_START;
        result[1] = (byte) this.rwMode;
        result[2] = (byte) this.cmd;
        result[3] = (byte) this.contentLength;
        System.arraycopy(cmdContent, 0, result, 4, this.contentLength);
        System.arraycopy(checkSums, 0, result, 4 + this.contentLength, checkSums.length);
        result[6 + this.contentLength] = (byte) CMD_END;
        return result;
    }

    protected String getCmdBaseReadApiString() {
        byte[] head = new byte[] { (byte) CMD_START, (byte) READ_MODE, (byte) cmd };
        return HexConvertGrenergy.byte2HexStr(head, head.length);
    }

    protected String getCmdBaseWriteApiString() {
        byte[] head = new byte[] { (byte) CMD_START, (byte) WRITE_MODE, (byte) cmd };
        return HexConvertGrenergy.byte2HexStr(head, head.length);
    }

    /**
     * Unlike the read and write variants, uses the current mode. All three return only the start,
     * mode and code head, with no content.
     */
    protected String getCmdBaseApiString() {
        byte[] head = new byte[] { (byte) CMD_START, (byte) rwMode, (byte) cmd };
        return HexConvertGrenergy.byte2HexStr(head, head.length);
    }

    protected String getCmdApiString() {
        return cmdApiString;
    }

    /**
     * 计算发送命令的校验和
     *
     * @param cmd
     * @param contents
     * @param contentLength
     * @return
     */
    public static byte[] checkSum(char cmd, byte[] contents, int contentLength) {
        // Sums every content byte as 0..255, the command code and the given length, then negates
        // the total in two's complement and keeps the last two bytes from intToByteArray. Example:
        // code 0x01, content 00 00, length 2 gives a sum of 3 and a crc of -3. The whole contents
        // array is summed, whatever contentLength says.
        int crc = 0;

        for (byte e : contents) {
            crc = crc + (0x00FF & e);
        }
        crc = crc + (0xff & cmd);
        crc = crc + contentLength;
        crc = ~crc + 1;
        byte[] crcBytes = GrenergyCommonUtil.intToByteArray(crc);
        byte[] crcResult = new byte[2];
        crcResult[0] = crcBytes[crcBytes.length - 2];
        crcResult[1] = crcBytes[crcBytes.length - 1];
        return crcResult;
    }

    /**
     * 校验响应数据的校验和
     *
     * @return
     */
    public boolean checkSum(byte[] responseDatas) {
        // Treats byte 2 as the code and byte 3 as the content length, and sums them with the
        // content the same way as the static version. The result is compared with the two bytes
        // just before the final end byte.
        char cmd = (char) responseDatas[2];
        int contentLength = responseDatas[3] & 0xff;
        // If the length byte points past the array, copyOfRange pads with zeros. A frame shorter
        // than 4 bytes throws.
        byte[] contents = Arrays.copyOfRange(responseDatas, 4, 4 + contentLength);

        int crc = 0;
        for (byte e : contents) {
            crc = crc + (0xff & e);
        }

        crc = crc + (0xff & cmd);
        crc = crc + contentLength;
        crc = ~crc + 1;
        byte[] crcBytes = GrenergyCommonUtil.intToByteArray(crc);
        byte[] crcResult = new byte[2];
        crcResult[0] = crcBytes[crcBytes.length - 2];
        crcResult[1] = crcBytes[crcBytes.length - 1];
        return crcResult[0] == responseDatas[responseDatas.length - 3]
                && crcResult[1] == responseDatas[responseDatas.length - 2];
    }

    public void setResponseSrcDatas(byte[] responseSrcDatas) {
        this.srcDatas = responseSrcDatas;
    }

    public byte[] getResponseSrcDatas() {
        return srcDatas;
    }

    /**
     * Once raw response data is set, the status comes from its byte 2 as 0..255, and values given
     * to setResponseStatus are ignored.
     */
    public int getResponseStatus() {
        if (srcDatas == null) {
            return responseStatus;
        }
        return srcDatas[2] & 0xff;
    }

    /**
     * 获得协议支持版本号
     */
    public int getVersion() {
        return supportVersion;
    }

    public void setResponseStatus(int status) {
        this.responseStatus = status;
    }

    public abstract boolean formatParams(byte[] responseContentBytes);

    /**
     * 获取响应消息中的内容
     *
     * @param responseSrcDatas
     *            响应原始数据
     */
    public byte[] getContent(byte[] responseSrcDatas) {
        // Takes the bytes from index 4 up to the checksum and ignores the length byte. A 9-byte
        // frame yields indices 4 and 5, and a frame shorter than 7 bytes makes copyOfRange throw.
        return Arrays.copyOfRange(responseSrcDatas, 4, responseSrcDatas.length - 3);
    }

    /**
     * 开始发送命令
     */
    public void startSend() {
        // Stamped at the same moment readState becomes READ_STATE_WAIT.
        lastSendTime = System.currentTimeMillis();
        readState = READ_STATE_WAIT;
    }

    /**
     * 开始读取命令响应
     */
    public void startRead() {
        readState = READ_STATE_READING;
    }

    public void readComplete() {
        readState = READ_STATE_END;
    }

    public String getCmdAction() {
        // Joins the fixed prefix and the full frame hex, so subclasses that override
        // getCmdApiString change the action. The lock commands use only the frame head.
        return ACTION_COMMAND_RETURN_BASE + getCmdApiString();
    }

    public String getCmdBaseReadAction() {
        return ACTION_COMMAND_RETURN_BASE + getCmdBaseReadApiString();
    }

    public String getCmdBaseWriteAction() {
        return ACTION_COMMAND_RETURN_BASE + getCmdBaseWriteApiString();
    }

    public void setCmdResponse(GrenergyICMDResponse response) {
        mCmdResponse = response;
    }

    public GrenergyICMDResponse getCMDResponse() {
        return mCmdResponse;
    }

    /**
     * 剩余重复次数
     * 
     * @return false-已经用尽重试次数,true-还有剩余重试次数
     */
    public boolean cmdTryEnable() {
        // Increments before comparing, so calls 1 to 3 return true and the fourth returns false.
        // The limit is the literal 3, not retryTime, and clearCmdTry resets the count.
        cmdTryTimes++;
        return cmdTryTimes <= 3;
    }

    /**
     * 清空重试次数
     */
    public void clearCmdTry() {
        cmdTryTimes = 0;
    }

    public int getCmdTryTimes() {
        return cmdTryTimes;
    }

    public int getResponseTimeout() {
        return responseTimeout;
    }

}
