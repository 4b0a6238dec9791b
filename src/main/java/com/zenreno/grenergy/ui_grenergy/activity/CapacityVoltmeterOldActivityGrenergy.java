/*
 * Reads and writes the voltage values for ten battery capacity levels (10% to 100%, in mV) over
 * Bluetooth through the shared BluetoothUtil_V1 queue. View setup sends a factory-mode command,
 * and its first success builds and sends ten batch read commands. Data setup sends two parameter
 * reads. All twelve replies count down paramProcess, and the last one closes factory mode. Read
 * replies are posted to timeHandler, which puts each value into the matching display field. A set
 * button checks the typed value, enters factory mode again with a pending message code, and then
 * timeHandler reuses that level's read command in write mode; paramSetResponse closes factory mode
 * after the write.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenreno.grenergy.R;
import com.zenreno.grenergy.app.ConstantGrenergy;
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
import com.zenreno.grenergy.util.HexConvertGrenergy;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 容量电压表
 */
public class CapacityVoltmeterOldActivityGrenergy extends BaseActivity {
    /**
     * Title-bar views, bound in initTheView and passed to setTheTitle.
     */
    private FrameLayout flTopBack;
    private ImageView ivTopBack;
    private TextView tvTopTitle, tvTopTitleR;
    private RelativeLayout llyTopTitleBg;

    /**
     * Display fields, one per capacity level. The handler's mapping makes One the 10% level, each
     * next word 10% more, and Hundred 100%.
     */
    private TextView mTvOneVoltmeter;
    private TextView mTvTwoVoltmeter;
    private TextView mTvThreeVoltmeter;
    private TextView mTvFourVoltmeter;
    private TextView mTvFiveVoltmeter;
    private TextView mTvSixVoltmeter;
    private TextView mTvSevenVoltmeter;
    private TextView mTvEightVoltmeter;
    private TextView mTvNineVoltmeter;
    private TextView mTvHundredVoltmeter;

    /**
     * Input fields, read once by handleVoltageSetting for the range check and read again by
     * timeHandler when the write actually runs. They are cleared after sending.
     */
    private EditText mEdOneVoltmeter;
    private EditText mEdTwoVoltmeter;
    private EditText mEdThreeVoltmeter;
    private EditText mEdFourVoltmeter;
    private EditText mEdFiveVoltmeter;
    private EditText mEdSixVoltmeter;
    private EditText mEdSevenVoltmeter;
    private EditText mEdEightVoltmeter;
    private EditText mEdNineVoltmeter;
    private EditText mEdHundredVoltmeter;

    /**
     * Set buttons, whose ids are matched in onClickVoltmeter.
     */
    private TextView mTvSetOneVoltmeter;
    private TextView mTvSetTwoVoltmeter;
    private TextView mTvSetThreeVoltmeter;
    private TextView mTvSetFourVoltmeter;
    private TextView mTvSetFiveVoltmeter;
    private TextView mTvSetSixVoltmeter;
    private TextView mTvSetSevenVoltmeter;
    private TextView mTvSetEightVoltmeter;
    private TextView mTvSetNineVoltmeter;
    private TextView mTvSetHundredVoltmeter;
    private boolean inputInRange;

    //Inquire
    private GrenergyBMSParamsCMDEntityGrenergy capvolEntity,capvolEntity1;

    /**
     * A single instance serves every factory-mode entry. Its next-message code tells
     * factoryResponse which write, if any, to run after the reply.
     */
    private GrenergyBMSFactoryModeCMDEntityGrenergy factoryModeCMDEntity;
    /**
     * Sent when the initial reads finish and after every write attempt, success or failure.
     */
    private GrenergyBMSCloseFactoryModeCMDEntityGrenergy closeFactoryModeCMDEntity;
    private static final String TAG = CapacityVoltmeterOldActivityGrenergy.class.getCanonicalName();
    /**
     * Null until getOldParams builds them all. Each one is first sent as a read, and later the
     * same object is switched to write mode to set that level.
     */
    private GrenergyBMSBatchExecCMDEntityGrenergy mVoltageCap100CMD, mVoltageCap90CMD, mVoltageCap80CMD, mVoltageCap70CMD, mVoltageCap60CMD, mVoltageCap50CMD, mVoltageCap40CMD, mVoltageCap30CMD, mVoltageCap20CMD, mVoltageCap10CMD;
    /**
     * Countdown of the initial replies: 2 parameter reads plus 10 batch reads = 12. Each success
     * or failure subtracts one, so it reaches 0 on the last reply.
     */
    private int paramProcess = 12;
    /**
     * A Handler built with no Looper binds to the thread creating the activity, so the display
     * updates posted by the command callbacks run there. Code 1 carries a read result. Codes
     * 32001–32010 are 32000 plus the level 1–10 from handleVoltageSetting.
     */
    Handler timeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    GrenergyBMSBatchExecCMDEntityGrenergy grenergyBMSBatchExecCMDEntity = (GrenergyBMSBatchExecCMDEntityGrenergy) msg.obj;
                    // The command letter chooses the field: '2','3','4','5' are 80/60/40/20%, and
                    // 'F','E','D','C','B' and 'G' are 10/30/50/70/90 and 100%, the same letters
                    // getOldParams uses.
                    switch (grenergyBMSBatchExecCMDEntity.cmd) {
                        case '2':
                            mTvEightVoltmeter.setText(BleUtils.replaceZero(grenergyBMSBatchExecCMDEntity.showVal));
                            break;
                        case '3':
                            mTvSixVoltmeter.setText(BleUtils.replaceZero(grenergyBMSBatchExecCMDEntity.showVal));
                            break;
                        case '4':
                            mTvFourVoltmeter.setText(BleUtils.replaceZero(grenergyBMSBatchExecCMDEntity.showVal));
                            break;
                        case '5':
                            mTvTwoVoltmeter.setText(BleUtils.replaceZero(grenergyBMSBatchExecCMDEntity.showVal));
                            break;

                        case 'F':
                            mTvOneVoltmeter.setText(BleUtils.replaceZero(grenergyBMSBatchExecCMDEntity.showVal));
                            break;
                        case 'E':
                            mTvThreeVoltmeter.setText(BleUtils.replaceZero(grenergyBMSBatchExecCMDEntity.showVal));
                            break;
                        case 'D':
                            mTvFiveVoltmeter.setText(BleUtils.replaceZero(grenergyBMSBatchExecCMDEntity.showVal));
                            break;
                        case 'C':
                            mTvSevenVoltmeter.setText(BleUtils.replaceZero(grenergyBMSBatchExecCMDEntity.showVal));
                            break;
                        case 'B':
                            mTvNineVoltmeter.setText(BleUtils.replaceZero(grenergyBMSBatchExecCMDEntity.showVal));
                            break;
                        case 'G':
                            mTvHundredVoltmeter.setText(BleUtils.replaceZero(grenergyBMSBatchExecCMDEntity.showVal));
                            break;
                    }
                    break;
                // Example: the 10% set button passes level 1, so factoryResponse posts 32001 and
                // this case runs. The field is parsed here, not at click time, so it must still
                // hold the checked number.
                case 32001:// one
                    int one = Integer.parseInt(mEdOneVoltmeter.getText().toString().trim());
                    mVoltageCap10CMD.setWriteMode();
                    mVoltageCap10CMD.setContent(String.valueOf(one));
                    mVoltageCap10CMD.setCmdResponse(paramSetResponse);
                    // The response is swapped to paramSetResponse before sending, so this reply no
                    // longer reaches commonCMDResponse or the countdown.
                    BluetoothUtil_V1.getInstance().send(mVoltageCap10CMD);
                    // The display shows the typed text as soon as the command is queued, before
                    // the device answers; paramSetResponse only reports the outcome.
                    mTvOneVoltmeter.setText(mEdOneVoltmeter.getText().toString().trim());
                    mEdOneVoltmeter.setText("");
                    break;
                case 32002:// two
                    int two = Integer.parseInt(mEdTwoVoltmeter.getText().toString().trim());
                    mVoltageCap20CMD.setWriteMode();
                    mVoltageCap20CMD.setContent(String.valueOf(two));
                    mVoltageCap20CMD.setCmdResponse(paramSetResponse);
                    BluetoothUtil_V1.getInstance().send(mVoltageCap20CMD);
                    mTvTwoVoltmeter.setText(mEdTwoVoltmeter.getText().toString().trim());
                    mEdTwoVoltmeter.setText("");
                    break;
                case 32003:// three
                    int three = Integer.parseInt(mEdThreeVoltmeter.getText().toString().trim());
                    // This case sets the content before write mode, unlike most cases; both are
                    // applied before send.
                    mVoltageCap30CMD.setContent(String.valueOf(three));
                    mVoltageCap30CMD.setWriteMode();
                    mVoltageCap30CMD.setCmdResponse(paramSetResponse);
                    BluetoothUtil_V1.getInstance().send(mVoltageCap30CMD);
                    mTvThreeVoltmeter.setText(mEdThreeVoltmeter.getText().toString().trim());
                    mEdThreeVoltmeter.setText("");
                    break;
                case 32004:// four
                    int four = Integer.parseInt(mEdFourVoltmeter.getText().toString().trim());
                    mVoltageCap40CMD.setWriteMode();
                    mVoltageCap40CMD.setContent(String.valueOf(four));
                    mVoltageCap40CMD.setCmdResponse(paramSetResponse);
                    BluetoothUtil_V1.getInstance().send(mVoltageCap40CMD);
                    mTvFourVoltmeter.setText(mEdFourVoltmeter.getText().toString().trim());
                    mEdFourVoltmeter.setText("");
                    break;
                case 32005: //five
                    int five = Integer.parseInt(mEdFiveVoltmeter.getText().toString().trim());
                    mVoltageCap50CMD.setWriteMode();
                    mVoltageCap50CMD.setContent(String.valueOf(five));
                    mVoltageCap50CMD.setCmdResponse(paramSetResponse);
                    BluetoothUtil_V1.getInstance().send(mVoltageCap50CMD);
                    mTvFiveVoltmeter.setText(mEdFiveVoltmeter.getText().toString().trim());
                    mEdFiveVoltmeter.setText("");
                    break;
                case 32006:// six
                    int six = Integer.parseInt(mEdSixVoltmeter.getText().toString().trim());
                    mVoltageCap60CMD.setWriteMode();
                    mVoltageCap60CMD.setContent(String.valueOf(six));
                    mVoltageCap60CMD.setCmdResponse(paramSetResponse);
                    BluetoothUtil_V1.getInstance().send(mVoltageCap60CMD);
                    mTvSixVoltmeter.setText(mEdSixVoltmeter.getText().toString().trim());
                    mEdSixVoltmeter.setText("");
                    break;
                case 32007:// seven
                    int seven = Integer.parseInt(mEdSevenVoltmeter.getText().toString().trim());
                    mVoltageCap70CMD.setWriteMode();
                    mVoltageCap70CMD.setContent(String.valueOf(seven));
                    mVoltageCap70CMD.setCmdResponse(paramSetResponse);
                    BluetoothUtil_V1.getInstance().send(mVoltageCap70CMD);
                    mTvSevenVoltmeter.setText(mEdSevenVoltmeter.getText().toString().trim());
                    mEdSevenVoltmeter.setText("");
                    break;
                case 32008:// eight
                    int eight = Integer.parseInt(mEdEightVoltmeter.getText().toString().trim());
                    mVoltageCap80CMD.setWriteMode();
                    mVoltageCap80CMD.setContent(String.valueOf(eight));
                    mVoltageCap80CMD.setCmdResponse(paramSetResponse);
                    BluetoothUtil_V1.getInstance().send(mVoltageCap80CMD);
                    mTvEightVoltmeter.setText(mEdEightVoltmeter.getText().toString().trim());
                    mEdEightVoltmeter.setText("");
                    break;
                case 32009:// nine
                    int nine = Integer.parseInt(mEdNineVoltmeter.getText().toString().trim());
                    mVoltageCap90CMD.setContent(String.valueOf(nine));
                    mVoltageCap90CMD.setWriteMode();
                    mVoltageCap90CMD.setCmdResponse(paramSetResponse);
                    BluetoothUtil_V1.getInstance().send(mVoltageCap90CMD);
                    mTvNineVoltmeter.setText(mEdNineVoltmeter.getText().toString().trim());
                    mEdNineVoltmeter.setText("");
                    break;
                // Level 10 is the 100% command, built with letter 'G'.
                case 32010:// hundred
                    int hundred = Integer.parseInt(mEdHundredVoltmeter.getText().toString().trim());
                    mVoltageCap100CMD.setWriteMode();
                    mVoltageCap100CMD.setContent(String.valueOf(hundred));
                    mVoltageCap100CMD.setCmdResponse(paramSetResponse);
                    BluetoothUtil_V1.getInstance().send(mVoltageCap100CMD);
                    mTvHundredVoltmeter.setText(mEdHundredVoltmeter.getText().toString().trim());
                    mEdHundredVoltmeter.setText("");
                    break;
            }
        }
    };

    /**
     * Shared by both parameter reads in initTheData.
     */
    private GrenergyICMDResponse paramsResponse = new GrenergyICMDResponse() {
        @Override
        public void success(GrenergyBMSCommandEntityGrenergy cmd, int code) {
            GrenergyBMSParamsCMDEntityGrenergy paramsEntity = (GrenergyBMSParamsCMDEntityGrenergy) cmd;
            // Java applies the shift before the & 0xff mask, so the first byte is shifted left 8
            // and then masked, and the second byte is added as 0–255.
            int value = (cmd.returnContent[0] << 8 & 0xff) + (cmd.returnContent[1] & 0xff);
            Log.i(TAG, "params return :" + paramsEntity.cmdStart + "   " + value + "  " + HexConvertGrenergy.byte2HexStr(cmd.returnContent, cmd.returnContent.length));
            // Posts value plus 30000 as the message code. timeHandler acts only on codes 1 and
            // 32001–32010.
            timeHandler.sendEmptyMessage(value + 30000);
            // Counts this reply as one of the 12 initial replies.
            checkProcess();
        }

        @Override
        public void fail(GrenergyBMSCommandEntityGrenergy cmd, int code) {
            // Failures also count, so one failed read does not stop the countdown from reaching
            // zero.
            checkProcess();
        }
    };
    /**
     * Handles both the first entry and every set request. Because getOldParams builds the 80%
     * command first, a null mVoltageCap80CMD means the reads have not started, and any success
     * then runs the reads rather than a write.
     */
    private GrenergyICMDResponse factoryResponse = new GrenergyICMDResponse() {
        @Override
        public void success(GrenergyBMSCommandEntityGrenergy cmd, int code) {
            if (mVoltageCap80CMD == null) {
                getOldParams();
            } else {
                // Runs the pending write whose code, 32000 plus the level, was stored by
                // handleVoltageSetting.
                timeHandler.sendEmptyMessage(factoryModeCMDEntity.getNextMsg());
            }

        }

        @Override
        public void fail(GrenergyBMSCommandEntityGrenergy cmd, int code) {
            // A failed entry sends nothing further; only the loading is hidden and a failure
            // message shown.
            hideTheLoading();
            showMsg(getString(R.string.txt_Settingfailed));
        }
    };
    /**
     * Shared converters passed to all ten batch commands together with the "mV" unit label.
     */
    private ParamFormatGrenergy.TwoByte2Int twoByte2Int = new ParamFormatGrenergy.TwoByte2Int();
    private ParamFormatGrenergy.Mill2NormalUnitSwitch mill2NormalUnitSwitch = new ParamFormatGrenergy.Mill2NormalUnitSwitch();
    /**
     * Used only for the ten initial reads. The reply is counted first, and then the entity itself
     * rides in msg.obj so timeHandler can read its cmd and showVal.
     */
    private GrenergyICMDResponse commonCMDResponse = new GrenergyICMDResponse() {
        @Override
        public void success(GrenergyBMSCommandEntityGrenergy cmd, int code) {
            checkProcess();
            GrenergyBMSBatchExecCMDEntityGrenergy grenergyBMSBatchExecCMDEntity = (GrenergyBMSBatchExecCMDEntityGrenergy) cmd;
            Message msg = new Message();
            msg.what = 1;
            msg.obj = grenergyBMSBatchExecCMDEntity;
            timeHandler.sendMessage(msg);
        }

        @Override
        public void fail(GrenergyBMSCommandEntityGrenergy cmd, int code) {
            // A failed read leaves its display field unchanged and only counts toward the
            // countdown.
            checkProcess();
        }
    };
    //设置
    private GrenergyICMDResponse paramSetResponse = new GrenergyICMDResponse() {
        // Both outcomes hide the loading and send the close command, so every write attempt ends
        // by leaving factory mode.
        @Override
        public void success(GrenergyBMSCommandEntityGrenergy command, int code) {
            hideTheLoading();
            showMsg(getString(R.string.txt_Setsuccessfully));
            BluetoothUtil_V1.getInstance().send(closeFactoryModeCMDEntity);
        }

        @Override
        public void fail(GrenergyBMSCommandEntityGrenergy command, int code) {
            hideTheLoading();
            showMsg(getString(R.string.txt_Settingfailed));
            BluetoothUtil_V1.getInstance().send(closeFactoryModeCMDEntity);
        }
    };
    /**
     * Whatever the close result is, only the loading indicator is hidden.
     */
    private GrenergyICMDResponse closeFactoryResponse = new GrenergyICMDResponse() {
        @Override
        public void success(GrenergyBMSCommandEntityGrenergy cmd, int code) {
            hideTheLoading();
        }

        @Override
        public void fail(GrenergyBMSCommandEntityGrenergy cmd, int code) {
            hideTheLoading();
        }
    };
    /**
     * Layout holding the ten display, input and set-button triples bound in initTheView.
     */
    @Override
    protected int attachLayoutRes() {
        return R.layout.grenergy_v2_activity_capacity_voltmeter;
    }

    /**
     * Binds the views, prepares the factory-mode and close commands, and sends factory mode. Its
     * first success starts getOldParams.
     */
    @Override
    protected void initTheView(Bundle savedInstanceState) {
        //初始化标题
        flTopBack = findViewById(R.id.fl_top_back);
        ivTopBack = findViewById(R.id.iv_top_back);
        tvTopTitle = findViewById(R.id.tv_top_title);
        tvTopTitleR = findViewById(R.id.tv_top_title_r);
        ivTopBack.setBackground(getDrawable(R.drawable.ic_top_back));
        llyTopTitleBg =  findViewById(R.id.lly_top_title_bg);

        //设置标题
        setTheTitle(
                getIntent().getStringExtra(ConstantGrenergy.KEY_Activity_Title),
                "",
                flTopBack,
                tvTopTitle,
                tvTopTitleR
        );

        //点击返回关闭 Activity
        flTopBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });

        // Each level has a display field, an input field and a set button, with ids following the
        // same naming.
        mTvOneVoltmeter = findViewById(R.id.tv_OneVoltmeter);
        mEdOneVoltmeter = findViewById(R.id.ed_OneVoltmeter);
        mTvSetOneVoltmeter = findViewById(R.id.tv_set_OneVoltmeter);


        mTvTwoVoltmeter = findViewById(R.id.tv_TwoVoltmeter);
        mEdTwoVoltmeter = findViewById(R.id.ed_TwoVoltmeter);
        mTvSetTwoVoltmeter = findViewById(R.id.tv_set_TwoVoltmeter);

        mTvThreeVoltmeter = findViewById(R.id.tv_ThreeVoltmeter);
        mEdThreeVoltmeter = findViewById(R.id.ed_ThreeVoltmeter);
        mTvSetThreeVoltmeter = findViewById(R.id.tv_set_ThreeVoltmeter);

        mTvFourVoltmeter = findViewById(R.id.tv_FourVoltmeter);
        mEdFourVoltmeter = findViewById(R.id.ed_FourVoltmeter);
        mTvSetFourVoltmeter = findViewById(R.id.tv_set_FourVoltmeter);

        mTvFiveVoltmeter= findViewById(R.id.tv_FiveVoltmeter);
        mEdFiveVoltmeter = findViewById(R.id.ed_FiveVoltmeter);
        mTvSetFiveVoltmeter = findViewById(R.id.tv_set_FiveVoltmeter);

        mTvSixVoltmeter = findViewById(R.id.tv_SixVoltmeter);
        mEdSixVoltmeter = findViewById(R.id.ed_SixVoltmeter);
        mTvSetSixVoltmeter = findViewById(R.id.tv_set_SixVoltmeter);

        mTvSevenVoltmeter = findViewById(R.id.tv_SevenVoltmeter);
        mEdSevenVoltmeter = findViewById(R.id.ed_SevenVoltmeter);
        mTvSetSevenVoltmeter = findViewById(R.id.tv_set_SevenVoltmeter);

        mTvEightVoltmeter = findViewById(R.id.tv_EightVoltmeter);
        mEdEightVoltmeter = findViewById(R.id.ed_EightVoltmeter);
        mTvSetEightVoltmeter = findViewById(R.id.tv_set_EightVoltmeter);

        mTvNineVoltmeter = findViewById(R.id.tv_NineVoltmeter);
        mEdNineVoltmeter = findViewById(R.id.ed_NineVoltmeter);
        mTvSetNineVoltmeter = findViewById(R.id.tv_set_NineVoltmeter);

        mTvHundredVoltmeter = findViewById(R.id.tv_HundredVoltmeter);
        mEdHundredVoltmeter = findViewById(R.id.ed_HundredVoltmeter);
        mTvSetHundredVoltmeter = findViewById(R.id.tv_set_HundredVoltmeter);


        // Both responses are attached before the first send so the replies are routed to this
        // screen.
        factoryModeCMDEntity = new GrenergyBMSFactoryModeCMDEntityGrenergy();
        factoryModeCMDEntity.setCmdResponse(factoryResponse);
        closeFactoryModeCMDEntity = new GrenergyBMSCloseFactoryModeCMDEntityGrenergy();
        closeFactoryModeCMDEntity.setCmdResponse(closeFactoryResponse);
        BluetoothUtil_V1.getInstance().send(factoryModeCMDEntity);
    }

    /**
     * Starts the two parameter reads after pointing the BluetoothUtil_V1 queue at this screen.
     */
    @Override
    protected void initTheData() {
        // Sets the static QueueTag to this class's canonical name before any read here is sent.
        BluetoothUtil_V1.QueueTag = TAG;
        // With no device returned, nothing is sent and no loading is shown, so only the batch
        // reads can feed the countdown.
        if (BluetoothUtil_V1.getInstance().getBleDevice() == null)
            return;
        showTheLoading();
        // Each parameter read counts as one of the 12 replies that checkProcess waits for.
        capvolEntity = new GrenergyBMSParamsCMDEntityGrenergy(0x22, 0x04);
        capvolEntity.setCmdResponse(paramsResponse);
        BluetoothUtil_V1.getInstance().send(capvolEntity);

        capvolEntity1 = new GrenergyBMSParamsCMDEntityGrenergy(0x6A, 0x06);
        capvolEntity1.setCmdResponse(paramsResponse);
        BluetoothUtil_V1.getInstance().send(capvolEntity1);

    }
    /**
     * Removes every pending message (null token), so queued writes and display updates do not run
     * after destruction.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timeHandler != null) {
            timeHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Maps a set button to its level, One = 1 through Hundred = 10. Views with other ids do
     * nothing.
     */
    public void onClickVoltmeter(View v) {
        int id = v.getId();
        if (id == R.id.tv_set_OneVoltmeter) {
            handleVoltageSetting(mEdOneVoltmeter,1);
        } else if (id == R.id.tv_set_TwoVoltmeter) {
            handleVoltageSetting(mEdTwoVoltmeter,2);
        } else if (id == R.id.tv_set_ThreeVoltmeter) {
            handleVoltageSetting(mEdThreeVoltmeter,3);
        } else if (id == R.id.tv_set_FourVoltmeter) {
            handleVoltageSetting(mEdFourVoltmeter,4);
        } else if (id == R.id.tv_set_FiveVoltmeter) {
            handleVoltageSetting(mEdFiveVoltmeter,5);
        } else if (id == R.id.tv_set_SixVoltmeter) {
            handleVoltageSetting(mEdSixVoltmeter,6);
        } else if (id == R.id.tv_set_SevenVoltmeter) {
            handleVoltageSetting(mEdSevenVoltmeter,7);
        } else if (id == R.id.tv_set_EightVoltmeter) {
            handleVoltageSetting(mEdEightVoltmeter,8);
        } else if (id == R.id.tv_set_NineVoltmeter) {
            handleVoltageSetting(mEdNineVoltmeter,9);
        } else if (id == R.id.tv_set_HundredVoltmeter) {
            handleVoltageSetting(mEdHundredVoltmeter,10);
        }

    }

    /**
     * Example: " 3600 " trims to "3600" and is passed to IsInputProtect with 5000 and 2000. The
     * failure message names the range 2000~5000. On a pass, factory mode is entered with the write
     * code pending. On a fail, the message shows and the field is cleared. Empty input only
     * prompts for a value.
     */
    private void handleVoltageSetting(EditText editText, int voltageLevel) {
        String input = editText.getText().toString().trim();
        if (!input.isEmpty()) {
            // Integer.parseInt needs the trimmed text to be an integer string.
            if (GrenergyBleCommandGrenergy.IsInputProtect(Integer.parseInt(input), 5000,2000)) {
                showTheLoading();
                // The code is stored on the shared command and read back by factoryResponse when
                // the reply arrives, not when this call is made.
                factoryModeCMDEntity.setNextMsg(voltageLevel + 32000);
                BluetoothUtil_V1.getInstance().send(factoryModeCMDEntity);
            } else {
                showDefaultMsg(String.format(getResources().getString(R.string.txt_setrangebetween), "2000~5000"));
                editText.setText("");
            }
        } else {
            hideTheLoading();
            showMsg(getString(R.string.txt_inputparametersmodify));
        }
    }

    /**
     * Only the exact step to zero hides the loading and closes factory mode. Later calls take the
     * count below zero and the close is not repeated.
     */
    private void checkProcess() {
        paramProcess -= 1;
        if (paramProcess == 0) {
            hideTheLoading();
            BluetoothUtil_V1.getInstance().send(closeFactoryModeCMDEntity);
        }
    }

    /**
     * Returning true tells the base class this screen uses EventBus.
     */
    @Override
    protected boolean useTheEventBus() {
        return true;
    }

    /**
     * Builds and sends all ten reads in the order 80, 60, 40, 20, 90, 70, 50, 30, 10, 100%, each
     * answered through commonCMDResponse. The first argument is the letter timeHandler switches
     * on. Because these fields stay set, later factory-mode successes take the write branch.
     */
    private void getOldParams() {
        mVoltageCap80CMD = new GrenergyBMSBatchExecCMDEntityGrenergy('2', "80%", twoByte2Int, mill2NormalUnitSwitch, "mV");
        mVoltageCap80CMD.setCmdResponse(commonCMDResponse);
        BluetoothUtil_V1.getInstance().send(mVoltageCap80CMD);
        mVoltageCap60CMD = new GrenergyBMSBatchExecCMDEntityGrenergy('3', "60%", twoByte2Int, mill2NormalUnitSwitch, "mV");
        mVoltageCap60CMD.setCmdResponse(commonCMDResponse);
        BluetoothUtil_V1.getInstance().send(mVoltageCap60CMD);
        mVoltageCap40CMD = new GrenergyBMSBatchExecCMDEntityGrenergy('4', "40%", twoByte2Int, mill2NormalUnitSwitch, "mV");
        mVoltageCap40CMD.setCmdResponse(commonCMDResponse);
        BluetoothUtil_V1.getInstance().send(mVoltageCap40CMD);
        mVoltageCap20CMD = new GrenergyBMSBatchExecCMDEntityGrenergy('5', "20%", twoByte2Int, mill2NormalUnitSwitch, "mV");
        mVoltageCap20CMD.setCmdResponse(commonCMDResponse);
        BluetoothUtil_V1.getInstance().send(mVoltageCap20CMD);
        mVoltageCap90CMD = new GrenergyBMSBatchExecCMDEntityGrenergy('B', "90%", twoByte2Int, mill2NormalUnitSwitch, "mV");
        mVoltageCap90CMD.setCmdResponse(commonCMDResponse);
        BluetoothUtil_V1.getInstance().send(mVoltageCap90CMD);
        mVoltageCap70CMD = new GrenergyBMSBatchExecCMDEntityGrenergy('C', "70%", twoByte2Int, mill2NormalUnitSwitch, "mV");
        mVoltageCap70CMD.setCmdResponse(commonCMDResponse);
        BluetoothUtil_V1.getInstance().send(mVoltageCap70CMD);
        mVoltageCap50CMD = new GrenergyBMSBatchExecCMDEntityGrenergy('D', "50%", twoByte2Int, mill2NormalUnitSwitch, "mV");
        mVoltageCap50CMD.setCmdResponse(commonCMDResponse);
        BluetoothUtil_V1.getInstance().send(mVoltageCap50CMD);
        mVoltageCap30CMD = new GrenergyBMSBatchExecCMDEntityGrenergy('E', "30%", twoByte2Int, mill2NormalUnitSwitch, "mV");
        mVoltageCap30CMD.setCmdResponse(commonCMDResponse);
        BluetoothUtil_V1.getInstance().send(mVoltageCap30CMD);
        mVoltageCap10CMD = new GrenergyBMSBatchExecCMDEntityGrenergy('F', "10%", twoByte2Int, mill2NormalUnitSwitch, "mV");
        mVoltageCap10CMD.setCmdResponse(commonCMDResponse);
        BluetoothUtil_V1.getInstance().send(mVoltageCap10CMD);
        mVoltageCap100CMD = new GrenergyBMSBatchExecCMDEntityGrenergy('G', "100%", twoByte2Int, mill2NormalUnitSwitch, "mV");
        mVoltageCap100CMD.setCmdResponse(commonCMDResponse);
        BluetoothUtil_V1.getInstance().send(mVoltageCap100CMD);
    }

    /**
     * Receives EventBus messages on the main thread and takes no action on them.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusMsg(EventBusMsgGrenergy msg) {

    }

}
