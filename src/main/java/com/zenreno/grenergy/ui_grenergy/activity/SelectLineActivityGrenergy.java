/*
 * Shows the text held in BluetoothUtil_V1.TestLine in a scrollable text view.
 */
package com.zenreno.grenergy.ui_grenergy.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import com.zenreno.grenergy.R;
import com.zenreno.grenergy.util.BluetoothUtil_V1;

public class SelectLineActivityGrenergy extends Activity {

    private TextView tv_textline;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_line);
        tv_textline = findViewById(R.id.tv_textline);
        // The movement method lets the TextView scroll long text within its own bounds.
        tv_textline.setMovementMethod(ScrollingMovementMethod.getInstance());
        // The text is read once at creation, so later changes to TestLine appear only when the
        // screen is opened again.
        tv_textline.setText(BluetoothUtil_V1.TestLine);
    }
}
