/*
 * Checks under Robolectric that ToastUtils.showDefault hands its duration and gravity arguments to
 * the toast it shows, which the test reads back through ShadowToast.
 */
package com.zenreno.grenergy.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The app's toast shows as long and where its caller asks. */
@RunWith(RobolectricTestRunner.class)
public class ToastTest {

    @Test
    public void durationAndGravityReachTheToast() {
        // Cancels anything the singleton still shows, so the toast read below can only come from
        // this call.
        ToastUtils.getInstance().cancel();
        ToastUtils.getInstance().showDefault(RuntimeEnvironment.getApplication(), "At the top", Toast.LENGTH_LONG, Gravity.TOP);
        // Runs the work queued on the main looper before the latest toast is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Toast toast = ShadowToast.getLatestToast();
        // Cancelling before the asserts stops this toast outliving the test even if an assert
        // fails.
        ToastUtils.getInstance().cancel();
        assertEquals(Toast.LENGTH_LONG, toast.getDuration());
        assertEquals(Gravity.TOP, toast.getGravity());
    }
}
