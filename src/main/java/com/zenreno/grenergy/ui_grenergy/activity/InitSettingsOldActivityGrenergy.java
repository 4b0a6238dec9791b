/*
 * Lets a user read and rewrite a battery pack's nominal, cycle and full-charge capacities over
 * Bluetooth, with each exchange wrapped in the pack's factory mode. Opening the screen sends the
 * factory-mode command, and its first success builds and sends two batch read commands. Their
 * replies reach timeHandler, which fills the labels, and once both have answered checkProcess
 * closes factory mode. A set click checks the typed mAh value, stores a message code in the
 * factory-mode command and sends that command again. This time its success posts the code to
 * timeHandler, which sends the writes, and paramSetResponse closes factory mode after the second
 * write reply. onEventBusMsg separately consumes raw replies from BluetoothUtil_V1's shared queue
 * while QueueTag names this class.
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
import android.widget.TextView;

import com.zenreno.grenergy.R;
import com.zenreno.grenergy.app.ConstantGrenergy;
import com.zenreno.grenergy.entity.GrenergyBMSBatchExecCMDEntityGrenergy;
import com.zenreno.grenergy.entity.GrenergyBMSCloseFactoryModeCMDEntityGrenergy;
import com.zenreno.grenergy.entity.GrenergyBMSCommandEntityGrenergy;
import com.zenreno.grenergy.entity.GrenergyBMSFactoryModeCMDEntityGrenergy;
import com.zenreno.grenergy.entity.GrenergyBMSParamsCMDEntityGrenergy;
import com.zenreno.grenergy.entity.GrenergyBleCommandGrenergy;
import com.zenreno.grenergy.entity.GrenergyICMDResponse;
import com.zenreno.grenergy.entity.ParamFormatGrenergy;
import com.zenreno.grenergy.eventbus.EventBusMsgGrenergy;
import com.zenreno.grenergy.ui_grenergy.base.BaseActivity;
import com.zenreno.grenergy.ui_grenergy.fragment.NowFragmentGrenergy;
import com.zenreno.grenergy.util.BleUtils;
import com.zenreno.grenergy.util.BluetoothUtil_V1;
import com.zenreno.grenergy.util.GrenergyCommonUtil;
import com.zenreno.grenergy.util.HexConvertGrenergy;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class InitSettingsOldActivityGrenergy extends BaseActivity {
    /**
     * Equal to the class name, so once initTheData stores it in BluetoothUtil_V1.QueueTag, the
     * check in onEventBusMsg matches this screen.
     */
    private static final String TAG = InitSettingsOldActivityGrenergy.class.getName();


    private FrameLayout flTopBack;
    private ImageView ivTopBack;
    private TextView tvTopTitle;
    private TextView tvTopTitleR;


    private TextView tv_NominalCapacity, tv_LoopCapacity, tv_FullCapacity;
    private TextView tv_set_NominalCapacity, tv_set_LoopCapacity, tv_set_FullCapacity;
    private EditText ed_NominalCapacity, ed_LoopCapacity, ed_FullCapacity;

    /**
     * Written by each set click just before it is read; nothing else uses it.
     */
    private boolean inputInRange;


    /**
     * Stays null until the first factory-mode success runs getOldParams. factoryResponse uses that
     * null check to choose between a first read and a queued write. After the read, the same
     * object is switched to write mode and reused.
     */
    private GrenergyBMSBatchExecCMDEntityGrenergy mFCCapacityCMD;//名义容量
    private GrenergyBMSBatchExecCMDEntityGrenergy mCycleCapacityCMD;//循环容量（单位0.01Ah）

    /**
     * Compared against the head of the shared queue in onEventBusMsg and reset to empty after a
     * match.
     */
    private byte[] pendingWriteCommand = new byte[0];
    /**
     * 设置参数成功/失败次数
     */
    private int writeCount;
    /**
     * Sent once when the screen opens and again for every valid set click. Its next-message code
     * tells factoryResponse which write to perform.
     */
    private GrenergyBMSFactoryModeCMDEntityGrenergy factoryModeCMDEntity;
    private GrenergyBMSCloseFactoryModeCMDEntityGrenergy closeFactoryModeCMDEntity;


    /**
     * One count per read command sent by getOldParams. It is never reset, so only the first pair
     * of read replies brings it to zero.
     */
    private int paramProcess = 2;

    /**
     * Handed to both batch read commands built in getOldParams.
     */
    private ParamFormatGrenergy.TwoByte2Int twoByte2Int = new ParamFormatGrenergy.TwoByte2Int();
    private ParamFormatGrenergy.TenMill2NormalUnitSwitch tenMill2NormalUnitSwitch = new ParamFormatGrenergy.TenMill2NormalUnitSwitch();

    @Override
    protected int attachLayoutRes() {
        return R.layout.grenergy_v2_activity_init_settings;
    }

    @Override
    protected void initTheView(Bundle savedInstanceState) {
        flTopBack = findViewById(R.id.fl_top_back);
        ivTopBack = findViewById(R.id.iv_top_back);
        tvTopTitle = findViewById(R.id.tv_top_title);
        tvTopTitleR = findViewById(R.id.tv_top_title_r);
        ivTopBack.setBackground(getDrawable(R.drawable.ic_top_back));
        setTheTitle(getIntent().getStringExtra(ConstantGrenergy.KEY_Activity_Title), "", flTopBack, tvTopTitle, tvTopTitleR);
        flTopBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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

        factoryModeCMDEntity = new GrenergyBMSFactoryModeCMDEntityGrenergy();
        factoryModeCMDEntity.setCmdResponse(factoryResponse);

        closeFactoryModeCMDEntity = new GrenergyBMSCloseFactoryModeCMDEntityGrenergy();
        closeFactoryModeCMDEntity.setCmdResponse(closeFactoryResponse);
        tv_set_NominalCapacity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty or blank field skips validation and only asks the user to enter a
                // value.
                if (!ed_NominalCapacity.getText().toString().trim().equals("")) {
                    int value = Integer.parseInt(ed_NominalCapacity.getText().toString().trim());
                    // The rejection message gives the accepted range as 1000 to 655350 mAh. The
                    // handler divides by 10 before writing, so the top value becomes 65535, the
                    // largest unsigned 16-bit number.
                    inputInRange = GrenergyBleCommandGrenergy.IsInputProtect(value, 655350, 1000);
                    if (inputInRange) {
                        showTheLoading();
                        // Tells factoryResponse to post 32000 to timeHandler once factory mode is
                        // confirmed. Before the first read has created mFCCapacityCMD, that
                        // success runs another read instead.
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

        tv_set_LoopCapacity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ed_LoopCapacity.getText().toString().trim().equals("")) {
                    int value = Integer.parseInt(ed_LoopCapacity.getText().toString().trim());
                    // The upper bound of 524280 becomes 52428 after division by 10, and dividing
                    // that by 0.8 gives about 65535. The derived nominal capacity therefore stays
                    // within the same 16-bit limit. Likewise 800 leads to a nominal of about 1000
                    // mAh.
                    inputInRange = GrenergyBleCommandGrenergy.IsInputProtect(value, 524280, 800);
                    if (inputInRange) {
                        showTheLoading();
                        factoryModeCMDEntity.setNextMsg(32001);
                        BluetoothUtil_V1.getInstance().send(factoryModeCMDEntity);
                    } else {
                        showDefaultMsg(String.format(getResources().getString(R.string.txt_setrangebetween), "800~524280"));// 800-524280
                        ed_LoopCapacity.setText("");
                    }
                } else {
                    hideTheLoading();
                    showMsg(getString(R.string.txt_inputparametersmodify));
                }
            }
        });

        tv_set_FullCapacity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ed_FullCapacity.getText().toString().trim().equals("")) {
                    int value = Integer.parseInt(ed_FullCapacity.getText().toString().trim());
                    inputInRange = GrenergyBleCommandGrenergy.IsInputProtect(value, 655350, 1000);
                    if (inputInRange) {
                        showTheLoading();
                        // 32003 writes only the full-charge capacity, so cycle and nominal are
                        // left as they are.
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
        // With no connected device nothing is sent. The labels stay empty and no loading indicator
        // is shown.
        if (BluetoothUtil_V1.getInstance().getBleDevice() == null) {
            return;
        }
        // Routes the raw Bluetooth events handled in onEventBusMsg to this screen.
        BluetoothUtil_V1.QueueTag = TAG;
        showTheLoading();
        BluetoothUtil_V1.getInstance().send(factoryModeCMDEntity);
    }

    private void getOldParams() {
        // Command code 0x10 reads the nominal capacity. Together with 0x11 below, it is matched
        // again in timeHandler case 1 to pick which label to fill.
        mFCCapacityCMD = new GrenergyBMSBatchExecCMDEntityGrenergy('\u0010', getActivity().getString(R.string
                .txt_Nominal_capacity), twoByte2Int, tenMill2NormalUnitSwitch, "mAH");
        // Both reads share commonCMDResponse, so each reply counts down paramProcess once and
        // posts its entity for display.
        mFCCapacityCMD.setCmdResponse(commonCMDResponse);
        BluetoothUtil_V1.getInstance().send(mFCCapacityCMD);

        mCycleCapacityCMD = new GrenergyBMSBatchExecCMDEntityGrenergy('\u0011', getActivity().getString(R.string
                .txt_Cyclecapacity), twoByte2Int, tenMill2NormalUnitSwitch, "mAH");
        mCycleCapacityCMD.setCmdResponse(commonCMDResponse);
        BluetoothUtil_V1.getInstance().send(mCycleCapacityCMD);
    }

    private GrenergyICMDResponse commonCMDResponse = new GrenergyICMDResponse() {
        @Override
        public void success(GrenergyBMSCommandEntityGrenergy cmd, int result) {
            // Counts the reply before displaying it, so factory mode closes after two replies
            // whether each read succeeded or failed.
            checkProcess();
            GrenergyBMSBatchExecCMDEntityGrenergy entity = (GrenergyBMSBatchExecCMDEntityGrenergy) cmd;
            Message message = new Message();
            // Code 1 tells timeHandler to show a read result. The entity travels as the message
            // object because the handler runs later, on the handler's thread.
            message.what = 1;
            message.obj = entity;
            timeHandler.sendMessage(message);
        }

        @Override
        public void fail(GrenergyBMSCommandEntityGrenergy cmd, int result) {
            checkProcess();
        }
    };

    Handler timeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Clears every other queued message before acting, so only the message being handled
            // goes on. Anything already waiting, such as a second read result, is discarded.
            timeHandler.removeCallbacksAndMessages(null);
            switch (msg.what) {
                case 1: // ble common result
                    GrenergyBMSBatchExecCMDEntityGrenergy entity = (GrenergyBMSBatchExecCMDEntityGrenergy) msg.obj;
                    switch (entity.cmd) {
                        case '\u0010':
                            // Chooses the label by the entity's command code and shows its
                            // formatted value via BleUtils.replaceZero.
                            tv_NominalCapacity.setText(BleUtils.replaceZero(entity.showVal));
                            break;
                        case '\u0011':
                            tv_LoopCapacity.setText(BleUtils.replaceZero(entity.showVal));
                            break;
                    }
                    break;
                case 31000:
                    // Posted by paramSetResponse once a write sequence has counted its two
                    // replies. It leaves factory mode.
                    BluetoothUtil_V1.getInstance().send(closeFactoryModeCMDEntity);
                    break;
                case 32000:
                    // Two writes follow, each adding one reply to writeCount through
                    // paramSetResponse.
                    writeCount = 0;
                    // The pack stores capacity in 10 mAh steps (0.01 Ah), so 20005 mAh is sent as
                    // 2000 and the trailing 5 is dropped.
                    int nominalInput = Integer.parseInt(ed_NominalCapacity.getText().toString().trim()) / 10;
                    mFCCapacityCMD.setWriteMode();
                    mFCCapacityCMD.setContent(nominalInput + "");
                    mFCCapacityCMD.setCmdResponse(paramSetResponse);
                    BluetoothUtil_V1.getInstance().send(mFCCapacityCMD);
                    mCycleCapacityCMD.setWriteMode();
                    // Cycle capacity is set to 80% of nominal and the cast truncates. For example,
                    // 2000 gives 1600, which the label shows as 16000 mAh.
                    int loopVal = (int) (nominalInput * 0.8);
                    mCycleCapacityCMD.setContent(loopVal + "");
                    mCycleCapacityCMD.setCmdResponse(paramSetResponse);
                    BluetoothUtil_V1.getInstance().send(mCycleCapacityCMD);
                    tv_LoopCapacity.setText(loopVal * 10 + "");
                    // The label shows the typed text as entered, not the truncated value that was
                    // sent.
                    tv_NominalCapacity.setText(ed_NominalCapacity.getText().toString().trim());
                    ed_NominalCapacity.setText("");
                    break;
                case 32001:
                    writeCount = 0;
                    // Same 10 mAh conversion as case 32000. Here the cycle value is what the user
                    // typed.
                    int loopInput = Integer.parseInt(ed_LoopCapacity.getText().toString().trim()) / 10;
                    mCycleCapacityCMD.setWriteMode();
                    mCycleCapacityCMD.setContent(loopInput + "");
                    mCycleCapacityCMD.setCmdResponse(paramSetResponse);
                    BluetoothUtil_V1.getInstance().send(mCycleCapacityCMD);
                    mFCCapacityCMD.setWriteMode();
                    // Nominal is derived back as cycle divided by 0.8, with the fraction dropped
                    // by the cast. The label below multiplies it by 10 again to show mAh.
                    int nominalVal = (int) (loopInput / 0.8);
                    mFCCapacityCMD.setContent(nominalVal + "");
                    mFCCapacityCMD.setCmdResponse(paramSetResponse);
                    BluetoothUtil_V1.getInstance().send(mFCCapacityCMD);
                    tv_NominalCapacity.setText(nominalVal * 10 + "");
                    tv_LoopCapacity.setText(ed_LoopCapacity.getText().toString().trim());
                    ed_LoopCapacity.setText("");
                    break;
                case 32003:
                    // Same 10 mAh unit as the other writes, but sent as a params write with a
                    // single command, not as a pair: its one reply makes the count 2 and closes.
                    writeCount = 1;
                    int fullInput = Integer.parseInt(ed_FullCapacity.getText().toString().trim()) / 10;
                    GrenergyBMSParamsCMDEntityGrenergy fullCapacityCMD = new GrenergyBMSParamsCMDEntityGrenergy();
                    fullCapacityCMD.setWriteMode();
                    // The full-charge value goes through a params command aimed at parameter 112
                    // with a count of 1, carrying the bytes from HexConvertGrenergy.intToBytes.
                    fullCapacityCMD.setParams(112, 1, HexConvertGrenergy.intToBytes(fullInput));
                    fullCapacityCMD.setCmdResponse(paramSetResponse);
                    BluetoothUtil_V1.getInstance().send(fullCapacityCMD);
                    tv_FullCapacity.setText(ed_FullCapacity.getText().toString().trim());
                    ed_FullCapacity.setText("");
                    break;
            }
        }
    };

    private GrenergyICMDResponse paramsResponse = new GrenergyICMDResponse() {
        @Override
        public void success(GrenergyBMSCommandEntityGrenergy cmd, int result) {
            GrenergyBMSParamsCMDEntityGrenergy entity = (GrenergyBMSParamsCMDEntityGrenergy) cmd;
            result = ((0xFF & cmd.returnContent[0]) << 8) + (0xFF & cmd.returnContent[1]);
            Log.i(TAG, "params return :" + entity.cmdStart + "   " + result + "  " + HexConvertGrenergy.byte2HexStr(cmd.returnContent, cmd.returnContent
                    .length));
            timeHandler.sendEmptyMessage(result + 30000);
            checkProcess();
        }

        @Override
        public void fail(GrenergyBMSCommandEntityGrenergy cmd, int result) {
            checkProcess();
        }
    };

    private GrenergyICMDResponse paramSetResponse = new GrenergyICMDResponse() {
        @Override
        public void success(GrenergyBMSCommandEntityGrenergy cmd, int result) {
            // Hides the loading view and shows a message on every reply. A paired write therefore
            // shows two messages, one per command.
            hideTheLoading();
            writeCount += 1;
            // The second reply of a sequence asks timeHandler to close factory mode. Case 32003
            // starts at 1, so its single reply is enough.
            if (writeCount == 2) {
                timeHandler.sendEmptyMessage(31000);
            }
            showMsg(getString(R.string.txt_Setsuccessfully));

        }

        @Override
        public void fail(GrenergyBMSCommandEntityGrenergy cmd, int result) {
            // A failed write counts the same as a success, so factory mode still closes after two
            // replies.
            hideTheLoading();
            writeCount += 1;
            if (writeCount == 2) {
                timeHandler.sendEmptyMessage(31000);
            }
            showMsg(getString(R.string.txt_Settingfailed));

        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timeHandler != null) {
            // Drops any queued display or write steps so they do not run after the screen is gone.
            timeHandler.removeCallbacksAndMessages(null);
        }
    }

    private GrenergyICMDResponse factoryResponse = new GrenergyICMDResponse() {
        @Override
        public void success(GrenergyBMSCommandEntityGrenergy cmd, int result) {
            // A null read command means the initial read has not run yet, so this success starts
            // it. Later successes replay the code stored by the last set click.
            if (mFCCapacityCMD == null) {
                getOldParams();
            } else {
                timeHandler.sendEmptyMessage(factoryModeCMDEntity.getNextMsg());
            }
        }

        @Override
        public void fail(GrenergyBMSCommandEntityGrenergy cmd, int result) {
            // On failure no read or write is sent, so the screen only stops loading.
            hideTheLoading();
        }
    };

    private GrenergyICMDResponse closeFactoryResponse = new GrenergyICMDResponse() {
        @Override
        public void success(GrenergyBMSCommandEntityGrenergy cmd, int result) {
            // The last step of every read or write sequence ends here, so both outcomes just hide
            // the loading view.
            hideTheLoading();
        }

        @Override
        public void fail(GrenergyBMSCommandEntityGrenergy cmd, int result) {
            hideTheLoading();
        }
    };


    @Override
    protected boolean useTheEventBus() {
        // Returning true lets this activity receive the EventBusMsgGrenergy events handled below.
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusMsg(EventBusMsgGrenergy msgEvent) {

        if (msgEvent == null) {
            return;
        }
        // Events are ignored unless this screen set the shared QueueTag, because other screens use
        // the same queue.
        if (BluetoothUtil_V1.QueueTag.equals(InitSettingsOldActivityGrenergy.class.getName())) {

            switch (msgEvent.getMsgCode()) {
                case 0x01:

                    // Each branch looks at the head of the shared command queue and returns after
                    // a match. One event therefore consumes at most one queued command.
                    for (int i = 0; i < BluetoothUtil_V1.mDataQueue.size(); i++) {
                        if (NowFragmentGrenergy.compareByteArray(BluetoothUtil_V1.mDataQueue.peek(), GrenergyBleCommandGrenergy.getBLECommand
                                (GrenergyBleCommandGrenergy.BleNominalCapacity))) {
                            // The matched command is removed and the read buffer cleared before
                            // the reply content is parsed.
                            BluetoothUtil_V1.mDataQueue.poll();
                            BluetoothUtil_V1.getInstance().readContent = new byte[0];
                            byte[] content = BluetoothUtil_V1.getInstance().getInfoContent(msgEvent.getMsgbyte());
                            // Bytes 1–2 and 3–4 are big-endian 16-bit values in 10 mAh units. For
                            // example, 0x07 then 0xD0 gives 2000, which is shown as 20000 mAh.
                            float nominal = (((255 & content[1]) << 8) + (255 & content[2])) * 10.0F;
                            float cycle = (((255 & content[3]) << 8) + (255 & content[4])) * 10.0F;
                            tv_NominalCapacity.setText(GrenergyCommonUtil.formatFloat(nominal, 0));
                            tv_LoopCapacity.setText(GrenergyCommonUtil.formatFloat(cycle, 0));
                            // Sends the next queued command, if any, keeping the queue moving one
                            // reply at a time.
                            BluetoothUtil_V1.getInstance().writeData(BluetoothUtil_V1.getInstance().getBleDevice(), BluetoothUtil_V1.mDataQueue
                                    .peek());
                            return;
                        } else if (NowFragmentGrenergy.compareByteArray(BluetoothUtil_V1.mDataQueue.peek(), GrenergyBleCommandGrenergy.getBLECommand
                                (GrenergyBleCommandGrenergy.BleFullCharge))) {
                            BluetoothUtil_V1.mDataQueue.poll();
                            BluetoothUtil_V1.getInstance().readContent = new byte[0];
                            byte[] content = BluetoothUtil_V1.getInstance().getInfoContent(msgEvent.getMsgbyte());
                            // The full-charge reply carries one 16-bit value in bytes 1–2, scaled
                            // by 10 just like the nominal capacity.
                            float full = (((255 & content[1]) << 8) + (255 & content[2])) * 10.0F;
                            tv_FullCapacity.setText(GrenergyCommonUtil.formatFloat(full, 0));

                            // The full-charge reply ends this read sequence, so loading stops
                            // here.
                            hideTheLoading();
                            BluetoothUtil_V1.getInstance().writeData(BluetoothUtil_V1.getInstance().getBleDevice(), BluetoothUtil_V1.mDataQueue
                                    .peek());
                            return;
                        } else if (NowFragmentGrenergy.compareByteArray(BluetoothUtil_V1.mDataQueue.peek(), GrenergyBleCommandGrenergy.BleOpenfactory)) {
                            // The factory-mode acknowledgement carries no data. It is only
                            // removed, and the next command is sent.
                            BluetoothUtil_V1.mDataQueue.poll();
                            BluetoothUtil_V1.getInstance().readContent = new byte[0];
                            BluetoothUtil_V1.getInstance().writeData(BluetoothUtil_V1.getInstance().getBleDevice(), BluetoothUtil_V1.mDataQueue
                                    .peek());

                            return;
                        } else if (NowFragmentGrenergy.compareByteArray(BluetoothUtil_V1.mDataQueue.peek(), GrenergyBleCommandGrenergy
                                .BleClosefactory)) {
                            // Closing factory mode ends a sequence, so nothing further is sent
                            // after it.
                            hideTheLoading();
                            BluetoothUtil_V1.mDataQueue.poll();
                            BluetoothUtil_V1.getInstance().readContent = new byte[0];
                            return;
                        } else if (NowFragmentGrenergy.compareByteArray(BluetoothUtil_V1.mDataQueue.peek(), pendingWriteCommand)) {

                            BluetoothUtil_V1.mDataQueue.poll();
                            BluetoothUtil_V1.getInstance().readContent = new byte[0];
                            pendingWriteCommand = new byte[0];
                            // The reply text is split on spaces, and a third token of "00" counts
                            // as success. Only then is the next queued command sent.
                            if (msgEvent.getMsg().split(" ")[2].equals("00")) {
                                showDefaultMsg(getString(R.string.txt_Setsuccessfully));
                                BluetoothUtil_V1.getInstance().writeData(BluetoothUtil_V1.getInstance().getBleDevice(), BluetoothUtil_V1.mDataQueue
                                        .peek());
                            } else {
                                showDefaultMsg(getString(R.string.txt_Settingfailed));

                            }
                            return;
                        }


                    }
                    break;
            }
        }


    }

    private void checkProcess() {
        // Called once per read reply from commonCMDResponse. When both replies are in, it hides
        // loading and leaves factory mode.
        paramProcess--;
        if (paramProcess == 0) {
            hideTheLoading();
            BluetoothUtil_V1.getInstance().send(closeFactoryModeCMDEntity);
        }
    }

}
