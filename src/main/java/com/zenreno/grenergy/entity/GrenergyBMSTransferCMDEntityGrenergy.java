/*
 * Wraps a hex-string response in a command object. The constructor decodes the string, takes the
 * command ID from byte 2 and the mode from byte 1, and stores the extracted content. formatParams
 * saves the reply as a space-free hex string in responseStr and returns false. getCmdAction gives
 * a fixed action name.
 */
package com.zenreno.grenergy.entity;

import com.zenreno.grenergy.util.HexConvertGrenergy;

public class GrenergyBMSTransferCMDEntityGrenergy extends GrenergyBMSCommandEntityGrenergy {
    private static final String TAG = GrenergyBMSTransferCMDEntityGrenergy.class.getName();

    public String cmdStr;
    private String txnNo;
    private String responseStr;

    public String getTxnNo() {
        return txnNo;
    }

    public void setTxnNo(String txnNo) {
        this.txnNo = txnNo;
    }

    public String getResponseStr() {
        return responseStr;
    }

    public void setResponseStr(String responseStr) {
        this.responseStr = responseStr;
    }

    public GrenergyBMSTransferCMDEntityGrenergy(String mcuResponseStr) {
        // No super arguments are given, so the parent's no-argument constructor runs first; the
        // string must decode to at least three bytes for bytes[2] to exist.
        byte[] bytes = HexConvertGrenergy.hexStr2Bytes(mcuResponseStr);
        byte[] content = getContent(bytes);
        cmd = (char) bytes[2];
        setContent(content);
        setMode(bytes[1]);
    }

    @Override
    public boolean formatParams(byte[] raw) {
        responseStr = HexConvertGrenergy.byte2HexStr(raw, raw.length).replaceAll(" ", "");
        return false;
    }

    @Override
    public String getCmdAction() {
        return "com.jiabaida.xiaoxiang.ble.batchCMD";
    }
}
