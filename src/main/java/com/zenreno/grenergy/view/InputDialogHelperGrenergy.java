/*
 * Builds and shows a numeric-input AlertDialog from the grenergy_v2_dialog_input layout and
 * reports button clicks and dismissal to a DialogMyListener. The two shorter showDialog overloads
 * fill in cancelable=false and the dialog_cancel and dialog_define strings, then delegate to the
 * full one. The left button dismisses and then calls leftBottomViewClick. The right button passes
 * the trimmed text to rightBottomViewClick only when it is non-empty and does not dismiss, leaving
 * that to the listener. Each dismissal reports onDismiss when a listener is set.
 */
package com.zenreno.grenergy.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zenreno.grenergy.R;
import com.zenreno.grenergy.util.ToastUtils;

/**
 * Dialog 帮助类
 */

public class InputDialogHelperGrenergy {


    public InputDialogHelperGrenergy() {

    }

    /**
     * 显示一个自定义的Dialog
     * @param context
     * @param title
     * @param listener
     */
    public static void showDialog(final Context context, final float sign, String title, final DialogMyListener listener) {
        // By default, Back and outside touches are ignored.
        showDialog(context, sign, title, false, listener);
    }

    public static void showDialog(final Context context, final float sign, String title, boolean cancelable, final DialogMyListener listener) {
        if (context == null) {
            return;
        }
        // Button labels come from string resources, which is why the null context is rejected
        // first.
        showDialog(context, sign, title, context.getResources().getString(R.string.dialog_cancel), context.getResources().getString(R.string.dialog_define), cancelable, listener);
    }


    /**
     * @param context     上下文
     * @param title       Dialog的标题
     * @param leftBtn     左边按钮字符串标题
     * @param rightBtn    右边按钮字符串标题
     * @param cancelable  是否可以取消（Back 键和点击外部）
     * @param listener    Dialog的监听
     */
    public static void showDialog(final Context context, final float sign, String title,
                                  String leftBtn, String rightBtn, boolean cancelable, final DialogMyListener listener) {
        if (context == null) {
            return;
        }
        // Inflated with no parent; setView attaches it to the dialog.
        View dialogView = View.inflate(context, R.layout.grenergy_v2_dialog_input, null);
        TextView tvDialogTitle = dialogView.findViewById(R.id.tv_dialog_title);            //标题
        final EditText edtDialogInput = dialogView.findViewById(R.id.edt_dialog_input);
        // Only a negative sign adds the signed flag so a minus can be typed; zero and positive
        // both allow digits only, and no case allows a decimal point.
        if (sign > 0) {
            edtDialogInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else if (sign < 0) {
            edtDialogInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        } else {
            edtDialogInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        }

        TextView tvDialogBtnCancel = dialogView.findViewById(R.id.tv_dialog_btn_left);            //左边按钮
        TextView tvDialogBtnDefine = dialogView.findViewById(R.id.tv_dialog_btn_right);           //右边按钮
        // An empty or null title keeps the layout's own title text.
        tvDialogTitle.setText(TextUtils.isEmpty(title) ? tvDialogTitle.getText().toString().trim() : title);
        //创建dialog
        final AlertDialog dialog = new AlertDialog.Builder(context, R.style.dialog_my).create();
        dialog.setView(dialogView);
        dialog.show();
        // Both cancel paths use the same flag.
        dialog.setCancelable(cancelable);//是否响应Back 事件
        dialog.setCanceledOnTouchOutside(cancelable);

        tvDialogBtnCancel.setText(leftBtn);
        tvDialogBtnDefine.setText(rightBtn);

        tvDialogBtnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The left button closes the dialog itself, which also fires onDismiss
                // through the listener set below.
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (listener != null) {
                    listener.leftBottomViewClick(dialog, v);
                }
            }
        });
        // Without a listener the right button does nothing.
        tvDialogBtnDefine.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Empty or whitespace-only input shows the txt_inputparameters toast and the
                    // dialog stays open.
                    if (edtDialogInput.getText().toString().trim().equals("")) {
                        ToastUtils.getInstance().showDefault(context,context.getString(R.string.txt_inputparameters));
                    } else {
                        // The dialog stays open; the listener gets it and decides whether to
                        // dismiss.
                        listener.rightBottomViewClick(dialog, edtDialogInput.getText().toString().trim(), v);
                    }
                }

            }
        });

        // Fires on every dismissal, whether from the left button, the listener, or Back and
        // outside touches when cancelable.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (listener != null) {
                    listener.onDismiss(dialog, dialogInterface);
                }
            }
        });
    }


    /**
     * 按钮点击时间的监听器
     */
    public interface DialogMyListener {
        /**
         * 右下角按钮点击事件
         *
         * @param dialog
         * @param value
         */
        void rightBottomViewClick(Dialog dialog, String value, View v);

        /**
         * 左下角按钮点击事件
         *
         * @param dialog
         */
        void leftBottomViewClick(Dialog dialog, View v);

        /**
         * Dialog消失时回调方法
         *
         * @param dialog
         * @param dialogInterface
         */
        void onDismiss(Dialog dialog, DialogInterface dialogInterface);
    }
}
