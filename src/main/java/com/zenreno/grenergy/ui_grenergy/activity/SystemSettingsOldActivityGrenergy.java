/*
 * Lets a user read and change two battery-management parameters over Bluetooth: the cell count and
 * the detecting sense resistor. On start it sends a factory-mode command, and the success callback
 * of that command sends the two read commands, whose results reach timeHandler and are shown on
 * screen. A tap on a set button checks the input, stores a handler message code on the same
 * factory-mode command, and sends that command again. Its success posts the code, and the handler
 * sends the write. When the write succeeds, the handler sends the close-factory-mode command,
 * whose callback reports the result. The loading view spans each round trip.
 */
package com.zenreno.grenergy.ui_grenergy.activity;

import android.annotation.SuppressLint;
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
import com.zenreno.grenergy.util.BluetoothUtil_V1;
import com.zenreno.grenergy.util.GrenergyCommonUtil;
import com.zenreno.grenergy.util.HexConvertGrenergy;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SystemSettingsOldActivityGrenergy extends BaseActivity {

    private static final String TAG = SystemSettingsOldActivityGrenergy.class.getName();

    private FrameLayout flTopBack;
    private ImageView ivTopBack;
    private TextView tvTopTitle, tvTopTitleR;
    private RelativeLayout llyTopTitleBg;

    private TextView mTvDiscerncurrent,mTvDormancy,mTvInterval,mTvBatteryNum,mTvDetection;
    private TextView mTvSetDiscerncurrent,mTvSetDormancy,mTvSetInterval,mTvSetBatteryNum,mTvSetDetection;
    private EditText mEdDiscerncurrent,mEdDormancy,mEdInterval,mEdBatteryNum,mEdDetection;
    private View identity_current_layout,sleep_time_layout,interval_layout;

    private GrenergyBMSBatchExecCMDEntityGrenergy packNumDateCMD,mSenseResistorCMD,mPackNumCMD;


    /**
     * Counts the two outstanding reads sent by getCmdParams; checkProcess decrements it once per
     * read success or failure and hides the loading view when it reaches zero. Nothing here resets
     * it, so later decrements go below zero and never hide the view again.
     */
    private int paramProcess = 2;

    private byte[] setCellNum = new byte[]{(byte) 0xDD, 0x5A, 0x2F, 0x02, 0, 0, 0, 0, 0x77};

    @SuppressLint("HandlerLeak")
    Handler timeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    GrenergyBMSBatchExecCMDEntityGrenergy cmdEntity = (GrenergyBMSBatchExecCMDEntityGrenergy) msg.obj;
                    // The command character picks the text view: ',' is the sense-resistor read
                    // and '/' is the cell-count read, matching the characters used in
                    // getCmdParams. Any other character is ignored.
                    switch (cmdEntity.cmd) {
                        case ',':
                            mTvDetection.setText(cmdEntity.showVal);
                            break;
                        case '/':
                            mTvBatteryNum.setText(cmdEntity.showVal);
                            break;
                    }
                    break;
                case 31000:
                    // Posted by paramSetResponse after a write succeeds. Leaving factory mode is
                    // the last step of a set sequence.
                    BluetoothUtil_V1.getInstance().send(closeFactoryModeCMDEntity);
                    break;
                case 32001:
                    // The field is read again at this point, after the factory-mode round trip,
                    // instead of reusing the value checked in onClickSystem.
                    int cellNum=Integer.parseInt(mEdBatteryNum.getText().toString().trim());
                    mPackNumCMD.setWriteMode();
                    mPackNumCMD.setContent("" + cellNum);
                    // This replaces commonCMDResponse on the shared command object. The write's
                    // result therefore goes to the close-factory path and does not decrement
                    // paramProcess.
                    mPackNumCMD.setCmdResponse(paramSetResponse);
                    BluetoothUtil_V1.getInstance().send(mPackNumCMD);
                    // The shown value is updated and the field cleared before the write's response
                    // arrives. A failed write leaves the new number on screen.
                    mTvBatteryNum.setText(mEdBatteryNum.getText().toString().trim());
                    mEdBatteryNum.setText("");
                    break;
                case 32002:
                    // The value is sent in tenths: "2.5" becomes 25.0 and then 25. The cast
                    // truncates, so "0.15" gives 1.5 and then 1.
                    int senseResistor=(int)(Float.parseFloat(mEdDetection.getText().toString().trim())*10);
                    mSenseResistorCMD.setWriteMode();
                    mSenseResistorCMD.setContent("" + senseResistor);
                    mSenseResistorCMD.setCmdResponse(paramSetResponse);
                    BluetoothUtil_V1.getInstance().send(mSenseResistorCMD);
                    mTvDetection.setText(mEdDetection.getText().toString().trim());
                    mEdDetection.setText("");
                    break;
            }
        }
    };

    /**
     * One formatter instance is shared by both read commands created in getCmdParams.
     */
    private ParamFormatGrenergy.TwoByte2Int twoByte2Int = new ParamFormatGrenergy.TwoByte2Int();

    private GrenergyBMSFactoryModeCMDEntityGrenergy factoryModeCMDEntity;
    private GrenergyBMSCloseFactoryModeCMDEntityGrenergy closeFactoryModeCMDEntity;

    /**
     * Attached to both read commands. Every outcome counts toward paramProcess, but only a success
     * posts message 1 so that the value is displayed.
     */
    private GrenergyICMDResponse commonCMDResponse = new GrenergyICMDResponse() {
        @Override
        public void success(GrenergyBMSCommandEntityGrenergy command, int resultCode) {
            checkProcess();
            GrenergyBMSBatchExecCMDEntityGrenergy cmdEntity = (GrenergyBMSBatchExecCMDEntityGrenergy) command;
            Message msg = new Message();
            msg.what = 1;
            msg.obj = cmdEntity;
            timeHandler.sendMessage(msg);
        }

        @Override
        public void fail(GrenergyBMSCommandEntityGrenergy command, int resultCode) {
            checkProcess();
        }
    };

    private GrenergyICMDResponse paramsResponse = new GrenergyICMDResponse() {
        @Override
        public void success(GrenergyBMSCommandEntityGrenergy command, int resultCode) {
            GrenergyBMSParamsCMDEntityGrenergy cmd = (GrenergyBMSParamsCMDEntityGrenergy) command;

            // Reads the first two returned bytes as a big-endian number. Bytes 0x07 0xD1 give
            // 2001, and adding 30000 posts 32001, the cell-count write case; a tag of 1000 would
            // post 31000. At least two bytes of returnContent are needed.
            int tag = ((0xFF & command.returnContent[0]) << 8) + (0xFF & command.returnContent[1]);

            Log.i(TAG, "params return :" + cmd.cmdStart + "   " + tag + "  " + HexConvertGrenergy.byte2HexStr(command.returnContent, command.returnContent.length));

            timeHandler.sendEmptyMessage(tag + 30000);
            checkProcess();
        }

        @Override
        public void fail(GrenergyBMSCommandEntityGrenergy command, int resultCode) {
            checkProcess();
        }
    };

    /**
     * Attached to the write commands by the handler. A failure only hides the loading view and
     * shows an error, so the close-factory-mode command is not sent on that path.
     */
    private GrenergyICMDResponse paramSetResponse = new GrenergyICMDResponse() {
        @Override
        public void success(GrenergyBMSCommandEntityGrenergy command, int resultCode) {
            timeHandler.sendEmptyMessage(31000);
        }

        @Override
        public void fail(GrenergyBMSCommandEntityGrenergy command, int resultCode) {
            hideTheLoading();
            showMsg(getString(R.string.txt_Settingfailed));
        }
    };

    private GrenergyICMDResponse factoryResponse = new GrenergyICMDResponse() {
        @Override
        public void success(GrenergyBMSCommandEntityGrenergy command, int resultCode) {
            // A null mPackNumCMD means the reads have not been started, so this success begins
            // them. After that, each success posts the message code stored by onClickSystem (32001
            // or 32002).
            if (mPackNumCMD==null){
                getCmdParams();
            }else {
                timeHandler.sendEmptyMessage(factoryModeCMDEntity.getNextMsg());
            }

        }

        @Override
        public void fail(final GrenergyBMSCommandEntityGrenergy command, final int resultCode) {
            hideTheLoading();
            showMsg(getString(R.string.txt_Settingfailed));
        }
    };

    /**
     * Ends a set sequence; both outcomes hide the loading view, and only a success reports the
     * setting as saved.
     */
    private GrenergyICMDResponse closeFactoryResponse = new GrenergyICMDResponse() {
        @Override
        public void success(GrenergyBMSCommandEntityGrenergy command, int resultCode) {
            hideTheLoading();
            showMsg(getString(R.string.txt_Setsuccessfully));
        }

        @Override
        public void fail(final GrenergyBMSCommandEntityGrenergy command, final int resultCode) {
            hideTheLoading();
            showMsg(getString(R.string.txt_Settingfailed));
        }
    };


    @Override
    protected int attachLayoutRes() {
        return R.layout.grenergy_v2_activity_system_setting;
    }

    @Override
    protected void initTheView(Bundle savedInstanceState) {
        flTopBack = findViewById(R.id.fl_top_back);
        ivTopBack = findViewById(R.id.iv_top_back);
        tvTopTitle = findViewById(R.id.tv_top_title);
        tvTopTitleR = findViewById(R.id.tv_top_title_r);
        ivTopBack.setBackground(getDrawable(R.drawable.ic_top_back));
        llyTopTitleBg = findViewById(R.id.lly_top_title_bg);

        // The title comes from the launching intent's extra; the right-hand title is left empty.
        setTheTitle(getIntent().getStringExtra(ConstantGrenergy.KEY_Activity_Title), "", flTopBack, tvTopTitle, tvTopTitleR);

        flTopBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });

        mTvDiscerncurrent=findViewById(R.id.tv_Discerncurrent);
        mEdDiscerncurrent=findViewById(R.id.ed_Discerncurrent);
        mTvSetDiscerncurrent=findViewById(R.id.tv_set_Discerncurrent);
        mTvDormancy=findViewById(R.id.tv_Dormancy);
        mEdDormancy=findViewById(R.id.ed_Dormancy);
        mTvSetDormancy=findViewById(R.id.tv_set_Dormancy);
        mTvInterval=findViewById(R.id.tv_Interval);
        mEdInterval=findViewById(R.id.ed_Interval);
        mTvSetInterval=findViewById(R.id.tv_set_Interval);
        mTvBatteryNum=findViewById(R.id.tv_BatteryNum);
        mEdBatteryNum=findViewById(R.id.ed_BatteryNum);
        mTvSetBatteryNum=findViewById(R.id.tv_set_BatteryNum);
        mTvDetection=findViewById(R.id.tv_Detection);
        mEdDetection=findViewById(R.id.ed_Detection);
        mTvSetDetection=findViewById(R.id.tv_set_Detection);

        identity_current_layout=findViewById(R.id.identity_current_layout);
        sleep_time_layout=findViewById(R.id.sleep_time_layout);
        interval_layout=findViewById(R.id.interval_layout);

        // The three hidden rows have no case in onClickSystem, so only the cell-count and
        // detection rows are usable.
        identity_current_layout.setVisibility(View.GONE);
        sleep_time_layout.setVisibility(View.GONE);
        interval_layout.setVisibility(View.GONE);
    }

    @Override
    protected void initTheData() {
        BluetoothUtil_V1.QueueTag = TAG;
        factoryModeCMDEntity = new GrenergyBMSFactoryModeCMDEntityGrenergy();
        factoryModeCMDEntity.setCmdResponse(factoryResponse);

        closeFactoryModeCMDEntity = new GrenergyBMSCloseFactoryModeCMDEntityGrenergy();
        closeFactoryModeCMDEntity.setInit();
        closeFactoryModeCMDEntity.setCmdResponse(closeFactoryResponse);
        // With no connected device, nothing is sent, the loading view is not shown, and the
        // read command objects stay null.
        if (BluetoothUtil_V1.getInstance().getBleDevice() == null) {
            return;
        }
        showTheLoading();

        // Only factory mode is requested here; the reads follow from factoryResponse once it
        // succeeds.
        BluetoothUtil_V1.getInstance().send(factoryModeCMDEntity);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    private boolean inputInRange;

    public void onClickSystem(View view){
        switch (view.getId()){
            case R.id.tv_set_BatteryNum:

                // Empty input hides the loading view and prompts for a value; nothing is sent.
                if (!mEdBatteryNum.getText().toString().trim().equals("")){

                    // The text must parse as an integer. The range message below shows "3~30", so
                    // 30 is the upper bound and 3 the lower.
                    inputInRange=GrenergyBleCommandGrenergy.IsInputProtect(Integer.parseInt(mEdBatteryNum.getText().toString().trim()),30,3);

                    if (inputInRange){
                        showTheLoading();
                        // The code is stored on the reused factory-mode command so factoryResponse
                        // can post it. If the reads were never started, for example with no device
                        // at start, mPackNumCMD is still null and this tap starts the reads
                        // instead of a write.
                        factoryModeCMDEntity.setNextMsg(32001);
                        BluetoothUtil_V1.getInstance().send(factoryModeCMDEntity);
                    }else {
                        showDefaultMsg(String.format(getResources().getString(R.string.txt_setrangebetween),"3~30"));
                        mEdBatteryNum.setText("");
                    }

                }else {
                  hideTheLoading();
                    showMsg(getString(R.string.txt_inputparametersmodify));
                }

                break;
            case R.id.tv_set_Detection:

                if (!mEdDetection.getText().toString().trim().equals("")){

                    // The value is multiplied by 10 before the check, so the limits 500 and 1 apply
                    // to the scaled value (0.1~50).
                    inputInRange=GrenergyBleCommandGrenergy.IsInputProtect((int)(Float.parseFloat(mEdDetection.getText().toString().trim())*10),500,1);

                    if (inputInRange){
                        showTheLoading();
                        // Selects the sense-resistor write once factory mode is entered again.
                        factoryModeCMDEntity.setNextMsg(32002);
                        BluetoothUtil_V1.getInstance().send(factoryModeCMDEntity);
                    }else {
                        showDefaultMsg(String.format(getResources().getString(R.string.txt_setrangebetween),"0.1~50"));
                        mEdDetection.setText("");
                    }

                }else {
                    hideTheLoading();
                    showMsg(getString(R.string.txt_inputparametersmodify));
                }
                break;
        }
    }

    /**
     * Adds every byte of buff as unsigned, whatever len is, then adds 0x2F and len, and negates
     * the total in two's complement. For example, buff {0x01, 0x02} with len 2 gives 3 + 47 + 2 =
     * 52, and -52 has low 16 bits 0xFFCC. The last two elements of the converted int are returned.
     */
    public static byte[] checkSum(byte[] buff, int len) {
        int checksum = 0;
        for (byte b : buff) {
            checksum += b & 0xFF;
        }
        checksum += 0x2F + len;
        checksum = ~checksum + 1;
        byte[] checkSum = GrenergyCommonUtil.intToByteArray(checksum);
        return new byte[]{checkSum[checkSum.length - 2], checkSum[checkSum.length - 1]};
    }

    private void getCmdParams() {
        // The cell-count read ('/') has no unit converter and an empty unit string.
        mPackNumCMD = new GrenergyBMSBatchExecCMDEntityGrenergy('/', getActivity().getString(R.string.txt_Cellnum), twoByte2Int, null, "");
        mPackNumCMD.setCmdResponse(commonCMDResponse);
        BluetoothUtil_V1.getInstance().send(mPackNumCMD);

        // The sense-resistor read (',') converts its value with SensorResistorUnitSwitch and shows
        // it with the "mR" unit.
        mSenseResistorCMD = new GrenergyBMSBatchExecCMDEntityGrenergy(',',  getActivity().getString(R.string.txt_Detectingresistance), twoByte2Int, new ParamFormatGrenergy.SensorResistorUnitSwitch(), "mR");
        mSenseResistorCMD.setCmdResponse(commonCMDResponse);
        // Both reads are queued back to back, and each answers through commonCMDResponse. From
        // here on mPackNumCMD is non-null, so later factory-mode successes take the write path.
        BluetoothUtil_V1.getInstance().send(mSenseResistorCMD);
    }

    /**
     * Called once per read outcome. The loading view hides only on the step that brings the count
     * to exactly zero.
     */
    private void checkProcess() {
        paramProcess--;
        if (paramProcess == 0) {
            hideTheLoading();
        }
    }

    /**
     * Runs on the main thread; the body is empty, so messages that arrive are dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusMsg(EventBusMsgGrenergy msg){

    }

    @Override
    protected boolean useTheEventBus() {
        return true;
    }
}
