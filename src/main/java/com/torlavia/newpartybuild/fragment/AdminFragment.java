/*
 * Shows the page at NetUrl.ADMIN in a pull-to-refresh WebView and turns the page's link clicks
 * into native screens. initView builds the address from the stored user id, registers with
 * EventBus and wires up the refresh gesture. onViewCreated then shows a progress indicator and
 * calls getData, which configures the WebView, installs the navigation interceptor, plants the
 * djSessionId cookie and loads the page. Every resume reloads the page and asks the server for the
 * login status, which updates the main activity's message-count badge. A RefreshPage event for the
 * admin page hides the network error view, and onDestroy unregisters from EventBus.
 */
package com.torlavia.newpartybuild.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.SPUtils;
import com.torlavia.newpartybuild.R;
import com.torlavia.newpartybuild.activity.LoginActivity;
import com.torlavia.newpartybuild.activity.TitleActivity;
import com.torlavia.newpartybuild.activity.WebViewActivity;
import com.torlavia.newpartybuild.base.BaseApps;
import com.torlavia.newpartybuild.base.BaseFragment;
import com.torlavia.newpartybuild.base.Constant;
import com.torlavia.newpartybuild.event.RefreshPage;
import com.torlavia.newpartybuild.interfa.JavaScriptinterface;
import com.torlavia.newpartybuild.net.NetUrl;
import com.torlavia.newpartybuild.net.callback.StringDialogCallback;
import com.torlavia.newpartybuild.utils.GotoUtils;
import com.torlavia.newpartybuild.utils.LoadingUtils;
import com.torlavia.newpartybuild.utils.TvUtils;
import com.torlavia.newpartybuild.view.MyClassicsHeader;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.utils.OkLogger;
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

public class AdminFragment extends BaseFragment implements OnRefreshListener {

    /**
     * Error view shown when the page cannot be reached; a RefreshPage event for the admin page
     * hides it again.
     */
    @BindView(R.id.net_error)
    TextView netError;
    @BindView(R.id.wv)
    WebView mWebView;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout mRefreshLayout;
    /**
     * Set once in initView and used in getData for both the cookie sync and the first load.
     */
    private String url;

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_web_view;
    }

    @Override
    protected void initView() {
        // Paired with the unregister in onDestroy, so RefreshPage events stop reaching the
        // fragment once it is destroyed.
        EventBus.getDefault().register(this);
        // Example: a stored USER_ID of 42 gives NetUrl.ADMIN followed by ?userId=42. The value is
        // appended without URL encoding.
        url = NetUrl.ADMIN + "?userId=" +
                SPUtils.getInstance().getString("USER_ID");
        // The custom header draws the pull indicator, and each pull is handed to onRefresh below.
        mRefreshLayout.setRefreshHeader(new MyClassicsHeader(mContext));
        mRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Opened before getData starts the first page load.
        LoadingUtils.showProgress(getContext());
        getData();
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    private void testUrl() {
        OkGo.<String>get(url).headers("djSessionId", SPUtils.getInstance().getString("djSessionId")).tag(this).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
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

    @SuppressLint("SetJavaScriptEnabled")
    protected void getData() {
        // Settings are applied before the bridge, the client and loadUrl, so they already hold for
        // the first page.
        GotoUtils.setSetting(mWebView);
        // Exposes the shared JavaScriptinterface instance to page scripts under the name
        // nativeBridge.
        mWebView.addJavascriptInterface(JavaScriptinterface.instance, "nativeBridge");
        // Every address the page navigates to passes through this client. Because
        // shouldOverrideUrlLoading always returns true, the WebView never loads a clicked address
        // itself.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // This check runs first and uses startsWith. A relogin address wipes all WebView
                // cookies, detaches both clients, turns off JavaScript and clears the cache. It
                // then opens LoginActivity with the flag reLogin, drops the auto-login preference
                // and finishes the host activity.
                if (url.startsWith(NetUrl.RELOGIN)) {
                    // CookieSyncManager must exist before getInstance().sync() is called, so it is
                    // created here first.
                    CookieSyncManager.createInstance(mContext);
                    CookieManager.getInstance().removeAllCookie();
                    CookieSyncManager.getInstance().sync();
                    view.setWebChromeClient(null);
                    view.setWebViewClient(null);
                    view.getSettings().setJavaScriptEnabled(false);
                    view.clearCache(true);
                    Intent i = new Intent(mContext, LoginActivity.class);
                    i.putExtra("flag", "reLogin");
                    startActivity(i);
                    SPUtils.getInstance().remove("IS_AUTO_LOGIN");
                    getActivity().finish();
                    return true;
                } else if (url.contains("app/partyAdmin/showDemocraticInfoList")) {
                    Intent intent = new Intent(mContext, TitleActivity.class);
                    intent.putExtra("type", "adminPartyDissuss");
                    startActivity(intent);
                    return true;
                } else if (url.contains("app/partyAdmin/showOrgActivityListInfoList")) {
                    Intent intent = new Intent(mContext, TitleActivity.class);
                    intent.putExtra("type", "adminOrgActivity");
                    startActivity(intent);
                    return true;
                }  else if (url.contains("app/partyAdmin/showDisciActivityInfoList")) {
                    Intent intent = new Intent(mContext, TitleActivity.class);
                    intent.putExtra("type", "adminDisicActivity");
                    startActivity(intent);
                    return true;
                }  else if (url.contains("app/partyAdmin/showExaminInfoList")) {
                    Intent intent = new Intent(mContext, TitleActivity.class);
                    intent.putExtra("type", "adminExamin");
                    startActivity(intent);
                    return true;
                }   else if (url.contains("app/partyAdmin/showCleanExaminInfoList")) {
                    Intent intent = new Intent(mContext, TitleActivity.class);
                    intent.putExtra("type", "adminDiciExamin");
                    startActivity(intent);
                    return true;
                } else {
                    // Any other address goes to the app's URL matcher. An empty address is ignored
                    // but is still consumed by the return true below.
                    if (!TextUtils.isEmpty(url)) {
                        int goTo = BaseApps.getInstance().getUrlMatcher().match(url);
                        // With no match, the address opens in its own WebViewActivity. Because the
                        // application context starts it, FLAG_ACTIVITY_NEW_TASK is required.
                        if (goTo == R.id.goto_nomatch) {
                            Intent intent = new Intent(BaseApps.getInstance(), WebViewActivity.class);
                            intent.putExtra("url", url);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            BaseApps.getInstance().startActivity(intent);
                        } else {
                            // A matched id is passed to GotoUtils together with the address, and
                            // GotoUtils picks the screen.
                            GotoUtils.gotoWhere(goTo, url);
                        }
                    }
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        // The session id is written as a cookie for this address before loadUrl, so the very first
        // request already carries djSessionId.
        List<HttpCookie> cookies = new ArrayList<>();
        cookies.add(new HttpCookie("djSessionId", SPUtils.getInstance().getString("djSessionId")));
        TvUtils.synCookies(getContext(), url, cookies);
        mWebView.loadUrl(url);
    }

    /**
     * No thread mode is given, so EventBus calls this on the thread that posted the event. Only
     * events for Constant.ADMIN_PAGE hide the error view.
     */
    @Subscribe
    public void onEventMainThread(RefreshPage page) {
        if (page.getPage() == Constant.ADMIN_PAGE) {
            netError.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Nothing happens while the WebView field is null. Otherwise each return to this fragment
        // reloads the current page and refreshes the badge.
        if (mWebView != null) {
            mWebView.reload();
            refreshMsgCount();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 刷新未处理事务数量
     */
    private void refreshMsgCount() {
        // Posts to NetUrl.LOGIN_STATUS with the djSessionId header. A reply whose status is 1000
        // sets the main activity's badge to data.messageCount.
        StringDialogCallback callback = new StringDialogCallback(getContext()) {

            @Override
            public void onSuccess(Response<String> response) {
                JSONObject jsonObject;
                JSONObject data;
                try {
                    // Example: the body {"status":1000,"data":{"messageCount":3}} sets the badge
                    // to 3. Any other status leaves the badge unchanged.
                    jsonObject = JSONObject.parseObject(response.body());
                    Integer status = jsonObject.getInteger("status");
                    data = jsonObject.getJSONObject("data");
                    // A missing status unboxes null and throws. That case, a body that is not
                    // JSON, and a missing data object all end in the empty catch, leaving the
                    // badge as it was.
                    if (1000 == status) {
                        BaseApps.getInstance().getMainActivity().setBadge(data.getIntValue("messageCount"));
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onError(Response<String> response) {
                OkLogger.printStackTrace(response.getException());
                LoadingUtils.dismiss();
                ((BaseApps) getActivity().getApplication()).exeSynsCheckLogin();
            }
        };
        callback.setShow(false);
        // Tagging with this fragment lets OkGo cancel these requests as a group by that tag.
        OkGo.<String>post(NetUrl.LOGIN_STATUS)
                .headers("djSessionId", SPUtils.getInstance().getString("djSessionId"))
                .tag(this)
                .execute(callback);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        if (mWebView != null) {
            mWebView.reload();
        }
        // The refresh header closes 800 ms later, whether or not the reload has finished.
        refreshLayout.finishRefresh(800);
    }
}
