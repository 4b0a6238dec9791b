/*
 * Exercises the two database controllers on Robolectric's SQLite. Device rows are upserted by MAC
 * address, while real-time samples are appended as new rows. Writes go through getInstance, but
 * each result is read through a newly built controller, so the asserts see only what was stored
 * and not state held in memory.
 */
package com.zenreno.grenergy.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The local database on real SQLite: "my devices" (J06, J08) and the real-time log (J34), each read
 * back by a fresh controller, as a later launch reads it.
 */
@RunWith(RobolectricTestRunner.class)
public class ControllersTest {


    /**
     * Flattens the rows to "mac=name;" in list order, so one string compare checks contents and
     * order together.
     */
    private static String devices(List<BleDeviceListBean> list) {
        StringBuilder sb = new StringBuilder();
        for (BleDeviceListBean b : list) {
            sb.append(b.getBleMacAddress()).append('=').append(b.getBleName()).append(';');
        }
        return sb.toString();
    }

    @Test
    public void savedDevicesUpsertByMacInFirstSavedOrder() {
        // A fresh controller finds no rows first, so every row read later comes from this test.
        assertTrue(new BleDeviceController(RuntimeEnvironment.getApplication()).searchAll().isEmpty());
        BleDeviceController db = BleDeviceController.getInstance(RuntimeEnvironment.getApplication());
        db.insertOrReplace(new BleDeviceListBean("02:5A:00:00:00:03", "PACK-C"));
        db.insertOrReplace(new BleDeviceListBean("02:5A:00:00:00:01", "PACK-A"));
        db.insertOrReplace(new BleDeviceListBean("02:5A:00:00:00:02", "PACK-B"));
        // MAC 03 is saved again under a new name. The expected result has PACK-C2 still first, so
        // the replace updates the name and keeps the row's first-saved position.
        db.insertOrReplace(new BleDeviceListBean("02:5A:00:00:00:03", "PACK-C2"));
        // Deleting by MAC removes 01, which leaves 03 and then 02.
        db.delete("02:5A:00:00:00:01");
        assertEquals("02:5A:00:00:00:03=PACK-C2;02:5A:00:00:00:02=PACK-B;",
                devices(new BleDeviceController(RuntimeEnvironment.getApplication()).searchAll()));
    }

    @Test
    public void realTimeSamplesAppendWithNewIds() {
        BMSRealTimeController db = BMSRealTimeController.getInstance(RuntimeEnvironment.getApplication());
        BMSRealTimeDataBean live = new BMSRealTimeDataBean();
        live.setBleMacAddress("02:5A:00:00:00:02");
        live.setTotalVoltage(13.2f);
        live.setElectricity(-2.5f);
        live.setVoltageSeries("3.3,3.3,3.3,3.3,");
        live.setTemperatures("25.0,26.5,");
        for (int i = 0; i < 2; i++) {
            // As the service does: a null id, a clone inserted each cycle.
            live.setId(null);
            // SOC 80 and 81 tell the two appended rows apart when they are read back.
            live.setSoc(80 + i);
            db.insert(live.clone());
        }
        live.setSoc(90);
        // The original bean is upserted with SOC 90 and is expected as a third row, not as an
        // overwrite of the first two.
        db.insertOrReplace(live);
        List<BMSRealTimeDataBean> rows = new BMSRealTimeController(RuntimeEnvironment.getApplication()).searchAll();
        assertEquals(3, rows.size());
        // Ids rise strictly in the order searchAll returns them, so that order is the insertion
        // order here.
        assertTrue(rows.get(0).getId() < rows.get(1).getId() && rows.get(1).getId() < rows.get(2).getId());
        assertEquals(80, rows.get(0).getSoc());
        assertEquals(81, rows.get(1).getSoc());
        assertEquals(90, rows.get(2).getSoc());
        BMSRealTimeDataBean first = rows.get(0);
        assertEquals("02:5A:00:00:00:02", first.getBleMacAddress());
        assertEquals(-2.5f, first.getElectricity(), 0);
        // The strings are joined with "|" so one assert shows both are stored verbatim, trailing
        // commas included.
        assertEquals("3.3,3.3,3.3,3.3,|25.0,26.5,", first.getVoltageSeries() + "|" + first.getTemperatures());
    }
}
