/*
 * Shows and edits a battery management system's cell and pack protection thresholds and delays
 * over Bluetooth. On start it queues three reads through BluetoothUtil_V1. Each reply is routed by
 * its start address to timeHandler, which decodes the bytes into the cached int fields and the
 * current-value labels, while a countdown hides the loading view once all three reads have
 * answered or failed. Each set button checks its input against limits built from those cached
 * fields and FullVoltage, then runs a fixed chain: send the factory-mode command, write the value,
 * then send the close-factory-mode command. Each step's success callback posts a handler message
 * that sends the next command. The cached fields are shared by the read path and every validation,
 * so later checks depend on earlier reads and writes.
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
import com.zenreno.grenergy.entity.GrenergyBMSCloseFactoryModeCMDEntityGrenergy;
import com.zenreno.grenergy.entity.GrenergyBMSCommandEntityGrenergy;
import com.zenreno.grenergy.entity.GrenergyBMSFactoryModeCMDEntityGrenergy;
import com.zenreno.grenergy.entity.GrenergyBMSParamsCMDEntityGrenergy;
import com.zenreno.grenergy.entity.GrenergyICMDResponse;
import com.zenreno.grenergy.eventbus.EventBusMsgGrenergy;
import com.zenreno.grenergy.ui_grenergy.base.BaseActivity;
import com.zenreno.grenergy.ui_grenergy.fragment.NowFragmentGrenergy;
import com.zenreno.grenergy.util.BluetoothUtil_V1;
import com.zenreno.grenergy.util.HexConvertGrenergy;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements View.OnClickListener itself, so all twelve set buttons share the one onClick
 * dispatcher, which picks a branch by view id.
 */
public class ProtectParamsActivityGrenergy extends BaseActivity implements View.OnClickListener{


    /**
     * Log tag for read replies, also assigned to BluetoothUtil_V1.QueueTag when loading starts.
     */
    private static final String TAG = ProtectParamsActivityGrenergy.class.getCanonicalName();
    private FrameLayout flTopBack;
    private ImageView ivTopBack;
    private TextView tvTopTitle;
    private TextView tvTopTitleR;
    /**
     * Read command for the eight-register block starting at 0x10; its reply fills the four pack
     * and four cell voltage thresholds.
     */
    private GrenergyBMSParamsCMDEntityGrenergy protectionVoltageEntity;
    /**
     * Read command for the four-register block at 0x30 that holds the four delays.
     */
    private GrenergyBMSParamsCMDEntityGrenergy protectionDelayEntity;
    /**
     * Single write command reused by every set button; it is put in write mode once in
     * initTheView, and each click only changes its address and data through setParams.
     */
    private GrenergyBMSParamsCMDEntityGrenergy paramSetEntity;
    /**
     * Read command for the one register at 0x0002 whose reply sets FullVoltage.
     */
    private GrenergyBMSParamsCMDEntityGrenergy fullChargeEntity;

    /**
     * Starts at 0 and is written only by the 0x0002 reply. At 4000 or below, the lower limits
     * (3900 and 2000 per cell) apply; above 4000 the higher ones (4350 and 2500 per cell) apply.
     */
    private float FullVoltage;   //满电电压
    /**
     * Cell thresholds are held in the same raw units as the register, while the four pack values
     * below are held at ten times the register value.
     */
    private int MonomerOvervoltage;   //单体过压破保护
    private int MonomerOvervoltagerelease;  //单体过压保护解除
    private int MonomerLowpressure;          //单体欠压保护
    private int MonomerLowpressurerelease;   //单体欠压保护解除
    /**
     * Pack values are stored as register value times 10, and writes divide by 10 again; for
     * example, register 5250 is held as 52500.
     */
    private int TotalOvervoltage;            //总体过压保护
    private int TotalOvervoltagerelease;     //总体过压保护解除
    private int TotalLowpressure;            //总体欠压保护
    private int TotalLowpressurerelease;     //总体欠压保护解除
    /**
     * Delays are held as read from the 0x30 block with no scaling.
     */
    private int MonomerOverDelayed;        //单体过压延时
    private int MonomerLowpresDelayed;        //单体欠压延时
    private int TotalOverDelayed;           //总体过压延时
    private int TotalLowpresDelayed;        //总体欠压延时



    /**
     * Result of the last range check; each set branch overwrites it before reading it, so it
     * carries nothing from one click to the next.
     */
    private boolean inputInRange=true;

    /**
     * Input boxes are cleared after a send and after a rejected value, so a sent value survives
     * only in the matching current-value label.
     */
    private EditText edMonomerOvervoltage;       //输入-单体过压保护
    private EditText edMonomerOvervoltagerelease;  //输入-单体过压解除
    private EditText edTotalDelayedrelease;      //输入-单体过压延时
    private EditText edMonomerLowpressure;       //输入-单体欠压保护
    private EditText edMonomerLowpressurerelease;   //输入-单体欠压解除
    private EditText edTotalDelayedpressure;        //输入-单体欠压延时
    private EditText edTotalOvervoltage;            //输入-总体过压保护
    private EditText edTotalOvervoltagerelease;     //输入-总体过压解除
    private EditText edTotalDelayedvoltagerelease;      //输入-总体过压延时
    private EditText edTotalLowpressure;            //输入-总体欠压保护
    private EditText edTotalLowpressurerelease;     //输入-总体欠压解除
    private EditText edTotalDelayedvoltage;        //输入-总体欠压延时

    /**
     * Set buttons; their view ids select the branch in onClick.
     */
    private TextView tvSetMonomerOvervoltage;       //设置-单体过压保护
    private TextView tvSetMonomerOvervoltagerelease;  //设置-单体过压解除
    private TextView tvSetTotalDelayedrelease;      //设置-单体过压延时
    private TextView tvSetMonomerLowpressure;       //设置-单体欠压保护
    private TextView tvSetMonomerLowpressurerelease;   //设置-单体欠压解除
    private TextView tvSetTotalDelayedpressure;        //设置-单体欠压延时
    private TextView tvSetTotalOvervoltage;            //设置-总体过压保护
    private TextView tvSetTotalOvervoltagerelease;     //设置-总体过压解除
    private TextView tvSetTotalDelayedvoltagerelease;      //设置-总体过压延时
    private TextView tvSetTotalLowpressure;            //设置-总体欠压保护
    private TextView tvSetTotalLowpressurerelease;     //设置-总体欠压解除
    private TextView tvSetTotalDelayedvoltage;        //设置-总体欠压延时

    /**
     * Current-value labels are filled from device replies by timeHandler, and overwritten with the
     * typed text when a write is started.
     */
    private TextView tv_MonomerOvervoltage;       //当前-单体过压保护
    private TextView tv_MonomerOvervoltagerelease;  //当前-单体过压解除
    private TextView tv_TotalDelayedrelease;      //当前-单体过压延时
    private TextView tv_MonomerLowpressure;       //当前-单体欠压保护
    private TextView tv_MonomerLowpressurerelease;   //当前-单体欠压解除
    private TextView tv_TotalDelayedpressure;        //当前-单体欠压延时
    private TextView tv_TotalOvervoltage;            //当前-总体过压保护
    private TextView tv_TotalOvervoltagerelease;     //当前-总体过压解除
    private TextView tv_TotalDelayedvoltagerelease;      //当前-总体过压延时
    private TextView tv_TotalLowpressure;            //当前-总体欠压保护
    private TextView tv_TotalLowpressurerelease;     //当前-总体欠压解除
    private TextView tv_TotalDelayedvoltage;        //当前-总体欠压延时


    /**
     * Counts outstanding reads from initTheData. It must equal the number of read commands sent
     * there (three), because checkProcess hides the loading view only when the count reaches
     * exactly zero.
     */
    private int paramProcess = 3;
    /**
     * Returns true for the base class's useTheEventBus hook; onEventBusMsg below is the subscriber
     * method.
     */
    @Override
    protected boolean useTheEventBus() {
        return true;
    }

    /**
     * The layout must contain every view id looked up in initTheView, or the later setText and
     * setOnClickListener calls meet null views.
     */
    @Override
    protected int attachLayoutRes() {
        return R.layout.grenergy_v2_activity_protect_params;
    }

    /**
     * Binds views and builds the write-chain commands used by onClick and timeHandler. Because the
     * click listeners are attached in this same method, these commands exist before any button can
     * be pressed.
     */
    @Override
    protected void initTheView(Bundle savedInstanceState) {
        flTopBack = findViewById(R.id.fl_top_back);
        ivTopBack = findViewById(R.id.iv_top_back);
        tvTopTitle = findViewById(R.id.tv_top_title);
        tvTopTitleR = findViewById(R.id.tv_top_title_r);

        ivTopBack.setBackground(getDrawable(R.drawable.ic_top_back));
        // The title text comes from the launching intent's extra under
        // ConstantGrenergy.KEY_Activity_Title.
        setTheTitle(getIntent().getStringExtra(ConstantGrenergy.KEY_Activity_Title), "", flTopBack, tvTopTitle, tvTopTitleR);
        // The back area closes the screen through the base class's finishActivity.
        flTopBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });
        /* 当前-单体过压保护数值，当前-单体过压解除数值，当前-单体过压延时数值，当前-单体欠压保护数值，当前-单体欠压解除数值，当前-单体欠压延时数值*/
        tv_MonomerOvervoltage = findViewById(R.id.tv_MonomerOvervoltage);
        tv_MonomerOvervoltagerelease = findViewById(R.id.tv_MonomerOvervoltagerelease);
        tv_TotalDelayedrelease = findViewById(R.id.tv_TotalDelayedrelease);
        tv_MonomerLowpressure = findViewById(R.id.tv_MonomerLowpressure);
        tv_MonomerLowpressurerelease = findViewById(R.id.tv_MonomerLowpressurerelease);
        tv_TotalDelayedpressure = findViewById(R.id.tv_TotalDelayedpressure);

        tv_TotalOvervoltage=findViewById(R.id.tv_TotalOvervoltage);
        tv_TotalOvervoltagerelease=findViewById(R.id.tv_TotalOvervoltagerelease);
        tv_TotalDelayedvoltagerelease=findViewById(R.id.tv_TotalDelayedvoltagerelease);
        tv_TotalLowpressure=findViewById(R.id.tv_TotalLowpressure);
        tv_TotalLowpressurerelease=findViewById(R.id.tv_TotalLowpressurerelease);
        tv_TotalDelayedvoltage=findViewById(R.id.tv_TotalDelayedvoltage);

        // 输入-单体过压保护编辑框，输入-单体过压解除编辑框，输入-单体过压延时编辑框，输入-单体欠压保护编辑框，输入-单体欠压解除编辑框，输入-单体欠压延时编辑框
        edMonomerOvervoltage =  findViewById(R.id.ed_MonomerOvervoltage);
        edMonomerOvervoltagerelease = findViewById(R.id.ed_MonomerOvervoltagerelease);
        edTotalDelayedrelease = findViewById(R.id.ed_TotalDelayedrelease);
        edMonomerLowpressure =  findViewById(R.id.ed_MonomerLowpressure);
        edMonomerLowpressurerelease = findViewById(R.id.ed_MonomerLowpressurerelease);
        edTotalDelayedpressure =  findViewById(R.id.ed_TotalDelayedpressure);

        edTotalOvervoltage = findViewById(R.id.ed_TotalOvervoltage);
        edTotalOvervoltagerelease = findViewById(R.id.ed_TotalOvervoltagerelease);
        edTotalDelayedvoltagerelease =  findViewById(R.id.ed_TotalDelayedvoltagerelease);
        edTotalLowpressure =  findViewById(R.id.ed_TotalLowpressure);
        edTotalLowpressurerelease = findViewById(R.id.ed_TotalLowpressurerelease);
        edTotalDelayedvoltage = findViewById(R.id.ed_TotalDelayedvoltage);

        // 当前-单体过压保护设置按钮，当前-单体过压解除设置按钮，当前-单体过压延时设置按钮，当前-单体欠压保护设置按钮，当前-单体欠压解除设置按钮，当前-单体欠压延时设置按钮
        tvSetMonomerOvervoltage = findViewById(R.id.tv_set_MonomerOvervoltage);
        tvSetMonomerOvervoltagerelease = findViewById(R.id.tv_set_MonomerOvervoltagerelease);
        tvSetTotalDelayedrelease = findViewById(R.id.tv_set_TotalDelayedrelease);
        tvSetMonomerLowpressure = findViewById(R.id.tv_set_MonomerLowpressure);
        tvSetMonomerLowpressurerelease = findViewById(R.id.tv_set_MonomerLowpressurerelease);
        tvSetTotalDelayedpressure =findViewById(R.id.tv_set_TotalDelayedpressure);

        tvSetTotalOvervoltage = findViewById(R.id.tv_set_TotalOvervoltage);
        tvSetTotalOvervoltagerelease = findViewById(R.id.tv_set_TotalOvervoltagerelease);
        tvSetTotalDelayedvoltagerelease = findViewById(R.id.tv_set_TotalDelayedvoltagerelease);
        tvSetTotalLowpressure = findViewById(R.id.tv_set_TotalLowpressure);
        tvSetTotalLowpressurerelease = findViewById(R.id.tv_set_TotalLowpressurerelease);
        tvSetTotalDelayedvoltage = findViewById(R.id.tv_set_TotalDelayedvoltage);


        // All twelve buttons route to onClick below.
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

        // First step of every write; its success callback posts 32000, and that handler case sends
        // paramSetEntity.
        factoryModeCMDEntity = new GrenergyBMSFactoryModeCMDEntityGrenergy();
        factoryModeCMDEntity.setCmdResponse(factoryResponse);

        // Last step of every write; its callbacks end the loading view and report the result.
        closeFactoryModeCMDEntity = new GrenergyBMSCloseFactoryModeCMDEntityGrenergy();
        closeFactoryModeCMDEntity.setCmdResponse(closeFactoryResponse);


        // Built once. Each click calls setParams on it, so when case 32000 sends it, it carries
        // whatever address and value the last click set.
        paramSetEntity = new GrenergyBMSParamsCMDEntityGrenergy();
        paramSetEntity.setWriteMode();
        paramSetEntity.setCmdResponse(paramSetResponse);


    }

    /**
     * Each branch follows one pattern. Blank input shows a prompt. Otherwise the text is parsed
     * and range-checked with IsInputProtect. If the value is in range, the branch shows loading,
     * loads paramSetEntity, sends the factory-mode command, copies the text into the current
     * label, clears the box and updates the cached field. If it is out of range, a message may be
     * shown and the box is cleared. Pack values are sent divided by 10; cell values and delays are
     * sent as typed.
     */
    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.tv_set_MonomerOvervoltage) {  //设置--单体过压保护

                // Blank or whitespace-only input stops here, so Integer.parseInt below only sees
                // non-empty trimmed text.
                if(!edMonomerOvervoltage.getText().toString().trim().equals("")){

                    // Parsed as a plain decimal int in raw register units; cell values get no
                    // scaling.
                    int value = Integer.parseInt(edMonomerOvervoltage.getText().toString().trim());

                    // FullVoltage above 4000 selects the higher ceiling. While FullVoltage is
                    // still 0, before its reply is handled, the lower branch is taken.
                    if(FullVoltage>4000){

                        // Accepts MonomerOvervoltagerelease through 4350; for example, a release
                        // of 4100 allows 4100 to 4350, keeping the limit at or above the release
                        // point.
                        inputInRange=IsInputProtect(value,4350,MonomerOvervoltagerelease);

                        if(inputInRange){

                            // Loading stays up until closeFactoryResponse or one of the failure
                            // callbacks hides it.
                            showTheLoading();
                            // Only configures the write; case 32000 sends it after the
                            // factory-mode command succeeds. Address 0x14 is the fifth register of
                            // the 0x10 block, read back from r[11] and r[12].
                            paramSetEntity.setParams(0x14, 1, HexConvertGrenergy.intToBytes(value));
                            BluetoothUtil_V1.getInstance().send(factoryModeCMDEntity);
                            // The label and cached field change as soon as the chain starts, not
                            // when the device confirms, and later range checks read the new
                            // MonomerOvervoltage.
                            tv_MonomerOvervoltage.setText(edMonomerOvervoltage.getText().toString().trim());
                            edMonomerOvervoltage.setText("");
                            MonomerOvervoltage=value;

                        }else{

                            if(value>4400){

                                showDefaultMsg(String.format(getResources().getString(R.string.txt_setmust),
                                        String.valueOf(MonomerOvervoltagerelease),"4400"));

                            }else if(value<MonomerOvervoltagerelease){

                                showDefaultMsg(getString(R.string.txt_Overvoltageprotection_value));

                            }
                            // The box is cleared on each rejection path, so the user retypes from
                            // empty.
                            edMonomerOvervoltage.setText("");
                        }

                    }else{

                        // Lower range: MonomerOvervoltagerelease through 3900.
                        inputInRange=IsInputProtect(value,3900,MonomerOvervoltagerelease);

                        if(inputInRange){
                            showTheLoading();

                            paramSetEntity.setParams(0x14, 1, HexConvertGrenergy.intToBytes(value));
                            BluetoothUtil_V1.getInstance().send(factoryModeCMDEntity);
                            tv_MonomerOvervoltage.setText(edMonomerOvervoltage.getText().toString().trim());
                            edMonomerOvervoltage.setText("");
                            MonomerOvervoltage=value;
                        }else{

                            if(value>3900){
                                showDefaultMsg(String.format(getResources().getString(R.string.txt_setmust),
                                        String.valueOf(MonomerOvervoltagerelease),"3900"));

                            }else if(value<MonomerOvervoltagerelease){
                                showDefaultMsg(getString(R.string.txt_Overvoltageprotection_value));
                            }
                            edMonomerOvervoltage.setText("");
                        }
                    }


                }else{
                    showMsg(getString(R.string.txt_inputparametersmodify));
                }
        } else if (id == R.id.tv_set_MonomerOvervoltagerelease) {   //单体过压保护解除
                if(!edMonomerOvervoltagerelease.getText().toString().trim().equals("")){

                    int value = Integer.parseInt(edMonomerOvervoltagerelease.getText().toString().trim());

                    // The release must sit 50 to 200 below the current cell overvoltage limit; for
                    // example, a limit of 4250 allows 4050 to 4200. While MonomerOvervoltage is
                    // still 0, the range is -200 to -50.
                    inputInRange=IsInputProtect(value,MonomerOvervoltage-50,MonomerOvervoltage-200);

                    if(inputInRange){
                        showTheLoading();

                        // Address 0x15 matches r[13] and r[14] of the 0x10 read.
                        paramSetEntity.setParams(0x15, 1, HexConvertGrenergy.intToBytes(value));
                        BluetoothUtil_V1.getInstance().send(factoryModeCMDEntity);
                        tv_MonomerOvervoltagerelease.setText(edMonomerOvervoltagerelease.getText().toString().trim());
                        edMonomerOvervoltagerelease.setText("");
                        MonomerOvervoltagerelease=value;
                    }else{

                        if(value>MonomerOvervoltage){
                            showDefaultMsg(getString(R.string.txt_Overvoltagerecovery_value));
                        }else if(value<(MonomerOvervoltage-200)){
                            showDefaultMsg(String.format(getResources().getString(R.string.txt_setrangebetween), (MonomerOvervoltage-50)+"~"+(MonomerOvervoltage-200)));
                        }
                        edMonomerOvervoltagerelease.setText("");
                    }
                }else{
                    showMsg(getString(R.string.txt_inputparametersmodify));
                }
        } else if (id == R.id.tv_set_TotalDelayedrelease) {   //单体过压延时
                if(!edTotalDelayedrelease.getText().toString().trim().equals("")) {
                    int value = Integer.parseInt(edTotalDelayedrelease.getText().toString().trim());

                    // All four delay inputs share the 2 to 255 range, which fits in one byte.
                    inputInRange = IsInputProtect(value, 255, 2);
                    if (inputInRange) {
                        showTheLoading();

                        // Address 0x33 is the fourth register of the 0x30 block, read back from
                        // delayData[9] and delayData[10].
                        paramSetEntity.setParams(0x33, 1, HexConvertGrenergy.intToBytes(value));
                        BluetoothUtil_V1.getInstance().send(factoryModeCMDEntity);
                        tv_TotalDelayedrelease.setText(edTotalDelayedrelease.getText().toString().trim());
                        edTotalDelayedrelease.setText("");
                        MonomerOverDelayed = value;
                    } else {
                        showDefaultMsg(getString(R.string.txt_setvaluerange));
                        edTotalDelayedrelease.setText("");
                    }
                }else{
                    hideTheLoading();
                    showMsg(getString(R.string.txt_inputparametersmodify));
                }
        } else if (id == R.id.tv_set_MonomerLowpressure) {     //单体欠压保护
                if(!edMonomerLowpressure.getText().toString().trim().equals("")) {
                    int value = Integer.parseInt(edMonomerLowpressure.getText().toString().trim());

                    // Cell undervoltage runs from a floor (2500 when FullVoltage is above 4000,
                    // otherwise 2000) up to the current undervoltage release. For example, a
                    // release of 3000 on the high branch allows 2500 to 3000.
                    if(FullVoltage>4000){

                        inputInRange = IsInputProtect(value,MonomerLowpressurerelease,2500);
                    }else{
                        inputInRange = IsInputProtect(value, MonomerLowpressurerelease, 2000);
                    }

                    if (inputInRange) {
                        showTheLoading();

                        // Address 0x16 matches r[15] and r[16].
                        paramSetEntity.setParams(0x16, 1, HexConvertGrenergy.intToBytes(value));
                        BluetoothUtil_V1.getInstance().send(factoryModeCMDEntity);
                        tv_MonomerLowpressure.setText(edMonomerLowpressure.getText().toString().trim());
                        edMonomerLowpressure.setText("");
                        MonomerLowpressure = value;
                    } else {

                        // The message shows the floor first and then the current release, the same
                        // bounds the check above used.
                        if(FullVoltage>4000){

                            showDefaultMsg(String.format(getResources().getString(R.string.txt_setmust),
                                    "2500",String.valueOf(MonomerLowpressurerelease)));

                        }else{
                            showDefaultMsg(String.format(getResources().getString(R.string.txt_setmust),
                                    "2000",String.valueOf(MonomerLowpressurerelease)));
                        }
                        edMonomerLowpressure.setText("");
                    }
                }else{
                    hideTheLoading();
                    showMsg(getString(R.string.txt_inputparametersmodify));
                }
        } else if (id == R.id.tv_set_MonomerLowpressurerelease) {  //单体欠压解除
                if(!edMonomerLowpressurerelease.getText().toString().trim().equals("")) {
                    int value = Integer.parseInt(edMonomerLowpressurerelease.getText().toString().trim());

                    // The undervoltage release must be 100 to 500 above the cell undervoltage
                    // limit; for example, a limit of 2800 allows 2900 to 3300.
                    inputInRange = IsInputProtect(value, MonomerLowpressure + 500, MonomerLowpressure + 100);

                    if (inputInRange) {
                        showTheLoading();
                        // Address 0x17 matches r[17] and r[18], the last register of the 0x10
                        // block.
                        paramSetEntity.setParams(0x17, 1, HexConvertGrenergy.intToBytes(value));
                        BluetoothUtil_V1.getInstance().send(factoryModeCMDEntity);
                        tv_MonomerLowpressurerelease.setText(edMonomerLowpressurerelease.getText().toString().trim());
                        edMonomerLowpressurerelease.setText("");
                        MonomerLowpressurerelease = value;
                    } else {
                        if (value > (MonomerLowpressure + 500)) {
                            showDefaultMsg(String.format(getResources().getString(R.string.txt_setrangebetween), (MonomerLowpressure + 100)+"~"+( MonomerLowpressure + 500)));
                        } else if (value < MonomerLowpressure) {
                            showDefaultMsg(getString(R.string.txt_Undervoltagerecoveryvalue));
                        }
                        edMonomerLowpressurerelease.setText("");
                    }
                }else{
                    hideTheLoading();
                    showMsg(getString(R.string.txt_inputparametersmodify));}
        } else if (id == R.id.tv_set_TotalDelayedpressure) {   //单体欠压延时
                if(!edTotalDelayedpressure.getText().toString().trim().equals("")) {
                    int value = Integer.parseInt(edTotalDelayedpressure.getText().toString().trim());

                    inputInRange = IsInputProtect(value, 255, 2);
                    if (inputInRange) {
                        showTheLoading();

                        // Address 0x32 matches delayData[7] and delayData[8].
                        paramSetEntity.setParams(0x32, 1, HexConvertGrenergy.intToBytes(value));
                        BluetoothUtil_V1.getInstance().send(factoryModeCMDEntity);
                        tv_TotalDelayedpressure.setText(edTotalDelayedpressure.getText().toString().trim());
                        edTotalDelayedpressure.setText("");
                        MonomerLowpresDelayed = value;
                    } else {
                        showDefaultMsg(getString(R.string.txt_setvaluerange));
                        edTotalDelayedpressure.setText("");
                    }
                }else{
                    hideTheLoading();
                    showMsg(getString(R.string.txt_inputparametersmodify));
                }
        } else if (id == R.id.tv_set_TotalOvervoltage) {  //总体过压保护
                if(!edTotalOvervoltage.getText().toString().trim().equals("")) {
                    int value = Integer.parseInt(edTotalOvervoltage.getText().toString().trim());

                    // The pack ceiling is the per-cell ceiling (4400 or 3900) multiplied by
                    // NowFragmentGrenergy.serial, and the floor is the pack overvoltage release.
                    // For example, serial 13 with a release of 50000 on the high branch allows
                    // 50000 to 57200.
                    if(FullVoltage>4000){
                        inputInRange = IsInputProtect(value, 4400*NowFragmentGrenergy.serial,  TotalOvervoltagerelease);
                    }else{
                        inputInRange = IsInputProtect(value,  3900*NowFragmentGrenergy.serial, TotalOvervoltagerelease);
                    }
                    if (inputInRange) {
                        showTheLoading();
                        // Totals go to the device as value/10, truncated. An input of 52509 sends
                        // 5250 but the label shows 52509. Reading back gives 52500.
                        paramSetEntity.setParams(0x10, 1, HexConvertGrenergy.intToBytes(value/10));
                        BluetoothUtil_V1.getInstance().send(factoryModeCMDEntity);
                        // The label shows the full typed value while the register gets value/10,
                        // as described above.
                        tv_TotalOvervoltage.setText(edTotalOvervoltage.getText().toString().trim());
                        edTotalOvervoltage.setText("");
                        TotalOvervoltage = value;
                    } else {

                        if(FullVoltage>4000){
                            // The message shows the release floor first and then the serial-scaled
                            // ceiling.
                            showDefaultMsg(String.format(getResources().getString(R.string.txt_setmust),
                                    String.valueOf(TotalOvervoltagerelease), String.valueOf(4400*NowFragmentGrenergy.serial)));
                        }else{
                            showDefaultMsg(String.format(getResources().getString(R.string.txt_setmust),
                                    String.valueOf(TotalOvervoltagerelease), String.valueOf(3900*NowFragmentGrenergy.serial)));
                        }

                        edTotalOvervoltage.setText("");
                    }
                }else{
                    hideTheLoading();
                    showMsg(getString(R.string.txt_inputparametersmodify));
                }
        } else if (id == R.id.tv_set_TotalOvervoltagerelease) {  //总体过压保护解除
                if(!edTotalOvervoltagerelease.getText().toString().trim().equals("")) {
                    int value = Integer.parseInt(edTotalOvervoltagerelease.getText().toString().trim());


                    // The pack overvoltage release runs from (MonomerOvervoltage - 400) times
                    // serial up to TotalOvervoltage. For example, MonomerOvervoltage 4250, serial
                    // 13 and TotalOvervoltage 55000 allow 50050 to 55000.
                    inputInRange = IsInputProtect(value,  TotalOvervoltage, (MonomerOvervoltage-400)*NowFragmentGrenergy.serial );
                    if (inputInRange) {
                        showTheLoading();
                        // Address 0x11 is read back from r[5] and r[6] and multiplied by 10, so
                        // any last digit typed here is lost on the next read.
                        paramSetEntity.setParams(0x11, 1, HexConvertGrenergy.intToBytes(value/10));
                        BluetoothUtil_V1.getInstance().send(factoryModeCMDEntity);
                        tv_TotalOvervoltagerelease.setText(edTotalOvervoltagerelease.getText().toString().trim());
                        edTotalOvervoltagerelease.setText("");
                        TotalOvervoltagerelease = value;
                    } else {
                        showDefaultMsg(String.format(getResources().getString(R.string.txt_setmust),
                                String.valueOf((MonomerOvervoltage-400)*NowFragmentGrenergy.serial), String.valueOf(TotalOvervoltage)));
                        edTotalOvervoltagerelease.setText("");
                    }
                }else{
                    hideTheLoading();
                    showMsg(getString(R.string.txt_inputparametersmodify));
                }
        } else if (id == R.id.tv_set_TotalDelayedvoltagerelease) {  //总体过压延时
                if(!edTotalDelayedvoltagerelease.getText().toString().trim().equals("")) {
                    int value = Integer.parseInt(edTotalDelayedvoltagerelease.getText().toString().trim());

                    inputInRange = IsInputProtect(value, 255, 2);
                    if (inputInRange) {
                        showTheLoading();

                        // Address 0x31 matches delayData[5] and delayData[6].
                        paramSetEntity.setParams(0x31, 1, HexConvertGrenergy.intToBytes(value));
                        BluetoothUtil_V1.getInstance().send(factoryModeCMDEntity);
                        tv_TotalDelayedvoltagerelease.setText(edTotalDelayedvoltagerelease.getText().toString().trim());
                        edTotalDelayedvoltagerelease.setText("");
                        TotalOverDelayed = value;
                    } else {
                        showDefaultMsg(getString(R.string.txt_setvaluerange));
                        edTotalDelayedvoltagerelease.setText("");
                    }
                }else{
                    hideTheLoading();
                    showMsg(getString(R.string.txt_inputparametersmodify));
                }
        } else if (id == R.id.tv_set_TotalLowpressure) {   //总体欠压保护
                if(!edTotalLowpressure.getText().toString().trim().equals("")) {
                    int value = Integer.parseInt(edTotalLowpressure.getText().toString().trim());

                    // The pack undervoltage floor is 2500 or 2000 times serial, and the ceiling is
                    // the pack undervoltage release; for example, serial 13 gives a floor of 32500
                    // on the high branch.
                    if(FullVoltage>4000){
                        inputInRange = IsInputProtect(value, TotalLowpressurerelease, 2500*NowFragmentGrenergy.serial);
                    }else{
                        inputInRange = IsInputProtect(value, TotalLowpressurerelease, 2000*NowFragmentGrenergy.serial);
                    }

                    if (inputInRange) {
                        showTheLoading();

                        // Address 0x12 matches r[7] and r[8]; the value/10 truncation applies as
                        // for 0x10.
                        paramSetEntity.setParams(0x12, 1, HexConvertGrenergy.intToBytes(value/10));
                        BluetoothUtil_V1.getInstance().send(factoryModeCMDEntity);

                        tv_TotalLowpressure.setText(edTotalLowpressure.getText().toString().trim());
                        edTotalLowpressure.setText("");
                        TotalLowpressure = value;
                    } else {

                        if(FullVoltage>4000){
                            showDefaultMsg(String.format(getResources().getString(R.string.txt_setmust),
                                    String.valueOf(2500*NowFragmentGrenergy.serial), String.valueOf(TotalLowpressurerelease)));
                        }else{
                            showDefaultMsg(String.format(getResources().getString(R.string.txt_setmust),
                                    String.valueOf(2000*NowFragmentGrenergy.serial), String.valueOf(TotalLowpressurerelease)));
                        }

                        edTotalLowpressure.setText("");
                    }
                }else{
                    hideTheLoading();
                    showMsg(getString(R.string.txt_inputparametersmodify));
                }
        } else if (id == R.id.tv_set_TotalLowpressurerelease) {  //总体欠压保护解除
                if(!edTotalLowpressurerelease.getText().toString().trim().equals("")) {
                    int value = Integer.parseInt(edTotalLowpressurerelease.getText().toString().trim());


                    // The pack undervoltage release runs from TotalLowpressure up to
                    // (MonomerLowpressure + 500) times serial; for example, MonomerLowpressure
                    // 2800 with serial 13 gives a ceiling of 42900.
                    inputInRange = IsInputProtect(value, (MonomerLowpressure + 500)*NowFragmentGrenergy.serial, TotalLowpressure);
                    if (inputInRange) {
                        showTheLoading();

                        // Address 0x13 matches r[9] and r[10].
                        paramSetEntity.setParams(0x13, 1, HexConvertGrenergy.intToBytes(value/10));
                        BluetoothUtil_V1.getInstance().send(factoryModeCMDEntity);
                        tv_TotalLowpressurerelease.setText(edTotalLowpressurerelease.getText().toString().trim());
                        edTotalLowpressurerelease.setText("");
                        TotalLowpressurerelease = value;
                    } else {
                        showDefaultMsg(String.format(getResources().getString(R.string.txt_setmust),
                                String.valueOf(TotalLowpressure), String.valueOf((MonomerLowpressure + 500)*NowFragmentGrenergy.serial)));
                        edTotalLowpressurerelease.setText("");
                    }
                }else{
                    hideTheLoading();
                    showMsg(getString(R.string.txt_inputparametersmodify));
                }
        } else if (id == R.id.tv_set_TotalDelayedvoltage) {  //总体欠压延时
                if(!edTotalDelayedvoltage.getText().toString().trim().equals("")) {
                    int value = Integer.parseInt(edTotalDelayedvoltage.getText().toString().trim());

                    inputInRange = IsInputProtect(value, 255, 2);
                    if (inputInRange) {
                        showTheLoading();

                        // Address 0x30 is the first register of the delay block, read back from
                        // delayData[3] and delayData[4].
                        paramSetEntity.setParams(0x30, 1, HexConvertGrenergy.intToBytes(value));
                        BluetoothUtil_V1.getInstance().send(factoryModeCMDEntity);
                        tv_TotalDelayedvoltage.setText(edTotalDelayedvoltage.getText().toString().trim());
                        edTotalDelayedvoltage.setText("");
                        TotalLowpresDelayed = value;
                    } else {
                        showDefaultMsg(getString(R.string.txt_setvaluerange));
                        edTotalDelayedvoltage.setText("");
                    }
                }else{
                    hideTheLoading();
                    showMsg(getString(R.string.txt_inputparametersmodify));
                }
        }
    }

    // 打开工程模式
    private GrenergyBMSFactoryModeCMDEntityGrenergy factoryModeCMDEntity;
    // 关闭工程模式
    private GrenergyBMSCloseFactoryModeCMDEntityGrenergy closeFactoryModeCMDEntity;
    /**
     * Queues the three reads. They share paramsResponse, which tells them apart by reply address,
     * and each of their callbacks counts down paramProcess. FullVoltage stays 0, and onClick keeps
     * using the lower limits, until the 0x0002 reply is handled.
     */
    @Override
    protected void initTheData() {

        // A static field on BluetoothUtil_V1, assigned before the three sends below.
        BluetoothUtil_V1.QueueTag = TAG;
        showTheLoading();

        // 保护电压参数
        protectionVoltageEntity = new GrenergyBMSParamsCMDEntityGrenergy(0x10, 8);
        protectionVoltageEntity.setCmdResponse(paramsResponse);
        BluetoothUtil_V1.getInstance().send(protectionVoltageEntity);

        // 保护延时参数
        protectionDelayEntity = new GrenergyBMSParamsCMDEntityGrenergy(0x30, 4);
        protectionDelayEntity.setCmdResponse(paramsResponse);
        BluetoothUtil_V1.getInstance().send(protectionDelayEntity);

        // 满电电压
        fullChargeEntity = new GrenergyBMSParamsCMDEntityGrenergy(0x0002, 1);
        fullChargeEntity.setCmdResponse(paramsResponse);
        BluetoothUtil_V1.getInstance().send(fullChargeEntity);
    }

    /**
     * Created on the thread that builds the activity, so its messages run on the main looper;
     * decoding, view updates and each next command in the write chain happen there. The message
     * codes are 30000 plus a read's start address for decoding, and 31000 and 32000 for the write
     * chain.
     */
    Handler timeHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {


            super.handleMessage(msg);
            switch (msg.what) {
                // Values start at byte 3 of returnContent, two bytes each with the high byte
                // first: bytes 3 to 10 hold the four pack values and bytes 11 to 18 the four cell
                // values.
                case 30000 + 0x10:
                    // These locals share the field names, so the fields below are reached through
                    // ProtectParamsActivityGrenergy.this.
                    int TotalOvervoltage;
                    int TotalOvervoltagerelease;
                    int TotalLowpressure;
                    int TotalLowpressurerelease;
                    int MonomerOvervoltage;
                    int MonomerOvervoltagerelease;
                    int MonomerLowpressure;
                    int MonomerLowpressurerelease;
                    // 读取保护电压返回
                    byte[] r = protectionVoltageEntity.returnContent;

                    // The high byte is shifted as a signed byte and the low byte is masked to
                    // 0..255. Pack values are then scaled by 10; for example, bytes 0x14 0x82 give
                    // 5250, stored as 52500.
                    TotalOvervoltage = ((r[3] << 8) + ((r[4] & 0xFF))) * 10;
                    TotalOvervoltagerelease = ((r[5] << 8) + ((r[6] & 0xFF))) * 10;
                    TotalLowpressure = ((r[7] << 8) + ((r[8] & 0xFF))) * 10;
                    TotalLowpressurerelease = ((r[9] << 8) + ((r[10] & 0xFF))) * 10;

                    // Cell values are not scaled; for example, bytes 0x10 0x9A give 4250.
                    MonomerOvervoltage = (r[11] << 8) + ((r[12] & 0xFF));
                    MonomerOvervoltagerelease = (r[13] << 8) + ((r[14] & 0xFF));
                    MonomerLowpressure = (r[15] << 8) + ((r[16] & 0xFF));
                    MonomerLowpressurerelease = (r[17] << 8) + ((r[18] & 0xFF));

                    // These cached fields feed the range checks in onClick.
                    ProtectParamsActivityGrenergy.this.MonomerOvervoltage = MonomerOvervoltage;//单体过压保护
                    ProtectParamsActivityGrenergy.this.MonomerOvervoltagerelease = MonomerOvervoltagerelease;//单体过压解除
                    ProtectParamsActivityGrenergy.this.MonomerLowpressure = MonomerLowpressure;//单体欠压保护
                    ProtectParamsActivityGrenergy.this.MonomerLowpressurerelease = MonomerLowpressurerelease;//单体欠压解除

                    ProtectParamsActivityGrenergy.this.TotalOvervoltage = TotalOvervoltage;//总体过压保护
                    ProtectParamsActivityGrenergy.this.TotalOvervoltagerelease = TotalOvervoltagerelease;//总体过压护解除
                    ProtectParamsActivityGrenergy.this.TotalLowpressure = TotalLowpressure;//总体欠压护
                    ProtectParamsActivityGrenergy.this.TotalLowpressurerelease = TotalLowpressurerelease;//总体欠压解除


                    // Pack labels show the times-10 figures, the same units the pack inputs
                    // expect.
                    tv_MonomerOvervoltage.setText(""+MonomerOvervoltage); // 当前-单体过压保护
                    tv_MonomerOvervoltagerelease.setText(""+MonomerOvervoltagerelease);// 当前-单体过压解除数值
                    tv_MonomerLowpressure.setText(""+MonomerLowpressure); // 当前-单体欠压保护数值
                    tv_MonomerLowpressurerelease.setText(""+MonomerLowpressurerelease);// 当前-单体欠压解除数值
                    tv_TotalOvervoltage.setText(""+TotalOvervoltage); // 当前-总体过压保护
                    tv_TotalOvervoltagerelease.setText(""+TotalOvervoltagerelease);// 当前-总体过压解除数值
                    tv_TotalLowpressure.setText(""+TotalLowpressure); // 当前-总体欠压保护
                    tv_TotalLowpressurerelease.setText(""+TotalLowpressurerelease);// 当前-总体欠压解除

                    break;
                case 30000 + 0x30:

                    // 保护延时参数
                    byte[] delayData = protectionDelayEntity.returnContent;

                    int TotalLowpresDelayed = (delayData[3] << 8) + ((delayData[4] & 0xFF)); //总体欠压延时
                    int TotalOverDelayed = (delayData[5] << 8) + ((delayData[6] & 0xFF));  //总体过压延时
                    int MonomerLowpresDelayed = (delayData[7] << 8) + ((delayData[8] & 0xFF)); //单体欠压延时
                    int MonomerOverDelayed= (delayData[9] << 8) + ((delayData[10] & 0xFF)); //单体过压延时

                    ProtectParamsActivityGrenergy.this.MonomerOverDelayed=  MonomerOverDelayed;
                    ProtectParamsActivityGrenergy.this.MonomerLowpresDelayed=MonomerLowpresDelayed;
                    ProtectParamsActivityGrenergy.this.TotalOverDelayed=TotalOverDelayed;
                    ProtectParamsActivityGrenergy.this.TotalLowpresDelayed=TotalLowpresDelayed;

                    // Delay labels show the decoded values in the same units the delay inputs
                    // take.
                    tv_TotalDelayedrelease.setText(""+MonomerOverDelayed);// 当前-单体过压延时

                    tv_TotalDelayedpressure.setText(""+MonomerLowpresDelayed);// 当前-单体欠压延时
                    tv_TotalDelayedvoltagerelease.setText(""+TotalOverDelayed);// 当前-总体过压延时
                    tv_TotalDelayedvoltage.setText(""+TotalLowpresDelayed);// 当前-总体欠压延时
                    break;

                case 30000 + 0x2:
                    byte[] receivedData = fullChargeEntity.returnContent;
                    // Decoded the same way as the cell values; the result is only ever compared
                    // with 4000.
                    FullVoltage = (receivedData[3] << 8) + (receivedData[4] & 0xFF);

                    break;
                // Third step of a write: the parameter write succeeded, so the close-factory-mode
                // command is sent.
                case 31000:

                    BluetoothUtil_V1.getInstance().send(closeFactoryModeCMDEntity);
                    break;
                // Second step: the factory-mode command succeeded, so the prepared paramSetEntity
                // is sent.
                case 32000:
                    BluetoothUtil_V1.getInstance().send(paramSetEntity);
                     break;


            }
        }
    };

    /**
     * Shared by the three read commands. Because it casts to GrenergyBMSParamsCMDEntityGrenergy,
     * it must only be attached to that type.
     */
    private GrenergyICMDResponse paramsResponse = new GrenergyICMDResponse() {
        @Override
        public void success(GrenergyBMSCommandEntityGrenergy entity, int code) {

            GrenergyBMSParamsCMDEntityGrenergy paramsCMDEntity = (GrenergyBMSParamsCMDEntityGrenergy) entity;

            // The reply's leading bytes give the start address of the read. Adding 30000 picks the
            // handler case; for example, the 0x30 read posts 30048.
            int startAddress=(entity.returnContent[0]<< 8 & 0xFF) + (entity.returnContent[1]&0xFF);

            Log.i(TAG,"params return :" + paramsCMDEntity.cmdStart + "   "+ startAddress+"  " + HexConvertGrenergy.byte2HexStr(entity.returnContent, entity.returnContent.length));

            // Decoding is posted rather than done here, so it runs on the handler's thread;
            // returnContent is read again from the entity there.
            timeHandler.sendEmptyMessage(30000+startAddress);
            // Counts this read as done even before the posted decode runs.
            checkProcess();
        }

        @Override
        public void fail(GrenergyBMSCommandEntityGrenergy entity, int code) {
            // A failed read still counts down, so loading is hidden after three callbacks of
            // either kind; the labels for that block keep their previous text.
            checkProcess();
        }
    };

    /**
     * Callbacks for the write itself, the second step of the chain.
     */
    private GrenergyICMDResponse paramSetResponse = new GrenergyICMDResponse() {
        @Override
        public void success(GrenergyBMSCommandEntityGrenergy entity, int code) {

            // Posts 31000, which sends the close-factory-mode command.
            timeHandler.sendEmptyMessage(31000);
        }

        @Override
        public void fail(GrenergyBMSCommandEntityGrenergy entity, int code) {
            // A failed write stops the chain here; the close-factory-mode command is not sent on
            // this path.
            hideTheLoading();
            showMsg(getString(R.string.txt_Settingfailed));
        }
    };


    /**
     * Callbacks for the first step, the factory-mode command.
     */
    private GrenergyICMDResponse factoryResponse = new GrenergyICMDResponse() {
        @Override
        public void success(GrenergyBMSCommandEntityGrenergy entity, int code) {

           // Posts 32000, which sends paramSetEntity with the address and value from the last
           // click.
           timeHandler.sendEmptyMessage(32000);
        }

        @Override
        public void fail(GrenergyBMSCommandEntityGrenergy entity, int code) {
            // If this first step fails, no further command in the chain is sent.
            hideTheLoading();
            showMsg(getString(R.string.txt_Settingfailed));

        }
    };

    /**
     * Callbacks for the final step; both paths end the loading view started in onClick.
     */
    private GrenergyICMDResponse closeFactoryResponse = new GrenergyICMDResponse() {
        @Override
        public void success(GrenergyBMSCommandEntityGrenergy entity, int code) {
            hideTheLoading();
            showMsg(getString(R.string.txt_Setsuccessfully));
        }

        @Override
        public void fail(GrenergyBMSCommandEntityGrenergy entity, int code) {
            hideTheLoading();
            showMsg(getString(R.string.txt_Settingfailed));
        }
    };



    /**
     * Called once per read callback. Starting from 3, the third call brings paramProcess to 0 and
     * hides loading; any further call takes it below 0, so it never equals 0 again.
     */
    private void checkProcess() {

        paramProcess--;
        if(paramProcess == 0) {
            hideTheLoading();
        }
    }

    /**
     * A subscriber with an empty body: events of this type are delivered on the main thread and
     * nothing is done with them.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusMsg(EventBusMsgGrenergy msg) {
    }

    /**
     * Drops pending handler messages, so no queued decode or write-chain step runs after the
     * screen is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if( timeHandler!= null){
            timeHandler.removeCallbacksAndMessages(null);
        }
    }

 /**
  * Both bounds are inclusive, and the bounds come second and third: maximum, then minimum.
  */
 private  boolean IsInputProtect(int input,int max, int min){
       // If min is above max, no input passes; for example, max 4050 with min 4200 rejects every
       // value. Equal bounds accept exactly that one value.
       return input >= min && input <= max;
 }

}
