/*
 * Walks the app from launch to the Now tab under Robolectric and prints each screen's visible text
 * instead of asserting. It starts the welcome activity from a launcher intent and lets the clock
 * run until that activity hands over to the scan screen. It then prints each scan row and connects
 * to the first listed pack by its name. Last, it prints selected Now-tab views and the cell and
 * temperature lists, each list flattened onto one line.
 */
package com.zenreno.grenergy;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zenreno.grenergy.ui_grenergy.activity.MainV2ActivityGrenergy;
import com.zenreno.grenergy.ui_grenergy.activity.ScanBleDevicesActivityGrenergy;
import com.zenreno.grenergy.ui_grenergy.activity.StartPageActivityGrenergy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric, the Android host here, and prints what the user sees: the welcome
 * screen, the scan list of the stand-in packs and, after a tap on the first, the Now tab.
 * Run it with the README's start command; it is not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        AppHost.prepare();
        StartPageActivityGrenergy welcome = AppHost.start(StartPageActivityGrenergy.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        System.out.println("== welcome: " + AppHost.texts(welcome.getWindow().getDecorView()).trim().replace('\n', ' '));
        // Clock time for the welcome screen to start the scan screen, which follow then picks up.
        AppHost.run(1600);
        ScanBleDevicesActivityGrenergy scan = AppHost.follow(welcome, ScanBleDevicesActivityGrenergy.class);
        RecyclerView list = AppHost.scanList(scan);
        // Clock time for the scan to list the packs before the rows are read.
        AppHost.run(4500);
        System.out.println("== scan list");
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println(AppHost.texts(list.getChildAt(i)).trim().replace('\n', ' '));
        }
        // connect taps the row with this name, so the pack listed first is the one opened.
        String first = ((android.widget.TextView) list.getChildAt(0).findViewById(R.id.tv_item_scan_ble_name)).getText().toString();
        System.out.println("== tap " + first);
        MainV2ActivityGrenergy main = AppHost.connect(scan, first);
        // Nothing is polled here: the views are printed as they stand after three seconds of
        // clock.
        AppHost.run(3000);
        System.out.println("== Now tab");
        print(main, "total voltage", R.id.tv_now_total_voltage_a);
        print(main, "current", R.id.tv_now_electric_a);
        print(main, "power", R.id.tv_now_voltage_a);
        print(main, "SOC", R.id.soc_tv);
        print(main, "remaining", R.id.v2_now_Residualcapacity);
        print(main, "highest cell", R.id.tv_now_max_voltage_a);
        print(main, "lowest cell", R.id.tv_now_min_voltage_a);
        print(main, "cycles", R.id.tv_now_number_cycles_a);
        System.out.println("cells and temperatures:");
        System.out.println(AppHost.texts(main.findViewById(R.id.rv_signle_voltage)).trim().replace('\n', ' '));
        System.out.println(AppHost.texts(main.findViewById(R.id.rv_temperature)).trim().replace('\n', ' '));
    }

    private static void print(Activity activity, String label, int id) {
        View view = activity.findViewById(id);
        // A view missing from the layout prints as '-' instead of failing.
        System.out.println(label + ": " + (view == null ? "-" : ((android.widget.TextView) view).getText()));
    }
}
