package com.zenreno.grenergy.util;

import java.util.Locale;

public class RxTimeTool {

    /**
     * A duration as hours:minutes, with :seconds when showSeconds is set. Hours do not wrap at 24:
     * (10,800,000, true) gives "03:00:00", (97,200,000, false) gives "27:00".
     */
    public static String generateTime(long durationMillis, boolean showSeconds) {
        long seconds = durationMillis / 1000;
        return String.format(Locale.ROOT, showSeconds ? "%02d:%02d:%02d" : "%02d:%02d",
                seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
