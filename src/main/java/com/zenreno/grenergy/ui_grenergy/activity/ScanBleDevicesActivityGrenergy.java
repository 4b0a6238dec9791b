/*
 * Lists nearby BLE devices so the user can connect to one, filter the list by text, and mark
 * devices to keep in a local database. initTheData wires the listeners and adapter and calls
 * checkPermissions. Each granted scan permission passes through onPermissionGranted to
 * startSearchScanRule, which installs a BleManager scan rule, and then to startScan, whose
 * callbacks fill the MAC-keyed BleUtils.bleList map and the adapter. The adapter's onConnect
 * callback calls connectBle. bleGattCallback then records the device in BluetoothUtil_V1, saves it
 * to SPUtils, opens notifications and starts MainV2ActivityGrenergy. The isGoScanCode and
 * isConnecting flags gate scanning and connecting across these callbacks.
 */
package com.zenreno.grenergy.ui_grenergy.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenreno.grenergy.R;
import com.zenreno.grenergy.adapter.GrenergyScanBleDevicesAdapter;
import com.zenreno.grenergy.db.BleDeviceController;
import com.zenreno.grenergy.db.BleDeviceListBean;
import com.zenreno.grenergy.entity.ScanBleDevicesBeanGrenergy;
import com.zenreno.grenergy.eventbus.EventBusMsgGrenergy;
import com.zenreno.grenergy.ui_grenergy.base.BaseActivity;
import com.zenreno.grenergy.util.BleUtils;
import com.zenreno.grenergy.util.BluetoothUtil_V1;
import com.zenreno.grenergy.util.SPUtils;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

/**
 * Scan and connection state is split between this screen's flags and shared singletons
 * (BleManager, BluetoothUtil_V1, SPUtils) plus the static BleUtils.bleList, so work done here is
 * visible to other code using them.
 */
public class ScanBleDevicesActivityGrenergy extends BaseActivity {
    /**
     * Also copied into BluetoothUtil_V1.QueueTag by initTheData.
     */
    private static final String TAG = ScanBleDevicesActivityGrenergy.class.getCanonicalName();
    private RecyclerView listviewScanBle;
    private GrenergyScanBleDevicesAdapter grenergyScanBleDevicesAdapter;
    /**
     * Handed to the adapter's constructor, and onClickCheckBluetooth sets check state on it by
     * adapter position, so positions here and in the adapter must line up.
     */
    private List<ScanBleDevicesBeanGrenergy> scanBleDevicesBeanGrenergyList=new ArrayList<>();

    /**
     * true 是扫描到二维码去扫描的信息，false 是正常扫描到的信息
     */
    public static String KEY_isGoScanCode="is_go_scan_code";
    /**
     * true 是扫描到二维码去扫描的信息，false 是正常扫描到的信息
     */
    private boolean isGoScanCode=false;
    /**
     * Set by connectBle and cleared by each bleGattCallback outcome (fail, success, disconnect)
     * and by connectBle's catch. While it is true, further connectBle calls return at once and
     * onScanFinished leaves the loading indicator up.
     */
    private boolean isConnecting=false;

    private FrameLayout flTopBack;
    private ImageView ivTopBack;
    private ImageView ivTopTitleSearch;
    private FrameLayout flTopBack2;
    private ImageView ivTopBack2;
    private EditText edtSearch;
    private TextView tvTopSearch;
    private SwipeRefreshLayout swRefresh;
    /**搜索的类型*/
    private String searchValue="";
    /** Search text is matched against the MAC and the name, as the list's filter does. */
    private boolean isSearchMac=true;
    /**
     * Neither flag is reassigned in this class, so every filter below tries the MAC test first and
     * then the name test.
     */
    private boolean isSearchName=true;

    private RelativeLayout llyTopTitleBg1;
    private LinearLayout llyTopTitleBg2;
    /**
     * Passed to every scan rule built by startSearchScanRule as its service filter.
     */
    private UUID[] serviceUuids = {
            UUID.fromString("0000ff00-0000-1000-8000-00805f9b34fb")
    };
    /**
     * Request code for the location settings screen; onActivityResult rechecks GPS when it comes
     * back.
     */
    private static final int REQUEST_CODE_OPEN_GPS = 1;
    /**
     * Used for every request from checkPermissions, including the Bluetooth permissions on Android
     * 12 and later.
     */
    private static final int REQUEST_CODE_PERMISSION_LOCATION = 2;
    @Override
    protected int attachLayoutRes() {
        return R.layout.grenergy_v2_activity_scan_ble;
    }

    @Override
    protected void onCreateBefore(Bundle savedInstanceState) {
        super.onCreateBefore(savedInstanceState);
        // Later reset to false by closing search, by the search button and by pull-to-refresh,
        // which lets startScan and showConnectedDevice run again.
        isGoScanCode = getIntent().getBooleanExtra(KEY_isGoScanCode,false);
    }

    @Override
    protected void initTheView(Bundle savedInstanceState) {
        llyTopTitleBg1 = findViewById(R.id.lly_top_title_bg1);
        flTopBack = findViewById(R.id.fl_top_back);
        ivTopBack = findViewById(R.id.iv_top_back);
        ivTopTitleSearch = findViewById(R.id.iv_top_title_search);
        llyTopTitleBg2 = findViewById(R.id.lly_top_title_bg2);
        flTopBack2 = findViewById(R.id.fl_top_back2);
        ivTopBack2 = findViewById(R.id.iv_top_back2);
        edtSearch = findViewById(R.id.edt_search_input);
        tvTopSearch = findViewById(R.id.tv_top_search);

        listviewScanBle = findViewById(R.id.listview_scan_ble);
        listviewScanBle.setLayoutManager(new LinearLayoutManager(getActivity()));
        swRefresh = findViewById(R.id.sw_refresh);
        swRefresh.setColorSchemeColors(getResources().getColor(R.color.text_blue_1));
        // Filters the adapter on each keystroke. The adapter exists by then because initTheData
        // creates it. The emptiness test runs on the untrimmed text: typing two spaces passes ""
        // after trim, not null.
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(TextUtils.isEmpty(s.toString())){
                    grenergyScanBleDevicesAdapter.notifyData(null);
                }else{
                    grenergyScanBleDevicesAdapter.notifyData(s.toString().trim());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For any key this still passes the event to super after the back-key case has opened the
        // main screen and finished this one.
        switch (keyCode){
            case KeyEvent.KEYCODE_BACK:
                startActivity(new Intent(getActivity(),MainV2ActivityGrenergy.class));
                finishActivity();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initListener(){
        // Swaps to the search bar. onPermissionGranted later checks this bar's visibility to
        // decide whether the typed text feeds the scan rule.
        ivTopTitleSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llyTopTitleBg1.setVisibility(View.GONE);
                llyTopTitleBg2.setVisibility(View.VISIBLE);
            }
        });
        flTopBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(),MainV2ActivityGrenergy.class));
                finishActivity();
            }
        });
        // Clearing the text fires the watcher, which passes null and resets the adapter's filter.
        flTopBack2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isGoScanCode=false;
                llyTopTitleBg2.setVisibility(View.GONE);
                llyTopTitleBg1.setVisibility(View.VISIBLE);
                edtSearch.setText("");
            }
        });
        // Clearing isGoScanCode first lets startScan run. The typed text then filters results in
        // the scan callbacks, not in the scan rule, because the rule only uses it when
        // isGoScanCode is true.
        tvTopSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isGoScanCode=false;
                checkPermissions();
            }
        });
    }

    @Override
    protected void initTheData() {
        BluetoothUtil_V1.QueueTag = TAG;
        // If isGoScanCode were true with this value, the MAC pattern in startSearchScanRule fails
        // (the string has no colons), so it would be set as a device-name filter.
        searchValue="0000ff00-0000-1000-8000-00805f9b34fb";

        initListener();
        // Runs before the adapter exists. The scan callbacks it can start check for a null adapter
        // before touching it.
        checkPermissions();

        scanBleDevicesBeanGrenergyList.clear();

        grenergyScanBleDevicesAdapter = new GrenergyScanBleDevicesAdapter(scanBleDevicesBeanGrenergyList,getActivity());
        grenergyScanBleDevicesAdapter.setOnDeviceClickListener(new GrenergyScanBleDevicesAdapter.OnDeviceClickListener() {
            @Override
            public void onConnect(BleDevice bleDevice,int indexId) {
                if (BluetoothUtil_V1.getInstance().getBleDevice()==null){
                    if (!BleManager.getInstance().isConnected(bleDevice)) {
                        BleManager.getInstance().cancelScan();
                        connectBle(bleDevice, "");
                    }
                }else{
                    showDefaultMsg(getResources().getString(R.string.txt_connect_already));
                }
            }

            @Override
            public void onDisConnect(BleDevice bleDevice, int indexId) {
                if (BleManager.getInstance().isConnected(bleDevice)) {
                    BleManager.getInstance().disconnect(bleDevice);
                    BluetoothUtil_V1.getInstance().setBleDevice(null);
                    if(grenergyScanBleDevicesAdapter!=null){
                        grenergyScanBleDevicesAdapter.notifyItemChanged(indexId);
                    }
                    EventBus.getDefault().post(new EventBusMsgGrenergy(4, "", null));
                }
            }

            @Override
            public void onClickCheckBluetooth(View v, int position, boolean checkState, BleDevice bleDevice) {
                // The list and adapter are updated before the database write, so the UI reflects
                // the tap even if the write fails.
                scanBleDevicesBeanGrenergyList.get(position).setCheckState(checkState);
                grenergyScanBleDevicesAdapter.notifyLocalDevice();
                if(checkState){
                    //添加选中的蓝牙设备到数据库里（要防止重复添加）
                    BleDeviceListBean bleDeviceListBean = new BleDeviceListBean(TextUtils.isEmpty(bleDevice.getMac())?bleDevice.getMac():bleDevice.getMac().trim(), TextUtils.isEmpty(bleDevice.getName())?bleDevice.getName():bleDevice.getName().trim());
                    BleDeviceController.getInstance(getActivity().getApplicationContext()).insertOrReplace(bleDeviceListBean);
                }else{
                    // Deletes by the same trimmed MAC used on insert, so unchecking finds the row
                    // written by checking.
                    BleDeviceController.getInstance(getActivity().getApplicationContext()).delete(TextUtils.isEmpty(bleDevice.getMac())?bleDevice.getMac():bleDevice.getMac().trim());
                }
            }
        });
        listviewScanBle.setAdapter(grenergyScanBleDevicesAdapter);
        swRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isGoScanCode=false;
                checkPermissions();
                grenergyScanBleDevicesAdapter.notifyLocalDevice();
                grenergyScanBleDevicesAdapter.notifyDataSetChanged();
                swRefresh.setRefreshing(false);
            }
        });
    }

    /**
     * The parameter shadows the searchValue field. The rule always carries the service UUID
     * filter, auto-connect off and a timeout. Only when isGoScanCode is set does the value narrow
     * it further: "aa:BB:01:23:45:67" matches the pattern and filters by MAC, while
     * "aa-bb-01-23-45-67" fails it and filters by name.
     */
    private void startSearchScanRule(String searchValue){
        BleScanRuleConfig scanRuleConfig = null;
        BleScanRuleConfig.Builder scanRuleBuilder = new BleScanRuleConfig.Builder();
        // 4 * 1000 = 4000 ms, after which the scan ends and onScanFinished runs.
        scanRuleBuilder.setServiceUuids(serviceUuids).setAutoConnect(false).setScanTimeOut(4*1000);
        if(isGoScanCode){//扫描二维码获取
            //判断connectValue 是 mac 还是name;
            boolean isMac = Pattern.matches("^([0-9a-fA-F]{2}:){5}[0-9a-fA-F]{2}$", searchValue);
            if(isMac){
                scanRuleBuilder.setDeviceMac(searchValue);
            }else{
                scanRuleBuilder.setDeviceName(true,searchValue);
            }
        }
        scanRuleConfig = scanRuleBuilder.build();
        // The rule is stored in the BleManager singleton and applies to the next scan, so it must
        // be set before startScan.
        BleManager.getInstance().initScanRule(scanRuleConfig);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the connected-device rows each time the screen returns to the foreground.
        showConnectedDevice();
    }

    /**
     * Skipped while isGoScanCode is set. It drops the adapter's connected entries and re-adds each
     * device BleManager reports connected, applying the same search filter as onScanning. For
     * example, search "AB:12" keeps address "00:AB:12:34:56:78". Kept devices are also stored in
     * bleList by MAC.
     */
    private void showConnectedDevice(){
        if(!isGoScanCode){
            List<BleDevice> deviceList = BleManager.getInstance().getAllConnectedDevice();
            String strSearch = edtSearch.getText().toString().trim();
            if (grenergyScanBleDevicesAdapter!=null) {
                if (deviceList != null){
                    //显示已连接的设备
                    grenergyScanBleDevicesAdapter.clearConnectedDevice();
                    for (int i=0;i<deviceList.size();i++){
                        if(!TextUtils.isEmpty(strSearch)){
                            if(isSearchMac&& !TextUtils.isEmpty(deviceList.get(i).getDevice().getAddress()) && deviceList.get(i).getDevice().getAddress().contains(strSearch)){
                                BleUtils.bleList.put(deviceList.get(i).getMac(),deviceList.get(i));
                                grenergyScanBleDevicesAdapter.addDevice(deviceList.get(i));
                            }else if(isSearchName && !TextUtils.isEmpty(deviceList.get(i).getDevice().getName()) && deviceList.get(i).getDevice().getName().contains(strSearch)){
                                BleUtils.bleList.put(deviceList.get(i).getMac(),deviceList.get(i));
                                grenergyScanBleDevicesAdapter.addDevice(deviceList.get(i));
                            }
                        }else{
                            BleUtils.bleList.put(deviceList.get(i).getMac(),deviceList.get(i));
                            grenergyScanBleDevicesAdapter.addDevice(deviceList.get(i));
                        }
                    }
                    grenergyScanBleDevicesAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Does nothing while isGoScanCode is set. Results arrive through the callbacks below, under
     * the rule installed by startSearchScanRule.
     */
    private void startScan(){
        if(!isGoScanCode){
            BleManager.getInstance().scan(new BleScanCallback() {
                @Override
                public void onScanStarted(boolean success) {
                    // Empties bleList and the adapter for the new scan, then puts back the
                    // currently connected devices so they stay listed. The loading indicator
                    // appears only if the scan actually started.
                    BleUtils.bleList.clear();
                    if (grenergyScanBleDevicesAdapter != null) {
                        grenergyScanBleDevicesAdapter.clear();
                        grenergyScanBleDevicesAdapter.notifyLocalDevice();
                        grenergyScanBleDevicesAdapter.notifyDataSetChanged();

                        if (BluetoothUtil_V1.getInstance().isBleConnected()) { // 若当前连接设备不为null
                            List<BleDevice> deviceList = BleManager.getInstance().getAllConnectedDevice();
                            for (BleDevice bleDevice : deviceList) {
                                grenergyScanBleDevicesAdapter.addDevice(bleDevice);
                                BleUtils.bleList.put(bleDevice.getMac(),bleDevice);
                            }
                        }
                    }
                    if (success) {
                        showTheLoading();
                    }
                }

                @Override
                public void onLeScan(BleDevice bleDevice) {
                    super.onLeScan(bleDevice);
                }

                @Override
                public void onScanning(BleDevice result) {
                    if (grenergyScanBleDevicesAdapter != null) {
                        String strSearch = edtSearch.getText().toString().trim();
                        if(!TextUtils.isEmpty(strSearch)){
                            if(isSearchMac&& !TextUtils.isEmpty(result.getDevice().getAddress()) && result.getDevice().getAddress().contains(strSearch)){
                                BleUtils.bleList.put(result.getMac(),result);
                                grenergyScanBleDevicesAdapter.addDevice(result);
                            }else if(isSearchName && !TextUtils.isEmpty(result.getDevice().getName()) && result.getName().contains(strSearch)){
                                BleUtils.bleList.put(result.getMac(),result);
                                grenergyScanBleDevicesAdapter.addDevice(result);
                            }
                        }else{
                            BleUtils.bleList.put(result.getMac(),result);
                            grenergyScanBleDevicesAdapter.addDevice(result);
                        }
                        grenergyScanBleDevicesAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onScanFinished(List<BleDevice> scanResultList) {
                    // When a connection began during the scan, its loading indicator is left up
                    // for bleGattCallback to hide.
                    if(!isConnecting){
                        hideTheLoading();
                    }
                    if (grenergyScanBleDevicesAdapter != null) {
                        // scan finished, 若当前连接设备不为null
                        if (BluetoothUtil_V1.getInstance().isBleConnected()) {
                            BleUtils.bleList.put(BluetoothUtil_V1.getInstance().getBleDevice().getMac(),BluetoothUtil_V1.getInstance().getBleDevice());
                            grenergyScanBleDevicesAdapter.addDevice(BluetoothUtil_V1.getInstance().getBleDevice());
                        } else if (!TextUtils.isEmpty(SPUtils.getInstance().getString("BluetoothMac")) && BluetoothUtil_V1.isCanAutoConnect) { // ble 不处于连接状态的情况下
                            // 自动连接蓝牙
                            connectBle(null,SPUtils.getInstance().getString("BluetoothMac"));
                        }
                        grenergyScanBleDevicesAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * Shared by both connectBle overloads, so these handlers serve taps and auto-connects alike.
     */
    BleGattCallback bleGattCallback = new BleGattCallback() {
        @Override
        public void onStartConnect() {
        }

        @Override
        public void onConnectFail(BleDevice bleDevice, BleException exception) {
            isConnecting=false;
            hideTheLoading();
            showDefaultMsg(getString(R.string.connect_fail));
            // Clears BluetoothUtil_V1's device only when one is held and the failing MAC contains
            // its MAC.
            if (BluetoothUtil_V1.getInstance().isBleConnected() && bleDevice.getMac().contains(BluetoothUtil_V1.getInstance().getBleDevice().getMac())) {
                BluetoothUtil_V1.getInstance().setBleDevice(null);
            }
        }

        @Override
        public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
            // Stores the device first so later readers of BluetoothUtil_V1 see it. The next line
            // appends the current queue length to TestLine.
            BluetoothUtil_V1.getInstance().setBleDevice(bleDevice);
            BluetoothUtil_V1.TestLine.append("当前队列长度--"+BluetoothUtil_V1.mDataQueue.size()+"\n");

            BluetoothUtil_V1.isCanAutoConnect = false;

            //把连接成功的东西存放到sp 对象里
            Gson gson = new Gson();
            // The JSON, name and MAC are saved under separate keys; "BluetoothMac" is the key
            // onScanFinished reads for auto-connect.
            String jsonStr = gson.toJson(bleDevice);
            SPUtils.getInstance().put("Bluetoothdevice",jsonStr);
            SPUtils.getInstance().put("BluetoothName",bleDevice.getName());
            SPUtils.getInstance().put("BluetoothMac",bleDevice.getMac());
            if (grenergyScanBleDevicesAdapter!=null) {
                String strSearch = edtSearch.getText().toString().trim();
                // This filter uses contentEquals, an exact match, unlike the contains tests
                // elsewhere. With search "AB", a device at "00:AB:12:34:56:78" is not added here,
                // though onScanning would list it.
                if(!TextUtils.isEmpty(strSearch)){
                    if(isSearchMac&& !TextUtils.isEmpty(bleDevice.getDevice().getAddress()) && bleDevice.getDevice().getAddress().contentEquals(strSearch)){
                        grenergyScanBleDevicesAdapter.addDevice(bleDevice);
                        BleUtils.bleList.put(bleDevice.getMac(),bleDevice);
                    }else if(isSearchName && !TextUtils.isEmpty(bleDevice.getDevice().getName()) && bleDevice.getName().contentEquals(strSearch)){
                        grenergyScanBleDevicesAdapter.addDevice(bleDevice);
                        BleUtils.bleList.put(bleDevice.getMac(),bleDevice);
                    }
                }else{
                    grenergyScanBleDevicesAdapter.addDevice(bleDevice);
                    BleUtils.bleList.put(bleDevice.getMac(),bleDevice);
                }
                grenergyScanBleDevicesAdapter.notifyDataSetChanged();
            }

            // Notifications are opened only after the device is stored in BluetoothUtil_V1.
            // isConnecting is then cleared so a later connectBle can proceed.
            BluetoothUtil_V1.getInstance().openNotify(bleDevice);
            isConnecting=false;

            Log.d(TAG, "ble connected!");
            hideTheLoading();
            // Opens the main screen without finishing this one.
            startActivity(new Intent(getActivity(),MainV2ActivityGrenergy.class));
        }

        @Override
        public void onDisConnected(boolean isActiveDisConnected, BleDevice bleDevice, BluetoothGatt gatt, int status) {
            // Each disconnect resets the connecting state and forgets BluetoothUtil_V1's device
            // before the message branch runs.
            isConnecting=false;
            hideTheLoading();
            BluetoothUtil_V1.getInstance().setBleDevice(null);
            if (grenergyScanBleDevicesAdapter!=null) {
                grenergyScanBleDevicesAdapter.notifyDataSetChanged();
            }

            // An active disconnect only shows a message. Any other disconnect shows a message and
            // posts event 10001 with "{}": MainV2 opens a fresh scan list, which rescans (a scan
            // started here as well would keep that list's scan from starting).
            if (isActiveDisConnected) {
                showDefaultMsg(getString(R.string.active_disconnected));
                Log.i(TAG, "ble disconnect");
            } else {
                showDefaultMsg(getString(R.string.txt_no_connect_ble));

                //发送断开连接的信息
                EventBusMsgGrenergy eventBusMsg = new EventBusMsgGrenergy(10001, "{}", null);
                EventBus.getDefault().post(eventBusMsg);
                Log.i(TAG, "ble disconnect-2 send msg");
            }
        }
    };

    /**
     * A tap passes the BleDevice with an empty MAC, and auto-connect passes null with a MAC. An
     * empty deviceMac selects the BleDevice overload, otherwise the MAC-string overload. A call
     * made while isConnecting is set is dropped, not queued.
     */
    private void connectBle(BleDevice bleDevice,String deviceMac) {
        if (isConnecting) {
            return;
        }
        isConnecting=true;
        showTheLoading();
        try {
            // A null deviceMac also counts as empty, so it takes the BleDevice overload as well.
            if (TextUtils.isEmpty(deviceMac)) {
                BleManager.getInstance().connect(bleDevice, bleGattCallback);
            } else if (!TextUtils.isEmpty(deviceMac)) {
                BleManager.getInstance().connect(deviceMac, bleGattCallback);
            }
        } catch (Exception e) {
            isConnecting=false;
            hideTheLoading();
            showDefaultMsg(getString(R.string.connect_fail));
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode,
                                                 @NonNull String[] permissions,
                                                 @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Handles only this screen's request code. Each granted permission goes through
        // onPermissionGranted, as in checkPermissions. Denied ones are ignored, so a denied scan
        // permission leaves no scan running.
        if (requestCode == REQUEST_CODE_PERMISSION_LOCATION) {
            if (grantResults.length > 0) {
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        onPermissionGranted(permissions[i]);
                    }
                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void checkPermissions() {
        if (!BleManager.getInstance().isBlueEnable()) {
            showDefaultMsg(getString(R.string.please_open_blue));
            return;
        }
        String[] permissions = new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};

        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            permissions = new String[]{
                    Manifest.permission.BLUETOOTH_CONNECT,
                    Manifest.permission.BLUETOOTH_ADVERTISE,
                    Manifest.permission.BLUETOOTH_SCAN
            };
        }

        List<String> permissionDeniedList = new ArrayList<>();
        for (String permission : permissions) {
            int permissionCheck = ContextCompat.checkSelfPermission(this, permission);
            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                onPermissionGranted(permission);
            } else {
                permissionDeniedList.add(permission);
            }
        }
        if (!permissionDeniedList.isEmpty()) {
            String[] deniedPermissions = permissionDeniedList.toArray(new String[permissionDeniedList.size()]);
            ActivityCompat.requestPermissions(this, deniedPermissions, REQUEST_CODE_PERMISSION_LOCATION);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void onPermissionGranted(String permission) {
        // the location permission (or BLUETOOTH_SCAN on Android 12+) starts the scan, after the GPS dialog when GPS is off;
        // the other permissions start nothing
        if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permission) && Build.VERSION.SDK_INT < Build.VERSION_CODES.S
                || Manifest.permission.BLUETOOTH_SCAN.equals(permission) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // On Android 12 and later the GPS check still applies, because the SDK is then above
            // M.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !checkGPSIsOpen()) {
                new android.app.AlertDialog.Builder(this)
                        .setTitle(R.string.notifyTitle)
                        .setMessage(R.string.gpsNotifyMsg)
                        .setNegativeButton(R.string.dialog_cancel,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Cancelling leaves the screen entirely.
                                        finish();
                                    }
                                })
                        .setPositiveButton(R.string.setting,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                        // The result returns to onActivityResult under
                                        // REQUEST_CODE_OPEN_GPS.
                                        startActivityForResult(intent, REQUEST_CODE_OPEN_GPS);
                                    }
                                })

                        .setCancelable(false)
                        .show();
            } else {
                // The typed text reaches the scan rule only when the search bar is showing and not
                // empty; otherwise searchValue is used. The rule applies the value only when
                // isGoScanCode is set.
                if(edtSearch!=null&&llyTopTitleBg2!=null &&llyTopTitleBg2.getVisibility()==View.VISIBLE){
                    startSearchScanRule(TextUtils.isEmpty(edtSearch.getText().toString())?searchValue:edtSearch.getText().toString());
                }else{
                    startSearchScanRule(searchValue);
                }
                startScan();
            }
        }
    }

    /**
     * A missing LocationManager counts as GPS off, which makes onPermissionGranted show the GPS
     * dialog.
     */
    private boolean checkGPSIsOpen() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null)
            return false;
        return locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // After the settings screen, the scan restarts only if GPS is now on, using searchValue
        // rather than any typed text. If GPS is still off, nothing happens and no dialog is shown
        // again.
        if (requestCode == REQUEST_CODE_OPEN_GPS) {
            if (checkGPSIsOpen()) {
                startSearchScanRule(searchValue);
                startScan();
            }
        }
    }
}
