package com.zenreno.grenergy.eventbus;

/**
 * App-wide EventBus message: a code, a text body (JSON or a hex dump) and the raw frame.
 */
public class EventBusMsgGrenergy {

    private int msgCode;
    private String msg;
    private byte[] msgbyte;

    public EventBusMsgGrenergy(int msgCode, String msg, byte[] msgbyte) {
        this.msgCode = msgCode;
        this.msg = msg;
        this.msgbyte = msgbyte;
    }

    public int getMsgCode() {
        return msgCode;
    }

    public String getMsg() {
        return msg;
    }

    public byte[] getMsgbyte() {
        return msgbyte;
    }
}
