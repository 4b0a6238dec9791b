/*
 * Reads and writes battery-management parameters over Bluetooth from a settings screen. On start,
 * initTheData shows a loading indicator and getCmdParams sends two register reads, 0x1f and 0x1c,
 * both answered through paramsResponse, which posts the register address plus 30000 to timeHandler
 * and counts paramProcess down to hide the indicator. A Set button checks its field, loads the
 * value into paramSetEntity and sends the factory-mode command. Each success callback then posts a
 * Handler message that sends the next command (parameter write, then factory-mode close), and a
 * failure at any step ends the chain with a failure message. Commands go out through the
 * BluetoothUtil_V1 singleton, and reply bytes are read from each entity's returnContent.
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
import com.zenreno.grenergy.entity.GrenergyBMSCloseFactoryModeCMDEntityGrenergy;
import com.zenreno.grenergy.entity.GrenergyBMSCommandEntityGrenergy;
import com.zenreno.grenergy.entity.GrenergyBMSFactoryModeCMDEntityGrenergy;
import com.zenreno.grenergy.entity.GrenergyBMSParamsCMDEntityGrenergy;
import com.zenreno.grenergy.entity.GrenergyBleCommandGrenergy;
import com.zenreno.grenergy.entity.GrenergyICMDResponse;
import com.zenreno.grenergy.eventbus.EventBusMsgGrenergy;
import com.zenreno.grenergy.ui_grenergy.base.BaseActivity;
import com.zenreno.grenergy.util.BleUtils;
import com.zenreno.grenergy.util.BluetoothUtil_V1;
import com.zenreno.grenergy.util.GrenergyCommonUtil;
import com.zenreno.grenergy.util.HexConvertGrenergy;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SystemSettingsActivityGrenergy extends BaseActivity {

    private static final String TAG = SystemSettingsActivityGrenergy.class.getName();

    private FrameLayout flTopBack;
    private ImageView  ivTopBack;
    private TextView  tvTopTitle;
    private TextView  tvTopTitleR;

    private RelativeLayout llyTopTitleBg;

    private EditText  mEdDiscerncurrent;
    private TextView  mTvDiscerncurrent;
    private TextView  mTvSetDiscerncurrent;

    private EditText  mEdDormancy;
    private TextView  mTvDormancy;
    private TextView  mTvSetDormancy;

    private EditText  mEdInterval;
    private TextView  mTvInterval;
    private TextView  mTvSetInterval;

    private EditText  mEdBatteryNum;
    private TextView  mTvBatteryNum;
    private TextView  mTvSetBatteryNum;

    private EditText  mEdDetection;
    private TextView  mTvDetection;
    private TextView  mTvSetDetection;

    private View identity_current_layout;
    private View sleep_time_layout;
    private View interval_layout;

    private byte[] WriteLine = new byte[0];
    private boolean inputInRange;

    @Override
    protected int attachLayoutRes() {
        return R.layout.grenergy_v2_activity_system_setting;
    }

    @Override
    protected boolean useTheEventBus() {
        return true;
    }

    @Override
    protected void initTheView(Bundle savedInstanceState) {
        flTopBack = findViewById(R.id.fl_top_back);
        ivTopBack = findViewById(R.id.iv_top_back);
        tvTopTitle = findViewById(R.id.tv_top_title);
        tvTopTitleR = findViewById(R.id.tv_top_title_r);

        ivTopBack.setBackground(getDrawable(R.drawable.ic_top_back));
        llyTopTitleBg = findViewById(R.id.lly_top_title_bg);
        // The screen title comes from the launching intent's KEY_Activity_Title extra; the
        // right-hand title is left empty.
        setTheTitle(getIntent().getStringExtra(ConstantGrenergy.KEY_Activity_Title), "", flTopBack, tvTopTitle, tvTopTitleR);

        flTopBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishActivity();
            }
        });


        mTvDiscerncurrent = findViewById(R.id.tv_Discerncurrent);
        mEdDiscerncurrent = findViewById(R.id.ed_Discerncurrent);
        mTvSetDiscerncurrent = findViewById(R.id.tv_set_Discerncurrent);

        mTvDormancy = findViewById(R.id.tv_Dormancy);
        mEdDormancy = findViewById(R.id.ed_Dormancy);
        mTvSetDormancy = findViewById(R.id.tv_set_Dormancy);

        mTvInterval = findViewById(R.id.tv_Interval);
        mEdInterval = findViewById(R.id.ed_Interval);
        mTvSetInterval = findViewById(R.id.tv_set_Interval);

        mTvBatteryNum = findViewById(R.id.tv_BatteryNum);
        mEdBatteryNum = findViewById(R.id.ed_BatteryNum);
        mTvSetBatteryNum = findViewById(R.id.tv_set_BatteryNum);

        mTvDetection = findViewById(R.id.tv_Detection);
        mEdDetection = findViewById(R.id.ed_Detection);
        mTvSetDetection = findViewById(R.id.tv_set_Detection);

        identity_current_layout = findViewById(R.id.identity_current_layout);
        sleep_time_layout = findViewById(R.id.sleep_time_layout);
        interval_layout = findViewById(R.id.interval_layout);

        // The three write-chain entities are built once and reused by every Set press, each wired
        // to the callback for its own step; paramSetEntity is switched to write mode here and only
        // gets its register and value when a button is pressed.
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

        // Sets the static QueueTag on BluetoothUtil_V1 to this class name before any command is
        // sent from this screen.
        BluetoothUtil_V1.QueueTag = TAG;
        // The loading indicator shown here is hidden by checkProcess once both reads from
        // getCmdParams have answered or failed.
        showTheLoading();
        getCmdParams();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Handles the Set buttons. Empty input shows a prompt and sends nothing. Out-of-range input
     * shows the allowed range and clears the field. Valid input starts the write chain by entering
     * factory mode. The parameter itself goes out later, from the Handler. Integer.parseInt throws
     * on non-numeric text, and nothing in this method catches that; a decimal entry that is no
     * number (a lone ".") is refused with its range.
     */
    public void onClickSystem(View v){
        switch (v.getId()) {
            case R.id.tv_set_Discerncurrent:
                if(!mEdDiscerncurrent.getText().toString().trim().isEmpty()) {
                    int value = Integer.parseInt(mEdDiscerncurrent.getText().toString().trim());
                    // Bounds are passed maximum first, matching the 50~5000 range shown on
                    // refusal.
                    inputInRange = GrenergyBleCommandGrenergy.IsInputProtect(value, 5000, 50);
                    if(inputInRange) {
                        showTheLoading();
                        WriteLine = GrenergyBleCommandGrenergy.getWriteBLECommand((byte)0x79, value);
                        // The write entity must hold the register and value before the
                        // factory-mode command goes out, because factoryResponse's success posts
                        // 32000, which sends paramSetEntity as it stands then.
                        paramSetEntity.setParams(0x79,1, HexConvertGrenergy.intToBytes(value));
                        BluetoothUtil_V1.getInstance().send(factoryModeCMDEntity);
                        // The label takes the entered text as soon as the chain starts, before any
                        // reply from the device.
                        mTvDiscerncurrent.setText(mEdDiscerncurrent.getText().toString().trim());
                        mEdDiscerncurrent.setText("");
                    }else{
                        showDefaultMsg(String.format(getResources().getString(R.string.txt_setrangebetween), "50~5000"));
                        mEdDiscerncurrent.setText("");
                    }
                }else{
                    // Nothing was sent, so the indicator is hidden directly; no callback would do
                    // it.
                    hideTheLoading();
                    showMsg(getString(R.string.txt_inputparametersmodify));
                }
                break;
            case R.id.tv_set_Dormancy:
                if(!mEdDormancy.getText().toString().trim().isEmpty()) {
                    int value = Integer.parseInt(mEdDormancy.getText().toString().trim());
                    inputInRange = GrenergyBleCommandGrenergy.IsInputProtect(value, 255, 10);
                    if(inputInRange) {
                        showTheLoading();
                        // Same chain as the first case, for register 0x80 with range 10~255.
                        WriteLine = GrenergyBleCommandGrenergy.getWriteBLECommand((byte)0x80, value);
                        paramSetEntity.setParams(0x80,1, HexConvertGrenergy.intToBytes(value));
                        BluetoothUtil_V1.getInstance().send(factoryModeCMDEntity);
                        mTvDormancy.setText(mEdDormancy.getText().toString().trim());
                        mEdDormancy.setText("");
                    }else{
                        showDefaultMsg(String.format(getResources().getString(R.string.txt_setrangebetween), "10~255"));
                        mEdDormancy.setText("");
                    }
                }else{
                    hideTheLoading();
                    showMsg(getString(R.string.txt_inputparametersmodify));
                }
                break;
            case R.id.tv_set_Interval:
                if(!mEdInterval.getText().toString().trim().isEmpty()) {
                    int value = Integer.parseInt(mEdInterval.getText().toString().trim());
                    inputInRange = GrenergyBleCommandGrenergy.IsInputProtect(value, 65535, 600);
                    if(inputInRange) {
                        showTheLoading();
                        // Same chain for register 0x71 with range 600~65535.
                        WriteLine = GrenergyBleCommandGrenergy.getWriteBLECommand((byte)0x71, value);
                        paramSetEntity.setParams(0x71,1, HexConvertGrenergy.intToBytes(value));
                        BluetoothUtil_V1.getInstance().send(factoryModeCMDEntity);
                        mTvInterval.setText(mEdInterval.getText().toString().trim());
                        mEdInterval.setText("");
                    }else{
                        showDefaultMsg(String.format(getResources().getString(R.string.txt_setrangebetween), "600~65535"));
                        mEdInterval.setText("");
                    }
                }else{
                    hideTheLoading();
                    showMsg(getString(R.string.txt_inputparametersmodify));
                }
                break;
            case R.id.tv_set_BatteryNum:
                if(!mEdBatteryNum.getText().toString().trim().isEmpty()) {
                    int value = Integer.parseInt(mEdBatteryNum.getText().toString().trim());
                    inputInRange = GrenergyBleCommandGrenergy.IsInputProtect(value, 30, 3);
                    if(inputInRange) {
                        showTheLoading();
                        // Same chain for register 0x1F with range 3~30.
                        WriteLine = GrenergyBleCommandGrenergy.getWriteBLECommand((byte)0x1F, value);
                        paramSetEntity.setParams(0x1F,1, HexConvertGrenergy.intToBytes(value));
                        BluetoothUtil_V1.getInstance().send(factoryModeCMDEntity);
                        mTvBatteryNum.setText(mEdBatteryNum.getText().toString().trim());
                        mEdBatteryNum.setText("");
                    }else{
                        showDefaultMsg(String.format(getResources().getString(R.string.txt_setrangebetween), "3~30"));
                        mEdBatteryNum.setText("");
                    }
                }else{
                    hideTheLoading();
                    showMsg(getString(R.string.txt_inputparametersmodify));
                }
                break;
            case R.id.tv_set_Detection:
                if(!mEdDetection.getText().toString().trim().isEmpty()) {
                    // The entry is in units and is sent in tenths. The multiply truncates toward
                    // zero, so "2.35" becomes 23 and "0.05" becomes 0, below the 0.1 (1) floor.
                    float floatValue;
                    try {
                        floatValue = Float.parseFloat(mEdDetection.getText().toString().trim());
                    } catch (NumberFormatException e) {
                        floatValue = -1;
                    }
                    int value = (int) (floatValue * 10);
                    // The 1..500 bounds are in tenths, matching the 0.1~50 message; an entry of
                    // 0.5 gives 5 and is accepted, while 50.5 gives 505 and is refused.
                    inputInRange = GrenergyBleCommandGrenergy.IsInputProtect(value, 500, 1);
                    if(inputInRange) {
                        showTheLoading();
                        WriteLine = GrenergyBleCommandGrenergy.getWriteBLECommand((byte)0x1C, value);
                        paramSetEntity.setParams(0x1C,1, HexConvertGrenergy.intToBytes(value));
                        BluetoothUtil_V1.getInstance().send(factoryModeCMDEntity);
                        mTvDetection.setText(mEdDetection.getText().toString().trim());
                        mEdDetection.setText("");
                    }else{
                        showDefaultMsg(String.format(getResources().getString(R.string.txt_setrangebetween), "0.1~50"));
                        mEdDetection.setText("");
                    }
                }else{
                    hideTheLoading();
                    showMsg(getString(R.string.txt_inputparametersmodify));
                }
                break;
        }
    }

    /**
     * Counts the reads still outstanding and must equal the number of reads sent in getCmdParams,
     * two here; each success or failure takes one off, and the indicator hides when it reaches
     * zero.
     */
    private int paramProcess = 2;

    private GrenergyBMSParamsCMDEntityGrenergy serialCMD;
    private GrenergyBMSParamsCMDEntityGrenergy currentResistanceCMD;
    private GrenergyBMSParamsCMDEntityGrenergy capacityResetCMD;
    private GrenergyBMSParamsCMDEntityGrenergy sleepTimeCMD;
    private GrenergyBMSParamsCMDEntityGrenergy minCurrentCMD;
    private GrenergyBMSParamsCMDEntityGrenergy paramSetEntity;
    private GrenergyBMSFactoryModeCMDEntityGrenergy factoryModeCMDEntity;
    private GrenergyBMSCloseFactoryModeCMDEntityGrenergy closeFactoryModeCMDEntity;

    // Read results arrive as (register address + 30000); 31000/32000 drive the factory-mode write sequence
    Handler timeHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case 0x1f + 30000:
                    // The value is big-endian across returnContent[3] (high) and returnContent[4]
                    // (low); bytes 0x00, 0x10 give 16.
                    float cellCount = ((serialCMD.returnContent[3] << 8) + ((serialCMD.returnContent[4] & 0xff)));
                    mTvBatteryNum.setText(BleUtils.replaceZero(cellCount));
                    break;
                case 0x1c + 30000:
                    // The register holds tenths, so bytes 0x00, 0x17 give 23 and display 2.3; a
                    // zero goes through replaceZero, anything else through formatFloat with two
                    // digits.
                    float resistance = ((currentResistanceCMD.returnContent[3] << 8) + ((currentResistanceCMD.returnContent[4] & 0xff)))/10f;
                    if(BleUtils.isZero(resistance)){
                        mTvDetection.setText(BleUtils.replaceZero(resistance));
                    }else {
                        mTvDetection.setText(GrenergyCommonUtil.formatFloat(resistance,2));
                    }
                    break;
                // Same two-byte decode as above, shown with no decimals.
                case 0x71 + 30000:
                    float readValue = ((capacityResetCMD.returnContent[3] << 8) + ((capacityResetCMD.returnContent[4] & 0xff)));
                    mTvInterval.setText(GrenergyCommonUtil.formatFloat(readValue,0));
                    break;
                case 0x79 + 30000:
                    readValue = ((minCurrentCMD.returnContent[3] << 8) + ((minCurrentCMD.returnContent[4] & 0xff)));
                    mTvDiscerncurrent.setText(GrenergyCommonUtil.formatFloat(readValue,0));
                    break;
                case 0x7a + 30000:
                    readValue = ((sleepTimeCMD.returnContent[3] << 8) + ((sleepTimeCMD.returnContent[4] & 0xff)));
                    mTvDormancy.setText(GrenergyCommonUtil.formatFloat(readValue,0));
                    break;

                // Last step of the write chain: after the parameter write succeeds, factory mode
                // is closed.
                case 31000:
                    BluetoothUtil_V1.getInstance().send(closeFactoryModeCMDEntity);
                    break;

                // Second step: after factory mode is entered, the prepared parameter write is
                // sent.
                case 32000:
                BluetoothUtil_V1.getInstance().send(paramSetEntity);
                    break;

            }
        }
    };
    /**
     * Shared by both reads; the register it reports decides which Handler case decodes the reply.
     */
    private GrenergyICMDResponse paramsResponse = new GrenergyICMDResponse(){

        @Override
        public void success(GrenergyBMSCommandEntityGrenergy cmd, int code) {
            GrenergyBMSParamsCMDEntityGrenergy entity = (GrenergyBMSParamsCMDEntityGrenergy)cmd;
            // The reply's address, taken from its leading bytes, plus 30000 selects the Handler
            // case; a reply for 0x1C posts 30028.
            int startAddress = ((cmd.returnContent[0] << 8) & 0xFF) + (cmd.returnContent[1] & 0xFF);
            Log.i(TAG, "params return :" + entity.cmdStart + "   " +startAddress + "  "+ HexConvertGrenergy.byte2HexStr(cmd.returnContent, cmd.returnContent.length));
            timeHandler.sendEmptyMessage(startAddress+30000);
            checkProcess();
        }

        @Override
        public void fail(GrenergyBMSCommandEntityGrenergy cmd, int code) {
            // A failed read still counts down, so one lost reply cannot leave the indicator up
            // while the other read completes.
            checkProcess();
        }
    };

    /**
     * Answers the parameter write; success moves on to closing factory mode through message 31000.
     */
    private GrenergyICMDResponse paramSetResponse = new GrenergyICMDResponse(){

        @Override
        public void success(GrenergyBMSCommandEntityGrenergy cmd, int code) {
            timeHandler.sendEmptyMessage(31000);
        }

        @Override
        public void fail(GrenergyBMSCommandEntityGrenergy cmd, int code) {
            hideTheLoading();
            showMsg(getString(R.string.txt_Settingfailed));
        }
    };

    /**
     * Answers entry into factory mode, the first step of every write; success posts 32000 to send
     * the parameter.
     */
    private GrenergyICMDResponse factoryResponse = new GrenergyICMDResponse(){

        @Override
        public void success(GrenergyBMSCommandEntityGrenergy cmd, int code) {
            timeHandler.sendEmptyMessage(32000);
        }

        @Override
        public void fail(GrenergyBMSCommandEntityGrenergy cmd, int code) {
            hideTheLoading();
            showMsg(getString(R.string.txt_Settingfailed));
        }
    };

    /**
     * Answers the factory-mode close; only this success reports the setting as saved.
     */
    private GrenergyICMDResponse closeFactoryResponse = new GrenergyICMDResponse(){

        @Override
        public void success(GrenergyBMSCommandEntityGrenergy cmd, int code) {
            hideTheLoading();
            showMsg(getString(R.string.txt_Setsuccessfully));
        }

        @Override
        public void fail(GrenergyBMSCommandEntityGrenergy cmd, int code) {
            hideTheLoading();
            showMsg(getString(R.string.txt_Settingfailed));
        }
    };

    /**
     * Hides the identity-current, sleep-time and interval rows, then sends the two reads shown on
     * this screen, cell count (0x1f) and the 0x1C value, each asking for one register.
     */
    private void getCmdParams(){

        identity_current_layout.setVisibility(View.GONE);
        sleep_time_layout.setVisibility(View.GONE);
        interval_layout.setVisibility(View.GONE);

        serialCMD = new GrenergyBMSParamsCMDEntityGrenergy(0x1f,1);
        serialCMD.setCmdResponse(paramsResponse);
        BluetoothUtil_V1.getInstance().send(serialCMD);

        currentResistanceCMD = new GrenergyBMSParamsCMDEntityGrenergy(0x1C,1);
        currentResistanceCMD.setCmdResponse(paramsResponse);
        BluetoothUtil_V1.getInstance().send(currentResistanceCMD);

    }

    /**
     * Called once per read reply from paramsResponse; a reply arriving after zero drives the
     * counter negative and does not hide again.
     */
    private void checkProcess(){
        paramProcess -= 1;
        if(paramProcess == 0){
            hideTheLoading();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusMsg(EventBusMsgGrenergy eventBusMsg){


    }
}
