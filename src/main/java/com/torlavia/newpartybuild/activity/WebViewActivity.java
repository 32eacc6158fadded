/*
 * Shows a web page with its title in tv_title and a progress bar that hides at 100. The URL comes
 * from the "url" extra, or from "INTENT_URL" when that is empty, and the stored djSessionId is set
 * as its cookie before loading. Every link the page follows passes through
 * shouldOverrideUrlLoading. The relogin URL clears cookies and opens LoginActivity. Links the
 * UrlMatcher recognises go to GotoUtils, and the rest load in this same view.
 */
package com.torlavia.newpartybuild.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.SPUtils;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.torlavia.newpartybuild.R;
import com.torlavia.newpartybuild.base.BaseActivity;
import com.torlavia.newpartybuild.base.BaseApps;
import com.torlavia.newpartybuild.interfa.JavaScriptinterface;
import com.torlavia.newpartybuild.net.NetUrl;
import com.torlavia.newpartybuild.utils.GotoUtils;
import com.torlavia.newpartybuild.utils.TvUtils;

import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the page of the extra "url" (or "INTENT_URL") with its title and loading progress.
 */
public class WebViewActivity extends BaseActivity {

    /**
     * ButterKnife fills these in BaseActivity.onCreate before initView runs, so initView can use
     * them.
     */
    @BindView(R.id.wv)
    WebView mWebView;
    @BindView(R.id.web_pb)
    ProgressBar webPb;
    @BindView(R.id.tv_title)
    TextView tvTitle;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_web_view;
    }

    @Override
    protected void initView() {
        GotoUtils.setSetting(mWebView);
        // Page scripts reach JavaScriptinterface.instance under the name nativeBridge.
        mWebView.addJavascriptInterface(JavaScriptinterface.instance, "nativeBridge");
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                webPb.setProgress(newProgress);
                // At 100 the bar is hidden. Any lower value, such as 0 when a new page starts,
                // shows it again.
                webPb.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                TvUtils.setText(tvTitle, title);
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The relogin prefix is tested before the matcher, so that URL is never loaded or
                // routed.
                if (url.startsWith(NetUrl.RELOGIN)) {
                    // CookieSyncManager must exist before getInstance is called. sync writes the
                    // removal out before the login screen starts.
                    CookieSyncManager.createInstance(mContext);
                    CookieManager.getInstance().removeAllCookie();
                    CookieSyncManager.getInstance().sync();
                    // Both clients are dropped and JavaScript is turned off, so this view handles
                    // no further page callbacks while the activity finishes.
                    view.setWebChromeClient(null);
                    view.setWebViewClient(null);
                    view.getSettings().setJavaScriptEnabled(false);
                    view.clearCache(true);
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    intent.putExtra("flag", "reLogin");
                    startActivity(intent);
                    SPUtils.getInstance().remove("IS_AUTO_LOGIN");
                    finish();
                    return true;
                }
                int goTo = BaseApps.getInstance().getUrlMatcher().match(url);
                // goto_nomatch is the matcher's answer for a link it does not know, and only then
                // is the URL loaded here.
                if (goTo == R.id.goto_nomatch) {
                    view.loadUrl(url);
                } else {
                    GotoUtils.gotoWhere(goTo, url);
                }
                // Returning true in both branches means the view never loads a link by itself,
                // only through the loadUrl call above.
                return true;
            }
        });
    }

    @Override
    protected void initData() {
        String url = getIntent().getStringExtra("url");
        // isEmpty treats null and "" alike, so either one falls back to INTENT_URL.
        if (TextUtils.isEmpty(url)) {
            url = getIntent().getStringExtra("INTENT_URL");
        }
        List<HttpCookie> cookies = new ArrayList<>();
        cookies.add(new HttpCookie("djSessionId", SPUtils.getInstance().getString("djSessionId")));
        // The cookie is set before loadUrl, so the first request already carries djSessionId.
        TvUtils.synCookies(mContext, url, cookies);
        mWebView.loadUrl(url);
    }

    @OnClick({R.id.ib_back, R.id.ib_close})
    public void click(View view) {
        // Only ib_back can step back through history. ib_close, or ib_back with no history left,
        // finishes the activity.
        if (view.getId() == R.id.ib_back && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }
}
