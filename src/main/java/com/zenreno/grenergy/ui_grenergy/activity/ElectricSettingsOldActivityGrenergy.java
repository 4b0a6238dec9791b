/*
 * Reads and writes a battery management system's current-protection settings over Bluetooth:
 * charge and discharge over-current thresholds and delays, a sense resistor value, the '8' group
 * of secondary over-current and short-circuit values, and the '9' short-circuit release time.
 * Every exchange is wrapped in factory mode. The screen first sends the factory-mode command, and
 * its first success builds and sends the read commands in getOldParams; their seven responses,
 * success or failure, count paramProcess down to zero, and then factory mode is closed. Each read
 * result is posted to timeHandler as message 1 and shown according to its command character. A set
 * button validates its field, stores a 3200x code with setNextMsg and reopens factory mode;
 * factoryResponse posts that code, the handler sends the write, and paramSetResponse posts 31000
 * to close factory mode again.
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
import com.zenreno.grenergy.app.ConstantGrenergy;
import com.zenreno.grenergy.entity.BottomSelectBeanGrenergy;
import com.zenreno.grenergy.entity.GrenergyBMSBatchExecCMDEntityGrenergy;
import com.zenreno.grenergy.entity.GrenergyBMSCloseFactoryModeCMDEntityGrenergy;
import com.zenreno.grenergy.entity.GrenergyBMSCommandEntityGrenergy;
import com.zenreno.grenergy.entity.GrenergyBMSFactoryModeCMDEntityGrenergy;
import com.zenreno.grenergy.entity.GrenergyBMSParamsCMDEntityGrenergy;
import com.zenreno.grenergy.entity.GrenergyBleCommandGrenergy;
import com.zenreno.grenergy.entity.GrenergyICMDResponse;
import com.zenreno.grenergy.entity.ParamFormatGrenergy;
import com.zenreno.grenergy.eventbus.EventBusMsgGrenergy;
import com.zenreno.grenergy.ui_grenergy.base.BaseActivity;
import com.zenreno.grenergy.util.BleUtils;
import com.zenreno.grenergy.util.BluetoothUtil_V1;
import com.zenreno.grenergy.util.HardDSGFormat;
import com.zenreno.grenergy.util.HardTimeFormat;
import com.zenreno.grenergy.util.HexConvertGrenergy;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Gives BaseActivity its layout and setup hooks. Its views are changed only from timeHandler or
 * from click handlers, so all view work stays on the main thread.
 */
public class ElectricSettingsOldActivityGrenergy extends BaseActivity {
    /**
     * Also written to the static BluetoothUtil_V1.QueueTag in initTheData.
     */
    private final static String TAG = ElectricSettingsOldActivityGrenergy.class.getName();

    private FrameLayout flTopBack;
    private ImageView ivTopBack;
    private TextView tvTopTitle;
    private TextView tvTopTitleR;
    private RelativeLayout llyTopTitleBg;


    /**
     * Rows and labels that show values read from the device. Several labels are overwritten with
     * the user's input as soon as a write is sent, before any reply arrives.
     */
    private LinearLayout llyTwoElectric;
    private TextView tvTwoElectric;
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
    /**
     * A Switch despite its name. When checked it selects the _1 current tables, and 32007 writes
     * its state as 1.0f or 0.0f into mDoubleHardValCmd.
     */
    private Switch mTvSecondaryprotectionvalue;
    private TextView mTvSecondaryprotection;
    private TextView mTvSecondaryDelay;

    /**
     * These labels also act as state. The range switch finds table indices by matching the text of
     * mTvSecondaryprotection and mTvShortprotection, and 32008 writes the text of
     * mTvShortRecoveryDelay.
     */
    private TextView mTvShortprotection;
    private TextView mTvShortprotectionDelay;
    private TextView mTvShortRecoveryDelay;

    /**
     * Input fields. The handler parses them again when it builds the write, after the factory-mode
     * reply, so their text must still hold the checked value at that point. Each field is cleared
     * once its write has been sent.
     */
    private EditText mEdCharCurrentProtection;
    private EditText mEdCharCurrentDelay;
    private EditText mEdCharCurrentRecoveryDelay;
    private EditText mEdDischargeProtection;
    private EditText mEdDischargeDelay;
    private EditText mEdDischargeRecoveryDelay;
    private EditText mEdShortRecoveryDelay;

    /**
     * These are only bound here. onClickElectric dispatches on view ids, including
     * tv_set_ShortRecoveryDelay, which has no field.
     */
    private TextView mTvSetCharCurrentProtection;
    private TextView mTvSetCharCurrentDelay;
    private TextView mTvSetCharCurrentRecoveryDelay;
    private TextView mTvSetDischargeProtection;
    private TextView mTvSetDischargeDelay;
    private TextView mTvSetDischargeRecoveryDelay;

    /**
     * Copies the switch state at its last accepted toggle. 32007 reads the switch itself, not this
     * flag.
     */
    private boolean isDouble = false;
    /**
     * Must equal the number of send calls in getOldParams, which is seven. Each commonCMDResponse
     * callback lowers it by one, and factory mode closes at zero. If a read is added there without
     * raising this count, factory mode closes before that read returns. If one is removed, factory
     * mode never closes.
     */
    private int paramProcess = 7;
    private float detectionResistance = 0.000f ;

    /**
     * This one entity is reused for every write. setNextMsg stores the handler code that its next
     * success should post.
     */
    private GrenergyBMSFactoryModeCMDEntityGrenergy factoryModeCMDEntity;
    private GrenergyBMSCloseFactoryModeCMDEntityGrenergy closeFactoryModeCMDEntity;
    /**
     * Built once in getOldParams. They stay null until the first factory-mode success, and that
     * null is how factoryResponse tells the opening read pass apart from later writes.
     */
    private GrenergyBMSBatchExecCMDEntityGrenergy mChgOverCurrentCMD, mDisOverCurrentCMD,
            mChgOCReleaseCMD, mChgOCReleaseDelayCMD, mDisOCReleaseCMD, mDisOCReleaseDelayCMD, mSenseResistorCMD,
            mHardDSGOverCurrentCMD, mHardDSGOCDelayCMD, mDoubleHardValCmd, mHardDisOverCurrentCMD,
            mHardDisOCDelayCMD, mHardCellOVDelayCMD, mHardCellLVDelayCMD, mSCReleaseTimeCMD;
    private boolean inputInRange;

    /**
     * Positions in the tables below. ocIndex indexes hardDISCurrentArray, scIndex indexes
     * hardDSGCurrentArray, ocDelayIndex indexes hardDISCurrentDelayArray (0–7), and scDelayedIndex
     * indexes hardDSGCurrentDelayArray (0–3). They are loaded from tagVal in the '8' read and
     * written back in 32007.
     */
    private int scIndex,ocIndex,ocDelayIndex,scDelayedIndex ;
    /**
     * Short-circuit current labels, produced by getIntToString from a HardDSGFormat table divided
     * by the sense resistor value. The _0 or _1 table is used depending on the switch.
     */
    private List<String> hardDSGCurrentArray;
    /**
     * Short-circuit delay choices. In 32007, scDelayedIndex 2 picks "200", which is written as
     * 200.0f.
     */
    private String[] hardDSGCurrentDelayArray = new String[]{"70", "100", "200", "400"};
    /**
     * Secondary over-current labels, built the same way as hardDSGCurrentArray and swapped
     * together with it.
     */
    private List<String> hardDISCurrentArray;
    /**
     * Secondary delay choices. In 32007, ocDelayIndex 3 picks "80", which is written as 80.0f.
     */
    private String[] hardDISCurrentDelayArray = new String[]{"8", "20", "40", "80", "160", "320", "640", "1280"};

    @Override
    protected int attachLayoutRes() {
        return R.layout.grenergy_v2_activity_electric_setting;
    }

    @Override
    protected void initTheView(Bundle savedInstanceState) {

        flTopBack = super.findViewById(R.id.fl_top_back);
        ivTopBack = super.findViewById(R.id.iv_top_back);
        tvTopTitle = super.findViewById(R.id.tv_top_title);
        tvTopTitleR = super.findViewById(R.id.tv_top_title_r);
        ivTopBack.setBackground(getDrawable(R.drawable.ic_top_back));
        llyTopTitleBg = super.findViewById(R.id.lly_top_title_bg);
        // The title text comes from the launching intent's KEY_Activity_Title extra.
        super.setTheTitle(this.getIntent().getStringExtra(ConstantGrenergy.KEY_Activity_Title), "", this.flTopBack, this.tvTopTitle, this.tvTopTitleR);
        flTopBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });


        llyTwoElectric = super.findViewById(R.id.lly_two_electric);
        tvTwoElectric = super.findViewById(R.id.tv_two_electric);
        llyShortProtection = super.findViewById(R.id.lly_short_protection);
        llyShortDelay = super.findViewById(R.id.lly_short_delay);
        mLlySecondProtection = super.findViewById(R.id.lly_second_protection);
        mLlySecondDelay = super.findViewById(R.id.lly_second_delay);
        mTvCharCurrentProtection = super.findViewById(R.id.tv_CharCurrentProtection);
        mTvCharCurrentDelay = super.findViewById(R.id.tv_CharCurrentDelay);
        mTvCharCurrentRecoveryDelay = super.findViewById(R.id.tv_CharCurrentRecoveryDelay);
        mTvDischargeProtection = super.findViewById(R.id.tv_DischargeProtection);
        mTvDischargeDelay = super.findViewById(R.id.tv_DischargeDelay);
        mTvDischargeRecoveryDelay = super.findViewById(R.id.tv_DischargeRecoveryDelay);
        mTvSecondaryprotectionvalue = super.findViewById(R.id.tv_Secondaryprotectionvalue);
        mTvSecondaryprotection = super.findViewById(R.id.tv_Secondaryprotection);
        mTvSecondaryDelay = super.findViewById(R.id.tv_SecondaryDelay);
        mTvShortprotection = super.findViewById(R.id.tv_Shortprotection);
        mTvShortprotectionDelay = super.findViewById(R.id.tv_ShortprotectionDelay);
        mTvShortRecoveryDelay = super.findViewById(R.id.tv_ShortRecoveryDelay);
        mEdCharCurrentProtection = super.findViewById(R.id.ed_CharCurrentProtection);
        mEdCharCurrentDelay = super.findViewById(R.id.ed_CharCurrentDelay);
        mEdCharCurrentRecoveryDelay = super.findViewById(R.id.ed_CharCurrentRecoveryDelay);
        mEdDischargeProtection = super.findViewById(R.id.ed_DischargeProtection);
        mEdDischargeDelay = super.findViewById(R.id.ed_DischargeDelay);
        mEdDischargeRecoveryDelay = super.findViewById(R.id.ed_DischargeRecoveryDelay);
        mEdShortRecoveryDelay = super.findViewById(R.id.ed_ShortRecoveryDelay);


        mTvSetCharCurrentProtection = super.findViewById(R.id.tv_set_CharCurrentProtection);
        mTvSetCharCurrentDelay = super.findViewById(R.id.tv_set_CharCurrentDelay);
        mTvSetCharCurrentRecoveryDelay = super.findViewById(R.id.tv_set_CharCurrentRecoveryDelay);
        mTvSetDischargeProtection = super.findViewById(R.id.tv_set_DischargeProtection);
        mTvSetDischargeDelay = super.findViewById(R.id.tv_set_DischargeDelay);
        mTvSetDischargeRecoveryDelay = super.findViewById(R.id.tv_set_DischargeRecoveryDelay);


        // Registered before the send below, so the first reply finds its callback in place.
        factoryModeCMDEntity = new GrenergyBMSFactoryModeCMDEntityGrenergy();
        factoryModeCMDEntity.setCmdResponse(factoryResponse);

        closeFactoryModeCMDEntity = new GrenergyBMSCloseFactoryModeCMDEntityGrenergy();
        closeFactoryModeCMDEntity.setCmdResponse(closeFactoryResponse);

        // Starts the read pass. mChgOverCurrentCMD is still null here, so the first success runs
        // getOldParams.
        BluetoothUtil_V1.getInstance().send(factoryModeCMDEntity);



    }

    @Override
    protected void initTheData() {

        // QueueTag is static, so this value stays until another screen replaces it.
        BluetoothUtil_V1.QueueTag = TAG;
        // With no connected device, the method returns before showTheLoading, so no loading view
        // appears.
        if (BluetoothUtil_V1.getInstance().getBleDevice() == null) {
            return;
        }
        showTheLoading();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops all pending messages, so a queued read result, write code or 31000 is not handled
        // after the screen is gone.
        if (timeHandler != null) {
            timeHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Marks only items whose id equals itemId as selected and clears the rest. The given list is
     * changed in place and returned.
     */
    private List<BottomSelectBeanGrenergy> refreshList( List<BottomSelectBeanGrenergy> userList,int itemId){
        for (int j = 0; j <userList.size() ; j++) {
            if( userList.get(j).getItemid() == itemId){
                userList.get(j).setItemSelect( true);
            }else {
                userList.get(j).setItemSelect(false);
            }
        }
        return userList;
    }
    /**
     * Click handler for the switch and the seven set buttons, dispatched on view id. Each set
     * branch follows one pattern. An empty field hides loading and asks for input. An out-of-range
     * value shows the allowed range and clears the field. An in-range value shows loading, stores
     * code 32001–32006 or 32008 in factoryModeCMDEntity and sends it, and timeHandler builds the
     * actual write once factory mode is confirmed.
     */
    public void onClickElectric(View view) {

        // The switch changes which current tables apply. The present selections are located by
        // text in the old tables, then the same indices are shown from the new tables. If a text
        // is not found, the index kept is the last one (the '8' read's at start). Both tables are
        // null until the first '8' read result arrives; until then the switch goes back and
        // nothing is written.
        if (view.getId() == R.id.tv_Secondaryprotectionvalue) {
            if (hardDISCurrentArray == null) {
                mTvSecondaryprotectionvalue.setChecked(!mTvSecondaryprotectionvalue.isChecked());
                return;
            }
            // The Switch has already toggled by the time its click handler runs, so this is the
            // newly chosen state.
            isDouble = mTvSecondaryprotectionvalue.isChecked() ;
            for (int i = 0; i <hardDISCurrentArray.size() ; i++) {
                if(mTvSecondaryprotection.getText().toString().trim().equals(hardDISCurrentArray.get(i))){
                    ocIndex = i ;
                    break;
                }
            }

            for (int i = 0; i <hardDSGCurrentArray.size() ; i++) {
                if(mTvShortprotection.getText().toString().trim().equals(hardDSGCurrentArray.get(i))){
                    scIndex = i ;
                    break;
                }
            }

            // The checked state picks the _1 tables and the unchecked state picks the _0 tables,
            // both scaled by the same sense resistor value.
            if(isDouble){
                hardDISCurrentArray = Arrays.asList(getIntToString(HardDSGFormat.hardDISCurrentArray_1, mSenseResistorCMD.val));
                hardDSGCurrentArray = Arrays.asList(getIntToString(HardDSGFormat.hardDSGCurrentArray_1, mSenseResistorCMD.val));
            }else {
                hardDISCurrentArray = Arrays.asList(getIntToString(HardDSGFormat.hardDISCurrentArray_0, mSenseResistorCMD.val));
                hardDSGCurrentArray = Arrays.asList(getIntToString(HardDSGFormat.hardDSGCurrentArray_0, mSenseResistorCMD.val));
            }
            // The same position is shown from the new table, so the label changes to what that
            // index means under the other range.
            mTvSecondaryprotection.setText(hardDISCurrentArray.get(ocIndex));
            mTvShortprotection.setText(hardDSGCurrentArray.get(scIndex));

            // This branch shows no loading view, unlike the set buttons. 32007 builds the whole
            // '8' write from the indices and the switch.
            factoryModeCMDEntity.setNextMsg(32007);
            BluetoothUtil_V1.getInstance().send(factoryModeCMDEntity);
            return;
        }

        // Charge over-current. The allowed range is 10000–32760, and 32001 later divides the value
        // by 10, so 15000 is written as 1500.
        if (view.getId() == R.id.tv_set_CharCurrentProtection) {
            if(!mEdCharCurrentProtection.getText().toString().trim().equals("")){
                // The call receives 32760 and 10000, the two ends of the range named in the
                // failure message.
                inputInRange = GrenergyBleCommandGrenergy.IsInputProtect(Integer.parseInt(mEdCharCurrentProtection.getText().toString().trim()),32760,10000);
                if(inputInRange) {
                    showTheLoading();
                    factoryModeCMDEntity.setNextMsg(32001);
                    BluetoothUtil_V1.getInstance().send(factoryModeCMDEntity);
                }else{
                    // txt_setrangebetween is a format string that takes the range text.
                    showDefaultMsg(String.format(getResources().getString(R.string.txt_setrangebetween), "10000~32760"));
                    mEdCharCurrentProtection.setText("");
                }
            }else {
                hideTheLoading();
                showMsg(getString(R.string.txt_inputparametersmodify));
            }
        } else if (view.getId() == R.id.tv_set_CharCurrentDelay) {
            if(!mEdCharCurrentDelay.getText().toString().trim().equals("")){
                // Delay fields accept 2–255. Their failure message names no numbers.
                inputInRange = GrenergyBleCommandGrenergy.IsInputProtect(Integer.parseInt(mEdCharCurrentDelay.getText().toString().trim()),255,2);

                if(inputInRange) {
                    showTheLoading();
                    factoryModeCMDEntity.setNextMsg(32002);
                    BluetoothUtil_V1.getInstance().send(factoryModeCMDEntity);
                }else {
                    showDefaultMsg(getString(R.string.txt_setvaluerange));
                    mEdCharCurrentDelay.setText("");
                }
            }else {
                hideTheLoading();
                showMsg(getString(R.string.txt_inputparametersmodify));
            }
        } else if (view.getId() == R.id.tv_set_CharCurrentRecoveryDelay) {
            if(!mEdCharCurrentRecoveryDelay.getText().toString().trim().equals("")){
                inputInRange = GrenergyBleCommandGrenergy.IsInputProtect(Integer.parseInt(mEdCharCurrentRecoveryDelay.getText().toString().trim()),255,2);

                if(inputInRange) {
                    showTheLoading();
                    factoryModeCMDEntity.setNextMsg(32003);
                    BluetoothUtil_V1.getInstance().send(factoryModeCMDEntity);
                }else {
                    showDefaultMsg(getString(R.string.txt_setvaluerange));
                    mEdCharCurrentRecoveryDelay.setText("");
                }
            }else {
                hideTheLoading();
                showMsg(getString(R.string.txt_inputparametersmodify));
            }
        } else if (view.getId() == R.id.tv_set_DischargeProtection) {
            if(!mEdDischargeProtection.getText().toString().trim().equals("")){
                // The check parses with StrTransInt, while 32004 parses the same text with
                // Integer.parseInt. The bounds -10000 and -32760 mean only negative input passes.
                inputInRange = GrenergyBleCommandGrenergy.IsInputProtect(GrenergyBleCommandGrenergy.StrTransInt(mEdDischargeProtection.getText().toString().trim()),-10000,-32760);

                if(inputInRange) {
                    showTheLoading();
                    factoryModeCMDEntity.setNextMsg(32004);
                    BluetoothUtil_V1.getInstance().send(factoryModeCMDEntity);
                }else {
                    showDefaultMsg(String.format(getResources().getString(R.string.txt_setrangebetween), "-10000~-32760"));
                    mEdDischargeProtection.setText("");
                }
            }else {
                hideTheLoading();
                showMsg(getString(R.string.txt_inputparametersmodify));
            }
        } else if (view.getId() == R.id.tv_set_DischargeDelay) {
            if(!mEdDischargeDelay.getText().toString().trim().equals("")){
                inputInRange = GrenergyBleCommandGrenergy.IsInputProtect(Integer.parseInt(mEdDischargeDelay.getText().toString().trim()),255,2);

                if(inputInRange) {
                    showTheLoading();
                    factoryModeCMDEntity.setNextMsg(32005);
                    BluetoothUtil_V1.getInstance().send(factoryModeCMDEntity);
                }else {
                    showDefaultMsg(getString(R.string.txt_setvaluerange));
                    mEdDischargeDelay.setText("");
                }
            }else {
                hideTheLoading();
                showMsg(getString(R.string.txt_inputparametersmodify));
            }
        } else if (view.getId() == R.id.tv_set_DischargeRecoveryDelay) {
            if(!mEdDischargeRecoveryDelay.getText().toString().trim().equals("")){
                inputInRange = GrenergyBleCommandGrenergy.IsInputProtect(Integer.parseInt(mEdDischargeRecoveryDelay.getText().toString().trim()),255,2);

                if(inputInRange) {
                    showTheLoading();
                    factoryModeCMDEntity.setNextMsg(32006);
                    BluetoothUtil_V1.getInstance().send(factoryModeCMDEntity);
                }else {
                    showDefaultMsg(getString(R.string.txt_setvaluerange));
                    mEdDischargeRecoveryDelay.setText("");
                }
            }else {
                hideTheLoading();
                showMsg(getString(R.string.txt_inputparametersmodify));
            }
        }
        else if (view.getId() == R.id.tv_set_ShortRecoveryDelay) {
            // Short-circuit release delay, which also accepts 2–255. Unlike the other branches,
            // the label is updated here, because 32008 reads its value from that label.
            if(!mEdShortRecoveryDelay.getText().toString().trim().equals("")){
                inputInRange = GrenergyBleCommandGrenergy.IsInputProtect(Integer.parseInt(mEdShortRecoveryDelay.getText().toString().trim()),255,2);
                if(inputInRange) {
                    showTheLoading();
                    // The display is updated before any reply arrives; case 32008 writes what it
                    // shows.
                    factoryModeCMDEntity.setNextMsg(32008);
                    BluetoothUtil_V1.getInstance().send(factoryModeCMDEntity);
                    mTvShortRecoveryDelay.setText( mEdShortRecoveryDelay.getText().toString().trim());
                    mEdShortRecoveryDelay.setText("");
                }else {
                    showDefaultMsg(getString(R.string.txt_setvaluerange));
                    mEdShortRecoveryDelay.setText("");
                }
            }else {
                hideTheLoading();
                showMsg(getString(R.string.txt_inputparametersmodify));
            }
        }
    }

    /**
     * Called once for every read callback, success or failure, so a failed read still counts
     * toward closing factory mode. At zero it hides loading and sends the close command.
     */
    private void checkProcess() {
        paramProcess--;
        if (paramProcess == 0) {
            hideTheLoading();
            BluetoothUtil_V1.getInstance().send(closeFactoryModeCMDEntity);
        }
    }

    /**
     * Built in a field initializer with the no-argument Handler constructor, so it runs on the
     * looper of the thread that creates the activity (the main thread). Codes: 1 carries a read
     * result, 31000 closes factory mode after a write, and 32001–32008 build one write each.
     */
    Handler timeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1:
                    // msg.obj is the entity that commonCMDResponse received.
                    GrenergyBMSBatchExecCMDEntityGrenergy readEntity = (GrenergyBMSBatchExecCMDEntityGrenergy) msg.obj;
                    switch (readEntity.cmd) {
                        case '(':  //对应蓝牙的 '('
                            // showVal is the value formatted by the entity's own converters, here
                            // the signed two-byte value with unit scaling.
                            mTvCharCurrentProtection.setText(BleUtils.replaceZero(readEntity.showVal));
                            break;
                        case ')':  //对应蓝牙的 ')'
                            mTvDischargeProtection.setText(BleUtils.replaceZero(readEntity.showVal));
                            break;
                        case ',': //对应蓝牙的 ','
                            // readEntity is mSenseResistorCMD in this case. The current
                            // tables are divided by mSenseResistorCMD.val directly, not by this
                            // copy.
                            detectionResistance = mSenseResistorCMD.val ;
                            break;

                        case '?': //对应蓝牙的 '?'
                            mTvDischargeDelay.setText(BleUtils.replaceZero(readEntity.showVal));
                            // The '?' reply carries two values. showVal gives the delay, and byte
                            // 5 of the raw reply, read as unsigned, gives the recovery delay; for
                            // example, 0x1E shows "30".
                            byte[] disDelaySrc = readEntity.getResponseSrcDatas();
                            mTvDischargeRecoveryDelay.setText((disDelaySrc[5] & 0xff) + "");
                            break;

                        case '>': //对应蓝牙的 '>'
                            mTvCharCurrentDelay.setText(BleUtils.replaceZero(readEntity.showVal));
                            byte[] chgDelaySrc = readEntity.getResponseSrcDatas();
                            // Same split as '?', for the '>' pair.
                            mTvCharCurrentRecoveryDelay.setText((chgDelaySrc[5] & 0xff) + "");
                            break;

                        case '8': //对应蓝牙的 '8'
                            // Only the value 1 checks the switch. Any other value leaves it as it
                            // is.
                            if(mDoubleHardValCmd.val == 1 ){
                                mTvSecondaryprotectionvalue.setChecked( true);
                            }

                            // The val 1 read also selects the _1 tables, so the tables match the
                            // switch state set just above.
                            if(mDoubleHardValCmd.val == 1 ){
                                hardDISCurrentArray = Arrays.asList(getIntToString(HardDSGFormat.hardDISCurrentArray_1, mSenseResistorCMD.val));
                                hardDSGCurrentArray = Arrays.asList(getIntToString(HardDSGFormat.hardDSGCurrentArray_1, mSenseResistorCMD.val));
                            }else {
                                hardDISCurrentArray = Arrays.asList(getIntToString(HardDSGFormat.hardDISCurrentArray_0, mSenseResistorCMD.val));
                                hardDSGCurrentArray = Arrays.asList(getIntToString(HardDSGFormat.hardDSGCurrentArray_0, mSenseResistorCMD.val));
                            }

                            // The only '8' entity sent by getOldParams is mHardDSGOCDelayCMD, so
                            // readEntity is that one. The other three labels come from the sibling
                            // entities that were passed to its HardDSGFormat.
                            mTvShortprotectionDelay.setText(BleUtils.replaceZero(readEntity.showVal));
                            mTvSecondaryprotection.setText(BleUtils.replaceZero((int) mHardDisOverCurrentCMD.val));
                            mTvSecondaryDelay.setText(BleUtils.replaceZero(mHardDisOCDelayCMD.showVal));
                            mTvShortprotection.setText(BleUtils.replaceZero((int) mHardDSGOverCurrentCMD.val));
                            // The range switch writes these indices back with only the range flag
                            // changed.
                            ocIndex = Integer.parseInt(mHardDisOverCurrentCMD.tagVal);
                            ocDelayIndex = Integer.parseInt(mHardDisOCDelayCMD.tagVal);
                            scIndex = Integer.parseInt(mHardDSGOverCurrentCMD.tagVal);
                            scDelayedIndex = Integer.parseInt(mHardDSGOCDelayCMD.tagVal);
                            // Logs the raw '8' reply as hex for debugging; it does not change the
                            // display.
                            byte[] srcDatas = readEntity.getResponseSrcDatas();
                            String strResult=HexConvertGrenergy.byte2HexStr(srcDatas,srcDatas.length);
                            Log.d("bms_debug","" + readEntity.showVal+" -- 0x38 指令反馈 : "+strResult);
                            break;

                        case '9': //对应蓝牙的 '9'
                            // readEntity is mSCReleaseTimeCMD, the only '9' entity that is sent.
                            mTvShortRecoveryDelay.setText(BleUtils.replaceZero(readEntity.showVal));
                            byte[] hardTimeSrc = readEntity.getResponseSrcDatas();
                            String hardTimeHex=HexConvertGrenergy.byte2HexStr(hardTimeSrc,hardTimeSrc.length);
                            Log.d("bms_debug","" + readEntity.showVal+" -- 0x39 指令反馈 : "+hardTimeHex);
                            break;
                    }
                    break;
                // Posted by paramSetResponse after every write, success or failure, so factory
                // mode is closed once per write.
                case 31000:
                    BluetoothUtil_V1.getInstance().send(closeFactoryModeCMDEntity);
                    break;
                case 32001:
                    // Integer division before writing: 12345 becomes 1234. The label shows the
                    // full value as entered.
                    int nCharOverCurrent = Integer.parseInt(mEdCharCurrentProtection.getText().toString().trim());
                    // Switching the response to paramSetResponse keeps write replies away from
                    // commonCMDResponse, so checkProcess and the message 1 display path are not
                    // triggered.
                    mChgOverCurrentCMD.setWriteMode();
                    mChgOverCurrentCMD.setContent(nCharOverCurrent/10);
                    mChgOverCurrentCMD.setCmdResponse(paramSetResponse);
                    BluetoothUtil_V1.getInstance().send(mChgOverCurrentCMD);
                    mTvCharCurrentProtection.setText(mEdCharCurrentProtection.getText().toString().trim());
                    mEdCharCurrentProtection.setText("");
                    break;
                case 32002:
                    // The delay is written as a decimal string, for example "30".
                    int nChgDelay = Integer.parseInt(mEdCharCurrentDelay.getText().toString().trim());
                    mChgOCReleaseDelayCMD.setWriteMode();
                    mChgOCReleaseDelayCMD.setContent(nChgDelay+"");
                    mChgOCReleaseDelayCMD.setCmdResponse(paramSetResponse);
                    BluetoothUtil_V1.getInstance().send(mChgOCReleaseDelayCMD);
                    mTvCharCurrentDelay.setText(mEdCharCurrentDelay.getText().toString().trim());
                    mEdCharCurrentDelay.setText("");
                    break;
                case 32003:
                    // The recovery value is set on mChgOCReleaseCMD, but the write goes through
                    // its relative entity, the delay entity linked in getOldParams, whose
                    // TwoCmdValueFormat wraps mChgOCReleaseCMD.
                    int nCharCurrentRecoveryDelay = Integer.parseInt(mEdCharCurrentRecoveryDelay.getText().toString().trim());
                    mChgOCReleaseCMD.setContent(nCharCurrentRecoveryDelay+"");
                    if (mChgOCReleaseCMD.isRelativeEntity()) {
                        GrenergyBMSBatchExecCMDEntityGrenergy relativeEntity = mChgOCReleaseCMD.getRelativeEntity();
                        relativeEntity.setWriteMode();
                        // The delay entity resends its last shown value. If it was never read, "0"
                        // is used.
                        if (relativeEntity.showVal == null) {
                            relativeEntity.showVal = "0";
                        }
                        relativeEntity.setContent(relativeEntity.showVal);
                        relativeEntity.setCmdResponse(paramSetResponse);
                        BluetoothUtil_V1.getInstance().send(relativeEntity);
                    } else {
                        mChgOCReleaseCMD.setWriteMode();
                        // With no link, the entity is linked to itself and sent directly.
                        mChgOCReleaseCMD.setRelativeEntity(mChgOCReleaseCMD);
                        mChgOCReleaseCMD.setCmdResponse(paramSetResponse);
                        BluetoothUtil_V1.getInstance().send(mChgOCReleaseCMD);
                    }
                    mTvCharCurrentRecoveryDelay.setText(mEdCharCurrentRecoveryDelay.getText().toString().trim());
                    mEdCharCurrentRecoveryDelay.setText("");
                    break;
                case 32004:
                    // Parsed with Integer.parseInt and divided by 10 with truncation toward zero,
                    // so -15005 becomes -1500.
                    int nDisOverCurrent = Integer.parseInt(mEdDischargeProtection.getText().toString().trim());
                    mDisOverCurrentCMD.setWriteMode();
                    mDisOverCurrentCMD.setContent(nDisOverCurrent/10 );
                    mDisOverCurrentCMD.setCmdResponse(paramSetResponse);
                    BluetoothUtil_V1.getInstance().send(mDisOverCurrentCMD);
                    mTvDischargeProtection.setText(mEdDischargeProtection.getText().toString().trim());
                    mEdDischargeProtection.setText("");
                    break;
                case 32005:
                    // Mirrors 32002 for the '?' pair.
                    int nDiscDelay = Integer.parseInt(mEdDischargeDelay.getText().toString().trim());
                    mDisOCReleaseDelayCMD.setWriteMode();
                    mDisOCReleaseDelayCMD.setContent(nDiscDelay+"");
                    mDisOCReleaseDelayCMD.setCmdResponse(paramSetResponse);
                    BluetoothUtil_V1.getInstance().send(mDisOCReleaseDelayCMD);
                    mTvDischargeDelay.setText(mEdDischargeDelay.getText().toString().trim());
                    mEdDischargeDelay.setText("");
                    break;
                case 32006:
                    // Mirrors 32003: the recovery value is placed on mDisOCReleaseCMD and written
                    // through mDisOCReleaseDelayCMD.
                    int nDisCurrentRecoveryDelay = Integer.parseInt(mEdDischargeRecoveryDelay.getText().toString().trim());
                    mDisOCReleaseCMD.setContent(nDisCurrentRecoveryDelay + "");
                    if (mDisOCReleaseCMD.isRelativeEntity()) {
                        GrenergyBMSBatchExecCMDEntityGrenergy relativeEntity = mDisOCReleaseCMD.getRelativeEntity();
                        relativeEntity.setWriteMode();
                        if (relativeEntity.showVal == null) {
                            relativeEntity.showVal = "0";
                        }
                        relativeEntity.setContent(relativeEntity.showVal);
                        relativeEntity.setCmdResponse(paramSetResponse);
                        BluetoothUtil_V1.getInstance().send(relativeEntity);
                    } else {
                        mDisOCReleaseCMD.setWriteMode();
                        mDisOCReleaseCMD.setRelativeEntity(mDisOCReleaseCMD);
                        mDisOCReleaseCMD.setCmdResponse(paramSetResponse);
                        BluetoothUtil_V1.getInstance().send(mDisOCReleaseCMD);
                    }
                    mTvDischargeRecoveryDelay.setText(mEdDischargeRecoveryDelay.getText().toString().trim());
                    mEdDischargeRecoveryDelay.setText("");
                    break;
                case 32007:
                    // All four '8' values are rebuilt from the indices, and tagVal keeps each
                    // index as text. For example, scDelayedIndex 1 sets tagVal "1" and val 100.0f.
                    // Only mHardDSGOCDelayCMD is sent, together with the HardDSGFormat built
                    // around these entities.
                    mHardDisOverCurrentCMD.tagVal = String.valueOf(ocIndex);
                    mHardDisOverCurrentCMD.setVal(Float.parseFloat(hardDISCurrentArray.get(ocIndex)));

                    mHardDisOCDelayCMD.tagVal = String.valueOf(ocDelayIndex);
                    mHardDisOCDelayCMD.setVal(Float.parseFloat(hardDISCurrentDelayArray[ocDelayIndex]));

                    mHardDSGOverCurrentCMD.tagVal = String.valueOf(scIndex);
                    mHardDSGOverCurrentCMD.setVal(Float.parseFloat(hardDSGCurrentArray.get(scIndex)));

                    mHardDSGOCDelayCMD.tagVal = String.valueOf(scDelayedIndex);
                    mHardDSGOCDelayCMD.setVal(Float.parseFloat(hardDSGCurrentDelayArray[scDelayedIndex]));

                    // The switch state is stored as 1.0f or 0.0f in the entity that the '8' read
                    // uses to set the switch.
                    mDoubleHardValCmd.setVal(mTvSecondaryprotectionvalue.isChecked() ? 1.0f : 0.0f);
                    mHardDSGOCDelayCMD.setWriteMode();
                    // The entity's own val, boxed as a Float, becomes its content.
                    mHardDSGOCDelayCMD.setContent(Float.valueOf(mHardDSGOCDelayCMD.val));
                    mHardDSGOCDelayCMD.setCmdResponse(paramSetResponse);
                    BluetoothUtil_V1.getInstance().send(mHardDSGOCDelayCMD);
                    break;
                case 32008:
                    // Writes the label text that onClickElectric set just before reopening factory
                    // mode.
                    mSCReleaseTimeCMD.setWriteMode();
                    mSCReleaseTimeCMD.setContent(mTvShortRecoveryDelay.getText().toString().trim());
                    mSCReleaseTimeCMD.setCmdResponse(paramSetResponse);
                    BluetoothUtil_V1.getInstance().send(mSCReleaseTimeCMD);
                    break;
            }
        }
    };


    /**
     * Handles write replies. Both outcomes hide loading and post 31000 to close factory mode.
     */
    private GrenergyICMDResponse paramSetResponse = new GrenergyICMDResponse() {
        @Override
        public void success(GrenergyBMSCommandEntityGrenergy cmd, int responseValue) {
            hideTheLoading();
            showMsg(getString(R.string.txt_Setsuccessfully));
            timeHandler.sendEmptyMessage(31000);
        }

        @Override
        public void fail(GrenergyBMSCommandEntityGrenergy cmd, int errorCode) {
            hideTheLoading();
            timeHandler.sendEmptyMessage(31000);
            byte[] srcDatas = cmd.getResponseSrcDatas();
            // A failed reply whose raw bytes 2 and 3 are both zero is still reported as
            // successful.
            if (srcDatas[2]==0x00 && srcDatas[3]==0x00  ){
                showMsg(getString(R.string.txt_Setsuccessfully));
            }else {
                showMsg(getString(R.string.txt_Settingfailed));
            }
        }
    };

    private GrenergyICMDResponse paramsResponse = new GrenergyICMDResponse() {
        @Override
        public void success(GrenergyBMSCommandEntityGrenergy cmd, int responseValue) {
            GrenergyBMSParamsCMDEntityGrenergy paramsCMDEntity = (GrenergyBMSParamsCMDEntityGrenergy) cmd;
            int length = ((cmd.returnContent[0] & 0xff) << 8) + ((cmd.returnContent[1]) & 0xff);
            Log.i(TAG, "params return :" + paramsCMDEntity.cmdStart + "   " + length + "  " + HexConvertGrenergy.byte2HexStr(cmd.returnContent, cmd.returnContent.length));
            timeHandler.sendEmptyMessage(30000 + length);
            checkProcess();
        }

        @Override
        public void fail(GrenergyBMSCommandEntityGrenergy cmd, int errorCode) {
            checkProcess();
        }
    };

    private GrenergyICMDResponse icTypeResponse = new GrenergyICMDResponse() {
        @Override
        public void success(GrenergyBMSCommandEntityGrenergy cmd, int responseValue) {
            timeHandler.sendEmptyMessage(30020);
        }

        @Override
        public void fail(GrenergyBMSCommandEntityGrenergy cmd, int errorCode) {
            hideTheLoading();
            timeHandler.sendEmptyMessage(30020);
        }
    };

    /**
     * The first success begins the read pass. Every later success posts the code stored by the
     * last set button or switch.
     */
    private GrenergyICMDResponse factoryResponse = new GrenergyICMDResponse() {
        @Override
        public void success(GrenergyBMSCommandEntityGrenergy cmd, int responseValue) {
            // mChgOverCurrentCMD is null only before getOldParams has run.
            if (mChgOverCurrentCMD == null) {
                getOldParams();
            }else {
                // For example, after the discharge protection button this posts 32004.
                timeHandler.sendEmptyMessage(factoryModeCMDEntity.getNextMsg());
            }
        }

        @Override
        public void fail(GrenergyBMSCommandEntityGrenergy cmd, int errorCode) {
            // Nothing else is sent on this path.
            hideTheLoading();
            showMsg(getString(R.string.txt_Settingfailed));
        }
    };

    /**
     * Both outcomes hide the loading view, which ends the indicator for the read pass and for each
     * write.
     */
    private GrenergyICMDResponse closeFactoryResponse = new GrenergyICMDResponse() {
        @Override
        public void success(GrenergyBMSCommandEntityGrenergy cmd, int responseValue) {
            hideTheLoading();
        }

        @Override
        public void fail(GrenergyBMSCommandEntityGrenergy cmd, int errorCode) {
            hideTheLoading();
        }
    };

    /**
     * Shared converters. '(' and ')' use the signed two-byte conversion with
     * tenMill2NormalUnitSwitch, and ',' uses twoByte2Int.
     */
    private ParamFormatGrenergy.TwoByte2SignedInt twoByte2SignedInt = new ParamFormatGrenergy.TwoByte2SignedInt();
    private ParamFormatGrenergy.TenMill2NormalUnitSwitch tenMill2NormalUnitSwitch = new ParamFormatGrenergy.TenMill2NormalUnitSwitch();
    private ParamFormatGrenergy.TwoByte2Int twoByte2Int = new ParamFormatGrenergy.TwoByte2Int();

    /**
     * Builds every entity, sends seven reads, and links the grouped entities at the end. Pairs
     * that share a command character are read through the entity that is sent, whose formatter
     * holds the others.
     */
    private void getOldParams() {
        // '(' 充电过电流保护         电流  (Oc:overcurrent
        mChgOverCurrentCMD = new GrenergyBMSBatchExecCMDEntityGrenergy('(', getActivity().getString(R.string.txt_Chargeoverprotection), twoByte2SignedInt, tenMill2NormalUnitSwitch,
                "A");
        // The '(' reply shows charge over-current in amperes.
        mChgOverCurrentCMD.setCmdResponse(commonCMDResponse);
        BluetoothUtil_V1.getInstance().send(mChgOverCurrentCMD);

        // Never sent itself. It is wrapped by the delay entity below, and 32003 writes through
        // that link.
        mChgOCReleaseCMD = new GrenergyBMSBatchExecCMDEntityGrenergy('>', getActivity().getString(R.string.txt_Chargingoverrecoverydealy), null, null,
                "S");
        mChgOCReleaseCMD.setCmdResponse(commonCMDResponse);
        // Both entities use '>'. TwoCmdValueFormat is given mChgOCReleaseCMD, so only this entity
        // is sent for the pair.
        mChgOCReleaseDelayCMD = new GrenergyBMSBatchExecCMDEntityGrenergy('>', getActivity().getString(R.string.txt_Chargeoverdelay),
                new ParamFormatGrenergy.TwoCmdValueFormat(mChgOCReleaseCMD), null,
                "S");
        mChgOCReleaseDelayCMD.setCmdResponse(commonCMDResponse);
        BluetoothUtil_V1.getInstance().send(mChgOCReleaseDelayCMD);


        mDisOverCurrentCMD = new GrenergyBMSBatchExecCMDEntityGrenergy(')', getActivity().getString(R.string.txt_Dischargeoverprotection), twoByte2SignedInt, tenMill2NormalUnitSwitch,
                "A");
        mDisOverCurrentCMD.setCmdResponse(commonCMDResponse);
        BluetoothUtil_V1.getInstance().send(mDisOverCurrentCMD);

        // Same arrangement for '?': this entity is wrapped and never sent.
        mDisOCReleaseCMD = new GrenergyBMSBatchExecCMDEntityGrenergy('?', getActivity().getString(R.string.txt_Dischargeoverdelay), null, null,
                "S");

        mDisOCReleaseCMD.setCmdResponse(commonCMDResponse);
        mDisOCReleaseDelayCMD = new GrenergyBMSBatchExecCMDEntityGrenergy('?', getActivity().getString(R.string.txt_Dischargeoverrecoverydelay),
                new ParamFormatGrenergy.TwoCmdValueFormat(mDisOCReleaseCMD), null,
                "S");
        mDisOCReleaseDelayCMD.setCmdResponse(commonCMDResponse);
        BluetoothUtil_V1.getInstance().send(mDisOCReleaseDelayCMD);


        // Its val divides the current tables in the '8' case and in the range switch. A value of 0
        // makes every label "0.0".
        mSenseResistorCMD = new GrenergyBMSBatchExecCMDEntityGrenergy(',', getActivity().getString(R.string.txt_Detectingresistance), twoByte2Int, new ParamFormatGrenergy.SensorResistorUnitSwitch(),
                "mR");
        mSenseResistorCMD.setCmdResponse(commonCMDResponse);
        BluetoothUtil_V1.getInstance().send(mSenseResistorCMD);

        // Never sent. Its val decides the switch and tables in the '8' handler case, and 32007
        // sets it from the switch.
        mDoubleHardValCmd = new GrenergyBMSBatchExecCMDEntityGrenergy('8', getActivity().getString(R.string.txt_Secondaryprotectionvalue), null, null,
                "");

        mHardDisOverCurrentCMD = new GrenergyBMSBatchExecCMDEntityGrenergy('8', getActivity().getString(R.string.txt_Secondaryprotection), null, null,
                "A");
        mHardDisOverCurrentCMD.setCmdResponse(commonCMDResponse);

        mHardDisOCDelayCMD = new GrenergyBMSBatchExecCMDEntityGrenergy('8', getActivity().getString(R.string.txt_Secondaryoverdelay), null, null,
                "mS");
        mHardDisOCDelayCMD.setCmdResponse(commonCMDResponse);

        mHardDSGOverCurrentCMD = new GrenergyBMSBatchExecCMDEntityGrenergy('8', getActivity().getString(R.string.txt_Shortcircuitprotection), null, null,
                "A");
        mHardDSGOverCurrentCMD.setCmdResponse(commonCMDResponse);

        mHardDSGOCDelayCMD = new GrenergyBMSBatchExecCMDEntityGrenergy('8', getActivity().getString(R.string.txt_Shortcircuitprotectiondelay), null, null,
                "uS");

        // The four other '8' entities, the sense resistor and mDoubleHardValCmd are passed to this
        // format, so the single '8' read and write covers the whole group.
        HardDSGFormat hardDSGFormat = new HardDSGFormat(mHardDSGOCDelayCMD, mHardDisOverCurrentCMD, mHardDisOCDelayCMD, mHardDSGOverCurrentCMD, mSenseResistorCMD, mDoubleHardValCmd);
        mHardDSGOCDelayCMD.setFormatCMDParam(hardDSGFormat);
        mHardDSGOCDelayCMD.setCmdResponse(commonCMDResponse);
        BluetoothUtil_V1.getInstance().send(mHardDSGOCDelayCMD);


        // Three '9' entities grouped by HardTimeFormat. Only mSCReleaseTimeCMD is sent, and only
        // its value is shown.
        mHardCellOVDelayCMD = new GrenergyBMSBatchExecCMDEntityGrenergy('9', "hard_cell_over_voltage_delay", null, null,
                "S");
        mHardCellOVDelayCMD.setCmdResponse(commonCMDResponse);
        mHardCellLVDelayCMD = new GrenergyBMSBatchExecCMDEntityGrenergy('9', "hard_cell_under_voltage_delay", null, null,
                "S");
        mHardCellLVDelayCMD.setCmdResponse(commonCMDResponse);

        mSCReleaseTimeCMD = new GrenergyBMSBatchExecCMDEntityGrenergy('9', "SC_release_time", null, null,
                "S");
        HardTimeFormat hardTimeFormat = new HardTimeFormat(mSCReleaseTimeCMD, mHardCellOVDelayCMD, mHardCellLVDelayCMD);
        mSCReleaseTimeCMD.setFormatCMDParam(hardTimeFormat);
        mSCReleaseTimeCMD.setCmdResponse(commonCMDResponse);
        BluetoothUtil_V1.getInstance().send(mSCReleaseTimeCMD);


        //关联关系再获取后设定
        mChgOCReleaseCMD.setRelativeEntity(mChgOCReleaseDelayCMD);
        // Each grouped entity points at the entity that is actually sent. 32003 and 32006 rely on
        // these links to write through the delay entity.
        mDisOCReleaseCMD.setRelativeEntity(mDisOCReleaseDelayCMD);
        mHardCellLVDelayCMD.setRelativeEntity(mSCReleaseTimeCMD);
        mHardCellOVDelayCMD.setRelativeEntity(mSCReleaseTimeCMD);
        mHardDisOverCurrentCMD.setRelativeEntity(mHardDSGOCDelayCMD);
        mHardDisOCDelayCMD.setRelativeEntity(mHardDSGOCDelayCMD);
        mHardDSGOverCurrentCMD.setRelativeEntity(mHardDSGOCDelayCMD);
        mDoubleHardValCmd.setRelativeEntity(mHardDSGOCDelayCMD);
    }

    /**
     * Handles read replies. The count goes down before the result is posted, so on the last read
     * the close command is sent before that result is shown.
     */
    private GrenergyICMDResponse commonCMDResponse = new GrenergyICMDResponse() {
        @Override
        public void success(GrenergyBMSCommandEntityGrenergy cmd, int responseValue) {
            checkProcess();
            GrenergyBMSBatchExecCMDEntityGrenergy paramsCMDEntity = (GrenergyBMSBatchExecCMDEntityGrenergy) cmd;
            Message message = new Message();
            message.what = 1;
            message.obj = paramsCMDEntity;
            timeHandler.sendMessage(message);

        }

        @Override
        public void fail(GrenergyBMSCommandEntityGrenergy cmd, int errorCode) {
            checkProcess();
        }
    };


    /**
     * Turns a table of raw values into display strings by dividing each by val, so 100 with val
     * 2.0 gives "50.0". With val 0 (sense resistor unread or zero) every element is "0.0", the 0 A
     * that HardDSGFormat gives then.
     */
    private String[] getIntToString(int[] currentArray, float val) {
        String[] tempArray = new String[currentArray.length];
        if (val == 0) {
            Arrays.fill(tempArray, "0.0");
            return tempArray;
        }
        for (int i = 0; i < currentArray.length; i++) {
            tempArray[i] = Float.toString(currentArray[i] / val);
        }
        return tempArray;
    }

    @Override
    protected boolean useTheEventBus() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusMsg(EventBusMsgGrenergy msg) {

    }


}
