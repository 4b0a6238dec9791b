/*
 * Control tab for a Bluetooth battery pack: while the tab is visible, a Handler loop sends the
 * base-info command, repaints the charge, discharge, heating and equalization controls from its
 * reply, and sends the command again 1500 ms later. Tapping a switch sends a charge or discharge
 * switch command in the old or new format, chosen by isOldVersion, and flips the switch on screen
 * at once; turning a switch off first needs a password dialog. The isPolling flag and mHandler tie
 * the loop together: startTime and closeTime, driven by tab visibility, start and stop it, and the
 * response callbacks only keep it going while isPolling is set. Command replies drive a second
 * chain: a switch reply that succeeds sends the close-factory-mode command, whose result shows a
 * message.
 */
package com.zenreno.grenergy.ui_grenergy.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenreno.grenergy.R;
import com.zenreno.grenergy.entity.GrenergyBMSAdjustCMDEntityGrenergy;
import com.zenreno.grenergy.entity.GrenergyBMSBaseInfoCMDEntityGrenergy;
import com.zenreno.grenergy.entity.GrenergyBMSCloseFactoryModeCMDEntityGrenergy;
import com.zenreno.grenergy.entity.GrenergyBMSCommandEntityGrenergy;
import com.zenreno.grenergy.entity.GrenergyBMSControlCMDEntityGrenergy;
import com.zenreno.grenergy.entity.GrenergyBMSFactoryModeCMDEntityGrenergy;
import com.zenreno.grenergy.entity.GrenergyBMSLockOldCMDEntityGrenergy;
import com.zenreno.grenergy.entity.GrenergyBMSSwitchCMDEntityGrenergy;
import com.zenreno.grenergy.entity.GrenergyICMDResponse;
import com.zenreno.grenergy.eventbus.EventBusMsgGrenergy;
import com.zenreno.grenergy.ui_grenergy.activity.MainV2ActivityGrenergy;
import com.zenreno.grenergy.ui_grenergy.base.BaseLazyFragmentGrenergy;
import com.zenreno.grenergy.util.BluetoothUtil_V1;
import com.zenreno.grenergy.util.DialogUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The base class calls onFragmentVisibleChange only after the view exists, so every view field
 * used by the poll loop and the click handler is bound by then.
 */
public class ControlFragmentGrenergy extends BaseLazyFragmentGrenergy implements View.OnClickListener {
    private static final String TAG = ControlFragmentGrenergy.class.getCanonicalName();


    private RelativeLayout llyTopTitleBg;
    private FrameLayout flTopBack;
    private TextView tvTopTitle, tvTopTitleR, heating_switch_tv, heating_state_tv;

    private RelativeLayout heating_layout;

    private TextView btn_charge;//充电
    private TextView btn_discharge;//放电
    private ImageView btn_equalization;//均衡

    private ImageView switch_charge;
    private ImageView switch_discharge;
    private ImageView heating_img, heating_switch_img;


    private LinearLayout charge_layout, discharge_layout;
    private RelativeLayout equalization_layout;

    //充电开关状态
    private boolean chargeSwitchState = false;
    //放电开关状态
    private boolean dischargeSwitchState = false;

    private byte[] WriteLine = new byte[0];
    /**
     * Set by startTime and cleared by closeTime.
     */
    private boolean isPolling = false;
    private int resProcess = 0;

    @Override
    protected void onFragmentVisibleChange(boolean visible) {

        // This runs only when the base class has seen the view created, so switchEqualization and
        // showChargeState below never touch unbound views. The cast assumes the host activity is
        // MainV2ActivityGrenergy.
        if (visible) {
            // Until this tab's own reading comes, equalization is shown as on from the activity's
            // balance state; each reading then shows it on or off.
            if (getActivity() != null && ((MainV2ActivityGrenergy) getActivity()).balanceState > 0) {
                switchEqualization(true);
            }
            // Stores this class's canonical name in BluetoothUtil_V1's static QueueTag before the
            // first poll is sent.
            BluetoothUtil_V1.QueueTag = TAG;
            // Starts the poll loop, then showChargeState paints whatever the base-info entity
            // already holds.
            startTime();
            showChargeState();
        } else {
            // Once hidden, closeTime clears the flag, so replies still in flight schedule nothing
            // more.
            closeTime();
        }
    }

    @Override
    protected void lazyLoad() {

    }

    private void closeTime() {
        isPolling = false;
        // removeCallbacksAndMessages(null) drops every pending message, not just polls, so a
        // queued 20000 restore or 32000 step is lost too if the tab is hidden first.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    private void startTime() {
        isPolling = true;
        // The first poll goes out at once; later polls are spaced by the 1500 ms delay added in
        // MSG_UPDATE_UI.
        mHandler.sendEmptyMessage(MSG_SEND_CMD);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Receives EventBusMsgGrenergy on the main thread and does nothing with it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusMsg(EventBusMsgGrenergy msg) {
    }

    @Override
    protected boolean useTheEventBus() {
        return true;
    }

    @Override
    protected int attachLayoutRes() {
        return R.layout.grenergy_v2_frag_control;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in onCreate, before any view exists, so the first visible poll has an entity to
        // send. showChargeState still returns early on null.
        baseInfoCMDEntity = new GrenergyBMSBaseInfoCMDEntityGrenergy();
        // The same entity and response are reused for every poll, so its fields always hold the
        // latest reading that showChargeState paints.
        baseInfoCMDEntity.setCmdResponse(baseInfoResponse);
    }

    @Override
    protected void initViewPager(View rootView) {

    }


    private GrenergyBMSBaseInfoCMDEntityGrenergy baseInfoCMDEntity;
    /**
     * Field initializers run at construction, before onCreate, so this listener already exists
     * when onCreate attaches it.
     */
    private GrenergyICMDResponse baseInfoResponse = new GrenergyICMDResponse() {
        @Override
        public void success(GrenergyBMSCommandEntityGrenergy cmdEntity, int state) {
            // MSG_UPDATE_UI keeps the loop going. A reply after closeTime sends
            // nothing, so polling stays stopped until the tab becomes visible again.
            if (isPolling) {
                mHandler.sendEmptyMessage(MSG_UPDATE_UI);
            }
        }

        @Override
        public void fail(GrenergyBMSCommandEntityGrenergy cmdEntity, int code) {
            // A failed read keeps the loop going too; the switches keep their last state.
            if (isPolling) {
                mHandler.sendEmptyMessage(MSG_UPDATE_UI);
            }
        }
    };

    @Override
    protected void initTheView(View view) {
        llyTopTitleBg = view.findViewById(R.id.lly_top_title_bg);
        flTopBack = view.findViewById(R.id.fl_top_back);
        tvTopTitle = view.findViewById(R.id.tv_top_title);
        tvTopTitleR = view.findViewById(R.id.tv_top_title_r);
        heating_state_tv = view.findViewById(R.id.tv11);
        heating_layout = view.findViewById(R.id.heating_layout);
        heating_switch_tv = view.findViewById(R.id.heating_switch_tv);
        heating_img = view.findViewById(R.id.heating_img);
        heating_switch_img = view.findViewById(R.id.heating_switch_img);

        setTheTitle(getResources().getString(R.string.tab_control), "", flTopBack, tvTopTitle, tvTopTitleR);

        btn_charge = view.findViewById(R.id.btn_charge);
        btn_discharge = view.findViewById(R.id.btn_discharge);
        btn_equalization = view.findViewById(R.id.btn_equalization);

        switch_charge = view.findViewById(R.id.switch_charge);
        switch_discharge = view.findViewById(R.id.switch_discharge);

        charge_layout = view.findViewById(R.id.charge_layout);
        discharge_layout = view.findViewById(R.id.discharge_layout);
        equalization_layout = view.findViewById(R.id.equalization_layout);

        // Paints both switches off and sets their Boolean tags before any reading arrives; onClick
        // casts these tags, so they must be set before a click.
        switchChargeState(false);
        switchDisChargeState(false);

        // The factory-mode entities are built each time a view is created, each with its own
        // response listener.
        factoryModeCMDEntity = new GrenergyBMSFactoryModeCMDEntityGrenergy();
        factoryModeCMDEntity.setCmdResponse(factoryResponse);

        closeFactoryModeCMDEntity = new GrenergyBMSCloseFactoryModeCMDEntityGrenergy();
        closeFactoryModeCMDEntity.setCmdResponse(closeFactoryResponse);

    }

    private void switchChargeState(boolean flag) {
        chargeSwitchState = flag;
        // On gives the blue background with the switch_no image, off the grey background with
        // switch_off; the tag keeps the shown state for onClick to read.
        charge_layout.setBackground(getActivity().getDrawable(flag ? R.drawable.grenergy_shape_control_blue : R.drawable.grenergy_shape_control_gry));
        switch_charge.setBackground(getActivity().getDrawable(flag ? R.mipmap.switch_no : R.mipmap.switch_off));
        switch_charge.setTag(flag);
    }

    private void switchDisChargeState(boolean flag) {
        dischargeSwitchState = flag;
        discharge_layout.setBackground(getActivity().getDrawable(flag ? R.drawable.grenergy_shape_control_blue : R.drawable.grenergy_shape_control_gry));
        switch_discharge.setBackground(getActivity().getDrawable(flag ? R.mipmap.switch_no : R.mipmap.switch_off));
        switch_discharge.setTag(flag);
    }

    private void switchEqualization(boolean flag) {
        // Same as the charge switch but with a green background when on.
        equalization_layout.setBackground(getActivity().getDrawable(flag ? R.drawable.grenergy_shape_control_green : R.drawable.grenergy_shape_control_gry));
        btn_equalization.setBackground(getActivity().getDrawable(flag ? R.mipmap.switch_no : R.mipmap.switch_off));
        btn_equalization.setTag(flag);
    }

    @Override
    protected void initTheData() {
        // The equalization click is taken on its whole layout, not on btn_equalization.
        equalization_layout.setOnClickListener(this);
        btn_charge.setOnClickListener(this);
        switch_charge.setOnClickListener(this);
        btn_discharge.setOnClickListener(this);
        switch_discharge.setOnClickListener(this);
    }

    private void showChargeState() {
        if (baseInfoCMDEntity == null) {
            return;
        }
        // The charge switch follows chargeSwitchOnOff and the discharge switch follows
        // outputSwitchOnOff, so any local toggle is replaced by the device state at the next
        // reading.
        switchChargeState(baseInfoCMDEntity.chargeSwitchOnOff);
        switchDisChargeState(baseInfoCMDEntity.outputSwitchOnOff);
        // Only bit 7 of fetState decides heating: for example 0x83 has it set and shows ON in
        // green, while 0x7F does not and shows OFF in grey.
        if ((baseInfoCMDEntity.fetState & 0x80) == 0x80) {
            heating_switch_tv.setText("ON");
            heating_switch_tv.setTextColor(getResources().getColor(R.color.base_green));
            heating_state_tv.setTextColor(getResources().getColor(R.color.base_green));
            heating_img.setImageResource(R.mipmap.heating_green);
            heating_switch_img.setImageResource(R.mipmap.round_green);

            heating_layout.setBackgroundResource(R.drawable.grenergy_shape_border_green);
        } else {
            heating_switch_tv.setText("OFF");
            heating_switch_tv.setTextColor(getResources().getColor(R.color.black_30));
            heating_state_tv.setTextColor(getResources().getColor(R.color.black_30));
            heating_img.setImageResource(R.mipmap.heating_gry);
            heating_switch_img.setImageResource(R.mipmap.round_gry);

            heating_layout.setBackgroundResource(R.drawable.grenergy_shape_border_gry);
        }
    }

    @Override
    public void onClick(View v) {
        // Every action needs a live BLE link; without one the tap only shows the not-connected
        // message.
        if (BluetoothUtil_V1.getInstance().isBleConnected()) {

            if (v.getId() == R.id.switch_charge) {
                // The local variable hides the field and is read from the tag, that is the state
                // now on screen.
                boolean chargeSwitchState = (boolean) switch_charge.getTag();
                // Turning the switch off waits for the password dialog, and the return keeps the
                // direct path below from also sending.
                if (chargeSwitchState) {
                    DialogUtils.getInstance().showPswDialog(requireContext(), new DialogUtils.OnSureClickListener() {
                        @Override
                        public void onClick() {
                            // The format is chosen from the base-info entity held by
                            // BluetoothUtil_V1, not from this fragment's own polling entity.
                            if (BluetoothUtil_V1.getInstance().getBaseInfoCMDEntity().isOldVersion) {
                                GrenergyBMSLockOldCMDEntityGrenergy entity = new GrenergyBMSLockOldCMDEntityGrenergy();
                                entity.setLockState("", !(boolean) switch_discharge.getTag(), chargeSwitchState);
                                entity.setCmdResponse(cmdResponse);
                                BluetoothUtil_V1.getInstance().send(entity);
                            } else {
                                //新的 充电开关命令
                                GrenergyBMSSwitchCMDEntityGrenergy chargeEntity = new GrenergyBMSSwitchCMDEntityGrenergy();
                                // The command is the opposite of the shown state: CLOSE when the
                                // switch shows on, OPEN when it shows off.
                                chargeEntity.setContent(GrenergyBMSSwitchCMDEntityGrenergy.CHARGE, chargeSwitchState ? GrenergyBMSSwitchCMDEntityGrenergy.CLOSE : GrenergyBMSSwitchCMDEntityGrenergy.OPEN);
                                chargeEntity.setCmdResponse(cmdResponse);
                                BluetoothUtil_V1.getInstance().send(chargeEntity);
                            }
                            // The switch flips on screen without waiting for the reply; the next
                            // poll repaints it from the device, and a failed command can restore
                            // it through message 20000.
                            switchChargeState(!chargeSwitchState);
                        }
                    });
                    return;

                }

                if (BluetoothUtil_V1.getInstance().getBaseInfoCMDEntity().isOldVersion) {
                    //旧开关命令
                    GrenergyBMSLockOldCMDEntityGrenergy entity = new GrenergyBMSLockOldCMDEntityGrenergy();
                    entity.setLockState("", !(boolean) switch_discharge.getTag(), chargeSwitchState);
                    entity.setCmdResponse(cmdResponse);
                    BluetoothUtil_V1.getInstance().send(entity);
                } else {
                    //新的 充电开关命令
                    GrenergyBMSSwitchCMDEntityGrenergy chargeEntity = new GrenergyBMSSwitchCMDEntityGrenergy();
                    chargeEntity.setContent(GrenergyBMSSwitchCMDEntityGrenergy.CHARGE, chargeSwitchState ? GrenergyBMSSwitchCMDEntityGrenergy.CLOSE : GrenergyBMSSwitchCMDEntityGrenergy.OPEN);
                    chargeEntity.setCmdResponse(cmdResponse);
                    BluetoothUtil_V1.getInstance().send(chargeEntity);
                }
                // With the switch off no dialog is shown, so switching it on sends and flips at
                // once.
                switchChargeState(!chargeSwitchState);
            } else if (v.getId() == R.id.switch_discharge) {
                boolean dischargeSwitchState = (boolean) switch_discharge.getTag();
                if (dischargeSwitchState) {
                    DialogUtils.getInstance().showPswDialog(requireContext(), new DialogUtils.OnSureClickListener() {
                        @Override
                        public void onClick() {
                            if (BluetoothUtil_V1.getInstance().getBaseInfoCMDEntity().isOldVersion) {
                                //旧的开关命令
                                GrenergyBMSLockOldCMDEntityGrenergy entity = new GrenergyBMSLockOldCMDEntityGrenergy();
                                entity.setLockState("", dischargeSwitchState, !(boolean) switch_charge.getTag());
                                entity.setCmdResponse(cmdResponse);
                                BluetoothUtil_V1.getInstance().send(entity);
                            } else {
                                //新的 放电开关命令
                                GrenergyBMSSwitchCMDEntityGrenergy dischargeEntity = new GrenergyBMSSwitchCMDEntityGrenergy();
                                dischargeEntity.setContent(GrenergyBMSSwitchCMDEntityGrenergy.DISCHARGE, dischargeSwitchState ? GrenergyBMSSwitchCMDEntityGrenergy.CLOSE : GrenergyBMSSwitchCMDEntityGrenergy.OPEN);
                                dischargeEntity.setCmdResponse(cmdResponse);
                                BluetoothUtil_V1.getInstance().send(dischargeEntity);
                            }
                            switchDisChargeState(!dischargeSwitchState);
                        }
                    });
                    return;

                }
                if (BluetoothUtil_V1.getInstance().getBaseInfoCMDEntity().isOldVersion) {
                    //旧的开关命令
                    GrenergyBMSLockOldCMDEntityGrenergy entity = new GrenergyBMSLockOldCMDEntityGrenergy();
                    // Mirrors the charge branch with the roles swapped: the discharge state comes
                    // first, then the inverted charge tag.
                    entity.setLockState("", dischargeSwitchState, !(boolean) switch_charge.getTag());
                    entity.setCmdResponse(cmdResponse);
                    BluetoothUtil_V1.getInstance().send(entity);
                } else {
                    //新的 放电开关命令
                    GrenergyBMSSwitchCMDEntityGrenergy dischargeEntity = new GrenergyBMSSwitchCMDEntityGrenergy();
                    dischargeEntity.setContent(GrenergyBMSSwitchCMDEntityGrenergy.DISCHARGE, dischargeSwitchState ? GrenergyBMSSwitchCMDEntityGrenergy.CLOSE : GrenergyBMSSwitchCMDEntityGrenergy.OPEN);
                    dischargeEntity.setCmdResponse(cmdResponse);
                    BluetoothUtil_V1.getInstance().send(dischargeEntity);
                }
                switchDisChargeState(!dischargeSwitchState);

            } else if (v.getId() == R.id.equalization_layout) {
                // Confirming the tip dialog always sends openBalance; the icon is not flipped here
                // and changes only when a later reading reports balanceState.
                DialogUtils.getInstance().showTipDialog(getActivity(), null, () -> {
                    //发送均衡命令
                    GrenergyBMSControlCMDEntityGrenergy entity = new GrenergyBMSControlCMDEntityGrenergy();
                    entity.setContent(GrenergyBMSControlCMDEntityGrenergy.openBalance);
                    entity.setCmdResponse(cmdResponse);
                    BluetoothUtil_V1.getInstance().send(entity);
                });
            }
        } else {
            showDefaultMsg(getResources().getString(R.string.txt_connect_no));
        }
    }


    /**
     * Shared by every switch and equalization command sent from onClick.
     */
    private GrenergyICMDResponse cmdResponse = new GrenergyICMDResponse() {
        @Override
        public void success(GrenergyBMSCommandEntityGrenergy cmdEntity, int state) {
            // On success the close-factory-mode command follows, and its own listener hides the
            // loading view and shows the result message.
            BluetoothUtil_V1.getInstance().send(closeFactoryModeCMDEntity);
        }

        @Override
        public void fail(GrenergyBMSCommandEntityGrenergy cmdEntity, int state) {
            // Only a failed command whose cmd is 0xFB posts message 20000 after 1000 ms, which
            // repaints the switches from the last reading and so undoes the on-screen toggle;
            // every failure shows the failure message.
            if (cmdEntity.cmd == 0xFB) {
                mHandler.sendEmptyMessageDelayed(20000, 1000);
            }
            showDefaultMsg(getString(R.string.txt_Settingfailed));
        }
    };

    private GrenergyBMSFactoryModeCMDEntityGrenergy factoryModeCMDEntity;
    /**
     * A success posts 32000, whose handler sends adjustEntity; a failure hides loading and shows
     * the failure message.
     */
    private GrenergyICMDResponse factoryResponse = new GrenergyICMDResponse() {
        @Override
        public void success(GrenergyBMSCommandEntityGrenergy cmdEntity, int state) {
            mHandler.sendEmptyMessage(32000);
        }

        @Override
        public void fail(GrenergyBMSCommandEntityGrenergy cmdEntity, int code) {
            hideLoading();
            showMsg(getString(R.string.txt_Settingfailed));
        }
    };

    private GrenergyBMSAdjustCMDEntityGrenergy adjustEntity;

    private GrenergyBMSCloseFactoryModeCMDEntityGrenergy closeFactoryModeCMDEntity;
    private GrenergyICMDResponse closeFactoryResponse = new GrenergyICMDResponse() {
        @Override
        public void success(GrenergyBMSCommandEntityGrenergy cmdEntity, int state) {
            hideLoading();
            showMsg(getString(R.string.txt_Setsuccessfully));
        }

        @Override
        public void fail(GrenergyBMSCommandEntityGrenergy cmdEntity, int code) {
            hideLoading();
            showMsg(getString(R.string.txt_Settingfailed));
        }
    };


    /**
     * These codes must stay distinct from the literal 20000 and 32000 codes that the handler also
     * uses.
     */
    private final int MSG_SEND_CMD = 10000;
    private final int MSG_UPDATE_UI = 10001;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SEND_CMD://发送指令
                    BluetoothUtil_V1.getInstance().send(baseInfoCMDEntity);
                    break;
                case MSG_UPDATE_UI://更新UI
                    showChargeState();
                    // Equalization now follows the reading itself, replacing the value first taken
                    // from the activity.
                    switchEqualization(baseInfoCMDEntity.balanceState > 0);
                    // The next poll is scheduled only after a reply, so the period is 1500 ms plus
                    // the reply time and never more than one command waits at a time.
                    mHandler.sendEmptyMessageDelayed(MSG_SEND_CMD, 1500);
                    break;
                case 32000://进入工厂模式成功后，发送开启修改充电电流
                    BluetoothUtil_V1.getInstance().send(adjustEntity);
                    break;
                case 20000://开关命令失败后，恢复开关状态
                    showChargeState();
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears every pending message so no poll, restore or factory step runs after the fragment
        // is destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }

}
