/*
 * Shows a web page in an embedded WebView and exposes a WeiXin object to its JavaScript as weixin
 * while browsing stays on the start URL's scheme and host. initView configures the WebView,
 * registers the bridge, loads the start URL and installs a client that rechecks each link and
 * turns the bridge on or off before loading it.
 */
package com.velleto.gyy.fragment;

import android.net.Uri;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;

import com.velleto.gyy.R;
import com.velleto.gyy.application.MyApplication;
import com.velleto.gyy.base.BaseFragment;
import com.velleto.gyy.weixin.WeiXin;

public class KnowledgeFragment extends BaseFragment {

    @BindView(R.id.webview_knowledge)
    WebView webView;

    /**
     * The channel from MyApplication is appended as apptype when the fragment is constructed; the
     * scheme and host here are the reference for isKnowledgeSite.
     */
    String knowledgeUrl = "https://www.webhost.example/knw/index.php?ctls=knowledge&meds=knowledge_index&apptype=" + MyApplication.channel;

    private WeiXin weiXinBridge;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_knowledge;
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

        // The bridge must exist before setBridgesEnabled registers it, and registering before
        // loadUrl lets the first page reach it.
        weiXinBridge = new WeiXin(getActivity(), webView);
        setBridgesEnabled(webView, true);
        webView.loadUrl(knowledgeUrl);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // A link to another scheme or host removes weixin before it loads; returning true
                // after loading it here keeps every link inside this WebView.
                setBridgesEnabled(webView, isKnowledgeSite(url));
                webView.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
            }
        });
        webView.setWebChromeClient(new WebChromeClient());
    }

    private boolean isKnowledgeSite(String url) {
        Uri base = Uri.parse(knowledgeUrl);
        Uri target = Uri.parse(url);
        // Matching ignores case, port, path and query; a relative or schemeless URL has a null
        // scheme, so equalsIgnoreCase returns false.
        return base.getScheme() != null && base.getScheme().equalsIgnoreCase(target.getScheme())
                && base.getHost() != null && base.getHost().equalsIgnoreCase(target.getHost());
    }

    private void setBridgesEnabled(WebView view, boolean enabled) {
        if (enabled) {
            view.addJavascriptInterface(weiXinBridge, "weixin");
        } else {
            view.removeJavascriptInterface("weixin");
        }
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onClick(View v) {

    }
}
