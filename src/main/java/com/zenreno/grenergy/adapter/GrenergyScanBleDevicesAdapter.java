/*
 * Backs a scan screen for Bluetooth LE devices. Each row shows a device's name, MAC, a signal line
 * built from RSSI, a check box, and a button that connects or disconnects. Devices enter through
 * addDevice, which tags each one by whether its MAC matches one loaded from the local store by
 * notifyLocalDevice; that call has to run first for the tag to be set. addDevice and removeDevice
 * change the list without redrawing, while the clear methods and notifyData redraw. notifyData
 * filters by name or MAC and keeps the unfiltered list in tempList until the keyword is emptied.
 */
package com.zenreno.grenergy.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenreno.grenergy.R;
import com.zenreno.grenergy.db.BleDeviceController;
import com.zenreno.grenergy.db.BleDeviceListBean;
import com.zenreno.grenergy.entity.ScanBleDevicesBeanGrenergy;
import com.zenreno.grenergy.util.BluetoothUtil_V1;
import com.zenreno.grenergy.util.LogUtils;
import com.clj.fastble.BleManager;
import com.clj.fastble.data.BleDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * 扫描界面adapter
 */
public class GrenergyScanBleDevicesAdapter extends RecyclerView.Adapter<GrenergyScanBleDevicesAdapter.AdapterViewHolder> {

    /**
     * Used for resources and for the local-store lookup. With a null context, addDevice skips the
     * local-MAC check, and rows skip the connect-button styling and the signal text.
     */
    private Context mContext;
    // 数据集合适配器内共有一份
    private List<ScanBleDevicesBeanGrenergy> mListData;
    /**
     * Holds a snapshot of the full list while a filter is active. An empty snapshot means no
     * filter. Only the two-argument constructor creates it, and notifyData needs it. addDevice and
     * removeDevice keep it in step with the list.
     */
    private ArrayList<ScanBleDevicesBeanGrenergy> tempList;
    private OnDeviceClickListener mListener;
    /**
     * MAC entries loaded from the local store by notifyLocalDevice, which addDevice compares
     * against.
     */
    List<BleDeviceListBean> listLocalBle = new ArrayList<>();


    /**
     * With this constructor the list and the filter snapshot both start as null. getDataList
     * creates the list on demand; the other list methods use mListData directly.
     */
    public GrenergyScanBleDevicesAdapter(Context mContext) {
        this.mContext = mContext;
    }

    public GrenergyScanBleDevicesAdapter(List<ScanBleDevicesBeanGrenergy> mListData, Context mContext) {
        this.mListData = mListData;
        this.mContext = mContext;
        tempList = new ArrayList<>();
    }

    /**
     * Creates an empty list if none is held, so the result is never null. Adds to the returned
     * list go straight into the adapter's data.
     */
    public List<ScanBleDevicesBeanGrenergy> getDataList() {
        if (mListData == null) {
            mListData = new ArrayList<>();
        }
        return mListData;
    }

    /**
     * The only redraw comes from clear, which runs before the new entries are added. tempList is
     * left as it was.
     */
    public void addDeviceList(List<ScanBleDevicesBeanGrenergy> list) {
        clear();
        mListData.addAll(list);
    }

    public void notifyLocalDevice() {
        LogUtils.i("---db-mac:", "刷新");
        listLocalBle.clear();
        // Reads every stored device through the controller with the application context. Because
        // the old entries were cleared first, this replaces them rather than appending.
        List<BleDeviceListBean> list = BleDeviceController.getInstance(mContext.getApplicationContext()).searchAll();
        listLocalBle.addAll(list);
        for (int i = 0; i < listLocalBle.size(); i++) {
            LogUtils.i("---db-mac:", listLocalBle.get(i).getBleMacAddress() + "===" + listLocalBle.get(i).getBleName());
        }
    }

    /**
     * 添加设备
     *
     * @param device
     */
    public void addDevice(BleDevice device) {
        //防止重复添加
        removeDevice(device);
        // Set to true when any stored MAC equals the device's MAC after trimming, ignoring case.
        // For example, a stored "ab:cd:ef:01:23:45 " matches a scanned "AB:CD:EF:01:23:45".
        boolean isLocalBle = false;
        if (mContext != null) {
            for (int i = 0; i < listLocalBle.size(); i++) {
                LogUtils.i("---scan-ad:", device.getMac() + ">>===>>" + i + "____" + listLocalBle.get(i).getBleMacAddress());
                try {
                    // A null or empty MAC on either side is skipped rather than compared.
                    if (listLocalBle.get(i).getBleMacAddress() != null && device != null &&
                            !TextUtils.isEmpty(listLocalBle.get(i).getBleMacAddress()) &&
                            !TextUtils.isEmpty(device.getMac())) {
                        if (listLocalBle.get(i).getBleMacAddress().trim().equalsIgnoreCase(device.getMac().trim())) {
                            isLocalBle = true;
                            LogUtils.i("---scan-ad:" + listLocalBle.size(), device.getMac() + "=======>>>" + listLocalBle.get(i).toString());
                        }
                    }
                } catch (Exception ex) {
                    // An exception while comparing resets the flag to false, even if an earlier
                    // entry had matched.
                    isLocalBle = false;
                    LogUtils.i("---scan-ad:", device.getMac() + "====error===>>>" + listLocalBle.get(i).toString() + ex.getMessage());

                }

            }
        }
        LogUtils.i("---scan-ad:" + listLocalBle.size(), isLocalBle + ">>>>=======>>>" + device.getMac());
        // New devices go in at index 0, so the most recently seen device is listed first.
        mListData.add(0, new ScanBleDevicesBeanGrenergy(isLocalBle, device));
        // While a filter is active, the snapshot it runs over and is restored from gets it too.
        if (tempList != null && !tempList.isEmpty()) {
            tempList.add(0, mListData.get(0));
        }
    }

    /**
     * 移除数据
     *
     * @param device
     */
    public void removeDevice(BleDevice device) {
        // Entries match on getKey, in the list and in the filter's snapshot. Because addDevice
        // removes before inserting, each key is expected only once. Nothing is redrawn here.
        for (int i = 0; i < mListData.size(); i++) {
            ScanBleDevicesBeanGrenergy deviceBean = mListData.get(i);
            if (device.getKey().equals(deviceBean.getBleDevice().getKey())) {
                mListData.remove(i);
            }
        }
        for (int i = 0; tempList != null && i < tempList.size(); i++) {
            if (device.getKey().equals(tempList.get(i).getBleDevice().getKey())) {
                tempList.remove(i);
            }
        }
    }

    /**
     * 移除 已连接设备
     *
     */
    public void clearConnectedDevice() {
        // Removing at i shifts the next entry into i, so i-- makes the loop look at that slot
        // again. Without it, a connected device directly after another would be passed over.
        for (int i = 0; i < mListData.size(); i++) {
            ScanBleDevicesBeanGrenergy deviceBean = mListData.get(i);
            // Connection state comes from BleManager at call time, not from any flag stored in the
            // bean.
            if (BleManager.getInstance().isConnected(deviceBean.getBleDevice())) {
                mListData.remove(i);
                i--;
            }
        }
        notifyDataSetChanged();

    }

    /**
     * 移除 已扫描设备
     *
     */
    public void clearScanDevice() {
        // Keeps only the devices BleManager reports as connected, the reverse of
        // clearConnectedDevice, using the same i-- step after each removal.
        for (int i = 0; i < mListData.size(); i++) {
            ScanBleDevicesBeanGrenergy deviceBean = mListData.get(i);
            if (!BleManager.getInstance().isConnected(deviceBean.getBleDevice())) {
                mListData.remove(i);
                i--;
            }
        }
        notifyDataSetChanged();

    }

    /**
     * 清空数据
     */
    public void clear() {
        // Empties only the shown list. tempList keeps its snapshot, so a later empty keyword in
        // notifyData restores the entries held there.
        mListData.clear();
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        //有数据才显示listData.size
        return mListData == null ? 0 : mListData.size();
    }


    @NonNull
    @Override
    public AdapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grenergy_v2_item_scan_ble, parent, false);
        return new AdapterViewHolder(view);
    }

    /**
     * Called with each new search text. The first non-empty keyword saves the full list into
     * tempList. Later keywords filter from that saved copy, not from the already filtered list, so
     * the filter can both narrow and widen. For example, with devices named Grid and Grow, "Gr"
     * keeps both, "Gri" keeps only Grid, and "" brings both back.
     */
    public void notifyData(String keyword) {
        //过滤条件
        if (TextUtils.isEmpty(keyword)) {

            // With no filter active there is nothing to restore, so no redraw happens.
            if (!tempList.isEmpty()) {
                mListData.clear();
                mListData.addAll(tempList);
                notifyDataSetChanged();
                // Clearing the snapshot after the copy marks the filter as off, so the next
                // keyword takes a fresh snapshot.
                tempList.clear();
            }
        } else {
            //筛选
            if (tempList.isEmpty()) {
                tempList.addAll(mListData);
            }

            mListData.clear();

            for (ScanBleDevicesBeanGrenergy deviceBean : tempList) {
                // && binds tighter than ||, so a device passes if its non-empty name contains keyword
                // or its MAC contains it. Matching is case-sensitive.
                if (!TextUtils.isEmpty(deviceBean.getBleDevice().getName()) && deviceBean.getBleDevice().getName().contains(keyword) || deviceBean.getBleDevice().getMac().contains(keyword)) {
                    mListData.add(deviceBean);
                }

            }
            notifyDataSetChanged();
        }
    }


    @Override
    public void onBindViewHolder(@NonNull GrenergyScanBleDevicesAdapter.AdapterViewHolder holder, final int position) {
        // Declared final so the listeners below capture this row's device.
        final BleDevice bleDevice = mListData.get(position).getBleDevice();
        //蓝牙名字
        holder.tvItemScanBleName.setText(TextUtils.isEmpty(bleDevice.getName()) ? "" : bleDevice.getName());
        //蓝牙mac
        holder.tvItemScanBleMac.setText(!TextUtils.isEmpty(bleDevice.getMac()) ? bleDevice.getMac() : "");
        //是否连接
        final boolean isConnected = BluetoothUtil_V1.getInstance().isBleConnected() && BleManager.getInstance().isConnected(bleDevice);

        //选中框状态
        holder.checkScanBle.setChecked(mListData.get(position).isCheckState());
        // The setChecked call above still fires the listener left from the row's previous binding.
        // That change does not come from a press, so isPressed is false and the guard drops it;
        // only a user's touch gets through.
        holder.checkScanBle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!buttonView.isPressed()) {
                    return;
                }
                if (mListener != null) {
                    mListener.onClickCheckBluetooth(buttonView, position, isChecked, bleDevice);
                }
            }
        });

        // Without a context, the button keeps whatever text and style the recycled view already
        // had, and the signal line is not set.
        if (mContext != null) {
            // A device counts as connected only when isBleConnected on BluetoothUtil_V1 and
            // BleManager both report it. The button's text, colour and background switch between
            // the two states to match.
            if (!isConnected) {
                holder.tvItemScanConnect.setText(mContext.getResources().getString(R.string.txt_ble_connect_ok));
                holder.tvItemScanConnect.setTextColor(mContext.getResources().getColor(R.color.white));
                holder.tvItemScanConnect.setBackground(mContext.getResources().getDrawable(R.drawable.grenergy_shape_devices_blue));
            } else {
                holder.tvItemScanConnect.setText(mContext.getResources().getString(R.string.txt_ble_connect_no));
                holder.tvItemScanConnect.setTextColor(mContext.getResources().getColor(R.color.base_blue));
                holder.tvItemScanConnect.setBackground(mContext.getResources().getDrawable(R.drawable.grenergy_shape_stroke_blue_radius_180dp));
            }
            //设备信号强度
            StringBuffer rssi = new StringBuffer("RSSI:");
            rssi.append(bleDevice.getRssi()).append("db ");
            // The bands are: -65 dB and above is strong, from -75 up to below -65 is middle, and
            // from -85 up to below -75 is weak. Anything lower is very weak. For example, an RSSI
            // of -70 gives "RSSI:-70db " followed by the middle text.
            if (bleDevice.getRssi() >= -65) {
                rssi.append(mContext.getString(R.string.txt_signal_strong)).append(" ");
            } else if (bleDevice.getRssi() >= -75 && bleDevice.getRssi() < -65) {
                rssi.append(mContext.getString(R.string.txt_signal_middle)).append(" ");
            } else if (bleDevice.getRssi() >= -85 && bleDevice.getRssi() < -75) {
                rssi.append(mContext.getString(R.string.txt_signal_weak)).append(" ");
            } else {
                rssi.append(mContext.getString(R.string.txt_signal_vweak)).append(" ");
            }
            holder.tvItemScanBleSignal.setText(rssi.toString());
        }
        // isConnected is fixed at bind time, so a tap calls onConnect or onDisConnect according to
        // the state when the row was last drawn.
        holder.tvItemScanConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    if (!isConnected)
                        mListener.onConnect(bleDevice, position);
                    else
                        mListener.onDisConnect(bleDevice, position);
                }
            }
        });
    }

    /**
     * Uses the position as the id, so an id names a slot in the list rather than a particular
     * device.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    public class AdapterViewHolder extends RecyclerView.ViewHolder {
        private CheckBox checkScanBle;
        private TextView tvItemScanBleName;
        private TextView tvItemScanBleMac;
        private TextView tvItemScanBleSignal;
        private TextView tvItemScanConnect;


        public AdapterViewHolder(@NonNull View itemView) {
            super(itemView);
            checkScanBle = itemView.findViewById(R.id.check_scan_ble);
            tvItemScanBleName = itemView.findViewById(R.id.tv_item_scan_ble_name);
            tvItemScanBleMac = itemView.findViewById(R.id.tv_item_scan_ble_mac);
            tvItemScanBleSignal = itemView.findViewById(R.id.tv_item_scan_ble_signal);
            tvItemScanConnect = itemView.findViewById(R.id.tv_item_scan_connect);
        }


    }

    public interface OnDeviceClickListener {
        void onClickCheckBluetooth(View v, int position, boolean isChecked, BleDevice device);

        void onConnect(BleDevice device, int position);

        void onDisConnect(BleDevice device, int position);
    }

    /**
     * Replaces any earlier listener. A null listener turns row events into no-ops.
     */
    public void setOnDeviceClickListener(OnDeviceClickListener listener) {
        this.mListener = listener;
    }

}
