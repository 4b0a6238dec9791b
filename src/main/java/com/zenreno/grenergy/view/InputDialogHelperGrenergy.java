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
     * @param onlistener
     */
    public static void showDialog(final Context context, final float sign, String title, final DialogMyListener onlistener) {
        // Defaults to a dialog that Back and outside touches cannot cancel.
        showDialog(context, sign, title, false, onlistener);
    }

    /**
     * A null context shows nothing and the listener is never called. The buttons get the
     * dialog_cancel and dialog_define strings.
     */
    public static void showDialog(final Context context, final float sign, String title, boolean isNeed, final DialogMyListener onlistener) {
        if (context == null) {
            return;
        }
        showDialog(context, sign, title, context.getResources().getString(R.string.dialog_cancel), context.getResources().getString(R.string.dialog_define), isNeed, onlistener);
    }


    /**
     * @param context     上下文
     * @param title       Dialog的标题
     * @parm leftBtn      左边按钮字符串标题
     * @parm rightBtn     右边按钮字符串标题
     * @param isNeed      是否可以取消（Back 键和点击外部）
     * @param onlistener  Dialog的监听
     */
    public static void showDialog(final Context mContext, final float sign, String title,
                                  String leftBtn, String rightBtn, boolean isNeed, final DialogMyListener onlistener) {
        if (mContext == null) {
            return;
        }
        View view_dialog = View.inflate(mContext, R.layout.grenergy_v2_dialog_input, null);
        TextView tv_dialog_title = (TextView) view_dialog.findViewById(R.id.tv_dialog_title);            //标题
        final EditText edt_dialog_input = (EditText) view_dialog.findViewById(R.id.edt_dialog_input);
        // sign only picks the keyboard; positive and zero both use plain numbers.
        if (sign > 0) {
            edt_dialog_input.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else if (sign < 0) {
            edt_dialog_input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        } else {
            edt_dialog_input.setInputType(InputType.TYPE_CLASS_NUMBER);
        }

        TextView tv_dialog_btn_cancel = (TextView) view_dialog.findViewById(R.id.tv_dialog_btn_left);            //左边按钮
        TextView tv_dialog_btn_define = (TextView) view_dialog.findViewById(R.id.tv_dialog_btn_right);           //右边按钮
        // An empty title keeps whatever text the layout gives the title view.
        tv_dialog_title.setText(TextUtils.isEmpty(title) ? tv_dialog_title.getText().toString().trim() : title);
        //创建dialog
        final AlertDialog dialog = new AlertDialog.Builder(mContext, R.style.dialog_my).create();
        dialog.setView(view_dialog);
        dialog.show();
        // Set after show(); both flags only affect later Back presses and outside touches, so they
        // still apply.
        dialog.setCancelable(isNeed);//是否响应Back 事件
        dialog.setCanceledOnTouchOutside(isNeed);

        tv_dialog_btn_cancel.setText(leftBtn);
        tv_dialog_btn_define.setText(rightBtn);

        tv_dialog_btn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The left button closes the dialog itself, which also fires DismissListener
                // through the listener set below.
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (onlistener != null) {
                    onlistener.leftBottomViewClick(dialog, v);
                }
            }
        });
        tv_dialog_btn_define.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The right button never dismisses; closing is up to rightBottomViewClick, which
                // gets trimmed text. Blank or whitespace input shows a toast instead. With a null
                // listener the click does nothing, not even the toast.
                if (onlistener != null) {
                    if (edt_dialog_input.getText().toString().trim().equals("")) {
                        ToastUtils.getInstance().showDefault(mContext,mContext.getString(R.string.txt_inputparameters));
                    } else {
                        onlistener.rightBottomViewClick(dialog, edt_dialog_input.getText().toString().trim(), v);
                    }
                }

            }
        });

        // Fires on every dismissal, whether from a button, Back or an outside touch. It passes
        // both the AlertDialog and the DialogInterface received.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog1) {
                if (onlistener != null) {
                    onlistener.DismissListener(dialog, dialog1);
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
         * @param dialog1
         */
        void DismissListener(Dialog dialog, DialogInterface dialog1);
    }
}
