/*
 * Shows short messages in one shared toast with a custom layout, built on the main thread through
 * a handler. All state is static, so every caller shares one toast, one text view and the last
 * shown text. The first show inflates the layout and fixes the context, duration and gravity.
 * Later shows only re-show the toast or swap its text. cancel() drops the toast so that the next
 * show builds a new one with fresh settings.
 */
package com.zenreno.grenergy.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zenreno.grenergy.R;

/**
 * Toast工具类,使用单例构造.
 */
public class ToastUtils {

    public final static int defaultGravity = ~65 ;

    /**
     * Bound to the main looper, so the toast work runs on the UI thread whichever thread calls
     * show.
     */
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    /**
     * 0 equals Toast.LENGTH_SHORT; the three-argument showDefault overwrites it and later
     * two-argument calls reuse the stored value.
     */
    private int duration = 0;
    private static ToastUtils mInstance;
    private static String msg;
    /**
     * Text currently in the toast; a repeat of the same text skips setText.
     */
    private static String oldMsg;

    private static Toast toast;
    private static long oneTime;
    private static long twoTime;

    private static Toast toastView;
    private TextView textView;
    private TextView text;

    /**
     * 获取当前类的实例.
     */
    public static ToastUtils getInstance() {
        // The null check is repeated inside the lock so that two racing threads still create only
        // one instance.
        if (mInstance == null) {
            synchronized (ToastUtils.class) {
                if (mInstance == null) {
                    mInstance = new ToastUtils();
                }
            }
        }
        return mInstance;
    }

    /**
     * 使用系统Toast弹出提示.
     *
     * @param context  Context
     * @param message  显示的内容
     * @param duration 显示时长 Toast.LENGTH_SHORT/Toast.LENGTH_LONG
     * @param gravity  显示位置
     */
    private void toastDefault(final Context context, final String message, final int duration, final int gravity) {

        // A null or empty message, or a null context, is ignored without any error.
        if (!TextUtils.isEmpty(message) && context != null) {
            HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    if (toast == null) {
                        oldMsg = message;
                        // Duration and gravity take effect only here; calls that reuse the toast
                        // keep the first values.
                        toast = Toast.makeText(context, "", duration);
                        View layout = LayoutInflater.from(context).inflate(R.layout.grenergy_toast_layout_power, null);
                        // Kept in a static field so that later messages can change the text
                        // without inflating the layout again.
                        text = layout.findViewById(R.id.text);
                        text.setText(message);
                        toast.setGravity(gravity, 0, 0);
                        toast.setView(layout);
                        toast.show();
                        oneTime = System.currentTimeMillis();

                    } else if (message.equals(oldMsg)) {
                        toast.show();

                    } else {
                        // The toast exists but the text differs, so only the text view is updated
                        // before showing again.
                        oldMsg = message;
                        text.setText(message);
                        toast.show();
                    }
                }
            });
        }

    }

    public void showDefault(Context context, String msg) {
        if (context != null) {
            this.msg = msg;
            toastDefault(context, msg, duration, Gravity.CENTER);
        }
    }

    public void showDefault(Context context, String msg, int duration) {
        if (context != null) {
            this.msg = msg;
            this.duration = duration;
            toastDefault(context, msg, duration, Gravity.CENTER);
        }
    }

    /**
     * Unlike the three-argument form, this one does not store the duration for later calls.
     */
    public void showDefault(Context context, String msg, int showDuration, int gravity) {
        if (context != null) {
            this.msg = msg;
            toastDefault(context, msg, showDuration, gravity);
        }
    }


    /**
     * After nulling, the next show builds a new toast with the new context, duration and gravity.
     */
    public void cancel() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        if (toastView != null) {
            toastView.cancel();
            toastView = null;
        }
    }
}
