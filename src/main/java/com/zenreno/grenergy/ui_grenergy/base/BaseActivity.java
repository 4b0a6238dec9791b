/*
 * Base class for the app's activities, giving subclasses a fixed startup sequence, shared helpers
 * and common cleanup. onCreate asks the subclass for a layout. When the layout is nonzero,
 * onCreate optionally registers with EventBus and then runs the loading, status bar, view and data
 * hooks in that order. onDestroy undoes the EventBus registration and clears the toast and loading
 * dialog. The navigation overrides add slide animations, controlled by the flag that
 * useActivityTransition sets. The remaining helpers cover the permission-settings dialog, title
 * centering, loading and toast display, a pre-action check for login token plus Bluetooth link,
 * and a SIM operator prefix test.
 */
package com.zenreno.grenergy.ui_grenergy.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.zenreno.grenergy.R;
import com.zenreno.grenergy.ui_grenergy.activity.ScanBleDevicesActivityGrenergy;
import com.zenreno.grenergy.util.BluetoothUtil_V1;
import com.zenreno.grenergy.util.DialogUtils;
import com.zenreno.grenergy.util.LogUtils;
import com.zenreno.grenergy.util.PermissionHelper;
import com.zenreno.grenergy.util.SPUtils;
import com.zenreno.grenergy.util.ToastUtils;
import com.gyf.immersionbar.ImmersionBar;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Taken from the runtime class, so the lifecycle log lines carry the subclass name rather than
     * BaseActivity.
     */
    private String mTAG = this.getClass().getSimpleName();
    /**
     * Holds the application context, not the activity; it is null until onCreate runs, and
     * getContext and the toast helpers read it.
     */
    public Context mContext;

    /**
     * Overwritten in onCreate by useActivityTransition(); both overridePendingTransitionEnter and
     * overridePendingTransitionExit check it, so one override turns off enter and exit slides
     * together.
     */
    public boolean isUseActTransition = true;//是否使用过度动画

    //权限设置提示框
    protected AlertDialog.Builder settingDialogBuilder;
    protected AlertDialog settingDialog;

    protected ImmersionBar immersionBar;

    //动态权限判断
    public RxPermissions rxPermissions;

    /**
     * A new RxPermissions is created on every call and replaces the field, so callers should keep
     * the returned instance instead of reading the field before the first call.
     */
    public RxPermissions getRxPermissions() {
        rxPermissions = new RxPermissions(this);
        rxPermissions.setLogging(true);
        return rxPermissions;
    }

    /**
     * It is use for requestPermission fail，and guide to user to openSetting and do something
     */
    public void goToTheAppSetting() {
        goToTheAppSetting(null, true, null, null);
    }

    /**
     * The previous dialog is dismissed and a new one is built on each call, so every call shows
     * its own message and listeners. An empty or null msg falls back to the default content
     * string. When the flag is true, the confirm button runs confirmClick first and then opens the
     * system permission settings through PermissionHelper.
     */
    public void goToTheAppSetting(final String msg, final boolean isToOpenSettingFinal, final DialogInterface.OnClickListener confirmClick, final DialogInterface.OnClickListener cancelClick) {
        // Showing a dialog on a destroyed activity fails, so the call becomes a no-op once the
        // activity is gone.
        if (isDestroyed())
            return;

        if (settingDialog != null) {
            settingDialog.dismiss();
        }

        settingDialogBuilder = new AlertDialog.Builder(this, androidx.appcompat.R.style.Theme_AppCompat_Light_Dialog_Alert);
        settingDialogBuilder.setTitle(R.string.DIALOG_SET_UP_TITLE);
        if (TextUtils.isEmpty(msg)) {
            settingDialogBuilder.setMessage(R.string.DIALOG_SET_UP_CONTENT);
        } else {
            settingDialogBuilder.setMessage(msg);
        }
        // The user must choose a button, so at least one listener always runs before the dialog
        // goes away.
        settingDialogBuilder.setCancelable(false);//不可取消
        settingDialogBuilder.setPositiveButton(R.string.DIALOG_SET_UP_GO, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                settingDialog.dismiss();
                if (confirmClick != null) {
                    confirmClick.onClick(dialog, which);
                }
                if (isToOpenSettingFinal) {
                    PermissionHelper.goToSettingPermission(BaseActivity.this);//系统设置
                }
            }
        });
        settingDialogBuilder.setNegativeButton(R.string.DIALOG_SET_UP_CANCEL, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                settingDialog.dismiss();
                if (cancelClick != null) {
                    cancelClick.onClick(dialog, which);
                }
            }
        });
        settingDialog = settingDialogBuilder.create();
        if (!settingDialog.isShowing()) {
            settingDialog.show();
        }
    }


    /****************************************************************************************************************/
    /*****************************************       Title          *************************************************/
    /****************************************************************************************************************/
    public void setTheTitle(String centerTitle, final String rightTitle, final View leftView, final TextView titleView, final TextView rightView) {
        setTheTitle(0, centerTitle, rightTitle, leftView, titleView, rightView);
    }

    /**
     * colorResId is first tried as a color resource. If that lookup throws, the same int is used
     * directly as a color value, and 0 selects the default white title color. Margins are computed
     * inside post() so that the side views have been laid out and getWidth() returns real sizes.
     */
    public void setTheTitle(int colorResId, final String centerTitle, final String rightTitle, final View leftView, final TextView titleView, final TextView rightView) {
        if (titleView != null) {
            if (colorResId != 0) {
                // getColor throws when the id is not a color resource, and the catch then treats
                // the argument as a literal ARGB color.
                try {
                    titleView.setTextColor(ContextCompat.getColor(getActivity(), colorResId));
                } catch (Exception e) {
                    titleView.setTextColor(colorResId);
                }
            } else {
                titleView.setTextColor(ContextCompat.getColor(getActivity(), R.color.public_color_white1));
            }

            titleView.post(new Runnable() {
                @Override
                public void run() {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
                    int leftViewWidth = 0;//left
                    int maxMargin = leftViewWidth;

                    // A GONE side counts as 0 wide; the larger side sets both margins, so they
                    // stay symmetric.
                    int rightViewWidth = leftViewWidth;//right
                    if (rightView.getVisibility() != View.GONE) {
                        rightViewWidth = rightView.getWidth();
                    }

                    if (leftView.getVisibility() != View.GONE) {
                        leftViewWidth = leftView.getWidth();
                    }

                    // Example: a visible 96px left view with a GONE right view gives margins of 96
                    // on both sides, so the title stays centered over the full bar instead of
                    // being pushed right.
                    maxMargin = Math.max(leftViewWidth, rightViewWidth);
                    layoutParams.setMargins(maxMargin, 0, maxMargin, 0);
                    titleView.setLayoutParams(layoutParams);

                    //set title
                    titleView.setText(TextUtils.isEmpty(centerTitle) ? "" : centerTitle);

                    if (!TextUtils.isEmpty(rightTitle))
                        rightView.setText(rightTitle);
                }
            });
        } else {
            LogUtils.i("----title:", "null:" + centerTitle);
        }

    }


    /****************************************************************************************************************/
    /*****************************************       LOADING          *************************************************/
    /****************************************************************************************************************/
    public void initTheLoading(boolean isUse) {
    }

    public void showTheLoading() {
        // Posted to the UI thread so that background callbacks can call it directly. The dialog
        // itself is owned by the DialogUtils singleton.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtils.getInstance().showLoadingDialog(BaseActivity.this);
            }
        });
    }

    public void hideTheLoading() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtils.getInstance().dismiss();
                Log.d(ScanBleDevicesActivityGrenergy.class.getName(), "hide dialog");
            }
        });
    }

    /****************************************************************************************************************/
    /*****************************************      MESSAGE          *************************************************/
    /****************************************************************************************************************/
    public Context getContext() {
        return mContext;
    }

    public void showDefaultMsg(String msg) {
        if (TextUtils.isEmpty(msg))
            return;
        // Uses the application context from onCreate, so this must not be called before onCreate.
        ToastUtils.getInstance().showDefault(getContext(), msg);
    }

    /**
     * Unlike the String overload, this one has no empty check, and the id must resolve to a string
     * resource.
     */
    public void showDefaultMsg(int strResId) {
        ToastUtils.getInstance().showDefault(getContext(), getString(strResId));
    }


    public void showMsg(String msg) {
        if (TextUtils.isEmpty(msg))
            return;
        showDefaultMsg(msg);
    }


    public Activity getActivity() {
        return this;
    }

    /**
     * Hook that runs before super.onCreate, so subclasses can act before the framework restores
     * state and before any view exists.
     */
    protected void onCreateBefore(Bundle savedInstanceState) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        onCreateBefore(savedInstanceState);
        super.onCreate(savedInstanceState);

        // The application context outlives the activity, which keeps it usable by the singleton
        // toast helper.
        mContext = getApplicationContext();

        LogUtils.i("----" + mTAG + "执行：", "onCreate");

        int layoutResId = attachLayoutRes();
        isUseActTransition = useActivityTransition();

        // A layout id of 0 skips everything below, including EventBus registration and the view
        // and data hooks, so such a subclass must do its own setup.
        if (layoutResId != 0) {
            setContentView(layoutResId);

            if (useTheEventBus()) {
                EventBus.getDefault().register(this);
            }

            // Order matters: the content view must exist before initTheView looks up views, and
            // initTheData runs last so it can fill the views that initTheView prepared.
            initTheLoading(useLoading());
            initTheBaseBar(true);
            initTheView(savedInstanceState);
            initTheData();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtils.i("----" + mTAG + "执行：", "onStart");
    }


    //***************************************************************************************************************
    //*********************                    init TheView & Data                        **************************
    //***************************************************************************************************************

    protected abstract int attachLayoutRes();

    protected abstract void initTheView(Bundle savedInstanceState);

    protected abstract void initTheData();

    protected boolean useTheEventBus() {
        return false;
    }

    protected boolean useLoading() {
        return true;
    }

    protected boolean useActivityTransition() {
        return true;
    }


    //***************************************************************************************************************
    //*********************                 BASE BAR  REGION                    **************************
    //***************************************************************************************************************
    protected void initTheBaseBar(boolean isUse) {
        // The ImmersionBar instance is always stored, but the status and navigation bar colors and
        // the dark status-bar text are applied only when isUse is true.
        immersionBar = ImmersionBar.with(this);
        if (isUse) {
            immersionBar.fitsSystemWindows(true)
                    .statusBarColor(R.color.base_green)     //状态栏颜色
                    .navigationBarColor(R.color.color_activity_bg)
                    .statusBarDarkFont(true, 0.2f)   //状态栏字体是深色
                    .init();
        }
    }


    //***************************************************************************************************************
    //*********************                   other region                     **************************
    //***************************************************************************************************************
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar home button behaves like the back key. The call still falls through to
            // super, so the framework sees the event too.
            case android.R.id.home: {
                //返回键
                onBackPressed();
                break;
            }
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Every start from this activity gets the right-to-left enter slide unless isUseActTransition
     * is false.
     */
    @Override
    public void startActivity(Intent intent) {
        LogUtils.i("----" + mTAG + "执行：", "startActivity");
        super.startActivity(intent);
        overridePendingTransitionEnter();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        LogUtils.i("----" + mTAG + "执行：", "startActivityForResult");
        // Routed through the three-argument overload with null options, then followed by the same
        // enter slide as startActivity.
        super.startActivityForResult(intent, requestCode, null);
        overridePendingTransitionEnter();
    }

    public void finishActivity() {
        LogUtils.i("----" + mTAG + "执行：", "finishActivity");
        // Ends the activity through the framework's finishAfterTransition, bypassing the log line
        // in this class's finish override.
        super.finishAfterTransition();
    }

    @Override
    public void finish() {
        super.finish();
        LogUtils.i("----" + mTAG + "执行：", "finish");
        // The exit slide must be set after super.finish() to apply to this closing transition.
        overridePendingTransitionExit();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.i("----" + mTAG + "执行：", "onDestroy");

        // Mirrors the registration in onCreate. Both read useTheEventBus(), so that method must
        // return the same value for the whole lifecycle.
        if (useTheEventBus()) {
            EventBus.getDefault().unregister(this);
        }

        ToastUtils.getInstance().cancel();

        // Clears any loading dialog still showing for this screen. The actual dismissal is posted
        // to the UI thread.
        hideTheLoading();
    }

    protected void overridePendingTransitionEnter() {
        if (isUseActTransition) {
            overridePendingTransition(R.anim.slide_form_right, R.anim.slide_to_left);
        }
    }

    protected void overridePendingTransitionExit() {
        if (isUseActTransition) {
            overridePendingTransition(R.anim.slide_form_left, R.anim.slide_to_right);
        }
    }


    //***************************************************************************************************************
    //*********************                   是否可操作 操作前的检查                      **************************
    //***************************************************************************************************************
    public boolean canOperate() {
        String token = SPUtils.getInstance().getString("sp_key_user_token");
        if (TextUtils.isEmpty(token)) {
            showDefaultMsg(getResources().getString(R.string.txt_my_gologin));
            return false;
        }

        if (!BluetoothUtil_V1.getInstance().isBleConnected()) {
            showDefaultMsg(getResources().getString(R.string.txt_connect_no));
            return false;
        }
        return true;
    }

    /**
     * telPhoneManager
     */
    private String getSimOperator() {
        // Any exception from getSimOperator is swallowed and the method returns null, which
        // isOperatorEmpty then treats as no operator.
        TelephonyManager tm = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
        String simOperator = null;
        try {
            simOperator = tm.getSimOperator();
        } catch (Exception e) {
        }
        return simOperator;
    }

    /**
     * Treats null, the empty string, and any value containing "null" in any letter case as having
     * no operator.
     */
    private static boolean isOperatorEmpty(String mcc) {
        if (mcc == null) {
            return true;
        }

        return mcc.equals("") || mcc.toLowerCase(Locale.US).contains("null");
    }


    /**
     * Returns false when no operator is known. Otherwise it matches the operator code's leading
     * digits, for example "46001" gives true and "31026" gives false.
     */
    public boolean isChinaSimCard() {
        String mcc = getSimOperator();

        if (isOperatorEmpty(mcc))//如果mcc 为空
        {
            return false;
        }

        return mcc.startsWith("460");//中国生效范围
    }
}
