package com.zenreno.grenergy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.zenreno.grenergy.db.BMSRealTimeController;
import com.zenreno.grenergy.db.BMSRealTimeDataBean;
import com.zenreno.grenergy.db.GrenergyBMSRealTimeService;
import com.zenreno.grenergy.ui_grenergy.activity.SelectLineActivityGrenergy;
import com.zenreno.grenergy.util.BluetoothUtil_V1;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowService;

import bms.standin.BmsPack;
import bms.standin.BmsStandIn;

/** J34 the real-time log service and J35 the command log screen, with the new-firmware pack connected through the app. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

    private static final String NEW = "02:5A:00:00:00:02";

    @Test
    public void realTimeServiceStoresASampleEveryMinute() {
        BmsPack pack = connectNew();
        BMSRealTimeController stored = new BMSRealTimeController(AppHost.app());
        GrenergyBMSRealTimeService service = Robolectric.buildService(GrenergyBMSRealTimeService.class)
                .create().startCommand(0, 1).get();
        // a cycle whose voltage reply joins the Now tab's poll ahead of its base reply stores nothing
        // until a base reply has come, and each next cycle starts 60 s after the last voltage reply,
        // which the busy first seconds after a connect delay, so the first sample stands within three
        for (int t = 0; t < 185 && stored.searchAll().isEmpty(); t++) {
            advance(1000);
        }
        AppHost.until(() -> stored.searchAll().size() == 1, 1000);
        BMSRealTimeDataBean sample = stored.searchAll().get(0);
        assertEquals(NEW, sample.getBleMacAddress());
        assertEquals(13.31f, sample.getTotalVoltage(), 0.001f);
        assertEquals(2.34f, sample.getElectricity(), 0.001f);
        assertEquals(62, sample.getSoc());
        assertEquals("3.325,3.34,3.318,3.331,", sample.getVoltageSeries());
        assertEquals(3.34f, sample.getCeilingVoltage(), 0.0001f);
        assertEquals(3.318f, sample.getMinimumVoltage(), 0.0001f);
        assertEquals("25.5,28.0,26.3,", sample.getTemperatures());
        ShadowService shadow = shadowOf(service);
        assertEquals(GrenergyBMSRealTimeService.CHANNEL_ID_STRING_ID, shadow.getLastForegroundNotificationId());

        // the next sample a minute later, with the pack's new cells (its pack values may be the last
        // cycle's, as above)
        pack.cellsMv = new int[]{3400, 3410, 3390, 3405};
        advance(55000);
        assertEquals(1, stored.searchAll().size());
        AppHost.until(() -> stored.searchAll().size() == 2, 10000);
        assertEquals("3.4,3.41,3.39,3.405,", stored.searchAll().get(1).getVoltageSeries());
        assertFalse(shadow.isForegroundStopped());
        assertNotNull(shadow.getLastForegroundNotification());
    }

    @Test
    public void commandLogShowsTheCommandsSent() {
        // the log lives as long as the process; this run's part starts here
        int from = BluetoothUtil_V1.TestLine.length();
        BmsPack pack = connectNew();
        AppHost.until(() -> pack.received().size() >= 3, 5000);
        SelectLineActivityGrenergy log = AppHost.start(SelectLineActivityGrenergy.class,
                new Intent(AppHost.app(), SelectLineActivityGrenergy.class));
        String shown = AppHost.text(log, R.id.tv_textline).substring(from);
        for (String frame : pack.received().subList(0, 3)) {
            assertTrue(frame, shown.contains(frame.replaceAll("(..)(?!$)", "$1 ")));
        }
    }

    private static BmsPack connectNew() {
        AppHost.prepare();
        AppHost.connect(AppHost.launch(), "STANDIN-NEW-4S");
        return BmsStandIn.pack(NEW);
    }

    /** Runs the main looper through ms of clock time in 1 s steps, with real time for the command thread. */
    private static void advance(long ms) {
        for (long t = 0; t < ms; t += 1000) {
            step(1000);
        }
    }

    private static void step(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        try {
            Thread.sleep(25);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
