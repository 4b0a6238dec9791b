/*
 * Drives the BluetoothUtil_V1 singleton with hand-made BMS notifications and checks what reaches
 * each command's GrenergyICMDResponse. Each test sends commands through send, waits in awaitSent
 * until the command thread marks one READ_STATE_WAIT, then feeds readData the reply bytes, whole,
 * split, corrupted or not at all. Result turns the success or fail callback into a latch that
 * await reads. The singleton, its cmdQueue included, is shared by every test, so each test expects
 * the queue to be empty at its end.
 */
package com.zenreno.grenergy.util;

import static com.zenreno.grenergy.entity.FramesTest.bytes;
import static com.zenreno.grenergy.entity.FramesTest.dd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.clj.fastble.data.BleDevice;
import com.zenreno.grenergy.AppHost;
import com.zenreno.grenergy.entity.GrenergyBMSBaseInfoCMDEntityGrenergy;
import com.zenreno.grenergy.entity.GrenergyBMSBatteryVoltageCMDEntityGrenergy;
import com.zenreno.grenergy.entity.GrenergyBMSCommandEntityGrenergy;
import com.zenreno.grenergy.entity.GrenergyICMDResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * BluetoothUtil_V1's queue, reassembly and result paths. The device here answers nothing by itself:
 * each test hands readData the notifications a BMS would send.
 */
@RunWith(RobolectricTestRunner.class)
public class TransportTest {

    /** 0x03 payload of old firmware, no NTC: 13.30 V, −1.00 A, …, 4 cells. */
    private static final String INFO = "0532" + "FF9C" + "9C40" + "C350" + "0102" + "0000" + "00000000" + "0000"
            + "10" + "50" + "03" + "04" + "00";

    /**
     * One instance for all tests, so a command still pending at the end of one test is seen by the
     * next.
     */
    private final BluetoothUtil_V1 bt = BluetoothUtil_V1.getInstance();

    /** What the transport reported for one command. */
    private static class Result implements GrenergyICMDResponse {
        final CountDownLatch done = new CountDownLatch(1);
        /**
         * Stays null on success, so await returning null means success and any other value is the
         * fail code.
         */
        volatile Integer failed;

        @Override
        public void success(GrenergyBMSCommandEntityGrenergy command, int status) {
            done.countDown();
        }

        @Override
        public void fail(GrenergyBMSCommandEntityGrenergy command, int code) {
            failed = code;
            done.countDown();
        }

        Integer await() throws InterruptedException {
            // Five seconds bounds every wait, so the transport's own timeout must fire sooner for
            // the silence case to pass.
            assertTrue("no result", done.await(5, TimeUnit.SECONDS));
            return failed;
        }
    }

    @Before
    public void setUp() {
        AppHost.prepare();
        bt.setBleDevice(new BleDevice("02:5A:00:00:00:7F", "SILENT", -90));
    }

    private <T extends GrenergyBMSCommandEntityGrenergy> T send(T command, Result result) {
        command.setCmdResponse(result);
        bt.send(command);
        return command;
    }

    /** Waits until the command thread has written the command and waits for its reply. */
    private static void awaitSent(GrenergyBMSCommandEntityGrenergy command) throws InterruptedException {
        // Polls every 10 ms for at most 300 rounds, about 3 s, before the assert below fails.
        for (int i = 0; i < 300 && command.readState != GrenergyBMSCommandEntityGrenergy.READ_STATE_WAIT; i++) {
            Thread.sleep(10);
        }
        assertEquals(GrenergyBMSCommandEntityGrenergy.READ_STATE_WAIT, command.readState);
    }

    @Test
    public void replySplitOverNotifications() throws Exception {
        Result result = new Result();
        GrenergyBMSBatteryVoltageCMDEntityGrenergy cells = send(new GrenergyBMSBatteryVoltageCMDEntityGrenergy(), result);
        awaitSent(cells);
        String reply = dd(0x04, 0, "0D480D160D5C0D34");
        // Two stray bytes ahead of the frame; the test expects them ignored, since the result must
        // still be a success.
        bt.readData(bytes("0D48"));
        // The reply is then cut after its 3rd and 8th byte, so even the frame's start comes in
        // pieces.
        bt.readData(bytes(reply.substring(0, 6)));
        bt.readData(bytes(reply.substring(6, 16)));
        bt.readData(bytes(reply.substring(16)));
        assertNull(result.await());
        // The highest cell is 0x0D5C = 3420 mV, giving 3.42 V; the lowest, 0x0D16 = 3350 mV, gives
        // 3.35 V.
        assertEquals(3.42f, cells.maxVoltage, 1e-4f);
        assertEquals(3.35f, cells.minVoltage, 1e-4f);
        assertTrue(bt.cmdQueue.isEmpty());

        // 64 cells: a payload of 128 bytes, length byte 0x80, in 20-byte notifications.
        Result many = new Result();
        GrenergyBMSBatteryVoltageCMDEntityGrenergy cells64 = send(new GrenergyBMSBatteryVoltageCMDEntityGrenergy(), many);
        awaitSent(cells64);
        String big = dd(0x04, 0, "0D48".repeat(64));
        // Steps of 40 hex characters are 20 bytes per notification; the last slice holds whatever
        // is left.
        for (int i = 0; i < big.length(); i += 40) {
            bt.readData(bytes(big.substring(i, Math.min(i + 40, big.length()))));
        }
        assertNull(many.await());
        assertEquals(64, cells64.getVoltageList().size());
    }

    @Test
    public void identicalRequestsShareOneReply() throws Exception {
        Result first = new Result(), second = new Result(), other = new Result();
        GrenergyBMSBaseInfoCMDEntityGrenergy a = send(new GrenergyBMSBaseInfoCMDEntityGrenergy(), first);
        GrenergyBMSBaseInfoCMDEntityGrenergy b = send(new GrenergyBMSBaseInfoCMDEntityGrenergy(), second);
        GrenergyBMSBatteryVoltageCMDEntityGrenergy c = send(new GrenergyBMSBatteryVoltageCMDEntityGrenergy(), other);
        // Three commands were sent but only two entries are expected, because the two identical
        // base-info requests are served as one.
        assertEquals(2, bt.cmdQueue.size());
        awaitSent(a);
        // One 0x03 reply must complete both base-info commands.
        bt.readData(bytes(dd(0x03, 0, INFO)));
        assertNull(first.await());
        assertNull(second.await());
        // 0x0532 = 1330, read as 13.30 V; 0xFF9C is −100 as a signed word, read as −1.00 A.
        assertEquals(13.30f, a.totalVoltage, 1e-4f);
        assertEquals(-1.00f, b.current, 1e-4f);
        awaitSent(c);
        // The voltage command has been written, but no 0x04 reply was fed, so its latch is still
        // unreleased.
        assertEquals(1, other.done.getCount());
    }

    @Test
    public void errorStatusBadChecksumParseErrorAndTimeoutReachFail() throws Exception {
        Result refused = new Result();
        awaitSent(send(new GrenergyBMSBaseInfoCMDEntityGrenergy(), refused));
        // A reply whose status byte is 0x80 is expected to pass that status on as the fail code.
        bt.readData(bytes(dd(0x03, 0x80, "")));
        assertEquals(Integer.valueOf(0x80), refused.await());

        Result corrupt = new Result();
        awaitSent(send(new GrenergyBMSBaseInfoCMDEntityGrenergy(), corrupt));
        String reply = dd(0x03, 0, INFO);
        // Bytes 4 and 5 are changed to 05 33 while the old checksum stays, so the checksum fails
        // with code -2.
        bt.readData(bytes(reply.substring(0, 8) + "0533" + reply.substring(12)));
        assertEquals(Integer.valueOf(-2), corrupt.await());

        Result shortReply = new Result();
        awaitSent(send(new GrenergyBMSBaseInfoCMDEntityGrenergy(), shortReply));
        // Only four payload bytes, fewer than a 0x03 payload needs, so parsing fails with code -3.
        bt.readData(bytes(dd(0x03, 0, "0532FF9C")));
        assertEquals(Integer.valueOf(-3), shortReply.await());

        Result silence = new Result();
        awaitSent(send(new GrenergyBMSBaseInfoCMDEntityGrenergy(), silence));
        // No reply at all: the timeout is expected to report -2, the same code as a bad checksum.
        assertEquals(Integer.valueOf(-2), silence.await());
        assertTrue(bt.cmdQueue.isEmpty());
    }
}
