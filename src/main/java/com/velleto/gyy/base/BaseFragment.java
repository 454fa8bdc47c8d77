/*
 * Base fragment that inflates its layout once, keeps it in rootView and returns it again whenever
 * the view is recreated, binding ButterKnife to it each time. After binding it calls initView. It
 * then calls loadData if the network is available, or shows a toast if it is not.
 */
package com.velleto.gyy.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.velleto.gyy.utils.api.NetworkUtils;

public abstract class BaseFragment extends Fragment implements View.OnClickListener{
    protected View rootView;
    protected Context context;
    protected abstract void loadData();
    protected abstract void initView();
    protected abstract int getLayoutId();
    public void showToast(String msg){
        Toast.makeText(getActivity(),msg,Toast.LENGTH_SHORT).show();
    }
    public void logMessage(String msg){
        Log.i("AppLog",msg);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When the view is recreated the earlier rootView is reused, so initView and loadData run
        // again on the same views.
        if(rootView==null){
            rootView = inflater.inflate(getLayoutId(), container, false);
        }
        ButterKnife.bind(this,rootView);
        // context is set before initView and loadData so that both can use it.
        context = getActivity();
        initView();
       if(NetworkUtils.isNetworkAvailable(context)){
           loadData();
       }else{
           showToast("当前无网络连接");
       }
        return rootView;
    }
}
