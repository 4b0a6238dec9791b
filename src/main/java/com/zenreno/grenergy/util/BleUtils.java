/*
 * Static helpers around a BLE connection to a battery device. changeBle cycles through scanned
 * devices that are also saved in the local database. isFastDoubleClick debounces taps, and two
 * replaceZero overloads trim trailing zero fractions for display. The password helpers send fixed
 * or computed byte frames through BluetoothUtil_V1's writeDataToDevice. blePswCheck and
 * blePswCheckFinal share the static checkBytes array and close each frame with a checksum from
 * getCheck.
 */
package com.zenreno.grenergy.util;

import android.util.Log;

import com.zenreno.grenergy.app.XXApplication;
import com.zenreno.grenergy.db.BleDeviceController;
import com.zenreno.grenergy.db.BleDeviceListBean;
import com.clj.fastble.data.BleDevice;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BleUtils {
    /**
     * Insertion-ordered map of scanned devices. changeBle reads only its values and their MACs,
     * not its keys.
     */
    public static Map<String, BleDevice> bleList = new LinkedHashMap<>();

    /**
     * Picks the device `change` steps away from the connected one. Candidates are entries in
     * bleList whose MAC is saved in the database, in database order. Returns null with fewer than
     * two candidates, and the first one when nothing is connected. Wrapping is one step only: with
     * 3 candidates, index 0 with change -1 gives 2, and index 2 with +1 gives 0. If the connected
     * device is not a candidate, index stays -1, so +1 gives index 0.
     */
    public static BleDevice changeBle(int change, BleDevice bleDevice) {


        // Queries the database on every call. Candidate order follows the database rows, so a MAC
        // stored in two rows adds that scanned device twice.
        List<BleDeviceListBean> bleAll = BleDeviceController.getInstance(XXApplication.getInstance()).searchAll();
        List<BleDevice> bleDevices = new ArrayList<>();
        List<BleDevice> used = new ArrayList<>();
        used.addAll(bleList.values());

        for (BleDeviceListBean saved : bleAll) {
            for (BleDevice scanned : used) {
                if (scanned.getMac().equals(saved.getBleMacAddress())) {
                    bleDevices.add(scanned);
                }
            }
        }
        BleDevice connected = BluetoothUtil_V1.getInstance().getBleDevice();
        if (bleDevices.size() > 1) {
            if (connected == null) {
                return bleDevices.get(0);
            }
            int index = -1;
            int nextIndex = 0;
            int count = bleDevices.size();
            // Devices are matched by MAC string, not by object identity, so a freshly scanned
            // object for the same device still counts as connected.
            for (int j = 0; j < bleDevices.size(); j++) {
                if ((bleDevices.get(j)).getMac().equals(connected.getMac())) {
                    index = j;
                    break;
                }
            }
            nextIndex = index + change;
            // Any negative result lands on the last entry, not only -1; for example, index 0 with
            // change -3 also gives count - 1.
            if (nextIndex < 0) {
                nextIndex = count - 1;
            }
            if (nextIndex <= count - 1) {
                return bleDevices.get(nextIndex);
            } else {
                return bleDevices.get(0);
            }

        } else {
            return null;
        }
    }

    private static long lastClickTime = 0;

    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        // True only for a tap 1 to 499 ms after the last accepted tap. Rejected taps don't update
        // lastClickTime: accepted at 1000, tapped at 1300 (true), then 1600 (600 ms, false,
        // stored). An equal or earlier clock reading counts as a new accepted tap.
        if (time - lastClickTime < 500 && (time - lastClickTime) > 0) {
            Log.d("dev_user", "间隔时间:" + (time - lastClickTime));
            return true;
        }
        lastClickTime = time;
        return false;
    }


    /**
     * 3.0f gives "3" and 3.5f gives "3.5"; 1.0E7f gives "10000000".
     */
    public static String replaceZero(float a) {
        // a % 1 is the fractional part, so negative whole values such as -2.0f also take the long
        // branch and give "-2".
        if (a % 1 == 0) {
            return String.valueOf((long) a);
        } else {
            return a + "";
        }
    }

    public static boolean isZero(float a) {
        // True when a has no fractional part, e.g. 4.0f, -2.0f or 0.0f; 0.5f gives false. NaN and
        // infinities give NaN here, so they return false.
        return a % 1 == 0;
    }

    /**
     * Returns the part before the dot when the text after it parses to zero, so "3.00" gives "3".
     * "3.5", text without a dot ("3" throws on s[1], which is caught) and non-numeric fractions
     * all come back unchanged.
     */
    public static String replaceZero(String a) {
        String[] s = a.split("\\.");
        try {
            if (Integer.parseInt(s[1]) == 0) {
                return s[0];
            } else {
                if (s.length > 1) {

                } else {
                    return s[0];
                }
            }

        } catch (Exception e) {

        }
        return a;
    }

    public static void cleanPsw() {
        // Sends this fixed frame as is; no checksum is computed for it here.
        byte[] bytes = {(byte) 0xdd, 0x5a, 0x09, 0x07, 0x06, 0x4a, 0x31, 0x42, 0x32, 0x44, 0x34, (byte) 0xfe, (byte) 0x83, 0x77};
        BluetoothUtil_V1.getInstance().writeDataToDevice(bytes);
    }

    public static void blePswCheck() {
        // Rewrites the last byte of the shared checkBytes array before each send, so the frame
        // always ends with the checksum of its current contents.
        checkBytes[10] = getCheck(checkBytes);
        BluetoothUtil_V1.getInstance().writeDataToDevice(checkBytes);
    }

    private static byte getCheck(byte[] check) {
        // Adds bytes 2 through 9 as unsigned values and keeps the low 8 bits; for example, a sum
        // of 0x150 gives 0x50. A negative byte gives an eight-digit hex string, so its last two
        // digits are parsed, which yields the same low byte.
        byte a = (byte) (((int) check[2] & 0xff) + ((int) check[3] & 0xff) + ((int) check[4] & 0xff) + ((int) check[5] & 0xff) + ((int) check[6] & 0xff) + ((int) check[7] & 0xff) + ((int) check[8] & 0xff) + ((int) check[9] & 0xff));
        String s = Integer.toHexString(a);
        if (s.length() > 2) {
            a = (byte) Integer.parseInt(s.substring(s.length() - 2), 16);
        } else {
            a = (byte) Integer.parseInt(s, 16);
        }
        return a;
    }

    /**
     * Static frame buffers shared by every call. blePswCheckFinal overwrites bytes 4 to 10 of
     * checkBytesFinal, and blePswCheck overwrites byte 10 of checkBytes.
     */
    private static byte[] checkBytesFinal = {(byte) 0xff, (byte) 0xaa, 0x16, 0x06, 0x31, 0x32, 0x33, 0x34, 0x35, 0x36, 0x50};

    private static byte[] checkBytes = {(byte) 0xff, (byte) 0xaa, 0x15, 0x06, 0x31, 0x32, 0x33, 0x34, 0x35, 0x36, 0x50};

    public static void blePswCheckFinal(byte backPsw, String[] psw) {

        // Requires at least six hex entries in psw; a shorter array or non-hex text throws and
        // nothing is sent. Each byte mixes the reply byte, one entry and the matching checkBytes
        // byte.
        checkBytesFinal[4] = addPsw(backPsw, psw[0], checkBytes[4]);
        checkBytesFinal[5] = addPsw(backPsw, psw[1], checkBytes[5]);
        checkBytesFinal[6] = addPsw(backPsw, psw[2], checkBytes[6]);
        checkBytesFinal[7] = addPsw(backPsw, psw[3], checkBytes[7]);
        checkBytesFinal[8] = addPsw(backPsw, psw[4], checkBytes[8]);
        checkBytesFinal[9] = addPsw(backPsw, psw[5], checkBytes[9]);

        checkBytesFinal[10] = getCheck(checkBytesFinal);
        Log.d("dev_user", "checkBytesFinal : " + HexConvertGrenergy.byte2HexStr(checkBytesFinal, checkBytesFinal.length));
        BluetoothUtil_V1.getInstance().writeDataToDevice(checkBytesFinal);
    }

    /**
     * Returns the low 8 bits of back + (entry ^ checkByte), where entry and checkByte are
     * sign-extended first. For example, back 0x05, psw "a" and checkByte 0x20 give 0x05 + 0x2a =
     * 0x2f. A negative sum gives eight hex digits, and its last two still give the low byte.
     */
    private static byte addPsw(byte backPsw, String psw, byte checkByte) {
        int back = Integer.parseInt(HexConvertGrenergy.byte2HexStr(backPsw), 16);
        int entry = (byte) Integer.parseInt(psw, 16);
        int i1 = (back + (entry ^ (int) checkByte));
        String s1 = Integer.toHexString(i1);
        Log.d("dev_user", "i1 = " + i1 + "--s1 : " + s1);
        if (s1.length() > 2) {
            s1 = s1.substring(s1.length() - 2);
        }
        return (byte) Integer.parseInt(s1, 16);
    }
}
