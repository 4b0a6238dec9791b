/*
 * Reads and writes string and boolean entries in one private preferences file. A single cached
 * helper holds the application context, and every call looks the file up again by its name.
 */
package com.zenreno.grenergy.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenreno.grenergy.app.XXApplication;

/**
 * The app's one preferences file. Both getInstance forms give the same file.
 */
public class SPUtils {

    private static final String FILE_NAME = "grenergy_sp";
    private static SPUtils instance;
    private final Context appContext;

    private SPUtils(Context appContext) {
        this.appContext = appContext;
    }

    public static SPUtils getInstance() {
        return getInstance(XXApplication.getInstance());
    }

    public static synchronized SPUtils getInstance(Context context) {
        // The application context is what gets stored and compared, so two activities of one app
        // share a helper.
        Context app = context.getApplicationContext();
        // A different application context replaces the cached helper, and later callers of either
        // form get the new one.
        if (instance == null || instance.appContext != app)
            instance = new SPUtils(app);
        return instance;
    }

    private SharedPreferences sp() {
        return appContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A missing key gives "".
     */
    public String getString(String key) {
        return sp().getString(key, "");
    }

    public void put(String key, String value) {
        // apply saves in the background, but a read straight after through this file already sees
        // the new value.
        sp().edit().putString(key, value).apply();
    }

    public void put(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp().getBoolean(key, defValue);
    }

    public boolean contains(String key) {
        return sp().contains(key);
    }
}
