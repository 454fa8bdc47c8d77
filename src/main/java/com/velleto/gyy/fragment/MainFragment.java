/*
 * Hosts the main web page in a WebView and links it to Camera2, WeiXin and Media2 objects
 * registered for JavaScript as camera, weixin and media. initView creates the three from the
 * hosting HomeActivity, registers them and loads the start URL. Its client removes all three when
 * a link leaves the start URL's scheme and host and adds them back on return. callJs is the
 * reverse path, letting Java run a named page function.
 */
package com.velleto.gyy.fragment;

import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;

import com.velleto.gyy.R;
import com.velleto.gyy.activity.HomeActivity;
import com.velleto.gyy.application.MyApplication;
import com.velleto.gyy.base.BaseFragment;
import com.velleto.gyy.web_plugin.Camera2;
import com.velleto.gyy.web_plugin.Media2;
import com.velleto.gyy.weixin.WeiXin;

public class MainFragment extends BaseFragment {

    @BindView(R.id.webview_main)
    WebView webView;

    String mainUrl = "https://www.webhost.example/gxpub/index.php?ctls=member_snsindex&meds=shop_wap_index&apptype=" + MyApplication.channel;

    private Camera2 cameraBridge;
    private WeiXin weiXinBridge;
    private Media2 mediaBridge;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main;
    }

    /**
     * Builds function(body) with body inserted verbatim, so body must already be valid JavaScript
     * arguments; callJs("show", "'a', 2") runs show('a', 2). Nothing runs while webView is null,
     * such as before binding or after unbind.
     */
    public void callJs(String function, String body) {
        final String js = "javascript:" + function + "(" + body + ")";
        if (webView != null) {
            webView.evaluateJavascript(js, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    handleResult(value);
                }

                public void handleResult(String result) {
                }
            });
        }
    }

    @Override
    protected void initView() {
        WebSettings webSettings = webView.getSettings();
        //启用DOM存储
        webSettings.setDomStorageEnabled(true);
        //支持js
        webSettings.setJavaScriptEnabled(true);
        //设置允许Javascript弹窗
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        // getActivity() is cast to HomeActivity, so hosting this fragment in any other activity
        // throws ClassCastException here.
        cameraBridge = new Camera2((HomeActivity) getActivity(), webView);
        weiXinBridge = new WeiXin(getActivity(), webView);
        mediaBridge = new Media2((HomeActivity) getActivity(), webView);
        setBridgesEnabled(webView, true);

        webView.loadUrl(mainUrl);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Leaving the start URL's scheme and host removes all three bridges before the
                // load, coming back restores them, and returning true keeps navigation in this
                // WebView.
                setBridgesEnabled(webView, isMainSite(url));
                webView.loadUrl(url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient());
    }

    private boolean isMainSite(String url) {
        Uri base = Uri.parse(mainUrl);
        Uri target = Uri.parse(url);
        return base.getScheme() != null && base.getScheme().equalsIgnoreCase(target.getScheme())
                && base.getHost() != null && base.getHost().equalsIgnoreCase(target.getHost());
    }

    /**
     * All three names are added or removed together, so a page gets every bridge or none.
     */
    private void setBridgesEnabled(WebView view, boolean enabled) {
        if (enabled) {
            view.addJavascriptInterface(cameraBridge, "camera");
            view.addJavascriptInterface(weiXinBridge, "weixin");
            view.addJavascriptInterface(mediaBridge, "media");
        } else {
            view.removeJavascriptInterface("camera");
            view.removeJavascriptInterface("weixin");
            view.removeJavascriptInterface("media");
        }
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onClick(View v) {

    }

}
