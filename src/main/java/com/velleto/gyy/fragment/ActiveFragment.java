/*
 * Shows the activity page in a WebView with JavaScript and DOM storage enabled, and exposes a
 * WeiXin object to it as "weixin". The object stays attached only while navigation remains on
 * activeUrl's scheme and host. initView attaches it before the first load, and every link is
 * routed through shouldOverrideUrlLoading, which adds or removes the interface and then loads the
 * URL itself.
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

public class ActiveFragment extends BaseFragment {

    @BindView(R.id.webview_active)
    WebView webView;

    /**
     * Built once per instance from the channel value current at construction; used for loading
     * and for the host check.
     */
    String activeUrl = "https://www.webhost.example/activity/index.php?ctls=activity&meds=toActivity&apptype=" + MyApplication.channel;

    /**
     * Created in initView before the first setBridgesEnabled(true), which registers this object.
     */
    private WeiXin weiXinBridge;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_active;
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

        weiXinBridge = new WeiXin(getActivity(), webView);
        // Set before loadUrl because WebView applies interface changes only on the next page load.
        setBridgesEnabled(webView, true);

        webView.loadUrl(activeUrl);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Only pages matching activeUrl's scheme and host keep "weixin". Returning true
                // after loading here keeps every navigation in this WebView.
                setBridgesEnabled(webView, isActiveSite(url));
                webView.loadUrl(url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient());
    }

    private boolean isActiveSite(String url) {
        // Compares only scheme and host, case-insensitively; path, port and query are ignored. A
        // URL with no host, such as a relative one, gets null and fails the check.
        Uri base = Uri.parse(activeUrl);
        Uri target = Uri.parse(url);
        return base.getScheme() != null && base.getScheme().equalsIgnoreCase(target.getScheme())
                && base.getHost() != null && base.getHost().equalsIgnoreCase(target.getHost());
    }

    private void setBridgesEnabled(WebView view, boolean enabled) {
        if (enabled) {
            // Registering again under the same name replaces the earlier object, so repeated calls
            // on same-site navigation are harmless.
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
