/*
 * Reads a battery management system's eight temperature protection and recovery thresholds and its
 * four delay values over Bluetooth, shows them, and writes single edited values back. initTheData
 * queues two register reads. Their replies go through paramsResponse, which posts message 30000
 * plus the start register to timeHandler; timeHandler decodes the bytes into the fields and
 * labels, and paramProcess counts those two replies down to hide the loading view. Each set button
 * in onClickTemperature checks its input against fixed limits or a related stored value and loads
 * paramSetEntity with one register. It then starts a three-step chain: factory mode on, parameter
 * write, factory mode off, with each step sent from timeHandler after the previous step's success
 * callback. The m-prefixed int fields are shared by the read decoder and the range checks, so a
 * threshold's allowed range moves whenever its partner value is read or set.
 */
package com.zenreno.grenergy.ui_grenergy.activity;

import static com.zenreno.grenergy.entity.GrenergyBleCommandGrenergy.IsInputProtect;
import static com.zenreno.grenergy.entity.GrenergyBleCommandGrenergy.SendTemperatureConversion;
import static com.zenreno.grenergy.entity.GrenergyBleCommandGrenergy.TemperatureConversion;
import static com.zenreno.grenergy.util.HexConvertGrenergy.byte2HexStr;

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
import com.zenreno.grenergy.util.HexConvertGrenergy;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TemperatureSettingsActivityGrenergy extends BaseActivity {
    /**
     * Used both as the log tag in paramsResponse and as BluetoothUtil_V1.QueueTag in initTheData.
     */
    private static final String TAG = "com.zenreno.grenergy.ui_grenergy.activity.TemperatureSettingsActivityGrenergy";

    private FrameLayout flTopBack;
    private ImageView ivTopBack;
    private TextView tvTopTitle;
    private TextView tvTopTitleR;
    private RelativeLayout llyTopTitleBg;

    /*****充电过温保护值*********/
    private TextView mTvChargingHighTemp;
    /**
     * Each setting has a label holding the current value, an edit box for the new value and a set
     * view whose id onClickTemperature switches on.
     */
    private EditText mEdChargingHighTemp;
    private TextView mTvSetChargingHighTemp;
    /**充电过温恢复值**/
    private TextView mTvChargingHighRecovery;
    private EditText mEdChargingHighRecovery;
    private TextView mTvSetChargingHighRecovery;
    /****延时****/
    private TextView mTvChargingHighDelayed;
    private EditText mEdChargingHighDelayed;
    private TextView mTvSetChargingHighDelayed;
   /**充电低温保护值**/
    private TextView mTvChargingLowTemp;
    private EditText mEdChargingLowTemp;
    private TextView mTvSetChargingLowTemp;
    /**充电低温的恢复值**/
    private TextView mTvChargingLowRecovery;
    private EditText mEdChargingLowRecovery;
    private TextView mTvSetChargingLowRecovery;
    //延时
    private TextView mTvChargingLowDelayed;
    private EditText mEdChargingLowDelayed;
    private TextView mTvSetChargingLowDelayed;

    /**********放电温度过高保护值********/
    private TextView mTvDischargeHigh;
    private EditText mEdDischargeHighTemp;
    private TextView mTvSetDischargeHighTemp;
    /**放电过温恢复**/
    private TextView mTvDischargeHighRecovery;
    private EditText mEdDischargeHighRecovery;
    private TextView mTvSetDischargeHighRecovery;
    /***延时*****/
    private TextView mTvDischargeHighDelayed;
    private EditText mEdDischargeHighDelayed;
    private TextView mTvSetDischargeHighDelayed;

    /***********放电温度过低保护值*******/
    private TextView mTvDischargeLow;
    private EditText mEdDischargeLow;
    private TextView mTvSetDischargeLow;
    /**放电低温恢复**/
    private TextView mTvDischargeLowRecovery;
    private EditText mEdDischargeLowRecovery;
    private TextView mTvSetDischargeLowRecovery;
   //延时
    private TextView mTvDischargeLowDelayed;
    private EditText mEdDischargeLowDelayed;
    private TextView mTvSetDischargeLowDelayed;

    /**
     * Last known values in display units, filled by the 30008 and 30044 decode cases and
     * overwritten by each accepted set. They stay 0 until the reads arrive, so until then a
     * dependent range such as the charging high recovery check runs from -20 to 0.
     */
    private int mChargingHighTemp;
    private int mChargingHighRecovery;
    private int mChargingLowTemp;
    private int mChargingLowRecovery;
    private int mChargingHighDelayed;
    private int mChargingLowDelayed;

    /**
     * Discharge counterparts of the fields above, decoded from words 5 to 8 of the 0x08 read and
     * words 3 and 4 of the 0x2C read.
     */
    private int mDischargeHighTemp;
    private int mDischargeHighRecovery;
    private int mDischargeLowTemp;
    private int mDischargeLowRecovery;
    private int mDischargeLowDelayed;
    private int mDischargeHighDelayed;

    /**
     * Read requests are kept as fields because timeHandler takes the reply bytes from their
     * returnContent after the callback has returned. tempProtectionEntity covers eight registers
     * from 0x08 and tempDelayEntity covers four from 0x2C.
     */
    private GrenergyBMSParamsCMDEntityGrenergy tempProtectionEntity;
    private GrenergyBMSParamsCMDEntityGrenergy tempDelayEntity;


    /**
     * Result of the latest range check, overwritten on each set click and read only right after.
     */
    private boolean inputInRange = true;

    /**
     * One shared write request. Each set click overwrites its register and value, and it is sent
     * only later, from message 32000, once factory mode is confirmed.
     */
    private GrenergyBMSParamsCMDEntityGrenergy paramSetEntity;
    /**
     * Sent before and after the parameter write; their callbacks, attached in initTheView, drive
     * the rest of the chain.
     */
    private GrenergyBMSFactoryModeCMDEntityGrenergy factoryModeCMDEntity;
    private GrenergyBMSCloseFactoryModeCMDEntityGrenergy closeFactoryModeCMDEntity;
    /**
     * Counts the outstanding read replies from initTheData and starts at 2 for the two reads.
     * checkProcess hides the loading view when it reaches 0, and write chains never touch it.
     */
    private int paramProcess = 2;
    private byte[] WriteLine = new byte[0];

    @Override
    protected int attachLayoutRes() {
        return R.layout.grenergy_v2_activity_temperature_setting;
    }

    @Override
    protected void initTheView(Bundle savedInstanceState) {
        flTopBack = findViewById(R.id.fl_top_back);
        ivTopBack = findViewById(R.id.iv_top_back);
        tvTopTitle = findViewById(R.id.tv_top_title);
        tvTopTitleR = findViewById(R.id.tv_top_title_r);
        ivTopBack.setBackground(getDrawable(R.drawable.ic_top_back));
        llyTopTitleBg = findViewById(R.id.lly_top_title_bg);

        // The title comes from the launching intent's KEY_Activity_Title extra, and the right-hand
        // title is left empty.
        setTheTitle(getIntent().getStringExtra(ConstantGrenergy.KEY_Activity_Title), "", flTopBack, tvTopTitle, tvTopTitleR);

        flTopBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });
        // Binds the label, edit box and set view of each of the twelve settings; the labels are
        // the ones timeHandler fills from device replies.
        mTvChargingHighTemp = findViewById(R.id.tv_ChargingHighTemp);
        mEdChargingHighTemp = findViewById(R.id.ed_ChargingHighTemp);
        mTvSetChargingHighTemp = findViewById(R.id.tv_set_ChargingHighTemp);

        mTvChargingHighRecovery = findViewById(R.id.tv_ChargingHighRecovery);
        mEdChargingHighRecovery = findViewById(R.id.ed_ChargingHighRecovery);
        mTvSetChargingHighRecovery = findViewById(R.id.tv_set_ChargingHighRecovery);

        mTvChargingHighDelayed = findViewById(R.id.tv_ChargingHighDelayed);
        mEdChargingHighDelayed = findViewById(R.id.ed_ChargingHighDelayed);
        mTvSetChargingHighDelayed = findViewById(R.id.tv_set_ChargingHighDelayed);

        mTvChargingLowTemp = findViewById(R.id.tv_ChargingLowTemp);
        mEdChargingLowTemp = findViewById(R.id.ed_ChargingLowTemp);
        mTvSetChargingLowTemp = findViewById(R.id.tv_set_ChargingLowTemp);

        mTvChargingLowRecovery = findViewById(R.id.tv_ChargingLowRecovery);
        mEdChargingLowRecovery = findViewById(R.id.ed_ChargingLowRecovery);
        mTvSetChargingLowRecovery = findViewById(R.id.tv_set_ChargingLowRecovery);


        mTvChargingLowDelayed = findViewById(R.id.tv_ChargingLowDelayed);
        mEdChargingLowDelayed = findViewById(R.id.ed_ChargingLowDelayed);
        mTvSetChargingLowDelayed = findViewById(R.id.tv_set_ChargingLowDelayed);

        mTvDischargeHigh = findViewById(R.id.tv_DischargeHigh);
        mEdDischargeHighTemp = findViewById(R.id.ed_DischargeHighTemp);
        mTvSetDischargeHighTemp  = findViewById(R.id.tv_set_DischargeHighTemp);

        mTvDischargeHighRecovery = findViewById(R.id.tv_DischargeHighRecovery);
        mEdDischargeHighRecovery = findViewById(R.id.ed_DischargeHighRecovery);
        mTvSetDischargeHighRecovery = findViewById(R.id.tv_set_DischargeHighRecovery);

        mTvDischargeHighDelayed = findViewById(R.id.tv_DischargeHighDelayed);
        mEdDischargeHighDelayed = findViewById(R.id.ed_DischargeHighDelayed);
        mTvSetDischargeHighDelayed =findViewById(R.id.tv_set_DischargeHighDelayed);

        mTvDischargeLow = findViewById(R.id.tv_DischargeLow);
        mEdDischargeLow = findViewById(R.id.ed_DischargeLow);
        mTvSetDischargeLow = findViewById(R.id.tv_set_DischargeLow);


        mTvDischargeLowRecovery = findViewById(R.id.tv_DischargeLowRecovery);
        mEdDischargeLowRecovery = findViewById(R.id.ed_DischargeLowRecovery);
        mTvSetDischargeLowRecovery = findViewById(R.id.tv_set_DischargeLowRecovery);


        mTvDischargeLowDelayed = findViewById(R.id.tv_DischargeLowDelayed);
        mEdDischargeLowDelayed = findViewById(R.id.ed_DischargeLowDelayed);
        mTvSetDischargeLowDelayed = findViewById(R.id.tv_set_DischargeLowDelayed);
        // Response callbacks are attached once, here, so every later send of these three entities
        // reports to the same handlers.
        factoryModeCMDEntity = new GrenergyBMSFactoryModeCMDEntityGrenergy();
        factoryModeCMDEntity.setCmdResponse(factoryResponse);

        closeFactoryModeCMDEntity = new GrenergyBMSCloseFactoryModeCMDEntityGrenergy();
        closeFactoryModeCMDEntity.setCmdResponse(closeFactoryResponse);

        paramSetEntity  = new GrenergyBMSParamsCMDEntityGrenergy();
        // setWriteMode switches this entity to writing, unlike the read entities built with a
        // start register and a count in initTheData.
        paramSetEntity.setWriteMode();
        paramSetEntity.setCmdResponse(paramSetResponse);

    }

    @Override
    protected void initTheData() {
        BluetoothUtil_V1.QueueTag = TAG;
        // The loading view shown here is hidden by checkProcess after both read replies, whether
        // they succeed or fail.
        showTheLoading();
        // Reads eight registers, 0x08 through 0x0F: charging high and its recovery, charging low
        // and its recovery, then the same four for discharge. These are the same registers the set
        // buttons write one at a time.
        tempProtectionEntity = new GrenergyBMSParamsCMDEntityGrenergy(0x08,0x08);
        tempProtectionEntity.setCmdResponse(paramsResponse);
        BluetoothUtil_V1.getInstance().send(tempProtectionEntity);

        // Reads the four delay registers 0x2C to 0x2F, in the order charging low, charging high,
        // discharge low, discharge high, as both the decoder and the write registers show.
        tempDelayEntity = new GrenergyBMSParamsCMDEntityGrenergy(0x2C,0x04);
        tempDelayEntity.setCmdResponse(paramsResponse);
        BluetoothUtil_V1.getInstance().send(tempDelayEntity);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued messages so that no decode or chained send runs against this destroyed
        // activity.
        if(timeHandler != null) timeHandler.removeCallbacksAndMessages(null);
    }


    /**
     * Every branch follows the same steps: reject empty input, parse, range-check with
     * IsInputProtect, then on success show the loading view, load paramSetEntity, start the chain
     * with factory mode on, and update the label and stored field at once, before the device has
     * answered. Temperatures go through SendTemperatureConversion; delays are sent as typed.
     */
    public void onClickTemperature(View view) {
        int id = view.getId();
        if (id == R.id.tv_set_ChargingHighTemp) {
            // Empty input only shows a prompt. hideTheLoading runs even though this branch never
            // showed the loading view.
            if(!mEdChargingHighTemp.getText().toString().trim().equals("")) {
                int value = Integer.parseInt(mEdChargingHighTemp.getText().toString().trim());
                // Bounds are passed as value, upper, lower, which is how the error branches read
                // them. Here recovery ≤ value ≤ 85. The check uses the value as typed, while the
                // device receives SendTemperatureConversion(value).
                inputInRange = IsInputProtect(value,85,mChargingHighRecovery );
                if (inputInRange) {
                    showTheLoading();
                    paramSetEntity.setParams(8,1, HexConvertGrenergy.intToBytes(SendTemperatureConversion(value)));
                    // Only factory mode is sent here. paramSetEntity goes out from message 32000
                    // after factoryResponse succeeds, so setParams must run before this send.
                    BluetoothUtil_V1.getInstance().send(factoryModeCMDEntity);
                    // The label and stored value change now, so they show the new value even if a
                    // later step of the chain fails.
                    mTvChargingHighTemp.setText(mEdChargingHighTemp.getText().toString().trim());
                    mEdChargingHighTemp.setText("");
                    mChargingHighTemp = value;

                } else {
                    // Rejected for being below the stored recovery or above 85. For example, with
                    // recovery 50, entering 45 shows the protection-value message and entering 90
                    // shows the range 50~85.
                    if(value < mChargingHighRecovery){
                        showDefaultMsg(getString(R.string.txt_Charghightempprotectionvalue));
                    }else if(value > 85){
                        showDefaultMsg(String.format(getResources().getString(R.string.txt_setrangebetween),mChargingHighRecovery+"~85"));
                    }
                    // Rejected input is cleared, while the label and stored value keep the old
                    // value and nothing is sent.
                    mEdChargingHighTemp.setText("");
                }
            }else {
                hideTheLoading();
                showMsg(getString(R.string.txt_inputparametersmodify));
            }
        }
       else if(id == R.id.tv_set_ChargingHighRecovery){
           if(!mEdChargingHighRecovery.getText().toString().trim().equals("")) {
               int value = Integer.parseInt(mEdChargingHighRecovery.getText().toString().trim());
               // Allowed range runs from 20 below the stored charging high temperature up to that
               // temperature. With a high temperature of 60, values 40 to 60 are accepted and 35
               // shows 40~60.
               inputInRange = IsInputProtect(value,mChargingHighTemp,mChargingHighTemp-20 );

               if (inputInRange) {
                   showTheLoading();
                   WriteLine = GrenergyBleCommandGrenergy.getWriteBLECommand((byte) 0x09, SendTemperatureConversion(value));
                   // Register 9 is the charging high recovery, word2 of the 0x08 read.
                   paramSetEntity.setParams(9,1, HexConvertGrenergy.intToBytes(SendTemperatureConversion(value)));
                   BluetoothUtil_V1.getInstance().send(factoryModeCMDEntity);
                   mTvChargingHighRecovery.setText(mEdChargingHighRecovery.getText().toString().trim());
                   mEdChargingHighRecovery.setText("");
                   mChargingHighRecovery = value;
               } else {
                    if (value < (mChargingHighTemp-20)){
                        showDefaultMsg(String.format(getResources().getString(R.string.txt_setrangebetween),(mChargingHighTemp-20)+"~"+mChargingHighTemp));
                    }else if (value > mChargingHighTemp){
                        showDefaultMsg(getString(R.string.txt_Chargehightemprecoveryvalue));
                    }
                   mEdChargingHighRecovery.setText("");
               }

           }else{
               hideTheLoading();
               showMsg(getString(R.string.txt_inputparametersmodify));
           }
        }
        else if(id == R.id.tv_set_ChargingHighDelayed){
            if(!mEdChargingHighDelayed.getText().toString().trim().equals("")) {
                int value = Integer.parseInt(mEdChargingHighDelayed.getText().toString().trim());
                // Delays accept 2 to 255 and are written without temperature conversion.
                inputInRange = IsInputProtect(value,255,2 );
                if (inputInRange) {
                    showTheLoading();
                    // Register 0x2D is the charging-high delay, which matches word2 in the
                    // 0x2C read.
                    paramSetEntity.setParams(0x2D,1, HexConvertGrenergy.intToBytes(value));
                    BluetoothUtil_V1.getInstance().send(factoryModeCMDEntity);
                    mTvChargingHighDelayed.setText(mEdChargingHighDelayed.getText().toString().trim());
                    mEdChargingHighDelayed.setText("");
                    mChargingHighDelayed = value;
                } else {
                    // All four delay branches share this single range message.
                    showDefaultMsg(getString(R.string.txt_setvaluerange));
                    mEdChargingHighDelayed.setText("");
                }

            }else{
                hideTheLoading();
                showMsg(getString(R.string.txt_inputparametersmodify));
            }

        }
        else if(id == R.id.tv_set_ChargingLowTemp){
            if(!mEdChargingLowTemp.getText().toString().trim().equals("")) {
                // Low-temperature fields are parsed with StrTransInt rather than Integer.parseInt.
                int value = GrenergyBleCommandGrenergy.StrTransInt(mEdChargingLowTemp.getText().toString().trim());
                // Range is -40 up to the stored charging low recovery. With recovery 5, entering
                // -45 shows -40~5 and entering 10 shows the protection-value message.
                inputInRange = IsInputProtect(value,mChargingLowRecovery,-40 );
                if (inputInRange) {
                    showTheLoading();
                    // Register 0x0a is charging low, word3 of the 0x08 read.
                    paramSetEntity.setParams(0x0a,1, HexConvertGrenergy.intToBytes(SendTemperatureConversion(value)));
                    BluetoothUtil_V1.getInstance().send(factoryModeCMDEntity);
                    mTvChargingLowTemp.setText(mEdChargingLowTemp.getText().toString().trim());
                    mEdChargingLowTemp.setText("");
                    mChargingLowTemp = value;
                } else {
                    if(value < -40){
                        showDefaultMsg(String.format(getResources().getString(R.string.txt_setrangebetween),-40+"~"+mChargingLowRecovery));
                    }else if(value > mChargingLowRecovery){
                        showDefaultMsg(getString(R.string.txt_Chargelowtempprotectionvalue));
                    }
                    mEdChargingLowTemp.setText("");
                }
            }else{
                hideTheLoading();
                showMsg(getString(R.string.txt_inputparametersmodify));
            }
        }else if(id == R.id.tv_set_ChargingLowRecovery){
            if(!mEdChargingLowRecovery.getText().toString().trim().equals("")) {
                int value = GrenergyBleCommandGrenergy.StrTransInt(mEdChargingLowRecovery.getText().toString().trim());
                // Range is the stored charging low temperature up to 20 above it. With a low
                // temperature of 0, values 0 to 20 are accepted.
                inputInRange = IsInputProtect(value,mChargingLowTemp+20,mChargingLowTemp );
                if (inputInRange) {
                    showTheLoading();
                    // Register 0x0b is the charging low recovery, word4 of the 0x08 read.
                    paramSetEntity.setParams(0x0b,1, HexConvertGrenergy.intToBytes(SendTemperatureConversion(value)));
                    BluetoothUtil_V1.getInstance().send(factoryModeCMDEntity);
                    mTvChargingLowRecovery.setText(mEdChargingLowRecovery.getText().toString().trim());
                    mEdChargingLowRecovery.setText("");
                    mChargingLowRecovery = value;
                } else {
                    // Above the range shows the range text. The else branch, reached for any
                    // rejected value not above the range, shows the message followed by the
                    // entered value.
                    if(value > (mChargingLowTemp+20)){
                        showDefaultMsg(String.format(getResources().getString(R.string.txt_setrangebetween),mChargingLowTemp+"~"+(mChargingLowTemp+20)));
                    }else {
                        showDefaultMsg(getString(R.string.txt_Chargelowtemprecoveryvalue)+" "+value);
                    }

                    mEdChargingLowRecovery.setText("");
                }
            }else{
                hideTheLoading();
                showMsg(getString(R.string.txt_inputparametersmodify));
            }
        }else if(id == R.id.tv_set_ChargingLowDelayed){
            if(!mEdChargingLowDelayed.getText().toString().trim().equals("")) {
                int value = Integer.parseInt(mEdChargingLowDelayed.getText().toString().trim());
                inputInRange = IsInputProtect(value,255,2 );
                if (inputInRange) {
                    showTheLoading();
                    // Register 0x2C is the charging low delay, word1 of the 0x2C read.
                    paramSetEntity.setParams(0x2C,1, HexConvertGrenergy.intToBytes(value));
                    BluetoothUtil_V1.getInstance().send(factoryModeCMDEntity);
                    mTvChargingLowDelayed.setText(mEdChargingLowDelayed.getText().toString().trim());
                    mEdChargingLowDelayed.setText("");
                    mChargingLowDelayed = value;
                } else {
                    showDefaultMsg(getString(R.string.txt_setvaluerange));
                    mEdChargingLowDelayed.setText("");
                }
            }else{
                hideTheLoading();
                showMsg(getString(R.string.txt_inputparametersmodify));
            }
        }else if(id == R.id.tv_set_DischargeHighTemp){
            if(!mEdDischargeHighTemp.getText().toString().trim().equals("")) {
                int value = Integer.parseInt(mEdDischargeHighTemp.getText().toString().trim());
                // Follows the charging high rule, from the stored discharge high recovery up to
                // 85, and writes register 0x0c, word5 of the 0x08 read.
                inputInRange = IsInputProtect(value,85,mDischargeHighRecovery );
                if (inputInRange) {
                    showTheLoading();
                    paramSetEntity.setParams(0x0c,1, HexConvertGrenergy.intToBytes(SendTemperatureConversion(value)));
                    BluetoothUtil_V1.getInstance().send(factoryModeCMDEntity);
                    mTvDischargeHigh.setText(mEdDischargeHighTemp.getText().toString().trim());
                    mEdDischargeHighTemp.setText("");
                    mDischargeHighTemp = value;
                } else {
                    if(value < mDischargeHighRecovery){
                        showDefaultMsg(getString(R.string.txt_Dischargehightempprotectionvalue));
                    }else if(value > 85){
                        showDefaultMsg(String.format(getResources().getString(R.string.txt_setrangebetween),mDischargeHighRecovery+"~85"));
                    }

                    mEdDischargeHighTemp.setText("");
                }
            }else{
                hideTheLoading();
                showMsg(getString(R.string.txt_inputparametersmodify));
            }

        }else if(id == R.id.tv_set_DischargeHighRecovery){
            if(!mEdDischargeHighRecovery.getText().toString().trim().equals("")) {
                int value = Integer.parseInt(mEdDischargeHighRecovery.getText().toString().trim());
                // Range runs from 20 below the stored discharge high temperature up to it, as for
                // charging high recovery, and writes register 0x0d, word6 of the 0x08 read.
                inputInRange = IsInputProtect(value,mDischargeHighTemp,mDischargeHighTemp-20 );
                if (inputInRange) {
                    showTheLoading();
                    paramSetEntity.setParams(0x0d,1, HexConvertGrenergy.intToBytes(SendTemperatureConversion(value)));
                    BluetoothUtil_V1.getInstance().send(factoryModeCMDEntity);
                    mTvDischargeHighRecovery.setText(mEdDischargeHighRecovery.getText().toString().trim());
                    mEdDischargeHighRecovery.setText("");
                    mDischargeHighRecovery = value;
                } else {
                    if (value < (mDischargeHighTemp - 20)) {
                        showDefaultMsg(String.format(getResources().getString(R.string.txt_setrangebetween),(mDischargeHighTemp-20)+"~"+mDischargeHighTemp));
                    } else if (value > mDischargeHighTemp) {
                        showDefaultMsg(getString(R.string.Dischargehightemprecoveryvalue));
                    }
                    mEdDischargeHighRecovery.setText("");
                }
            }else{
                hideTheLoading();
                showMsg(getString(R.string.txt_inputparametersmodify));
            }
        }else if(id == R.id.tv_set_DischargeHighDelayed){
            if(!mEdDischargeHighDelayed.getText().toString().trim().equals("")) {
                int value = Integer.parseInt(mEdDischargeHighDelayed.getText().toString().trim());
                inputInRange = IsInputProtect(value,255,2 );
                if (inputInRange) {
                    showTheLoading();
                    // Register 0x2F is the discharge high delay, word4 of the 0x2C read.
                    paramSetEntity.setParams(0x2F,1, HexConvertGrenergy.intToBytes(value));
                    BluetoothUtil_V1.getInstance().send(factoryModeCMDEntity);
                    mTvDischargeHighDelayed.setText(mEdDischargeHighDelayed.getText().toString().trim());
                    mEdDischargeHighDelayed.setText("");
                    mDischargeHighDelayed = value;
                } else {
                    showDefaultMsg(getString(R.string.txt_setvaluerange));
                    mEdDischargeHighDelayed.setText("");
                }
            }else{
                hideTheLoading();
                showMsg(getString(R.string.txt_inputparametersmodify));
            }
        }else if(id == R.id.tv_set_DischargeLow){
            if(!mEdDischargeLow.getText().toString().trim().equals("")) {
                int value = GrenergyBleCommandGrenergy.StrTransInt(mEdDischargeLow.getText().toString().trim());
                // Discharge low uses a fixed floor of -30 rather than the -40 of charging low,
                // with the stored discharge low recovery as its ceiling, and writes register 0x0e,
                // word7.
                inputInRange = IsInputProtect(value,mDischargeLowRecovery,-30 );
                if (inputInRange) {
                    showTheLoading();
                    paramSetEntity.setParams(0x0e,1, HexConvertGrenergy.intToBytes(SendTemperatureConversion(value)));
                    BluetoothUtil_V1.getInstance().send(factoryModeCMDEntity);
                    mTvDischargeLow.setText(mEdDischargeLow.getText().toString().trim());
                    mEdDischargeLow.setText("");
                    mDischargeLowTemp = value;
                } else {
                    if (value < -30) {
                        showDefaultMsg(String.format(getResources().getString(R.string.txt_setrangebetween),-30+"~"+mDischargeLowRecovery));
                    }else if(value > mDischargeLowRecovery){
                        showDefaultMsg(getString(R.string.txt_Dischargelowtempprotectionvalu));
                    }
                    mEdDischargeLow.setText("");
                }
            }else{
                hideTheLoading();
                showMsg(getString(R.string.txt_inputparametersmodify));
            }
        }else if(id == R.id.tv_set_DischargeLowRecovery){
            if(!mEdDischargeLowRecovery.getText().toString().trim().equals("")) {
                int value = GrenergyBleCommandGrenergy.StrTransInt(mEdDischargeLowRecovery.getText().toString().trim());
                // Range runs from the stored discharge low temperature up to 20 above it and
                // writes register 0x0f, word8. With a discharge low of -10, values -10 to 10 are
                // accepted.
                inputInRange = IsInputProtect(value,mDischargeLowTemp+20,mDischargeLowTemp );
                if (inputInRange) {
                    showTheLoading();
                    paramSetEntity.setParams(0x0f,1, HexConvertGrenergy.intToBytes(SendTemperatureConversion(value)));
                    BluetoothUtil_V1.getInstance().send(factoryModeCMDEntity);
                    mTvDischargeLowRecovery.setText(mEdDischargeLowRecovery.getText().toString().trim());
                    mEdDischargeLowRecovery.setText("");
                    mDischargeLowRecovery = value;
                } else {
                    if(value > (mDischargeLowTemp+20)) {
                        showDefaultMsg(String.format(getResources().getString(R.string.txt_setrangebetween),mDischargeLowTemp + "~" + (mDischargeLowTemp + 20)));
                    } else if(value < mDischargeLowTemp){
                        showDefaultMsg(getString(R.string.txt_Dischargelowtemprecoveryvalue));
                    }
                    mEdDischargeLowRecovery.setText("");
                }
            }else{
                hideTheLoading();
                showMsg(getString(R.string.txt_inputparametersmodify));
            }
        }else if(id == R.id.tv_set_DischargeLowDelayed){
            if(!mEdDischargeLowDelayed.getText().toString().trim().equals("")) {
                int value = Integer.parseInt(mEdDischargeLowDelayed.getText().toString().trim());
                inputInRange = IsInputProtect(value,255,2 );
                if (inputInRange) {
                    showTheLoading();
                    // Register 0x2E is the discharge low delay, word3 of the 0x2C read.
                    paramSetEntity.setParams(0x2E,1, HexConvertGrenergy.intToBytes(value));
                    BluetoothUtil_V1.getInstance().send(factoryModeCMDEntity);
                    mTvDischargeLowDelayed.setText(mEdDischargeLowDelayed.getText().toString().trim());
                    mEdDischargeLowDelayed.setText("");
                    mDischargeLowDelayed = value;
                } else {
                    showDefaultMsg(getString(R.string.txt_setvaluerange));
                    mEdDischargeLowDelayed.setText("");
                }
            }else{
                hideTheLoading();
                showMsg(getString(R.string.txt_inputparametersmodify));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusMsg(EventBusMsgGrenergy msg) {

    }

    @Override
    protected boolean useTheEventBus() {
        return true;
    }

    /**
     * Called from both paramsResponse callbacks, so a failed read still counts toward hiding the
     * loading view.
     */
    private void checkProcess() {
        --paramProcess;
        if(paramProcess == 0){
            hideTheLoading();
        }
    }

    /**
     * Built with the no-argument constructor during field initialisation, so it runs on the looper
     * of the thread constructing the activity. The response callbacks post here instead of
     * touching views or sending directly. Message ids: 30008 and 30044 decode the two read
     * replies, 32000 sends the parameter write, and 31000 closes factory mode.
     */
    Handler timeHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 30008:
                    byte[] content = tempProtectionEntity.returnContent;
                    // Each word is a big-endian 16-bit pair. The high byte keeps its sign and the
                    // low byte is masked, so 0xFF,0xFE gives -256+254 = -2 and 0x0B,0x86 gives
                    // 2816+134 = 2950. Pairs start at index 3, so this case reads up to index 18
                    // and needs at least 19 bytes.
                    int word1 = ((content[3]<<8)+(content[4]&0xff));
                    int word2 = ((content[5]<<8)+(content[6]&0xff));
                    int word3 = ((content[7]<<8)+(content[8]&0xff));
                    int word4 = ((content[9]<<8)+(content[10]&0xff));
                    int word5 = ((content[11]<<8)+(content[12]&0xff));
                    int word6 = ((content[13]<<8)+(content[14]&0xff));
                    int word7 = ((content[15]<<8)+(content[16]&0xff));
                    int word8 = ((content[17]<<8)+(content[18]&0xff));

                    // The cast drops any fraction TemperatureConversion returns, and these ints
                    // become the bounds in onClickTemperature, while the labels below get the full
                    // result through BleUtils.replaceZero.
                    mChargingHighTemp = (int)TemperatureConversion(word1);
                    mChargingHighRecovery = (int)TemperatureConversion(word2);
                    mChargingLowTemp = (int)TemperatureConversion(word3);
                    mChargingLowRecovery = (int)TemperatureConversion(word4);
                    mDischargeHighTemp = (int)TemperatureConversion(word5);
                    mDischargeHighRecovery = (int)TemperatureConversion(word6);
                    mDischargeLowTemp = (int)TemperatureConversion(word7);
                    mDischargeLowRecovery = (int)TemperatureConversion(word8);

                    mTvChargingHighTemp.setText(BleUtils.replaceZero(TemperatureConversion(word1)));
                    mTvChargingHighRecovery.setText(BleUtils.replaceZero(TemperatureConversion(word2)));
                    mTvChargingLowTemp.setText(BleUtils.replaceZero(TemperatureConversion(word3)));
                    mTvChargingLowRecovery.setText(BleUtils.replaceZero(TemperatureConversion(word4)));

                    mTvDischargeHigh.setText(BleUtils.replaceZero(TemperatureConversion(word5)));
                    mTvDischargeHighRecovery.setText(BleUtils.replaceZero(TemperatureConversion(word6)));
                    mTvDischargeLow.setText(BleUtils.replaceZero(TemperatureConversion(word7)));
                    mTvDischargeLowRecovery.setText(BleUtils.replaceZero(TemperatureConversion(word8)));
                    break;
                case 30044:
                    // Delay words are used raw, without TemperatureConversion. word1 is the
                    // charging low delay and word2 the charging high delay, the reverse of the
                    // field order. This case reads up to index 10, so it needs at least 11 bytes.
                    content = tempDelayEntity.returnContent;
                    word1 = ((content[3]<<8)+(content[4]&0xff));
                    word2 = ((content[5]<<8)+(content[6]&0xff));
                    word3 = ((content[7]<<8)+(content[8]&0xff));
                    word4 = ((content[9]<<8)+(content[10]&0xff));
                    mChargingHighDelayed = word2;
                    mChargingLowDelayed = word1;
                    mDischargeHighDelayed = word4;
                    mDischargeLowDelayed = word3;

                    mTvChargingLowDelayed.setText(""+word1);
                    mTvChargingHighDelayed.setText(""+word2);
                    mTvDischargeLowDelayed.setText(""+word3);
                    mTvDischargeHighDelayed.setText(""+word4);
                    break;
                case 31000:
                    // Last step of a write, posted by paramSetResponse on success: factory mode
                    // off.
                    BluetoothUtil_V1.getInstance().send(closeFactoryModeCMDEntity);
                    break;
                case 32000:
                    // Middle step, posted by factoryResponse on success: sends whatever register
                    // and value the latest set click stored.
                    BluetoothUtil_V1.getInstance().send(paramSetEntity);
                    break;

            }
        }
    };

    /**
     * Shared by both read requests. Which one replied is told by the start register in the reply,
     * not by the entity instance.
     */
    private GrenergyICMDResponse paramsResponse = new GrenergyICMDResponse() {
        @Override
        public void success(GrenergyBMSCommandEntityGrenergy cmdEntity, int code) {
            GrenergyBMSParamsCMDEntityGrenergy paramsCMD = (GrenergyBMSParamsCMDEntityGrenergy)cmdEntity;
            // Replies starting at 0x08 and 0x2C yield 8 and 44 here, which timeHandler handles as
            // 30008 and 30044; any other result posts a message no case handles.
            int cmdStart = (((cmdEntity.returnContent[0])<<8 & 0xff) + (cmdEntity.returnContent[1]&0xff));
            Log.i(TAG,"params return :"+paramsCMD.cmdStart + "   "+cmdStart + "  "+byte2HexStr(cmdEntity.returnContent,cmdEntity.returnContent.length));
            // the handler message id is 30000 plus the register the reply starts at
            timeHandler.sendEmptyMessage(30000+cmdStart);
            // Counted after posting, so the loading view can hide before the posted decode has
            // updated the labels.
            checkProcess();
        }
        @Override
        public void fail(GrenergyBMSCommandEntityGrenergy cmdEntity, int code) {
            // A failed read only counts down; its labels keep their layout text and the stored
            // values keep their prior values.
            checkProcess();
        }
    };


    /**
     * Second step of a write. Success moves on to closing factory mode through message 31000;
     * failure shows the failure text and ends the chain without sending the close command.
     */
    private GrenergyICMDResponse paramSetResponse = new GrenergyICMDResponse() {
        @Override
        public void success(GrenergyBMSCommandEntityGrenergy cmdEntity, int code) {
            timeHandler.sendEmptyMessage(31000);
        }

        @Override
        public void fail(GrenergyBMSCommandEntityGrenergy cmdEntity, int code) {
            hideTheLoading();
            showMsg(getString(R.string.txt_Settingfailed));
        }
    };

    /**
     * First step of a write. Success posts message 32000 to send paramSetEntity; failure stops
     * before any parameter is written.
     */
    private GrenergyICMDResponse factoryResponse = new GrenergyICMDResponse() {
        @Override
        public void success(GrenergyBMSCommandEntityGrenergy cmdEntity, int code) {
          timeHandler.sendEmptyMessage(32000);
        }

        @Override
        public void fail(GrenergyBMSCommandEntityGrenergy cmdEntity, int code) {
            hideTheLoading();
            showMsg(getString(R.string.txt_Settingfailed));
        }
    };

    /**
     * Final step and the only place the success text appears. A failure here shows the failure
     * text even though the parameter write already succeeded.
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
}
