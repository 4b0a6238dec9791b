package com.zenreno.grenergy.eventbus;

/**
 * EventBus message for the fragments, same shape as EventBusMsgGrenergy but not a subclass of it,
 * so its subscribers alone receive it.
 */
public class EventBusBMSMsgGrenergy {

    private int msgCode;
    private String msg;
    private byte[] msgbyte;

    public EventBusBMSMsgGrenergy(int msgCode, String msg, byte[] msgbyte) {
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
