/*
 * Reads and edits the eight NTC enable bits carried in byte 1 of the payload for command 0x2e,
 * sent with rwMode 0xa5. formatParams keeps the response payload in content and splits byte 1 into
 * ntc1..ntc8, with bit 0 as ntc1. Each setter updates its field, sets or clears its own bit in
 * content[1], and hands the whole array to setContent. formatParams must run first, because
 * content stays null until then.
 */
package com.zenreno.grenergy.entity;

/**
 * NTC操作-关闭或打开NTC
 */
public class BMSNTCCMDEntityGrenergyGrenergy extends GrenergyBMSCommandEntityGrenergy {
    private static final String TAG = "com.zenreno.grenergy.entity.BMSNTCCMDEntityGrenergyGrenergy";
    private static final char cmd = 0x2e;
    private static final int rwMode = 0xa5;
    /**
     * Holds the payload from formatParams and is the buffer that every setter edits.
     */
    private byte[] content;
    private static final byte[] cmdContent = new byte[]{};
    private int ntc1 = 0;
    private int ntc2 = 0;
    private int ntc3 = 0;
    private int ntc4 = 0;
    private int ntc5 = 0;
    private int ntc6 = 0;
    private int ntc7 = 0;
    private int ntc8 = 0;

    public BMSNTCCMDEntityGrenergyGrenergy() {
        super(cmd, cmdContent, rwMode);
    }

    @Override
    public boolean formatParams(byte[] response) {
        content = getContent(response);
        // The char cast sign-extends a negative byte, but only the low 8 bits are read. For
        // example, 0x85 gives ntc1 = 1, ntc3 = 1 and ntc8 = 1.
        char ntcBits = (char) content[1];
        ntc1 = ntcBits & 0x01;
        ntc2 = (ntcBits >> 1) & 0x01;
        ntc3 = (ntcBits >> 2) & 0x01;
        ntc4 = (ntcBits >> 3) & 0x01;
        ntc5 = (ntcBits >> 4) & 0x01;
        ntc6 = (ntcBits >> 5) & 0x01;
        ntc7 = (ntcBits >> 6) & 0x01;
        ntc8 = (ntcBits >> 7) & 0x01;
        return true;
    }

    public int getNtc1() {
        return ntc1;
    }

    public void setNtc1(int ntc1) {
        this.ntc1 = ntc1;
        // Only exactly 1 sets the bit; any other value clears it, while the field still stores the
        // value passed.
        if (ntc1 == 1) {
            content[1] = (byte) (content[1] | 0x01);
        } else {
            // The byte is widened to int and masked, so 0x85 & 0xfe = 0x84; the cast back keeps
            // the low 8 bits.
            content[1] = (byte) (content[1] & 0xfe);
        }
        // Passes the whole payload on, with byte 0 unchanged from the response.
        setContent(content);
    }

    public int getNtc2() {
        return ntc2;
    }

    /**
     * Same pattern as setNtc1, using mask 0x02 and its complement 0xfd; the later setters follow
     * on up to 0x80.
     */
    public void setNtc2(int ntc2) {
        this.ntc2 = ntc2;
        if (ntc2 == 1) {
            content[1] = (byte) (content[1] | 0x02);
        } else {
            content[1] = (byte) (content[1] & 0xfd);
        }
        setContent(content);
    }

    public int getNtc3() {
        return ntc3;
    }

    public void setNtc3(int ntc3) {
        this.ntc3 = ntc3;
        if (ntc3 == 1) {
            content[1] = (byte) (content[1] | 0x04);
        } else {
            content[1] = (byte) (content[1] & 0xfb);
        }
        setContent(content);
    }

    public int getNtc4() {
        return ntc4;
    }

    public void setNtc4(int ntc4) {
        this.ntc4 = ntc4;
        if (ntc4 == 1) {
            content[1] = (byte) (content[1] | 0x08);
        } else {
            content[1] = (byte) (content[1] & 0xf7);
        }
        setContent(content);
    }

    public int getNtc5() {
        return ntc5;
    }

    public void setNtc5(int ntc5) {
        this.ntc5 = ntc5;
        if (ntc5 == 1) {
            content[1] = (byte) (content[1] | 0x10);
        } else {
            content[1] = (byte) (content[1] & 0xef);
        }
        setContent(content);
    }

    public int getNtc6() {
        return ntc6;
    }

    public void setNtc6(int ntc6) {
        this.ntc6 = ntc6;
        if (ntc6 == 1) {
            content[1] = (byte) (content[1] | 0x20);
        } else {
            content[1] = (byte) (content[1] & 0xdf);
        }
        setContent(content);
    }

    public int getNtc7() {
        return ntc7;
    }

    public void setNtc7(int ntc7) {
        this.ntc7 = ntc7;
        if (ntc7 == 1) {
            content[1] = (byte) (content[1] | 0x40);
        } else {
            content[1] = (byte) (content[1] & 0xbf);
        }
        setContent(content);
    }

    public int getNtc8() {
        return ntc8;
    }

    public void setNtc8(int ntc8) {
        this.ntc8 = ntc8;
        if (ntc8 == 1) {
            content[1] = (byte) (content[1] | 0x80);
        } else {
            content[1] = (byte) (content[1] & 0x7f);
        }
        setContent(content);
    }
}
