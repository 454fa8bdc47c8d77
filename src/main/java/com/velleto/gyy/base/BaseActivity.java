/*
 * Common base for activities locked to portrait. onCreate sets the layout from getLayoutId, binds
 * ButterKnife views and darkens the status bar. It then calls initView, initData and, only when
 * the network is available, loadData; otherwise it shows a toast. onPause and onResume report the
 * page to Umeng analytics.
 */
package com.velleto.gyy.base;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.umeng.analytics.MobclickAgent;
import com.velleto.gyy.utils.ScreenUtils;
import com.velleto.gyy.utils.StatusBarUtils;
import com.velleto.gyy.utils.api.NetworkUtils;

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    public Context context;
    protected abstract void loadData();
    protected abstract void initView();
    public  abstract void initData();
    public  abstract int getLayoutId();
    /**
     * Relies on context, which is assigned in onCreate.
     */
    protected void showToast(String msg){
        Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
    }
    protected void logMessage(String msg){
        Log.i("AppLog",msg);
    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenUtils.init(this);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The layout must be set before ButterKnife.bind, because binding looks up views in the
        // content just set.
        setContentView(getLayoutId());
        // context is assigned before initView so that subclasses and showToast can use it there.
        this.context = this;
        ButterKnife.bind(this);
        StatusBarUtils.setStatusBarDarkMode(this);
        // Views are set up first, then data, then the network load, so loadData can rely on both.
        initView();
        initData();
        if (NetworkUtils.isNetworkAvailable(this)){
            loadData();
        }else{
            // The toast text says there is no network connection; loadData is skipped in this
            // case.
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
