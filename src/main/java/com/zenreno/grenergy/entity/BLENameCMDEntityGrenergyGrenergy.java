/*
 * Builds and checks the framed command that reads or writes the Bluetooth name. setContent stores
 * the payload, records its length in the inherited contentLength, then rebuilds the frame with
 * calCmdApi and keeps its hex string. The frame is start byte 0xff, rwMode, cmd 0x07, length,
 * content, then one checksum byte from the static checkSum. The instance checkSum(byte[])
 * recomputes that byte from a received frame and compares it with the frame's last byte.
 */
package com.zenreno.grenergy.entity;

import com.zenreno.grenergy.util.GrenergyCommonUtil;
import com.zenreno.grenergy.util.HexConvertGrenergy;

import java.util.Arrays;

/**
 * 读写蓝牙名字的指令
 */
public class BLENameCMDEntityGrenergyGrenergy extends GrenergyBMSCommandEntityGrenergy {
    private static final String TAG = "com.zenreno.grenergy.entity.BLENameCMDEntityGrenergyGrenergy";
    private static final char cmd = 0x07;
    /**
     * Written into byte 1 only when the frame is built, so a change takes effect on the next
     * setContent.
     */
    public int rwMode = 0xaa;
    public static final int CMD_START = 0xff;
    private byte[] cmdContent = new byte[]{};
    public static final int BASE_BYTE_LEN = 5;// start, rwMode, cmd, length, checksum


    @Override
    protected byte[] calCmdApi() {
        byte[] checkSumResult = checkSum(cmd, cmdContent, contentLength);
        // Five fixed bytes plus the payload: 3 content bytes give an 8-byte frame, with the
        // content at 4..6 and the checksum at index 7.
        byte[] cmdBytes = new byte[BASE_BYTE_LEN + contentLength];
        cmdBytes[0] = (byte) CMD_START;
        cmdBytes[1] = (byte) rwMode;
        cmdBytes[2] = (byte) cmd;
        cmdBytes[3] = (byte) contentLength;
        System.arraycopy(cmdContent, 0, cmdBytes, 4, contentLength);
        System.arraycopy(checkSumResult, 0, cmdBytes, contentLength + 4, checkSumResult.length);
        return cmdBytes;
    }


    @Override
    protected String getCmdApiString() {
        return cmdApiString;
    }

    @Override
    public boolean formatParams(byte[] response) {
        return false;
    }

    @Override
    public int getResponseStatus() {
        byte[] responseData = getResponseSrcDatas();
        if (responseData == null) {
            return RESPONSE_UNRESPONSE;
        }
        // Unsigned read of index 3, giving 0..255.
        return responseData[3] & 0xff;
    }

    /**
     * The sum is the unsigned content bytes plus (contentLength + cmd) & 0xff, and only the last
     * byte of the converted sum is returned. For example, content 0x41 0x42 with cmd 7 gives 0x83
     * + 9 = 0x8C.
     */
    public static byte[] checkSum(char cmd, byte[] cmdContent, int contentLength) {
        int checkSum = 0;
        for (byte b : cmdContent) {
            checkSum += (b & 0xff);
        }
        byte[] res = GrenergyCommonUtil.intToByteArray(checkSum + (contentLength + cmd & 0xff));
        res = new byte[]{res[res.length - 1]};
        return res;
    }

    @Override
    public boolean checkSum(byte[] origData) {
        char cmd = (char) origData[2];
        // Read back from byte 3, so the payload is taken as bytes 4 up to 4 + length.
        byte contentLength = origData[3];
        byte[] cmdContent = Arrays.copyOfRange(origData, 4, contentLength + 4);
        int checkSum = 0;
        for (byte b : cmdContent) {
            checkSum += (b & 0xff);
        }
        byte[] sumArray = GrenergyCommonUtil.intToByteArray(checkSum + (contentLength + cmd & 0xff));
        // Only the low byte of the sum is compared, so 0x18C and 0x8C both match a trailing 0x8C.
        return sumArray[sumArray.length - 1] == origData[origData.length - 1];
    }

    @Override
    public void setContent(byte[] cmdContent) {
        this.cmdContent = cmdContent;
        // Must be set before calCmdApi, which sizes the frame and the copy from contentLength.
        contentLength = (char) cmdContent.length;
        cmdApi = calCmdApi();
        cmdApiString = HexConvertGrenergy.byte2HexStr(cmdApi, cmdApi.length);
    }
}
