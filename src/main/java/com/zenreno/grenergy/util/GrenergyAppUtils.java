package com.zenreno.grenergy.util;

import android.app.Activity;
import android.os.SystemClock;
import android.view.KeyEvent;

import com.zenreno.grenergy.R;

public class GrenergyAppUtils {

    private static long lastBackTime;

    /**
     * Back twice within common_exit_app_time ms finishes the activity; the first back only shows
     * common_exit_app. Returns true when it handled the key (any back press).
     */
    public static boolean onKeyDownExit(int keyCode, KeyEvent event, Activity activity) {
        if (keyCode != KeyEvent.KEYCODE_BACK)
            return false;
        long now = SystemClock.uptimeMillis();
        if (lastBackTime > 0 && now - lastBackTime < activity.getResources().getInteger(R.integer.common_exit_app_time)) {
            lastBackTime = 0;
            activity.finish();
        } else {
            lastBackTime = now;
            ToastUtils.getInstance().showDefault(activity, activity.getString(R.string.common_exit_app));
        }
        return true;
    }
}
