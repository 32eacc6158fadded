/*
 * Shows one web page, given as a url, in a WebView wrapped by a pull-to-refresh layout. The url
 * travels through the fragment arguments into initData, which sets up the WebView, installs the
 * link-handling client and puts the session id into a cookie. loadData starts an automatic
 * refresh, and each refresh goes through onRefresh and loads mUrl again. The spinner stops when
 * the page finishes or fails. Link taps never navigate inside the view: a relogin url sends the
 * user back to login, and every other url goes to a native screen or a new WebViewActivity.
 */
package com.torlavia.newpartybuild.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import butterknife.BindView;

import com.blankj.utilcode.util.SPUtils;
import com.torlavia.newpartybuild.R;
import com.torlavia.newpartybuild.activity.LoginActivity;
import com.torlavia.newpartybuild.activity.WebViewActivity;
import com.torlavia.newpartybuild.base.BaseApps;
import com.torlavia.newpartybuild.base.BaseFragment;
import com.torlavia.newpartybuild.interfa.JavaScriptinterface;
import com.torlavia.newpartybuild.net.NetUrl;
import com.torlavia.newpartybuild.utils.GotoUtils;
import com.torlavia.newpartybuild.utils.TvUtils;
import com.torlavia.newpartybuild.view.MyClassicsHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnRefreshListener, so both a pull-down and autoRefresh end up in onRefresh, which
 * does the actual loading.
 */
@SuppressLint("ValidFragment")
public class SimpleCardFragment extends BaseFragment implements OnRefreshListener {

    @BindView(R.id.wv)
    WebView mWebView;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout mRefreshLayout;

    /**
     * Set only in initData and stays null before it runs. The refresh listener is registered after
     * it is set, so onRefresh never sees it unset.
     */
    private String mUrl;

    /**
     * The url is kept in the arguments, so a fragment recreated by the system loads it too.
     */
    public static SimpleCardFragment getInstance(String url) {
        SimpleCardFragment sf = new SimpleCardFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        sf.setArguments(args);
        return sf;
    }
    @Override
    protected void initView() {
        mRefreshLayout.setRefreshHeader(new MyClassicsHeader(mContext));
    }

    @Override
    protected void initData() {
        // Requires the fragment to have been built by getInstance. With no arguments,
        // getArguments() returns null and this line throws a NullPointerException.
        mUrl = getArguments().getString("url");
        GotoUtils.setSetting(mWebView);
        // Page scripts reach JavaScriptinterface.instance under the name nativeBridge. It is added
        // before any loadUrl so the first page already sees it.
        mWebView.addJavascriptInterface(JavaScriptinterface.instance, "nativeBridge");
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                super.onPageStarted(webView, url, favicon);
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                // Ends the spinner started by autoRefresh or a pull. The two error callbacks below
                // do the same, so a failed load does not leave the header spinning.
                mRefreshLayout.finishRefresh();
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                super.onReceivedError(webView, errorCode, description, failingUrl);
                mRefreshLayout.finishRefresh();
            }

            @Override
            public void onReceivedHttpError(WebView webView, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(webView, request, errorResponse);
                mRefreshLayout.finishRefresh();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // A relogin link clears all cookies, detaches both clients, turns off JavaScript
                // and clears the cache. It then opens LoginActivity with flag reLogin, drops
                // IS_AUTO_LOGIN and finishes the host activity. Returning true keeps the WebView
                // from loading that url.
                if (url.startsWith(NetUrl.RELOGIN)){
                    // createInstance runs first so that the CookieSyncManager.getInstance call two
                    // lines down has an instance to return.
                    CookieSyncManager.createInstance(mContext);
                    CookieManager.getInstance().removeAllCookie();
                    CookieSyncManager.getInstance().sync();
                    webView.setWebChromeClient(null);
                    webView.setWebViewClient(null);
                    webView.getSettings().setJavaScriptEnabled(false);
                    webView.clearCache(true);

                    Intent intent = new Intent(mContext, LoginActivity.class);
                    intent.putExtra("flag", "reLogin");
                    startActivity(intent);
                    SPUtils.getInstance().remove("IS_AUTO_LOGIN");
                    getActivity().finish();
                    return true;
                }
                // Every url is consumed here and the method returns true either way, so the view
                // stays on mUrl. An empty url simply does nothing.
                if (!TextUtils.isEmpty(url)) {
                    int resid = BaseApps.getInstance().getUrlMatcher().match(url);
                    // goto_nomatch means the matcher knows no native screen for this url, so it
                    // opens in its own WebViewActivity. FLAG_ACTIVITY_NEW_TASK is needed because
                    // the start goes through the application context, not an activity.
                    if (resid == R.id.goto_nomatch) {
                        Intent intent = new Intent(BaseApps.getInstance(), WebViewActivity.class);
                        intent.putExtra("url", url);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        BaseApps.getInstance().startActivity(intent);
                    } else {
                        GotoUtils.gotoWhere(resid, url);
                    }
                }
                return true;
            }
        });

        //同步cookies
        List<HttpCookie> cookies = new ArrayList<>();
        // The stored session id is sent as the djSessionId cookie for mUrl before the first load.
        cookies.add(new HttpCookie("djSessionId",SPUtils.getInstance().getString("djSessionId")));
        TvUtils.synCookies(getContext(),mUrl,cookies);
        mRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fr_simple_card;
    }

    @Override
    protected void loadData() {
        super.loadData();
        // Starts the refresh animation and, through the listener set in initData, calls onRefresh,
        // which makes the first load.
        mRefreshLayout.autoRefresh();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Loads mUrl from scratch instead of reloading the current page.
        mWebView.loadUrl(mUrl);
    }

    public void setShowDialog(boolean isShowDialog) {
    }
}
