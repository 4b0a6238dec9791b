package com.zenreno.grenergy;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.zenreno.grenergy.app.ConstantGrenergy;
import com.zenreno.grenergy.util.BluetoothUtil_V1;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import bms.standin.BmsPack;
import bms.standin.BmsStandIn;

/** Steps shared by the parameter-screen tests: a connected pack, a screen opened on it, a Set typed and tapped. */
final class ParamScreens {

    static final String OLD = "02:5A:00:00:00:01", NEW = "02:5A:00:00:00:02";
    static final String OK = "Set successfully";

    private ParamScreens() {
    }

    /** Launches the app, connects the pack as its user does and leaves the Now tab for the Params tab. */
    static BmsPack connect(String mac) {
        AppHost.prepare();
        BmsPack pack = BmsStandIn.pack(mac);
        Activity main = AppHost.connect(AppHost.launch(), pack.name);
        AppHost.until(() -> BluetoothUtil_V1.getInstance().getBaseInfoCMDEntity() != null, 30000);
        assertEquals(pack.oldFirmware, BluetoothUtil_V1.getInstance().getBaseInfoCMDEntity().isOldVersion);
        main.findViewById(R.id.rbt_m_home_bottom4).performClick();
        AppHost.run(5000);
        return pack;
    }

    /**
     * Starts the screen from an intent with its row title, as Android would, and waits until the view its last
     * read fills shows a value. The reads it sends from onCreate are answered before the rest of its start-up, so
     * that a slow host does not hold their replies past the app's 2 s reply timeout.
     */
    static <T extends Activity> T open(Class<T> type, int lastRead) {
        ActivityController<T> screen = Robolectric.buildActivity(type,
                new Intent(AppHost.app(), type).putExtra(ConstantGrenergy.KEY_Activity_Title, "T")).create();
        AppHost.until(() -> !AppHost.text(screen.get(), lastRead).isEmpty(), 60000);
        AppHost.run(300);
        return screen.start().postCreate(null).resume().visible().get();
    }

    /** Types value, taps Set and waits for its message and, when it writes, for factory mode to close; returns the message. */
    static String set(Activity screen, BmsPack pack, int edit, int button, String value) {
        int n = pack.received().size(), toasts = ShadowToast.shownToastCount();
        ((EditText) screen.findViewById(edit)).setText(value);
        screen.findViewById(button).performClick();
        AppHost.until(() -> ShadowToast.shownToastCount() > toasts && (pack.received().size() == n
                || pack.received().get(pack.received().size() - 1).startsWith("DD5A01")), 60000);
        AppHost.run(500);
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
    }

    /** The write frames (mode 5A) the pack got from index n on, factory mode open/close left out. */
    static String writes(BmsPack pack, int n) {
        StringBuilder out = new StringBuilder();
        for (String f : pack.received().subList(n, pack.received().size())) {
            if (f.startsWith("DD5A") && !f.startsWith("DD5A00") && !f.startsWith("DD5A01")) {
                out.append(f).append(' ');
            }
        }
        return out.toString().trim();
    }

    /** The texts of the given views, comma-separated. */
    static String shown(Activity screen, int... ids) {
        StringBuilder out = new StringBuilder();
        for (int id : ids) {
            out.append(out.length() == 0 ? "" : ",").append(AppHost.text(screen, id));
        }
        return out.toString();
    }
}
