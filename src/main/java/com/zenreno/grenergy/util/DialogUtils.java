package com.zenreno.grenergy.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.zenreno.grenergy.R;

/**
 * The shared loading dialog, the password dialog and the tip dialog.
 */
public class DialogUtils {

    private static DialogUtils instance;
    private Dialog loading;
    private Activity loadingOwner;

    public interface OnSureClickListener {
        void onClick();
    }

    public static synchronized DialogUtils getInstance() {
        if (instance == null)
            instance = new DialogUtils();
        return instance;
    }

    private static Dialog create(Context context, int layout) {
        Dialog dialog = new Dialog(context, R.style.dialog_my);
        dialog.setContentView(layout);
        return dialog;
    }

    /**
     * Shows the loading dialog over the given activity. One already showing there is kept; one
     * showing over another activity is closed first.
     */
    public void showLoadingDialog(Activity activity) {
        if (loading != null && loading.isShowing() && loadingOwner == activity)
            return;
        dismiss();
        if (activity.isFinishing())
            return;
        loadingOwner = activity;
        loading = create(activity, R.layout.dialog_progress);
        loading.setCanceledOnTouchOutside(false);
        loading.show();
    }

    public void dismiss() {
        if (loading != null && loading.isShowing())
            loading.dismiss();
        loading = null;
        loadingOwner = null;
    }

    /**
     * Sure with an empty field shows txt_input_error_pwd and keeps the dialog; otherwise the
     * dialog closes and listener runs. Cancel only closes it.
     */
    public void showPswDialog(Context context, OnSureClickListener listener) {
        Dialog dialog = create(context, R.layout.dialog_psw);
        EditText etText = dialog.findViewById(R.id.etText);
        dialog.findViewById(R.id.cancel).setOnClickListener(v -> dialog.dismiss());
        dialog.findViewById(R.id.sure).setOnClickListener(v -> {
            if (TextUtils.isEmpty(etText.getText().toString().trim())) {
                ToastUtils.getInstance().showDefault(context, context.getString(R.string.txt_input_error_pwd));
                return;
            }
            dialog.dismiss();
            listener.onClick();
        });
        dialog.show();
    }

    /**
     * Shows text, or txt_Turnonequalization when text is null; sure closes it and runs listener.
     */
    public void showTipDialog(Activity activity, String text, OnSureClickListener listener) {
        Dialog dialog = create(activity, R.layout.dialog_tip);
        TextView tipTv = dialog.findViewById(R.id.tipTv);
        tipTv.setText(text == null ? activity.getString(R.string.txt_Turnonequalization) : text);
        dialog.findViewById(R.id.cancel).setOnClickListener(v -> dialog.dismiss());
        dialog.findViewById(R.id.sure).setOnClickListener(v -> {
            dialog.dismiss();
            listener.onClick();
        });
        dialog.show();
    }
}
