/*
 * Builds a tip dialog in a fixed order. Builder collects an icon type and tip text. create()
 * inflates the tip layout and finds contentWrap, then appends a ProgressBar for the loading type.
 * It then appends a white TextView when there is text. Each create() call builds a new dialog, so
 * one Builder can produce several.
 */
package com.zenreno.grenergy.Loading;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenreno.grenergy.R;

/**
 * A centred tip: a spinner for the loading type, then the tip text.
 */
public class QMUITipDialogGrenergy extends Dialog {

    /**
     * This is the only icon type that create() acts on. Any other value, including the default 0
     * of a Builder that was never given setIconType, adds no spinner.
     */
    public static final int ICON_TYPE_LOADING = 1;

    public QMUITipDialogGrenergy(Context context) {
        super(context, R.style.QMUI_Tip_Dialog);
    }

    public static class Builder {
        private Context mContext;
        private int mIconType;
        private CharSequence mTipWord;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setIconType(int iconType) {
            mIconType = iconType;
            return this;
        }

        public Builder setTipWord(CharSequence tipWord) {
            mTipWord = tipWord;
            return this;
        }

        public QMUITipDialogGrenergy create() {
            QMUITipDialogGrenergy dialog = new QMUITipDialogGrenergy(mContext);
            dialog.setContentView(R.layout.grenergy_v2_dialog_qmui_tip_layout);
            ViewGroup contentWrap = dialog.findViewById(R.id.contentWrap);
            // The spinner is added before the text view, so it comes first among contentWrap's
            // children.
            if (mIconType == ICON_TYPE_LOADING) {
                contentWrap.addView(new ProgressBar(mContext));
            }
            // TextUtils.isEmpty is true for null as well as "". A Builder without tip text
            // therefore gives a dialog holding only the spinner, or an empty contentWrap.
            if (!TextUtils.isEmpty(mTipWord)) {
                TextView tip = new TextView(mContext);
                tip.setTextColor(Color.WHITE);
                tip.setText(mTipWord);
                contentWrap.addView(tip);
            }
            return dialog;
        }
    }
}
