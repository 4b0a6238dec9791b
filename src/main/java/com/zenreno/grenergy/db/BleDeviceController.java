/*
 * Keeps saved devices in one table of ble_device.db, where mac is UNIQUE. getInstance caches a
 * controller per application context. insertOrReplace updates first and inserts only when no row
 * matched. A device saved again therefore keeps its first _id, and with it its place in
 * searchAll's _id order. delete removes a device by MAC.
 */
package com.zenreno.grenergy.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved devices in SQLite, one row per MAC, kept in the order they were first saved.
 */
public class BleDeviceController {

    private static final String TABLE = "ble_device";
    private static BleDeviceController instance;
    private final Context context;
    private final SQLiteOpenHelper helper;

    public BleDeviceController(Context context) {
        this.context = context.getApplicationContext();
        helper = new SQLiteOpenHelper(this.context, "ble_device.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // The UNIQUE constraint on mac means the table holds at most one row per address.
                // Because insertOrReplace updates first, its insert runs only for an address that
                // has no row yet.
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, mac TEXT UNIQUE, name TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * One controller per application context.
     */
    public static synchronized BleDeviceController getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new BleDeviceController(context);
        }
        return instance;
    }

    /**
     * Saves the device, or renames the row already saved under its MAC.
     */
    public void insertOrReplace(BleDeviceListBean bean) {
        ContentValues values = new ContentValues();
        values.put("mac", bean.getBleMacAddress());
        values.put("name", bean.getBleName());
        SQLiteDatabase db = helper.getWritableDatabase();
        // Updating before inserting keeps the row's _id. CONFLICT_REPLACE would delete and
        // reinsert the row, moving the device to the end of searchAll's list.
        if (db.update(TABLE, values, "mac = ?", new String[]{bean.getBleMacAddress()}) == 0) {
            db.insert(TABLE, null, values);
        }
    }

    public void delete(String mac) {
        // A MAC with no row deletes nothing and raises no error.
        helper.getWritableDatabase().delete(TABLE, "mac = ?", new String[]{mac});
    }

    public List<BleDeviceListBean> searchAll() {
        List<BleDeviceListBean> list = new ArrayList<>();
        Cursor c = helper.getReadableDatabase().query(TABLE, new String[]{"mac", "name"}, null, null, null, null, "_id");
        while (c.moveToNext()) {
            list.add(new BleDeviceListBean(c.getString(0), c.getString(1)));
        }
        c.close();
        return list;
    }
}
