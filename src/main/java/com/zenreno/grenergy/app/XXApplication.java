package com.zenreno.grenergy.app;

import android.app.Application;

import com.clj.fastble.BleManager;

/**
 * The application named in the manifest. It keeps its instance for code without a Context and
 * initialises BLE before any screen uses it.
 */
public class XXApplication extends Application {

    private static XXApplication instance;

    public static XXApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        BleManager.getInstance().init(this);
    }
}
