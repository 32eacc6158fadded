/*
 * Shows the organisation web page for the stored user and tenant inside a Tencent WebView. It
 * first probes the page URL with an OkGo GET that carries the djSessionId header. Only on HTTP 200
 * does it configure the WebView, copy the session id into a cookie and load the page; otherwise it
 * shows the netError view. Every link the page opens is intercepted: the relogin link tears the
 * session down and returns to login, and other links go to a native screen picked by the app's
 * UrlMatcher or to WebViewActivity. A RefreshPage event for ORG_PAGE repeats the probe, while
 * pull-to-refresh only reloads the WebView.
 */
package com.torlavia.newpartybuild.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;

import com.blankj.utilcode.util.SPUtils;
import com.torlavia.newpartybuild.R;
import com.torlavia.newpartybuild.activity.LoginActivity;
import com.torlavia.newpartybuild.activity.WebViewActivity;
import com.torlavia.newpartybuild.base.BaseApps;
import com.torlavia.newpartybuild.base.BaseFragment;
import com.torlavia.newpartybuild.base.Constant;
import com.torlavia.newpartybuild.event.RefreshPage;
import com.torlavia.newpartybuild.net.NetUrl;
import com.torlavia.newpartybuild.utils.GotoUtils;
import com.torlavia.newpartybuild.utils.TvUtils;
import com.torlavia.newpartybuild.utils.UrlMatcher;
import com.torlavia.newpartybuild.view.MyClassicsHeader;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class OrgFragment extends BaseFragment implements OnRefreshListener {
    @BindView(R.id.wv_org)WebView mWebView;
    @BindView(R.id.net_error)TextView netError;
    @BindView(R.id.tv_title)TextView title;
    @BindView(R.id.ib_close)ImageButton close;
    @BindView(R.id.ib_back)ImageButton back;
    /**
     * Built once in initView from USER_ID and TENANT_CODE, so later changes to those preferences
     * are not picked up until initView runs again.
     */
    private String url;
    @BindView(R.id.refreshLayout)SmartRefreshLayout mRefreshLayout;
    private UrlMatcher matcher = new UrlMatcher();

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_org;
    }

    @Override
    protected void initView() {
        // Paired with the unregister in onDestroy; onEventMainThread receives RefreshPage events
        // between the two calls.
        EventBus.getDefault().register(this);
        // For example, USER_ID u1 and TENANT_CODE t1 give NetUrl.ORG followed by
        // ?userId=u1&fastEntryCode=party_org&tenantCode=t1.
        url = NetUrl.ORG + "?userId=" + SPUtils.getInstance().getString("USER_ID") + "&fastEntryCode=party_org&tenantCode=" + SPUtils.getInstance().getString("TENANT_CODE");
        title.setText(R.string.org);
        close.setVisibility(View.GONE);
        back.setVisibility(View.GONE);
        mRefreshLayout.setRefreshHeader(new MyClassicsHeader(mContext));
        mRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    protected void initData() {
        testUrl();
    }

    /**
     * Only an HTTP 200 reaches getData. Any other status, or a network error, shows netError
     * instead. The request is tagged with this fragment.
     */
    private void testUrl() {
        //test url
        OkGo.<String>get(url)
                .headers("djSessionId", SPUtils.getInstance().getString("djSessionId"))
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // Checks the raw HTTP status, not the body, so a success code other than
                        // 200 (such as 204) still shows the error view.
                        if (200 == response.getRawResponse().code()) {
                            netError.setVisibility(View.GONE);
                            getData();
                        } else {
                            netError.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        netError.setVisibility(View.VISIBLE);
                    }
                });

    }

    /**
     * Runs after each successful probe. Every call sets a fresh WebViewClient, rewrites the
     * session cookie and loads the URL again, replacing whatever the WebView showed before.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void getData() {
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Cookies are cleared before LoginActivity starts, so the next login does not
                // carry the old session cookie. The WebView is also stripped of its clients,
                // JavaScript and cache before the hosting activity finishes.
                if (url.startsWith(NetUrl.RELOGIN)) {
                    // CookieSyncManager.getInstance, two lines below, requires createInstance to
                    // have been called first.
                    CookieSyncManager.createInstance(mContext);
                    CookieManager.getInstance().removeAllCookie();
                    CookieSyncManager.getInstance().sync();
                    webView.setWebChromeClient(null);
                    webView.setWebViewClient(null);
                    webView.getSettings().setJavaScriptEnabled(false);
                    webView.clearCache(true);
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    intent.putExtra("flag","reLogin");

                    startActivity(intent);
                    //跳转到登录将自动登录状态更新
                    SPUtils.getInstance().remove("IS_AUTO_LOGIN");
                    getActivity().finish();
                } else {
                    // Empty URLs are ignored. Other URLs go to the screen chosen by the app-wide
                    // UrlMatcher, or to WebViewActivity when the matcher returns goto_nomatch.
                    if (!TextUtils.isEmpty(url)) {
                        int goTo = BaseApps.getInstance().getUrlMatcher().match(url);
                        if (goTo == R.id.goto_nomatch) {
                            Intent intent = new Intent(BaseApps.getInstance(), WebViewActivity.class);
                            intent.putExtra("url",url);
                            // NEW_TASK is needed because the activity is started from the
                            // application context rather than from an activity.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            BaseApps.getInstance().startActivity(intent);
                        } else {
                            GotoUtils.gotoWhere(goTo,url);
                        }
                    }
                }
                // Returning true for every URL means the WebView never navigates by itself; each
                // link leaves this page only through one of the branches above.
                return true;
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);

            }

        });
        // The session id is written as a cookie for url before loadUrl, so the page request
        // carries it just as the probe carried it in a header.
        List<HttpCookie> cookies = new ArrayList<>();
        cookies.add(new HttpCookie("djSessionId", SPUtils.getInstance().getString("djSessionId")));
        TvUtils.synCookies(getContext(), url, cookies);
        mWebView.loadUrl(url);
    }

    @Subscribe
    public void onEventMainThread(RefreshPage page) {
        // Only the ORG_PAGE event triggers a new probe. The error view is hidden first and shown
        // again if the probe fails.
        if (page.getPage() == Constant.ORG_PAGE) {
            netError.setVisibility(View.GONE);
            testUrl();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // mWebView becomes null once the view binding has been unbound.
        if (mWebView != null) {
            mWebView.reload();
        }
        // The refresh header closes after 800 ms whether or not the reload has finished.
        refreshLayout.finishRefresh(800);
    }
}
