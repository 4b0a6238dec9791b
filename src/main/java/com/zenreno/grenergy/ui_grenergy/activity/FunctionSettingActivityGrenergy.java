/*
 * Reads and edits two 16-bit battery management settings over Bluetooth. One is a feature word
 * (parameter 29) behind the feature switches and the balance type row. The other is a
 * temperature-sensor word (parameter 30) behind eight sensor switches. On start the screen sends
 * one read request, and its reply is routed through timeHandler, which caches both words in
 * functionConfig and ntcConfig, sets every switch and unlocks writing. Each user change flips one
 * bit in a cached word and calls sendWrite, which starts a fixed chain: enter factory mode, write
 * the parameter, leave factory mode. Each step's response callback posts the next step to
 * timeHandler, and only the exit reply reports success.
 */
package com.zenreno.grenergy.ui_grenergy.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.zenreno.grenergy.R;
import com.zenreno.grenergy.adapter.GrenergyBottomSheetListAdapter;
import com.zenreno.grenergy.app.ConstantGrenergy;
import com.zenreno.grenergy.entity.BottomSelectBeanGrenergy;
import com.zenreno.grenergy.entity.GrenergyBMSCloseFactoryModeCMDEntityGrenergy;
import com.zenreno.grenergy.entity.GrenergyBMSCommandEntityGrenergy;
import com.zenreno.grenergy.entity.GrenergyBMSFactoryModeCMDEntityGrenergy;
import com.zenreno.grenergy.entity.GrenergyBMSParamsCMDEntityGrenergy;
import com.zenreno.grenergy.entity.GrenergyICMDResponse;
import com.zenreno.grenergy.eventbus.EventBusMsgGrenergy;
import com.zenreno.grenergy.ui_grenergy.base.BaseActivity;
import com.zenreno.grenergy.util.BluetoothUtil_V1;
import com.zenreno.grenergy.util.HexConvertGrenergy;
import com.zenreno.grenergy.view.MyBottomSheetDialogGrenergy;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/*
 * 功能设置
 * */
public class FunctionSettingActivityGrenergy extends BaseActivity {


    /**
     * Used both as the log tag and as the value stored in BluetoothUtil_V1.QueueTag when the
     * screen starts sending.
     */
    private final static String TAG = FunctionSettingActivityGrenergy.class.getCanonicalName();

    private FrameLayout flTopBack;
    private ImageView ivTopBack;
    private TextView tvTopTitle;
    private TextView tvTopTitleR;
    private RelativeLayout llyTopTitleBg;

    /**
     * mSwitchTemp1 to mSwitchTemp8 each mirror one bit of the low byte of ntcConfig, in order from
     * bit 0 to bit 7.
     */
    private Switch mSwitchTemp1;
    private Switch mSwitchTemp2;
    private Switch mSwitchTemp3;
    private Switch mSwitchTemp4;
    private Switch mSwitchTemp5;
    private Switch mSwitchTemp6;
    private Switch mSwitchTemp7;
    private Switch mSwitchTemp8;
    /**
     * mSwitchOff through mSwitchBeep, with the balance type label, mirror single bits of
     * functionConfig. The listeners in initTheView and the 30029 handler use the same bit
     * positions.
     */
    private Switch mSwitchOff;
    private Switch mSwitchLoad;
    private Switch mSwitchEqualizing;
    /**
     * Shows the current balance type name; the dialog listener reads the choice back by comparing
     * this kind of display text.
     */
    private TextView mTvBalanceType;
    private TextView mTvBalanceTypeTitle;
    private Switch mSwitchLed;//充电指示灯使能手机使能
    private Switch mSwitchLedNum;//蓝牙数码管使能
    private Switch mSwitchFCC;//强制充电同步使能
    private Switch mSwitchRTC;//乘客回环
    private Switch mSwitchShake;
    private LinearLayout mLlyBalanceType;
    private Switch mSwitchGps;
    private Switch mSwitchBeep;


    /**
     * Options for the balance type dialog: index 0 is charge balance and index 1 is static
     * equilibrium. The 30029 handler rebuilds the list so the checked item matches bit 3 of
     * functionConfig.
     */
    List<BottomSelectBeanGrenergy> listBalanceType = new ArrayList<>();

    @Override
    protected boolean useTheEventBus() {
        return true;
    }

    @Override
    protected int attachLayoutRes() {
        return R.layout.grenergy_v2_activity_function_settings;
    }

    @Override
    protected void initTheView(Bundle savedInstanceState) {
        // Binds views and builds the three command entities before initTheData sends anything.
        // Each entity gets its own response callback, so each reply drives its own step of the
        // read or write flow.
        flTopBack = findViewById(R.id.fl_top_back);
        ivTopBack = findViewById(R.id.iv_top_back);
        tvTopTitle = findViewById(R.id.tv_top_title);
        tvTopTitleR = findViewById(R.id.tv_top_title_r);
        ivTopBack.setBackground(getDrawable(R.drawable.ic_top_back));

        llyTopTitleBg = findViewById(R.id.lly_top_title_bg);

        // Title text comes from the launching intent under ConstantGrenergy.KEY_Activity_Title.
        setTheTitle(getIntent().getStringExtra(ConstantGrenergy.KEY_Activity_Title), "", flTopBack, tvTopTitle, tvTopTitleR);
        flTopBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });

        mSwitchOff = findViewById(R.id.switch_off);
        mSwitchLoad = findViewById(R.id.switch_load);
        mSwitchEqualizing = findViewById(R.id.switch_equalizing);
        mLlyBalanceType = findViewById(R.id.lly_balance_type);
        mTvBalanceTypeTitle = findViewById(R.id.tv_balance_type_title);
        mTvBalanceType = findViewById(R.id.tv_balance_type);
        mSwitchTemp1 = findViewById(R.id.switch_temp1);
        mSwitchTemp2 = findViewById(R.id.switch_temp2);
        mSwitchTemp3 = findViewById(R.id.switch_temp3);
        mSwitchTemp4 = findViewById(R.id.switch_temp4);
        mSwitchTemp5 = findViewById(R.id.switch_temp5);
        mSwitchTemp6 = findViewById(R.id.switch_temp6);
        mSwitchTemp7 = findViewById(R.id.switch_temp7);
        mSwitchTemp8 = findViewById(R.id.switch_temp8);
        mSwitchLed = findViewById(R.id.switch_led);
        mSwitchLedNum = findViewById(R.id.switch_ledNum);
        mSwitchFCC = findViewById(R.id.switch_FCC);
        mSwitchRTC = findViewById(R.id.switch_RTC);
        mSwitchShake = findViewById(R.id.switch_shake);
        mSwitchGps = findViewById(R.id.switch_gps);
        mSwitchBeep = findViewById(R.id.switch_beep);



        // Factory-mode entry and exit commands are built once and reused for every write.
        factoryModeCMDEntity = new GrenergyBMSFactoryModeCMDEntityGrenergy();
        factoryModeCMDEntity.setCmdResponse(factoryResponse);
        closeFactoryModeCMDEntity = new GrenergyBMSCloseFactoryModeCMDEntityGrenergy();
        closeFactoryModeCMDEntity.setCmdResponse(closeFactoryResponse);

        // Starts out as the read request for parameter 29, answered through paramsResponse.
        // sendWrite later switches it to write mode and replaces the callback, so after the first
        // write this object is no longer used for reads.
        paramSetEntity = new GrenergyBMSParamsCMDEntityGrenergy();
        paramSetEntity.setParams(29, 2);
        paramSetEntity.setCmdResponse(paramsResponse);


        mSwitchTemp1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // setChecked calls made by the 30029 handler also fire this listener. isPressed is
                // false for those, so decoding a reply does not send a write back to the device.
                // Every switch listener here uses the same guard.
                if (!buttonView.isPressed()) return;
                if (isChecked) {
                    // Sensor n maps to bit n-1 of the low byte of ntcConfig, e.g. sensor 5 is
                    // 0x10. The 30029 handler decodes the same layout from content[6].
                    ntcConfig |= 0x01;
                } else {
                    ntcConfig &= ~0x01;
                }
                // Argument 0 selects the temperature word, parameter 30.
                sendWrite(0);

            }
        });
        mSwitchTemp2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!buttonView.isPressed()) return;
                if (isChecked) {
                    ntcConfig |= 0x02;
                } else {
                    ntcConfig &= ~0x02;
                }
                sendWrite(0);

            }
        });
        mSwitchTemp3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!buttonView.isPressed()) return;
                if (isChecked) {
                    ntcConfig |= 0x04;
                } else {
                    ntcConfig &= ~0x04;
                }
                sendWrite(0);

            }
        });
        mSwitchTemp4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!buttonView.isPressed()) return;
                if (isChecked) {
                    ntcConfig |= 0x08;
                } else {
                    ntcConfig &= ~0x08;
                }
                sendWrite(0);

            }
        });
        mSwitchTemp5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!buttonView.isPressed()) return;
                if (isChecked) {
                    ntcConfig |= 0x10;
                } else {
                    ntcConfig &= ~0x10;
                }
                sendWrite(0);

            }
        });
        mSwitchTemp6.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!buttonView.isPressed()) return;
                if (isChecked) {
                    ntcConfig |= 0x20;
                } else {
                    ntcConfig &= ~0x20;
                }
                sendWrite(0);

            }
        });
        mSwitchTemp7.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!buttonView.isPressed()) return;
                if (isChecked) {
                    ntcConfig |= 0x40;
                } else {
                    ntcConfig &= ~0x40;
                }
                sendWrite(0);

            }
        });
        mSwitchTemp8.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!buttonView.isPressed()) return;
                if (isChecked) {
                    ntcConfig |= 0x80;
                } else {
                    ntcConfig &= ~0x80;
                }
                sendWrite(0);

            }
        });

        mSwitchRTC.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!buttonView.isPressed()) return;
                if (isChecked) {
                    // The low byte of functionConfig holds bit 0 off, bit 1 load, bit 2
                    // equalizing, bit 3 balance type, bit 4 LED, bit 5 LED digits, bit 6 FCC and
                    // bit 7 RTC. This matches the shifts on content[4] in the 30029 handler.
                    functionConfig |= 0x80;
                } else {
                    functionConfig &= ~0x80;
                }
                // Argument 1 selects the feature word, parameter 29.
                sendWrite(1);

            }
        });
        mSwitchFCC.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!buttonView.isPressed()) return;
                if (isChecked) {
                    functionConfig |= 0x40;
                } else {
                    functionConfig &= ~0x40;
                }
                sendWrite(1);

            }
        });
        mSwitchLedNum.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!buttonView.isPressed()) return;
                if (isChecked) {
                    functionConfig |= 0x20;
                } else {
                    functionConfig &= ~0x20;
                }
                sendWrite(1);

            }
        });
        mSwitchLed.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!buttonView.isPressed()) return;
                if (isChecked) {
                    functionConfig |= 0x10;
                } else {
                    functionConfig &= ~0x10;
                }
                sendWrite(1);

            }
        });
        mSwitchEqualizing.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!buttonView.isPressed()) return;
                if (isChecked) {
                    functionConfig |= 0x04;
                } else {
                    functionConfig &= ~0x04;
                }
                sendWrite(1);

            }
        });
        mSwitchLoad.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!buttonView.isPressed()) return;
                if (isChecked) {
                    functionConfig |= 0x02;
                } else {
                    functionConfig &= ~0x02;
                }
                sendWrite(1);

            }
        });
        mSwitchOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!buttonView.isPressed()) return;
                if (isChecked) {
                    functionConfig |= 0x01;
                } else {
                    functionConfig &= ~0x01;
                }
                sendWrite(1);

            }
        });


        mSwitchShake.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!buttonView.isPressed()) return;
                if (isChecked) {
                    // The high byte starts at 0x0100. Bit 8 is shake, bit 9 GPS and bit 10 beep,
                    // decoded from content[3] bits 0–2.
                    functionConfig |= 0x0100;
                } else {
                    functionConfig &= ~0x0100;
                }
                sendWrite(1);

            }
        });
        mSwitchGps.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!buttonView.isPressed()) return;
                if (isChecked) {
                    functionConfig |= 0x0200;
                } else {
                    functionConfig &= ~0x0200;
                }
                sendWrite(1);

            }
        });
        mSwitchBeep.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!buttonView.isPressed()) return;
                if (isChecked) {
                    functionConfig |= 0x0400;
                } else {
                    functionConfig &= ~0x0400;
                }
                sendWrite(1);

            }
        });

    }

    /*
     * 1 写功能配置(参数29), 其他写温感配置(参数30); 先进入工厂模式再写入
     * */
    private void sendWrite(int what) {
        // Rebuilds the whole 16-bit word from the cached functionConfig or ntcConfig, so bits not
        // touched by the user are written back as last read. Until the 30029 reply has been parsed
        // the fields are not the device's words, so nothing is written.
        if (!isConfigRead) {
            // Reached while the read reply is still pending or after the read failed.
            showMsg(getString(R.string.txt_Settingfailed));
            return;
        }
        // Only elements 0 and 1 of each converted array are used, as the two data bytes of the
        // parameter.
        byte[] functionByte = HexConvertGrenergy.intToBytes(functionConfig);
        byte[] ntcByte = HexConvertGrenergy.intToBytes(ntcConfig);
        Log.i(TAG, "DD 5A FA :" + functionConfig + "  ntc:" + ntcConfig);
        if (what == 1) {
            // Example: turning GPS on with functionConfig 0x0125 gives 0x0325, and only parameter
            // 29 is written with that value. The temperature word on the device is left as is.
            paramSetEntity.setParams(29, 1, new byte[]{functionByte[0], functionByte[1]});
            paramSetEntity.setWriteMode();
            // Replaces paramsResponse, so the reply to this write continues the write chain
            // instead of being parsed as a read.
            paramSetEntity.setCmdResponse(paramSetResponse);
            Log.i(TAG, "paramSetEntity : " + paramSetEntity.getCmdApiStr());
        } else {
            paramSetEntity.setParams(30, 1, new byte[]{ntcByte[0], ntcByte[1]});
            paramSetEntity.setWriteMode();
            paramSetEntity.setCmdResponse(paramSetResponse);
        }
        Log.i(TAG, "paramSetEntity : " + paramSetEntity.getCmdApiStr());
        // Only factory-mode entry is sent here. factoryResponse sends the prepared write through
        // message 32000, so paramSetEntity must be fully set up before this call.
        BluetoothUtil_V1.getInstance().send(factoryModeCMDEntity);

    }

    /**
     * Cached device words. Listeners change single bits, and sendWrite writes the whole word, so
     * both fields must hold the last values read from the device.
     */
    private int functionConfig;
    private int ntcConfig;
    /**
     * Set only in the 30029 handler; sendWrite refuses to write until it is true.
     */
    private boolean isConfigRead;

    @Override
    protected void initTheData() {
        // Stores this screen's tag in the shared static field before the first send.
        BluetoothUtil_V1.QueueTag = TAG;
        // The loading view is hidden by checkProcess or by the 30029 handler, whichever runs
        // first.
        showTheLoading();
        // Default list with neither option checked, used if the dialog opens before the read reply
        // arrives.
        listBalanceType.add(new BottomSelectBeanGrenergy(false, getString(R.string.txt_Chargebalance), 0, ""));
        listBalanceType.add(new BottomSelectBeanGrenergy(false, getString(R.string.txt_Staticequilibrium), 1, ""));

        // Sends the single read request; paramProcess starts at 1 to match it.
        BluetoothUtil_V1.getInstance().send(paramSetEntity);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending chain steps, so a late message cannot update views or send commands after
        // the screen is destroyed.
        if (timeHandler != null) {
            timeHandler.removeCallbacksAndMessages(null);
        }
    }

    private GrenergyBMSCloseFactoryModeCMDEntityGrenergy closeFactoryModeCMDEntity;//退出工厂
    private GrenergyBMSFactoryModeCMDEntityGrenergy factoryModeCMDEntity;//进入工厂
    private GrenergyBMSParamsCMDEntityGrenergy paramSetEntity;


    /**
     * Temp1 through Beep hold the bits decoded in the 30029 handler and are read only there, to
     * set the switches.
     */
    private int Temp1 = 0;
    private int Temp2 = 0;
    private int Temp3 = 0;
    private int Temp4 = 0;
    private int Temp5 = 0;
    private int Temp6 = 0;
    private int Temp7 = 0;
    private int Temp8 = 0;
    private int Off = 0;
    private int Load = 0;
    private int Equalizing = 0;
    private int BalanceType = 0;
    private int Led = 0;
    private int LedNum = 0;
    private int FCC = 0;
    private int RTC = 0;
    private int Shake = 0;
    private int Gps = 0;
    private int Beep = 0;
    /**
     * Callbacks post here instead of acting directly, so switch updates and the next send run on
     * the looper of the thread that built the activity, which is the main thread. Codes used:
     * 30000 plus a parameter number for read replies, 31000 to leave factory mode, 32000 to write.
     */
    Handler timeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 30029://读取功能参数(30000 + 参数29)
                    // Bytes 3 and 4 hold parameter 29 and bytes 5 and 6 hold parameter 30, high
                    // byte first, as the shifts below show.
                    byte[] content = paramSetEntity.returnContent;
                    // Worked example: content[3] = 0x01 and content[4] = 0x25 give 0x0125 = 293. That
                    // means shake on, and off, equalizing and balance-type bits set.
                    functionConfig = (((content[3]) << 8) + ((content[4]) & 0x00FF));
                    // Only the low byte (content[6]) drives the eight sensor switches. The high byte
                    // is cached here and written back unchanged by sendWrite(0).
                    ntcConfig = (((content[5]) << 8) + ((content[6]) & 0x00FF));
                    // Unlocks sendWrite now that both cached words come from the device.
                    isConfigRead = true;
                    Log.i(TAG, "DD 5A FA fun:" + functionConfig + "  ntc:" + ntcConfig);

                    // Each bit of content[4] is decoded at the same position its listener uses in
                    // functionConfig, so the switches and the cached word agree.
                    Off = content[4] & 0x01;
                    mSwitchOff.setChecked(Off == 1);

                    Load = (content[4] >> 1) & 0x01;//负载过流使能
                    mSwitchLoad.setChecked(Load == 1);

                    Equalizing = (content[4] >> 2) & 0x01;//静态均衡使能
                    mSwitchEqualizing.setChecked(Equalizing == 1);

                    BalanceType = (content[4] >> 3) & 0x01;//均衡类型  0静态均衡 1充电均衡
                    // The list is rebuilt rather than edited, so exactly one item is checked. Bit
                    // 3 set to 1 checks charge balance; 0 checks static equilibrium.
                    listBalanceType.clear();
                    if (BalanceType == 1) {
                        mTvBalanceType.setText(getString(R.string.txt_Chargebalance));
                        listBalanceType.add(new BottomSelectBeanGrenergy(true, getString(R.string.txt_Chargebalance), 0, ""));
                        listBalanceType.add(new BottomSelectBeanGrenergy(false, getString(R.string.txt_Staticequilibrium), 1, ""));
                    } else {
                        mTvBalanceType.setText(getString(R.string.txt_Staticequilibrium));
                        listBalanceType.add(new BottomSelectBeanGrenergy(false, getString(R.string.txt_Chargebalance), 0, ""));
                        listBalanceType.add(new BottomSelectBeanGrenergy(true, getString(R.string.txt_Staticequilibrium), 1, ""));
                    }

                    Led = (content[4] >> 4) & 0x01;//充电指示灯使能手机使能
                    mSwitchLed.setChecked(Led == 1);

                    LedNum = (content[4] >> 5) & 0x01;//蓝牙数码管使能
                    mSwitchLedNum.setChecked(LedNum == 1);

                    FCC = (content[4] >> 6) & 0x01;//强制充电同步使能
                    mSwitchFCC.setChecked(FCC == 1);

                    RTC = (content[4] >> 7) & 0x01;//乘客回环
                    mSwitchRTC.setChecked(RTC == 1);


                    // High byte of the feature word: bit 0 shake, bit 1 GPS, bit 2 beep.
                    Shake = (content[3]) & 0x01;//震动使能
                    mSwitchShake.setChecked(Shake == 1);
                    Gps = (content[3] >> 1) & 0x01;//GPS使能
                    mSwitchGps.setChecked(Gps == 1);
                    Beep = (content[3] >> 2) & 0x01;//蜂鸣使能
                    mSwitchBeep.setChecked(Beep == 1);

                    // Each bit of content[6] drives one sensor switch, bit 7 down to bit 0.
                    Temp8 = (content[6] >> 7) & 0x01;//温感控制使能
                    mSwitchTemp8.setChecked(Temp8 == 1);
                    Temp7 = (content[6] >> 6) & 0x01;//温感控制使能
                    mSwitchTemp7.setChecked(Temp7 == 1);
                    Temp6 = (content[6] >> 5) & 0x01;//温感控制使能
                    mSwitchTemp6.setChecked(Temp6 == 1);
                    Temp5 = (content[6] >> 4) & 0x01;//温感控制使能
                    mSwitchTemp5.setChecked(Temp5 == 1);
                    Temp4 = (content[6] >> 3) & 0x01;//温感控制使能
                    mSwitchTemp4.setChecked(Temp4 == 1);
                    Temp3 = (content[6] >> 2) & 0x01;//温感控制使能
                    mSwitchTemp3.setChecked(Temp3 == 1);
                    Temp2 = (content[6] >> 1) & 0x01;//温感控制使能
                    mSwitchTemp2.setChecked(Temp2 == 1);
                    Temp1 = (content[6]) & 0x01;//温感控制使能
                    mSwitchTemp1.setChecked(Temp1 == 1);

                    // Ends the loading state begun in initTheData.
                    hideTheLoading();
                    break;
                case 31000://退出工厂
                    // Reached after the parameter write succeeds; closeFactoryResponse shows the
                    // final result.
                    BluetoothUtil_V1.getInstance().send(closeFactoryModeCMDEntity);

                    break;
                case 32000://写入参数
                    // Reached after factory-mode entry succeeds. Sets write mode again and sends
                    // the write that sendWrite prepared.
                    paramSetEntity.setWriteMode();
                    BluetoothUtil_V1.getInstance().send(paramSetEntity);
                    break;
            }
        }
    };


    /**
     * Count of outstanding read replies; checkProcess hides the loading view when it reaches zero.
     */
    private int paramProcess = 1;
    private GrenergyICMDResponse paramsResponse = new GrenergyICMDResponse() {
        @Override
        public void success(GrenergyBMSCommandEntityGrenergy entity, int code) {
            // The parameter number taken from the start of the reply is offset by 30000, so a
            // reply for parameter 29 becomes message 30029.
            int paramId = (((entity.returnContent[0]) << 8 & 0xff) + (entity.returnContent[1] & 0x00FF));
            timeHandler.sendEmptyMessage(paramId + 30000);
            checkProcess();
        }

        @Override
        public void fail(GrenergyBMSCommandEntityGrenergy entity, int code) {
            // A failed read still counts down, so the loading view clears. isConfigRead stays
            // false, so every later write is refused.
            checkProcess();
        }
    };


    private GrenergyICMDResponse paramSetResponse = new GrenergyICMDResponse() {
        @Override
        public void success(GrenergyBMSCommandEntityGrenergy entity, int code) {

            // Logs the raw reply bytes in hex for the write step.
            Log.i(TAG, "params return :" + paramSetEntity.cmdStart + "     " + HexConvertGrenergy.byte2HexStr(entity.returnContent, entity.returnContent.length));

            // The write was accepted; message 31000 sends the factory-mode exit next.
            timeHandler.sendEmptyMessage(31000);//退出工厂

        }

        @Override
        public void fail(GrenergyBMSCommandEntityGrenergy entity, int code) {
            // The chain stops here, and no exit command is sent after a failed write.
            hideTheLoading();
            showMsg(getString(R.string.txt_Settingfailed));
        }
    };

    //进入工厂模式结果
    private GrenergyICMDResponse factoryResponse = new GrenergyICMDResponse() {
        @Override
        public void success(GrenergyBMSCommandEntityGrenergy entity, int code) {
            // Entry succeeded; message 32000 sends the prepared parameter write.
            timeHandler.sendEmptyMessage(32000);//写入参数
        }

        @Override
        public void fail(GrenergyBMSCommandEntityGrenergy entity, int code) {
            // Entry failed, so nothing was written to the device.
            hideTheLoading();
            showMsg(getString(R.string.txt_Settingfailed));
        }
    };

    private GrenergyICMDResponse closeFactoryResponse = new GrenergyICMDResponse() {
        @Override
        public void success(GrenergyBMSCommandEntityGrenergy entity, int code) {
            // This is the only place the success message appears, and only after the full enter,
            // write and exit chain.
            hideTheLoading();
            showMsg(getString(R.string.txt_Setsuccessfully));
        }

        @Override
        public void fail(GrenergyBMSCommandEntityGrenergy entity, int code) {
            hideTheLoading();
            showMsg(getString(R.string.txt_Settingfailed));
        }
    };

    /**
     * Click handler for layout rows; only the balance type row is handled.
     */
    public void onClickFunction(View view) {
        switch (view.getId()) {
            case R.id.lly_balance_type:
                // The dialog gets the current label and the shared option list, whose checked
                // flags come from the last 30029 decode.
                MyBottomSheetDialogGrenergy bottomSheetDialog = new MyBottomSheetDialogGrenergy(getActivity(), mTvBalanceType.getText().toString(), listBalanceType);
                bottomSheetDialog.setBottomItemListener(new GrenergyBottomSheetListAdapter.BottomItemListener() {
                    @Override
                    public void onClickCheck(View view, int pos, boolean isCheck) {
                        mTvBalanceType.setText(listBalanceType.get(pos).getItemName());
                        // The choice is matched by display text: charge balance sets bit 3 and any
                        // other choice clears it. Example: 0x0125 with charge balance picked
                        // becomes 0x012D, then parameter 29 is written.
                        if (listBalanceType.get(pos).getItemName().equals(getString(R.string.txt_Chargebalance))) {
                            functionConfig |= 0x08;
                        } else {
                            functionConfig &= ~0x08;
                        }
                        sendWrite(1);

                    }
                });
                bottomSheetDialog.show();
                break;
        }
    }


    /**
     * Counts one read reply, success or failure, and hides the loading view when none are left.
     */
    private void checkProcess() {
        paramProcess--;
        if (paramProcess == 0) {
            hideTheLoading();
        }

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusMsg(EventBusMsgGrenergy event) {
    }


}
