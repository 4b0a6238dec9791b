/*
 * Reads the battery management system's current-protection settings over Bluetooth, shows them,
 * and writes level-2 overcurrent and short-circuit choices back. initTheData queues a chip-type
 * query and four register reads. Each read's callback posts a message to timeHandler, which
 * decodes the reply bytes into text views and bottom-sheet lists. A pick in a bottom sheet starts
 * a three-step chain: open factory mode, write one register, then close factory mode, with each
 * step sent from a handler message that the previous step's success callback posts. The decoded
 * indices and the isDouble flag are shared by decoding, writing and toElectricJson.
 */
package com.zenreno.grenergy.ui_grenergy.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.zenreno.grenergy.R;
import com.zenreno.grenergy.adapter.GrenergyBottomSheetListAdapter;
import com.zenreno.grenergy.app.ConstantGrenergy;
import com.zenreno.grenergy.entity.BMSICTypeCMDEntityGrenergyGrenergy;
import com.zenreno.grenergy.entity.BottomSelectBeanGrenergy;
import com.zenreno.grenergy.entity.GrenergyBMSCloseFactoryModeCMDEntityGrenergy;
import com.zenreno.grenergy.entity.GrenergyBMSCommandEntityGrenergy;
import com.zenreno.grenergy.entity.GrenergyBMSFactoryModeCMDEntityGrenergy;
import com.zenreno.grenergy.entity.GrenergyBMSParamsCMDEntityGrenergy;
import com.zenreno.grenergy.entity.GrenergyICMDResponse;
import com.zenreno.grenergy.eventbus.EventBusMsgGrenergy;
import com.zenreno.grenergy.ui_grenergy.base.BaseActivity;
import com.zenreno.grenergy.util.BleUtils;
import com.zenreno.grenergy.util.BluetoothUtil_V1;
import com.zenreno.grenergy.util.GrenergyCommonUtil;
import com.zenreno.grenergy.util.HexConvertGrenergy;
import com.zenreno.grenergy.view.MyBottomSheetDialogGrenergy;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class ElectricSettingsActivityGrenergy extends BaseActivity {
    private FrameLayout flTopBack;
    private ImageView ivTopBack;
    private TextView tvTopTitle;
    private TextView tvTopTitleR;
    private RelativeLayout llyTopTitleBg;
    private static final String TAG = ElectricSettingsActivityGrenergy.class.getName();

    private LinearLayout llyTwoElectric;

    private TextView tvTwoElectric;

    /**
     * Set in the 30040 case and packed back into bit 7 of every register 41 write. The switch
     * shows its inverse.
     */
    private boolean isDouble = false;

    private LinearLayout llyShortProtection;

    private LinearLayout llyShortDelay;

    private LinearLayout mLlySecondProtection;

    private LinearLayout mLlySecondDelay;

    private TextView mTvCharCurrentProtection;
    private TextView mTvCharCurrentDelay;
    private TextView mTvCharCurrentRecoveryDelay;

    private TextView mTvDischargeProtection;
    private TextView mTvDischargeDelay;
    private TextView mTvDischargeRecoveryDelay;

    private Switch mTvSecondaryprotectionvalue;
    private TextView mTvSecondaryprotection;
    private TextView mTvSecondaryDelay;

    private TextView mTvShortprotection;
    private TextView mTvShortprotectionDelay;
    private TextView mTvShortRecoveryDelay;
    /**
     * Counts outstanding register reads. Four matches the four GrenergyBMSParamsCMDEntityGrenergy
     * reads in initTheData. checkProcess decrements it on each reply, success or fail, and hides
     * the loading view at zero. The chip-type query is not counted.
     */
    private int paramProcess = 4;

    private EditText mEdCharCurrentProtection;
    private EditText mEdCharCurrentDelay;
    private EditText mEdCharCurrentRecoveryDelay;

    private EditText mEdDischargeProtection;
    private EditText mEdDischargeDelay;
    private EditText mEdDischargeRecoveryDelay;

    private EditText mEdShortRecoveryDelay;

    /**
     * Sampling-resistor value from the 0x1C reply, divided by 10. It stays 0 if that read fails,
     * and it is passed to icTypeCMD.setCurrentInfo in the 30040 case.
     */
    private float Detectionresistance = 0;

    private BMSICTypeCMDEntityGrenergyGrenergy icTypeCMD;//BMS-获取BMS方案
    private GrenergyBMSParamsCMDEntityGrenergy currentResistanceCMD;//获取当前采样电阻（0x1C）
    private GrenergyBMSParamsCMDEntityGrenergy chgdsgOCEntity;//充放电电流（0x18）
    private GrenergyBMSParamsCMDEntityGrenergy OCDelayEntity;//保护延时时间（0x34）
    private GrenergyBMSParamsCMDEntityGrenergy SCEntity;//二级过流、短路保护（0x28）
    /**
     * One write entity reused for every pick. onClickCheck loads the register and data with
     * setParams, and the 32000 message sends it once factory mode is on.
     */
    private GrenergyBMSParamsCMDEntityGrenergy paramSetEntity;//写参数
    private GrenergyBMSFactoryModeCMDEntityGrenergy factoryModeCMDEntity;//开启工厂模式
    private GrenergyBMSCloseFactoryModeCMDEntityGrenergy closeFactoryModeCMDEntity;//关闭工厂模式 CMD

    /**
     * Bottom-sheet choices, filled only by the SetList methods in the 30040 case. A sheet opened
     * before that reply is handled lists nothing.
     */
    List<BottomSelectBeanGrenergy> listElectric = new ArrayList<>();
    List<BottomSelectBeanGrenergy> listShortValue = new ArrayList<>();
    List<BottomSelectBeanGrenergy> listShortDelay = new ArrayList<>();
    List<BottomSelectBeanGrenergy> listSecondary = new ArrayList<>();
    List<BottomSelectBeanGrenergy> listSecondaryDelay = new ArrayList<>();

    private TextView mTvSetCharCurrentProtection;
    private TextView mTvSetCharCurrentDelay;
    private TextView mTvSetCharCurrentRecoveryDelay;
    private TextView mTvSetDischargeProtection;
    private TextView mTvSetDischargeDelay;
    private TextView mTvSetDischargeRecoveryDelay;

    /**
     * Built with the no-argument Handler constructor, so messages run on the looper of the thread
     * that creates the activity, and every view update happens there. Codes 30024, 30028, 30040
     * and 30052 are 30000 plus the start registers 0x18, 0x1C, 0x28 and 0x34 in decimal, as posted
     * by paramsResponse. 31000 and 32000 drive the write chain. Other codes, such as the 30020
     * from icTypeResponse, match no case and do nothing.
     */
    Handler timeHandler=new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 30024:
                    byte[] resultchg = chgdsgOCEntity.returnContent;
                    // Bytes 3-4 hold register 0x18 and bytes 5-6 register 0x19, high byte first.
                    // The high byte is sign-extended, so a high byte of 0x80 or more gives a
                    // negative number. Example: 0x01 0x2C gives 300, shown as 3000 after the
                    // multiply by ten.
                    int chargeCurrent = (resultchg[3] << 8) + ((resultchg[4]) & 0xff);
                    int dischargeCurrent = (resultchg[5] << 8) + ((resultchg[6]) & 0xff);
                    chargeCurrent=chargeCurrent*10;
                    dischargeCurrent=dischargeCurrent*10;
                    mTvCharCurrentProtection.setText(chargeCurrent+"");
                    mTvDischargeProtection.setText(dischargeCurrent+"");
                    break;
                case 30028:
                    // Same high-byte-first decode, in tenths. Example: bytes 0x00 0x0F give 15,
                    // stored as 1.5.
                    Detectionresistance = ((currentResistanceCMD.returnContent[3] << 8) + (currentResistanceCMD.returnContent[4] & 0xff)) / 10F;
                    break;
                case 30040:
                    byte[] resultSc = SCEntity.returnContent;
                    // Needs icTypeCMD's chip type and arrays; initTheData sends that query before
                    // any read. The two-level row is shown only when getIcType returns 0.
                    if (icTypeCMD.getIcType() == 0) {
                        llyTwoElectric.setVisibility(View.VISIBLE);
                    } else
                        llyTwoElectric.setVisibility(View.GONE);
                    // Byte 6 is the low byte of register 0x29. Bit 7 clear sets isDouble, and the
                    // switch is checked when the bit is set. Bits 0-3 are the short-circuit delay
                    // index and bits 4-6 the short-circuit index.
                    isDouble = (resultSc[6] & 0x80) != 0x80;
                    scDelayedIndex = resultSc[6] & 0xF;
                    scIndex = resultSc[6] >>> 4 & 7;
                    // Byte 4 is the low byte of register 0x28: bits 0-3 are the level-2
                    // overcurrent delay index and bits 4-7 its threshold index. The byte is
                    // sign-extended, but the masks keep just those bits. Example: 0xA3 gives
                    // ocIndex 10 and ocdelayed 3.
                    ocdelayed = resultSc[4] & 0xF;
                    ocIndex = resultSc[4] >>> 4 & 0xF;

                    // Uses whatever Detectionresistance holds when this message runs; initTheData
                    // queues the 0x1C read ahead of the 0x28 read.
                    icTypeCMD.setCurrentInfo(Detectionresistance, !isDouble);
                    // The lists are built with the raw indices, before the clamping below, so an
                    // index past the array's end leaves no item selected. Each call appends to the
                    // list it fills.
                    SetListSecondaryValue(ocIndex);
                    SetListSecondaryDelay(ocdelayed);
                    SetListShortDelay(scDelayedIndex);
                    SetListShortValue(scIndex);

                    mTvSecondaryprotectionvalue.setChecked(!isDouble);
                    // Clamps each index to the last array slot so the lookups below stay in range.
                    // Example: a nibble of 15 against an eight-entry ocArray becomes 7. The next
                    // register write packs these clamped values.
                    if(ocIndex>icTypeCMD.ocArray.length-1)
                    {
                        ocIndex=icTypeCMD.ocArray.length-1;
                    }
                    if(ocdelayed>icTypeCMD.ocDelayArray.length-1)
                    {
                        ocdelayed=icTypeCMD.ocDelayArray.length-1;
                    }
                    if(scIndex>icTypeCMD.scArray.length-1)
                    {
                        scIndex=icTypeCMD.scArray.length-1;
                    }
                    if(scDelayedIndex>icTypeCMD.scDelayArray.length-1)
                    {
                        scDelayedIndex=icTypeCMD.scDelayArray.length-1;
                    }
                    mTvSecondaryprotection.setText(Integer.toString(icTypeCMD.ocArray[ocIndex]));

                    // A delay goes through BleUtils.replaceZero when BleUtils.isZero reports true
                    // for it; otherwise Float.toString is shown. The short-circuit delay below
                    // follows the same rule.
                    if (BleUtils.isZero(icTypeCMD.ocDelayArray[ocdelayed])) {
                        mTvSecondaryDelay.setText(BleUtils.replaceZero(icTypeCMD.ocDelayArray[ocdelayed]));
                    } else
                        mTvSecondaryDelay.setText(Float.toString(icTypeCMD.ocDelayArray[ocdelayed]));

                    mTvShortprotection.setText(Integer.toString(icTypeCMD.scArray[scIndex]));
                    if (BleUtils.isZero(icTypeCMD.scDelayArray[scDelayedIndex])) {
                        mTvShortprotectionDelay.setText(BleUtils.replaceZero(icTypeCMD.scDelayArray[scDelayedIndex]));
                    } else
                        mTvShortprotectionDelay.setText(Float.toString(icTypeCMD.scDelayArray[scDelayedIndex]));

                    // Bytes 9-10 are register 0x2B, high byte first. Example: 0x00 0x3C gives 60.0
                    // before GrenergyCommonUtil.formatFloat formats it with 0 as its second
                    // argument.
                    float scRecoveryDelay = (resultSc[9] << 8) + ((resultSc[10]) & 0xff);
                    mTvShortRecoveryDelay.setText(GrenergyCommonUtil.formatFloat(scRecoveryDelay, 0));
                    break;
                case 30052:
                    byte[] resultOC = OCDelayEntity.returnContent;
                    // Four registers from 0x34, two bytes each, high byte first, fill the two
                    // charge-delay views and then the two discharge-delay views. They are shown as
                    // raw integers, with no scaling.
                    int occhgDelay = (resultOC[3] << 8) + ((resultOC[4]) & 0xff);
                    int ocrechgDelay = (resultOC[5] << 8) + ((resultOC[6]) & 0xff);
                    int ocdisgDelay = (resultOC[7] << 8) + ((resultOC[8]) & 0xff);
                    int ocrediDelay = (resultOC[9] << 8) + ((resultOC[10]) & 0xff);

                    mTvCharCurrentDelay.setText(occhgDelay + "");
                    mTvCharCurrentRecoveryDelay.setText(ocrechgDelay + "");
                    mTvDischargeDelay.setText(ocdisgDelay + "");
                    mTvDischargeRecoveryDelay.setText(ocrediDelay + "");
                    break;
                // Third step of the write chain, posted by paramSetResponse. closeFactoryResponse
                // then ends the chain.
                case 31000:
                    //发送关闭工厂模式命令
                    BluetoothUtil_V1.getInstance().send(closeFactoryModeCMDEntity);
                    break;
                // Second step, posted by factoryResponse once factory mode opens. paramSetResponse
                // continues the chain.
                case 32000:
                    //发送写参数命令
                    BluetoothUtil_V1.getInstance().send(paramSetEntity);
                    break;

            }
        }

    };

    @Override
    protected int attachLayoutRes() {
        return R.layout.grenergy_v2_activity_electric_setting;
    }

    @Override
    protected void initTheView(Bundle savedInstanceState) {
        flTopBack = findViewById(R.id.fl_top_back);
        ivTopBack = findViewById(R.id.iv_top_back);
        tvTopTitle = findViewById(R.id.tv_top_title);
        tvTopTitleR = findViewById(R.id.tv_top_title_r);
        ivTopBack.setBackground(getDrawable(R.drawable.ic_top_back));
        llyTopTitleBg = findViewById(R.id.lly_top_title_bg);



        // The title comes from the launching intent's extra under
        // ConstantGrenergy.KEY_Activity_Title.
        setTheTitle(getIntent().getStringExtra(ConstantGrenergy.KEY_Activity_Title), "", flTopBack, tvTopTitle, tvTopTitleR);
        flTopBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });


        llyTwoElectric = findViewById(R.id.lly_two_electric);

        tvTwoElectric = findViewById(R.id.tv_two_electric);

        llyShortProtection = findViewById(R.id.lly_short_protection);

        llyShortDelay = findViewById(R.id.lly_short_delay);

        mLlySecondProtection = findViewById(R.id.lly_second_protection);

        mLlySecondDelay = findViewById(R.id.lly_second_delay);

        mTvCharCurrentProtection = findViewById(R.id.tv_CharCurrentProtection);
        mTvCharCurrentDelay = findViewById(R.id.tv_CharCurrentDelay);
        mTvCharCurrentRecoveryDelay = findViewById(R.id.tv_CharCurrentRecoveryDelay);

        mTvDischargeProtection = findViewById(R.id.tv_DischargeProtection);
        mTvDischargeDelay = findViewById(R.id.tv_DischargeDelay);
        mTvDischargeRecoveryDelay = findViewById(R.id.tv_DischargeRecoveryDelay);

        mTvSecondaryprotectionvalue = findViewById(R.id.tv_Secondaryprotectionvalue);
        mTvSecondaryprotection = findViewById(R.id.tv_Secondaryprotection);
        mTvSecondaryDelay = findViewById(R.id.tv_SecondaryDelay);

        mTvShortprotection = findViewById(R.id.tv_Shortprotection);
        mTvShortprotectionDelay = findViewById(R.id.tv_ShortprotectionDelay);
        mTvShortRecoveryDelay = findViewById(R.id.tv_ShortRecoveryDelay);

        mEdCharCurrentProtection = findViewById(R.id.ed_CharCurrentProtection);
        mEdCharCurrentDelay = findViewById(R.id.ed_CharCurrentDelay);
        mEdCharCurrentRecoveryDelay = findViewById(R.id.ed_CharCurrentRecoveryDelay);

        mEdDischargeProtection = findViewById(R.id.ed_DischargeProtection);
        mEdDischargeDelay = findViewById(R.id.ed_DischargeDelay);
        mEdDischargeRecoveryDelay = findViewById(R.id.ed_DischargeRecoveryDelay);

        mEdShortRecoveryDelay = findViewById(R.id.ed_ShortRecoveryDelay);

        mTvSetCharCurrentProtection = findViewById(R.id.tv_set_CharCurrentProtection);
        mTvSetCharCurrentDelay = findViewById(R.id.tv_set_CharCurrentDelay);
        mTvSetCharCurrentRecoveryDelay = findViewById(R.id.tv_set_CharCurrentRecoveryDelay);
        mTvSetDischargeProtection = findViewById(R.id.tv_set_DischargeProtection);
        mTvSetDischargeDelay = findViewById(R.id.tv_set_DischargeDelay);
        mTvSetDischargeRecoveryDelay = findViewById(R.id.tv_set_DischargeRecoveryDelay);

        // The three write-chain entities are built once here and reused by every pick. Each has
        // its response callback attached before anything can send it.
        factoryModeCMDEntity = new GrenergyBMSFactoryModeCMDEntityGrenergy();
        factoryModeCMDEntity.setCmdResponse(factoryResponse);
        closeFactoryModeCMDEntity = new GrenergyBMSCloseFactoryModeCMDEntityGrenergy();
        closeFactoryModeCMDEntity.setCmdResponse(closeFactoryResponse);

        paramSetEntity = new GrenergyBMSParamsCMDEntityGrenergy();
        paramSetEntity.setWriteMode();
        paramSetEntity.setCmdResponse(paramSetResponse);

    }

    @Override
    protected void initTheData() {
        BluetoothUtil_V1.QueueTag = TAG;
        // Hidden by checkProcess once the four reads have replied, or by a failed chip-type query.
        showTheLoading();
        // Sent first because the 30040 decode, the list builders and onClickCheck all index into
        // its arrays. Its reply only posts 30020.
        icTypeCMD = new BMSICTypeCMDEntityGrenergyGrenergy();
        icTypeCMD.setCmdResponse(icTypeResponse);
        BluetoothUtil_V1.getInstance().send(icTypeCMD);

        // Each read gives a start register and a register count: 0x1C for one, 0x18 for two, 0x34
        // and 0x28 for four. All four share paramsResponse, which routes each reply by byte 1.
        currentResistanceCMD = new GrenergyBMSParamsCMDEntityGrenergy(0x1C, 0x01);
        currentResistanceCMD.setCmdResponse(paramsResponse);
        BluetoothUtil_V1.getInstance().send(currentResistanceCMD);

        chgdsgOCEntity = new GrenergyBMSParamsCMDEntityGrenergy(0x18, 0x02);
        chgdsgOCEntity.setCmdResponse(paramsResponse);
        BluetoothUtil_V1.getInstance().send(chgdsgOCEntity);

        OCDelayEntity = new GrenergyBMSParamsCMDEntityGrenergy(0x34, 0x04);
        OCDelayEntity.setCmdResponse(paramsResponse);
        BluetoothUtil_V1.getInstance().send(OCDelayEntity);

        SCEntity = new GrenergyBMSParamsCMDEntityGrenergy(0x28, 0x04);
        SCEntity.setCmdResponse(paramsResponse);
        BluetoothUtil_V1.getInstance().send(SCEntity);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued messages so no pending decode or chain step touches views or sends a
        // command after the activity is destroyed.
        if(timeHandler!=null){
        timeHandler.removeCallbacksAndMessages(null);
        }
    }

    private List<BottomSelectBeanGrenergy> SetListShortDelay(int checkValue) {
        // Builds one entry per scDelayArray slot, labelled with Float.toString of the value and
        // carrying the slot index as item id. onClickCheck takes the sheet position as an index
        // into the same array.
        for (int i = 0; i < icTypeCMD.scDelayArray.length; i++) {
            BottomSelectBeanGrenergy bottomSelectBean;
            if (checkValue == i) {
                bottomSelectBean = new BottomSelectBeanGrenergy(true, Float.toString(icTypeCMD.scDelayArray[i]), i, Integer.toString(i));
            } else
                bottomSelectBean = new BottomSelectBeanGrenergy(false, Float.toString(icTypeCMD.scDelayArray[i]), i, Integer.toString(i));
            listShortDelay.add(bottomSelectBean);
        }
        return RefreshList(listShortDelay, checkValue);

    }

    private List<BottomSelectBeanGrenergy> SetListShortValue(int checkValue) {
        for (int i = 0; i < icTypeCMD.scArray.length; i++) {
            BottomSelectBeanGrenergy bottomSelectBean;
            if (checkValue == i) {
                // scArray values are printed here with Float.toString, so 5 shows as 5.0 in the
                // sheet, while the row uses Integer.toString and shows 5.
                bottomSelectBean = new BottomSelectBeanGrenergy(true, Float.toString(icTypeCMD.scArray[i]), i, Integer.toString(i));
            } else
                bottomSelectBean = new BottomSelectBeanGrenergy(false, Float.toString(icTypeCMD.scArray[i]), i, Integer.toString(i));
            listShortValue.add(bottomSelectBean);
        }
        return RefreshList(listShortValue, checkValue);
    }

    private List<BottomSelectBeanGrenergy> SetListSecondaryDelay(int checkValue) {
        for (int i = 0; i < icTypeCMD.ocDelayArray.length; i++) {
            BottomSelectBeanGrenergy bottomSelectBean;
            if (checkValue == i) {
                bottomSelectBean = new BottomSelectBeanGrenergy(true, Float.toString(icTypeCMD.ocDelayArray[i]), i, Integer.toString(i));
            } else
                bottomSelectBean = new BottomSelectBeanGrenergy(false, Float.toString(icTypeCMD.ocDelayArray[i]), i, Integer.toString(i));
            listSecondaryDelay.add(bottomSelectBean);
        }
        return RefreshList(listSecondaryDelay, checkValue);

    }

    private List<BottomSelectBeanGrenergy> SetListSecondaryValue(int checkValue) {
        for (int i = 0; i < icTypeCMD.ocArray.length; i++) {
            BottomSelectBeanGrenergy bottomSelectBean;
            if (checkValue == i) {
                bottomSelectBean = new BottomSelectBeanGrenergy(true, Float.toString(icTypeCMD.ocArray[i]), i, Integer.toString(i));
            } else
                bottomSelectBean = new BottomSelectBeanGrenergy(false, Float.toString(icTypeCMD.ocArray[i]), i, Integer.toString(i));
            listSecondary.add(bottomSelectBean);
        }
        return RefreshList(listSecondary, checkValue);
    }

    /**
     * Marks as selected each entry whose item id equals checkValue and clears the rest, across the
     * whole list, including entries appended by earlier calls. Returns the same list object.
     */
    private List<BottomSelectBeanGrenergy> RefreshList(List<BottomSelectBeanGrenergy> list, int checkValue) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getItemid() == checkValue) {
                list.get(i).setItemSelect(true);
            } else
                list.get(i).setItemSelect(false);
        }
        return list;
    }


    /**
     * The layout calls this from its rows. The level-2 OC and short-circuit rows open their lists;
     * the other views that call it belong to the Old screen and are ignored here.
     */
    public void onClickElectric(View view) {
        // The title passed here is what onClickCheck compares to choose the register to write, so
        // the four title strings must differ.
        if (view.getId() == R.id.lly_second_protection) {
            ShowDialog(getString(R.string.txt_Secondaryprotection), listSecondary);
        } else if (view.getId() == R.id.lly_second_delay) {
            ShowDialog(getString(R.string.txt_Secondaryoverdelay), listSecondaryDelay);
        } else if (view.getId() == R.id.lly_short_protection) {
            ShowDialog(getString(R.string.txt_Shortcircuitprotection), listShortValue);
        } else if (view.getId() == R.id.lly_short_delay) {
            ShowDialog(getString(R.string.txt_Shortcircuitprotectiondelay), listShortDelay);
        }
    }

    private void ShowDialog(String title, List<BottomSelectBeanGrenergy> list) {
        MyBottomSheetDialogGrenergy myBottomSheetDialog = new MyBottomSheetDialogGrenergy(getActivity(), title, list);
        myBottomSheetDialog.setBottomItemListener(new GrenergyBottomSheetListAdapter.BottomItemListener() {
            @Override
            public void onClickCheck(View view, int position, boolean check) {
                // The loading view hides only when the chain ends: in closeFactoryResponse or in a
                // fail callback.
                showTheLoading();
                if (title.equals(getString(R.string.txt_Secondaryprotection))) {
                    ocIndex = position;
                    // Register 40 (0x28) takes the threshold index in bits 4-7 and the delay index
                    // in bits 0-3, the same layout as decoded from byte 4. The other half is the
                    // value last read or picked. Example: index 2 with delay 3 gives 0x23, which
                    // is 35.
                    int ocsetIndex = (ocIndex << 4) + ocdelayed;
                    paramSetEntity.setParams(40, 1, HexConvertGrenergy.intToBytes(ocsetIndex));
                    // Only factory mode is sent here. The register write itself goes out later,
                    // from the 32000 message.
                    BluetoothUtil_V1.getInstance().send(factoryModeCMDEntity);
                    // The row text changes here, before any reply. The fail callbacks only show a
                    // message.
                    mTvSecondaryprotection.setText(Integer.toString(icTypeCMD.ocArray[position]));

                } else if (title.equals(getString(R.string.txt_Secondaryoverdelay))) {
                    ocdelayed = position;
                    int ocdelaysetIndex = (ocIndex << 4) + ocdelayed;
                    paramSetEntity.setParams(40, 1, HexConvertGrenergy.intToBytes(ocdelaysetIndex));
                    BluetoothUtil_V1.getInstance().send(factoryModeCMDEntity);
                    if (BleUtils.isZero(icTypeCMD.ocDelayArray[position])) {
                        mTvSecondaryDelay.setText(BleUtils.replaceZero(icTypeCMD.ocDelayArray[position]));
                    } else
                        mTvSecondaryDelay.setText(Float.toString(icTypeCMD.ocDelayArray[position]));
                } else if (title.equals(getString(R.string.txt_Shortcircuitprotection))) {
                    scIndex = position;
                    // Register 41 (0x29) takes the short-circuit index in bits 4-6 and the delay
                    // index in bits 0-3. Bit 7 is kept as read: set when isDouble is not. For
                    // example, index 3, delay 1 and the bit set give 0xB1.
                    int secondaryBit=isDouble?0:0x80;
                    int scsetIndex = (scIndex << 4) | scDelayedIndex|secondaryBit;
                    paramSetEntity.setParams(41, 1, HexConvertGrenergy.intToBytes(scsetIndex));
                    BluetoothUtil_V1.getInstance().send(factoryModeCMDEntity);
                    mTvShortprotection.setText(Integer.toString(icTypeCMD.scArray[position]));
                } else if (title.equals(getString(R.string.txt_Shortcircuitprotectiondelay))) {
                    scDelayedIndex = position;
                    int secondaryBit=isDouble?0:0x80;
                    // Same packing as the short-circuit branch, with the new delay index. Example:
                    // short index 2, delay 5 and isDouble true give 0x25.
                    int scdelaysetIndex = (scIndex << 4) | scDelayedIndex|secondaryBit;
                    paramSetEntity.setParams(41, 1, HexConvertGrenergy.intToBytes(scdelaysetIndex));
                    BluetoothUtil_V1.getInstance().send(factoryModeCMDEntity);
                    if (BleUtils.isZero(icTypeCMD.scDelayArray[position])) {
                        mTvShortprotectionDelay.setText(BleUtils.replaceZero(icTypeCMD.scDelayArray[position]));
                    } else
                        mTvShortprotectionDelay.setText(Float.toString(icTypeCMD.scDelayArray[position]));
                }
            }
        });
        myBottomSheetDialog.show();
    }

    /**
     * Last step. Both outcomes hide the loading view, and the message reports whether closing
     * factory mode succeeded.
     */
    private GrenergyICMDResponse closeFactoryResponse = new GrenergyICMDResponse() {
        @Override
        public void success(GrenergyBMSCommandEntityGrenergy cmdEntity, int code) {
            hideTheLoading();
            showMsg(getString(R.string.txt_Setsuccessfully));

        }

        @Override
        public void fail(GrenergyBMSCommandEntityGrenergy cmdEntity, int code) {
            hideTheLoading();
            showMsg(getString(R.string.txt_Settingfailed));

        }
    };


    /**
     * First step. On success it posts 32000 rather than sending the write directly, so the write
     * goes out from timeHandler's thread.
     */
    private GrenergyICMDResponse factoryResponse = new GrenergyICMDResponse() {
        @Override
        public void success(GrenergyBMSCommandEntityGrenergy cmdEntity, int code) {
            //工厂模式已开启，发送写参数命令
            timeHandler.sendEmptyMessage(32000);
        }

        @Override
        public void fail(GrenergyBMSCommandEntityGrenergy cmdEntity, int code) {
            hideTheLoading();
            showMsg(getString(R.string.txt_Settingfailed));
        }
    };


    /**
     * 31000 is posted only on success. A fail ends the chain with the failure message.
     */
    private GrenergyICMDResponse paramSetResponse = new GrenergyICMDResponse() {
        @Override
        public void success(GrenergyBMSCommandEntityGrenergy cmdEntity, int code) {
            //发送关闭工厂模式命令
            timeHandler.sendEmptyMessage(31000);
        }

        @Override
        public void fail(GrenergyBMSCommandEntityGrenergy cmdEntity, int code) {
            hideTheLoading();
            showMsg(getString(R.string.txt_Settingfailed));

        }
    };

    /**
     * Both outcomes post 30020, which matches no handler case. A fail also hides the loading view,
     * although register reads may still be pending.
     */
    private GrenergyICMDResponse icTypeResponse = new GrenergyICMDResponse() {
        @Override
        public void success(GrenergyBMSCommandEntityGrenergy cmdEntity, int code) {
            timeHandler.sendEmptyMessage(30020);
        }

        @Override
        public void fail(GrenergyBMSCommandEntityGrenergy cmdEntity, int code) {
            hideTheLoading();
            timeHandler.sendEmptyMessage(30020);
        }
    };

    private GrenergyICMDResponse paramsResponse = new GrenergyICMDResponse() {
        @Override
        public void success(GrenergyBMSCommandEntityGrenergy cmdEntity, int code) {
            GrenergyBMSParamsCMDEntityGrenergy paramsCMD = (GrenergyBMSParamsCMDEntityGrenergy) cmdEntity;
            // The code works out to byte 1 read unsigned. Example: a byte 1 of 0x28 (40) posts
            // 30040, the SCEntity case.
            int cmdReturn = (((cmdEntity.returnContent[0] << 8) & 0xff) + (cmdEntity.returnContent[1] & 0xff));
            Log.i(TAG, "params return :" + paramsCMD.cmdStart + "   " + cmdReturn + "  " + HexConvertGrenergy.byte2HexStr(cmdEntity.returnContent, cmdEntity.returnContent.length));
            // checkProcess runs right after the post, so the loading view can hide before the last
            // decode has run.
            timeHandler.sendEmptyMessage(cmdReturn + 30000);
            checkProcess();
        }

        @Override
        public void fail(GrenergyBMSCommandEntityGrenergy cmdEntity, int code) {
            // A failed read still counts down so the loading view can hide. Its handler case never
            // runs, and its views keep their earlier text.
            checkProcess();

        }
    };


    private void checkProcess() {
        paramProcess--;
        if (paramProcess == 0)
            hideTheLoading();
    }
    /**
     * Builds a JSON snapshot of the shown settings. The six overcurrent values and the recovery
     * delay are parsed from view text. The level-2 and short-circuit fields are raw indices, not
     * array values. Double.parseDouble throws NumberFormatException if a view holds empty or
     * non-numeric text, for example before the reads are decoded.
     */
    public JSONObject toElectricJson() throws JSONException {
        JSONObject json_current = new JSONObject();
        json_current.put("occhg", Double.parseDouble(mTvCharCurrentProtection.getText().toString().trim()));
        json_current.put("chargeOvercurrentDelay", Double.parseDouble(mTvCharCurrentDelay.getText().toString().trim()));
        json_current.put("chargeOvercurrentRecoverDelay", Double.parseDouble(mTvCharCurrentRecoveryDelay.getText().toString().trim()));
        json_current.put("dischargeOvercurrentProtect", Double.parseDouble(mTvDischargeProtection.getText().toString().trim()));

        json_current.put("dischargeOvercurrentDelay", Double.parseDouble(mTvDischargeDelay.getText().toString().trim()));
        json_current.put("dischargeOvercurrentRecoverDelay", Double.parseDouble(mTvDischargeRecoveryDelay.getText().toString().trim()));

        // 1 when isDouble is true, which happens when bit 7 of register 0x29 was read clear. This
        // is the opposite of the switch's checked state.
        json_current.put("level2OvercurrentProtectV", isDouble?1:0);
        json_current.put("level2OvercurrentProtect", ocIndex);
        json_current.put("leve2OvercurrentDelay", ocdelayed);
        json_current.put("shortcircuiProtect", scIndex);
        json_current.put("shortcircuiProtectDelay", scDelayedIndex);
        json_current.put("shortcircuiProtectRecoverDelay", Double.parseDouble(mTvShortRecoveryDelay.getText().toString().trim()));
        return json_current;
    }
    /**
     * These indices are decoded in the 30040 case and clamped to their arrays. Picks in
     * onClickCheck overwrite them, and each register write packs the pair that shares that
     * register.
     */
    private int ocdelayed;//二级过流保护延时时间

    private int scIndex;//短路保护阀值
    private int scDelayedIndex;//短路保护延时时间

    private int ocIndex;//二级过流保护阀值

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusMsg(EventBusMsgGrenergy msg) {
    }

    @Override
    protected boolean useTheEventBus() {
        return true;
    }


}
