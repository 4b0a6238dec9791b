package bms.standin;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * BMS stand-in: one simulated battery pack, the device the app reaches through the FastBle
 * stand-in. It holds its own readings and settings, collects the request frames written to it
 * (DD A5/5A cmd len payload ck ck 77, and FF AA cmd len payload ck), checks each checksum and
 * answers from its state; what a write sets is what later reads return.
 *
 * Readings are public fields for tests and the README to set (units as named). Settings are the
 * 0xFA register words in regs; the old single-register commands read and write the same words
 * (old command = 0xFA address + 0x10; 0x38-0x3F carry the low bytes of the pairs 0x28/0x29 …
 * 0x36/0x37; 0x42-0x47 are 0x6A-0x6F), so both firmware kinds answer every command. The 0x03
 * nominal capacity is register 0x00 (10 mAh) and the learned capacity register 0x70. Register
 * writes are refused outside factory mode (opened by 0x00 56 78, closed by 0x01).
 */
public class BmsPack {

    public static final String SERVICE = "0000ff00-0000-1000-8000-00805f9b34fb";
    public static final String NOTIFY = "0000ff01-0000-1000-8000-00805f9b34fb";
    public static final String WRITE = "0000ff02-0000-1000-8000-00805f9b34fb";
    /** Status byte of a refused request: unknown command, bad checksum or frame, bad payload. */
    public static final int ERROR = 0x80;
    private static final byte[] NONE = new byte[0];
    private static final Charset GB2312 = Charset.forName("GB2312");

    public final String mac;
    /** Advertised BLE name; FF AA 07 changes it. */
    public String name;
    public int rssi;
    /** Old firmware gives the short 0x03 reply (23+2n payload bytes), new firmware 30+2n. */
    public boolean oldFirmware;
    public int[] cellsMv;
    /** Pack current, positive while charging. */
    public int currentMa;
    public int remainingMah;
    public int cycles;
    public int year, month, day;
    /** Bit i: cell i+1 is balancing. */
    public int balanceBits;
    /**
     * Bits as 0x03 carries them: 0 cell OV, 1 cell UV, 2 pack OV, 3 pack UV, 4 charge OT, 5 charge
     * UT, 6 discharge OT, 7 discharge UT, 8 charge OC, 9 discharge OC, 10 short circuit, 11 IC
     * error, 12 MOS lock, 13 charge time.
     */
    public int protectionBits;
    public int version;
    /** Bit 0 charge MOS on, bit 1 discharge MOS on, bit 7 heating. */
    public int mosBits;
    public int[] ntcDeciKelvin;
    /** Carried by new firmware only: humidity %, "alter" word, balance current. */
    public int humidity, alter, balanceCurrentMa;
    public boolean factoryMode;
    public int icType;
    public int serialNumber;
    /** Old commands 0xA0, 0xA1, 0xA2 (the GB2312 bytes). */
    public String manufacturer, model, barcode;
    /** 0xFA registers, 16-bit words. */
    public final int[] regs = new int[256];
    /** DD commands the pack refuses (answers with ERROR), read or write, as a device that does not take them. */
    public final Set<Integer> refused = new HashSet<>();
    /** Set by BleManager while a link is up; run when the pack goes out of range. */
    public Runnable onLinkLost;

    private boolean inRange = true;
    private final List<String> received = new ArrayList<>();
    private byte[] pending = NONE;

    /**
     * A pack with default settings for its cell count: LiFePO4 limits, 50 A / 100 A currents,
     * 1 mΩ sense resistor, every NTC enabled.
     */
    public BmsPack(String mac, String name, boolean oldFirmware, int[] cellsMv, int[] ntcDeciKelvin, int nominalMah) {
        this.mac = mac;
        this.name = name;
        this.oldFirmware = oldFirmware;
        this.cellsMv = cellsMv;
        this.ntcDeciKelvin = ntcDeciKelvin;
        int s = cellsMv.length;
        int[][] init = {
                {0x00, nominalMah / 10, nominalMah * 8 / 100, 3650},
                {0x08, 3281, 3231, 2731, 2781, 3331, 3281, 2531, 2631},
                {0x10, s * 365, s * 340, s * 250, s * 290, 3650, 3400, 2500, 2900},
                {0x18, 5000, 10000, 3400, 30, 10, 0x14, (1 << ntcDeciKelvin.length) - 1, s},
                {0x22, 3350, 3300, 3260, 3200},
                {0x28, 0x53, 0x32, 0x21, 5, 2, 2, 2, 2, 2, 2, 2, 2, 2, 32, 2, 32},
                {0x6A, 3380, 3320, 3280, 3240, 3100, 3450},
                {0x70, nominalMah / 10, 600},
                {0x75, s * 365 / 10, 100, 50, s * 320},
        };
        for (int[] row : init) {
            System.arraycopy(row, 1, regs, row[0], row.length - 1);
        }
        String[] octets = mac.split(":");
        for (int i = 0; i + 1 < octets.length; i += 2) {
            regs[0xAA + i / 2] = Integer.parseInt(octets[i] + octets[i + 1], 16);
        }
        byte[] bmsModel = Arrays.copyOf(("STANDIN-" + s + "S").getBytes(GB2312), 16);
        for (int i = 0; i < 8; i++) {
            regs[0xB0 + i] = word(bmsModel, 2 * i);
        }
    }

    public boolean isInRange() {
        return inRange;
    }

    /** Out of range, a scan does not find the pack, a connect fails and a live link drops. */
    public void setInRange(boolean inRange) {
        this.inRange = inRange;
        if (!inRange && onLinkLost != null) {
            onLinkLost.run();
        }
    }

    /** Every complete request frame received, as upper-case hex without spaces, oldest first. */
    public List<String> received() {
        return received;
    }

    /**
     * One written packet. Joins packets into frames and returns the replies to the frames it
     * completes, cut into notifications of at most 20 bytes. Bytes that start no frame are dropped.
     */
    public List<byte[]> receive(byte[] packet) {
        byte[] buf = Arrays.copyOf(pending, pending.length + packet.length);
        System.arraycopy(packet, 0, buf, pending.length, packet.length);
        List<byte[]> chunks = new ArrayList<>();
        while (buf.length >= 4) {
            int head = buf[0] & 0xFF;
            if (head != 0xDD && head != 0xFF) {
                buf = NONE;
                break;
            }
            int size = (buf[3] & 0xFF) + (head == 0xDD ? 7 : 5);
            if (buf.length < size) {
                break;
            }
            byte[] frame = Arrays.copyOf(buf, size);
            buf = Arrays.copyOfRange(buf, size, buf.length);
            StringBuilder hex = new StringBuilder();
            for (byte b : frame) {
                hex.append(String.format("%02X", b & 0xFF));
            }
            received.add(hex.toString());
            byte[] reply = answer(frame);
            for (int i = 0; i < reply.length; i += 20) {
                chunks.add(Arrays.copyOfRange(reply, i, Math.min(reply.length, i + 20)));
            }
        }
        pending = buf;
        return chunks;
    }

    private byte[] answer(byte[] f) {
        int cmd = f[2] & 0xFF, len = f[3] & 0xFF;
        byte[] p = Arrays.copyOfRange(f, 4, 4 + len);
        int sum = cmd + len;
        for (byte b : p) {
            sum += b & 0xFF;
        }
        if ((f[0] & 0xFF) == 0xFF) {
            // FF AA cmd len payload ck, ck = low byte of Σpayload + len + cmd; status is the length byte.
            boolean ok = cmd == 0x07 && (sum & 0xFF) == (f[4 + len] & 0xFF);
            if (ok) {
                name = new String(p);
            }
            return frame(0xFF, 0xAA, cmd, ok ? NONE : new byte[]{(byte) ERROR});
        }
        int ck = ((f[4 + len] & 0xFF) << 8) | (f[5 + len] & 0xFF);
        byte[] out = null;
        if (ck == (-sum & 0xFFFF) && (f[6 + len] & 0xFF) == 0x77 && !refused.contains(cmd)) {
            out = f[1] == (byte) 0xA5 ? read(cmd, p) : f[1] == (byte) 0x5A ? write(cmd, p) : null;
        }
        return out == null ? frame(0xDD, cmd, ERROR, NONE) : frame(0xDD, cmd, 0, out);
    }

    private byte[] read(int cmd, byte[] p) {
        switch (cmd) {
            case 0x00:
                return word(icType);
            case 0x03:
                return info();
            case 0x04: {
                byte[] out = new byte[2 * cellsMv.length];
                for (int i = 0; i < cellsMv.length; i++) {
                    put(out, 2 * i, cellsMv[i]);
                }
                return out;
            }
            case 0x15:
                return word(date());
            case 0x16:
                return word(serialNumber);
            case 0xA0:
                return manufacturer.getBytes(GB2312);
            case 0xA1:
                return model.getBytes(GB2312);
            case 0xA2:
                return barcode.getBytes(GB2312);
            case 0xFA: {
                if (p.length != 3) {
                    return null;
                }
                int a = word(p, 0), n = p[2] & 0xFF;
                if (a + n > regs.length || 3 + 2 * n > 127) {
                    return null;
                }
                byte[] out = Arrays.copyOf(p, 3 + 2 * n);
                for (int k = 0; k < n; k++) {
                    put(out, 3 + 2 * k, regs[a + k]);
                }
                return out;
            }
            default:
                int a = shared(cmd);
                if (a >= 0) {
                    return word(regs[a]);
                }
                int[] pair = paired(cmd);
                return pair == null ? null : new byte[]{(byte) regs[pair[0]], (byte) regs[pair[1]]};
        }
    }

    private byte[] write(int cmd, byte[] p) {
        switch (cmd) {
            case 0x00:
                factoryMode = p.length == 2 && p[0] == 0x56 && p[1] == 0x78;
                return factoryMode ? NONE : null;
            case 0x01:
                factoryMode = false;
                return NONE;
            case 0x0A:
                if (p.length != 2 || p[0] != 0x07) {
                    return null;
                }
                int min = Integer.MAX_VALUE;
                for (int mv : cellsMv) {
                    min = Math.min(min, mv);
                }
                balanceBits = 0;
                for (int i = 0; i < cellsMv.length; i++) {
                    balanceBits |= cellsMv[i] > min ? 1 << i : 0;
                }
                return NONE;
            case 0xFB: {
                if (p.length != 2 || (p[0] & 0xFE) != 0 || (p[1] & 0xFE) != 0) {
                    return null;
                }
                int bit = p[0] == 1 ? 1 : 2;
                mosBits = p[1] == 0 ? mosBits | bit : mosBits & ~bit;
                return NONE;
            }
            case 0xE1: {
                if (p.length == 0) {
                    return null;
                }
                int lock = p[p.length - 1];
                mosBits = mosBits & ~3 | ((lock & 1) == 0 ? 1 : 0) | ((lock & 2) == 0 ? 2 : 0);
                return NONE;
            }
            case 0xFA: {
                if (!factoryMode || p.length < 3) {
                    return null;
                }
                int a = word(p, 0), n = p[2] & 0xFF;
                if (p.length != 3 + 2 * n || a + n > regs.length) {
                    return null;
                }
                for (int k = 0; k < n; k++) {
                    regs[a + k] = word(p, 3 + 2 * k);
                }
                return NONE;
            }
            default:
                int a = shared(cmd);
                int[] pair = paired(cmd);
                if (!factoryMode || p.length != 2 || a < 0 && pair == null) {
                    return null;
                }
                if (a >= 0) {
                    regs[a] = word(p, 0);
                } else {
                    regs[pair[0]] = regs[pair[0]] & 0xFF00 | p[0] & 0xFF;
                    regs[pair[1]] = regs[pair[1]] & 0xFF00 | p[1] & 0xFF;
                }
                return NONE;
        }
    }

    /** 0x03 payload: 23+2n bytes, and 7 more (humidity, alter, learned capacity, balance current) on new firmware. */
    private byte[] info() {
        int n = ntcDeciKelvin.length, total = 0, nominal = regs[0x00] * 10;
        for (int mv : cellsMv) {
            total += mv;
        }
        byte[] p = new byte[(oldFirmware ? 23 : 30) + 2 * n];
        put(p, 0, total / 10);
        put(p, 2, currentMa / 10);
        put(p, 4, remainingMah / 10);
        put(p, 6, regs[0x00]);
        put(p, 8, cycles);
        put(p, 10, date());
        put(p, 12, balanceBits);
        put(p, 14, balanceBits >>> 16);
        put(p, 16, protectionBits);
        p[18] = (byte) version;
        p[19] = (byte) (nominal > 0 ? Math.min(100, remainingMah * 100 / nominal) : 0);
        p[20] = (byte) mosBits;
        p[21] = (byte) cellsMv.length;
        p[22] = (byte) n;
        for (int i = 0; i < n; i++) {
            put(p, 23 + 2 * i, ntcDeciKelvin[i]);
        }
        if (!oldFirmware) {
            p[23 + 2 * n] = (byte) humidity;
            put(p, 24 + 2 * n, alter);
            put(p, 26 + 2 * n, regs[0x70]);
            put(p, 28 + 2 * n, balanceCurrentMa / 10);
        }
        return p;
    }

    private int date() {
        return (year - 2000) << 9 | month << 5 | day;
    }

    /** 0xFA address of an old single register (0x10-0x37 but 0x15 and 0x16, 0x42-0x47), or -1. */
    private static int shared(int cmd) {
        if (cmd >= 0x10 && cmd < 0x38 && cmd != 0x15 && cmd != 0x16) {
            return cmd - 0x10;
        }
        return cmd >= 0x42 && cmd <= 0x47 ? cmd + 0x28 : -1;
    }

    /**
     * The 0xFA registers whose low bytes old commands 0x38-0x3F carry as payload bytes 0 and 1, or
     * null. '8' = 0x28 (OC index/delay), 0x29 (range, SC index/delay); '9' = 0x2B (SC release s),
     * 0x2A (cell OV/UV delay indices); 0x3A-0x3F = the delay pairs 0x2C/0x2D … 0x36/0x37.
     */
    private static int[] paired(int cmd) {
        int a = 0x28 + 2 * (cmd - 0x38);
        return cmd < 0x38 || cmd > 0x3F ? null : cmd == 0x39 ? new int[]{a + 1, a} : new int[]{a, a + 1};
    }


    /**
     * DD cmd status len payload ckH ckL 77 with ck = −(Σpayload + status + len), or
     * FF AA cmd len payload ck with ck = low byte of Σpayload + cmd + len.
     */
    private static byte[] frame(int head, int second, int third, byte[] payload) {
        boolean dd = head == 0xDD;
        byte[] f = new byte[payload.length + (dd ? 7 : 5)];
        f[0] = (byte) head;
        f[1] = (byte) second;
        f[2] = (byte) third;
        f[3] = (byte) payload.length;
        System.arraycopy(payload, 0, f, 4, payload.length);
        int sum = third + payload.length;
        for (byte b : payload) {
            sum += b & 0xFF;
        }
        if (dd) {
            put(f, 4 + payload.length, -sum);
            f[6 + payload.length] = 0x77;
        } else {
            f[4 + payload.length] = (byte) sum;
        }
        return f;
    }

    private static byte[] word(int v) {
        byte[] b = new byte[2];
        put(b, 0, v);
        return b;
    }

    private static int word(byte[] b, int i) {
        return (b[i] & 0xFF) << 8 | b[i + 1] & 0xFF;
    }

    private static void put(byte[] b, int i, int v) {
        b[i] = (byte) (v >> 8);
        b[i + 1] = (byte) v;
    }
}
