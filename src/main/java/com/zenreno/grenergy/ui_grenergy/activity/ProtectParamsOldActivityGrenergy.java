/*
 * Reads and edits a battery management system's voltage protection limits and delays over
 * Bluetooth, one value per button. On start, initTheData sends a factory-mode command, and its
 * first success runs getOldParams, which sends ten parameter reads and one full-charge voltage
 * read. Their replies reach timeHandler, which fills the views and the cached int limits. A button
 * press checks its input against bounds built from those cached limits, FullVoltage and
 * NowFragmentGrenergy.serial, stores the next handler case in factoryModeCMDEntity and sends
 * factory mode again. That success makes timeHandler build and send the write, and the write's
 * reply triggers the close-factory-mode command, whose reply hides the loading indicator.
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
import android.widget.TextView;

import com.zenreno.grenergy.R;
import com.zenreno.grenergy.app.ConstantGrenergy;
import com.zenreno.grenergy.entity.GrenergyBMSBatchExecCMDEntityGrenergy;
import com.zenreno.grenergy.entity.GrenergyBMSCloseFactoryModeCMDEntityGrenergy;
import com.zenreno.grenergy.entity.GrenergyBMSCommandEntityGrenergy;
import com.zenreno.grenergy.entity.GrenergyBMSFactoryModeCMDEntityGrenergy;
import com.zenreno.grenergy.entity.GrenergyBMSParamsCMDEntityGrenergy;
import com.zenreno.grenergy.entity.GrenergyICMDResponse;
import com.zenreno.grenergy.entity.ParamFormatGrenergy;
import com.zenreno.grenergy.eventbus.EventBusMsgGrenergy;
import com.zenreno.grenergy.ui_grenergy.base.BaseActivity;
import com.zenreno.grenergy.ui_grenergy.fragment.NowFragmentGrenergy;
import com.zenreno.grenergy.util.BleUtils;
import com.zenreno.grenergy.util.BluetoothUtil_V1;
import com.zenreno.grenergy.util.HexConvertGrenergy;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Registers itself as the click listener for all twelve set buttons, so onClick tells them apart
 * by view id.
 */
public class ProtectParamsOldActivityGrenergy extends BaseActivity implements View.OnClickListener {
    /**
     * Also written to BluetoothUtil_V1.QueueTag in initTheData before any command is sent.
     */
    private static final String TAG = ProtectParamsOldActivityGrenergy.class.getName();
    private byte[] pendingWriteCommand={};

    private FrameLayout flTopBack;
    private ImageView ivTopBack;

    /**
     * The tv_ views show the values read from the device or last accepted by a set; the tvSet
     * views are the twelve buttons wired to onClick.
     */
    private TextView tvTopTitle, tvTopTitleR,
            tv_MonomerOvervoltage, tv_MonomerOvervoltagerelease, tv_TotalDelayedrelease, tv_MonomerLowpressure, tv_MonomerLowpressurerelease,
            tv_TotalDelayedpressure, tv_TotalOvervoltage, tv_TotalOvervoltagerelease, tv_TotalDelayedvoltagerelease
            , tv_TotalLowpressure, tv_TotalLowpressurerelease, tv_TotalDelayedvoltage,
            tvSetMonomerOvervoltage, tvSetMonomerOvervoltagerelease, tvSetTotalDelayedrelease, tvSetMonomerLowpressure, tvSetMonomerLowpressurerelease
            , tvSetTotalDelayedpressure, tvSetTotalOvervoltage, tvSetTotalOvervoltagerelease, tvSetTotalDelayedvoltagerelease,
            tvSetTotalLowpressure, tvSetTotalLowpressurerelease, tvSetTotalDelayedvoltage
            ;
    /**
     * Each input is read twice: once in onClick to check its range and again in timeHandler to
     * build the write. The text sent is whatever the field holds when the factory-mode reply
     * arrives.
     */
    private EditText edMonomerOvervoltage, edMonomerOvervoltagerelease, edTotalDelayedrelease, edMonomerLowpressure, edMonomerLowpressurerelease
            , edTotalDelayedpressure, edTotalOvervoltage, edTotalOvervoltagerelease, edTotalDelayedvoltagerelease,
            edTotalLowpressure, edTotalLowpressurerelease, edTotalDelayedvoltage;

    /**
     * The cached limits start at zero and are filled from read replies in timeHandler case 2 or
     * from a value accepted in onClick. onClick builds its allowed ranges from them, so until
     * reads arrive those ranges are built around zero.
     */
    private int MonomerOvervoltage;//单体过压保护值
    private int MonomerOvervoltagerelease;//单体过压恢复值
    private int MonomerOverDelayed;//单体过压延时
    private int MonomerLowpressure;//单体低压保护值
    private int MonomerLowpressurerelease;//单体低压恢复值
    private int MonomerLowpresDelayed;//单体低压延时
    private int TotalOvervoltage;//总压过压保护值
    private int TotalOvervoltagerelease;//总压过压恢复值
    private int TotalOverDelayed;//总压过压延时
    private int TotalLowpressure;//总压低压保护值
    private int TotalLowpressurerelease;//总压低压恢复值
    private int TotalLowpresDelayed;//总压低压延时

    /**
     * The full-charge voltage read from register 0x02 in getOldParams. A value above 4000 selects
     * the higher cell and pack limits in onClick; otherwise the lower set applies.
     */
    private float FullVoltage;
    /**
     * Built in getOldParams as the last read; timeHandler case 30002 reads its returnContent, so
     * that case depends on this entity already existing.
     */
    private GrenergyBMSParamsCMDEntityGrenergy fullChargeEntity;

    /**
     * Holds the result of the latest range check; each branch of onClick overwrites it before
     * testing it.
     */
    private boolean inputInRange = true;

    /**
     * Read replies still awaited. This must equal the eleven sends in getOldParams, or the
     * indicator stays up or hides early.
     */
    private int paramProcess = 11;//总共获取的参数个数


    /**
     * Formatter passed to the four pack-voltage read entities in getOldParams; the four
     * cell-voltage entities use mill2NormalUnitSwitch instead.
     */
    private ParamFormatGrenergy.TenMill2NormalUnitSwitch3 tenMill2NormalUnitSwitch = new ParamFormatGrenergy.TenMill2NormalUnitSwitch3();
    private ParamFormatGrenergy.Mill2NormalUnitSwitch mill2NormalUnitSwitch = new ParamFormatGrenergy.Mill2NormalUnitSwitch();
    /**
     * One shared TwoByte2Int instance goes to all eight voltage entities built in getOldParams.
     */
    private ParamFormatGrenergy.TwoByte2Int twoByte2Int = new ParamFormatGrenergy.TwoByte2Int();
    /**
     * All twelve entities stay null until getOldParams builds them. factoryResponse tests
     * mCellOverVoltageCMD for null to decide between reading the parameters and running a queued
     * write.
     */
    private GrenergyBMSBatchExecCMDEntityGrenergy mCellOverVoltageCMD;//单体过压保护值
    private GrenergyBMSBatchExecCMDEntityGrenergy mCellUnderVoltageCMD;//单体低压保护值
    private GrenergyBMSBatchExecCMDEntityGrenergy mCellOVReleaseCMD;//单体过压恢复值
    private GrenergyBMSBatchExecCMDEntityGrenergy mCellUVReleaseCMD;//单体低压恢复值
    private GrenergyBMSBatchExecCMDEntityGrenergy mCellOVReleaseDelayCMD;//过压延时
    private GrenergyBMSBatchExecCMDEntityGrenergy mCellUVReleaseDelayCMD;//低压延时
    private GrenergyBMSBatchExecCMDEntityGrenergy mPackOverVoltageCMD;//总压过压保护值
    private GrenergyBMSBatchExecCMDEntityGrenergy mPackUnderVoltageCMD;//总压低压保护值
    private GrenergyBMSBatchExecCMDEntityGrenergy mPackOVReleaseCMD;//总压过压恢复值
    private GrenergyBMSBatchExecCMDEntityGrenergy mPackUVReleaseCMD;//总压低压恢复值
    private GrenergyBMSBatchExecCMDEntityGrenergy mPackOVReleaseDelayCMD;//过压延时
    private GrenergyBMSBatchExecCMDEntityGrenergy mPackUVReleaseDelayCMD;//低压延时
    /**
     * Reused for every set: onClick stores the handler case to run in its nextMsg before sending
     * it, and factoryResponse posts that case once factory mode is confirmed.
     */
    private GrenergyBMSFactoryModeCMDEntityGrenergy factoryModeCMDEntity;
    /**
     * Sent from timeHandler case 31000, which follows each write's reply or a params reply whose
     * value is 1000; its reply ends the loading indicator.
     */
    private GrenergyBMSCloseFactoryModeCMDEntityGrenergy closeFactoryModeCMDEntity;


    @Override
    protected int attachLayoutRes() {
        return R.layout.grenergy_v2_activity_protect_params;
    }

    @Override
    protected void initTheView(Bundle savedInstanceState) {

        //region 头部
        flTopBack = findViewById(R.id.fl_top_back);
        ivTopBack = findViewById(R.id.iv_top_back);
        tvTopTitle = findViewById(R.id.tv_top_title);
        tvTopTitleR = findViewById(R.id.tv_top_title_r);

        ivTopBack.setBackground(getDrawable(R.drawable.ic_top_back));

        // The title comes from the launching intent's ConstantGrenergy.KEY_Activity_Title extra;
        // the right-hand title is left empty.
        setTheTitle(getIntent().getStringExtra(ConstantGrenergy.KEY_Activity_Title),
                "",
                flTopBack,
                tvTopTitle,
                tvTopTitleR
        );

        flTopBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the screen through the base class's finishActivity.
                finishActivity();
            }
        });
        //endregion


        //region 下位机参数读取
        tv_MonomerOvervoltage = findViewById(R.id.tv_MonomerOvervoltage);//单体过压保护值
        tv_MonomerOvervoltagerelease = findViewById(R.id.tv_MonomerOvervoltagerelease);//单体过压保护值恢复值
        tv_TotalDelayedrelease = findViewById(R.id.tv_TotalDelayedrelease);//总压延时释放延时（某电池单串接口总压延时释放延时）
        tv_MonomerLowpressure = findViewById(R.id.tv_MonomerLowpressure);//单体低压保护值
        tv_MonomerLowpressurerelease = findViewById(R.id.tv_MonomerLowpressurerelease);//单体低压保护值恢复值
        tv_TotalDelayedpressure = findViewById(R.id.tv_TotalDelayedpressure);//总压延时保护延时（某电池单串接口总压延时释放延时）
        tv_TotalOvervoltage = findViewById(R.id.tv_TotalOvervoltage);//总压过压保护值
        tv_TotalOvervoltagerelease = findViewById(R.id.tv_TotalOvervoltagerelease);//总压过压保护恢复值
        tv_TotalDelayedvoltagerelease = findViewById(R.id.tv_TotalDelayedvoltagerelease);//总压过压保护延时
        tv_TotalLowpressure = findViewById(R.id.tv_TotalLowpressure);//保护总压低压保护值
        tv_TotalLowpressurerelease = findViewById(R.id.tv_TotalLowpressurerelease);//总压低压保护恢复值
        tv_TotalDelayedvoltage = findViewById(R.id.tv_TotalDelayedvoltage);//保护总压过压延时
        //endregion


        tvSetMonomerOvervoltage = findViewById(R.id.tv_set_MonomerOvervoltage);
        edMonomerOvervoltage = findViewById(R.id.ed_MonomerOvervoltage);//单体过压保护值

        edMonomerOvervoltage = findViewById(R.id.ed_MonomerOvervoltage);//单体过压保护值输入框
        edMonomerOvervoltagerelease = findViewById(R.id.ed_MonomerOvervoltagerelease);//单体过压保护恢复值输入框
        edTotalDelayedrelease = findViewById(R.id.ed_TotalDelayedrelease);//总压延时释放延时输入框
        edMonomerLowpressure = findViewById(R.id.ed_MonomerLowpressure);//单体低压保护值输入框
        edMonomerLowpressurerelease = findViewById(R.id.ed_MonomerLowpressurerelease);//单体低压保护恢复值输入框
        edTotalDelayedpressure = findViewById(R.id.ed_TotalDelayedpressure);//总压延时保护延时输入框
        edTotalOvervoltage = findViewById(R.id.ed_TotalOvervoltage);//总压过压保护值输入框
        edTotalOvervoltagerelease = findViewById(R.id.ed_TotalOvervoltagerelease);//总压过压保护恢复值输入框
        edTotalDelayedvoltagerelease = findViewById(R.id.ed_TotalDelayedvoltagerelease);//总压过压保护延时输入框
        edTotalLowpressure = findViewById(R.id.ed_TotalLowpressure);//总压低压保护值输入框
        edTotalLowpressurerelease = findViewById(R.id.ed_TotalLowpressurerelease);//总压低压保护恢复值输入框
        edTotalDelayedvoltage = findViewById(R.id.ed_TotalDelayedvoltage);//总压低压保护延时输入框

        tvSetMonomerOvervoltage = findViewById(R.id.tv_set_MonomerOvervoltage);//单体过压保护值
        tvSetMonomerOvervoltagerelease = findViewById(R.id.tv_set_MonomerOvervoltagerelease);//单体过压保护恢复值
        tvSetTotalDelayedrelease = findViewById(R.id.tv_set_TotalDelayedrelease);//总压延时释放延时
        tvSetMonomerLowpressure = findViewById(R.id.tv_set_MonomerLowpressure);//单体低压保护值
        tvSetMonomerLowpressurerelease = findViewById(R.id.tv_set_MonomerLowpressurerelease);//单体低压保护恢复值
        tvSetTotalDelayedpressure = findViewById(R.id.tv_set_TotalDelayedpressure);//总压延时保护延时
        tvSetTotalOvervoltage = findViewById(R.id.tv_set_TotalOvervoltage);//总压过压保护值
        tvSetTotalOvervoltagerelease = findViewById(R.id.tv_set_TotalOvervoltagerelease);//总压过压保护恢复值
        tvSetTotalDelayedvoltagerelease = findViewById(R.id.tv_set_TotalDelayedvoltagerelease);//总压过压保护延时
        tvSetTotalLowpressure = findViewById(R.id.tv_set_TotalLowpressure);//总压低压保护值
        tvSetTotalLowpressurerelease = findViewById(R.id.tv_set_TotalLowpressurerelease);//总压低压保护恢复值
        tvSetTotalDelayedvoltage = findViewById(R.id.tv_set_TotalDelayedvoltage);//总压低压保护延时

        tvSetMonomerOvervoltage.setOnClickListener(this);
        tvSetMonomerOvervoltagerelease.setOnClickListener(this);
        tvSetTotalDelayedrelease.setOnClickListener(this);
        tvSetMonomerLowpressure.setOnClickListener(this);
        tvSetMonomerLowpressurerelease.setOnClickListener(this);
        tvSetTotalDelayedpressure.setOnClickListener(this);
        tvSetTotalOvervoltage.setOnClickListener(this);
        tvSetTotalOvervoltagerelease.setOnClickListener(this);
        tvSetTotalDelayedvoltagerelease.setOnClickListener(this);
        tvSetTotalLowpressure.setOnClickListener(this);
        tvSetTotalLowpressurerelease.setOnClickListener(this);
        tvSetTotalDelayedvoltage.setOnClickListener(this);

        // Both factory-mode entities are built here with their callbacks because initTheData sends
        // factoryModeCMDEntity right away and onClick reuses it. The twelve parameter entities are
        // built later, in getOldParams.
        factoryModeCMDEntity = new GrenergyBMSFactoryModeCMDEntityGrenergy();
        factoryModeCMDEntity.setCmdResponse(factoryResponse);
        closeFactoryModeCMDEntity = new GrenergyBMSCloseFactoryModeCMDEntityGrenergy();
        closeFactoryModeCMDEntity.setCmdResponse(closeFactoryResponse);
    }

    /**
     * Handles the twelve set buttons with one pattern. An empty field shows a prompt. A number
     * outside its inclusive range shows a message and clears the field. An accepted number shows
     * the loading indicator, records its handler case (32001 to 32012) in factoryModeCMDEntity and
     * sends factory mode. It also writes the number at once into the matching display view and
     * cached limit. That cached limit bounds later checks on the paired value, so a value set in
     * one press narrows the next.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_set_MonomerOvervoltage) {//单体过压保护值
            // Trimming first makes a field of spaces count as empty.
            if (!edMonomerOvervoltage.getText().toString().trim().equals("")) {
                // Integer.parseInt throws NumberFormatException on text such as "3.6" or a number
                // beyond int range, and no branch here catches it.
                int value = Integer.parseInt(edMonomerOvervoltage.getText().toString().trim());
                // Full-charge voltages above 4000 allow a higher cell ceiling. For example,
                // FullVoltage 4200 with a release of 3600 accepts 3600 to 4350; at FullVoltage
                // 3650 the same release accepts 3600 to 3900.
                if (FullVoltage > 4000) {
                    inputInRange = IsInputProtect(value, 4350, MonomerOvervoltagerelease);
                } else {
                    inputInRange = IsInputProtect(value, 3900, MonomerOvervoltagerelease);
                }
                if (inputInRange) {
                    showTheLoading();
                    /**
                     * 单体过压保护
                     */
                    factoryModeCMDEntity.setNextMsg(32001);
                    BluetoothUtil_V1.getInstance().send(factoryModeCMDEntity);

                    // The view and cached value change now, before the write is answered, so the
                    // next range checks already use the new number.
                    tv_MonomerOvervoltage.setText(edMonomerOvervoltage.getText().toString().trim());
                    MonomerOvervoltage = value;
                } else {
                    if (FullVoltage > 4000) {
                        if (value > 4400) {
                            showDefaultMsg(String.format(getResources().getString(R.string.txt_setmust), MonomerOvervoltagerelease + "", 4400 + ""));
                        } else if (value < MonomerOvervoltagerelease) {
                            showDefaultMsg(getString(R.string.txt_Overvoltageprotection_value));
                        }
                    } else {
                        if (value > 3900) {
                            showDefaultMsg(String.format(getResources().getString(R.string.txt_setmust), MonomerOvervoltagerelease + "", 3900 + ""));
                        } else if (value < MonomerOvervoltagerelease) {
                            showDefaultMsg(getString(R.string.txt_Overvoltageprotection_value));
                        }
                    }
                    // A rejected number is cleared, so the next press shows the empty-field prompt
                    // until a new number is typed.
                    edMonomerOvervoltage.setText("");
                }
            } else {
                showMsg(getString(R.string.txt_inputparametersmodify));
            }
        } else if (id == R.id.tv_set_MonomerOvervoltagerelease) {//单体过压保护恢复值
            if (!edMonomerOvervoltagerelease.getText().toString().trim().equals("")) {
                int value = Integer.parseInt(edMonomerOvervoltagerelease.getText().toString().trim());
                // The release must sit 50 to 200 below the protect value: with MonomerOvervoltage
                // 4200 it accepts 4000 to 4150.
                inputInRange = IsInputProtect(value, MonomerOvervoltage - 50, MonomerOvervoltage - 200);

                if (inputInRange) {
                    showTheLoading();
                    /**
                     * 单体过压恢复
                     */
                    factoryModeCMDEntity.setNextMsg(32002);
                    BluetoothUtil_V1.getInstance().send(factoryModeCMDEntity);

                    tv_MonomerOvervoltagerelease.setText(edMonomerOvervoltagerelease.getText().toString().trim());
                    MonomerOvervoltagerelease = value;
                } else {
                    if (value > MonomerOvervoltage) {
                        showDefaultMsg(getString(R.string.txt_Overvoltagerecovery_value));
                    } else if (value < MonomerOvervoltage - 200) {
                        showDefaultMsg(String.format(getResources().getString(R.string.txt_setrangebetween), "" + (MonomerOvervoltage - 50) + "~" + (MonomerOvervoltage - 200)));
                    }
                    edMonomerOvervoltagerelease.setText("");
                }
            } else {
                showMsg(getString(R.string.txt_inputparametersmodify));
            }
        } else if (id == R.id.tv_set_TotalDelayedrelease) {//总压延时释放延时
            if (!edTotalDelayedrelease.getText().toString().trim().equals("")) {
                int value = Integer.parseInt(edTotalDelayedrelease.getText().toString().trim());
                // Delays accept 2 to 255 inclusive. That range fits one unsigned byte, the same
                // width timeHandler reads back from byte 5 of the delay replies.
                inputInRange = IsInputProtect(value, 255, 2);
                if (inputInRange) {
                    showTheLoading();
                    /**
                     * 总压延时释放延时
                     */
                    factoryModeCMDEntity.setNextMsg(32003);
                    BluetoothUtil_V1.getInstance().send(factoryModeCMDEntity);

                    tv_TotalDelayedrelease.setText(edTotalDelayedrelease.getText().toString().trim());
                    MonomerOverDelayed = value;
                } else {
                    showDefaultMsg(getString(R.string.txt_setvaluerange));
                    edTotalDelayedrelease.setText("");
                }
            } else {
                hideTheLoading();
                showMsg(getString(R.string.txt_inputparametersmodify));
            }
        } else if (id == R.id.tv_set_MonomerLowpressure) {//单体低压保护值
            if (!edMonomerLowpressure.getText().toString().trim().equals("")) {
                int value = Integer.parseInt(edMonomerLowpressure.getText().toString().trim());
                if (FullVoltage > 4000) {
                    // Cell under-voltage must lie between a floor and the current under-voltage
                    // release. The floor is 2500, or 2000 when FullVoltage is 4000 or less. For
                    // example, a release of 3000 with FullVoltage 3650 accepts 2000 to 3000; with
                    // the release still 0 the floor exceeds the ceiling and every value is
                    // rejected.
                    inputInRange = IsInputProtect(value, MonomerLowpressurerelease, 2500);
                } else {
                    inputInRange = IsInputProtect(value, MonomerLowpressurerelease, 2000);
                }

                if (inputInRange) {
                    showTheLoading();
                    /**
                     * 单体低压保护
                     */
                    factoryModeCMDEntity.setNextMsg(32004);
                    BluetoothUtil_V1.getInstance().send(factoryModeCMDEntity);

                    tv_MonomerLowpressure.setText(edMonomerLowpressure.getText().toString().trim());
                    MonomerLowpressure = value;
                } else {
                    if (FullVoltage > 4000) {
                        showDefaultMsg(String.format(getResources().getString(R.string.txt_setmust), 2500 + "", MonomerLowpressurerelease + ""));
                    } else {
                        showDefaultMsg(String.format(getResources().getString(R.string.txt_setmust), 2000 + "", MonomerLowpressurerelease + ""));
                    }
                    edMonomerLowpressure.setText("");
                }
            } else {
                hideTheLoading();
                showMsg(getString(R.string.txt_inputparametersmodify));
            }
        } else if (id == R.id.tv_set_MonomerLowpressurerelease) {//单体低压保护恢复值
            if (!edMonomerLowpressurerelease.getText().toString().trim().equals("")) {
                int value = Integer.parseInt(edMonomerLowpressurerelease.getText().toString().trim());
                // The release must be 100 to 500 above the protect value: MonomerLowpressure 2800
                // gives 2900 to 3300.
                inputInRange = IsInputProtect(value, MonomerLowpressure + 500, MonomerLowpressure + 100);
                if (inputInRange) {
                    showTheLoading();
                    /**
                     * 单体低压保护恢复
                     */
                    factoryModeCMDEntity.setNextMsg(32005);
                    BluetoothUtil_V1.getInstance().send(factoryModeCMDEntity);

                    tv_MonomerLowpressurerelease.setText(edMonomerLowpressurerelease.getText().toString().trim());
                    MonomerLowpressurerelease = value;
                } else {
                    if (value > MonomerLowpressure + 500) {
                        showDefaultMsg(String.format(getResources().getString(R.string.txt_setrangebetween), "" + (MonomerLowpressure + 100) + "~" + (MonomerLowpressure + 500)));
                    } else if (value < MonomerLowpressure) {
                        showDefaultMsg(getString(R.string.txt_Undervoltagerecoveryvalue));
                    }
                    edMonomerLowpressurerelease.setText("");
                }
            } else {
                hideTheLoading();
                showMsg(getString(R.string.txt_inputparametersmodify));
            }
        } else if (id == R.id.tv_set_TotalDelayedpressure) {//总压延时保护延时
            if (!edTotalDelayedpressure.getText().toString().trim().equals("")) {
                int value = Integer.parseInt(edTotalDelayedpressure.getText().toString().trim());
                inputInRange = IsInputProtect(value, 255, 2);
                if (inputInRange) {
                    showTheLoading();
                    /**
                     * 总压延时保护延时
                     */
                    factoryModeCMDEntity.setNextMsg(32006);
                    BluetoothUtil_V1.getInstance().send(factoryModeCMDEntity);

                    tv_TotalDelayedpressure.setText(edTotalDelayedpressure.getText().toString().trim());
                    MonomerLowpresDelayed = value;
                } else {
                    showDefaultMsg(getString(R.string.txt_setvaluerange));
                    edTotalDelayedpressure.setText("");
                }
            } else {
                hideTheLoading();
                showMsg(getString(R.string.txt_inputparametersmodify));
            }
        } else if (id == R.id.tv_set_TotalOvervoltage) {//总压过压保护值
            if (!edTotalOvervoltage.getText().toString().trim().equals("")) {
                int value = Integer.parseInt(edTotalOvervoltage.getText().toString().trim());
                if (FullVoltage > 4000) {
                    // The pack ceiling scales the cell figure by NowFragmentGrenergy.serial. With
                    // serial 16 it is 70400 when FullVoltage is above 4000, else 62400. The floor
                    // is the current pack over-voltage release.
                    inputInRange = IsInputProtect(value, NowFragmentGrenergy.serial * 4400, TotalOvervoltagerelease);
                } else {
                    inputInRange = IsInputProtect(value, NowFragmentGrenergy.serial * 3900, TotalOvervoltagerelease);
                }

                if (inputInRange) {
                    showTheLoading();
                    /**
                     * 总压过压保护值
                     */
                    factoryModeCMDEntity.setNextMsg(32007);
                    BluetoothUtil_V1.getInstance().send(factoryModeCMDEntity);

                    tv_TotalOvervoltage.setText(edTotalOvervoltage.getText().toString().trim());
                    TotalOvervoltage = value;
                } else {
                    if (FullVoltage > 4000) {
                        showDefaultMsg(String.format(getResources().getString(R.string.txt_setmust), TotalOvervoltagerelease + "", NowFragmentGrenergy.serial * 4400 + ""));
                    } else {
                        showDefaultMsg(String.format(getResources().getString(R.string.txt_setmust), TotalOvervoltagerelease + "", NowFragmentGrenergy.serial * 3900 + ""));
                    }
                    edTotalOvervoltage.setText("");
                }
            } else {
                hideTheLoading();
                showMsg(getString(R.string.txt_inputparametersmodify));
            }
        } else if (id == R.id.tv_set_TotalOvervoltagerelease) {//总压过压保护恢复值
            if (!edTotalOvervoltagerelease.getText().toString().trim().equals("")) {
                int value = Integer.parseInt(edTotalOvervoltagerelease.getText().toString().trim());
                // Pack over-voltage release runs from (MonomerOvervoltage − 400) × serial up to
                // the pack protect value. MonomerOvervoltage 4200 with serial 16 gives a floor of
                // 60800.
                inputInRange = IsInputProtect(value, TotalOvervoltage, (MonomerOvervoltage - 400) * NowFragmentGrenergy.serial);
                if (inputInRange) {
                    showTheLoading();
                    /**
                     * 总压过压恢复值
                     */
                    factoryModeCMDEntity.setNextMsg(32008);
                    BluetoothUtil_V1.getInstance().send(factoryModeCMDEntity);

                    tv_TotalOvervoltagerelease.setText(edTotalOvervoltagerelease.getText().toString().trim());
                    TotalOvervoltagerelease = value;
                } else {
                    showDefaultMsg(String.format(getResources().getString(R.string.txt_setmust), (MonomerOvervoltage - 400) * NowFragmentGrenergy.serial + "", TotalOvervoltage + ""));
                    edTotalOvervoltagerelease.setText("");
                }
            } else {
                hideTheLoading();
                showMsg(getString(R.string.txt_inputparametersmodify));
            }
        } else if (id == R.id.tv_set_TotalDelayedvoltagerelease) {//总压过压保护延时
            if (!edTotalDelayedvoltagerelease.getText().toString().trim().equals("")) {
                int value = Integer.parseInt(edTotalDelayedvoltagerelease.getText().toString().trim());
                inputInRange = IsInputProtect(value, 255, 2);
                if (inputInRange) {
                    showTheLoading();
                    /**
                     * 总压过压保护延时
                     */
                    factoryModeCMDEntity.setNextMsg(32009);
                    BluetoothUtil_V1.getInstance().send(factoryModeCMDEntity);

                    tv_TotalDelayedvoltagerelease.setText(edTotalDelayedvoltagerelease.getText().toString().trim());
                    TotalOverDelayed = value;
                } else {
                    showDefaultMsg(getString(R.string.txt_setvaluerange));
                    edTotalDelayedvoltagerelease.setText("");
                }
            } else {
                hideTheLoading();
                showMsg(getString(R.string.txt_inputparametersmodify));
            }
        } else if (id == R.id.tv_set_TotalLowpressure) {//保护总压低压保护值
            if (!edTotalLowpressure.getText().toString().trim().equals("")) {
                int value = Integer.parseInt(edTotalLowpressure.getText().toString().trim());
                if (FullVoltage > 4000) {
                    // Pack under-voltage lies between serial × 2500 (serial × 2000 at the lower
                    // FullVoltage) and the pack under-voltage release. Serial 16 gives a floor of
                    // 40000 or 32000.
                    inputInRange = IsInputProtect(value, TotalLowpressurerelease, NowFragmentGrenergy.serial * 2500);
                } else {
                    inputInRange = IsInputProtect(value, TotalLowpressurerelease, NowFragmentGrenergy.serial * 2000);
                }

                if (inputInRange) {
                    showTheLoading();
                    /**
                     * 保护总压低压保护值
                     */
                    factoryModeCMDEntity.setNextMsg(32010);
                    BluetoothUtil_V1.getInstance().send(factoryModeCMDEntity);

                    tv_TotalLowpressure.setText(edTotalLowpressure.getText().toString().trim());
                    TotalLowpressure = value;
                } else {
                    if (FullVoltage > 4000) {
                        showDefaultMsg(String.format(getResources().getString(R.string.txt_setmust), (NowFragmentGrenergy.serial * 2500) + "", TotalLowpressurerelease + ""));
                    } else {
                        showDefaultMsg(String.format(getResources().getString(R.string.txt_setmust), NowFragmentGrenergy.serial * 2000 + "", TotalLowpressurerelease + ""));
                    }
                    edTotalLowpressure.setText("");
                }
            } else {
                hideTheLoading();
                showMsg(getString(R.string.txt_inputparametersmodify));
            }
        } else if (id == R.id.tv_set_TotalLowpressurerelease) {//总压低压保护恢复值
            if (!edTotalLowpressurerelease.getText().toString().trim().equals("")) {
                int value = Integer.parseInt(edTotalLowpressurerelease.getText().toString().trim());
                // Pack under-voltage release lies between the pack protect value and
                // (MonomerLowpressure + 500) × serial. MonomerLowpressure 2800 with serial 16
                // gives a ceiling of 52800.
                inputInRange = IsInputProtect(value, (MonomerLowpressure + 500) * NowFragmentGrenergy.serial, TotalLowpressure);
                if (inputInRange) {
                    showTheLoading();
                    /**
                     * 总压低压保护恢复值
                     */
                    factoryModeCMDEntity.setNextMsg(32011);
                    BluetoothUtil_V1.getInstance().send(factoryModeCMDEntity);


                    tv_TotalLowpressurerelease.setText(edTotalLowpressurerelease.getText().toString().trim());
                    TotalLowpressurerelease = value;
                } else {
                    showDefaultMsg(String.format(getResources().getString(R.string.txt_setmust), TotalLowpressure + "", (MonomerLowpressure + 500) * NowFragmentGrenergy.serial + ""));
                    edTotalLowpressurerelease.setText("");
                }
            } else {
                hideTheLoading();
                showMsg(getString(R.string.txt_inputparametersmodify));
            }
        } else if (id == R.id.tv_set_TotalDelayedvoltage) {//总压低压保护延时
            if (!edTotalDelayedvoltage.getText().toString().trim().equals("")) {
                int value = Integer.parseInt(edTotalDelayedvoltage.getText().toString().trim());
                inputInRange = IsInputProtect(value, 255, 2);
                if (inputInRange) {
                    showTheLoading();
                    /**
                     * 总压低压保护延时
                     */
                    factoryModeCMDEntity.setNextMsg(32012);
                    BluetoothUtil_V1.getInstance().send(factoryModeCMDEntity);
                    tv_TotalDelayedvoltage.setText(edTotalDelayedvoltage.getText().toString().trim());
                    TotalLowpresDelayed = value;
                } else {
                    showDefaultMsg(getString(R.string.txt_setvaluerange));
                    edTotalDelayedvoltage.setText("");
                }
            } else {
                hideTheLoading();
                showMsg(getString(R.string.txt_inputparametersmodify));
            }
        }
    }


    /**
     * Sends only the factory-mode command; the parameter reads follow from factoryResponse. The
     * loading indicator shown here stays up until paramProcess counts down to zero.
     */
    @Override
    protected void initTheData() {
        BluetoothUtil_V1.QueueTag = TAG;
        // With no connected device nothing is sent, no indicator is shown, and every parameter
        // entity stays null.
        if (BluetoothUtil_V1.getInstance().getBleDevice() == null) return;

        showTheLoading();
        BluetoothUtil_V1.getInstance().send(factoryModeCMDEntity);
    }

    @Override
    protected boolean useTheEventBus() {
        return true;
    }

    /**
     * Events arrive on the main thread and are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusMsg(EventBusMsgGrenergy event) {


    }

    /**
     * Dropping queued handler messages stops pending writes and close-factory sends for this
     * screen from running, and touching its views, after it is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timeHandler != null) {
            timeHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Created during construction of the activity without an explicit Looper, so it runs on the
     * main thread and every case may update views. Case 2 applies a read reply, 30002 stores the
     * full-charge voltage, 31000 closes factory mode, and 32001 to 32012 each build and send one
     * write.
     */
    Handler timeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String input;
            switch (msg.what) {
                // Read replies come from commonCMDResponse; the entity's cmd character picks the
                // views and cached limit to update.
                case 2:
                    GrenergyBMSBatchExecCMDEntityGrenergy cmdEntity = (GrenergyBMSBatchExecCMDEntityGrenergy) msg.obj;
                    switch (cmdEntity.cmd) {
                        case '$'://单体过压保护值
                            // Dropping ".0" lets a display value such as "4200.0" parse as 4200;
                            // any other fractional text makes parseInt throw.
                            MonomerOvervoltage = Integer.parseInt(cmdEntity.showVal.replace(".0", ""));
                            tv_MonomerOvervoltage.setText(BleUtils.replaceZero(cmdEntity.showVal));//显示值
                            break;
                        case '%'://单体过压保护值恢复值
                            MonomerOvervoltagerelease = Integer.parseInt(cmdEntity.showVal.replace(".0", ""));
                            tv_MonomerOvervoltagerelease.setText(BleUtils.replaceZero(cmdEntity.showVal));//显示值
                            break;
                        // Both cell delay entities use '=', and only the under-voltage one is
                        // read. Its showVal fills tv_TotalDelayedpressure, and byte 5 of its raw
                        // reply fills tv_TotalDelayedrelease.
                        case '='://总压延时释放延时
                            byte[] cellDelaySrc = cmdEntity.getResponseSrcDatas();
                            tv_TotalDelayedpressure.setText(BleUtils.replaceZero(cmdEntity.showVal));
                            // Masking with 0xFF reads the byte as 0 to 255, so 0xC8 shows as 200
                            // rather than -56.
                            tv_TotalDelayedrelease.setText((cellDelaySrc[5]&0xFF) + "");
                            break;
                        case '&'://单体低压保护值
                            MonomerLowpressure = Integer.parseInt(cmdEntity.showVal.replace(".0", ""));
                            tv_MonomerLowpressure.setText(BleUtils.replaceZero(cmdEntity.showVal));
                            break;
                        case '\''://单体低压保护值恢复值
                            MonomerLowpressurerelease = Integer.parseInt(cmdEntity.showVal.replace(".0", ""));
                            tv_MonomerLowpressurerelease.setText(BleUtils.replaceZero(cmdEntity.showVal));
                            break;
                        // Same split for the pack delays: byte 5 fills
                        // tv_TotalDelayedvoltagerelease, and the under-voltage entity's showVal
                        // fills tv_TotalDelayedvoltage.
                        case '<'://总压延时保护延时
                            byte[] packDelaySrc = cmdEntity.getResponseSrcDatas();
                            tv_TotalDelayedvoltagerelease.setText((packDelaySrc[5]&0xFF) + "");
                            tv_TotalDelayedvoltage.setText(cmdEntity.showVal.replace(".0", ""));
                            if (cmdEntity.CMDName.equals(getActivity().getString(R.string.txt_TotalVoltLowProtect))) {
                                TotalLowpressure = Integer.parseInt(cmdEntity.showVal.replace(".0", ""));
                                tv_TotalLowpressure.setText(BleUtils.replaceZero(cmdEntity.showVal));
                            }
                            break;
                        case ' '://总压过压保护值
                            TotalOvervoltage = Integer.parseInt(cmdEntity.showVal.replace(".0", ""));
                            tv_TotalOvervoltage.setText(BleUtils.replaceZero(cmdEntity.showVal));
                            break;
                        case '!'://总压过压保护恢复值
                            TotalOvervoltagerelease = Integer.parseInt(cmdEntity.showVal.replace(".0", ""));
                            tv_TotalOvervoltagerelease.setText(BleUtils.replaceZero(cmdEntity.showVal));
                            break;
                        // The name check ties this reply to mPackUnderVoltageCMD, whose CMDName is
                        // the txt_TotalVoltLowProtect string.
                        case '"'://总压低压保护值
                            if (cmdEntity.CMDName.equals(getActivity().getString(R.string.txt_TotalVoltLowProtect))) {
                                TotalLowpressure = Integer.parseInt(cmdEntity.showVal.replace(".0", ""));
                                tv_TotalLowpressure.setText(BleUtils.replaceZero(cmdEntity.showVal));
                            }
                            break;
                        case '#'://保护总压低压保护恢复值
                            TotalLowpressurerelease = Integer.parseInt(cmdEntity.showVal.replace(".0", ""));
                            tv_TotalLowpressurerelease.setText(BleUtils.replaceZero(cmdEntity.showVal));
                            break;
                    }
                    break;
                case 30002:
                    // Bytes 3 and 4 of the register 0x02 reply: the full-charge voltage in mV.
                    FullVoltage = ((fullChargeEntity.returnContent[3] & 0xFF) << 8) + (fullChargeEntity.returnContent[4] & 0xFF);
                    break;
                // Reached after each write's reply and from a params reply whose value is 1000. It
                // leaves factory mode, and closeFactoryResponse hides the indicator.
                case 31000:
                    BluetoothUtil_V1.getInstance().send(closeFactoryModeCMDEntity);
                    break;
                // These write cases are posted only when mCellOverVoltageCMD is set, and
                // getOldParams builds all twelve entities together, so the entity fields are
                // non-null here. Each case rereads its field, switches the entity to write mode,
                // sets the text as content and points its callback at paramSetResponse.
                case 32001:/*单体过压保护*/
                    input = edMonomerOvervoltage.getText().toString().trim();
                    // If the field changed to non-numeric text since the click, parseInt throws
                    // here on the main thread.
                    int monomerOvervoltageValue = Integer.parseInt(input);
                    mCellOverVoltageCMD.setWriteMode();
                    mCellOverVoltageCMD.setContent(monomerOvervoltageValue + "");
                    mCellOverVoltageCMD.setCmdResponse(paramSetResponse);
                    BluetoothUtil_V1.getInstance().send(mCellOverVoltageCMD);
                    // Clearing the field after building the write means a repeat press needs new
                    // input.
                    edMonomerOvervoltage.setText("");
                    break;
                case 32002:/*单体过压恢复*/
                    input = edMonomerOvervoltagerelease.getText().toString().trim();
                    int monomerOvervoltageReleaseValue = Integer.parseInt(input);
                    mCellOVReleaseCMD.setWriteMode();
                    mCellOVReleaseCMD.setContent(monomerOvervoltageReleaseValue + "");
                    mCellOVReleaseCMD.setCmdResponse(paramSetResponse);
                    BluetoothUtil_V1.getInstance().send(mCellOVReleaseCMD);
                    break;
                // The new delay becomes the content of mCellOVReleaseDelayCMD. When a relative is
                // linked, as getOldParams links mCellUVReleaseDelayCMD, that relative is what gets
                // sent. It carries its own last read value as content, and its formatter was built
                // around mCellOVReleaseDelayCMD.
                case 32003:/*总压延时释放延时*/
                    input = edTotalDelayedrelease.getText().toString().trim();
                    int delayedReleaseValue = Integer.parseInt(input);
                    mCellOVReleaseDelayCMD.setContent(delayedReleaseValue + "");
                    if (mCellOVReleaseDelayCMD.isRelativeEntity()) {
                        GrenergyBMSBatchExecCMDEntityGrenergy relativeEntity = mCellOVReleaseDelayCMD.getRelativeEntity();
                        relativeEntity.setWriteMode();
                        // A relative that was never read has a null showVal; "0" is used so
                        // setContent receives a number.
                        if (relativeEntity.showVal == null) {
                            relativeEntity.showVal = "0";
                        }
                        relativeEntity.setContent(relativeEntity.showVal);
                        relativeEntity.setCmdResponse(paramSetResponse);
                        BluetoothUtil_V1.getInstance().send(relativeEntity);
                    } else {
                        mCellOVReleaseDelayCMD.setWriteMode();
                        mCellOVReleaseDelayCMD.setRelativeEntity(mCellOVReleaseDelayCMD);
                        mCellOVReleaseDelayCMD.setCmdResponse(paramSetResponse);
                        BluetoothUtil_V1.getInstance().send(mCellOVReleaseDelayCMD);
                    }
                    edTotalDelayedrelease.setText("");
                    break;
                case 32004:/*单体低压保护*/
                    input = edMonomerLowpressure.getText().toString().trim();
                    int monomerLowpressureValue = Integer.parseInt(input);
                    mCellUnderVoltageCMD.setWriteMode();
                    mCellUnderVoltageCMD.setContent(monomerLowpressureValue + "");
                    mCellUnderVoltageCMD.setCmdResponse(paramSetResponse);
                    BluetoothUtil_V1.getInstance().send(mCellUnderVoltageCMD);
                    edMonomerLowpressure.setText("");
                    break;
                case 32005:/*单体低压保护恢复*/
                    input = edMonomerLowpressurerelease.getText().toString().trim();
                    int monomerLowpressureReleaseValue = Integer.parseInt(input);
                    mCellUVReleaseCMD.setWriteMode();
                    mCellUVReleaseCMD.setContent(monomerLowpressureReleaseValue + "");
                    mCellUVReleaseCMD.setCmdResponse(paramSetResponse);
                    BluetoothUtil_V1.getInstance().send(mCellUVReleaseCMD);
                    edMonomerLowpressurerelease.setText("");
                    break;
                case 32006:/*总压延时保护延时*/
                    input = edTotalDelayedpressure.getText().toString().trim();
                    int totalDelayedpressureValue = Integer.parseInt(input);
                    mCellUVReleaseDelayCMD.setWriteMode();
                    mCellUVReleaseDelayCMD.setContent(totalDelayedpressureValue + "");
                    mCellUVReleaseDelayCMD.setCmdResponse(paramSetResponse);
                    BluetoothUtil_V1.getInstance().send(mCellUVReleaseDelayCMD);
                    edTotalDelayedpressure.setText("");
                    break;
                case 32007:/*总压过压保护值*/
                    input = edTotalOvervoltage.getText().toString().trim();
                    int totalOvervoltageValue = Integer.parseInt(input);
                    mPackOverVoltageCMD.setWriteMode();
                    mPackOverVoltageCMD.setContent(totalOvervoltageValue + "");
                    mPackOverVoltageCMD.setCmdResponse(paramSetResponse);
                    BluetoothUtil_V1.getInstance().send(mPackOverVoltageCMD);

                    edTotalOvervoltage.setText("");
                    break;
                case 32008:/*总压过压恢复值*/
                    input = edTotalOvervoltagerelease.getText().toString().trim();
                    int totalOvervoltageReleaseValue = Integer.parseInt(input);
                    mPackOVReleaseCMD.setWriteMode();
                    mPackOVReleaseCMD.setContent(totalOvervoltageReleaseValue + "");
                    mPackOVReleaseCMD.setCmdResponse(paramSetResponse);
                    BluetoothUtil_V1.getInstance().send(mPackOVReleaseCMD);

                    edTotalOvervoltagerelease.setText("");
                    break;
                // Same relative path as 32003, for the pack delays. The typed value is stored on
                // mPackOVReleaseDelayCMD, and the linked mPackUVReleaseDelayCMD is sent. Unlike
                // 32003, the fallback does not link the entity to itself.
                case 32009:/*总压过压保护延时*/
                    input = edTotalDelayedvoltagerelease.getText().toString().trim();
                    int totalDelayedvoltageReleaseValue = Integer.parseInt(input);
                    mPackOVReleaseDelayCMD.setContent(totalDelayedvoltageReleaseValue + "");
                    if (mPackOVReleaseDelayCMD.isRelativeEntity()) {
                        GrenergyBMSBatchExecCMDEntityGrenergy relativeEntity = mPackOVReleaseDelayCMD.getRelativeEntity();
                        relativeEntity.setWriteMode();
                        if (relativeEntity.showVal == null) {
                            relativeEntity.showVal = "0";
                        }
                        relativeEntity.setContent(relativeEntity.showVal);
                        relativeEntity.setCmdResponse(paramSetResponse);
                        BluetoothUtil_V1.getInstance().send(relativeEntity);
                    } else {
                        mPackOVReleaseDelayCMD.setWriteMode();
                        mPackOVReleaseDelayCMD.setCmdResponse(paramSetResponse);
                        BluetoothUtil_V1.getInstance().send(mPackOVReleaseDelayCMD);
                    }
                    edTotalDelayedvoltagerelease.setText("");
                    break;
                case 32010:/*保护总压低压保护值*/
                    input = edTotalLowpressure.getText().toString().trim();
                    int totalLowpressureValue = Integer.parseInt(input);
                    mPackUnderVoltageCMD.setWriteMode();
                    mPackUnderVoltageCMD.setContent(totalLowpressureValue + "");
                    mPackUnderVoltageCMD.setCmdResponse(paramSetResponse);
                    BluetoothUtil_V1.getInstance().send(mPackUnderVoltageCMD);

                    edTotalLowpressure.setText("");
                    break;
                case 32011:/*保护总压低压保护恢复值*/
                    input = edTotalLowpressurerelease.getText().toString().trim();
                    int totalLowpressureReleaseValue = Integer.parseInt(input);
                    mPackUVReleaseCMD.setWriteMode();
                    mPackUVReleaseCMD.setContent(totalLowpressureReleaseValue + "");
                    mPackUVReleaseCMD.setCmdResponse(paramSetResponse);
                    BluetoothUtil_V1.getInstance().send(mPackUVReleaseCMD);

                    edTotalLowpressurerelease.setText("");
                    break;
                case 32012:/*总压低压保护延时*/
                    input = edTotalDelayedvoltage.getText().toString().trim();
                    int totalDelayedvoltageValue = Integer.parseInt(input);
                    mPackUVReleaseDelayCMD.setWriteMode();
                    mPackUVReleaseDelayCMD.setContent(totalDelayedvoltageValue + "");
                    mPackUVReleaseDelayCMD.setCmdResponse(paramSetResponse);
                    BluetoothUtil_V1.getInstance().send(mPackUVReleaseDelayCMD);

                    edTotalDelayedvoltage.setText("");
                    break;
            }
        }
    };

    /**
     * Handles only the full-charge voltage read. Its reply counts toward paramProcess like the ten
     * commonCMDResponse reads.
     */
    private GrenergyICMDResponse paramsResponse = new GrenergyICMDResponse() {
        @Override
        public void success(GrenergyBMSCommandEntityGrenergy entity, int code) {
            GrenergyBMSParamsCMDEntityGrenergy bmsParamsCMDEntity = (GrenergyBMSParamsCMDEntityGrenergy) entity;
            // Big-endian value of the first two reply bytes: 0x00 0x02 gives 2, posted as message
            // 30002.
            int value = ((entity.returnContent[0] & 0xff) << 8) + (entity.returnContent[1] & 0xff);
            Log.i(TAG, "params return :" + bmsParamsCMDEntity.cmdStart + "   " + value + "  " + HexConvertGrenergy.byte2HexStr(entity.returnContent, entity.returnContent.length));
            // The handler acts only on 2, 30002, 31000 and 32001..32012, so only value 2 (the
            // full-charge voltage read), 1000 and 2001..2012 lead to anything.
            timeHandler.sendEmptyMessage(30000 + value);
            checkProcess();
        }


        // A failed read still counts down so the indicator can hide. FullVoltage then stays 0, and
        // onClick uses the lower limits.
        @Override
        public void fail(GrenergyBMSCommandEntityGrenergy entity, int code) {
            checkProcess();
        }
    };

    /**
     * paramProcess is never reset, so only the first eleven counted replies can bring it to zero.
     * Any further call takes it below zero and leaves the indicator alone.
     */
    private void checkProcess() {
        paramProcess--;
        if (paramProcess == 0) {
            hideTheLoading();
        }

    }

    /**
     * Both outcomes post 31000, so factory mode is closed after every write whether it succeeded
     * or not.
     */
    private GrenergyICMDResponse paramSetResponse = new GrenergyICMDResponse() {
        @Override
        public void success(GrenergyBMSCommandEntityGrenergy entity, int code) {
            // Success is announced here; the indicator stays up until closeFactoryResponse hides
            // it.
            showMsg(getString(R.string.txt_Setsuccessfully));
            timeHandler.sendEmptyMessage(31000);
        }

        @Override
        public void fail(GrenergyBMSCommandEntityGrenergy entity, int code) {
            hideTheLoading();
            timeHandler.sendEmptyMessage(31000);
            byte[] src = entity.getResponseSrcDatas();
            // A fail reply with bytes 2 and 3 both zero is still reported as success; a nonzero
            // byte in either place reports failure.
            if (src[2] != 0 || src[3] != 0) {
                showMsg(getString(R.string.txt_Settingfailed));
            } else {
                showMsg(getString(R.string.txt_Setsuccessfully));
            }
        }
    };

    /**
     * The same callback serves the initial read and every set, told apart by whether getOldParams
     * has run.
     */
    private GrenergyICMDResponse factoryResponse = new GrenergyICMDResponse() {
        @Override
        public void success(GrenergyBMSCommandEntityGrenergy entity, int code) {
            // Until the entities exist, any factory-mode success triggers the reads, and a nextMsg
            // stored by a button press in that state is not run.
            if (mCellOverVoltageCMD == null) {
                //获取旧版参数
                getOldParams();
            } else {
                // getNextMsg returns the case stored by the last accepted onClick, one of 32001 to
                // 32012.
                timeHandler.sendEmptyMessage(factoryModeCMDEntity.getNextMsg());
            }
        }

        // Neither reads nor a write follow a failed factory-mode command, so the indicator is
        // hidden here.
        @Override
        public void fail(GrenergyBMSCommandEntityGrenergy entity, int code) {
            hideTheLoading();
            showMsg(getString(R.string.txt_Settingfailed));
        }
    };

    /**
     * Serves the ten parameter read entities built in getOldParams.
     */
    private GrenergyICMDResponse commonCMDResponse = new GrenergyICMDResponse() {
        @Override
        public void success(GrenergyBMSCommandEntityGrenergy entity, int code) {
            // Mode 90 marks a write reply: the entity is switched back to read mode, and nothing
            // is counted or shown.
            if (entity.getMode() == 90) {
                //蓝牙写入模式
                entity.setReadMode();
            } else {
                checkProcess();
                GrenergyBMSBatchExecCMDEntityGrenergy cmd = (GrenergyBMSBatchExecCMDEntityGrenergy) entity;
                // The entity goes to the main-thread handler as message 2, where its cmd character
                // picks what to update.
                Message msg = new Message();
                msg.what = 2;
                msg.obj = cmd;
                timeHandler.sendMessage(msg);
            }

        }

        @Override
        public void fail(GrenergyBMSCommandEntityGrenergy entity, int code) {
            checkProcess();
        }
    };

    /**
     * Ends each set cycle started by onClick once factory mode has been closed.
     */
    private GrenergyICMDResponse closeFactoryResponse = new GrenergyICMDResponse() {
        @Override
        public void success(GrenergyBMSCommandEntityGrenergy entity, int code) {
            // The write's own reply has already told its outcome.
            hideTheLoading();
        }

        @Override
        public void fail(GrenergyBMSCommandEntityGrenergy entity, int code) {
            hideTheLoading();
            showMsg(getString(R.string.txt_Settingfailed));

        }
    };

    /**
     * Sends ten reads and the full-charge voltage read, matching the starting value of
     * paramProcess. The two over-voltage delay entities are built but never sent. Each shares its
     * command character with the under-voltage delay entity that is sent, and the handler fills
     * both delay views from that one reply. Each under-voltage delay entity takes its over-voltage
     * partner as a formatter argument, so the partner must be built first.
     */
    private void getOldParams() {
        //单体过压保护值
        mCellOverVoltageCMD = new GrenergyBMSBatchExecCMDEntityGrenergy('$', getActivity().getString(R.string.txt_CellHighVoltProtect), twoByte2Int, mill2NormalUnitSwitch, "mV");
        // Each read entity is given commonCMDResponse before it is sent, so its reply is counted
        // by checkProcess and applied in timeHandler case 2.
        mCellOverVoltageCMD.setCmdResponse(commonCMDResponse);
        BluetoothUtil_V1.getInstance().send(mCellOverVoltageCMD);
        //单体过压恢复值
        mCellOVReleaseCMD = new GrenergyBMSBatchExecCMDEntityGrenergy('%', getActivity().getString(R.string.txt_CellHighVoltRecover), twoByte2Int, mill2NormalUnitSwitch, "mV");
        mCellOVReleaseCMD.setCmdResponse(commonCMDResponse);
        BluetoothUtil_V1.getInstance().send(mCellOVReleaseCMD);
        //单体过压延时 '='
        mCellOVReleaseDelayCMD = new GrenergyBMSBatchExecCMDEntityGrenergy('=', getActivity().getString(R.string.txt_CellHighVoltDelay), null, null, "S");
        mCellOVReleaseDelayCMD.setCmdResponse(commonCMDResponse);
        //单体低压保护值
        mCellUnderVoltageCMD = new GrenergyBMSBatchExecCMDEntityGrenergy('&', getActivity().getString(R.string.txt_CellLowVoltProtect), twoByte2Int, mill2NormalUnitSwitch, "mV");
        mCellUnderVoltageCMD.setCmdResponse(commonCMDResponse);
        BluetoothUtil_V1.getInstance().send(mCellUnderVoltageCMD);
        //单体低压恢复值
        mCellUVReleaseCMD = new GrenergyBMSBatchExecCMDEntityGrenergy('\'', getActivity().getString(R.string.txt_CellLowVoltRecover), twoByte2Int, mill2NormalUnitSwitch, "mV");
        mCellUVReleaseCMD.setCmdResponse(commonCMDResponse);
        BluetoothUtil_V1.getInstance().send(mCellUVReleaseCMD);

        //单体低压延时
        mCellUVReleaseDelayCMD = new GrenergyBMSBatchExecCMDEntityGrenergy('=', getActivity().getString(R.string.txt_CellLowVoltDealy), new ParamFormatGrenergy.TwoCmdValueFormat(mCellOVReleaseDelayCMD), null, "S");
        mCellUVReleaseDelayCMD.setCmdResponse(commonCMDResponse);
        BluetoothUtil_V1.getInstance().send(mCellUVReleaseDelayCMD);
        //总压过压保护值
        mPackOverVoltageCMD = new GrenergyBMSBatchExecCMDEntityGrenergy(' ', getActivity().getString(R.string.txt_TotalVoltHighProtect), twoByte2Int, tenMill2NormalUnitSwitch, "mV");
        mPackOverVoltageCMD.setCmdResponse(commonCMDResponse);
        BluetoothUtil_V1.getInstance().send(mPackOverVoltageCMD);
        //总压过压恢复值
        mPackOVReleaseCMD = new GrenergyBMSBatchExecCMDEntityGrenergy('!', getActivity().getString(R.string.txt_TotalVoltHighRecover), twoByte2Int, tenMill2NormalUnitSwitch, "mV");
        mPackOVReleaseCMD.setCmdResponse(commonCMDResponse);
        BluetoothUtil_V1.getInstance().send(mPackOVReleaseCMD);
        //总压过压延时
        mPackOVReleaseDelayCMD = new GrenergyBMSBatchExecCMDEntityGrenergy('<', getActivity().getString(R.string.txt_TotalVoltHighDelay), null, null, "S");
        mPackOVReleaseDelayCMD.setCmdResponse(commonCMDResponse);
        //总压低压保护值
        mPackUnderVoltageCMD = new GrenergyBMSBatchExecCMDEntityGrenergy('"', getActivity().getString(R.string.txt_TotalVoltLowProtect), twoByte2Int, tenMill2NormalUnitSwitch, "mV");
        mPackUnderVoltageCMD.setCmdResponse(commonCMDResponse);
        BluetoothUtil_V1.getInstance().send(mPackUnderVoltageCMD);
        //总压低压恢复值
        mPackUVReleaseCMD = new GrenergyBMSBatchExecCMDEntityGrenergy('#', getActivity().getString(R.string.txt_TotalVoltLowRecover), twoByte2Int, tenMill2NormalUnitSwitch, "mV");
        mPackUVReleaseCMD.setCmdResponse(commonCMDResponse);
        BluetoothUtil_V1.getInstance().send(mPackUVReleaseCMD);
        //总压低压延时
        mPackUVReleaseDelayCMD = new GrenergyBMSBatchExecCMDEntityGrenergy('<', getActivity().getString(R.string.txt_TotalVoltLowDelay), new ParamFormatGrenergy.TwoCmdValueFormat(mPackOVReleaseDelayCMD), null, "S");
        mPackUVReleaseDelayCMD.setCmdResponse(commonCMDResponse);
        BluetoothUtil_V1.getInstance().send(mPackUVReleaseDelayCMD);
        // These links are set after the sends; handler cases 32003 and 32009 follow them to pick
        // the entity to write.
        mCellOVReleaseDelayCMD.setRelativeEntity(mCellUVReleaseDelayCMD);
        mPackOVReleaseDelayCMD.setRelativeEntity(mPackUVReleaseDelayCMD);
        // Full-charge voltage, register 0x02; its reply sets FullVoltage (case 30002).
        fullChargeEntity = new GrenergyBMSParamsCMDEntityGrenergy(0x0002, 1);
        fullChargeEntity.setCmdResponse(paramsResponse);
        BluetoothUtil_V1.getInstance().send(fullChargeEntity);
    }

    /**
     * Inclusive on both ends, with the upper bound passed first: IsInputProtect(2, 255, 2) is
     * true. When min exceeds max every value is rejected, as happens for cell under-voltage while
     * its release is still 0.
     */
    private boolean IsInputProtect(int value, int max, int min) {
        return value >= min && value <= max;
    }


}
