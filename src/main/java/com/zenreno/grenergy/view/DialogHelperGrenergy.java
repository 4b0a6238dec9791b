package com.zenreno.grenergy.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zenreno.grenergy.R;

/**
 * A confirm dialog with a text and two buttons; either button closes it.
 */
public class DialogHelperGrenergy {

    /**
     * Shows text with the dialog_cancel (left) and dialog_define (right) buttons. Back and outside
     * touches do not close it. A null context shows nothing.
     */
    public static void showDialog(Context context, String text, final DialogMyListener onlistener) {
        if (context == null) {
            return;
        }
        View view_dialog = View.inflate(context, R.layout.grenergy_v2_dialog_common, null);
        ((TextView) view_dialog.findViewById(R.id.tv_dialog_content)).setText(text);
        TextView tv_dialog_btn_left = (TextView) view_dialog.findViewById(R.id.tv_dialog_btn_left);
        TextView tv_dialog_btn_right = (TextView) view_dialog.findViewById(R.id.tv_dialog_btn_right);
        tv_dialog_btn_left.setText(R.string.dialog_cancel);
        tv_dialog_btn_right.setText(R.string.dialog_define);
        final AlertDialog dialog = new AlertDialog.Builder(context, R.style.dialog_my).create();
        dialog.setView(view_dialog);
        dialog.show();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        tv_dialog_btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (onlistener != null) {
                    onlistener.leftBottomViewClick(dialog, v);
                }
            }
        });
        tv_dialog_btn_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (onlistener != null) {
                    onlistener.rightBottomViewClick(dialog, v);
                }
            }
        });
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
     * Button and dismiss callbacks.
     */
    public interface DialogMyListener {
        void leftBottomViewClick(Dialog dialog, View v);

        void rightBottomViewClick(Dialog dialog, View v);

        void DismissListener(Dialog dialog, DialogInterface dialog1);
    }
}
