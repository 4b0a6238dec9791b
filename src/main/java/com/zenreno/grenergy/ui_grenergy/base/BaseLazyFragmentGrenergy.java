package com.zenreno.grenergy.ui_grenergy.base;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.zenreno.grenergy.R;
import com.zenreno.grenergy.util.BluetoothUtil_V1;
import com.zenreno.grenergy.util.LogUtils;
import com.zenreno.grenergy.util.SPUtils;

/**
 * Defers the first data load until the fragment is both visible and has a view, and reports
 * visibility changes only once the view exists. All state but the last visible hint is reset in
 * onDestroyView, so a recreated view loads again.
 */
public abstract class BaseLazyFragmentGrenergy extends BaseFragment {


    private boolean isFragmentChangeStatus = false;
    private boolean isVisible = false; //fragment是否可见
    private boolean isInitView = false; //initView是否执行，由于懒加载开始的时机可能早于initView的执行，所以要建立此变量
    private boolean isFirstLoad = true;// 是否第一次加载

    /**
     * Reports only a visible change, and only when the last hint was visible.
     */
    @Override
    protected void addFragmentVisibleChange() {
        if (isVisible) {
            isFragmentChangeStatus = true;
            onFragmentVisibleChange(isInitView, true);
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LogUtils.i("----" + mTAG + "执行：", "onViewCreated___setUserVisibleHint" + getClass().getSimpleName());
        // setUserVisibleHint can arrive before the view exists, so the view-ready flag is set here
        // and the load is tried again.
        isInitView = true;
        lazyLoadData();
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        LogUtils.i("----" + mTAG + "执行：", "setUserVisibleHint " + isVisibleToUser);
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisible = isVisibleToUser;
        // The load is tried before the root-view check, so a hint arriving after onViewCreated
        // still triggers it.
        if (isVisibleToUser) {
            lazyLoadData();
        }
        if (mRootView == null) {
            return;
        }
        if (isVisibleToUser) {
            isFragmentChangeStatus = true;
            onFragmentVisibleChange(isInitView, true);
            return;
        } else {
            // A hidden callback follows only a matching visible one, so hiding a page that was
            // never shown reports nothing.
            if (isFragmentChangeStatus) {
                isFragmentChangeStatus = false;
                onFragmentVisibleChange(isInitView, false);
            }
        }
    }

    /**
     * 当Fragment可见也初始化之后是去加载数据
     */
    private void lazyLoadData() {

        if (isFirstLoad) {
            LogUtils.i("----" + mTAG + "执行：", "第一次加载" + " isFirstLoad :" + isFirstLoad + " isInitView  :" + isInitView + "  isVisible  :" + isVisible);
        } else {
            LogUtils.i("----" + mTAG + "执行：", "不是第一次加载" + "isFirstLoad :" + isFirstLoad + " isInitView  :" + isInitView + "  isVisible  :" + isVisible);
        }
        // Runs at most once per view lifetime; only onDestroyView sets isFirstLoad back to true.
        if (isVisible && isInitView && isFirstLoad) {// 可见、已初始化且是第一次加载
            LogUtils.i("----" + mTAG + "执行：", "完成数据第一次加载");
            if (mRootView != null) {
                initViewPager(mRootView);
            }
            lazyLoad();//初始化数据
            isFirstLoad = false; //fragment只在生命周期中初始化一次
        }
    }

    /**
     * viewpager切换的回调
     *
     * @param isPrepare view是否已初始化
     * @param isVisible 是否可见
     */

    private void onFragmentVisibleChange(boolean isPrepare, boolean isVisible) {
        // Drops changes until the view is initialised, so subclasses can touch views in their
        // callback.
        if (isPrepare) {
            onFragmentVisibleChange(isVisible);
        }
    }

    /**
     * 设置初始化状态
     */
    private void initVariableStatus() {
        isFragmentChangeStatus = false;
        isFirstLoad = true;
        isInitView = false;

    }

    public boolean canOperate() {
        if (!BluetoothUtil_V1.getInstance().isBleConnected()) {
            showDefaultMsg(getResources().getString(R.string.txt_connect_no));
            return false;
        }
        return true;
    }

    public boolean isLogin() {
        String token = SPUtils.getInstance().getString("sp_key_user_token");
        return !TextUtils.isEmpty(token);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtils.i("----" + mTAG + "执行：", "onDestroyView");
        // Resets the flags so the next view created for this instance loads and reports visibility
        // again; the visible hint stays, as no new hint comes for a page that stays shown.
        initVariableStatus();

    }

    protected abstract void lazyLoad();

    protected abstract void onFragmentVisibleChange(boolean visible);

    /**
     * fragment里面的viewpager写在这里面
     **/
    protected abstract void initViewPager(View view);

}
