/*
 * Keeps real-time samples in one table of bms_realtime.db, through an anonymous SQLiteOpenHelper
 * at version 1. getInstance caches a controller and replaces it only when it is called with a
 * different application context. insert and insertOrReplace turn a bean into ContentValues through
 * toValues and write the resulting row id back into the bean. searchAll rebuilds a new bean from
 * every row. The rated values and model are not stored, so beans read back hold 0 and null there.
 * COLUMNS, the CREATE TABLE statement, toValues and searchAll must stay in step.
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
 * The real-time samples in SQLite, appended with an autoincrement id.
 */
public class BMSRealTimeController {

    private static final String TABLE = "bms_realtime";
    /**
     * searchAll reads these columns by index, so _id must stay at 0 and voltage_series at 14. A
     * new column must be added here, in CREATE TABLE, in toValues and in searchAll at the same
     * position.
     */
    private static final String[] COLUMNS = {"_id", "mac", "surplus_capacity", "total_voltage", "electricity",
            "cycle_index", "avg_voltage", "power", "soc", "charge_switch", "discharge_switch", "temperatures",
            "ceiling_voltage", "minimum_voltage", "voltage_series"};
    private static BMSRealTimeController instance;
    private final Context context;
    private final SQLiteOpenHelper helper;

    public BMSRealTimeController(Context context) {
        // The helper and the identity check in getInstance both use the application context, not
        // the caller's, so holding a controller does not keep an activity alive.
        this.context = context.getApplicationContext();
        helper = new SQLiteOpenHelper(this.context, "bms_realtime.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // SQLiteOpenHelper runs onCreate only when the database file does not exist yet.
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, mac TEXT,"
                        + " surplus_capacity REAL, total_voltage REAL, electricity REAL, cycle_index INTEGER,"
                        + " avg_voltage REAL, power REAL, soc INTEGER, charge_switch INTEGER, discharge_switch INTEGER,"
                        + " temperatures TEXT, ceiling_voltage REAL, minimum_voltage REAL, voltage_series TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * One controller per application context.
     */
    public static synchronized BMSRealTimeController getInstance(Context context) {
        // The check is by reference. Calls from different activities of one process share the same
        // application context, so they get the same controller.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new BMSRealTimeController(context);
        }
        return instance;
    }

    /**
     * Appends the sample as a new row and gives the bean the new id.
     */
    public void insert(BMSRealTimeDataBean bean) {
        ContentValues values = toValues(bean);
        // toValues includes the bean's id, which may be null or the id of an earlier row. Removing
        // it lets AUTOINCREMENT assign a fresh id, so inserting the same bean twice gives two
        // rows. SQLiteDatabase.insert returns -1 on failure, and that value becomes the bean's id.
        values.remove("_id");
        bean.setId(helper.getWritableDatabase().insert(TABLE, null, values));
    }

    /**
     * Replaces the row with the bean's id, or appends a new row when the id is null.
     */
    public void insertOrReplace(BMSRealTimeDataBean bean) {
        // A null id is written as NULL into the INTEGER PRIMARY KEY, and SQLite fills it with a
        // new rowid. An existing id conflicts with its row, which CONFLICT_REPLACE deletes and
        // writes again under the same id.
        bean.setId(helper.getWritableDatabase().insertWithOnConflict(TABLE, null, toValues(bean), SQLiteDatabase.CONFLICT_REPLACE));
    }

    /**
     * All samples, oldest first.
     */
    public List<BMSRealTimeDataBean> searchAll() {
        List<BMSRealTimeDataBean> list = new ArrayList<>();
        // Ordering by _id gives insertion order, because AUTOINCREMENT ids only grow and are not
        // reused.
        Cursor c = helper.getReadableDatabase().query(TABLE, COLUMNS, null, null, null, null, "_id");
        while (c.moveToNext()) {
            BMSRealTimeDataBean b = new BMSRealTimeDataBean();
            b.setId(c.getLong(0));
            b.setBleMacAddress(c.getString(1));
            b.setSurplusCapacity(c.getFloat(2));
            b.setTotalVoltage(c.getFloat(3));
            b.setElectricity(c.getFloat(4));
            b.setCycleIndex(c.getInt(5));
            b.setAvgVoltage(c.getFloat(6));
            b.setPower(c.getFloat(7));
            b.setSoc(c.getInt(8));
            b.setChargeSwitch(c.getInt(9));
            b.setDischargeSwitch(c.getInt(10));
            b.setTemperatures(c.getString(11));
            b.setCeilingVoltage(c.getFloat(12));
            b.setMinimumVoltage(c.getFloat(13));
            b.setVoltageSeries(c.getString(14));
            list.add(b);
        }
        c.close();
        return list;
    }

    private static ContentValues toValues(BMSRealTimeDataBean b) {
        ContentValues v = new ContentValues();
        // A null Long is stored as SQL NULL, which matters for insertOrReplace.
        v.put("_id", b.getId());
        v.put("mac", b.getBleMacAddress());
        v.put("surplus_capacity", b.getSurplusCapacity());
        v.put("total_voltage", b.getTotalVoltage());
        v.put("electricity", b.getElectricity());
        v.put("cycle_index", b.getCycleIndex());
        v.put("avg_voltage", b.getAvgVoltage());
        v.put("power", b.getPower());
        v.put("soc", b.getSoc());
        v.put("charge_switch", b.getChargeSwitch());
        v.put("discharge_switch", b.getDischargeSwitch());
        v.put("temperatures", b.getTemperatures());
        v.put("ceiling_voltage", b.getCeilingVoltage());
        v.put("minimum_voltage", b.getMinimumVoltage());
        v.put("voltage_series", b.getVoltageSeries());
        return v;
    }
}
