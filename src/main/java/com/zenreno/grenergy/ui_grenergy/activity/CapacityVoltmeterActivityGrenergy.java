/*
 * Reads and writes ten voltage-table section values on a battery management system over Bluetooth.
 * On start it sends two register reads through BluetoothUtil_V1, one for four registers from 0x22
 * and one for six from 0x6a. timeHandler routes each reply by its address and decodes it into the
 * section labels, and the loading view hides once both reads have answered. A Set press checks its
 * field against the 2000~5000 range and loads the value into the shared write entity. It then
 * starts a fixed chain: enter factory mode, write the register, leave factory mode, with each
 * success callback posting the message code that sends the next command and any failure ending the
 * chain with a failure message.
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
import com.zenreno.grenergy.util.BluetoothUtil_V1;
import com.zenreno.grenergy.util.HexConvertGrenergy;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 容量电压表节段设置
 */
public class CapacityVoltmeterActivityGrenergy extends BaseActivity {

    /**
     * Title-bar views bound in initTheView; pressing the back frame finishes the activity.
     */
    private FrameLayout flTopBack;
    private ImageView ivTopBack;
    private TextView tvTopTitle, tvTopTitleR;
    private RelativeLayout llyTopTitleBg;

    /**
     * Value labels and Set buttons, one pair per section; labels are filled from read replies and
     * take the typed value when a write is started.
     */
    private TextView mTvOneVoltmeter, mTvSetOneVoltmeter, mTvTwoVoltmeter,
            mTvSetTwoVoltmeter, mTvThreeVoltmeter, mTvSetThreeVoltmeter, mTvFourVoltmeter,
            mTvSetFourVoltmeter, mTvFiveVoltmeter, mTvSetFiveVoltmeter, mTvSixVoltmeter,
            mTvSetSixVoltmeter, mTvSevenVoltmeter, mTvSetSevenVoltmeter, mTvEightVoltmeter,
            mTvSetEightVoltmeter, mTvNineVoltmeter, mTvSetNineVoltmeter, mTvHundredVoltmeter,
            mTvSetHundredVoltmeter;
    /**
     * One input per section; after a non-empty Set press the field is cleared, whether the value
     * was sent or rejected as out of range.
     */
    private EditText mEdOneVoltmeter, mEdTwoVoltmeter, mEdThreeVoltmeter, mEdFourVoltmeter,
            mEdFiveVoltmeter, mEdSixVoltmeter, mEdSevenVoltmeter, mEdEightVoltmeter,
            mEdNineVoltmeter, mEdHundredVoltmeter;
    /**
     * Used as the log tag and also stored in BluetoothUtil_V1.QueueTag when data loading starts.
     */
    private static final String TAG = CapacityVoltmeterActivityGrenergy.class.getName();

    /**
     * Read entity for the four registers from 0x22; its returnContent is decoded when message
     * 30034 arrives.
     */
    private GrenergyBMSParamsCMDEntityGrenergy capvolEntity;//读取电压表
    /**
     * Read entity for the six registers from 0x6a; decoded when message 30106 arrives.
     */
    private GrenergyBMSParamsCMDEntityGrenergy capvolEntity1;//读取电压表
    /**
     * Single write entity shared by all ten Set buttons; each press overwrites its register and
     * value before the factory-mode command goes out, and message 32000 later sends it as it
     * stands at that moment.
     */
    private GrenergyBMSParamsCMDEntityGrenergy paramSetEntity;  //设置参数
    /**
     * Sent first in every write chain; its success posts 32000.
     */
    private GrenergyBMSFactoryModeCMDEntityGrenergy factoryModeCMDEntity;   //进去厂家模式
    /**
     * Sent last, on message 31000; its reply decides whether success or failure is shown.
     */
    private GrenergyBMSCloseFactoryModeCMDEntityGrenergy closeFactoryModeCMDEntity; //退出厂家模式

    /**
     * Result of the latest range check; it is read only right after being set in onClickVoltmeter.
     */
    private boolean inputInRange;

    private byte[] WriteLine = new byte[0];


    @Override
    protected int attachLayoutRes() {
        return R.layout.grenergy_v2_activity_capacity_voltmeter;
    }

    /**
     * Binds the views and builds the three write-chain entities once, so every Set press reuses
     * them; the read entities are built later in initTheData.
     */
    @Override
    protected void initTheView(Bundle savedInstanceState) {

        flTopBack = findViewById(R.id.fl_top_back);
        ivTopBack = findViewById(R.id.iv_top_back);
        tvTopTitle = findViewById(R.id.tv_top_title);
        tvTopTitleR = findViewById(R.id.tv_top_title_r);
        ivTopBack.setBackground(getDrawable(R.drawable.ic_top_back));
        llyTopTitleBg = findViewById(R.id.lly_top_title_bg);
        // The title text comes from the launching intent under
        // ConstantGrenergy.KEY_Activity_Title, and the right-hand title is left empty.
        setTheTitle(getIntent().getStringExtra(ConstantGrenergy.KEY_Activity_Title), "", flTopBack,
                tvTopTitle, tvTopTitleR);
        flTopBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finishActivity();
            }
        });


        // Each section has a label, an input and a Set button; onClickVoltmeter tells the Set
        // buttons apart by view id.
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
        mTvFiveVoltmeter = findViewById(R.id.tv_FiveVoltmeter);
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

        // 进入厂家模式
        factoryModeCMDEntity = new GrenergyBMSFactoryModeCMDEntityGrenergy();
        // Callbacks are attached here so the write chain can move from one command's reply to the
        // next.
        factoryModeCMDEntity.setCmdResponse(factoryResponse);
        // 退出厂家模式
        closeFactoryModeCMDEntity = new GrenergyBMSCloseFactoryModeCMDEntityGrenergy();
        closeFactoryModeCMDEntity.setCmdResponse(closeFactoryResponse);
        // 设置参数
        paramSetEntity = new GrenergyBMSParamsCMDEntityGrenergy();
        // Write mode is set only here; later presses call only setParams on this entity.
        paramSetEntity.setWriteMode();
        paramSetEntity.setCmdResponse(paramSetResponse);
    }

    @Override
    protected void initTheData() {
        // Tags the Bluetooth queue with this screen's TAG before any command is queued.
        BluetoothUtil_V1.QueueTag = TAG;
        // The loading view stays up until checkProcess has counted both read replies.
        showTheLoading();
        //读取电压表
        capvolEntity = new GrenergyBMSParamsCMDEntityGrenergy(0x22, 4);
        // The four registers from 0x22 map to sections Eight, Six, Four and Two; both reads share
        // paramsResponse, which tells the replies apart by the address in their first bytes.
        capvolEntity.setCmdResponse(paramsResponse);
        // The two reads go out back to back without waiting, and the order of their replies does
        // not matter because each is routed by address.
        BluetoothUtil_V1.getInstance().send(capvolEntity);

        // Six registers from 0x6a map to sections Nine, Seven, Five, Three, One and Hundred, in
        // that order.
        capvolEntity1 = new GrenergyBMSParamsCMDEntityGrenergy(0x6a, 6);
        capvolEntity1.setCmdResponse(paramsResponse);
        BluetoothUtil_V1.getInstance().send(capvolEntity1);
    }


    // Read results arrive as 30000 + register address
    Handler timeHandler = new Handler() {
        // The no-argument Handler binds to the looper of the thread that builds the activity, so
        // label updates and chain sends posted here run on that thread whichever thread delivered
        // the Bluetooth callback.
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            switch (msg.what) {
                // Second step of a write chain, posted after factory mode is entered: send the
                // register write that onClickVoltmeter prepared.
                case 32000:
                    BluetoothUtil_V1.getInstance().send(paramSetEntity);
                    break;
                // Third step, posted after the write succeeds: leave factory mode.
                case 31000:
                    BluetoothUtil_V1.getInstance().send(closeFactoryModeCMDEntity);
                    break;
                case 30034:
                    // 0x22 is 34, so the reply to capvolEntity lands in this case; the bytes are
                    // taken from that entity, not from the message.
                    byte[] returnValue = capvolEntity.returnContent;

                    // Each value is two bytes, high byte first, starting at byte 3; for example
                    // bytes 0x0F and 0xA0 give 15 * 256 + 160 = 4000. Register order from 0x22 is
                    // Eight, Six, Four, Two, matching the write addresses 0x22 to 0x25.
                    int sectionEight = ((returnValue[3] << 8) + (returnValue[4] & 0xff));
                    int sectionSix = ((returnValue[5] << 8) + (returnValue[6] & 0xff));
                    int sectionFour = ((returnValue[7] << 8) + (returnValue[8] & 0xff));
                    int sectionTwo = ((returnValue[9] << 8) + (returnValue[10] & 0xff));
                    mTvEightVoltmeter.setText(sectionEight + "");
                    mTvSixVoltmeter.setText(sectionSix + "");
                    mTvFourVoltmeter.setText(sectionFour + "");
                    mTvTwoVoltmeter.setText(sectionTwo + "");

                    break;
                case 30106:
                    // 0x6a is 106, so the reply to capvolEntity1 lands in this case.
                    byte[] returnValue1 = capvolEntity1.returnContent;

                    // Same two-byte decoding over bytes 3 to 14; each register fills the section
                    // that writes to the same address, e.g. 0x6e is section One and 0x6f is
                    // section Hundred.
                    int sectionNine = ((returnValue1[3] << 8) + (returnValue1[4] & 0xff));
                    int sectionSeven = ((returnValue1[5] << 8) + (returnValue1[6] & 0xff));
                    int sectionFive = ((returnValue1[7] << 8) + (returnValue1[8] & 0xff));
                    int sectionThree = ((returnValue1[9] << 8) + (returnValue1[10] & 0xff));
                    int sectionOne = ((returnValue1[11] << 8) + (returnValue1[12] & 0xff));
                    int sectionHundred = ((returnValue1[13] << 8) + (returnValue1[14] & 0xff));
                    mTvNineVoltmeter.setText(sectionNine + "");
                    mTvSevenVoltmeter.setText(sectionSeven + "");
                    mTvFiveVoltmeter.setText(sectionFive + "");
                    mTvThreeVoltmeter.setText(sectionThree + "");
                    mTvOneVoltmeter.setText(sectionOne + "");
                    mTvHundredVoltmeter.setText(sectionHundred + "");
                    break;

            }

        }
    };

    /**
     * Shared by both reads; success and failure each count toward the two replies checkProcess
     * waits for, so a failed read still lets the loading view hide.
     */
    private GrenergyICMDResponse paramsResponse = new GrenergyICMDResponse() {
        @Override
        public void success(GrenergyBMSCommandEntityGrenergy entity, int code) {

            GrenergyBMSParamsCMDEntityGrenergy paramsEntity = (GrenergyBMSParamsCMDEntityGrenergy) entity;

            // The register address comes from the first two reply bytes; adding 30000 gives the
            // handler code, e.g. address 0x6a = 106 posts 30106.
            int addr = (entity.returnContent[0] << 8 & 0xff) + (entity.returnContent[1] & 0xff);

            Log.i(TAG, "params return :" + paramsEntity.cmdStart + "   " + addr + "  " +
                    HexConvertGrenergy.byte2HexStr(entity.returnContent, entity.returnContent.length));
            // Decoding is left to timeHandler; a code with no matching case is ignored there.
            timeHandler.sendEmptyMessage(addr + 30000);
            checkProcess();
        }

        @Override
        public void fail(GrenergyBMSCommandEntityGrenergy entity, int code) {
            checkProcess();
        }
    };

    /**
     * Success moves the chain on to leaving factory mode; failure ends the chain here without
     * sending the close command.
     */
    private GrenergyICMDResponse paramSetResponse = new GrenergyICMDResponse() {
        @Override
        public void success(GrenergyBMSCommandEntityGrenergy entity, int code) {
            timeHandler.sendEmptyMessage(31000);
        }

        @Override
        public void fail(GrenergyBMSCommandEntityGrenergy entity, int code) {
            hideTheLoading();
            showMsg(getString(R.string.txt_Settingfailed));
        }
    };

    /**
     * First link of the write chain: success posts 32000 to send the prepared write; failure stops
     * before any write is sent.
     */
    private GrenergyICMDResponse factoryResponse = new GrenergyICMDResponse() {
        @Override
        public void success(GrenergyBMSCommandEntityGrenergy entity, int code) {
            timeHandler.sendEmptyMessage(32000);
        }

        @Override
        public void fail(GrenergyBMSCommandEntityGrenergy entity, int code) {
            hideTheLoading();
            showMsg(getString(R.string.txt_Settingfailed));
        }
    };

    /**
     * Last link: only this reply reports the overall result of a Set press.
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


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Drops any queued chain step or decode message so none of them runs against the views of
        // a destroyed screen.
        if (timeHandler != null) timeHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Every branch follows one pattern for one section and differs only in input, label and
     * register: One 0x6e, Two 0x25, Three 0x6d, Four 0x24, Five 0x6c, Six 0x23, Seven 0x6b, Eight
     * 0x22, Nine 0x6a, Hundred 0x6f.
     */
    public void onClickVoltmeter(View view) {


        if (view.getId() == R.id.tv_set_OneVoltmeter) {
            // Blank or whitespace-only input sends nothing and shows a prompt instead.
            if (!mEdOneVoltmeter.getText().toString().trim().isEmpty()) {

                // The trimmed text is parsed as a whole number, e.g. "3600" becomes 3600.
                int voltage = Integer.parseInt(mEdOneVoltmeter.getText().toString().trim());
                // IsInputProtect receives the value followed by 5000 and 2000; the rejection
                // message names 2000~5000 as the range.
                inputInRange = GrenergyBleCommandGrenergy.IsInputProtect(voltage, 5000, 2000);
                if (inputInRange) {
                    showTheLoading();
                    // One register is set to the value converted by HexConvertGrenergy.intToBytes;
                    // this only prepares the entity, which is sent later at step 32000.
                    paramSetEntity.setParams(0x6e, 1, HexConvertGrenergy.intToBytes(voltage));
                    // Sending the factory-mode command starts the chain, and the rest proceeds
                    // from its callbacks.
                    BluetoothUtil_V1.getInstance().send(factoryModeCMDEntity);
                    // The label takes the typed value at once, before the device has answered.
                    mTvOneVoltmeter.setText(mEdOneVoltmeter.getText().toString().trim());
                    mEdOneVoltmeter.setText("");
                } else {
                    // Out-of-range input sends nothing, names the allowed range and clears the
                    // field.
                    showDefaultMsg(String.format(getResources().getString(R.string.txt_setrangebetween), "2000~5000"));
                    mEdOneVoltmeter.setText("");
                }


            } else {
                // No command is sent for empty input; only the prompt is shown.
                hideTheLoading();
                showMsg(getString(R.string.txt_inputparametersmodify));
            }

        } else if (view.getId() == R.id.tv_set_TwoVoltmeter) {
            if (!mEdTwoVoltmeter.getText().toString().trim().isEmpty()) {
                int voltage = Integer.parseInt(mEdTwoVoltmeter.getText().toString().trim());
                inputInRange = GrenergyBleCommandGrenergy.IsInputProtect(voltage, 5000, 2000);
                if (inputInRange) {
                    showTheLoading();
                    WriteLine = GrenergyBleCommandGrenergy.getWriteBLECommand((byte) 0x25, voltage);
                    // Section Two writes register 0x25, the last of the four read from 0x22.
                    paramSetEntity.setParams(0x25, 1, HexConvertGrenergy.intToBytes(voltage));
                    BluetoothUtil_V1.getInstance().send(factoryModeCMDEntity);
                    mTvTwoVoltmeter.setText(mEdTwoVoltmeter.getText().toString().trim());
                    mEdTwoVoltmeter.setText("");
                } else {
                    showDefaultMsg(String.format(getResources().getString(R.string.txt_setrangebetween), "2000~5000"));
                    mEdTwoVoltmeter.setText("");
                }


            } else {
                hideTheLoading();
                showMsg(getString(R.string.txt_inputparametersmodify));
            }

        } else if (view.getId() == R.id.tv_set_ThreeVoltmeter) {
            if (!mEdThreeVoltmeter.getText().toString().trim().isEmpty()) {

                int voltage = Integer.parseInt(mEdThreeVoltmeter.getText().toString().trim());
                inputInRange = GrenergyBleCommandGrenergy.IsInputProtect(voltage, 5000, 2000);
                if (inputInRange) {
                    showTheLoading();
                    paramSetEntity.setParams(0x6d, 1, HexConvertGrenergy.intToBytes(voltage));
                    BluetoothUtil_V1.getInstance().send(factoryModeCMDEntity);
                    mTvThreeVoltmeter.setText(mEdThreeVoltmeter.getText().toString().trim());
                    mEdThreeVoltmeter.setText("");
                } else {
                    showDefaultMsg(String.format(getResources().getString(R.string.txt_setrangebetween), "2000~5000"));
                    mEdThreeVoltmeter.setText("");
                }


            } else {
                hideTheLoading();
                showMsg(getString(R.string.txt_inputparametersmodify));
            }

        } else if (view.getId() == R.id.tv_set_FourVoltmeter) {
            // This and the later branches test with equals("") instead of isEmpty(); on trimmed
            // text both give the same result.
            if (!mEdFourVoltmeter.getText().toString().trim().equals("")) {
                int voltage = Integer.parseInt(mEdFourVoltmeter.getText().toString().trim());
                inputInRange = GrenergyBleCommandGrenergy.IsInputProtect(voltage, 5000, 2000);
                if (inputInRange) {
                    showTheLoading();
                    paramSetEntity.setParams(0x24, 1, HexConvertGrenergy.intToBytes(voltage));
                    BluetoothUtil_V1.getInstance().send(factoryModeCMDEntity);
                    mTvFourVoltmeter.setText(mEdFourVoltmeter.getText().toString().trim());
                    mEdFourVoltmeter.setText("");
                } else {
                    showDefaultMsg(String.format(getResources().getString(R.string.txt_setrangebetween), "2000~5000"));
                    mEdFourVoltmeter.setText("");
                }


            } else {
                hideTheLoading();
                showMsg(getString(R.string.txt_inputparametersmodify));
            }

        } else if (view.getId() == R.id.tv_set_FiveVoltmeter) {
            if (!mEdFiveVoltmeter.getText().toString().trim().equals("")) {
                int voltage = Integer.parseInt(mEdFiveVoltmeter.getText().toString().trim());
                inputInRange = GrenergyBleCommandGrenergy.IsInputProtect(voltage, 5000, 2000);
                if (inputInRange) {
                    showTheLoading();
                    paramSetEntity.setParams(0x6c, 1, HexConvertGrenergy.intToBytes(voltage));
                    BluetoothUtil_V1.getInstance().send(factoryModeCMDEntity);
                    mTvFiveVoltmeter.setText(mEdFiveVoltmeter.getText().toString().trim());
                    mEdFiveVoltmeter.setText("");
                } else {

                    showDefaultMsg(String.format(getResources().getString(R.string.txt_setrangebetween), "2000~5000"));
                    mEdFiveVoltmeter.setText("");
                }


            } else {
                hideTheLoading();
                showMsg(getString(R.string.txt_inputparametersmodify));
            }
        } else if (view.getId() == R.id.tv_set_SixVoltmeter) {
            if (!mEdSixVoltmeter.getText().toString().trim().equals("")) {
                int voltage = Integer.parseInt(mEdSixVoltmeter.getText().toString().trim());
                inputInRange = GrenergyBleCommandGrenergy.IsInputProtect(voltage, 5000, 2000);
                if (inputInRange) {
                    showTheLoading();
                    paramSetEntity.setParams(0x23, 1, HexConvertGrenergy.intToBytes(voltage));
                    BluetoothUtil_V1.getInstance().send(factoryModeCMDEntity);
                    mTvSixVoltmeter.setText(mEdSixVoltmeter.getText().toString().trim());
                    mEdSixVoltmeter.setText("");
                } else {

                    showDefaultMsg(String.format(getResources().getString(R.string.txt_setrangebetween), "2000~5000"));
                    mEdSixVoltmeter.setText("");
                }


            } else {
                hideTheLoading();
                showMsg(getString(R.string.txt_inputparametersmodify));
            }

        } else if (view.getId() == R.id.tv_set_SevenVoltmeter) {
            if (!mEdSevenVoltmeter.getText().toString().trim().equals("")) {
                int voltage = Integer.parseInt(mEdSevenVoltmeter.getText().toString().trim());
                inputInRange = GrenergyBleCommandGrenergy.IsInputProtect(voltage, 5000, 2000);
                if (inputInRange) {
                    showTheLoading();
                    paramSetEntity.setParams(0x6b, 1, HexConvertGrenergy.intToBytes(voltage));
                    BluetoothUtil_V1.getInstance().send(factoryModeCMDEntity);
                    mTvSevenVoltmeter.setText(mEdSevenVoltmeter.getText().toString().trim());
                    mEdSevenVoltmeter.setText("");
                } else {

                    showDefaultMsg(String.format(getResources().getString(R.string.txt_setrangebetween), "2000~5000"));
                    mEdSevenVoltmeter.setText("");
                }


            } else {
                hideTheLoading();
                showMsg(getString(R.string.txt_inputparametersmodify));
            }
        } else if (view.getId() == R.id.tv_set_EightVoltmeter) {
            if (!mEdEightVoltmeter.getText().toString().trim().equals("")) {
                int voltage = Integer.parseInt(mEdEightVoltmeter.getText().toString().trim());
                inputInRange = GrenergyBleCommandGrenergy.IsInputProtect(voltage, 5000, 2000);
                if (inputInRange) {
                    showTheLoading();
                    paramSetEntity.setParams(0x22, 1, HexConvertGrenergy.intToBytes(voltage));
                    BluetoothUtil_V1.getInstance().send(factoryModeCMDEntity);
                    mTvEightVoltmeter.setText(mEdEightVoltmeter.getText().toString().trim());
                    mEdEightVoltmeter.setText("");
                } else {

                    showDefaultMsg(String.format(getResources().getString(R.string.txt_setrangebetween), "2000~5000"));
                    mEdEightVoltmeter.setText("");
                }


            } else {
                hideTheLoading();
                showMsg(getString(R.string.txt_inputparametersmodify));
            }

        } else if (view.getId() == R.id.tv_set_NineVoltmeter) {
            if (!mEdNineVoltmeter.getText().toString().trim().equals("")) {
                int voltage = Integer.parseInt(mEdNineVoltmeter.getText().toString().trim());
                inputInRange = GrenergyBleCommandGrenergy.IsInputProtect(voltage, 5000, 2000);
                if (inputInRange) {
                    showTheLoading();
                    paramSetEntity.setParams(0x6a, 1, HexConvertGrenergy.intToBytes(voltage));
                    BluetoothUtil_V1.getInstance().send(factoryModeCMDEntity);
                    mTvNineVoltmeter.setText(mEdNineVoltmeter.getText().toString().trim());
                    mEdNineVoltmeter.setText("");
                } else {

                    showDefaultMsg(String.format(getResources().getString(R.string.txt_setrangebetween), "2000~5000"));
                    mEdNineVoltmeter.setText("");
                }


            } else {
                hideTheLoading();
                showMsg(getString(R.string.txt_inputparametersmodify));
            }

        } else if (view.getId() == R.id.tv_set_HundredVoltmeter) {
            if (!mEdHundredVoltmeter.getText().toString().trim().equals("")) {
                int voltage = Integer.parseInt(mEdHundredVoltmeter.getText().toString().trim());
                inputInRange = GrenergyBleCommandGrenergy.IsInputProtect(voltage, 5000, 2000);
                if (inputInRange) {
                    showTheLoading();
                    // Section Hundred writes 0x6f, the last of the six read from 0x6a.
                    paramSetEntity.setParams(0x6f, 1, HexConvertGrenergy.intToBytes(voltage));
                    BluetoothUtil_V1.getInstance().send(factoryModeCMDEntity);
                    mTvHundredVoltmeter.setText(mEdHundredVoltmeter.getText().toString().trim());
                    mEdHundredVoltmeter.setText("");
                } else {

                    showDefaultMsg(String.format(getResources().getString(R.string.txt_setrangebetween), "2000~5000"));
                    mEdHundredVoltmeter.setText("");
                }


            } else {
                hideTheLoading();
                showMsg(getString(R.string.txt_inputparametersmodify));
            }

        }

    }

    /**
     * Counts the initial reads still outstanding; it starts at 2 for the two reads sent in
     * initTheData and is never reset, so only those replies drive it.
     */
    private int paramProcess = 2;

    private void checkProcess() {

        // Pre-decrement: the second reply takes it from 1 to 0 and hides the loading view, and any
        // further call would go below zero and do nothing.
        if (--paramProcess == 0) {
            hideTheLoading();
        }
    }

    /****获取电压表节段数据*/
    private String GetVoltmeterArray() {
        // Joins the ten labels in the order One to Nine, then Hundred, comma-separated with no
        // trailing comma, e.g. "4000,3900,3800,3700,3600,3500,3400,3300,3200,3000".
        String result = "";
        result += mTvOneVoltmeter.getText().toString().trim() + ",";
        result += mTvTwoVoltmeter.getText().toString().trim() + ",";
        result += mTvThreeVoltmeter.getText().toString().trim() + ",";
        result += mTvFourVoltmeter.getText().toString().trim() + ",";
        result += mTvFiveVoltmeter.getText().toString().trim() + ",";
        result += mTvSixVoltmeter.getText().toString().trim() + ",";
        result += mTvSevenVoltmeter.getText().toString().trim() + ",";
        result += mTvEightVoltmeter.getText().toString().trim() + ",";
        result += mTvNineVoltmeter.getText().toString().trim() + ",";
        result += mTvHundredVoltmeter.getText().toString().trim();

        return result;
    }

    /**
     * Returning true opts this screen into the base activity's EventBus handling.
     */
    @Override
    protected boolean useTheEventBus() {
        return true;
    }

    /**
     * Receives EventBusMsgGrenergy on the main thread; the body takes no action on it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusMsg(EventBusMsgGrenergy busMsg) {
    }
}
