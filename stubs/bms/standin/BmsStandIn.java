package bms.standin;

import com.clj.fastble.BleManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * BMS stand-in: the packs within reach of the FastBle stand-in. By default one old-firmware and
 * one new-firmware pack, each with its own name, locally administered MAC and readings.
 */
public final class BmsStandIn {

    private static final List<BmsPack> PACKS = new ArrayList<>(defaults());

    private BmsStandIn() {
    }

    /** The live list: a scan finds these, in this order; tests may add or remove packs. */
    public static List<BmsPack> packs() {
        return PACKS;
    }

    /** The pack with this MAC (any case), or null. */
    public static BmsPack pack(String mac) {
        for (BmsPack pack : PACKS) {
            if (pack.mac.equalsIgnoreCase(mac)) {
                return pack;
            }
        }
        return null;
    }

    /** Back to the default packs, with every link and pending callback of BleManager dropped. */
    public static void reset() {
        BleManager.getInstance().destroy();
        PACKS.clear();
        PACKS.addAll(defaults());
    }

    private static List<BmsPack> defaults() {
        BmsPack old = new BmsPack("02:5A:00:00:00:01", "STANDIN-OLD-4S", true,
                new int[]{3301, 3312, 3295, 3308}, new int[]{2981, 3003}, 100000);
        old.rssi = -58;
        old.currentMa = -1250;
        old.remainingMah = 76540;
        old.cycles = 12;
        old.year = 2023;
        old.month = 5;
        old.day = 17;
        old.version = 0x10;
        old.mosBits = 0x03;
        old.serialNumber = 1001;
        old.manufacturer = "Stand-in Cells";
        old.model = "LFP 4S 100Ah";
        old.barcode = "SI-1001";

        BmsPack now = new BmsPack("02:5A:00:00:00:02", "STANDIN-NEW-4S", false,
                new int[]{3325, 3340, 3318, 3331}, new int[]{2986, 3011, 2994}, 50000);
        now.rssi = -71;
        now.currentMa = 2340;
        now.remainingMah = 31200;
        now.cycles = 87;
        now.year = 2024;
        now.month = 2;
        now.day = 9;
        now.version = 0x22;
        now.mosBits = 0x03;
        now.humidity = 45;
        now.serialNumber = 1002;
        now.manufacturer = "Stand-in Cells";
        now.model = "LFP 4S 50Ah";
        now.barcode = "SI-1002";
        return Arrays.asList(old, now);
    }
}
