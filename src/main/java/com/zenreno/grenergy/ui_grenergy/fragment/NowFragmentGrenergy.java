/*
 * Shows live readings from a Bluetooth battery-management unit, and lets the user start a scan or
 * switch to a neighbouring device. A Handler loop drives the polling. MSG_SEND_CMD sends the
 * base-info and cell-voltage reads, the base-info reply copies values into fields and posts
 * MSG_UPDATE_UI, and that redraws the screen and schedules the next send 1.5 s later. startTime
 * and closeTime gate the loop through isPolling; they are called from onResume, visibility
 * changes, onDestroy and zero current in setChargingIcon. Rated charge and discharge values come
 * from a separate params read, decoded on the handler thread. Connecting runs checkPermissions,
 * then onPermissionGranted, which acts on connectBleType.
 */
package com.zenreno.grenergy.ui_grenergy.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenreno.grenergy.R;
import com.zenreno.grenergy.adapter.GrenergySingleVoltageAdapter;
import com.zenreno.grenergy.adapter.TemperatureAdapter;
import com.zenreno.grenergy.app.ConstantGrenergy;
import com.zenreno.grenergy.entity.GrenergyBMSBaseInfoCMDEntityGrenergy;
import com.zenreno.grenergy.entity.GrenergyBMSBatteryVoltageCMDEntityGrenergy;
import com.zenreno.grenergy.entity.GrenergyBMSCommandEntityGrenergy;
import com.zenreno.grenergy.entity.GrenergyBMSParamsCMDEntityGrenergy;
import com.zenreno.grenergy.entity.GrenergyBleCommandGrenergy;
import com.zenreno.grenergy.entity.GrenergyICMDResponse;
import com.zenreno.grenergy.entity.KeyValEntity;
import com.zenreno.grenergy.entity.SingleVoltageBeanGrenergy;
import com.zenreno.grenergy.entity.TemperatureBeanGrenergy;
import com.zenreno.grenergy.entity.VoltageDataStructGrenergy;
import com.zenreno.grenergy.eventbus.EventBusBMSMsgGrenergy;
import com.zenreno.grenergy.ui_grenergy.activity.MainV2ActivityGrenergy;
import com.zenreno.grenergy.ui_grenergy.activity.ScanBleDevicesActivityGrenergy;
import com.zenreno.grenergy.ui_grenergy.base.BaseLazyFragmentGrenergy;
import com.zenreno.grenergy.util.BleUtils;
import com.zenreno.grenergy.util.BluetoothUtil_V1;
import com.zenreno.grenergy.util.GrenergyCommonUtil;
import com.zenreno.grenergy.util.HexConvertGrenergy;
import com.zenreno.grenergy.util.LogUtils;
import com.zenreno.grenergy.util.RxTimeTool;
import com.zenreno.grenergy.util.SPUtils;
import com.zenreno.grenergy.view.DialogHelperGrenergy;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class NowFragmentGrenergy extends BaseLazyFragmentGrenergy {
    private static final String TAG = NowFragmentGrenergy.class.getName();
    private TextView v2_now_Residualcapacity, tv_now_total_voltage_a, tv_now_electric_a, tv_now_voltage_a, tv_now_max_voltage_a, tv_now_min_voltage_a, tv_now_pressure_a, tv_now_number_cycles_a,
            tv_now_voltage_average_a;
    private RelativeLayout soc_progress_layout;
    private LinearLayout now_voltage_layout;

    private TextView tv_charging_voltage, tv_charging_current, tv_discharge_current, tv_discharge_power;
    private ImageView titleImg;
    private ImageView mImgRightTitle;
    /**
     * Copied from baseInfoCMDEntity on each successful base-info reply; setUIDatas may lower
     * remaindPower to nominalPower before display.
     */
    private float totalVoltage, minVoltage, maxVoltage, remaindPower, nominalPower, pressureVoltage;
    /**
     * Static, so every instance shares the value last written by baseInfoResponse; setChargingIcon
     * reads this field rather than its own argument for the zero guard.
     */
    public static float current;
    private float chargingTime;
    private ImageButton ivLeftCheckBle, ivRightCheckBle;
    private int cycleTimes, balanceState, mTotalNum;
    /**
     * Static cell count copied from the base-info reply; MSG_UPDATE_UI redraws only while it is
     * above zero, and setUIDatas divides total voltage by it.
     */
    public static int serial;
    /**
     * Last RSOC drawn into soc_img, so the image is replaced only when RSOC changes; it starts at
     * 0, so an RSOC of 0 on the first update leaves the image as laid out.
     */
    public int tempRSOC;
    private TextView soc_tv, batteryTv, temperatureTv, now_voltage_name, tv_discharge_time, tv_power_time_title;
    private ImageView soc_img;
    private TextView tvNowCharge, tvNowDischarge, tvNowEqualization, tvNowProtection;
    private LinearLayout lly_discharge_time;
    public int mChargeSwitch, mDischargeSwitch; //充电开关状态, 放电开关状态
    private int mProtectStatus;
    private RecyclerView rv_signle_voltage, rv_temperature;
    private GrenergySingleVoltageAdapter grenergySingleVoltageAdapter;
    private List<SingleVoltageBeanGrenergy> singleVoltageBeanGrenergyList = new ArrayList();
    private List<TemperatureBeanGrenergy> temperatureBeanGrenergyList = new ArrayList();
    private TemperatureAdapter temperatureAdapter;
    /**
     * Fifteen protection-message string ids in a fixed order; any lookup by index into this array
     * depends on that order, so inserting an entry shifts every later one.
     */
    public static int[] protectionTypes = new int[]{
            R.string.cell_over_vol,
            R.string.cell_under_vol,
            R.string.pack_over_vol,
            R.string.pack_under_vol,
            R.string.charge_over_temp,//充电高温
            R.string.charge_low_temp,//充电低温
            R.string.output_over_temp,//放电高温
            R.string.output_low_temp,//放电低温
            R.string.charge_over_current,
            R.string.outpub_over_current,
            R.string.DSG_protection,//短路-放电;
            R.string.IC_error,
            R.string.software_lock_mos,//软件锁MOS
            R.string.charge_over_time,//充电时长保护;
            R.string.output_over_time//放电时长保护;
    };
    /**
     * Message codes for bleTimeHandler: MSG_SEND_CMD and MSG_UPDATE_UI form the polling cycle,
     * MSG_BATTERYINFO_CMD hands decoded ratings to the handler thread.
     */
    private final int MSG_SEND_CMD = 10000, MSG_UPDATE_UI = 10001, MSG_BATTERYINFO_CMD = 10002, MSG_OV_CMD = 10003;

    public boolean balanceStates[];
    public String productDate;// 祯日期
    public int RSOC;//当前剩余电量
    public int humiditynum;// 湿度
    public byte[] protectionState = new byte[2];
    public static byte fetState;//MOS管状态
    public int ntcNum;//温度数量
    public ArrayList<KeyValEntity> tempList;//温度列表
    public ArrayList<KeyValEntity> updateTemperatureBeanList;//更新温度列表
    public ArrayList<KeyValEntity> protectionStateList;//保护状态列表
    private ArrayList<VoltageDataStructGrenergy> mVoltageList;//单体泡电压列表
    private GrenergyBMSBaseInfoCMDEntityGrenergy baseInfoCMDEntity;
    private GrenergyBMSBatteryVoltageCMDEntityGrenergy batteryVoltageCMDEntity;
    /**
     * Both use paramsResponse, which tells their replies apart by the id in the first two reply
     * bytes.
     */
    private GrenergyBMSParamsCMDEntityGrenergy ovCMD, batteryInfoCMD;
    SPUtils spUtils;
    public int equilibriumState;
    private ImageView ivChargeLightning;
    Gson gson = new Gson();
    private String AcceptedCommand = "";
    public String version;
    private String bmsModel;//设备型号
    public boolean chargeSwitchOnOff = false, outputSwitchOnOff = false;
    public int protectionStateIndex = -1;
    private int counter = 0;
    /**
     * Set by startTime and cleared by closeTime.
     */
    private boolean isPolling = false;
    /**
     * Polling loop on the thread that created the fragment. MSG_SEND_CMD sends both read commands.
     * The base-info reply, success or fail, posts MSG_UPDATE_UI, and that re-posts MSG_SEND_CMD
     * 1.5 s later. If no reply callback ever fires, or a reply comes after closeTime, the loop stops.
     */
    Handler bleTimeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Clearing the whole queue first keeps at most one poll cycle pending. Because of
            // this, startTime can run while a delayed MSG_SEND_CMD is still queued without
            // starting a second loop. The ratings reply (MSG_BATTERYINFO_CMD) leaves the queue
            // alone, so it does not drop a pending delayed MSG_SEND_CMD.
            if (msg.what != MSG_BATTERYINFO_CMD) {
                bleTimeHandler.removeCallbacksAndMessages(null);
            }
            switch (msg.what) {
                case MSG_SEND_CMD:
                    // Both reads go out back to back, but only the base-info reply keeps the loop
                    // alive; the voltage reply just stores its list.
                    BluetoothUtil_V1.getInstance().send(baseInfoCMDEntity);
                    BluetoothUtil_V1.getInstance().send(batteryVoltageCMDEntity);
                    initConnectName();
                    break;
                case MSG_UPDATE_UI:
                    if (!isPolling) {
                        break;
                    }
                    // setUIDatas also returns early when baseInfoCMDEntity.serial is 0, so a
                    // nonzero static value left by an earlier instance does not by itself draw
                    // anything.
                    if (serial > 0) {
                        setUIDatas();
                        Log.i(TAG, "DD 更新数据，" + baseInfoCMDEntity.current + " , " + baseInfoCMDEntity.RSOC);
                    }
                    // Re-posted even when serial is still 0, so polling goes on until closeTime
                    // runs.
                    bleTimeHandler.sendEmptyMessageDelayed(MSG_SEND_CMD, 1500L);
                    break;

                case MSG_BATTERYINFO_CMD:
                    // 各值为大端 16 位
                    float chargingVoltage = (((batteryInfoCMD.returnContent[3] & 0xff) << 8) + (batteryInfoCMD.returnContent[4] & 0xff)) / 10f;
                    // These three are used unscaled. Example: 0x00 0x64 gives 100, shown as
                    // "100.0A" for the currents or "100W" for power.
                    float dischargeCurrent = (((batteryInfoCMD.returnContent[5] & 0xff) << 8) + (batteryInfoCMD.returnContent[6] & 0xff));
                    float chargingCurrent = (((batteryInfoCMD.returnContent[7] & 0xff) << 8) + (batteryInfoCMD.returnContent[8] & 0xff));
                    float dischargePower = (((batteryInfoCMD.returnContent[9] & 0xff) << 8) + (batteryInfoCMD.returnContent[10] & 0xff));

                    String strChargingVoltage = GrenergyCommonUtil.formatFloat(chargingVoltage, 2);
                    String strChargingCurrent = GrenergyCommonUtil.formatFloat(chargingCurrent, 1);
                    String strDischargeCurrent = GrenergyCommonUtil.formatFloat(dischargeCurrent, 1);
                    String strDischargePower = GrenergyCommonUtil.formatFloat(dischargePower, 0);

                    tv_charging_voltage.setText(strChargingVoltage + "V");
                    tv_charging_current.setText(strChargingCurrent + "A");
                    tv_discharge_current.setText(strDischargeCurrent + "A");
                    tv_discharge_power.setText(strDischargePower + "W");

                    // The stored ratings are the rounded display values, because they are parsed
                    // back from the formatted strings rather than taken from the raw floats.
                    ConstantGrenergy.bmsDataBean.setRatedChargingVoltage(Float.parseFloat(strChargingVoltage));
                    ConstantGrenergy.bmsDataBean.setRatedChargingCurrent(Float.parseFloat(strChargingCurrent));
                    ConstantGrenergy.bmsDataBean.setRatedDischargeCurrent(Float.parseFloat(strDischargeCurrent));
                    ConstantGrenergy.bmsDataBean.setRatedDischargePower(Float.parseFloat(strDischargePower));

                    break;
            }
        }
    };
    /**
     * Passed to BleManager.connect by onPermissionGranted when switching straight to targetDevice.
     */
    BleGattCallback bleGattCallback = new BleGattCallback() {
        @Override
        public void onStartConnect() {
        }

        @Override
        public void onConnectFail(BleDevice bleDevice, BleException exception) {
            hideLoading();
            showDefaultMsg(getString(R.string.connect_fail));
            // The shared device is cleared only if the failed device's MAC contains the one
            // currently registered, so a failure on another device keeps the existing link
            // recorded.
            if (BluetoothUtil_V1.getInstance().isBleConnected()) {
                if (bleDevice.getMac().contains(BluetoothUtil_V1.getInstance().getBleDevice().getMac())) {
                    BluetoothUtil_V1.getInstance().setBleDevice(null);
                }
            }
        }

        @Override
        public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {

            // The device is registered first, so that openNotify and the launched activity see it
            // as the current device.
            BluetoothUtil_V1.getInstance().setBleDevice(bleDevice);
            BluetoothUtil_V1.TestLine.append("当前队列长度--" + BluetoothUtil_V1.mDataQueue.size() + "\n");

            BluetoothUtil_V1.isCanAutoConnect = false;

            Gson gson = new Gson();
            String strDevice = gson.toJson(bleDevice);
            // The JSON, name and MAC are saved under fixed keys; initConnectName reads
            // BluetoothMac and BluetoothName back to build the header text.
            SPUtils.getInstance().put("Bluetoothdevice", strDevice);
            SPUtils.getInstance().put("BluetoothName", bleDevice.getName());
            SPUtils.getInstance().put("BluetoothMac", bleDevice.getMac());
            BluetoothUtil_V1.getInstance().openNotify(bleDevice);
            Log.d(TAG, "ble connected!");
            hideLoading();
            // A successful connect always opens MainV2ActivityGrenergy, whichever button started
            // it.
            startActivity(new Intent(getActivity(), MainV2ActivityGrenergy.class));
        }

        @Override
        public void onDisConnected(boolean isActiveDisConnected, BleDevice bleDevice, BluetoothGatt gatt, int status) {
            hideLoading();
            BluetoothUtil_V1.getInstance().setBleDevice(null);
            if (isActiveDisConnected) {
                showDefaultMsg(getString(R.string.active_disconnected));
                Log.i(TAG, "ble disconnect");
            } else {
                // connectBleType is reset to 0 whenever onPermissionGranted gets past the GPS
                // check, so in that state this call only rechecks Bluetooth, permission and GPS
                // and starts no connection.
                showDefaultMsg(getString(R.string.txt_no_connect_ble));
                checkPermissions();
                Log.i(TAG, "ble disconnect-2 send msg");
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The command entities and their callbacks are built before any view exists; the callbacks
        // touch only fields and the handler, and the handler writes to views only in its update
        // and ratings cases.
        baseInfoCMDEntity = new GrenergyBMSBaseInfoCMDEntityGrenergy();
        baseInfoCMDEntity.setCmdResponse(baseInfoResponse);

        batteryVoltageCMDEntity = new GrenergyBMSBatteryVoltageCMDEntityGrenergy();
        batteryVoltageCMDEntity.setCmdResponse(voltageResponse);

        // 0x75 here is the same value paramsResponse compares with the reply's first two bytes, so
        // only this command's reply reaches MSG_BATTERYINFO_CMD.
        batteryInfoCMD = new GrenergyBMSParamsCMDEntityGrenergy(0x75, 0x04); //额定充电电压、电流，放电电流、功率
        batteryInfoCMD.setCmdResponse(paramsResponse);

        // Its reply goes through paramsResponse too, but with an id other than 0x75 it is only
        // logged.
        ovCMD = new GrenergyBMSParamsCMDEntityGrenergy(20, 0x01);
        ovCMD.setCmdResponse(paramsResponse);

    }

    @Override
    public void onResume() {
        super.onResume();
        // startTime posts MSG_SEND_CMD whether or not a device is connected, while the one-off
        // ratings, voltage and ovCMD reads below go out only when connected.
        startTime();
        initConnectName();
        if (BluetoothUtil_V1.getInstance().isBleConnected()) {
            BluetoothUtil_V1.getInstance().send(batteryInfoCMD);
            BluetoothUtil_V1.getInstance().send(batteryVoltageCMDEntity);
            BluetoothUtil_V1.getInstance().send(ovCMD);
        }
    }

    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
        // When the fragment turns visible, onResume and this method may both call startTime; the
        // queue clear in handleMessage stops the two posts from becoming two loops.
        if (isVisible) {
            startTime();
        } else {
            closeTime();
        }
        initConnectName();
    }

    /**
     * Called from the handler and from lifecycle hooks that can run before initTheView, hence the
     * null check. The name shown is the one saved at connect time, not read from the live device.
     */
    private void initConnectName() {
        if (now_voltage_name != null) {
            if (!TextUtils.isEmpty(SPUtils.getInstance().getString("BluetoothMac")) && BluetoothUtil_V1.getInstance().isBleConnected()) {
                now_voltage_name.setText(getString(R.string.txt_currentConnected) + SPUtils.getInstance().getString("BluetoothName"));
            } else {
                now_voltage_name.setText(getResources().getString(R.string.txt_no_connect_ble));
            }
        }
    }


    @Override
    protected int attachLayoutRes() {
        return R.layout.grenergy_v2_frag_now;
    }

    @Override
    protected void initViewPager(View rootView) {

    }

    @Override
    protected boolean useTheEventBus() {
        return true;
    }

    @Override
    protected void initTheView(View rootView) {
        spUtils = SPUtils.getInstance(getActivity());
        now_voltage_name = rootView.findViewById(R.id.now_voltage_name);
        soc_progress_layout = rootView.findViewById(R.id.soc_progress_layout);

        v2_now_Residualcapacity = rootView.findViewById(R.id.v2_now_Residualcapacity);//剩余容量
        tv_now_total_voltage_a = rootView.findViewById(R.id.tv_now_total_voltage_a);//总电压
        tv_now_electric_a = rootView.findViewById(R.id.tv_now_electric_a);//电流
        tv_now_voltage_a = rootView.findViewById(R.id.tv_now_voltage_a);//功率计算   电压*电流=功率
        tv_now_max_voltage_a = rootView.findViewById(R.id.tv_now_max_voltage_a);//最大电压
        tv_now_min_voltage_a = rootView.findViewById(R.id.tv_now_min_voltage_a);//最小电压
        tv_now_pressure_a = rootView.findViewById(R.id.tv_now_pressure_a);//最大电压差
        tv_now_number_cycles_a = rootView.findViewById(R.id.tv_now_number_cycles_a);//循环次数
        tv_now_voltage_average_a = rootView.findViewById(R.id.tv_now_voltage_average_a);// 平均电压  总电压/串数
        now_voltage_layout = rootView.findViewById(R.id.now_voltage_layout);
        tv_charging_voltage = rootView.findViewById(R.id.tv_charging_voltage);
        tv_charging_current = rootView.findViewById(R.id.tv_charging_current);
        tv_discharge_current = rootView.findViewById(R.id.tv_discharge_current);
        tv_discharge_power = rootView.findViewById(R.id.tv_discharge_power);

        soc_tv = rootView.findViewById(R.id.soc_tv);
        temperatureTv = rootView.findViewById(R.id.temperatureTv);
        batteryTv = rootView.findViewById(R.id.batteryTv);
        // Toggles the temperature list and swaps the arrow icon. setBounds is required because
        // setCompoundDrawables, unlike its WithIntrinsicBounds variant, draws nothing for a
        // drawable without bounds.
        temperatureTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (rv_temperature.getVisibility() == View.VISIBLE) {
                    rv_temperature.setVisibility(View.GONE);

                    Drawable drawable = mContext.getResources().getDrawable(R.mipmap.icon_arrow_right);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    temperatureTv.setCompoundDrawables(null, null, drawable, null);
                } else {
                    rv_temperature.setVisibility(View.VISIBLE);

                    Drawable drawable = mContext.getResources().getDrawable(R.mipmap.icon_down);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    temperatureTv.setCompoundDrawables(null, null, drawable, null);
                }
            }
        });
        // Same toggle for the per-cell voltage grid.
        batteryTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (rv_signle_voltage.getVisibility() == View.VISIBLE) {
                    rv_signle_voltage.setVisibility(View.GONE);

                    Drawable drawable = mContext.getResources().getDrawable(R.mipmap.icon_arrow_right);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    batteryTv.setCompoundDrawables(null, null, drawable, null);
                } else {
                    rv_signle_voltage.setVisibility(View.VISIBLE);

                    Drawable drawable = mContext.getResources().getDrawable(R.mipmap.icon_down);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    batteryTv.setCompoundDrawables(null, null, drawable, null);
                }
            }
        });
        tv_power_time_title = rootView.findViewById(R.id.tv_power_time_title);

        titleImg = rootView.findViewById(R.id.title_img);
        mImgRightTitle = rootView.findViewById(R.id.iv_top_title_right);
        rv_signle_voltage = rootView.findViewById(R.id.rv_signle_voltage);
        // Cells are laid out three per row.
        rv_signle_voltage.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        rv_temperature = rootView.findViewById(R.id.rv_temperature);
        rv_temperature.setLayoutManager(new LinearLayoutManager(getActivity()));
        ivChargeLightning = rootView.findViewById(R.id.iv_charge_lightning);
        tvNowCharge = rootView.findViewById(R.id.tv_now_charge);
        tvNowEqualization = rootView.findViewById(R.id.tv_now_equalization);
        tvNowDischarge = rootView.findViewById(R.id.tv_now_discharge);
        tvNowProtection = rootView.findViewById(R.id.tv_now_protection);
        tvNowprotectionname = rootView.findViewById(R.id.tv_now_protectionname);
        lly_discharge_time = rootView.findViewById(R.id.lly_discharge_time);
        tv_discharge_time = rootView.findViewById(R.id.tv_discharge_time);//剩余电量可使用时间预估

        ivLeftCheckBle = rootView.findViewById(R.id.iv_left_checkBle);
        ivRightCheckBle = rootView.findViewById(R.id.iv_right_checkBle);

        soc_img = rootView.findViewById(R.id.soc_img);
        checkLastConnection();
    }

    /**
     * Runs on the main thread. Code 13 carries the model string and code 118 a JSON write result;
     * every message, including unknown codes, ends by hiding the loading indicator.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusMsg(EventBusBMSMsgGrenergy msgBean) throws JSONException {
        if (msgBean == null) return;
        initConnectName();
        switch (msgBean.getMsgCode()) {


            case 13://bms序列号
                // Clears the shared read buffer before decoding, so later reads start empty.
                BluetoothUtil_V1.getInstance().readContent = new byte[0];
                byte[] infoContent = BluetoothUtil_V1.getInstance().getInfoContent(msgBean.getMsgbyte());
                bmsModel = GrenergyBleCommandGrenergy.convertHexToString(GrenergyBleCommandGrenergy.BmsIDbyte2HexStr(GrenergyBleCommandGrenergy.Getbytearray(infoContent), GrenergyBleCommandGrenergy.Getbytearray(infoContent).length));
                ConstantGrenergy.bmsDataBean.setBmsModel(bmsModel);
                break;

            case 118://写入状态
                // getString throws JSONException if the "msg" key is absent, and that exception
                // leaves this subscriber before hideLoading runs.
                JSONObject objectReceived = new JSONObject(msgBean.getMsg());
                String message = objectReceived.getString("msg");
                hideLoading();
                showDefaultMsg(message);
                break;

            default:
                break;
        }
        hideLoading();
    }

    @Override
    protected void lazyLoad() {

    }

    @Override
    protected void initTheData() {
        // Each switch label starts as off until the first base-info update sets the real states.
        setTextChargeState(tvNowCharge, false);
        setTextChargeState(tvNowEqualization, false);
        setTextChargeState(tvNowDischarge, false);
        setTextChargeState(tvNowProtection, false);

        temperatureBeanGrenergyList.clear();
        // The adapter keeps this list, and formatTemp later fills the same list in place, so the
        // adapter always shows the current rows.
        temperatureAdapter = new TemperatureAdapter(temperatureBeanGrenergyList, getActivity().getApplicationContext());
        rv_temperature.setAdapter(temperatureAdapter);
        setChartChargeState(false);
        initListenerView();

    }

    public void canBindDevice(JSONObject messageData) {
        // Confirming only shows the loading indicator; it stays until something calls hideLoading,
        // such as bindDevice or onEventBusMsg.
        DialogHelperGrenergy.showDialog(getActivity(), getString(R.string.txt_bind_device), new DialogHelperGrenergy.DialogMyListener() {
            @Override
            public void leftBottomViewClick(Dialog dialog, View view) {
            }

            @Override
            public void rightBottomViewClick(Dialog dialog, View view) {
                showLoading();
            }

            @Override
            public void onDismiss(Dialog dialog, DialogInterface dialogInterface) {

            }
        });
    }

    public void bindDevice(JSONObject object) throws JSONException {
        hideLoading();
        // Throws JSONException if "message" is missing; the indicator is already hidden by then.
        showDefaultMsg(object.getString("message"));
    }

    private void setUIDatas() {

        // serial was copied from this same field by baseInfoResponse, so this check also keeps the
        // average below from dividing by zero and showing Infinity.
        if (baseInfoCMDEntity.serial == 0) return;
        BluetoothUtil_V1.getInstance().setBaseInfoCMDEntity(baseInfoCMDEntity);

        // Example with nominal 100 Ah: remaining 92 shows "100.00AH" (at or above 90 %), remaining
        // 4 shows "0.00Ah" (at or below 5 %), and remaining 42.5 shows "42.50AH".
        if (nominalPower * 0.90 <= remaindPower) {
            v2_now_Residualcapacity.setText(GrenergyCommonUtil.formatFloat(nominalPower, 2) + "AH");
        } else if (nominalPower * 0.05 >= remaindPower) {
            v2_now_Residualcapacity.setText("0.00" + "Ah");
        } else {
            if (remaindPower > nominalPower) remaindPower = nominalPower;
            v2_now_Residualcapacity.setText(GrenergyCommonUtil.formatFloat(remaindPower, 2) + "AH");
        }
        tv_now_total_voltage_a.setText(GrenergyCommonUtil.formatFloat(totalVoltage, 2) + "V");
        // Current keeps its sign, and the power below keeps it too: 52.4 V times -3.5 A shows
        // "-183.40W".
        tv_now_electric_a.setText(GrenergyCommonUtil.formatFloat(current, 2) + "A");
        tv_now_number_cycles_a.setText(Integer.toString(cycleTimes));
        // Example: 52.8 V over 16 cells gives "3.30V".
        tv_now_voltage_average_a.setText(GrenergyCommonUtil.formatFloat(totalVoltage / serial, 2) + "V");

        //  tv_now_voltage_a计算   总电压 * 电流  功率
        tv_now_voltage_a.setText(GrenergyCommonUtil.formatFloat((totalVoltage * current), 2) + "W");
        soc_tv.setText(RSOC + "%");
        // Icons go in 5 % steps, rounding up: RSOC 37 fails every test up to 35 and matches 40, so
        // it shows pro_40. Values at or below 5, negatives included, show pro_5; values above 100
        // match nothing and keep the old image.
        if (tempRSOC != RSOC) {
            tempRSOC = RSOC;
            if (RSOC <= 5) {
                soc_img.setImageResource(R.mipmap.pro_5);
            } else if (RSOC <= 10) {
                soc_img.setImageResource(R.mipmap.pro_10);
            } else if (RSOC <= 15) {
                soc_img.setImageResource(R.mipmap.pro_15);
            } else if (RSOC <= 20) {
                soc_img.setImageResource(R.mipmap.pro_20);
            } else if (RSOC <= 25) {
                soc_img.setImageResource(R.mipmap.pro_25);
            } else if (RSOC <= 30) {
                soc_img.setImageResource(R.mipmap.pro_30);
            } else if (RSOC <= 35) {
                soc_img.setImageResource(R.mipmap.pro_35);
            } else if (RSOC <= 40) {
                soc_img.setImageResource(R.mipmap.pro_40);
            } else if (RSOC <= 45) {
                soc_img.setImageResource(R.mipmap.pro_45);
            } else if (RSOC <= 50) {
                soc_img.setImageResource(R.mipmap.pro_50);
            } else if (RSOC <= 55) {
                soc_img.setImageResource(R.mipmap.pro_55);
            } else if (RSOC <= 60) {
                soc_img.setImageResource(R.mipmap.pro_60);
            } else if (RSOC <= 65) {
                soc_img.setImageResource(R.mipmap.pro_65);
            } else if (RSOC <= 70) {
                soc_img.setImageResource(R.mipmap.pro_70);
            } else if (RSOC <= 75) {
                soc_img.setImageResource(R.mipmap.pro_75);
            } else if (RSOC <= 80) {
                soc_img.setImageResource(R.mipmap.pro_80);
            } else if (RSOC <= 85) {
                soc_img.setImageResource(R.mipmap.pro_85);
            } else if (RSOC <= 90) {
                soc_img.setImageResource(R.mipmap.pro_90);
            } else if (RSOC <= 95) {
                soc_img.setImageResource(R.mipmap.pro_95);
            } else if (RSOC <= 100) {
                soc_img.setImageResource(R.mipmap.pro_100);
            }
        }
        // The spread is max minus min from the voltage reply, e.g. 3.35 − 3.29 gives "0.06V".
        tv_now_max_voltage_a.setText(GrenergyCommonUtil.formatFloat(batteryVoltageCMDEntity.maxVoltage, 2) + "V");
        tv_now_min_voltage_a.setText(GrenergyCommonUtil.formatFloat(batteryVoltageCMDEntity.minVoltage, 2) + "V");
        tv_now_pressure_a.setText(GrenergyCommonUtil.formatFloat(batteryVoltageCMDEntity.maxVoltage - batteryVoltageCMDEntity.minVoltage, 2) + "V");

        // The temperature rows come from the base-info entity, not from the tempList field.
        formatTemp(baseInfoCMDEntity.ntcNum, baseInfoCMDEntity.tempList);

        setProtectionState();
        setChartChargeState(baseInfoCMDEntity.current > 0);
        setTextChargeState(tvNowCharge, baseInfoCMDEntity.chargeSwitchOnOff);
        setTextChargeState(tvNowDischarge, baseInfoCMDEntity.outputSwitchOnOff);
        setTextChargeState(tvNowEqualization, baseInfoCMDEntity.balanceState > 0);

        // The cell list and its adapter are rebuilt on every update. Cell numbers start at 1, and
        // when sp_key_ble_auth is false each voltage is first rounded through formatDouble.
        if (batteryVoltageCMDEntity.getVoltageList() != null) {
            BluetoothUtil_V1.getInstance().setVoltageCMDEntity(batteryVoltageCMDEntity);
            singleVoltageBeanGrenergyList.clear();
            for (int i = 0; i < batteryVoltageCMDEntity.getVoltageList().size(); i++) {
                boolean canCheck = SPUtils.getInstance().getBoolean("sp_key_ble_auth", false);
                float voltage = canCheck ? batteryVoltageCMDEntity.getVoltageList().get(i).voltage : Float.parseFloat(GrenergyCommonUtil.formatDouble(batteryVoltageCMDEntity.getVoltageList().get(i).voltage));
                singleVoltageBeanGrenergyList.add(new SingleVoltageBeanGrenergy((i + 1), voltage, 4.5f));
            }
            // A new adapter is created and attached each cycle, and calculate runs over the fresh
            // list before it is attached.
            grenergySingleVoltageAdapter = new GrenergySingleVoltageAdapter(singleVoltageBeanGrenergyList, getActivity().getApplicationContext());
            grenergySingleVoltageAdapter.calculate(singleVoltageBeanGrenergyList);
            rv_signle_voltage.setAdapter(grenergySingleVoltageAdapter);
        }
        counter++;
    }

    /**
     * Returns true only for equal lengths above zero with equal bytes; two empty arrays give
     * false, and a null argument throws. Example: {1, 2} vs {1, 2} gives true, {1, 2} vs {1, 3}
     * gives false.
     */
    public static boolean compareByteArray(byte[] a, byte[] b) {
        if (a.length == 0 || b.length == 0) {
            return false;
        }
        if (a.length != b.length) {
            return false;
        }
        for (int i = 0; i < a.length && i < b.length; i++) {
            if (a[i] != b[i]) {
                return false;
            }
        }
        return true;
    }

    private void setChartChargeState(boolean chartChargeState) {
    }

    /**
     * Positive current means charging, and the estimate is the time to full: nominal 100 Ah,
     * remaining 40 Ah, current 20 A gives 60 / 20 = 3 h, or 10,800,000 ms. Negative current means
     * discharging: 40 Ah at −10 A gives 4 h.
     */
    private void setChargingIcon(float currentFlow) {
        lly_discharge_time.setVisibility(View.VISIBLE);
        if (currentFlow > 0) {
            setChartChargeState(true);
            chargingTime = current != 0 ? (Math.abs(nominalPower - remaindPower) / Math.abs(current)) : 0;
            // Hours are turned into milliseconds for RxTimeTool.generateTime.
            long cTime = (long) (chargingTime * 60 * 60 * 1000);
            LogUtils.d("---Main>", chargingTime + "=充电==" + cTime);
            tv_discharge_time.setText(RxTimeTool.generateTime(cTime, true));

            tv_power_time_title.setText(getString(R.string.txt_charge_power_time));
            soc_progress_layout.setBackgroundResource(R.mipmap.press_bg_blue);
        } else if (currentFlow < 0) {
            setChartChargeState(false);
            chargingTime = current != 0 ? Math.abs(remaindPower) / Math.abs(current) : 0;
            long cTime = (long) (chargingTime * 60 * 60 * 1000);
            LogUtils.d("---Main>", chargingTime + "=放电==" + cTime);
            tv_discharge_time.setText(RxTimeTool.generateTime(cTime, true));

            soc_progress_layout.setBackgroundResource(R.mipmap.press_bg);
            tv_power_time_title.setText(getString(R.string.txt_clear_power_time));
        } else if (currentFlow == 0) {
            soc_progress_layout.setBackgroundResource(R.mipmap.press_bg);
            setChartChargeState(false);
            lly_discharge_time.setVisibility(View.INVISIBLE);
            // Zero current stops the polling loop, and it stays stopped until startTime runs
            // again.
            closeTime();
        }
    }

    /**
     * Clearing isPolling first makes a late MSG_UPDATE_UI return before it reschedules, and
     * removing the queued messages drops any pending delayed send.
     */
    private void closeTime() {
        isPolling = false;
        if (bleTimeHandler != null)
            bleTimeHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Sends at once rather than after the 1.5 s delay, so the first readings come without waiting.
     */
    private void startTime() {
        isPolling = true;
        bleTimeHandler.sendEmptyMessage(MSG_SEND_CMD);
    }

    private TextView tvNowprotectionname;

    /**
     * Resets the label to the default state, then shows only the first entry whose value is true.
     * Its key is used as a string resource id, so keys must be Integer ids and values Boolean, or
     * the casts throw.
     */
    private void setProtectionState() {
        tvNowprotectionname.setText(getString(R.string.txt_protect_state));
        tvNowprotectionname.setTextColor(Color.BLACK);
        setTextChargeState(tvNowProtection, false);
        mProtectStatus = 0;
        for (int i = 0; i < baseInfoCMDEntity.protectionStateList.size(); i++) {
            if ((Boolean) baseInfoCMDEntity.protectionStateList.get(i).val) {
                tvNowprotectionname.setText((Integer) baseInfoCMDEntity.protectionStateList.get(i).key);
                tvNowprotectionname.setTextColor(getResources().getColor(R.color.text_blue_1));
                setTextChargeState(tvNowProtection, true);
                mProtectStatus = 1;
                break;
            }
        }
    }

    /**
     * An empty list returns early and leaves the previous rows on screen. The first row is always
     * humidity. With one reading it is shown as both BAT and BMS; with two or more, index 1 is
     * BAT, index 0 is BMS and the rest are not shown.
     */
    private void formatTemp(int ntcNum, ArrayList<KeyValEntity> temperatures) {
        this.updateTemperatureBeanList = temperatures;
        if (updateTemperatureBeanList.size() == 0) {
            return;
        }
        temperatureBeanGrenergyList.clear();
        temperatureBeanGrenergyList.add(new TemperatureBeanGrenergy(0, getString(R.string.txt_humidity), humiditynum));
        if (updateTemperatureBeanList.size() == 1) {
            temperatureBeanGrenergyList.add(new TemperatureBeanGrenergy(0, "BAT", (Float) updateTemperatureBeanList.get(0).val));
            temperatureBeanGrenergyList.add(new TemperatureBeanGrenergy(1, "BMS", (Float) updateTemperatureBeanList.get(0).val));
        } else if (updateTemperatureBeanList.size() >= 2) {
            temperatureBeanGrenergyList.add(new TemperatureBeanGrenergy(0, "BAT", (Float) updateTemperatureBeanList.get(1).val));
            temperatureBeanGrenergyList.add(new TemperatureBeanGrenergy(1, "BMS", (Float) updateTemperatureBeanList.get(0).val));
        }
        // Setting the same adapter again makes the list rebind and show the refilled rows; before
        // initTheData the adapter is null and nothing is redrawn.
        if (temperatureAdapter != null) {

            rv_temperature.setAdapter(temperatureAdapter);

        }

    }

    /**
     * Shared on/off look for the four status labels: the switch-on text in blue, or the switch-off
     * text in gray.
     */
    private void setTextChargeState(TextView textView, boolean isOn) {
        textView.setText(getResources().getString(isOn ? R.string.txt_switch_on : R.string.txt_switch_off));
        textView.setTextColor(getResources().getColor(isOn ? R.color.text_blue_1 : R.color.text_gray));
    }

    //判断上次是否连接
    private void checkLastConnection() {
        if (SPUtils.getInstance().contains("Bluetoothdevice")) {
            Gson gson = new Gson();
            String strDevice = SPUtils.getInstance().getString("Bluetoothdevice");
        }
    }

    /**
     * T is taken from the call site without a check, so a mismatch between type and the caller's
     * variable fails only when the result is used.
     */
    public <T> T fromToJson(String json, Type type) {
        Gson gson = new Gson();
        return gson.fromJson(json, type);
    }

    private void initListenerView() {
        titleImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 1 opens the scan screen in normal mode, 2 opens it in code-scan mode; both go
                // through the permission checks first.
                connectBleType = 1;
                checkPermissions();
            }
        });
        mImgRightTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                connectBleType = 2;
                checkPermissions();
            }
        });
        ivLeftCheckBle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps repeated too quickly are ignored, so one device switch is not started
                // twice.
                if (BleUtils.isFastDoubleClick()) {
                    return;
                }
                BleDevice device = BluetoothUtil_V1.getInstance().getBleDevice();
                BleDevice bleDevice = BleUtils.changeBle(-1, device);
                // A neighbour of -1 or 1 is looked up from the current device. If none is found
                // while a device is connected, a message is shown. If no device is connected,
                // targetDevice may be null, and then the connect branch disconnects everything but
                // starts no connection.
                if (bleDevice == null && device != null) {
                    showDefaultMsg(getResources().getString(R.string.txt_no_more_ble));
                } else {
                    targetDevice = bleDevice;
                    connectBleType = 3;
                    checkPermissions();
                }
            }
        });
        ivRightCheckBle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (BleUtils.isFastDoubleClick()) {
                    return;
                }
                BleDevice device = BluetoothUtil_V1.getInstance().getBleDevice();
                BleDevice bleDevice = BleUtils.changeBle(1, device);
                if (bleDevice == null && device != null) {
                    showDefaultMsg(getResources().getString(R.string.txt_no_more_ble));
                } else {
                    targetDevice = bleDevice;
                    connectBleType = 3;
                    checkPermissions();
                }
            }
        });
    }

    private int connectBleType = 0;//1->普通扫描，2->扫码连接，3/4->切换连接蓝牙
    private static final int REQUEST_CODE_OPEN_GPS = 1;
    private static final int REQUEST_CODE_PERMISSION_LOCATION = 2;
    private BleDevice targetDevice;

    private void checkPermissions() {
        // With Bluetooth off this only asks to enable it and returns, so the user has to tap again
        // afterwards.
        if (!BleManager.getInstance().isBlueEnable()) {
            showDefaultMsg(getString(R.string.please_open_blue));
            BleManager.getInstance().enableBluetooth();
            return;
        }
        String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION};
        List<String> permissionDeniedList = new ArrayList<>();
        for (String permission : permissions) {
            int permissionCheck = ContextCompat.checkSelfPermission(getActivity(), permission);
            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                // A granted permission is acted on at once and on the same call, so the connect
                // branch can run inside this loop.
                onPermissionGranted(permission);
            } else {
                permissionDeniedList.add(permission);
            }
        }
        if (!permissionDeniedList.isEmpty()) {
            String[] deniedPermissions = permissionDeniedList.toArray(new String[permissionDeniedList.size()]);
            ActivityCompat.requestPermissions(getActivity(), deniedPermissions, REQUEST_CODE_PERMISSION_LOCATION);
        }
    }

    private void onPermissionGranted(String permission) {
        switch (permission) {
            case Manifest.permission.ACCESS_FINE_LOCATION:
                // Before API 23 the GPS check is skipped. While the dialog is up, connectBleType
                // is not reset, so the chosen action stays set for the next attempt.
                if (Build.VERSION.SDK_INT >= 23 && !checkGPSIsOpen()) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.notifyTitle)
                            .setMessage(R.string.gpsNotifyMsg)
                            .setNegativeButton(R.string.dialog_cancel,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    })
                            .setPositiveButton(R.string.setting,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                            startActivityForResult(intent, REQUEST_CODE_OPEN_GPS);
                                        }
                                    })
                            .setCancelable(false)
                            .show();
                } else {
                    if (connectBleType == 1) {
                        Intent intent = new Intent(getActivity(), ScanBleDevicesActivityGrenergy.class);
                        intent.putExtra(ScanBleDevicesActivityGrenergy.KEY_isGoScanCode, false);
                        startActivity(intent);
                    } else if (connectBleType == 2) {
                        Intent intent = new Intent(getActivity(), ScanBleDevicesActivityGrenergy.class);
                        intent.putExtra(ScanBleDevicesActivityGrenergy.KEY_isGoScanCode, true);
                        startActivity(intent);
                    } else if (connectBleType == 3 || connectBleType == 4) {
                        // All links are dropped and the current device is cleared before
                        // connecting the target, so the old device is never left registered during
                        // the switch.
                        BleManager.getInstance().disconnectAllDevice();
                        BluetoothUtil_V1.getInstance().setBleDevice(null);
                        if (targetDevice != null) {
                            showLoading();
                            BleManager.getInstance().connect(targetDevice.getMac(), bleGattCallback);
                        }
                    }
                    // The reset here makes a later checkPermissions, such as the one after a
                    // passive disconnect, start nothing unless a button sets a new type.
                    connectBleType = 0;
                }
                break;
        }
    }

    private boolean checkGPSIsOpen() {
        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        // A missing LocationManager counts as GPS off, which shows the settings dialog.
        if (locationManager == null)
            return false;
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the loop so no delayed send or update runs after the fragment is gone.
        closeTime();
    }

    private GrenergyICMDResponse baseInfoResponse = new GrenergyICMDResponse() {
        @Override
        public void success(GrenergyBMSCommandEntityGrenergy grenergybmsCommand, int startFlag) {
            totalVoltage = baseInfoCMDEntity.totalVoltage;
            current = baseInfoCMDEntity.current;
            remaindPower = baseInfoCMDEntity.remaindPower;
            serial = baseInfoCMDEntity.serial;
            nominalPower = baseInfoCMDEntity.nominalPower;
            cycleTimes = baseInfoCMDEntity.cycleTimes;
            equilibriumState = baseInfoCMDEntity.protectionStateIndex;
            balanceState = baseInfoCMDEntity.balanceState;

            // The cast assumes the host activity is MainV2ActivityGrenergy; another host would
            // throw ClassCastException here.
            if (getActivity() != null) {
                ((MainV2ActivityGrenergy) getActivity()).balanceState = balanceState;
            }

            RSOC = baseInfoCMDEntity.RSOC;
            bleTimeHandler.sendEmptyMessage(MSG_UPDATE_UI);
        }

        @Override
        public void fail(GrenergyBMSCommandEntityGrenergy bmsCommand, int startFlag) {

            // A failed read still posts MSG_UPDATE_UI, so polling goes on and the screen is
            // redrawn with the previous values.
            bleTimeHandler.sendEmptyMessage(MSG_UPDATE_UI);
        }
    };

    private GrenergyICMDResponse voltageResponse = new GrenergyICMDResponse() {
        @Override
        public void success(GrenergyBMSCommandEntityGrenergy grenergybmsCommand, int startFlag) {
            // Only stored; setUIDatas reads the list straight from batteryVoltageCMDEntity.
            mVoltageList = batteryVoltageCMDEntity.getVoltageList();
        }

        @Override
        public void fail(GrenergyBMSCommandEntityGrenergy bmsCommand, int startFlag) {

        }
    };

    private GrenergyICMDResponse paramsResponse = new GrenergyICMDResponse() {
        @Override
        public void success(GrenergyBMSCommandEntityGrenergy grenergybmsCommand, int startFlag) {
            GrenergyBMSParamsCMDEntityGrenergy bmsCommand = (GrenergyBMSParamsCMDEntityGrenergy) grenergybmsCommand;
            // The id is the big-endian value of bytes 0–1. For 0x75, MSG_BATTERYINFO_CMD is
            // posted, and the handler decodes batteryInfoCMD.returnContent rather than this
            // bmsCommand; any other id is only logged.
            int id = (((bmsCommand.returnContent[0] & 0xff) << 8) + (bmsCommand.returnContent[1] & 0xff));
            Log.i(TAG, "params return :" + (bmsCommand.cmdStart) + "   " + id + "  " + HexConvertGrenergy.byte2HexStr(bmsCommand.returnContent, bmsCommand.returnContent.length));
            if (id == 0x75) {
                bleTimeHandler.sendEmptyMessage(MSG_BATTERYINFO_CMD);
            }
        }

        @Override
        public void fail(GrenergyBMSCommandEntityGrenergy bmsCommand, int startFlag) {

        }
    };
}
