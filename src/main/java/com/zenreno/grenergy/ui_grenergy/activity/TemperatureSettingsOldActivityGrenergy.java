/*
 * Reads and writes a battery management system's charging and discharging temperature limits,
 * recovery points and delays over Bluetooth, through the shared BluetoothUtil_V1 sender. Opening
 * the screen sends a factory-mode command, and its first successful reply makes getOldParams build
 * the command entities and send ten reads. Each read reply reaches timeHandler as message 1, which
 * fills the current-value labels and the int fields that later range checks use. A Set click
 * validates the typed value, stores a code from 32001 to 32012 on the factory-mode entity and
 * sends factory mode again, so each write only runs once factory mode is confirmed. The write's
 * reply posts 31000, which sends the close-factory-mode command, and that command's reply hides
 * the loading view.
 */
package com.zenreno.grenergy.ui_grenergy.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.zenreno.grenergy.entity.GrenergyBleCommandGrenergy;
import com.zenreno.grenergy.entity.GrenergyICMDResponse;
import com.zenreno.grenergy.entity.ParamFormatGrenergy;
import com.zenreno.grenergy.eventbus.EventBusMsgGrenergy;
import com.zenreno.grenergy.ui_grenergy.base.BaseActivity;
import com.zenreno.grenergy.util.BleUtils;
import com.zenreno.grenergy.util.BluetoothUtil_V1;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * All reply callbacks hand their work to timeHandler, so label updates and writes run on the
 * handler's thread. The command entity fields stay null until the first factory-mode success, and
 * every write case depends on them.
 */
public class TemperatureSettingsOldActivityGrenergy extends BaseActivity {

    /**
     * Class name, also written to BluetoothUtil_V1.QueueTag when data init starts.
     */
    private static final String TAG = TemperatureSettingsOldActivityGrenergy.class.getName();

    private ImageView ivTopBack;
    private TextView tvTopTitle, tvTopTitleR;
    private FrameLayout flTopBack;
    private RelativeLayout llyTopTitleBg;
    private TextView mTvChargingHighTemp, mTvChargingHighRecovery, mTvChargingLowDelayed, mTvChargingHighDelayed, mTvChargingLowRecovery, mTvChargingLowTemp,
            mTvDischargeLowRecovery,mTvDischargeHighRecovery,mTvDischargeHigh,mTvDischargeLow,mTvDischargeLowDelayed,mTvDischargeHighDelayed;
    private TextView mTvSetChargingHighTemp, mTvSetChargingHighRecovery, mTvSetChargingLowDelayed, mTvSetChargingHighDelayed, mTvSetChargingLowRecovery, mTvSetChargingLowTemp,
            mTvSetDischargeLowRecovery,mTvSetDischargeHighRecovery,mTvSetDischargeHighTemp,mTvSetDischargeLow,mTvSetDischargeLowDelayed,mTvSetDischargeHighDelayed;
    private EditText mEdDischargeLowDelayed, mEdDischargeHighDelayed, mEdDischargeLowRecovery, mEdDischargeHighRecovery, mEdDischargeLow, mEdDischargeHighTemp;
    private EditText mEdChargingLowDelayed, mEdChargingHighDelayed, mEdChargingLowRecovery, mEdChargingHighRecovery, mEdChargingLowTemp, mEdChargingHighTemp;
    /**
     * Result of the most recent range check in onClickTemperature; it is read right after it is
     * assigned there.
     */
    private boolean inputInRange = true;

    /**
     * Counts down the ten reads that getOldParams sends with commonCMDResponse, and checkProcess
     * hides the loading view when it reaches zero. It must equal the number of those send calls.
     * If it is higher the loading view stays up, and if it is lower the view hides before every
     * label is filled.
     */
    private int paramProcess = 10;
    /**
     * Charging values in whole units, filled from read replies in timeHandler and from accepted
     * input in onClickTemperature. Each protection value and its recovery value bound each other's
     * range checks, and they start at 0 until a read succeeds.
     */
    private int mChargingHighDelayed, mChargingHighRecovery, mChargingHighTemp, mChargingLowDelayed, mChargingLowRecovery, mChargingLowTemp;
    /**
     * Discharging counterparts of the charging fields above, filled and used the same way.
     */
    private int mDischargeHighDelayed, mDischargeHighRecovery, mDischargeHighTemp, mDischargeLowDelayed, mDischargeLowRecovery, mDischargeLowTemp;
    // 充电低温延时/恢复低温延时
    private GrenergyBMSBatchExecCMDEntityGrenergy mChgLTReleaseDelayCMD;

    // 充电低温恢复(出)
    private GrenergyBMSBatchExecCMDEntityGrenergy mChgLTReleaseCMD;
    // 充电低温保护(进)
    private GrenergyBMSBatchExecCMDEntityGrenergy mChgLowTempCMD;

    // 充电高温延时/恢复高温延时
    private GrenergyBMSBatchExecCMDEntityGrenergy mChgOTReleaseDelayCMD;

    // 充电高温恢复(出)
    private GrenergyBMSBatchExecCMDEntityGrenergy mChgOTReleaseCMD;

    // 充电高温保护(进)
    private GrenergyBMSBatchExecCMDEntityGrenergy mChgOverTempCMD;

    // 放电低温延时/恢复低温延时
    private GrenergyBMSBatchExecCMDEntityGrenergy mDisLTReleaseDelayCMD;
    // 放电低温恢复(出)
    private GrenergyBMSBatchExecCMDEntityGrenergy mDisLTReleaseCMD;
    // 放电低温保护(进)
    private GrenergyBMSBatchExecCMDEntityGrenergy mDisLowTempCMD;

    // 放电高温延时/恢复高温延时
    private GrenergyBMSBatchExecCMDEntityGrenergy mDisOTReleaseDelayCMD;

    // 放电高温恢复(出)
    private GrenergyBMSBatchExecCMDEntityGrenergy mDisOTReleaseCMD;

    // 放电高温保护(进)
    private GrenergyBMSBatchExecCMDEntityGrenergy mDisOverTempCMD;

    /**
     * One entity serves as the gate for every write. Its next-message slot tells factoryResponse
     * which write case to post once the device has confirmed factory mode.
     */
    private GrenergyBMSFactoryModeCMDEntityGrenergy factoryModeCMDEntity;
    /**
     * Sent from timeHandler case 31000 after each write reply, whether that reply was a success or
     * a failure.
     */
    private GrenergyBMSCloseFactoryModeCMDEntityGrenergy closeFactoryModeCMDEntity;

    /**
     * Formatters handed to the read entities in getOldParams; twoByte2Int and
     * temp2NormalUnitSwitch are shared by many entities, while mill2NormalUnitSwitch goes only to
     * the discharge high-delay entity.
     */
    private ParamFormatGrenergy.TwoByte2Int twoByte2Int = new ParamFormatGrenergy.TwoByte2Int();
    private ParamFormatGrenergy.Temp2NormalUnitSwitch temp2NormalUnitSwitch = new ParamFormatGrenergy.Temp2NormalUnitSwitch();
    private ParamFormatGrenergy.Mill2NormalUnitSwitch mill2NormalUnitSwitch = new ParamFormatGrenergy.Mill2NormalUnitSwitch();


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
        // The title text comes from the launching intent's KEY_Activity_Title extra.
        setTheTitle(getIntent().getStringExtra(ConstantGrenergy.KEY_Activity_Title), "", flTopBack, tvTopTitle, tvTopTitleR);
        flTopBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishActivity();
            }
        });
        // Each setting has three views: a label showing the device value, an input field, and a
        // Set view whose id onClickTemperature compares to pick the setting.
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
        mTvSetDischargeHighTemp = findViewById(R.id.tv_set_DischargeHighTemp);
        mTvDischargeHighRecovery = findViewById(R.id.tv_DischargeHighRecovery);
        mEdDischargeHighRecovery = findViewById(R.id.ed_DischargeHighRecovery);
        mTvSetDischargeHighRecovery = findViewById(R.id.tv_set_DischargeHighRecovery);
        mTvDischargeHighDelayed = findViewById(R.id.tv_DischargeHighDelayed);
        mEdDischargeHighDelayed = findViewById(R.id.ed_DischargeHighDelayed);
        mTvSetDischargeHighDelayed = findViewById(R.id.tv_set_DischargeHighDelayed);
        mTvDischargeLow = findViewById(R.id.tv_DischargeLow);
        mEdDischargeLow = findViewById(R.id.ed_DischargeLow);
        mTvSetDischargeLow = findViewById(R.id.tv_set_DischargeLow);
        mTvDischargeLowRecovery = findViewById(R.id.tv_DischargeLowRecovery);
        mEdDischargeLowRecovery = findViewById(R.id.ed_DischargeLowRecovery);
        mTvSetDischargeLowRecovery = findViewById(R.id.tv_set_DischargeLowRecovery);
        mTvDischargeLowDelayed = findViewById(R.id.tv_DischargeLowDelayed);
        mEdDischargeLowDelayed = findViewById(R.id.ed_DischargeLowDelayed);
        mTvSetDischargeLowDelayed = findViewById(R.id.tv_set_DischargeLowDelayed);
        // This entity's replies go to factoryResponse. The first success starts the read pass, and
        // each later success starts the write that a click queued.
        factoryModeCMDEntity = new GrenergyBMSFactoryModeCMDEntityGrenergy();
        factoryModeCMDEntity.setCmdResponse(factoryResponse);
        closeFactoryModeCMDEntity = new GrenergyBMSCloseFactoryModeCMDEntityGrenergy();
        // The close entity is prepared once here and sent again after every write.
        closeFactoryModeCMDEntity.setInit();
        closeFactoryModeCMDEntity.setCmdResponse(closeFactoryResponse);
        // Starts the whole sequence. Nothing is read until this command succeeds, because
        // getOldParams is called only from factoryResponse.
        BluetoothUtil_V1.getInstance().send(factoryModeCMDEntity);
    }

    @Override
    protected void initTheData() {
        // Tags the shared Bluetooth queue with this screen's class name.
        BluetoothUtil_V1.QueueTag = TAG;
        // When no device is present, the loading view is not shown.
        if (BluetoothUtil_V1.getInstance().getBleDevice() == null)
            return;
        // The loading view stays up until checkProcess has counted all ten reads, or until
        // factoryResponse reports a failure.
        showTheLoading();
    }

    /**
     * What values it handles: 1 is a read reply to display, 31000 leaves factory mode, and 32001
     * to 32012 each perform one write. Created by a field initializer with the no-argument
     * constructor, so it runs on the thread that constructs the activity.
     */
    Handler timeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // The entity itself carries the parsed reply: cmd selects the setting and
                    // showVal holds its formatted text.
                    GrenergyBMSBatchExecCMDEntityGrenergy response = (GrenergyBMSBatchExecCMDEntityGrenergy) msg.obj;
                    // Codes 0x18 to 0x1f each hold a single temperature setting, while 0x3a and
                    // 0x3b each carry a low delay and a high delay in one reply.
                    switch (response.cmd) {
                        case 0x18:
                            // Parsing as a float and then casting truncates toward zero. For
                            // example, showVal "45.0" gives 45 and "-12.5" gives -12, and these
                            // ints become the bounds that later clicks are checked against.
                            mChargingHighTemp = (int) Float.parseFloat(response.showVal);
                            mTvChargingHighTemp.setText(BleUtils.replaceZero(response.showVal));
                            break;
                        case 0x19:
                            mChargingHighRecovery = (int) Float.parseFloat(response.showVal);
                            mTvChargingHighRecovery.setText(BleUtils.replaceZero(response.showVal));
                            break;
                        case 0x3a:
                            // One reply fills both charging delay labels. showVal comes from the
                            // low-delay entity's formatter, and raw byte 5 is shown as the high
                            // delay. The & 0xff reads that byte unsigned, so 0xF0 shows as 240
                            // rather than -16.
                            byte[] chargeDelaySrc = response.getResponseSrcDatas();
                            mTvChargingLowDelayed.setText(BleUtils.replaceZero(response.showVal));
                            mTvChargingHighDelayed.setText((chargeDelaySrc[5] & 0xff) + "");
                            break;
                        case 0x1a:
                            mChargingLowTemp = (int) Float.parseFloat(response.showVal);
                            mTvChargingLowTemp.setText(BleUtils.replaceZero(response.showVal));
                            break;
                        case 0x1b:
                            mChargingLowRecovery = (int) Float.parseFloat(response.showVal);
                            mTvChargingLowRecovery.setText(BleUtils.replaceZero(response.showVal));
                            break;
                        case 0x1c:
                            mDischargeHighTemp = (int) Float.parseFloat(response.showVal);
                            mTvDischargeHigh.setText(BleUtils.replaceZero(response.showVal));
                            break;
                        case 0x1d:
                            mDischargeHighRecovery = (int) Float.parseFloat(response.showVal);
                            mTvDischargeHighRecovery.setText(BleUtils.replaceZero(response.showVal));
                            break;
                        case 0x1e:
                            mDischargeLowTemp = (int) Float.parseFloat(response.showVal);
                            mTvDischargeLow.setText(BleUtils.replaceZero(response.showVal));
                            break;
                        case 0x1f:
                            mDischargeLowRecovery = (int) Float.parseFloat(response.showVal);
                            mTvDischargeLowRecovery.setText(BleUtils.replaceZero(response.showVal));
                            break;
                        case 0x3b:
                            // As for 0x3a: the formatted value is the low delay and raw byte 5
                            // is the high delay, the pair the 32009 and 32012 writes send.
                            byte[] dischargeDelaySrc = response.getResponseSrcDatas();
                            mTvDischargeHighDelayed.setText((dischargeDelaySrc[5] & 0xff) + "");
                            // String.replace removes the ".0" text, so "5.0" is shown as "5".
                            mTvDischargeLowDelayed.setText(response.showVal.replace(".0", ""));
                            break;
                        default:
                            break;
                    }
                    break;
                // Both paramSetResponse callbacks post this code, so factory mode is closed after
                // every write whatever its result.
                case 31000:
                    BluetoothUtil_V1.getInstance().send(closeFactoryModeCMDEntity);
                    break;
                //充电高温保护
                case 32001:
                    // Reads the input field again, so onClickTemperature must leave the text in
                    // place until this case runs; the field is cleared only after the send.
                    int chargingHighTemp = Integer.parseInt(mEdChargingHighTemp.getText().toString().trim());
                    // Reuses the entity from the read as a write carrying the new content. The
                    // callback is swapped to paramSetResponse, because commonCMDResponse would
                    // count paramProcess down again and post the reply as a read.
                    mChgOverTempCMD.setWriteMode();
                    mChgOverTempCMD.setContent(chargingHighTemp + "");
                    mChgOverTempCMD.setCmdResponse(paramSetResponse);
                    BluetoothUtil_V1.getInstance().send(mChgOverTempCMD);
                    // The label shows the typed value immediately, before the device confirms it.
                    mTvChargingHighTemp.setText(mEdChargingHighTemp.getText().toString().trim());
                    mEdChargingHighTemp.setText("");
                    break;
                //充电高温恢复
                case 32002:
                    int chargingHighRecovery = Integer.parseInt(mEdChargingHighRecovery.getText().toString().trim());
                    mChgOTReleaseCMD.setWriteMode();
                    mChgOTReleaseCMD.setContent(chargingHighRecovery + "");
                    mChgOTReleaseCMD.setCmdResponse(paramSetResponse);
                    BluetoothUtil_V1.getInstance().send(mChgOTReleaseCMD);
                    mTvChargingHighRecovery.setText(mEdChargingHighRecovery.getText().toString().trim());
                    mEdChargingHighRecovery.setText("");
                    break;
                //充电高温延时
                case 32003:
                    int chargingHighDelayed = Integer.parseInt(mEdChargingHighDelayed.getText().toString().trim());
                    // The new high delay is stored on this entity, which getOldParams passed to
                    // the low-delay entity's formatter when it built that entity.
                    mChgOTReleaseDelayCMD.setContent(chargingHighDelayed + "");
                    // After getOldParams, this entity is paired with the charging low-delay
                    // entity. The write is therefore sent as that partner, carrying the low
                    // delay's last shown value, and 0 is used if the partner was never read.
                    if (mChgOTReleaseDelayCMD.isRelativeEntity()) {
                        GrenergyBMSBatchExecCMDEntityGrenergy relativeEntity = mChgOTReleaseDelayCMD.getRelativeEntity();
                        relativeEntity.setWriteMode();
                        if (relativeEntity.showVal == null)
                            relativeEntity.showVal = "0";
                        relativeEntity.setContent(relativeEntity.showVal);
                        relativeEntity.setCmdResponse(paramSetResponse);
                        BluetoothUtil_V1.getInstance().send(relativeEntity);
                    } else {
                        // When no partner is set, this entity is written by itself.
                        mChgOTReleaseDelayCMD.setWriteMode();
                        mChgOTReleaseDelayCMD.setRelativeEntity(mChgOTReleaseDelayCMD);
                        mChgOTReleaseDelayCMD.setCmdResponse(paramSetResponse);
                        BluetoothUtil_V1.getInstance().send(mChgOTReleaseDelayCMD);
                    }
                    mTvChargingHighDelayed.setText(mEdChargingHighDelayed.getText().toString().trim());
                    mEdChargingHighDelayed.setText("");
                    break;
                //充电低温保护
                case 32004:
                    int chargingLowTemp = Integer.parseInt(mEdChargingLowTemp.getText().toString().trim());
                    mChgLowTempCMD.setWriteMode();
                    mChgLowTempCMD.setContent(chargingLowTemp + "");
                    mChgLowTempCMD.setCmdResponse(paramSetResponse);
                    BluetoothUtil_V1.getInstance().send(mChgLowTempCMD);
                    mTvChargingLowTemp.setText(mEdChargingLowTemp.getText().toString().trim());
                    mEdChargingLowTemp.setText("");
                    break;
                //充电低温恢复
                case 32005:
                    int chargingLowRecovery = Integer.parseInt(mEdChargingLowRecovery.getText().toString().trim());
                    mChgLTReleaseCMD.setWriteMode();
                    mChgLTReleaseCMD.setContent(chargingLowRecovery + "");
                    mChgLTReleaseCMD.setCmdResponse(paramSetResponse);
                    BluetoothUtil_V1.getInstance().send(mChgLTReleaseCMD);
                    mTvChargingLowRecovery.setText(mEdChargingLowRecovery.getText().toString().trim());
                    mEdChargingLowRecovery.setText("");
                    break;
                //充电低温延时
                case 32006:
                    int chargingLowDelayed = Integer.parseInt(mEdChargingLowDelayed.getText().toString().trim());
                    // The low delay is written through its own 0x3a entity, whose formatter
                    // getOldParams built with the high-delay entity.
                    mChgLTReleaseDelayCMD.setWriteMode();
                    mChgLTReleaseDelayCMD.setContent(chargingLowDelayed + "");
                    mChgLTReleaseDelayCMD.setCmdResponse(paramSetResponse);
                    BluetoothUtil_V1.getInstance().send(mChgLTReleaseDelayCMD);
                    mTvChargingLowDelayed.setText(mEdChargingLowDelayed.getText().toString().trim());
                    mEdChargingLowDelayed.setText("");
                    break;
                //放电高温保护
                case 32007:
                    int dischargeHighTemp = Integer.parseInt(mEdDischargeHighTemp.getText().toString().trim());
                    mDisOverTempCMD.setWriteMode();
                    mDisOverTempCMD.setContent(dischargeHighTemp + "");
                    mDisOverTempCMD.setCmdResponse(paramSetResponse);
                    BluetoothUtil_V1.getInstance().send(mDisOverTempCMD);
                    mTvDischargeHigh.setText(mEdDischargeHighTemp.getText().toString().trim());
                    mEdDischargeHighTemp.setText("");
                    break;
                //放电高温恢复
                case 32008:
                    int dischargeHighRecovery = Integer.parseInt(mEdDischargeHighRecovery.getText().toString().trim());
                    mDisOTReleaseCMD.setWriteMode();
                    mDisOTReleaseCMD.setContent(dischargeHighRecovery + "");
                    mDisOTReleaseCMD.setCmdResponse(paramSetResponse);
                    BluetoothUtil_V1.getInstance().send(mDisOTReleaseCMD);
                    mTvDischargeHighRecovery.setText(mEdDischargeHighRecovery.getText().toString().trim());
                    mEdDischargeHighRecovery.setText("");
                    break;
                //放电高温延时
                case 32009:
                    int dischargeHighDelayed = Integer.parseInt(mEdDischargeHighDelayed.getText().toString().trim());
                    // Follows the same pairing as case 32003, using the discharge delay entities
                    // that are linked at the end of getOldParams.
                    mDisOTReleaseDelayCMD.setContent(dischargeHighDelayed + "");
                    // When paired, the discharge low-delay entity is sent with its last shown
                    // value, or 0 if it was never read.
                    if (mDisOTReleaseDelayCMD.isRelativeEntity()) {
                        GrenergyBMSBatchExecCMDEntityGrenergy relativeEntity = mDisOTReleaseDelayCMD.getRelativeEntity();
                        relativeEntity.setWriteMode();
                        if (relativeEntity.showVal == null)
                            relativeEntity.showVal = "0";
                        relativeEntity.setContent(relativeEntity.showVal);
                        relativeEntity.setCmdResponse(paramSetResponse);
                        BluetoothUtil_V1.getInstance().send(relativeEntity);
                    } else {
                        mDisOTReleaseDelayCMD.setWriteMode();
                        mDisOTReleaseDelayCMD.setCmdResponse(paramSetResponse);
                        BluetoothUtil_V1.getInstance().send(mDisOTReleaseDelayCMD);
                    }
                    mTvDischargeHighDelayed.setText(mEdDischargeHighDelayed.getText().toString().trim());
                    mEdDischargeHighDelayed.setText("");
                    break;
                //放电低温保护
                case 32010:
                    int dischargeLowTemp = Integer.parseInt(mEdDischargeLow.getText().toString().trim());
                    mDisLowTempCMD.setWriteMode();
                    mDisLowTempCMD.setContent(dischargeLowTemp + "");
                    mDisLowTempCMD.setCmdResponse(paramSetResponse);
                    BluetoothUtil_V1.getInstance().send(mDisLowTempCMD);
                    mTvDischargeLow.setText(mEdDischargeLow.getText().toString().trim());
                    mEdDischargeLow.setText("");
                    break;
                //放电低温恢复
                case 32011:
                    int dischargeLowRecovery = Integer.parseInt(mEdDischargeLowRecovery.getText().toString().trim());
                    mDisLTReleaseCMD.setWriteMode();
                    mDisLTReleaseCMD.setContent(dischargeLowRecovery + "");
                    mDisLTReleaseCMD.setCmdResponse(paramSetResponse);
                    BluetoothUtil_V1.getInstance().send(mDisLTReleaseCMD);
                    mTvDischargeLowRecovery.setText(mEdDischargeLowRecovery.getText().toString().trim());
                    mEdDischargeLowRecovery.setText("");
                    break;
                //放电低温延时
                case 32012:
                    int dischargeLowDelayed = Integer.parseInt(mEdDischargeLowDelayed.getText().toString().trim());
                    // The discharge low delay is written through its 0x3b entity, whose formatter
                    // was built with the discharge high-delay entity.
                    mDisLTReleaseDelayCMD.setWriteMode();
                    mDisLTReleaseDelayCMD.setContent(dischargeLowDelayed + "");
                    mDisLTReleaseDelayCMD.setCmdResponse(paramSetResponse);
                    BluetoothUtil_V1.getInstance().send(mDisLTReleaseDelayCMD);
                    mTvDischargeLowDelayed.setText(mEdDischargeLowDelayed.getText().toString().trim());
                    mEdDischargeLowDelayed.setText("");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Dispatches on the Set view's id. Empty input only shows a prompt. A value that fails the
     * range check shows a message and clears the field. An accepted value shows the loading view,
     * queues the matching 32001 to 32012 code on the factory-mode entity and sends factory mode,
     * and timeHandler performs the write later. The stored bound is updated at once, so a
     * following click on the paired setting is checked against the new value before the device
     * confirms it.
     */
    public void onClickTemperature(View view) {
        int id = view.getId();
        if (id == R.id.tv_set_ChargingHighTemp) {//充电高温保护
            if (!mEdChargingHighTemp.getText().toString().trim().equals("")) {
                int temp = Integer.parseInt(mEdChargingHighTemp.getText().toString().trim());
                // The bounds passed are 85 and the current charging high recovery value, so
                // protection is checked against the point where charging resumes.
                inputInRange = GrenergyBleCommandGrenergy.IsInputProtect(temp, 85, mChargingHighRecovery);
                if (inputInRange) {
                    showTheLoading();
                    factoryModeCMDEntity.setNextMsg(32001);
                    BluetoothUtil_V1.getInstance().send(factoryModeCMDEntity);
                    // Updated before the device answers, so the next recovery check uses the new
                    // protection value.
                    mChargingHighTemp = temp;
                    return;
                }else {
                    // Chooses a message according to which comparison the value meets. The field
                    // is cleared for every rejected value, even when neither comparison matches
                    // and no message is shown.
                    if (temp < mChargingHighRecovery)
                        showDefaultMsg(getString(R.string.txt_Charghightempprotectionvalue));
                    else if (temp > 90)
                        showDefaultMsg(String.format(getResources().getString(R.string.txt_setrangebetween), mChargingHighRecovery + "~" + 90));

                    mEdChargingHighTemp.setText("");
                }
            } else {
                // Empty input sends nothing to the device.
                hideTheLoading();
                showMsg(getString(R.string.txt_inputparametersmodify));
            }
        } else if (id == R.id.tv_set_ChargingHighRecovery) {//充电高温恢复
            if (!mEdChargingHighRecovery.getText().toString().trim().equals("")) {
                int temp = Integer.parseInt(mEdChargingHighRecovery.getText().toString().trim());
                // The bounds are the current protection value and 20 below it. For example,
                // protection 60 gives bounds 60 and 40.
                inputInRange = GrenergyBleCommandGrenergy.IsInputProtect(temp, mChargingHighTemp, mChargingHighTemp - 20);
                if (inputInRange) {
                    showTheLoading();
                    factoryModeCMDEntity.setNextMsg(32002);
                    BluetoothUtil_V1.getInstance().send(factoryModeCMDEntity);
                    mChargingHighRecovery = temp;
                    return;
                }else {
                    if (temp < (mChargingHighTemp - 20))
                        showDefaultMsg(String.format(getResources().getString(R.string.txt_setrangebetween), mChargingHighTemp - 20 + "~" + mChargingHighTemp));
                    else if (temp > mChargingHighTemp)
                        showDefaultMsg(getString(R.string.txt_Chargehightemprecoveryvalue));

                    mEdChargingHighRecovery.setText("");
                }
            } else {
                hideTheLoading();
                showMsg(getString(R.string.txt_inputparametersmodify));
            }
        } else if (id == R.id.tv_set_ChargingHighDelayed) {//充电高温延时
            if (!mEdChargingHighDelayed.getText().toString().trim().equals("")) {
                int temp = Integer.parseInt(mEdChargingHighDelayed.getText().toString().trim());
                // Delays use the fixed bounds 255 and 2. 255 is also the largest value that byte 5
                // of the delay reply can show when read unsigned.
                inputInRange = GrenergyBleCommandGrenergy.IsInputProtect(temp, 255, 2);
                if (inputInRange) {
                    showTheLoading();
                    factoryModeCMDEntity.setNextMsg(32003);
                    BluetoothUtil_V1.getInstance().send(factoryModeCMDEntity);
                    mChargingHighDelayed = temp;
                }else {
                    showDefaultMsg(getString(R.string.txt_setvaluerange));
                    mEdChargingHighDelayed.setText("");
                }
            } else {
                hideTheLoading();
                showMsg(getString(R.string.txt_inputparametersmodify));
            }
        } else if (id == R.id.tv_set_ChargingLowTemp) {//充电低温保护
            if (!mEdChargingLowTemp.getText().toString().trim().equals("")) {
                // Low-temperature inputs are parsed with StrTransInt rather than Integer.parseInt.
                // The bounds are the current low recovery value and -40.
                int temp = GrenergyBleCommandGrenergy.StrTransInt(mEdChargingLowTemp.getText().toString().trim());
                inputInRange = GrenergyBleCommandGrenergy.IsInputProtect(temp, mChargingLowRecovery, -40);
                if (inputInRange) {
                    showTheLoading();
                    factoryModeCMDEntity.setNextMsg(32004);
                    BluetoothUtil_V1.getInstance().send(factoryModeCMDEntity);
                    mChargingLowTemp = temp;
                }else {
                    if (temp < -30)
                        showDefaultMsg(String.format(getResources().getString(R.string.txt_setrangebetween), "-40~" + mChargingLowRecovery));
                    else if (temp > mChargingLowRecovery)
                        showDefaultMsg(getString(R.string.txt_Chargelowtempprotectionvalue));

                    mEdChargingLowTemp.setText("");
                }
            } else {
                hideTheLoading();
                showMsg(getString(R.string.txt_inputparametersmodify));
            }
        } else if (id == R.id.tv_set_ChargingLowRecovery) {//充电低温恢复
            if (!mEdChargingLowRecovery.getText().toString().trim().equals("")) {
                int temp = GrenergyBleCommandGrenergy.StrTransInt(mEdChargingLowRecovery.getText().toString().trim());
                // The bounds are the current low protection value and 20 above it. For example,
                // protection -10 gives bounds 10 and -10.
                inputInRange = GrenergyBleCommandGrenergy.IsInputProtect(temp, mChargingLowTemp + 20, mChargingLowTemp);
                if (inputInRange) {
                    showTheLoading();
                    factoryModeCMDEntity.setNextMsg(32005);
                    BluetoothUtil_V1.getInstance().send(factoryModeCMDEntity);
                    mChargingLowRecovery = temp;
                }else {
                    if (temp > (mChargingLowTemp + 20))
                        showDefaultMsg(String.format(getResources().getString(R.string.txt_setrangebetween), mChargingLowTemp + 20 + "~" + mChargingLowTemp));
                    else
                        showDefaultMsg(getString(R.string.txt_Chargelowtemprecoveryvalue) + " " + temp);

                    mEdChargingLowRecovery.setText("");
                }
            } else {
                hideTheLoading();
                showMsg(getString(R.string.txt_inputparametersmodify));
            }
        } else if (id == R.id.tv_set_ChargingLowDelayed) {//充电低温延时
            if (!mEdChargingLowDelayed.getText().toString().trim().equals("")) {
                int temp = Integer.parseInt(mEdChargingLowDelayed.getText().toString().trim());
                // Uses the same fixed delay bounds as the high delay, 255 and 2.
                inputInRange = GrenergyBleCommandGrenergy.IsInputProtect(temp, 255, 2);
                if (inputInRange) {
                    showTheLoading();
                    factoryModeCMDEntity.setNextMsg(32006);
                    BluetoothUtil_V1.getInstance().send(factoryModeCMDEntity);
                    mChargingLowDelayed = temp;
                }else {
                    showDefaultMsg(getString(R.string.txt_setvaluerange));
                    mEdChargingLowDelayed.setText("");
                }
            } else {
                hideTheLoading();
                showMsg(getString(R.string.txt_inputparametersmodify));
            }
        } else if (id == R.id.tv_set_DischargeHighTemp) {//放电高温保护
            if (!mEdDischargeHighTemp.getText().toString().trim().equals("")) {
                int temp = Integer.parseInt(mEdDischargeHighTemp.getText().toString().trim());
                // The bounds are 85 and the current discharge high recovery value.
                inputInRange = GrenergyBleCommandGrenergy.IsInputProtect(temp, 85, mDischargeHighRecovery);
                if (inputInRange) {
                    showTheLoading();
                    factoryModeCMDEntity.setNextMsg(32007);
                    BluetoothUtil_V1.getInstance().send(factoryModeCMDEntity);
                    mDischargeHighTemp = temp;
                    return;
                }else {
                    if (temp < mDischargeHighRecovery)
                        showDefaultMsg(getString(R.string.txt_Dischargehightempprotectionvalue));
                    else if (temp > 85)
                        showDefaultMsg(String.format(getResources().getString(R.string.txt_setrangebetween), mDischargeHighRecovery + "~" + 85));

                    mEdDischargeHighTemp.setText("");
                }
            } else {
                hideTheLoading();
                showMsg(getString(R.string.txt_inputparametersmodify));
            }
        } else if (id == R.id.tv_set_DischargeHighRecovery) {//放电高温恢复
            if (!mEdDischargeHighRecovery.getText().toString().trim().equals("")) {
                int temp = Integer.parseInt(mEdDischargeHighRecovery.getText().toString().trim());
                // The bounds are the current discharge protection value and 20 below it. For
                // example, 70 gives bounds 70 and 50.
                inputInRange = GrenergyBleCommandGrenergy.IsInputProtect(temp, mDischargeHighTemp, mDischargeHighTemp - 20);
                if (inputInRange) {
                    showTheLoading();
                    factoryModeCMDEntity.setNextMsg(32008);
                    BluetoothUtil_V1.getInstance().send(factoryModeCMDEntity);
                    mDischargeHighRecovery = temp;
                }else {
                    if (temp < (mDischargeHighTemp - 20))
                        showDefaultMsg(String.format(getResources().getString(R.string.txt_setrangebetween), mDischargeHighTemp - 20 + "~" + mDischargeHighTemp));
                    else if (temp > mDischargeHighTemp)
                        showDefaultMsg(getString(R.string.Dischargehightemprecoveryvalue));

                    mEdDischargeHighRecovery.setText("");
                }
            } else {
                hideTheLoading();
                showMsg(getString(R.string.txt_inputparametersmodify));
            }
        } else if (id == R.id.tv_set_DischargeHighDelayed) {//放电高温延时
            if (!mEdDischargeHighDelayed.getText().toString().trim().equals("")) {
                int temp = Integer.parseInt(mEdDischargeHighDelayed.getText().toString().trim());
                // Uses the fixed delay bounds 255 and 2, matching the unsigned byte that the 0x3b
                // reply shows.
                inputInRange = GrenergyBleCommandGrenergy.IsInputProtect(temp, 255, 2);
                if (inputInRange) {
                    showTheLoading();
                    factoryModeCMDEntity.setNextMsg(32009);
                    BluetoothUtil_V1.getInstance().send(factoryModeCMDEntity);
                    mDischargeHighDelayed = temp;
                }else {
                    showDefaultMsg(getString(R.string.txt_setvaluerange));
                    mEdDischargeHighDelayed.setText("");
                }
            } else {
                hideTheLoading();
                showMsg(getString(R.string.txt_inputparametersmodify));
            }
        } else if (id == R.id.tv_set_DischargeLow) {//放电低温保护
            if (!mEdDischargeLow.getText().toString().trim().equals("")) {
                int temp = GrenergyBleCommandGrenergy.StrTransInt(mEdDischargeLow.getText().toString().trim());
                // The bounds are the current discharge low recovery value and -30.
                inputInRange = GrenergyBleCommandGrenergy.IsInputProtect(temp, mDischargeLowRecovery, -30);
                if (inputInRange) {
                    showTheLoading();
                    factoryModeCMDEntity.setNextMsg(32010);
                    BluetoothUtil_V1.getInstance().send(factoryModeCMDEntity);
                    mDischargeLowTemp = temp;
                }else {
                    if (temp < -30)
                        showDefaultMsg(String.format(getResources().getString(R.string.txt_setrangebetween), "-30~" + mDischargeLowRecovery));
                    else if (temp > mDischargeLowRecovery)
                        showDefaultMsg(getString(R.string.txt_Dischargelowtempprotectionvalu));

                    mEdDischargeLow.setText("");
                }
            } else {
                hideTheLoading();
                showMsg(getString(R.string.txt_inputparametersmodify));
            }
        } else if (id == R.id.tv_set_DischargeLowRecovery) {//放电低温恢复
            if (!mEdDischargeLowRecovery.getText().toString().trim().equals("")) {
                int temp = GrenergyBleCommandGrenergy.StrTransInt(mEdDischargeLowRecovery.getText().toString().trim());
                // The bounds are the current discharge low protection value and 20 above it. For
                // example, -20 gives bounds 0 and -20.
                inputInRange = GrenergyBleCommandGrenergy.IsInputProtect(temp, mDischargeLowTemp + 20, mDischargeLowTemp);
                if (inputInRange) {
                    showTheLoading();
                    factoryModeCMDEntity.setNextMsg(32011);
                    BluetoothUtil_V1.getInstance().send(factoryModeCMDEntity);
                    mDischargeLowRecovery = temp;
                }else {
                    if (temp > (mDischargeLowTemp + 20))
                        showDefaultMsg(String.format(getResources().getString(R.string.txt_setrangebetween), mDischargeLowTemp + "~" + (mDischargeLowTemp + 20)));
                    else if (temp < mDischargeLowTemp)
                        showDefaultMsg(getString(R.string.txt_Dischargelowtemprecoveryvalue));

                    mEdDischargeLowRecovery.setText("");
                }
            } else {
                hideTheLoading();
                showMsg(getString(R.string.txt_inputparametersmodify));
            }
        } else if (id == R.id.tv_set_DischargeLowDelayed) {//放电低温延时
            if (!mEdDischargeLowDelayed.getText().toString().trim().equals("")) {
                int temp = Integer.parseInt(mEdDischargeLowDelayed.getText().toString().trim());
                // Uses the fixed delay bounds 255 and 2.
                inputInRange = GrenergyBleCommandGrenergy.IsInputProtect(temp, 255, 2);
                if (inputInRange) {
                    showTheLoading();
                    BluetoothUtil_V1.getInstance().send(factoryModeCMDEntity);
                    factoryModeCMDEntity.setNextMsg(32012);
                    mDischargeLowDelayed = temp;
                }else {
                    showDefaultMsg(getString(R.string.txt_setvaluerange));
                    mEdDischargeLowDelayed.setText("");
                }
            } else {
                hideTheLoading();
                showMsg(getString(R.string.txt_inputparametersmodify));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any queued label updates and writes so that none of them runs after the activity
        // is destroyed.
        if (timeHandler != null)
            timeHandler.removeCallbacksAndMessages(null);
    }

    /**
     * No event changes this screen, so the subscriber has an empty body.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusMsg(EventBusMsgGrenergy msg) {
    }

    @Override
    protected boolean useTheEventBus() {
        return true;
    }

    /**
     * Handles the reply to every write. Both outcomes post 31000 so factory mode is closed. On
     * success, the loading view is left for closeFactoryResponse to hide.
     */
    private GrenergyICMDResponse paramSetResponse = new GrenergyICMDResponse() {
        @Override
        public void success(GrenergyBMSCommandEntityGrenergy request, int code) {
            showMsg(getString(R.string.txt_Setsuccessfully));
            timeHandler.sendEmptyMessage(31000);
        }

        @Override
        public void fail(GrenergyBMSCommandEntityGrenergy request, int code) {
            hideTheLoading();
            timeHandler.sendEmptyMessage(31000);
            // A failure whose reply bytes 2 and 3 are both zero is still reported as a success,
            // and any other pair is reported as a failure. The reply must hold at least four
            // bytes.
            byte[] data = request.getResponseSrcDatas();
            if (data[2] == 0 && data[3] == 0)
                showMsg(getString(R.string.txt_Setsuccessfully));
            else
                showMsg(getString(R.string.txt_Settingfailed));
        }
    };

    /**
     * mChgOverTempCMD also records whether getOldParams has run. When it is null, this is the
     * opening factory-mode reply and the reads start. Otherwise the queued next-message code is
     * posted so the pending write runs.
     */
    private GrenergyICMDResponse factoryResponse = new GrenergyICMDResponse() {
        @Override
        public void success(GrenergyBMSCommandEntityGrenergy request, int code) {
            if (mChgOverTempCMD == null) {
                getOldParams();
                return;
            }
            timeHandler.sendEmptyMessage(factoryModeCMDEntity.getNextMsg());
        }

        @Override
        public void fail(GrenergyBMSCommandEntityGrenergy request, int code) {
            // A factory-mode failure ends the attempt without posting any write, so the typed
            // value stays in its field.
            hideTheLoading();
            showMsg(getString(R.string.txt_Settingfailed));
        }
    };

    /**
     * Ends a write round by hiding the loading view. A failure to leave factory mode shows the
     * failed message, even after a successful write has been reported.
     */
    private GrenergyICMDResponse closeFactoryResponse = new GrenergyICMDResponse() {
        @Override
        public void success(GrenergyBMSCommandEntityGrenergy request, int code) {
            // The write's own reply has already told its outcome.
            hideTheLoading();

        }

        @Override
        public void fail(GrenergyBMSCommandEntityGrenergy request, int code) {
            hideTheLoading();
            showMsg(getString(R.string.txt_Settingfailed));
        }
    };

    /**
     * Callback for the ten reads. Both outcomes count down paramProcess, but only successes post
     * the entity as message 1. A failed read therefore leaves its label and bound int unchanged,
     * which is 0 before any successful read.
     */
    private GrenergyICMDResponse commonCMDResponse = new GrenergyICMDResponse() {
        @Override
        public void success(GrenergyBMSCommandEntityGrenergy request, int code) {
            checkProcess();
            // The cast holds because each entity given this callback in getOldParams is a
            // GrenergyBMSBatchExecCMDEntityGrenergy.
            GrenergyBMSBatchExecCMDEntityGrenergy entity = (GrenergyBMSBatchExecCMDEntityGrenergy) request;
            // Passing the entity through the handler moves the view updates onto the handler's
            // thread.
            Message msg = new Message();
            msg.what = 1;
            msg.obj = entity;
            timeHandler.sendMessage(msg);
        }

        @Override
        public void fail(GrenergyBMSCommandEntityGrenergy request, int code) {
            checkProcess();
        }
    };

    /**
     * For example, ten calls take the count from 10 to 0 and the loading view hides. An eleventh
     * call gives -1 and never hides it again, so the count must match the reads.
     */
    private void checkProcess() {
        paramProcess -= 1;
        if (paramProcess == 0) {
            hideTheLoading();
        }
    }

    /**
     * Builds all twelve entities and gives each one commonCMDResponse, but sends only ten as
     * reads. The two high-delay entities are not sent, because timeHandler takes their values from
     * the low-delay replies to the same codes. This must run before any write case, and
     * factoryResponse ensures that by calling it on the first success. The first argument is the
     * code timeHandler switches on; for example, ':' is 0x3a and ';' is 0x3b.
     */
    private void getOldParams() {
        // 充电高温保护
        mChgOverTempCMD = new GrenergyBMSBatchExecCMDEntityGrenergy('\u0018',
                getActivity().getString(R.string.txt_Charginghightemppro),
                twoByte2Int,
                temp2NormalUnitSwitch,
                "℃");
        // The first entity built here is also the one factoryResponse checks for null.
        mChgOverTempCMD.setCmdResponse(commonCMDResponse);
        BluetoothUtil_V1.getInstance().send(mChgOverTempCMD);

        // 充电高温恢复
        mChgOTReleaseCMD = new GrenergyBMSBatchExecCMDEntityGrenergy('\u0019',
                getActivity().getString(R.string.txt_Charginghightemprecovery),
                twoByte2Int,
                temp2NormalUnitSwitch,
                "℃");
        mChgOTReleaseCMD.setCmdResponse(commonCMDResponse);
        BluetoothUtil_V1.getInstance().send(mChgOTReleaseCMD);

        // 充电高温延时
        mChgOTReleaseDelayCMD =
                new GrenergyBMSBatchExecCMDEntityGrenergy(':',
                        getActivity().getString(R.string.txt_Chargehightempdelay),
                        null,
                        null,
                        "S");
        // Not sent as a read, because the single 0x3a reply to mChgLTReleaseDelayCMD fills both
        // charging delay labels.
        mChgOTReleaseDelayCMD.setCmdResponse(commonCMDResponse);

        // 充电低温保护
        mChgLowTempCMD = new GrenergyBMSBatchExecCMDEntityGrenergy('\u001a',
                getActivity().getString(R.string.txt_Charginglowtempprotection),
                twoByte2Int,
                temp2NormalUnitSwitch,
                "℃");
        mChgLowTempCMD.setCmdResponse(commonCMDResponse);
        BluetoothUtil_V1.getInstance().send(mChgLowTempCMD);

        // 充电低温恢复
        mChgLTReleaseCMD = new GrenergyBMSBatchExecCMDEntityGrenergy('\u001b',
                getActivity().getString(R.string.txt_Charginglowtemprecovery),
                twoByte2Int,
                temp2NormalUnitSwitch,
                "℃");
        mChgLTReleaseCMD.setCmdResponse(commonCMDResponse);
        BluetoothUtil_V1.getInstance().send(mChgLTReleaseCMD);

        // 充电低温延时
        mChgLTReleaseDelayCMD =
                new GrenergyBMSBatchExecCMDEntityGrenergy(':',
                        getActivity().getString(R.string.txt_Charginglowtempdelay),
                        new ParamFormatGrenergy.TwoCmdValueFormat(mChgOTReleaseDelayCMD),
                        null,
                        "S");
        mChgLTReleaseDelayCMD.setCmdResponse(commonCMDResponse);
        // This read of 0x3a answers for both charging delays. Its formatter was built with the
        // high-delay entity created above, so that entity must exist first.
        BluetoothUtil_V1.getInstance().send(mChgLTReleaseDelayCMD);

        // 放电高温保护
        mDisOverTempCMD = new GrenergyBMSBatchExecCMDEntityGrenergy('\u001c',
                getActivity().getString(R.string.txt_Dishightempprotection),
                twoByte2Int,
                temp2NormalUnitSwitch,
                "℃");
        mDisOverTempCMD.setCmdResponse(commonCMDResponse);
        BluetoothUtil_V1.getInstance().send(mDisOverTempCMD);

        // 放电高温恢复
        mDisOTReleaseCMD = new GrenergyBMSBatchExecCMDEntityGrenergy('\u001d',
                getActivity().getString(R.string.txt_Dishightempdelay),
                twoByte2Int,
                temp2NormalUnitSwitch,
                "℃");
        mDisOTReleaseCMD.setCmdResponse(commonCMDResponse);
        BluetoothUtil_V1.getInstance().send(mDisOTReleaseCMD);

        // 放电高温延时
        mDisOTReleaseDelayCMD = new GrenergyBMSBatchExecCMDEntityGrenergy(';',
                getActivity().getString(R.string.txt_Dishightemprecovery),
                twoByte2Int,
                mill2NormalUnitSwitch,
                "S");
        // Not sent as a read, because the 0x3b reply to mDisLTReleaseDelayCMD fills both discharge
        // delay labels.
        mDisOTReleaseDelayCMD.setCmdResponse(commonCMDResponse);

        // 放电低温保护
        mDisLowTempCMD = new GrenergyBMSBatchExecCMDEntityGrenergy('\u001e',
                getActivity().getString(R.string.txt_Dislowtempprotection),
                twoByte2Int,
                temp2NormalUnitSwitch,
                "℃");
        mDisLowTempCMD.setCmdResponse(commonCMDResponse);
        BluetoothUtil_V1.getInstance().send(mDisLowTempCMD);

        // 放电低温恢复
        mDisLTReleaseCMD = new GrenergyBMSBatchExecCMDEntityGrenergy('\u001f',
                getActivity().getString(R.string.txt_Dislowtemprecovery),
                twoByte2Int,
                temp2NormalUnitSwitch,
                "℃");
        mDisLTReleaseCMD.setCmdResponse(commonCMDResponse);
        BluetoothUtil_V1.getInstance().send(mDisLTReleaseCMD);

        // 放电低温延时/恢复低温延时
        mDisLTReleaseDelayCMD =
                new GrenergyBMSBatchExecCMDEntityGrenergy(';',
                        getActivity().getString(R.string.txt_Dislowtemprecovery),
                        new ParamFormatGrenergy.TwoCmdValueFormat(mDisOTReleaseDelayCMD),
                        null,
                        "S");
        mDisLTReleaseDelayCMD.setCmdResponse(commonCMDResponse);
        // This read of 0x3b answers for both discharge delays, and its formatter was built with
        // the discharge high-delay entity.
        BluetoothUtil_V1.getInstance().send(mDisLTReleaseDelayCMD);

        // Pairs each high-delay entity with its low-delay partner so that cases 32003 and 32009
        // write through the partner. This is done last because both entities must already exist.
        mChgOTReleaseDelayCMD.setRelativeEntity(mChgLTReleaseDelayCMD);
        mDisOTReleaseDelayCMD.setRelativeEntity(mDisLTReleaseDelayCMD);
    }
}
