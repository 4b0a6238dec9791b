/*
 * Builds and shows a confirm dialog from a layout. Each button closes the dialog and then tells
 * the listener, and a dismiss listener reports every close as well.
 */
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
    public static void showDialog(Context context, String text, final DialogMyListener listener) {
        // Without a context there is nothing to inflate the layout or build the dialog from.
        if (context == null) {
            return;
        }
        View dialogView = View.inflate(context, R.layout.grenergy_v2_dialog_common, null);
        ((TextView) dialogView.findViewById(R.id.tv_dialog_content)).setText(text);
        TextView tvDialogBtnLeft = dialogView.findViewById(R.id.tv_dialog_btn_left);
        TextView tvDialogBtnRight = dialogView.findViewById(R.id.tv_dialog_btn_right);
        tvDialogBtnLeft.setText(R.string.dialog_cancel);
        tvDialogBtnRight.setText(R.string.dialog_define);
        // The builder only creates the dialog, so the view is put on the dialog itself before it
        // is shown.
        final AlertDialog dialog = new AlertDialog.Builder(context, R.style.dialog_my).create();
        dialog.setView(dialogView);
        dialog.show();
        // Back presses and outside touches are ignored, so only the two buttons, or the listener
        // through the dialog it is handed, can close it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        tvDialogBtnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This dismiss also reaches the dismiss listener below, so one tap gives the
                // listener both a button callback and an onDismiss.
                dialog.dismiss();
                // A null listener is allowed; the buttons then only close the dialog.
                if (listener != null) {
                    listener.leftBottomViewClick(dialog, v);
                }
            }
        });
        tvDialogBtnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.rightBottomViewClick(dialog, v);
                }
            }
        });
        // This fires for every close, whichever button was tapped, and passes the listener the
        // dialog with the interface the framework gives.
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
     * Button and dismiss callbacks.
     */
    public interface DialogMyListener {
        /**
         * Called when the left, cancel button is tapped.
         */
        void leftBottomViewClick(Dialog dialog, View v);

        /**
         * Called when the right, define button is tapped.
         */
        void rightBottomViewClick(Dialog dialog, View v);

        void onDismiss(Dialog dialog, DialogInterface dialogInterface);
    }
}
