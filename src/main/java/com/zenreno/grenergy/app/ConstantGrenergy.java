package com.zenreno.grenergy.app;

import com.zenreno.grenergy.db.BMSRealTimeDataBean;

public class ConstantGrenergy {

    /** Intent extra with a parameter screen's title. */
    public static final String KEY_Activity_Title = "key_activity_title";

    /** The ratings and model of the connected BMS, as the Now tab last read them. */
    public static BMSRealTimeDataBean bmsDataBean = new BMSRealTimeDataBean();
}
