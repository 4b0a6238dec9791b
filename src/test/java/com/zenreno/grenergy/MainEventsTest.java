/*
 * Posts events straight to the default EventBus while the main screen is linked to the NEW pack,
 * and checks what reaches the pack, the toasts, the dialogs and the tabs. EventBusMsgGrenergy
 * codes drive MainV2: code 3 writes a frame, code 1 is its reply, and codes 120, 118, 130 and 122
 * carry JSON bodies. EventBusBMSMsgGrenergy codes reach the tabs: code 13 carries a frame holding
 * the model name, 118 a message and 122 the authorisation.
 */
package com.zenreno.grenergy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.clj.fastble.utils.HexUtil;
import com.zenreno.grenergy.app.ConstantGrenergy;
import com.zenreno.grenergy.eventbus.EventBusBMSMsgGrenergy;
import com.zenreno.grenergy.eventbus.EventBusMsgGrenergy;
import com.zenreno.grenergy.ui_grenergy.activity.MainV2ActivityGrenergy;
import com.zenreno.grenergy.util.BluetoothUtil_V1;
import com.zenreno.grenergy.util.SPUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

import bms.standin.BmsPack;
import bms.standin.BmsStandIn;

/** The EventBus APIs for callers: MainV2's EventBusMsgGrenergy (J36), the tabs' EventBusBMSMsgGrenergy (J37). */
@RunWith(RobolectricTestRunner.class)
public class MainEventsTest {

    private MainV2ActivityGrenergy main;
    private BmsPack pack;

    @Before
    public void setUp() {
        AppHost.prepare();
        // Waiting for the Now tab's voltage makes sure the pack is answering before any event is
        // posted.
        main = AppHost.connect(AppHost.launch(), "STANDIN-NEW-4S");
        pack = BmsStandIn.pack("02:5A:00:00:00:02");
        AppHost.until(() -> AppHost.text(main, R.id.tv_now_total_voltage_a).equals("13.31V"), 4000);
    }

    // J36: code 3 writes the command; code 1, its reply, clears it so that the next one goes, also one that came meanwhile
    @Test
    public void passThroughIsWrittenAndItsReplyLetsTheNextGo() {
        String first = "DDA50500FFFB77", next = "DDA51500FFEB77", third = "DDA51600FFEA77";
        // A written command stays in BluetoothUtil_V1.mDataQueue until a code 1 reply is posted,
        // and the reply empties the queue.
        EventBus.getDefault().post(new EventBusMsgGrenergy(3, first, null));
        AppHost.until(() -> count(first) == 1, 1000);
        assertEquals(1, BluetoothUtil_V1.mDataQueue.size());
        EventBus.getDefault().post(new EventBusMsgGrenergy(1, "", HexUtil.hexStringToBytes("DD0500020022FFDC77")));
        assertTrue(BluetoothUtil_V1.mDataQueue.isEmpty());
        EventBus.getDefault().post(new EventBusMsgGrenergy(3, next, null));
        AppHost.until(() -> count(next) == 1, 1000);
        // third is posted while next still waits for its reply, so it is held: it is not written
        // after 400 ms, and it is written once next's reply is posted.
        EventBus.getDefault().post(new EventBusMsgGrenergy(3, third, null));
        AppHost.run(400);
        assertEquals(0, count(third));
        EventBus.getDefault().post(new EventBusMsgGrenergy(1, "", HexUtil.hexStringToBytes("DD15000203F8FC0F77")));
        AppHost.until(() -> count(third) == 1, 1000);
    }

    // J36: 120 relays the server's frame; 118 and 130 bind messages; 122 rebuilds the params rows
    @Test
    public void serverMessagesReachTheDeviceAndTheTabs() {
        // Code 120 carries the frame under data.content, and the frame reaches the pack within
        // 3000 ms.
        EventBus.getDefault().post(new EventBusMsgGrenergy(120,
                "{\"txnNo\":\"T-7\",\"data\":{\"content\":\"DDA5A000FF6077\"}}", null));
        AppHost.until(() -> count("DDA5A000FF6077") == 1, 3000);

        EventBus.getDefault().post(new EventBusMsgGrenergy(118, "{\"message\":\"Device bound\"}", null));
        AppHost.run(100);
        assertEquals("Device bound", toast());

        Dialog before = ShadowDialog.getLatestDialog();
        // canBind false opens no dialog, so the latest dialog is still the same object; canBind
        // true shows the bind question.
        EventBus.getDefault().post(new EventBusMsgGrenergy(130, bind(false), null));
        assertSame(before, ShadowDialog.getLatestDialog());
        EventBus.getDefault().post(new EventBusMsgGrenergy(130, bind(true), null));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Bind this device to your account?",
                ((TextView) dialog.findViewById(R.id.tv_dialog_content)).getText().toString());
        dialog.dismiss();

        assertEquals(0, paramsRows());
        // The params list is empty until code 122 grants permission, and then it lists five rows.
        EventBus.getDefault().post(new EventBusMsgGrenergy(122, "{\"data\":{\"hasPermission\":true}}", null));
        AppHost.run(100);
        assertEquals(5, paramsRows());
    }

    // J37: Now tab 13 and 118; Params tab 122 (a body without the flag changes nothing)
    @Test
    public void tabsTakeTheModelTheMessageAndTheAuthorisation() {
        byte[] model = "STANDIN-4S".getBytes(StandardCharsets.US_ASCII);
        // 25 bytes: a 6-byte head, a 16-byte model field and 3 trailing bytes; the 10 ASCII bytes
        // fill the start of the field, the rest stays zero, and the model reads back without the
        // zeros.
        byte[] frame = new byte[6 + 16 + 3];
        System.arraycopy(HexUtil.hexStringToBytes("DDFA001300B0"), 0, frame, 0, 6);
        System.arraycopy(model, 0, frame, 6, model.length);
        EventBus.getDefault().post(new EventBusBMSMsgGrenergy(13, "", frame));
        assertEquals("STANDIN-4S", ConstantGrenergy.bmsDataBean.getBmsModel());

        EventBus.getDefault().post(new EventBusBMSMsgGrenergy(118, "{\"msg\":\"Written\"}", null));
        AppHost.run(100);
        assertEquals("Written", toast());

        // A 122 body without hasPermission leaves sp_key_ble_auth false, the params list empty and
        // the cells in two decimals (3.32 V); with the flag come five rows and three decimals
        // (3.318 V).
        EventBus.getDefault().post(new EventBusBMSMsgGrenergy(122, "{\"data\":{}}", null));
        AppHost.run(1600);
        assertFalse(SPUtils.getInstance().getBoolean("sp_key_ble_auth", false));
        assertEquals(0, paramsRows());
        assertTrue(cells().contains("3.32 V"));
        EventBus.getDefault().post(new EventBusBMSMsgGrenergy(122, "{\"data\":{\"hasPermission\":true}}", null));
        AppHost.run(100);
        assertEquals(5, paramsRows());
        AppHost.until(() -> cells().contains("3.318 V"), 3000);
    }

    private int count(String frame) {
        // Counts exact matches, so a frame written twice counts 2.
        int n = 0;
        for (String received : pack.received()) {
            n += received.equals(frame) ? 1 : 0;
        }
        return n;
    }

    private static String bind(boolean canBind) {
        // canBind is the only part that differs between the two bind messages.
        return "{\"command\":131,\"status\":1,\"message\":\"ok\",\"data\":{\"canBind\":" + canBind + "}}";
    }

    private int paramsRows() {
        return ((RecyclerView) main.findViewById(R.id.params_list)).getAdapter().getItemCount();
    }

    private String cells() {
        return AppHost.texts(main.findViewById(R.id.rv_signle_voltage));
    }

    private static String toast() {
        // Unlike the toast helper in DevicesTest, this one needs a toast to have been shown.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
    }
}
