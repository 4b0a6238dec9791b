/*
 * Shows a welcome screen for 1.5 seconds, then opens the Bluetooth scan screen and finishes
 * itself, so Back does not return to the welcome screen.
 */
package com.zenreno.grenergy.ui_grenergy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.appcompat.app.AppCompatActivity;

import com.zenreno.grenergy.R;

public class StartPageActivityGrenergy extends AppCompatActivity {
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            startActivity(new Intent(StartPageActivityGrenergy.this, ScanBleDevicesActivityGrenergy.class));
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.grenergy_v2_activity_welcome);
        // The what value 100 is not checked in handleMessage; any message starts the scan screen.
        handler.sendEmptyMessageDelayed(100, 1500);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping the pending message stops the scan screen from opening after the welcome screen
        // has already been closed early.
        handler.removeCallbacksAndMessages(null);
        handler = null;
    }
}
