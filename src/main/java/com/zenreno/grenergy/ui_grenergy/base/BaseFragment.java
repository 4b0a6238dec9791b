/*
 * Base class for the app's fragments, tying its hooks to the fragment lifecycle. onCreate stores
 * the application context, builds the loading dialog and reads the transition flag. onCreateView
 * inflates and caches the root view; on that first inflation only, it also registers with EventBus
 * and calls addFragmentVisibleChange. onViewCreated and onActivityCreated then call initTheView
 * and initTheData. onDestroyView unregisters and drops the cached view, so the next onCreateView
 * inflates and registers again. Shared helpers cover the settings dialog, title centering, night
 * mode switching, loading display, and toasts shown through the host activity.
 */
package com.zenreno.grenergy.ui_grenergy.base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.zenreno.grenergy.Loading.QMUITipDialogGrenergy;
import com.zenreno.grenergy.R;
import com.zenreno.grenergy.util.LogUtils;
import com.zenreno.grenergy.util.ToastUtils;
import com.tbruyelle.rxpermissions2.RxPermissions;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseFragment extends Fragment {

    /**
     * Taken from the runtime class, so the log tags show the subclass name.
     */
    protected final String mTAG = this.getClass().getSimpleName();

    public boolean isUseActTransition = true;//是否使用过度动画
    /**
     * Created by initLoading when useLoading() is true. Otherwise it stays null until showLoading
     * creates it on demand.
     */
    protected QMUITipDialogGrenergy mLoadingDialog;
    protected Context mContext;
    /**
     * Cached between onCreateView calls and cleared in onDestroyView. The null check in
     * onCreateView relies on that reset.
     */
    protected View mRootView;

    //权限设置提示框
    private AlertDialog.Builder settingDialogBuilder;
    private AlertDialog settingDialog;

    //动态权限判断
    private RxPermissions rxPermissions;

    /**
     * Each call builds a new RxPermissions bound to this fragment and stores it in the field.
     */
    protected RxPermissions getRxPermissions() {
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
     * The dialog is built only when none exists yet, so later calls show the first dialog again
     * with the message, flag and listeners captured on that first call. On confirm with the flag
     * set, it opens this app's details page in system settings, and the result returns to this
     * fragment under request code 1050.
     */
    public void goToTheAppSetting(final String msg, final boolean isToOpenSetting, final DialogInterface.OnClickListener confirmClick, final DialogInterface.OnClickListener cancelClick) {
        if (settingDialogBuilder == null || settingDialog == null) {
            settingDialogBuilder = new AlertDialog.Builder(getActivity(), androidx.appcompat.R.style.Theme_AppCompat_Light_Dialog_Alert);
            settingDialogBuilder.setTitle(R.string.DIALOG_SET_UP_TITLE);
            if (TextUtils.isEmpty(msg)) {
                settingDialogBuilder.setMessage(R.string.DIALOG_SET_UP_CONTENT);
            } else {
                settingDialogBuilder.setMessage(msg);
            }
            settingDialogBuilder.setCancelable(false);//不可取消
            settingDialogBuilder.setPositiveButton(R.string.DIALOG_SET_UP_GO, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    settingDialog.dismiss();
                    if (confirmClick != null) {
                        confirmClick.onClick(dialog, which);
                    }
                    if (isToOpenSetting) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);//系统设置
                        intent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
                        startActivityForResult(intent, 1050);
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
        }
        if (!settingDialog.isShowing()) {
            settingDialog.show();
        }
    }

    /**
     * ---------------------   create View  ------------------------
     */
    protected void onCreateBefore(Bundle savedInstanceState) {
    }

    /**
     * onCreateBefore runs before super.onCreate, so subclasses can act before the framework
     * restores fragment state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        onCreateBefore(savedInstanceState);

        super.onCreate(savedInstanceState);

        LogUtils.i("----" + mTAG + "执行：", "onCreate");

        // getActivity() must be attached here, and the application context is kept so it is not
        // tied to the activity's lifetime.
        mContext = getActivity().getApplicationContext();

        initLoading(useLoading());

        isUseActTransition = useActivityTransition();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.i("----" + mTAG + "执行：", "onCreateView");
        // Reuses the cached root view when the fragment's view is recreated without onDestroyView,
        // which skips reinflation, EventBus registration and addFragmentVisibleChange.
        if (mRootView == null) {
            // Inflated without a parent, so the layout root's own layout params in the XML are not
            // applied.
            mRootView = inflater.inflate(attachLayoutRes(), null);

            if (useTheEventBus()) {
                EventBus.getDefault().register(this);
            }

            addFragmentVisibleChange();
        }

        return mRootView;
    }


    //生命周期 ： 在onCreateView 之后
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LogUtils.i("----" + mTAG + "执行：", "onViewCreated");

        // Runs on every view creation, so subclasses get the root view each time it is attached.
        initTheView(view);
    }

    //生命周期 ： 在onViewCreated 之后
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogUtils.i("----" + mTAG + "执行：", "onActivityCreated");
        // Called after initTheView, so data loading can rely on views that initTheView has already
        // set up.
        initTheData();

    }


    public void setTheTitle(String centerTitle, final String rightTitle, final View leftView, final TextView titleView, final TextView rightView) {
        setTheTitle(0, centerTitle, rightTitle, leftView, titleView, rightView);
    }

    /**
     * Same logic as the activity version. A colorResId that is not a color resource is used as a
     * raw color. Margins are set after layout so the title gets equal left and right margins equal
     * to the wider visible side view.
     */
    public void setTheTitle(int colorResId, final String centerTitle, final String rightTitle, final View leftView, final TextView titleView, final TextView rightView) {
        if (titleView != null) {
            if (colorResId != 0) {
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

                    int rightViewWidth = leftViewWidth;//right
                    if (rightView.getVisibility() != View.GONE) {
                        rightViewWidth = rightView.getWidth();
                    }

                    if (leftView.getVisibility() != View.GONE) {
                        leftViewWidth = leftView.getWidth();
                    }

                    // Example: a left view of 120px and a right view of 80px give margins of 120
                    // on both sides, which keeps the title centered.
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

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtils.i("----" + mTAG + "执行：", "onDestroyView");

        // Undoes the registration made in onCreateView. Clearing mRootView next ensures the
        // following onCreateView inflates and registers again, keeping the two balanced.
        if (useTheEventBus()) {
            EventBus.getDefault().unregister(this);
        }
        mRootView = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.i("----" + mTAG + "执行：", "onDestroy");
        ToastUtils.getInstance().cancel();
    }


    //***************************************************************************************************************
    //*********************                    init TheView & Data                        **************************
    //***************************************************************************************************************

    protected abstract int attachLayoutRes();

    protected abstract void initTheView(View rootView);

    protected abstract void initTheData();

    protected abstract void addFragmentVisibleChange();

    protected boolean useTheEventBus() {
        return false;
    }

    protected boolean useLoading() {
        return true;
    }

    protected boolean useActivityTransition() {
        return true;
    }


    @Override
    public void startActivity(Intent intent) {
        LogUtils.i("----" + mTAG + "执行：", "frag--startActivity");
        super.startActivity(intent);
        overridePendingTransitionEnter();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        LogUtils.i("----" + mTAG + "执行：", "frag--startActivityForResult");
        // Uses the three-argument overload with null options, then applies the host activity's
        // enter slide.
        super.startActivityForResult(intent, requestCode, null);
        overridePendingTransitionEnter();
    }

    public void finishActivity() {
        LogUtils.i("----" + mTAG + "执行：", "finishActivity");
        // Finishes the host activity, then sets the exit slide on it if transitions are enabled.
        super.getActivity().finishAfterTransition();
        overridePendingTransitionExit();
    }

    protected void overridePendingTransitionEnter() {
        if (isUseActTransition) {
            getActivity().overridePendingTransition(R.anim.slide_form_right, R.anim.slide_to_left);
        }
    }

    protected void overridePendingTransitionExit() {
        if (isUseActTransition) {
            getActivity().overridePendingTransition(R.anim.slide_form_left, R.anim.slide_to_right);
        }
    }


    /**
     * 白天与黑夜的模式切换
     */
    public void useNightMode(boolean isNight) {
        // Sets the app-wide default night mode and then recreates the host activity so that it
        // reloads its resources in the new mode.
        if (isNight) {
            // 夜间模式
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);

        } else {
            // 日间模式
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
        //设置当前模式
        getActivity().recreate();
    }


    //***************************************************************************************************************
    //*********************                   Loading                     **************************
    //***************************************************************************************************************
    public void initLoading(boolean isUse) {
        // Skipped when loading is disabled, which leaves mLoadingDialog null. Icon type 1 and the
        // network-loading text are passed to the dialog builder.
        if (!isUse)
            return;

        mLoadingDialog = new QMUITipDialogGrenergy.Builder(getActivity())
                .setIconType(1)
                .setTipWord(getString(R.string.net_loading))
                .create();
    }

    public void showLoading() {
        // Returns early once the host activity is destroyed, so no dialog is shown on a dead
        // window.
        if (getActivity().isDestroyed())
            return;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtils.i("---showLoading", getClass().getSimpleName() + "frag加载....");
                // Builds the dialog on demand if it was not created in onCreate and useLoading()
                // allows it. The isShowing check keeps repeated calls from showing it twice.
                if (mLoadingDialog == null && useLoading()) {
                    initLoading(true);
                }
                if (mLoadingDialog != null && !mLoadingDialog.isShowing()) {
                    mLoadingDialog.show();
                }
            }
        });

    }

    public void hideLoading() {
        if (getActivity().isDestroyed())
            return;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtils.i("---hideLoading", getClass().getSimpleName() + "frag....");
                // The null check covers fragments whose useLoading() returned false and never
                // built a dialog.
                if (mLoadingDialog != null) {
                    mLoadingDialog.dismiss();
                }
            }
        });

    }

    public void showMsg(String msg) {
        if (TextUtils.isEmpty(msg))
            return;
        showDefaultMsg(msg);
    }

    public void showDefaultMsg(String msg) {
        if (TextUtils.isEmpty(msg))
            return;
        // Skips the toast once the host activity is destroyed. The toast uses the fragment's
        // getContext(), which is the attached activity, not mContext.
        if (getActivity().isDestroyed())
            return;
        ToastUtils.getInstance().showDefault(getContext(), msg);
    }

    /**
     * Shows msg as a default toast when it is non-empty. This base version does not read status.
     */
    public void returnRequestNetStatus(int status, String msg) {
        if (TextUtils.isEmpty(msg))
            return;
        showDefaultMsg(msg);
    }
}
