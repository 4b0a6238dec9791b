/*
 * Shows and changes a battery management system's cell-balancing settings over Bluetooth. On start
 * it reads three parameters: 26 with count 2, then 29, then 2. Each reply goes through
 * paramsResponse, which posts a handler message numbered 30000 plus the parameter id.
 * handleMessage decodes the reply bytes into the labels, the switch and the balance-type list, and
 * checkProcess hides the loading view once all three reads have answered. Every change goes
 * through one chain: the new value is staged in paramSetEntity and the factory-mode command is
 * sent; on each success the handler sends the write and then the close-factory-mode command.
 * functionConfig holds the bit flags that the switch and the type picker share.
 */
package com.zenreno.grenergy.ui_grenergy.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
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
import com.zenreno.grenergy.entity.BottomSelectBeanGrenergy;
import com.zenreno.grenergy.entity.GrenergyBMSCloseFactoryModeCMDEntityGrenergy;
import com.zenreno.grenergy.entity.GrenergyBMSCommandEntityGrenergy;
import com.zenreno.grenergy.entity.GrenergyBMSFactoryModeCMDEntityGrenergy;
import com.zenreno.grenergy.entity.GrenergyBMSParamsCMDEntityGrenergy;
import com.zenreno.grenergy.entity.GrenergyBleCommandGrenergy;
import com.zenreno.grenergy.entity.GrenergyICMDResponse;
import com.zenreno.grenergy.eventbus.EventBusMsgGrenergy;
import com.zenreno.grenergy.ui_grenergy.base.BaseActivity;
import com.zenreno.grenergy.util.BluetoothUtil_V1;
import com.zenreno.grenergy.util.HexConvertGrenergy;
import com.zenreno.grenergy.view.MyBottomSheetDialogGrenergy;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class BalanceSettingsActivityGrenergy extends BaseActivity {

    private static final String TAG = BalanceSettingsActivityGrenergy.class.getName();

    private FrameLayout flTopBack;
    private ImageView ivTopBack;
    private TextView tvTopTitle;
    private TextView tvTopTitleR;
    private RelativeLayout llyTopTitleBg;
    private LinearLayout llyBalanceType;
    private TextView tvBalanceType;
    private Switch switchOpenBalance;
    private TextView mTvEqualizingvoltage;
    private EditText mEdEqualizingvoltage;
    private TextView mTvSetEqualizingvoltage;
    private TextView mTvEqualizationaccuracy;
    private EditText mEdEqualizationaccuracy;
    private TextView mTvSetEqualizationaccuracy;
    /**
     * Result of the last range check in onClickBalance; it is read only right after it is set.
     */
    private boolean inputInRange;
    /**
     * Full-charge voltage decoded from parameter 2. It stays 0 until that reply arrives, so until
     * then the lower 3000~3700 equalizing range applies.
     */
    private float FullVoltage;
    /**
     * Bit flags of parameter 29, as last read or as staged for writing. Bit 0x0004 turns balancing
     * on, and bit 0x0008 selects charge balance over static balance.
     */
    private int functionConfig;
    /**
     * Set once the parameter 29 reply has filled functionConfig. The switch and the type picker
     * both refuse to write before then.
     */
    private boolean isConfigRead;
    /**
     * Mirrors bit 0x0008 of functionConfig; it is set from the read and from the picker.
     */
    private boolean IsBalanceCharge;
    private boolean IsBalanceSet; // false close


    /**
     * Count of initial reads still unanswered. Each success or failure in paramsResponse takes one
     * off, and the loading view hides when it reaches 0.
     */
    private int paramProcess = 3;

    @Override
    protected int attachLayoutRes() {
        return R.layout.grenergy_v2_activity_balance_settings;
    }

    @Override
    protected void initTheView(Bundle savedInstanceState) {
        flTopBack = findViewById(R.id.fl_top_back);
        ivTopBack = findViewById(R.id.iv_top_back);
        tvTopTitle = findViewById(R.id.tv_top_title);
        tvTopTitleR = findViewById(R.id.tv_top_title_r);
        llyTopTitleBg = findViewById(R.id.lly_top_title_bg);
        ivTopBack.setBackground(getDrawable(R.drawable.ic_top_back));
        setTheTitle(getIntent().getStringExtra(ConstantGrenergy.KEY_Activity_Title), "", flTopBack, tvTopTitle, tvTopTitleR);
        flTopBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });

        switchOpenBalance = findViewById(R.id.switch_open_balance);
        llyBalanceType = findViewById(R.id.lly_balance_type);
        tvBalanceType = findViewById(R.id.tv_balance_type);
        mTvEqualizingvoltage = findViewById(R.id.tv_Equalizingvoltage);
        mEdEqualizingvoltage = findViewById(R.id.ed_Equalizingvoltage);
        mTvSetEqualizingvoltage = findViewById(R.id.tv_set_Equalizingvoltage);
        mTvEqualizationaccuracy = findViewById(R.id.tv_Equalizationaccuracy);
        mEdEqualizationaccuracy = findViewById(R.id.ed_Equalizationaccuracy);
        mTvSetEqualizationaccuracy = findViewById(R.id.tv_set_Equalizationaccuracy);

        // The three command objects are built once and reused for every write, and each carries
        // the response that drives the next step of the chain.
        factoryModeCMDEntity = new GrenergyBMSFactoryModeCMDEntityGrenergy();
        factoryModeCMDEntity.setCmdResponse(factoryResponse);
        closeFactoryModeCMDEntity = new GrenergyBMSCloseFactoryModeCMDEntityGrenergy();
        closeFactoryModeCMDEntity.setCmdResponse(closeFactoryResponse);
        paramSetEntity = new GrenergyBMSParamsCMDEntityGrenergy();
        // paramSetEntity is the only write command; setParams replaces its parameter id, count and
        // data before each send.
        paramSetEntity.setWriteMode();
        paramSetEntity.setCmdResponse(paramSetResponse);
    }

    @Override
    protected void initTheData() {
        BluetoothUtil_V1.QueueTag = TAG;
        // Default picker entries with charge balance selected; they are rebuilt with the device's
        // choice when parameter 29 is read.
        listBalanceType.add(new BottomSelectBeanGrenergy(true, getString(R.string.txt_Chargebalance), 0, ""));
        listBalanceType.add(new BottomSelectBeanGrenergy(false, getString(R.string.txt_Staticequilibrium), 1, ""));
        // The real state is applied in the 30029 handler case; that setChecked call does not press
        // the button, so the listener below ignores it.
        switchOpenBalance.setChecked(false);
        // Returning true consumes the touch, so the switch cannot flip while no device is
        // connected; returning false lets the normal toggle run.
        switchOpenBalance.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (BluetoothUtil_V1.getInstance().isBleConnected()) {
                    return false;
                } else {
                    showDefaultMsg(getResources().getString(R.string.txt_connect_no));
                    return true;
                }
            }
        });
        switchOpenBalance.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {
                // isPressed is false for programmatic setChecked calls, such as the one made when
                // parameter 29 is read, so only user taps start a write.
                if (!compoundButton.isPressed()) return;
                // Before the 30029 reply functionConfig is not the device's word: nothing is written.
                if (!isConfigRead) {
                    showMsg(getString(R.string.txt_Settingfailed));
                    return;
                }
                if (isCheck) {
                    // Bit 0x0004 of functionConfig is the balance on/off flag. The other bits are
                    // kept from the last value read or written, e.g. 0x0008 | 4 = 0x000C.
                    paramSetEntity.setParams(29, 1, HexConvertGrenergy.intToBytes(functionConfig |= 4));
                    BluetoothUtil_V1.getInstance().send(factoryModeCMDEntity);
                } else {
                    paramSetEntity.setParams(29, 1, HexConvertGrenergy.intToBytes(functionConfig &= ~4));
                    BluetoothUtil_V1.getInstance().send(factoryModeCMDEntity);
                }
            }
        });
        // Three reads are queued here, matching paramProcess's start value of 3. Parameter 26 is
        // read with count 2, so one reply carries both the equalizing voltage and the accuracy at
        // 26 and 27.
        showTheLoading();
        balanceConditionEntity = new GrenergyBMSParamsCMDEntityGrenergy(26, 2);
        balanceConditionEntity.setCmdResponse(paramsResponse);
        BluetoothUtil_V1.getInstance().send(balanceConditionEntity);
        balanceSetEntity = new GrenergyBMSParamsCMDEntityGrenergy(29, 1);
        balanceSetEntity.setCmdResponse(paramsResponse);
        BluetoothUtil_V1.getInstance().send(balanceSetEntity);
        // Parameter 2 gives the full-charge voltage that chooses the equalizing-voltage range.
        fullChargeEntity = new GrenergyBMSParamsCMDEntityGrenergy(2, 1);
        fullChargeEntity.setCmdResponse(paramsResponse);
        BluetoothUtil_V1.getInstance().send(fullChargeEntity);

    }

    @Override
    protected boolean useTheEventBus() {
        return true;
    }

    /**
     * An empty subscriber; EventBus refuses to register a class that has none, and no message is
     * acted on here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusMsg(EventBusMsgGrenergy msg) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued handler messages so that none updates views or sends commands after the
        // activity is destroyed.
        if (timeHandler != null) {
            timeHandler.removeCallbacksAndMessages(null);
        }
    }

    private GrenergyBMSFactoryModeCMDEntityGrenergy factoryModeCMDEntity;
    private GrenergyBMSCloseFactoryModeCMDEntityGrenergy closeFactoryModeCMDEntity;
    private GrenergyBMSParamsCMDEntityGrenergy balanceConditionEntity;
    private GrenergyBMSParamsCMDEntityGrenergy fullChargeEntity;
    private GrenergyBMSParamsCMDEntityGrenergy balanceSetEntity;
    private GrenergyBMSParamsCMDEntityGrenergy paramSetEntity;

    /**
     * Dispatches taps on the balance-type row and the two set buttons by view id. Each write
     * stages a parameter id, count 1 and the value in paramSetEntity, then starts the factory-mode
     * chain; the result message comes from the close-factory-mode response.
     */
    public void onClickBalance(View view) {
        if (view.getId() == R.id.lly_balance_type) {
            MyBottomSheetDialogGrenergy dialog = new MyBottomSheetDialogGrenergy(getActivity(), tvBalanceType.getText().toString(), listBalanceType);
            dialog.setBottomItemListener(new GrenergyBottomSheetListAdapter.BottomItemListener() {
                @Override
                public void onClickCheck(View view, int position, boolean isCheck) {
                    // The label changes even when the write is refused just below.
                    tvBalanceType.setText(listBalanceType.get(position).getItemName());
                    if (!isConfigRead) {
                        showMsg(getString(R.string.txt_Settingfailed));
                        return;
                    }
                    // The choice is matched by its label text. For example, functionConfig 0x0004
                    // with charge balance picked becomes 0x000C, and picking static balance from
                    // 0x000C gives 0x0004.
                    if (listBalanceType.get(position).getItemName().equals(getString(R.string.txt_Chargebalance))) {
                        IsBalanceCharge = true;
                        paramSetEntity.setParams(29, 1, HexConvertGrenergy.intToBytes(functionConfig |= 8));
                        BluetoothUtil_V1.getInstance().send(factoryModeCMDEntity);
                    } else {
                        IsBalanceCharge = false;
                        paramSetEntity.setParams(29, 1, HexConvertGrenergy.intToBytes(functionConfig &= ~8));
                        BluetoothUtil_V1.getInstance().send(factoryModeCMDEntity);
                    }
                }
            });
            dialog.show();

        } else if (view.getId() == R.id.tv_set_Equalizingvoltage) {
            // Empty input sends nothing and only asks for a value.
            if (!mEdEqualizingvoltage.getText().toString().trim().equals("")) {
                int enteredValue = Integer.parseInt(mEdEqualizingvoltage.getText().toString().trim());
                // Cells whose full-charge voltage is above 4000 get 3500~4250, and others get
                // 3000~3700. For example, a reply with bytes 0x10 0x68 gives 4096 + 104 = 4200,
                // which chooses the upper range.
                if (FullVoltage > 4000) {
                    inputInRange = GrenergyBleCommandGrenergy.IsInputProtect(enteredValue, 4250, 3500);
                } else {
                    inputInRange = GrenergyBleCommandGrenergy.IsInputProtect(enteredValue, 3700, 3000);
                }

                if (inputInRange) {
                    showTheLoading();
                    paramSetEntity.setParams(26, 1, HexConvertGrenergy.intToBytes(enteredValue));
                    BluetoothUtil_V1.getInstance().send(factoryModeCMDEntity);
                    // The shown value is updated as soon as the write starts, before the device
                    // confirms it.
                    mTvEqualizingvoltage.setText(mEdEqualizingvoltage.getText().toString().trim());
                } else {
                    if (FullVoltage > 4000) {
                        showDefaultMsg(String.format(getResources().getString(R.string.txt_setrangebetween), "3500~4250"));
                    } else {
                        showDefaultMsg(String.format(getResources().getString(R.string.txt_setrangebetween), "3000~3700"));
                    }
                }
            } else {
                hideTheLoading();
                showMsg(getString(R.string.txt_inputparametersmodify));
            }
        } else if (view.getId() == R.id.tv_set_Equalizationaccuracy) {
            if (!mEdEqualizationaccuracy.getText().toString().trim().equals("")) {
                int enteredValue = Integer.parseInt(mEdEqualizationaccuracy.getText().toString().trim());
                // Accuracy must lie within 5~30, the bounds passed here and the range shown on
                // rejection.
                inputInRange = GrenergyBleCommandGrenergy.IsInputProtect(enteredValue, 30, 5);
                if (inputInRange) {
                    showTheLoading();
                    // Written as parameter 27, the second word of the two read from parameter 26.
                    paramSetEntity.setParams(27, 1, HexConvertGrenergy.intToBytes(enteredValue));
                    BluetoothUtil_V1.getInstance().send(factoryModeCMDEntity);
                    mTvEqualizationaccuracy.setText(mEdEqualizationaccuracy.getText().toString().trim());
                } else {
                    showDefaultMsg(String.format(getResources().getString(R.string.txt_setrangebetween), "5~30"));
                }
            } else {
                hideTheLoading();
                showMsg(getString(R.string.txt_inputparametersmodify));
            }
        }
    }

    /**
     * Called only from paramsResponse, once for each reply to the initial reads.
     */
    private void checkProcess() {
        paramProcess--;
        if (paramProcess == 0) {
            hideTheLoading();
        }
    }

    List<BottomSelectBeanGrenergy> listBalanceType = new ArrayList<>();
    /**
     * The handler is bound to the looper of the thread that creates the activity, so every view
     * update and follow-up send in handleMessage runs there, whatever thread the responses arrive
     * on. Codes 30000 plus an id carry read replies, and 32000 and 31000 advance the write chain.
     */
    Handler timeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Factory mode is on, so the staged write is sent.
                case 32000:
                    BluetoothUtil_V1.getInstance().send(paramSetEntity);
                    break;
                // The write was accepted, so factory mode is closed; its response reports the
                // final result.
                case 31000:
                    BluetoothUtil_V1.getInstance().send(closeFactoryModeCMDEntity);
                    break;
                case 30002:
                    // Each value is a big-endian word at reply bytes 3 and 4. The low byte is
                    // masked to 0..255 so that bytes above 0x7F add their unsigned value.
                    FullVoltage = (fullChargeEntity.returnContent[3] << 8) + (fullChargeEntity.returnContent[4] & 0x00ff);
                    break;
                case 30029:
                    byte[] srcBalance = balanceSetEntity.returnContent;
                    functionConfig = (srcBalance[3] << 8) + (srcBalance[4] & 0x00ff);
                    isConfigRead = true;
                    // This is the value shown on the switch, whose state toEqualizationJson
                    // reports as 1 or 0.
                    IsBalanceSet = (functionConfig & 0x0004) == 0x0004;
                    switchOpenBalance.setChecked(IsBalanceSet);
                    // The list is rebuilt so that the picker marks the device's current type as
                    // selected.
                    listBalanceType.clear();
                    IsBalanceCharge = (functionConfig & 0x0008) == 0x0008;
                    if (IsBalanceCharge) {
                        tvBalanceType.setText(getString(R.string.txt_Chargebalance));
                        listBalanceType.add(new BottomSelectBeanGrenergy(true, getString(R.string.txt_Chargebalance), 0, ""));
                        listBalanceType.add(new BottomSelectBeanGrenergy(false, getString(R.string.txt_Staticequilibrium), 1, ""));
                    } else {
                        tvBalanceType.setText(getString(R.string.txt_Staticequilibrium));
                        listBalanceType.add(new BottomSelectBeanGrenergy(false, getString(R.string.txt_Chargebalance), 0, ""));
                        listBalanceType.add(new BottomSelectBeanGrenergy(true, getString(R.string.txt_Staticequilibrium), 1, ""));
                    }
                    break;
                case 30026:
                    byte[] src = balanceConditionEntity.returnContent;
                    // Bytes 3-4 hold parameter 26 and bytes 5-6 hold parameter 27. For example,
                    // bytes 0x0E 0x74 0x00 0x0A give 3584 + 116 = 3700 and 10.
                    int equalizingVoltage = (src[3] << 8) + (src[4] & 0x00ff);
                    int equalizationAccuracy = (src[5] << 8) + (src[6] & 0x00ff);
                    mTvEqualizingvoltage.setText(equalizingVoltage + "");
                    mTvEqualizationaccuracy.setText(equalizationAccuracy + "");
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Handles replies to the three initial reads. Failures still count toward paramProcess, so the
     * loading view can close even if a read fails.
     */
    private GrenergyICMDResponse paramsResponse = new GrenergyICMDResponse() {
        @Override
        public void success(GrenergyBMSCommandEntityGrenergy entity, int code) {
            GrenergyBMSParamsCMDEntityGrenergy paramsCMD = (GrenergyBMSParamsCMDEntityGrenergy) entity;
            int cmdID = ((entity.returnContent[0] << 8) & 0xff) + (entity.returnContent[1] & 0x000000ff);
            Log.i(TAG, "params return :" + paramsCMD.cmdStart + "   " + cmdID + "  " + HexConvertGrenergy.byte2HexStr(entity.returnContent, entity.returnContent.length));
            // The 30000 offset maps the reply to its handler case; for example, a reply for
            // parameter 29 becomes 30029.
            timeHandler.sendEmptyMessage(cmdID + 30000);
            checkProcess();
        }

        @Override
        public void fail(GrenergyBMSCommandEntityGrenergy entity, int errorCode) {
            checkProcess();
        }
    };

    /**
     * Second step of the write chain: after a successful write, the handler leaves factory mode.
     */
    private GrenergyICMDResponse paramSetResponse = new GrenergyICMDResponse() {
        @Override
        public void success(GrenergyBMSCommandEntityGrenergy entity, int code) {
            timeHandler.sendEmptyMessage(31000);
        }

        @Override
        public void fail(GrenergyBMSCommandEntityGrenergy entity, int errorCode) {
            hideTheLoading();
            showMsg(getString(R.string.txt_Settingfailed));
        }
    };

    /**
     * First step of the chain: once factory mode is entered, the handler sends the staged write. A
     * failure at this or any later step ends the chain with the failure message.
     */
    private GrenergyICMDResponse factoryResponse = new GrenergyICMDResponse() {
        @Override
        public void success(GrenergyBMSCommandEntityGrenergy entity, int code) {
            timeHandler.sendEmptyMessage(32000);
        }

        @Override
        public void fail(GrenergyBMSCommandEntityGrenergy entity, int errorCode) {
            hideTheLoading();
            showMsg(getString(R.string.txt_Settingfailed));
        }
    };

    /**
     * Last step of the chain, and the only place the success message is shown.
     */
    private GrenergyICMDResponse closeFactoryResponse = new GrenergyICMDResponse() {
        @Override
        public void success(GrenergyBMSCommandEntityGrenergy entity, int code) {
            hideTheLoading();
            showMsg(getString(R.string.txt_Setsuccessfully));
        }

        @Override
        public void fail(GrenergyBMSCommandEntityGrenergy entity, int errorCode) {
            hideTheLoading();
            showMsg(getString(R.string.txt_Settingfailed));
        }
    };

    /**
     * Builds a snapshot from what the screen shows rather than from raw device values: the two
     * numbers as label strings and the balance type as its localized label.
     */
    public JSONObject toEqualizationJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("equalizingVoltage", mTvEqualizingvoltage.getText().toString().trim());
        jsonObject.put("accuracyEqualization", mTvEqualizationaccuracy.getText().toString().trim());
        jsonObject.put("equalizationStatus", switchOpenBalance.isChecked() ? 1 : 0);
        jsonObject.put("equalization", tvBalanceType.getText().toString().trim());
        return jsonObject;
    }
}
