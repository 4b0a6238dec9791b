/*
 * Runs the main screen: three fragment pages in a view pager kept in step with a bottom radio
 * group, plus an event-bus handler that routes messages by numeric code. JSON bodies go to the Now
 * or Params fragment, server pass-through content is sent to the device, and hex commands are
 * written over Bluetooth one at a time. Those writes share blelines, sentLines and the static
 * BluetoothUtil_V1.mDataQueue between onEventBusMsg and timeHandler. initTheView must find the
 * views before initTheData uses them, and codes 118, 130 and 122 need the fragments that
 * initTheData creates.
 */
package com.zenreno.grenergy.ui_grenergy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.zenreno.grenergy.R;
import com.zenreno.grenergy.entity.GrenergyBMSCommandEntityGrenergy;
import com.zenreno.grenergy.entity.GrenergyBMSTransferCMDEntityGrenergy;
import com.zenreno.grenergy.entity.GrenergyBleCommandGrenergy;
import com.zenreno.grenergy.entity.GrenergyICMDResponse;
import com.zenreno.grenergy.eventbus.EventBusMsgGrenergy;
import com.zenreno.grenergy.ui_grenergy.base.BaseActivity;
import com.zenreno.grenergy.ui_grenergy.fragment.ControlFragmentGrenergy;
import com.zenreno.grenergy.ui_grenergy.fragment.NowFragmentGrenergy;
import com.zenreno.grenergy.ui_grenergy.fragment.ParamsFragmentGrenergy;
import com.zenreno.grenergy.util.BluetoothUtil_V1;
import com.zenreno.grenergy.util.GrenergyAppUtils;
import com.zenreno.grenergy.util.LogUtils;
import com.zenreno.grenergy.view.MyViewPagerGrenergy;
import com.zenreno.grenergy.view.PublicFragmentAdapterGrenergy;
import com.clj.fastble.BleManager;
import com.clj.fastble.utils.HexUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class MainV2ActivityGrenergy extends BaseActivity {
    private final String TAG = MainV2ActivityGrenergy.class.getName();

    public MyViewPagerGrenergy mVpUserHome;
    private RadioGroup mRdgUserHomeBottom;
    private RadioButton mRbtUserHomeBottom1;
    private RadioButton mRbtUserHomeBottom3;
    private RadioButton mRbtUserHomeBottom2;
    /**
     * Page order is fixed by initTheData: index 0 is the Now page, 1 the Control page and 2 the
     * Params page, matching the pager positions and the radio-button mapping.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private PublicFragmentAdapterGrenergy mFragmentAdapter;

    private NowFragmentGrenergy mNowFragment;
    private ParamsFragmentGrenergy mParamsFragment;

    public int balanceState;
    private CountDownTimer penetrateTimeCount;

    @Override
    protected int attachLayoutRes() {
        return R.layout.grenergy_v2_activity_main;
    }

    @Override
    protected boolean useTheEventBus() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Runs on the main thread. A JSONException from parsing or reading a body is not caught here
     * and leaves the method.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusMsg(EventBusMsgGrenergy event) throws JSONException {
        Log.d(TAG, "Main2Activity event bus");
        if (event == null) {
            return;
        }
        int msgCode = event.getMsgCode();
        // Only the bodies of 118, 130 and 120 are JSON objects (4 comes with "", 3 with a hex command).
        JSONObject json = msgCode == 118 || msgCode == 130 || msgCode == 120 ? new JSONObject(event.getMsg()) : null;
        switch (msgCode) {
            case 3: {
                // Keeps the pass-through command bytes so timeHandler can queue them; case 1
                // matches the reply against the bytes timeHandler wrote (sentLines).
                blelines = HexUtil.hexStringToBytes(event.getMsg());

                // A zero delay still posts to the handler's queue, so the write happens after this
                // event returns, not inside it.
                timeHandler.sendEmptyMessageDelayed(0, 0);
                break;
            }

            case 4: {
                // Code 4 throws away the current pages and builds new fragment instances.
                initTheData();
                break;
            }

            // A reply arrived. If the queue head is the pass-through command written last, it is
            // removed and the buffers are reset, which lets timeHandler write the next command.
            case 1: {
                // Each pass peeks the queue head, not element i. A match clears sentLines and the
                // read buffer, so timeHandler's next check finds the head removed.
                for (int i = 0; i < BluetoothUtil_V1.mDataQueue.size(); i++) {
                    if (NowFragmentGrenergy.compareByteArray(BluetoothUtil_V1.mDataQueue.peek(), sentLines)) {
                        BluetoothUtil_V1.mDataQueue.poll();
                        BluetoothUtil_V1.getInstance().readContent = new byte[0];
                        sentLines = new byte[0];

                        GrenergyBleCommandGrenergy.byteHexStrNoSpaces(event.getMsgbyte(), event.getMsgbyte().length);
                    }
                }
                break;
            }


            case 118:
                mNowFragment.bindDevice(json);
                break;

            case 130:
                // Only command 131 with status 1 and a true data.canBind reaches the Now fragment.
                // Any other combination is dropped. A missing data or canBind key throws
                // JSONException.
                if (json.getInt("command") == 131 && json.getInt("status") == 1) {
                    LogUtils.i("--up-BindDevice:", json.getString("message"));
                    JSONObject dataJson = json.getJSONObject("data");
                    boolean canBind = dataJson.getBoolean("canBind");
                    if(canBind){
                        mNowFragment.canBindDevice(json);
                    }
                }
                break;
            case 122:
                // Code 122 reloads the Params page list with the flag set to true.
                mParamsFragment.initDataList(true);
                break;
            case 10001:
                // Code 10001 opens the scan screen with the scan-code flag off.
                Intent intent = new Intent(getActivity(), ScanBleDevicesActivityGrenergy.class);
                intent.putExtra(ScanBleDevicesActivityGrenergy.KEY_isGoScanCode, false);
                startActivity(intent);
                break;
            case 120:
                LogUtils.i("---socket-tc:","透传===接收服务端回传信息："+event.getMsg());
                // The entity is built from data.content, with txnNo copied from the top level.
                // transferResponse has empty callbacks, so the outcome of this send triggers
                // nothing in this class.
                GrenergyBMSTransferCMDEntityGrenergy transferCMDEntity = new GrenergyBMSTransferCMDEntityGrenergy(json.getJSONObject("data").getString("content"));
                transferCMDEntity.setCmdResponse(transferResponse);
                transferCMDEntity.setTxnNo(json.getString("txnNo"));
                BluetoothUtil_V1.getInstance().send(transferCMDEntity);
                break;
            case 121:
                LogUtils.i("---socket-tc:","透传===客户端再次接收服务端回传信息："+event.getMsg());
                break;
            default:
                break;
        }
    }

    /**
     * Holds the latest command from code 3. Each write by timeHandler sends whatever this holds at
     * that moment.
     */
    private byte[] blelines = new byte[0];
    /** The pass-through command written last; a code 3 that comes before its reply changes only blelines. */
    private byte[] sentLines = new byte[0];
    /**
     * Created while the activity is constructed, so it runs on the main looper, the same thread as
     * onEventBusMsg. That shared thread is why the buffers need no locking.
     */
    Handler timeHandler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // Only one message is pending at a time. Several quick code 3 events therefore
            // collapse into one write of the newest blelines.
            timeHandler.removeCallbacksAndMessages(null);// 防止重复发送
            // A command is written only when the queue is empty; otherwise the check repeats every
            // 300 ms. For example, while an earlier command still waits for its reply, a new code
            // 3 polls until case 1 removes that head.
            if (BluetoothUtil_V1.mDataQueue.size() == 0) {
                // sentLines becomes the same array that is queued, so case 1 compares replies
                // against exactly what was written.
                BluetoothUtil_V1.mDataQueue.offer(sentLines = blelines);
                BluetoothUtil_V1.getInstance().writeData("透传指令", BluetoothUtil_V1.getInstance().getBleDevice(), BluetoothUtil_V1.mDataQueue.peek());
            } else {
                timeHandler.sendEmptyMessageDelayed(0, 300);
            }
        }
    };
    private GrenergyICMDResponse transferResponse = new GrenergyICMDResponse() {
        @Override
        public void fail(GrenergyBMSCommandEntityGrenergy entity, int code) {
        }

        @Override
        public void success(GrenergyBMSCommandEntityGrenergy entity, int code) {
        }
    };

    @Override
    protected void initTheData() {
        LogUtils.i("---qdy:","===到达main时间===");
        // The old fragments get onDestroy called directly before the list is refilled with new
        // instances.
        if (fragments != null && fragments.size() > 0) {
            for (int i = 0; i < fragments.size(); i++) {
                fragments.get(i).onDestroy();
            }
        }
        mParamsFragment = new ParamsFragmentGrenergy();
        mNowFragment = new NowFragmentGrenergy();
        fragments.clear();
        fragments.add(mNowFragment);
        fragments.add(new ControlFragmentGrenergy());
        fragments.add(mParamsFragment);

        mFragmentAdapter = new PublicFragmentAdapterGrenergy(getSupportFragmentManager(), fragments);
        mVpUserHome.setAdapter(mFragmentAdapter);
        // With the limit equal to the page count, every page stays created while another is shown.
        mVpUserHome.setOffscreenPageLimit(fragments.size());

        mVpUserHome.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the bottom bar in step with swipes: page 0 checks bottom3, page 1 checks
                // bottom2 and page 2 checks bottom4.
                switch (position) {
                    case 0:
                        mRdgUserHomeBottom.check(R.id.rbt_m_home_bottom3);
                        break;
                    case 1:
                        mRdgUserHomeBottom.check(R.id.rbt_m_home_bottom2);
                        break;
                    case 2:
                        mRdgUserHomeBottom.check(R.id.rbt_m_home_bottom4);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mRdgUserHomeBottom.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // This is the inverse of the page mapping. Checking bottom1 leaves the current
                // page unchanged.
                if (checkedId == R.id.rbt_m_home_bottom2) {
                    mVpUserHome.setCurrentItem(1);
                } else if (checkedId == R.id.rbt_m_home_bottom3) {
                    mVpUserHome.setCurrentItem(0);
                } else if (checkedId == R.id.rbt_m_home_bottom4) {
                    mVpUserHome.setCurrentItem(2);
                }
            }
        });
        // Starts on the Now page and checks its button, so the pager and the bar agree from the
        // start.
        mVpUserHome.setCurrentItem(0);
        mRdgUserHomeBottom.check(R.id.rbt_m_home_bottom3);
    }

    @Override
    protected void initTheView(Bundle savedInstanceState) {
        // initTheData dereferences the pager and the radio group, so they must be found here
        // first.
        mVpUserHome = findViewById(R.id.vp_user_home);
        mRdgUserHomeBottom = findViewById(R.id.rdg_user_home_bottom);
        mRbtUserHomeBottom1 = findViewById(R.id.rbt_m_home_bottom1);
        mRbtUserHomeBottom2 = findViewById(R.id.rbt_m_home_bottom2);
        mRbtUserHomeBottom3 = findViewById(R.id.rbt_m_home_bottom3);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The shared exit helper consumes the key when it returns true; otherwise normal key
        // handling applies.
        if (GrenergyAppUtils.onKeyDownExit(keyCode, event, this)) return true;

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(null != penetrateTimeCount){
            penetrateTimeCount.cancel();
        }
        if(null != timeHandler){
            timeHandler.removeCallbacksAndMessages(null);// 防止重复发送
        }
        // Pending commands are dropped from the static queue and BleManager is destroyed. Then the
        // whole process is killed, so nothing runs after this point.
        BluetoothUtil_V1.mDataQueue.clear();
        BleManager.getInstance().destroy();
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
