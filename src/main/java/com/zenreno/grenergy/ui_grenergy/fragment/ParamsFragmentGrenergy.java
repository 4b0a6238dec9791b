/*
 * Shows a list of five BMS parameter categories and opens the matching settings screen when a row
 * is tapped. For four of the rows it picks either the "Old" or the current activity class from the
 * isOldVersion flag on BluetoothUtil_V1's base-info entity. initTheView must run before
 * initTheData, because initTheData attaches the adapter to params_list. After that, the rows are
 * rebuilt each time the fragment becomes visible and each time an authorization event with code
 * 122 arrives; that event's flag is also saved in SPUtils.
 */
package com.zenreno.grenergy.ui_grenergy.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenreno.grenergy.R;
import com.zenreno.grenergy.adapter.GrenergyParamsAdapter;
import com.zenreno.grenergy.app.ConstantGrenergy;
import com.zenreno.grenergy.entity.ParamsItemBeanGrenergy;
import com.zenreno.grenergy.eventbus.EventBusBMSMsgGrenergy;
import com.zenreno.grenergy.ui_grenergy.activity.BluetoothInfoActivityGrenergy;
import com.zenreno.grenergy.ui_grenergy.activity.CapacityVoltmeterActivityGrenergy;
import com.zenreno.grenergy.ui_grenergy.activity.CapacityVoltmeterOldActivityGrenergy;
import com.zenreno.grenergy.ui_grenergy.activity.ElectricSettingsActivityGrenergy;
import com.zenreno.grenergy.ui_grenergy.activity.ElectricSettingsOldActivityGrenergy;
import com.zenreno.grenergy.ui_grenergy.activity.ProtectParamsActivityGrenergy;
import com.zenreno.grenergy.ui_grenergy.activity.ProtectParamsOldActivityGrenergy;
import com.zenreno.grenergy.ui_grenergy.activity.TemperatureSettingsActivityGrenergy;
import com.zenreno.grenergy.ui_grenergy.activity.TemperatureSettingsOldActivityGrenergy;
import com.zenreno.grenergy.ui_grenergy.base.BaseLazyFragmentGrenergy;
import com.zenreno.grenergy.util.BluetoothUtil_V1;
import com.zenreno.grenergy.util.LogUtils;
import com.zenreno.grenergy.util.SPUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class ParamsFragmentGrenergy extends BaseLazyFragmentGrenergy {
    private static final String TAG = ParamsFragmentGrenergy.class.getName();
    private RecyclerView params_list;
    private GrenergyParamsAdapter grenergyParamsAdapter;
    /**
     * The adapter's initial contents. initDataList does not add to this list; it hands the adapter
     * a new list of its own.
     */
    private List<ParamsItemBeanGrenergy> listItemData = new ArrayList<>();
    /**
     * Icons are matched to titles by index in initDataList. Titles must never outnumber these
     * icons, or img[i] throws ArrayIndexOutOfBoundsException.
     */
    private int[] img = {R.mipmap.basic_information,
            R.mipmap.protect_param, R.mipmap.current_settings, R.mipmap.temperature_settings,
            R.mipmap.capacity_voltage, R.mipmap.system_setting};
    private RelativeLayout llyTopTitleBg;
    private FrameLayout flTopBack;
    private TextView tvTopTitle;
    private TextView tvTopTitleR;

    @Override
    protected int attachLayoutRes() {
        return R.layout.grenergy_v2_frag_params;
    }

    @Override
    protected void lazyLoad() {
        // Records this fragment's tag as BluetoothUtil_V1.QueueTag; onFragmentVisibleChange sets
        // it again each time the fragment becomes visible.
        BluetoothUtil_V1.QueueTag = TAG;
    }

    @Override
    protected boolean useTheEventBus() {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initViewPager(View view) {

    }

    @Override
    protected void initTheView(View view) {
        llyTopTitleBg = view.findViewById(R.id.lly_top_title_bg);
        flTopBack = view.findViewById(R.id.fl_top_back);
        tvTopTitle = view.findViewById(R.id.tv_top_title);
        tvTopTitleR = view.findViewById(R.id.tv_top_title_r);
        // The empty string is the right-hand title text, so only the main title shows.
        setTheTitle(getResources().getString(R.string.tab_params), "", flTopBack, tvTopTitle
                , tvTopTitleR);

        params_list = view.findViewById(R.id.params_list);
        // A RecyclerView lays out nothing without a layout manager, so this is set here, before
        // initTheData attaches the adapter.
        params_list.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    /**
     * Builds a new five-row list on the calling thread, then posts the adapter swap to the view's
     * queue so it runs on the UI thread. The hasPermission argument does not change which rows are
     * built.
     */
    public void initDataList(boolean hasPermission) {
        String title[] = {
                getResources().getString(R.string.txt_BasicInformation),
                getResources().getString(R.string.txt_Protect_param),
                getResources().getString(R.string.txt_Current_Settings),
                getResources().getString(R.string.txt_Temp_Settings),
                getResources().getString(R.string.txt_cap_vol)
        };
        final List<ParamsItemBeanGrenergy> listItemDataNew = new ArrayList<>();
        for (int i = 0; i < title.length; ++i) {
            // Each row's id is its array position (0 to 4). The click listener in initTheData
            // switches on these ids, so reordering the titles changes which screen each row opens.
            listItemDataNew.add(new ParamsItemBeanGrenergy(i, title[i], img[i]));
        }

        // Posting defers the update until the RecyclerView processes its message queue, so calls
        // from other threads or during layout don't touch the adapter directly.
        params_list.post(new Runnable() {
            @Override
            public void run() {
                // If initTheData has not yet created the adapter, the new list is dropped; the
                // next visibility change or code-122 event rebuilds it.
                if (grenergyParamsAdapter != null && params_list != null) {
                    LogUtils.i("----frm:", "initDataList()222+" + listItemDataNew.size());
                    grenergyParamsAdapter.setNewData(listItemDataNew);
                    LogUtils.i("----frm:", "initDataList()+" + listItemDataNew.size());
                }
            }
        });
    }

    @Override
    protected void initTheData() {
        LogUtils.i("----frm:", "initData()+" + listItemData.size());
        grenergyParamsAdapter = new GrenergyParamsAdapter(getActivity());
        // Starts the adapter with listItemData; the real rows come later from initDataList.
        grenergyParamsAdapter.setNewData(listItemData);
        params_list.setAdapter(grenergyParamsAdapter);

        grenergyParamsAdapter.setOnItemClickListener(new GrenergyParamsAdapter.OnItemClickListener() {

            @Override
            public void onClick(int position, ParamsItemBeanGrenergy itemBean) {
                Intent intent;
                // Ids outside 0 to 4 fall through every branch and open nothing. Row 0 is the only
                // one that gets no title extra.
                if (itemBean.getId() == 0) {
                    intent = new Intent(getActivity(), BluetoothInfoActivityGrenergy.class);
                    startActivity(intent);
                } else if (itemBean.getId() == 1) {
                    // The flag is read on each tap, so the old-or-new choice follows whatever
                    // base-info entity BluetoothUtil_V1 holds at that moment. The row's name is
                    // passed on as the next screen's title.
                    intent = new Intent(getActivity(), BluetoothUtil_V1.getInstance().getBaseInfoCMDEntity().isOldVersion
                            ? ProtectParamsOldActivityGrenergy.class : ProtectParamsActivityGrenergy.class);
                    intent.putExtra(ConstantGrenergy.KEY_Activity_Title, itemBean.getName());
                    startActivity(intent);
                } else if (itemBean.getId() == 2) {
                    intent = new Intent(getActivity(), BluetoothUtil_V1.getInstance().getBaseInfoCMDEntity().isOldVersion
                            ? ElectricSettingsOldActivityGrenergy.class : ElectricSettingsActivityGrenergy.class);
                    intent.putExtra(ConstantGrenergy.KEY_Activity_Title, itemBean.getName());
                    startActivity(intent);
                } else if (itemBean.getId() == 3) {
                    intent = new Intent(getActivity(), BluetoothUtil_V1.getInstance().getBaseInfoCMDEntity().isOldVersion
                            ? TemperatureSettingsOldActivityGrenergy.class : TemperatureSettingsActivityGrenergy.class);
                    intent.putExtra(ConstantGrenergy.KEY_Activity_Title, itemBean.getName());
                    startActivity(intent);
                } else if (itemBean.getId() == 4) {
                    intent = new Intent(getActivity(), BluetoothUtil_V1.getInstance().getBaseInfoCMDEntity().isOldVersion
                            ? CapacityVoltmeterOldActivityGrenergy.class : CapacityVoltmeterActivityGrenergy.class);
                    intent.putExtra(ConstantGrenergy.KEY_Activity_Title, itemBean.getName());
                    startActivity(intent);
                }
            }

        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
        // Only becoming visible triggers work here; hiding the fragment changes nothing.
        if (isVisible) {
            BluetoothUtil_V1.QueueTag = TAG;
            LogUtils.i("----frm:", "onFragmentVisibleChange()+" + listItemData.size());
            // Passes true whatever permission state was saved, so the same five rows appear either
            // way.
            initDataList(true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusMsg(EventBusBMSMsgGrenergy eventBusMsg) {
        Log.d(TAG, "permission event bus");
        if (eventBusMsg == null) {
            return;
        }
        // Only code 122 is handled; any other code skips straight to hideLoading below.
        switch (eventBusMsg.getMsgCode()) {
            // BLE authorization result
            case 122: {
                Log.d(TAG, "permission:" + eventBusMsg.getMsg());
                try {
                    // Expects a message whose text is JSON of the form
                    // {"data":{"hasPermission":true}}. A missing key or non-JSON text throws
                    // JSONException, which is printed; nothing is saved and the list is not
                    // rebuilt.
                    JSONObject jsonObject = new JSONObject(eventBusMsg.getMsg().toString());
                    boolean hasPermission = jsonObject.getJSONObject("data").getBoolean("hasPermission");
                    // The flag is saved under "sp_key_ble_auth" before the list is rebuilt, so it
                    // persists even if the fragment is not showing.
                    SPUtils.getInstance().put("sp_key_ble_auth", hasPermission);
                    initDataList(hasPermission);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            break;
        }
        // Runs for every non-null event, including unhandled codes and JSON failures; a null event
        // returns before reaching it.
        hideLoading();
    }
}
