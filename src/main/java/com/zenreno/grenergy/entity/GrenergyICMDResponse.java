package com.zenreno.grenergy.entity;

/**
 * Reply callback of a command. Both methods run on the response executor thread.
 */
public interface GrenergyICMDResponse {

    /**
     * The reply had status 0 and formatParams parsed it.
     */
    void success(GrenergyBMSCommandEntityGrenergy cmd, int code);

    /**
     * code: -2 read timeout, -3 formatParams threw, otherwise the reply's status byte.
     */
    void fail(GrenergyBMSCommandEntityGrenergy cmd, int code);
}
