/*
 * Runs a foreground service that polls a battery management system over Bluetooth about once a
 * minute and stores each reading. A start command posts poll message 50000, and the handler sends
 * a base-info command followed by a cell-voltage command. The base-info success callback builds a
 * fresh realTimeDataBean. The voltage callback then completes that bean with cell voltages,
 * inserts a clone, and schedules the next poll, so the loop keeps going only through the voltage
 * command's success or fail callbacks. When the service is destroyed, the latest bean is saved
 * with insertOrReplace and any pending poll is dropped.
 */
package com.zenreno.grenergy.db;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.zenreno.grenergy.R;
import com.zenreno.grenergy.entity.GrenergyBMSBaseInfoCMDEntityGrenergy;
import com.zenreno.grenergy.entity.GrenergyBMSBatteryVoltageCMDEntityGrenergy;
import com.zenreno.grenergy.entity.GrenergyBMSCommandEntityGrenergy;
import com.zenreno.grenergy.entity.GrenergyICMDResponse;
import com.zenreno.grenergy.entity.KeyValEntity;
import com.zenreno.grenergy.entity.VoltageDataStructGrenergy;
import com.zenreno.grenergy.util.BluetoothUtil_V1;
import com.zenreno.grenergy.util.LogUtils;
import com.zenreno.grenergy.util.SPUtils;

import java.util.ArrayList;

public class GrenergyBMSRealTimeService extends Service {

    private static final String TAG = GrenergyBMSRealTimeService.class.getName();
    public final static int CHANNEL_ID_STRING_ID = 103;
    public final static String CHANNEL_ID_STRING = "service_bms";
    /**
     * Seconds between polls; the voltage callbacks multiply it by 1000, so 60 gives a 60000 ms
     * delay.
     */
    private int handleTime = 60;
    public static int serials;
    /**
     * 记录当前的BMSRealTimeDataBean
     */
    private BMSRealTimeDataBean realTimeDataBean;

    /**
     * 前一份数据
     */
    private BMSRealTimeDataBean preBean;
    /**
     * Last temperature string that had no reading of 100 or more; it is null until one such list
     * has been seen.
     */
    private String lastTemp;

    ///////////////////////////////////////////////////////采集数据接口/////////////////////////////////////////////////////////
    private GrenergyBMSBaseInfoCMDEntityGrenergy baseInfoCMDEntity;
    private GrenergyBMSBatteryVoltageCMDEntityGrenergy batteryVoltageCMDEntity;
    private Context mContext;
    private NotificationManager notificationManager;
    private Notification notification;

    public GrenergyBMSRealTimeService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Promotes the service to the foreground as soon as it is created, on API 26 and later.
        createNotification();
        mContext = this;
        baseInfoCMDEntity = new GrenergyBMSBaseInfoCMDEntityGrenergy();
        batteryVoltageCMDEntity = new GrenergyBMSBatteryVoltageCMDEntityGrenergy();
        // The responses are attached before any poll can run, so the first replies already reach
        // the callbacks that fill realTimeDataBean.
        baseInfoCMDEntity.setCmdResponse(baseInfoResponse);
        batteryVoltageCMDEntity.setCmdResponse(voltageResponse);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.i("--sql--handler:", "===定时刷新==000==");
        createNotification();
        if (pollHandler != null) {
            // Posts the first poll with no delay; later polls are scheduled only by
            // voltageResponse.
            pollHandler.sendEmptyMessageDelayed(50000, 0);
        }

        return super.onStartCommand(intent, flags, startId);
    }

    private void closeNotification() {
        if (notificationManager != null) {
            notificationManager.cancel(CHANNEL_ID_STRING_ID);
            stopForeground(true);
        }
    }

    private void createNotification() {
        // Below API 26 no channel or notification is built, and startForeground is never called.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel and the notification are each built only once and reused on every start
            // command; startForeground is still called each time.
            if (notificationManager == null) {
                notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID_STRING, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
                notificationManager.createNotificationChannel(channel);
            }

            if (notification == null) {
                notification = new Notification.Builder(getApplicationContext(), CHANNEL_ID_STRING)
                        .setContentText(getResources().getString(R.string.app_name) + " Service")
                        .setSmallIcon(R.mipmap.logo)
                        .build();
            }
            startForeground(CHANNEL_ID_STRING_ID, notification);
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        closeNotification();
        // Saves the most recent reading, which may already have been inserted as a clone by
        // voltageResponse.
        if (realTimeDataBean != null) {
            BMSRealTimeController.getInstance(getApplicationContext()).insertOrReplace(realTimeDataBean);

        }
        if (pollHandler != null) {
            pollHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Created without a looper argument, so it runs on the thread that builds the service, the
     * main thread.
     */
    Handler pollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Clearing the queue first leaves at most one poll pending, even if onStartCommand
            // runs again while a delayed poll is waiting.
            pollHandler.removeCallbacksAndMessages(null);
            LogUtils.i(TAG, "===定时存储数据==000==");
            switch (msg.what) {
                case 50000:
                    BluetoothUtil_V1.getInstance().send(baseInfoCMDEntity);
                    BluetoothUtil_V1.getInstance().send(batteryVoltageCMDEntity);
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * 基本信息
     */
    private GrenergyICMDResponse baseInfoResponse = new GrenergyICMDResponse() {
        @Override
        public void success(GrenergyBMSCommandEntityGrenergy entity, int resultCode) {
            if (resultCode == 0) {
                baseInfoCMDEntity = (GrenergyBMSBaseInfoCMDEntityGrenergy) entity;
                realTimeDataBean = new BMSRealTimeDataBean();
                realTimeDataBean.setBleMacAddress(BluetoothUtil_V1.getInstance().getBleDevice().getMac());
                realTimeDataBean.setSurplusCapacity(baseInfoCMDEntity.remaindPower);
                realTimeDataBean.setTotalVoltage(baseInfoCMDEntity.totalVoltage);
                realTimeDataBean.setElectricity(baseInfoCMDEntity.current);
                realTimeDataBean.setCycleIndex(baseInfoCMDEntity.cycleTimes);
                // The average cell voltage is the pack voltage divided by the series count, and
                // power is voltage times current.
                realTimeDataBean.setAvgVoltage(baseInfoCMDEntity.totalVoltage / baseInfoCMDEntity.serial);
                realTimeDataBean.setPower(baseInfoCMDEntity.totalVoltage * baseInfoCMDEntity.current);
                realTimeDataBean.setSoc(baseInfoCMDEntity.RSOC);
                realTimeDataBean.setChargeSwitch(baseInfoCMDEntity.chargeSwitchOnOff ? 1 : 0);
                realTimeDataBean.setDischargeSwitch(baseInfoCMDEntity.outputSwitchOnOff ? 1 : 0);
                //不能直接把tempList赋值过去，
                realTimeDataBean.setTemperatures(getTempStr(baseInfoCMDEntity.tempList));
            }
        }

        @Override
        public void fail(GrenergyBMSCommandEntityGrenergy entity, int resultCode) {

        }
    };

    /**
     * 单体电压
     */
    private GrenergyICMDResponse voltageResponse = new GrenergyICMDResponse() {
        @Override
        public void success(GrenergyBMSCommandEntityGrenergy entity, int resultCode) {
            // Rescheduling happens before the result check, so polling goes on even when nothing
            // is stored.
            pollHandler.sendEmptyMessageDelayed(50000, handleTime*1000);
            // Nothing is stored until baseInfoResponse has built realTimeDataBean during this
            // service's lifetime.
            if (resultCode == 0 && realTimeDataBean != null) {
                GrenergyBMSBatteryVoltageCMDEntityGrenergy voltageEntity = (GrenergyBMSBatteryVoltageCMDEntityGrenergy) entity;
                realTimeDataBean.setCeilingVoltage(voltageEntity.maxVoltage);
                realTimeDataBean.setMinimumVoltage(voltageEntity.minVoltage);
                realTimeDataBean.setVoltageSeries(getVoltagesStr(voltageEntity.getVoltageList()));
                Log.i(TAG, "insert data:" + realTimeDataBean.getVoltageSeries() + "   temp:" + realTimeDataBean.getTemperatures());
                // The id is nulled on the live bean just before a clone is inserted, so each poll
                // stores its own row instead of reusing an earlier id.
                realTimeDataBean.setId(null);
                // preBean points to the same object as realTimeDataBean, not to a copy.
                preBean = realTimeDataBean;
                BMSRealTimeController.getInstance(getApplicationContext()).insert(realTimeDataBean.clone());
            }

        }

        @Override
        public void fail(GrenergyBMSCommandEntityGrenergy entity, int resultCode) {
            // A failed voltage command still schedules the next poll one interval later.
            pollHandler.sendEmptyMessageDelayed(50000, handleTime*1000);

        }
    };

    /**
     * Returns true only when a non-empty token is stored under "sp_key_user_token".
     */
    public boolean isLogin() {
        return !TextUtils.isEmpty(SPUtils.getInstance().getString("sp_key_user_token"));
    }

    /**
     * Turns the cell voltages into comma-separated text, in list order, using Float.toString; an
     * empty list gives an empty string.
     */
    public String getVoltagesStr(ArrayList<VoltageDataStructGrenergy> voltageList) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < voltageList.size(); i++) {
            stringBuilder.append(Float.toString(voltageList.get(i).voltage));
            if (i <= (voltageList.size() - 1)) {
                stringBuilder.append(",");
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Joins the temperature values with commas, in list order, and remembers the result in
     * lastTemp.
     */
    private String getTempStr(ArrayList<KeyValEntity> tempList) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < tempList.size(); i++) {
            stringBuilder.append(tempList.get(i).val.toString());
            if (i <= (tempList.size() - 1)) {
                stringBuilder.append(",");
            }
            // an implausible reading keeps the previous temperature string
            if ((Float) tempList.get(i).val >= 100.0f) {
                return lastTemp;
            }
        }
        // lastTemp is updated only when every reading is below 100.
        lastTemp = stringBuilder.toString();
        return stringBuilder.toString();
    }
}
