/*
 * Runs the same start-up order as BaseActivity on a FragmentActivity: portrait lock, layout from
 * getLayoutId, ButterKnife binding, dark status bar, then initView, initData and loadData.
 * loadData runs only with a network connection, and a toast is shown otherwise. Unlike
 * BaseActivity it does not call ScreenUtils.init. Pause and resume are reported to Umeng.
 */
package com.velleto.gyy.base;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.umeng.analytics.MobclickAgent;
import com.velleto.gyy.utils.StatusBarUtils;
import com.velleto.gyy.utils.api.NetworkUtils;

public abstract class BaseFragmentActivity extends FragmentActivity implements View.OnClickListener{
    public Context context;
    protected abstract void loadData();
    protected abstract void initView();
    public abstract void initData();
    public abstract int getLayoutId();
    protected void showToast(String message){
        Toast.makeText(context,message,Toast.LENGTH_SHORT).show();
    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The layout must be set before ButterKnife.bind so the annotated views exist.
        setContentView(getLayoutId());
        context = this;
        ButterKnife.bind(this);
        StatusBarUtils.setStatusBarDarkMode(this);
        // Subclasses cannot assume loadData has run after initData, since it is skipped when there
        // is no connection.
        initView();
        initData();
        if (NetworkUtils.isNetworkAvailable(this)){
            loadData();
        }else{
            showToast("当前无网络连接");
        }
    }
    @Override
    public void onPause() { //根据友盟统计
        super.onPause();
        MobclickAgent.onPause(this);
    }
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
