/*
 * Tests the caller-facing password calls and the command entities. The first test connects an
 * old-firmware pack, calls the BleUtils password methods in order and checks that the exact frames
 * reached the pack. The second test builds each entity, compares its hex with a frame assembled by
 * FramesTest.dd from the same command byte and payload hex, and feeds reply frames built the same
 * way into the entity's parse methods to check the decoded fields. It needs no connection.
 */
package com.zenreno.grenergy;

import static com.zenreno.grenergy.entity.FramesTest.bytes;
import static com.zenreno.grenergy.entity.FramesTest.dd;
import static com.zenreno.grenergy.entity.FramesTest.hex;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenreno.grenergy.entity.BMSNTCCMDEntityGrenergyGrenergy;
import com.zenreno.grenergy.entity.GrenergyBMSAdjustCMDEntityGrenergy;
import com.zenreno.grenergy.entity.GrenergyBMSBalanceCMDEntityGrenergy;
import com.zenreno.grenergy.entity.GrenergyBMSClearPasswdCMDEntityGrenergy;
import com.zenreno.grenergy.entity.GrenergyBMSFunctionCMDEntityGrenergy;
import com.zenreno.grenergy.entity.GrenergyBMSLockCMDEntityGrenergy;
import com.zenreno.grenergy.entity.GrenergyBMSLockOldCMDEntityGrenergy;
import com.zenreno.grenergy.entity.GrenergyBMSManufacturerCMDEntityGrenergy;
import com.zenreno.grenergy.entity.GrenergyBMSPasswdChangeCMDEntityGrenergy;
import com.zenreno.grenergy.entity.GrenergyBMSPasswdPairCMDEntityGrenergy;
import com.zenreno.grenergy.entity.GrenergyBMSProtectionStatCMDEntityGrenergy;
import com.zenreno.grenergy.entity.GrenergyBMSReadChargeHistoryCMDEntityGrenergy;
import com.zenreno.grenergy.entity.GrenergyBMSResistanceCMDEntityGrenergy;
import com.zenreno.grenergy.entity.GrenergyBMSSetChargeTimeCMDEntityGrenergy;
import com.zenreno.grenergy.entity.KeyValEntity;
import com.zenreno.grenergy.util.BleUtils;
import com.zenreno.grenergy.util.HexConvertGrenergy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;

import bms.standin.BmsPack;
import bms.standin.BmsStandIn;

/** APIs for callers: the password frames and the command entities nothing in this version sends. */
@RunWith(RobolectricTestRunner.class)
public class BmsApiTest {

    @Test
    public void passwordFramesReachTheConnectedBms() { // J38
        AppHost.prepare();
        // Unlike BalanceFunctionTest, the pack is fetched before the connection by name.
        BmsPack pack = BmsStandIn.pack("02:5A:00:00:00:01");
        AppHost.connect(AppHost.launch(), "STANDIN-OLD-4S");
        // The three password calls run in this order, and each puts its own frame onto the link.
        BleUtils.cleanPsw();
        BleUtils.blePswCheck();
        BleUtils.blePswCheckFinal((byte) 0x9C, new String[]{"A1", "B2", "C3", "D4", "E5", "F6"});
        // Lets the queued frames reach the pack before received() is inspected.
        AppHost.run(300);
        // containsAll ignores order and any other frames. On failure the message prints the full
        // received list.
        assertTrue(pack.received().toString(), pack.received().containsAll(Arrays.asList(
                "DD5A0907064A3142324434FE8377", "FFAA150631323334353650", "FFAA16062C1C8C7C6C5C34")));
    }

    @Test
    public void commandVocabulary() { // J39
        // Read commands carry an empty payload.
        assertEquals(dd(0xA5, 0xAA, ""), hex(new GrenergyBMSProtectionStatCMDEntityGrenergy()));
        assertEquals(dd(0xA5, 0xAB, ""), hex(new GrenergyBMSReadChargeHistoryCMDEntityGrenergy()));
        assertEquals(dd(0x5A, 0x09, "064A3142324434"), hex(new GrenergyBMSClearPasswdCMDEntityGrenergy()));
        GrenergyBMSPasswdPairCMDEntityGrenergy pair = new GrenergyBMSPasswdPairCMDEntityGrenergy();
        pair.setPasswd("1234");
        // The worked example "1234" becomes a length byte 04 followed by one byte per digit value:
        // 01 02 03 04.
        assertEquals(dd(0x5A, 0x06, "0401020304"), hex(pair));
        GrenergyBMSPasswdChangeCMDEntityGrenergy change = new GrenergyBMSPasswdChangeCMDEntityGrenergy();
        change.setPasswd("123", "4567");
        // The old and new passwords are joined: 3 + 4 = 7 digits, so the payload is 07 followed by
        // 01 through 07.
        assertEquals(dd(0x5A, 0x07, "0701020304050607"), hex(change));
        GrenergyBMSSetChargeTimeCMDEntityGrenergy chargeTime = new GrenergyBMSSetChargeTimeCMDEntityGrenergy();
        chargeTime.setChargeTime(300);
        // 300 is sent as the two big-endian bytes 0x012C.
        assertEquals(dd(0x5A, 0x40, "012C"), hex(chargeTime));
        GrenergyBMSBalanceCMDEntityGrenergy balance = new GrenergyBMSBalanceCMDEntityGrenergy();
        balance.openBalance();
        // The same entity is reused: after closeBalance its payload changes from 0001 to 0000.
        assertEquals(dd(0x5A, 0xF4, "0001"), hex(balance));
        balance.closeBalance();
        assertEquals(dd(0x5A, 0xF4, "0000"), hex(balance));
        // The Control tab builds the old lock (0xE1) on old firmware; the lock keeps its own 0xFB.
        new GrenergyBMSLockOldCMDEntityGrenergy();
        GrenergyBMSLockCMDEntityGrenergy lock = new GrenergyBMSLockCMDEntityGrenergy();
        lock.setLock("1234");
        assertEquals(dd(0x5A, 0xFB, "050102030402"), hex(lock));
        GrenergyBMSAdjustCMDEntityGrenergy adjust = new GrenergyBMSAdjustCMDEntityGrenergy((char) 0xD0);
        adjust.setTempContent(25);
        // 25 is encoded as the expected word 0x0BA5 (2981).
        assertEquals(dd(0x5A, 0xD0, "0BA5"), hex(adjust));
        adjust.formatParams(bytes(dd(0xD0, 0, "0BA5")));
        // Parsing a reply with payload 0BA5 keeps the two raw payload bytes in returnContent.
        assertArrayEquals(new byte[]{0x0B, (byte) 0xA5}, adjust.returnContent);

        GrenergyBMSProtectionStatCMDEntityGrenergy stat = new GrenergyBMSProtectionStatCMDEntityGrenergy();
        List<KeyValEntity> counts = stat.formatDatas(bytes(dd(0xAA, 0,
                "0001" + "0002" + "0003" + "012C" + "0005" + "0006" + "0007" + "0008" + "0009" + "000A" + "FFFF")));
        assertEquals(11, counts.size());
        assertEquals(1, counts.get(0).val);
        assertEquals(300, counts.get(3).val);
        assertEquals("充电低温次数", counts.get(6).key);
        // 0xFFFF reads as 65535, so the counts are taken as unsigned.
        assertEquals(65535, counts.get(10).val);

        GrenergyBMSResistanceCMDEntityGrenergy resistance = new GrenergyBMSResistanceCMDEntityGrenergy();
        assertEquals(dd(0xA5, 0xF6, ""), hex(resistance));
        resistance.formatParams(bytes(dd(0xF6, 0, "0064012C")));
        // Index 1 holds 0x012C = 300, which reads as 30.0, so stored words are tenths; 0x0064 =
        // 100 gives 10.0 at index 0.
        assertEquals(30.0f, resistance.getMResistanceList().get(1).getParams(), 1e-4f);
        resistance.setResistance(0, 12.5f);
        // Setting index 0 to 12.5 stores 125 = 0x007D, and index 1 keeps its parsed 012C.
        assertEquals(dd(0xA5, 0xF6, "007D012C"), hex(resistance));

        GrenergyBMSFunctionCMDEntityGrenergy function = new GrenergyBMSFunctionCMDEntityGrenergy();
        assertEquals(dd(0xA5, 0x2D, ""), hex(function));
        function.formatParams(bytes(dd(0x2D, 0, "0583")));
        // 0x0583 has bits 0, 1, 7, 8 and 10 set. The getters in this order read 1 1 0 0 0 0 0 1 1
        // 0 1.
        assertEquals("1 1 0 0 0 0 0 1 1 0 1", function.getSwitchEnable() + " " + function.getLoadCheckEnable() + " "
                + function.getBalanceEnable() + " " + function.getBalanceMode() + " " + function.getLedEnable() + " "
                + function.getLedNum() + " " + function.getRtcEnable() + " " + function.getFccLimit() + " "
                + function.getCurrentLimit() + " " + function.getGpsEnable() + " " + function.getBzEnable());
        function.setBalanceEnable(1);
        // Enabling balance adds 0x04: 0x0583 | 0x04 = 0x0587.
        assertEquals(dd(0xA5, 0x2D, "0587"), hex(function));

        BMSNTCCMDEntityGrenergyGrenergy ntc = new BMSNTCCMDEntityGrenergyGrenergy();
        assertEquals(dd(0xA5, 0x2E, ""), hex(ntc));
        ntc.formatParams(bytes(dd(0x2E, 0, "0005")));
        // 0x0005 sets NTC1 and NTC3; setNtc2 then adds 0x02, giving 0x0007.
        assertEquals("1 0 1 0", ntc.getNtc1() + " " + ntc.getNtc2() + " " + ntc.getNtc3() + " " + ntc.getNtc4());
        ntc.setNtc2(1);
        assertEquals(dd(0xA5, 0x2E, "0007"), hex(ntc));

        GrenergyBMSManufacturerCMDEntityGrenergy maker = new GrenergyBMSManufacturerCMDEntityGrenergy();
        assertEquals(dd(0xA5, 0xA0, ""), hex(maker));
        // The name is encoded in GB2312, put into the reply payload as hex, and must decode back
        // to the same string.
        byte[] name = "电池 Cells".getBytes(Charset.forName("GB2312"));
        byte[] reply = bytes(dd(0xA0, 0, HexConvertGrenergy.byte2HexStr3(name, name.length)));
        // Both calls get the same reply, first as the source data and then for parsing.
        maker.setResponseSrcDatas(reply);
        maker.formatParams(reply);
        assertEquals("电池 Cells", maker.valStr);
    }
}
