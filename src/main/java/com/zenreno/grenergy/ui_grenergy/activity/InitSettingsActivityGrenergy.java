/*
 * Shows a battery pack's nominal, cyclical and full capacities and lets the user rewrite them over
 * Bluetooth. On start it sends one read for registers 0 and 1 and fills the text views from the
 * reply. Each Set button checks its field, then starts a callback chain: open factory mode, write
 * the register, close factory mode. The loading indicator stays up until the close reply or a
 * failure. The callbacks only post message codes to timeHandler, which builds and sends each next
 * command, so the chain advances on the main thread. A second path, onEventBusMsg, decodes raw
 * replies matched against the head of the shared BluetoothUtil_V1 command queue.
 */
package com.zenreno.grenergy.ui_grenergy.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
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
import com.zenreno.grenergy.ui_grenergy.fragment.NowFragmentGrenergy;
import com.zenreno.grenergy.util.BleUtils;
import com.zenreno.grenergy.util.BluetoothUtil_V1;
import com.zenreno.grenergy.util.GrenergyCommonUtil;
import com.zenreno.grenergy.util.HexConvertGrenergy;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>Description: Initialize Settings</p>
 */
public class InitSettingsActivityGrenergy extends BaseActivity {
    /**
     * initTheData stores this value in BluetoothUtil_V1.QueueTag; onEventBusMsg acts only while
     * the tag still equals this class's name.
     */
    private final static String TAG = InitSettingsActivityGrenergy.class.getName();
    //Top control
    private FrameLayout flTopBack;
    private ImageView ivTopBack;
    private TextView tvTopTitle;
    private TextView tvTopTitleR;

    //Settings control
    private GrenergyBMSFactoryModeCMDEntityGrenergy factoryModeCMDEntity;//Turn on factory mode
    /**
     * Sent by message 31000 as the last step of every write chain; its callback ends the loading
     * state.
     */
    private GrenergyBMSCloseFactoryModeCMDEntityGrenergy closeFactoryModeCMDEntity;//Turn off factory mode
    /**
     * Kept as a field because case 30000 runs later on the handler and decodes this instance's
     * returnContent.
     */
    private GrenergyBMSParamsCMDEntityGrenergy capacityEntity;// Get capacity command
    private TextView tv_NominalCapacity;//Nominal capacity
    private TextView tv_LoopCapacity;//Cyclical capacity
    private TextView tv_FullCapacity;//Full capacity
    private EditText ed_NominalCapacity;//Nominal capacity
    private EditText ed_LoopCapacity;//Cyclical capacity
    private EditText ed_FullCapacity;//Full capacity
    private TextView tv_set_NominalCapacity;//Nominal capacity set
    private TextView tv_set_LoopCapacity;//Cyclical capacity set
    private TextView tv_set_FullCapacity;//Full capacity set
    /**
     * Held in mAh, not the units of ten the register uses; set after a nominal write and from the
     * queued read reply.
     */
    private int mNominalCapacity;//Nominal capacity(mAh)
    private int mLoopCapacity;//Cyclical capacity (mAh)
    /**
     * Stored by the full-capacity click before factory mode opens, because that click also clears
     * ed_FullCapacity; case 32003 writes this value.
     */
    private int mFullCapacity;//Full capacity (mAh)

    /**
     * Shared by all three Set buttons, but each click assigns it and reads it at once.
     */
    private boolean inputInRange;//Input detecting

    /**
     * Compared with the queue head in onEventBusMsg and emptied again after a match.
     */
    private byte[] WriteLine = new byte[0];

    /**
     * Counts outstanding read replies; getCmdParams sends one read, so the first success or
     * failure brings it to zero.
     */
    private int paramProcess = 1;


    // Set the handler
    @SuppressLint("HandlerLeak")
    Handler timeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Drops every other pending message, so only the code now being handled takes effect.
            timeHandler.removeCallbacksAndMessages(null);
            switch (msg.what) {
                case 32000: //Set nominal capacity
                    // Reads the field again; this button's click left it filled and already
                    // checked it. Example: 5000 mAh is written as 500 to address 0, one register
                    // long.
                    int nominalCapacity = Integer.parseInt(ed_NominalCapacity.getText().toString().trim());
                    GrenergyBMSParamsCMDEntityGrenergy nominalEntity = new GrenergyBMSParamsCMDEntityGrenergy();
                    nominalEntity.setWriteMode();
                    nominalEntity.setParams(0, 1, HexConvertGrenergy.intToBytes(nominalCapacity / 10));
                    nominalEntity.setCmdResponse(paramSetResponse);
                    BluetoothUtil_V1.getInstance().send(nominalEntity);//Write nominal capacity
                    // The view shows the requested value as soon as the write is sent;
                    // paramSetResponse reports the outcome later.
                    tv_NominalCapacity.setText(ed_NominalCapacity.getText().toString().trim());
                    mNominalCapacity = nominalCapacity;
                    break;
                case 32001: //Set cyclical capacity
                    // Address 1 with the same scaling: 5000 mAh is sent as 500. The field is left
                    // filled, as for the nominal write.
                    int loopCapacity = Integer.parseInt(ed_LoopCapacity.getText().toString().trim());
                    GrenergyBMSParamsCMDEntityGrenergy loopCapacityEntity = new GrenergyBMSParamsCMDEntityGrenergy();
                    loopCapacityEntity.setWriteMode();
                    loopCapacityEntity.setParams(1, 1, HexConvertGrenergy.intToBytes(loopCapacity / 10));
                    loopCapacityEntity.setCmdResponse(paramSetResponse);
                    BluetoothUtil_V1.getInstance().send(loopCapacityEntity);//Write Cyclical capacity
                    tv_LoopCapacity.setText(ed_LoopCapacity.getText().toString().trim());
                    break;
                case 32003: //Set full capacity
                    GrenergyBMSParamsCMDEntityGrenergy fullCapacity = new GrenergyBMSParamsCMDEntityGrenergy();
                    fullCapacity.setWriteMode();
                    // Uses mFullCapacity rather than the edit field, which the click has already
                    // emptied; the register is 0x70.
                    fullCapacity.setParams(0x70, 1, HexConvertGrenergy.intToBytes(mFullCapacity / 10));
                    fullCapacity.setCmdResponse(paramSetResponse);
                    BluetoothUtil_V1.getInstance().send(fullCapacity);//Write full capacity
                    break;
                case 31000://Turn off factory mode
                    // Reached only from paramSetResponse.success, so factory mode is closed after
                    // a confirmed write.
                    BluetoothUtil_V1.getInstance().send(closeFactoryModeCMDEntity);
                    break;
                // Reached as startAddress + 30000 from paramsResponse, so only a reply whose startAddress is 0 lands
                // here.
                case 30000://Read nominal and cyclical capacity
                    // Bytes 3-4 hold nominal capacity and bytes 5-6 hold cyclical capacity, high
                    // byte first, unsigned, in units of 10 mAh. For example, 0x01 0xF4 gives 500,
                    // which is 5000 mAh.
                    float readNominalCapacity = (((capacityEntity.returnContent[3] & 0x00FF) << 8) + (capacityEntity.returnContent[4] & 0x00FF)) * 10.0F;
                    float readLoopCapacity = (((capacityEntity.returnContent[5] & 0x00FF) << 8) + (capacityEntity.returnContent[6] & 0x00FF)) * 10.0F;
                    // A zero reading goes through BleUtils.replaceZero instead of formatFloat;
                    // other values are shown with no decimal places.
                    if (BleUtils.isZero(readNominalCapacity)) {
                        tv_NominalCapacity.setText(BleUtils.replaceZero(readNominalCapacity));
                    } else {
                        tv_NominalCapacity.setText(GrenergyCommonUtil.formatFloat(readNominalCapacity, 0));
                    }

                    if (BleUtils.isZero(readLoopCapacity)) {
                        tv_LoopCapacity.setText(BleUtils.replaceZero(readLoopCapacity));
                    } else {
                        tv_LoopCapacity.setText(GrenergyCommonUtil.formatFloat(readLoopCapacity, 0));
                    }

                    break;
            }
        }
    };

    @Override
    protected int attachLayoutRes() {
        return R.layout.grenergy_v2_activity_init_settings;
    }

    @Override
    protected void initTheView(Bundle savedInstanceState) {
        //Top
        flTopBack = findViewById(R.id.fl_top_back);
        ivTopBack = findViewById(R.id.iv_top_back);
        tvTopTitle = findViewById(R.id.tv_top_title);
        tvTopTitleR = findViewById(R.id.tv_top_title_r);
        ivTopBack.setBackground(getDrawable(R.drawable.ic_top_back));
        // The title comes from the intent extra under ConstantGrenergy.KEY_Activity_Title.
        setTheTitle(getIntent().getStringExtra(ConstantGrenergy.KEY_Activity_Title), "", flTopBack, tvTopTitle, tvTopTitleR);
        flTopBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });

        tv_NominalCapacity = findViewById(R.id.tv_NominalCapacity);
        tv_LoopCapacity = findViewById(R.id.tv_LoopCapacity);
        tv_FullCapacity = findViewById(R.id.tv_FullCapacity);
        ed_NominalCapacity = findViewById(R.id.ed_NominalCapacity);
        ed_LoopCapacity = findViewById(R.id.ed_LoopCapacity);
        ed_FullCapacity = findViewById(R.id.ed_FullCapacity);
        tv_set_NominalCapacity = findViewById(R.id.tv_set_NominalCapacity);
        tv_set_LoopCapacity = findViewById(R.id.tv_set_LoopCapacity);
        tv_set_FullCapacity = findViewById(R.id.tv_set_FullCapacity);

        //Turn on factory mode
        factoryModeCMDEntity = new GrenergyBMSFactoryModeCMDEntityGrenergy();
        // factoryResponse posts whatever code was last stored with setNextMsg, so each Set button
        // reuses this one command.
        factoryModeCMDEntity.setCmdResponse(factoryResponse);

        closeFactoryModeCMDEntity = new GrenergyBMSCloseFactoryModeCMDEntityGrenergy();
        closeFactoryModeCMDEntity.setCmdResponse(closeFactoryResponse);

        //Set nominal capacity
        tv_set_NominalCapacity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an empty field no command is sent; the user only sees a prompt.
                if (!ed_NominalCapacity.getText().toString().trim().equals("")) {
                    int capacity = Integer.parseInt(ed_NominalCapacity.getText().toString().trim());
                    // The range checked here is 1000 to 655350, as the message states. The upper
                    // bound is 65535 × 10, the largest value the two-byte reading in case 30000
                    // can show.
                    inputInRange = GrenergyBleCommandGrenergy.IsInputProtect(capacity, 655350, 1000);
                    if (inputInRange) {
                        showTheLoading();
                        // The code must be stored before sending, so it is in place when the
                        // factory-mode reply arrives. A second click before that reply replaces
                        // it.
                        factoryModeCMDEntity.setNextMsg(32000);
                        BluetoothUtil_V1.getInstance().send(factoryModeCMDEntity);
                    } else {
                        showDefaultMsg(String.format(getResources().getString(R.string.txt_setrangebetween), "1000~655350"));
                        ed_NominalCapacity.setText("");
                    }
                } else {
                    hideTheLoading();
                    showMsg(getString(R.string.txt_inputparametersmodify));
                }
            }
        });

        //Set cyclical capacity
        tv_set_LoopCapacity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ed_LoopCapacity.getText().toString().trim().equals("")) {
                    // The input is divided by ten before the range check, so the limits are in
                    // units of ten mAh.
                    float loopCapacityTenths = Integer.parseInt(ed_LoopCapacity.getText().toString().trim()) / 10f;// Factoring value
                    // The cast truncates. Example: 805 becomes 80.5 and then 80, which passes; 799
                    // becomes 79 and fails. The upper bound 52428 × 10 gives the 524280 shown in
                    // the message.
                    inputInRange = GrenergyBleCommandGrenergy.IsInputProtect((int) loopCapacityTenths, 52428, 80);
                    if (inputInRange) {
                        showTheLoading();
                        factoryModeCMDEntity.setNextMsg(32001);
                        BluetoothUtil_V1.getInstance().send(factoryModeCMDEntity);
                    } else {
                        showDefaultMsg(String.format(getResources().getString(R.string.txt_setrangebetween), "800~524280"));
                        // An out-of-range entry is cleared, so the user has to type it again.
                        ed_LoopCapacity.setText("");
                    }
                } else {
                    hideTheLoading();
                    showMsg(getString(R.string.txt_inputparametersmodify));
                }

            }
        });

        //Set full capacity
        tv_set_FullCapacity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ed_FullCapacity.getText().toString().trim().equals("")) {
                    int capacity = Integer.parseInt(ed_FullCapacity.getText().toString().trim());
                    // Written as mAh / 10 to register 0x70 inside factory mode (case 32003), so the
                    // range is the nominal capacity's.
                    inputInRange = GrenergyBleCommandGrenergy.IsInputProtect(capacity, 655350, 1000);
                    if (inputInRange) {
                        showTheLoading();
                        tv_FullCapacity.setText(ed_FullCapacity.getText().toString().trim());
                        ed_FullCapacity.setText("");
                        mFullCapacity = capacity;
                        factoryModeCMDEntity.setNextMsg(32003);
                        BluetoothUtil_V1.getInstance().send(factoryModeCMDEntity);
                    } else {
                        showDefaultMsg(String.format(getResources().getString(R.string.txt_setrangebetween), "1000~655350"));
                        ed_FullCapacity.setText("");
                    }
                } else {
                    hideTheLoading();
                    showMsg(getString(R.string.txt_inputparametersmodify));
                }
            }
        });
    }

    @Override
    protected void initTheData() {
        // From here on onEventBusMsg handles queue replies for this screen, until some other
        // screen sets the tag.
        BluetoothUtil_V1.QueueTag = TAG;
        // Hidden by checkProcess once the read reply or its failure arrives.
        showTheLoading();
        getCmdParams();//Read nominal and cyclical capacity
    }

    private void getCmdParams() {
        // Starting at address 0 with length 2, one reply carries both nominal and cyclical
        // capacity.
        int npCapacityAddr = 0, length = 2;
        // Stored in a field, not a local, because case 30000 reads its returnContent after the
        // reply.
        capacityEntity = new GrenergyBMSParamsCMDEntityGrenergy(npCapacityAddr, length);
        capacityEntity.setCmdResponse(paramsResponse);
        BluetoothUtil_V1.getInstance().send(capacityEntity);
    }

    @Override
    protected boolean useTheEventBus() {
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes pending codes so that no queued command or view update runs after the activity
        // is gone.
        if (timeHandler != null) {
            timeHandler.removeCallbacksAndMessages(null);
        }
    }

    //Parameters for the return result
    private GrenergyICMDResponse paramsResponse = new GrenergyICMDResponse() {
        @Override
        public void success(final GrenergyBMSCommandEntityGrenergy commandEntity, final int code) {
            GrenergyBMSParamsCMDEntityGrenergy paramsCMDEntity = (GrenergyBMSParamsCMDEntityGrenergy) commandEntity;
            // The shift is masked with 0x00ff, which leaves nothing of byte 0, so startAddress equals
            // returnContent[1] read as unsigned.
            int startAddress = ((commandEntity.returnContent[0] << 8) & 0x00ff) + (commandEntity.returnContent[1] & 0x00ff);
            Log.i(TAG, "params return :" + paramsCMDEntity.cmdStart + "   " + startAddress + "  " +
                HexConvertGrenergy.byte2HexStr(commandEntity.returnContent, commandEntity.returnContent.length));
            // Example: a reply starting at address 0 posts 30000 and is decoded there. Other
            // addresses give codes with no case, so nothing happens.
            timeHandler.sendEmptyMessage(startAddress + 30000);
            // Counted on both success and failure, so the loading indicator is hidden either way.
            checkProcess();
        }

        @Override
        public void fail(final GrenergyBMSCommandEntityGrenergy commandEntity, final int code) {
            checkProcess();
        }
    };

    //Parameter set result
    private GrenergyICMDResponse paramSetResponse = new GrenergyICMDResponse() {
        @Override
        public void success(final GrenergyBMSCommandEntityGrenergy commandEntity, final int code) {
            // A confirmed write moves the chain on to closing factory mode. On failure the chain
            // stops here with a message.
            timeHandler.sendEmptyMessage(31000);
        }

        @Override
        public void fail(final GrenergyBMSCommandEntityGrenergy commandEntity, final int code) {
            hideTheLoading();
            showMsg(getString(R.string.txt_Settingfailed));
        }
    };

    //Factory mode callback
    private GrenergyICMDResponse factoryResponse = new GrenergyICMDResponse() {
        @Override
        public void success(final GrenergyBMSCommandEntityGrenergy commandEntity, final int code) {
            // Example: after a nominal-capacity click, the stored code is 32000 and the handler
            // writes address 0 next.
            timeHandler.sendEmptyMessage(factoryModeCMDEntity.getNextMsg());
        }

        @Override
        public void fail(final GrenergyBMSCommandEntityGrenergy commandEntity, final int code) {
            hideTheLoading();
            showMsg(getString(R.string.txt_Settingfailed));
        }
    };

    //Turn off factory mode callback
    private GrenergyICMDResponse closeFactoryResponse = new GrenergyICMDResponse() {
        @Override
        public void success(final GrenergyBMSCommandEntityGrenergy commandEntity, final int code) {
            // Last link of a successful write chain; this is where the loading shown by the Set
            // click is hidden.
            hideTheLoading();
            showMsg(getString(R.string.txt_Setsuccessfully));
        }

        @Override
        public void fail(final GrenergyBMSCommandEntityGrenergy commandEntity, final int code) {
            hideTheLoading();
            showMsg(getString(R.string.txt_Settingfailed));
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusMsg(EventBusMsgGrenergy msg) {
        if (msg == null) {
            return;
        }
        // Replies are ignored unless this screen owns the queue tag and the message code is 1.
        if (!BluetoothUtil_V1.QueueTag.equals(InitSettingsActivityGrenergy.class.getName()) ||
            msg.getMsgCode() != 1) {
            return;
        }
        // Each pass looks at the head of the queue with peek. Every matching branch dequeues the
        // head and breaks, so one reply consumes at most one queued command.
        for (int i = 0; i < BluetoothUtil_V1.mDataQueue.size(); i++) {// traversal
            if (NowFragmentGrenergy.compareByteArray(BluetoothUtil_V1.mDataQueue.peek(), GrenergyBleCommandGrenergy.getBLECommand(GrenergyBleCommandGrenergy.BleNominalCapacity))) {
                BluetoothUtil_V1.mDataQueue.poll();// dequeue
                BluetoothUtil_V1.getInstance().readContent = new byte[0];
                byte[] sbyte = BluetoothUtil_V1.getInstance().getInfoContent(msg.getMsgbyte());
                // Bytes 1-2 are nominal and bytes 3-4 are cyclical capacity, high byte first,
                // times ten. Example: 0x01 0xF4 gives 500, shown as 5000 mAh.
                float nominalCapacity = ((sbyte[1] << 8) + (sbyte[2] & 0x00FF)) * 10.0F;
                float Loopcapacity = ((sbyte[3] << 8) + (sbyte[4] & 0x00FF)) * 10.0F;
                mNominalCapacity = (int) nominalCapacity;
                mLoopCapacity = (int) Loopcapacity;
                tv_NominalCapacity.setText(GrenergyCommonUtil.formatFloat(nominalCapacity, 0));
                tv_LoopCapacity.setText(GrenergyCommonUtil.formatFloat(Loopcapacity, 0));
                //Send data in the queue
                BluetoothUtil_V1.getInstance().writeData(BluetoothUtil_V1.getInstance().getBleDevice(), BluetoothUtil_V1.mDataQueue.peek());
                break;
            }
            //Full capacity
            else if (NowFragmentGrenergy.compareByteArray(BluetoothUtil_V1.mDataQueue.peek(), GrenergyBleCommandGrenergy.getBLECommand(GrenergyBleCommandGrenergy.BleFullCharge))) {
                BluetoothUtil_V1.mDataQueue.poll();// dequeue
                BluetoothUtil_V1.getInstance().readContent = new byte[0];
                byte[] sbyte = BluetoothUtil_V1.getInstance().getInfoContent(msg.getMsgbyte());
                float Fullcapacity = ((sbyte[1] << 8) + (sbyte[2] & 0x00FF)) * 10.0F;
                tv_FullCapacity.setText(GrenergyCommonUtil.formatFloat(Fullcapacity, 0));
                mFullCapacity = (int) Fullcapacity;
                // For queued reads, the full-capacity reply is the one that hides the loading
                // indicator.
                hideTheLoading();
                //Send data in the queue
                BluetoothUtil_V1.getInstance().writeData(BluetoothUtil_V1.getInstance().getBleDevice(), BluetoothUtil_V1.mDataQueue.peek());
                break;
            }
            //Open factory mode
            else if (NowFragmentGrenergy.compareByteArray(BluetoothUtil_V1.mDataQueue.peek(), GrenergyBleCommandGrenergy.BleOpenfactory)) {
                BluetoothUtil_V1.mDataQueue.poll();// dequeue
                BluetoothUtil_V1.getInstance().readContent = new byte[0];
                //Send data in the queue
                BluetoothUtil_V1.getInstance().writeData(BluetoothUtil_V1.getInstance().getBleDevice(), BluetoothUtil_V1.mDataQueue.peek());
                break;
            }
            //Close factory mode
            else if (NowFragmentGrenergy.compareByteArray(BluetoothUtil_V1.mDataQueue.peek(), GrenergyBleCommandGrenergy.BleClosefactory)) {
                // No further command is written after closing factory mode, so the queue pauses
                // here.
                hideTheLoading();
                BluetoothUtil_V1.mDataQueue.poll();// dequeue
                BluetoothUtil_V1.getInstance().readContent = new byte[0];
                break;
            }
            //Write command in the queue
            else if (NowFragmentGrenergy.compareByteArray(BluetoothUtil_V1.mDataQueue.peek(), WriteLine)) {
                BluetoothUtil_V1.mDataQueue.poll();// dequeue
                BluetoothUtil_V1.getInstance().readContent = new byte[0];
                WriteLine = new byte[0];
                // The status is the third space-separated token of the reply text. "00" counts as
                // success and sends the next queued command; anything else reports failure and
                // stops sending.
                String[] strByte = msg.getMsg().split(" ");
                if (strByte[2].equals("00")) {
                    showDefaultMsg(getString(R.string.txt_Setsuccessfully));
                    BluetoothUtil_V1.getInstance().writeData(BluetoothUtil_V1.getInstance().getBleDevice(), BluetoothUtil_V1.mDataQueue.peek());
                } else {
                    showDefaultMsg(getString(R.string.txt_Settingfailed));
                    break;
                }
                break;
            }
        }
    }

    private void checkProcess() {
        // Reaches zero only on the first call after the single read; later calls take it below
        // zero and hide nothing.
        paramProcess--;
        if (paramProcess == 0) {
            hideTheLoading();
        }
    }

    /**
     * Returns the text now shown, as strings. A value that was written but not yet confirmed is
     * already on display and is included.
     */
    public JSONObject toCapacityJson() throws JSONException {
        JSONObject capacityJson = new JSONObject();
        capacityJson.put("nominalCapacity", tv_NominalCapacity.getText().toString().trim());
        capacityJson.put("fullChargeCapacity", tv_FullCapacity.getText().toString().trim());
        capacityJson.put("cyclicCapacity", tv_LoopCapacity.getText().toString().trim());
        return capacityJson;
    }

}
