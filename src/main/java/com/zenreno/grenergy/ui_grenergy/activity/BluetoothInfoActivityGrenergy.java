/*
 * Shows a connected battery management board's basic information and lets the user rename its
 * Bluetooth name. The screen first fills the name, version and date from saved preferences. If the
 * saved device is connected, it shows the version and date the board reported and enables factory
 * mode; once that succeeds, it sends five batch reads. Newer firmware also gets three parameter
 * reads. Each reply, success or failure, counts down paramProcess. At zero the loading is hidden
 * and factory mode is closed. Reply values reach the views through timeHandler, which runs on the
 * main thread.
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

import androidx.appcompat.content.res.AppCompatResources;

import com.zenreno.grenergy.R;
import com.zenreno.grenergy.entity.BLENameCMDEntityGrenergyGrenergy;
import com.zenreno.grenergy.entity.GrenergyBMSBatchExecCMDEntityGrenergy;
import com.zenreno.grenergy.entity.GrenergyBMSCloseFactoryModeCMDEntityGrenergy;
import com.zenreno.grenergy.entity.GrenergyBMSCommandEntityGrenergy;
import com.zenreno.grenergy.entity.GrenergyBMSFactoryModeCMDEntityGrenergy;
import com.zenreno.grenergy.entity.GrenergyBMSParamsCMDEntityGrenergy;
import com.zenreno.grenergy.entity.GrenergyICMDResponse;
import com.zenreno.grenergy.entity.ParamFormatGrenergy;
import com.zenreno.grenergy.eventbus.EventBusMsgGrenergy;
import com.zenreno.grenergy.ui_grenergy.base.BaseActivity;
import com.zenreno.grenergy.util.BluetoothUtil_V1;
import com.zenreno.grenergy.util.HexConvertGrenergy;
import com.zenreno.grenergy.util.SPUtils;

import java.io.UnsupportedEncodingException;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 设备基础信息activity
 */

public class BluetoothInfoActivityGrenergy extends BaseActivity {


    /**
     * Full class name, used both as the log tag and as the value written to
     * BluetoothUtil_V1.QueueTag.
     */
    private static final String TAG = BluetoothInfoActivityGrenergy.class.getName();
    private RelativeLayout llyTopTitleBg;
    private ImageView ivTopBack;
    private TextView tvTopTitle;
    private TextView tvTopTitleR;
    private FrameLayout flTopBack;

    private TextView tv_Bluetooth_name;//蓝牙名称
    private TextView tv_BMS_version;//硬件版本号
    private TextView tv_manufacturingdate;//生产日期
    private TextView tv_BMS_address;//BMS地址
    private TextView tv_info_barcode;//条形码
    private TextView tv_Batterymodel;//电池型号名称
    private TextView tv_Batterymanufacturer;//电池制造商
    private TextView tv_BMS_model;//BMS型号
    private TextView tv_Ratedchargingcurrent;//额定充电电流
    private TextView tv_Rateddischargecurrent;//额定放电电流
    private TextView tv_Rateddischargepower;//额定放电功率
    private TextView tv_Serialnumber;//序列号


    /**
     * Input for a new Bluetooth name; mTvSetBluetoothname sends it to the device.
     */
    private EditText mEdBluetoothname;
    private TextView mTvSetBluetoothname;
    /**
     * Rows that controlDisplay hides for old firmware.
     */
    private RelativeLayout deviceModelLayout; //  设备型号
    private RelativeLayout bmsAddressLayout;  // BMS地址
    private RelativeLayout bmsModelLayout;    // BMS型号
    private RelativeLayout chgCurrentLayout;  // 充电电流
    private RelativeLayout disCurrentLayout;  // 放电电流
    private RelativeLayout disPowerLayout;    //放电功率

    @Override
    protected int attachLayoutRes() {
        return R.layout.grenergy_v2_activity_bluetoothinfo;
    }

    @Override
    protected void initTheView(Bundle savedInstanceState) {
        llyTopTitleBg = findViewById(R.id.lly_top_title_bg);
        ivTopBack = findViewById(R.id.iv_top_back);
        tvTopTitle = findViewById(R.id.tv_top_title);
        tvTopTitleR = findViewById(R.id.tv_top_title_r);
        flTopBack = findViewById(R.id.fl_top_back);

        tv_Bluetooth_name = findViewById(R.id.tv_Bluetooth_name);
        tv_BMS_version = findViewById(R.id.tv_BMS_version);
        tv_manufacturingdate = findViewById(R.id.tv_manufacturingdate);
        tv_BMS_address = findViewById(R.id.tv_BMS_address);
        tv_info_barcode = findViewById(R.id.tv_info_barcode);
        tv_Batterymodel = findViewById(R.id.tv_Batterymodel);
        tv_Batterymanufacturer = findViewById(R.id.tv_Batterymanufacturer);
        tv_BMS_model = findViewById(R.id.tv_BMS_model);
        tv_Ratedchargingcurrent = findViewById(R.id.tv_Ratedchargingcurrent);
        tv_Rateddischargecurrent = findViewById(R.id.tv_Rateddischargecurrent);
        tv_Rateddischargepower = findViewById(R.id.tv_Rateddischargepower);
        tv_Serialnumber = findViewById(R.id.tv_Serialnumber);
        mEdBluetoothname = findViewById(R.id.ed_Bluetooth_name);
        mTvSetBluetoothname = findViewById(R.id.tv_set_Bluetooth_name);
        deviceModelLayout = findViewById(R.id.device_model_layout);
        bmsAddressLayout = findViewById(R.id.bms_address_layout);
        bmsModelLayout = findViewById(R.id.bms_model_layout);
        chgCurrentLayout = findViewById(R.id.chg_current_layout);
        disCurrentLayout = findViewById(R.id.dis_current_layout);
        disPowerLayout = findViewById(R.id.disPowerLayout);
        // Saved values are shown at once; if the saved device is connected, initTheData replaces
        // the version and date with the ones the board reported.
        tv_Bluetooth_name.setText(SPUtils.getInstance(this).getString("BluetoothName"));
        tv_BMS_version.setText(SPUtils.getInstance(this).getString("BleVersion"));//硬件版本
        tv_manufacturingdate.setText(SPUtils.getInstance(this).getString("BleproductDate"));//生产日期
        ivTopBack.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.ic_top_back));
        setTheTitle(getString(R.string.txt_BasicInformation), "", ivTopBack, tvTopTitle, tvTopTitleR);
        // Rename flow: a non-empty trimmed name is sent as its default-charset bytes, and
        // bleRenameResponse ends the loading. A blank or all-space input ends the loading at once
        // and asks for a value.
        mTvSetBluetoothname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTheLoading();
                if (!mEdBluetoothname.getText().toString().trim().equals("")) {
                    String bluetoothName = mEdBluetoothname.getText().toString().trim();
                    BLENameCMDEntityGrenergyGrenergy cmdEntity = new BLENameCMDEntityGrenergyGrenergy();
                    cmdEntity.setContent(bluetoothName.getBytes());
                    cmdEntity.setCmdResponse(bleRenameResponse);
                    BluetoothUtil_V1.getInstance().send(cmdEntity);
                } else {
                    hideTheLoading();
                    showMsg(getString(R.string.txt_inputparametersmodify));
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Written again on every resume, so the static field names this screen whenever it comes
        // back to the front.
        BluetoothUtil_V1.QueueTag = TAG;
    }

    @Override
    protected void initTheData() {

        // When the saved MAC is not connected, no command is sent and the saved preference values
        // stay on screen. The back button is wired either way.
        String bluetoothMac = SPUtils.getInstance(this).getString("BluetoothMac");
        if (BluetoothUtil_V1.isMacConnected(bluetoothMac)) {

            tv_BMS_version.setText(BluetoothUtil_V1.getInstance().getBaseInfoCMDEntity().version);
            tv_manufacturingdate.setText(BluetoothUtil_V1.getInstance().getBaseInfoCMDEntity().productDate);


            controlDisplay();

            // Both factory entities are built before any read is sent, because checkProcess sends
            // closeFactoryModeCMDEntity when the countdown ends.
            factoryModeCMDEntity = new GrenergyBMSFactoryModeCMDEntityGrenergy();
            factoryModeCMDEntity.setCmdResponse(factoryCMDResponse);
            closeFactoryModeCMDEntity = new GrenergyBMSCloseFactoryModeCMDEntityGrenergy();
            closeFactoryModeCMDEntity.setCmdResponse(closeFactoryCMDResponse);

            // Only the factory-mode command gates the batch reads. getCmdParams sends the
            // parameter reads right after it, without waiting for its reply.
            BluetoothUtil_V1.getInstance().send(factoryModeCMDEntity);

            getCmdParams();
        }

        flTopBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishActivity();
            }
        });
    }

    /**
     * Old firmware hides six rows. On old firmware getCmdParams also skips the three parameter
     * reads.
     */
    private void controlDisplay() {
        if (BluetoothUtil_V1.getInstance().getBaseInfoCMDEntity().isOldVersion) {
            deviceModelLayout.setVisibility(View.GONE);
            bmsAddressLayout.setVisibility(View.GONE);
            bmsModelLayout.setVisibility(View.GONE);
            chgCurrentLayout.setVisibility(View.GONE);
            disCurrentLayout.setVisibility(View.GONE);
            disPowerLayout.setVisibility(View.GONE);
        }
    }

    private GrenergyBMSFactoryModeCMDEntityGrenergy factoryModeCMDEntity; //设置工厂模式

    private GrenergyBMSCloseFactoryModeCMDEntityGrenergy closeFactoryModeCMDEntity; //关闭工厂模式

    /**
     * Holds the rated-values read, so timeHandler can read its returnContent when what 30117
     * arrives.
     */
    private GrenergyBMSParamsCMDEntityGrenergy batteryInfoCMD;

    private GrenergyICMDResponse factoryCMDResponse = new GrenergyICMDResponse() {
        @Override
        public void success(GrenergyBMSCommandEntityGrenergy grenergyBMSCommandEntity, int code) {
            // The batch reads are sent only after the device accepts factory mode. If that command
            // fails, they are never sent, and the loading is hidden rather than left waiting for them.
            getBatchParams();
        }

        @Override
        public void fail(GrenergyBMSCommandEntityGrenergy grenergyBMSCommandEntity, int code) {
            hideTheLoading();
        }
    };

    /**
     * Success and failure are handled alike: both log and call setUnInit on the close entity.
     */
    private GrenergyICMDResponse closeFactoryCMDResponse = new GrenergyICMDResponse() {
        @Override
        public void success(GrenergyBMSCommandEntityGrenergy grenergyBMSCommandEntity, int code) {
            Log.d(TAG, "closeFactoryCMDResponse success");
            closeFactoryModeCMDEntity.setUnInit();
        }

        @Override
        public void fail(GrenergyBMSCommandEntityGrenergy grenergyBMSCommandEntity, int code) {
            Log.d(TAG, "closeFactoryCMDResponse fail");
            closeFactoryModeCMDEntity.setUnInit();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops reply messages still queued, so no view is updated after the activity is gone.
        if (timeHandler != null) {
            timeHandler.removeCallbacksAndMessages(null);
        }
    }

    // what 为 1 时是批量指令返回，其余为 30000 + 参数指令号
    Handler timeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1://批量指令返回
                    // msg.obj is the batch entity that commonCMDResponse posted.
                    GrenergyBMSBatchExecCMDEntityGrenergy grenergyBmsBatchExecCmdEntity = (GrenergyBMSBatchExecCMDEntityGrenergy) msg.obj;
                    // These cmd codes must match the ones sent in getBatchParams, or the value is
                    // silently not shown.
                    switch (grenergyBmsBatchExecCmdEntity.cmd) {

                        case '\u0015'://生产日期
                            tv_manufacturingdate.setText(grenergyBmsBatchExecCmdEntity.showVal);
                            break;

                        case '\u0016'://序列号
                            tv_Serialnumber.setText(grenergyBmsBatchExecCmdEntity.showVal);
                            break;

                        case '\u00a0'://电池制造商
                            tv_Batterymanufacturer.setText(grenergyBmsBatchExecCmdEntity.showVal);
                            break;

                        case '\u00a1'://电池型号
                            tv_Batterymodel.setText(grenergyBmsBatchExecCmdEntity.showVal);
                            break;

                        case '\u00a2'://条形码
                            tv_info_barcode.setText(grenergyBmsBatchExecCmdEntity.showVal);
                            break;
                    }
                    break;
                case 30170://读取BMS地址
                    // The address is everything after the first three reply bytes, shown as hex.
                    // For example, a 9-byte reply gives 6 address bytes.
                    byte addressBytes[] = new byte[bmsInfoCMD.returnContent.length - 3];
                    System.arraycopy(bmsInfoCMD.returnContent, 3, addressBytes, 0, bmsInfoCMD.returnContent.length - 3);
                    String bmsAddress = HexConvertGrenergy.byte2HexStr2(addressBytes, addressBytes.length);
                    tv_BMS_address.setText(bmsAddress.trim());
                    break;
                case 30117://充电电流，放电电流、放电功率
                    float ratedChargeCurrent, ratedDischargeCurrent, ratedDischargePower;
                     // Each value is a big-endian unsigned 16-bit pair: bytes 5–6, 7–8 and 9–10.
                     // For example, 0x00 0x32 gives 50. Because the values are floats, the text
                     // reads "50.0A".
                     ratedDischargeCurrent = ((batteryInfoCMD.returnContent[5] & 0xff) << 8)+(batteryInfoCMD.returnContent[6] & 0xFF);
                     ratedChargeCurrent = ((batteryInfoCMD.returnContent[7] & 0xff) << 8)+(batteryInfoCMD.returnContent[8] & 0xFF);
                     ratedDischargePower = ((batteryInfoCMD.returnContent[9] & 0xff) << 8)+(batteryInfoCMD.returnContent[10] & 0xFF);
                    tv_Ratedchargingcurrent.setText(ratedChargeCurrent+"A");
                    tv_Rateddischargecurrent.setText(ratedDischargeCurrent+"A");
                    tv_Rateddischargepower.setText(ratedDischargePower+"W");
                    break;
                case 30176://读取BMS型号
                    // Takes exactly 16 bytes starting at index 3, so the reply must hold at least
                    // 19 bytes. They are decoded as GB2312 and trimmed of padding.
                    byte modelBytes[] = new byte[16];
                    System.arraycopy(bmsInfoCMDModel.returnContent, 3, modelBytes, 0, 16);
                    try {
                        tv_BMS_model.setText(new String(modelBytes, "GB2312").trim());
                    } catch ( UnsupportedEncodingException e ) {
                        e.printStackTrace(  );
                    }
                    break;
            }
        }
    };

    /**
     * Overwritten by getCmdParams with 5 or 8.
     */
    private int paramProcess = 4;

    /**
     * Countdown shared by the batch and parameter replies. Only the call that brings it to zero
     * hides the loading and closes factory mode, so getCmdParams must set the count before any
     * reply can arrive.
     */
    private void checkProcess() {
        paramProcess--;
        if (paramProcess == 0) {
            hideTheLoading();
            BluetoothUtil_V1.getInstance().send(closeFactoryModeCMDEntity);
        }
    }

    private GrenergyICMDResponse paramsResponse = new GrenergyICMDResponse() {
        @Override
        public void success(GrenergyBMSCommandEntityGrenergy grenergyBMSCommandEntity, int code) {
            GrenergyBMSParamsCMDEntityGrenergy cmdEntity = (GrenergyBMSParamsCMDEntityGrenergy) grenergyBMSCommandEntity;
            // The reply's leading bytes select the handler case. Adding 30000 keeps these codes
            // apart from what 1, used for batch replies; for example, a parameter read for 117 is
            // handled as 30117.
            int cmdType = (grenergyBMSCommandEntity.returnContent[0]<<8 & 0xFF) +(grenergyBMSCommandEntity.returnContent[1] & 0xFF);
            Log.i(TAG, "params return :" + cmdEntity.cmdStart + "   " + cmdType + "  " + HexConvertGrenergy.byte2HexStr(grenergyBMSCommandEntity.returnContent, grenergyBMSCommandEntity.returnContent.length));
            timeHandler.sendEmptyMessage(cmdType + 30000);
            // Counted after posting the message, so the display update is already queued when the
            // countdown may finish.
            checkProcess();
        }

        @Override
        public void fail(GrenergyBMSCommandEntityGrenergy grenergyBMSCommandEntity, int code) {
            checkProcess();
        }
    };

    /**
     * Formatter instances shared by the batch commands; the one Byte2Sting instance serves three
     * of them.
     */
    private ParamFormatGrenergy.TwoByte2Int twoByte2Int = new ParamFormatGrenergy.TwoByte2Int();

    private ParamFormatGrenergy.Byte2Sting mByte2String = new ParamFormatGrenergy.Byte2Sting();

    private ParamFormatGrenergy.FormatDate mFormatDate = new ParamFormatGrenergy.FormatDate();

    private GrenergyBMSBatchExecCMDEntityGrenergy mSerialNumberCMD;//生产序列号
    private GrenergyBMSBatchExecCMDEntityGrenergy mBarCodeCMD;//条形码
    private GrenergyBMSBatchExecCMDEntityGrenergy mManufacturerNameCMD;//电池制造商名称
    private GrenergyBMSBatchExecCMDEntityGrenergy mDeviceNameCMD;//设备型号名称
    private GrenergyBMSBatchExecCMDEntityGrenergy mManufactureDateCMD;//生产日期

    /**
     * Runs only from factoryCMDResponse.success. Each read pairs a cmd code with a formatter, and
     * every reply goes to commonCMDResponse. These five reads are the count of 5 that getCmdParams
     * sets for old firmware.
     */
    public void getBatchParams() {
        mSerialNumberCMD = new GrenergyBMSBatchExecCMDEntityGrenergy('\u0016', "", twoByte2Int, null, "");
        mSerialNumberCMD.setCmdResponse(commonCMDResponse);
        BluetoothUtil_V1.getInstance().send(mSerialNumberCMD);

        mBarCodeCMD = new GrenergyBMSBatchExecCMDEntityGrenergy('\u00a2', "", mByte2String, null, "");
        mBarCodeCMD.setCmdResponse(commonCMDResponse);
        BluetoothUtil_V1.getInstance().send(mBarCodeCMD);

        mManufacturerNameCMD = new GrenergyBMSBatchExecCMDEntityGrenergy('\u00a0', "", mByte2String, null, "");
        mManufacturerNameCMD.setCmdResponse(commonCMDResponse);
        BluetoothUtil_V1.getInstance().send(mManufacturerNameCMD);

        mDeviceNameCMD = new GrenergyBMSBatchExecCMDEntityGrenergy('\u00a1', "", mByte2String, null, "");
        mDeviceNameCMD.setCmdResponse(commonCMDResponse);
        BluetoothUtil_V1.getInstance().send(mDeviceNameCMD);

        mManufactureDateCMD = new GrenergyBMSBatchExecCMDEntityGrenergy('\u0015', "", mFormatDate, null, "");
        mManufactureDateCMD.setCmdResponse(commonCMDResponse);
        BluetoothUtil_V1.getInstance().send(mManufactureDateCMD);
    }

    private GrenergyICMDResponse commonCMDResponse = new GrenergyICMDResponse() {
        @Override
        public void success(GrenergyBMSCommandEntityGrenergy grenergyBMSCommandEntity, int code) {
            // The countdown runs before the value is posted. On the last reply, the loading is
            // hidden and factory mode is closed before that value appears on screen.
            checkProcess();

            // what 1 sends the reply to the batch branch of timeHandler, which picks the view by
            // the entity's cmd.
            Message msg = new Message();
            msg.what = 1;
            msg.obj = grenergyBMSCommandEntity;
            timeHandler.sendMessage(msg);
        }

        @Override
        public void fail(GrenergyBMSCommandEntityGrenergy grenergyBMSCommandEntity, int code) {
            checkProcess();
        }
    };


    /**
     * Kept as fields because timeHandler reads their returnContent directly for what 30170 and
     * 30176.
     */
    private GrenergyBMSParamsCMDEntityGrenergy bmsInfoCMD;
    private GrenergyBMSParamsCMDEntityGrenergy bmsInfoCMDModel;

    private void getCmdParams() {
        if (BluetoothUtil_V1.getInstance().getBaseInfoCMDEntity().isOldVersion) {
            // Each reply from the batch reads and the parameter reads counts down once in
            // checkProcess, whether it succeeds or fails. Old firmware gets only the five batch
            // reads, so its count starts at 5; new firmware adds the three parameter reads below.
            paramProcess = 5;
        } else {
            paramProcess = 8;
        }
        showTheLoading();


        // Each first constructor argument is the parameter number that timeHandler matches as
        // 30000 plus that number: 117, 170 and 176.
        if (!BluetoothUtil_V1.getInstance().getBaseInfoCMDEntity().isOldVersion) {
            //电池额定充电电流、 电池额定放电电流、 电池额定放电功率
            batteryInfoCMD = new GrenergyBMSParamsCMDEntityGrenergy(117, 4);
            batteryInfoCMD.setCmdResponse(paramsResponse);
            BluetoothUtil_V1.getInstance().send(batteryInfoCMD);

            //BMS地址
            bmsInfoCMD = new GrenergyBMSParamsCMDEntityGrenergy(170, 6);
            bmsInfoCMD.setCmdResponse(paramsResponse);
            BluetoothUtil_V1.getInstance().send(bmsInfoCMD);

            //BMS型号
            bmsInfoCMDModel = new GrenergyBMSParamsCMDEntityGrenergy(176, 8);
            bmsInfoCMDModel.setCmdResponse(paramsResponse);
            BluetoothUtil_V1.getInstance().send(bmsInfoCMDModel);
        }

    }

    @Override
    protected boolean useTheEventBus() {
        return true;
    }

    /**
     * Receives bus events on the main thread and does nothing with them.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusMsg(EventBusMsgGrenergy eventBusMsgGrenergy) {

    }

    /**
     * Success hides the loading and shows a message right away. The preference and label update is
     * posted with runOnUiThread, so it runs on the main thread whichever thread delivers the
     * callback.
     */
    private GrenergyICMDResponse bleRenameResponse = new GrenergyICMDResponse() {
        @Override
        public void success(GrenergyBMSCommandEntityGrenergy grenergyBMSCommandEntity, int code) {
            Log.i(TAG, "蓝牙命名成功");
            hideTheLoading();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The stored name is the one the command carried: its bytes after the 4-byte
                    // head, before the checksum byte.
                    byte[] sent = grenergyBMSCommandEntity.getCmdApi();
                    // The name comes from the sent command, not the edit field, so text typed
                    // after sending does not change what is saved.
                    String bluetoothName = new String(sent, 4, sent.length - 5);
                    SPUtils.getInstance(BluetoothInfoActivityGrenergy.this).put("BluetoothName", bluetoothName);
                    tv_Bluetooth_name.setText(bluetoothName);
                }
            });

            showMsg(getString(R.string.txt_Setsuccessfully));
        }

        @Override
        public void fail(GrenergyBMSCommandEntityGrenergy grenergyBMSCommandEntity, int code) {
            // The failure code is logged, the loading ends and a failure message is shown. The
            // saved name and label stay unchanged.
            Log.i(TAG, "蓝牙命名失败:" + code);
            hideTheLoading();
            showMsg(getString(R.string.txt_Settingfailed));
        }
    };

}
