/*
 * Shows the signed-in user's page in a WebView, with pull-to-refresh and an error label. initView
 * builds the url from NetUrl.USER and the stored USER_ID and subscribes to EventBus. getData sets
 * up the WebView, its link routing and the session cookie, then loads the url. Which path calls
 * getData depends on isFirstInit: onViewCreated when it is true, loadData when it is false. Taps
 * are routed by fixed url substrings to native screens, then through the app's url matcher. A
 * RefreshPage event for the user page hides the error label, and onDestroy ends the EventBus
 * subscription.
 */
package com.torlavia.newpartybuild.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.SPUtils;
import com.torlavia.newpartybuild.R;
import com.torlavia.newpartybuild.activity.FileListActivity;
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

public class UserFragment extends BaseFragment implements OnRefreshListener {
    @BindView(R.id.wv)
    WebView mWebView;
    /**
     * Made visible by testUrl when the check request fails. It is hidden again by a successful
     * check or by a RefreshPage event for the user page.
     */
    @BindView(R.id.net_error)
    TextView netError;
    private String url;
    /**
     * Defaults to false. When true, the page loads as soon as the view is created. When false,
     * loading waits for loadData.
     */
    private boolean isFirstInit;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout mRefreshLayout;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Only takes effect if called before onViewCreated, since that is where the flag is first
     * read.
     */
    public void setFirstInit(boolean isFirstInit) {
        this.isFirstInit = isFirstInit;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_web_view;
    }

    @Override
    protected void initView() {
        // Registered here and released in onDestroy, so events are received for the fragment's
        // whole life rather than only while the view exists.
        EventBus.getDefault().register(this);

        // Built once per initView. For example, a stored USER_ID of 42 gives NetUrl.USER followed
        // by ?userId=42. A later change to USER_ID shows only after the view is created again.
        url = NetUrl.USER + "?userId=" + SPUtils.getInstance().getString("USER_ID");

        mRefreshLayout.setRefreshHeader(new MyClassicsHeader(mContext));
        mRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (isFirstInit) {
            // The progress shown here, and the one in loadData, is dismissed in onPageFinished.
            LoadingUtils.showProgress(getContext());
            getData();
        }
    }

    @Override
    protected void loadData() {
        super.loadData();
        if (!isFirstInit) {
            LoadingUtils.showProgress(getContext());
            getData();
        }

    }

    /**
     * Sends a GET to the same url with the session id as a header, and judges only the HTTP
     * status. A 200 hides the error label and loads the page through getData. Any other status, or
     * a network failure, shows the label and leaves the WebView untouched.
     */
    private void testUrl() {
        OkGo.<String>get(url)
                .headers("djSessionId", SPUtils.getInstance().getString("djSessionId"))
                .tag(this).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // Uses the raw response status, not the body. For example, a 500 takes the else
                // branch and shows netError.
                int code = response.getRawResponse().code();
                if (200 == code) {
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
        // Settings and a new client are applied on every call, so calling getData again replaces
        // the previous client before reloading.
        GotoUtils.setSetting(mWebView);
        mWebView.addJavascriptInterface(JavaScriptinterface.instance, "nativeBridge");

        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // A relogin link wipes cookies, detaches the clients, disables JavaScript and
                // clears the cache. It then opens LoginActivity with flag reLogin, removes
                // IS_AUTO_LOGIN and finishes the host activity.
                if (url.startsWith(NetUrl.RELOGIN)){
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

                // The substring checks run in order and the first match wins. They come before the
                // generic matcher, so these pages always open natively. For example, a url
                // containing app/partyWork/showPartyCompete opens TitleActivity with type examin.
                if (url.contains("app/partyWork/showPartyCompete")) {
                    //党支部工作--党员学习考试列表
                    Intent intent = new Intent(mContext, TitleActivity.class);
                    intent.putExtra("type", "examin");
                    startActivity(intent);
                    return true;
                } else if (url.contains("app/orgActivity/showOrgActivityList")) {
                    Intent intent = new Intent(mContext, TitleActivity.class);
                    intent.putExtra("type", "orgActivity");
                    startActivity(intent);
                    return true;
                } else if (url.contains("app/partyWork/showPartyDissuss")) {
                    //党支部工作--组织生活会
                    Intent intent = new Intent(mContext, TitleActivity.class);
                    intent.putExtra("type", "partyDissuss");
                    startActivity(intent);
                    return true;
                }else if (url.contains("app/disciActivity/showDisciActivityList")) {
                    //纪检工作--纪检宣教活动
                    Intent intent = new Intent(mContext, TitleActivity.class);
                    intent.putExtra("type", "disciActivity");
                    startActivity(intent);
                    return true;
                }else if (url.contains("app/partyWork/showDisciCompete")) {
                    //纪检工作--纪检考试
                    Intent intent = new Intent(mContext, TitleActivity.class);
                    intent.putExtra("type", "disciExamin");
                    startActivity(intent);
                    return true;
                } else if (url.contains("app/partyUser/showFileList")) {
                    //档案列表页面
                    startActivity(new Intent(mContext, FileListActivity.class));
                    return true;
                }else if(!TextUtils.isEmpty(url)){
                    int resid = BaseApps.getInstance().getUrlMatcher().match(url);
                    if(resid == R.id.goto_nomatch){
                        Intent intent=new Intent(BaseApps.getInstance(),WebViewActivity.class);
                        intent.putExtra("url",url);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        BaseApps.getInstance().startActivity(intent);
                    }else{
                        GotoUtils.gotoWhere(resid, url);
                    }
                }
                // The method returns true on every path, so the WebView never navigates in place
                // and keeps showing url. Reload therefore always refreshes the user page.
                return true;
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                // Dismisses the progress shown before getData. This also runs after every reload,
                // when no progress may be showing.
                LoadingUtils.dismiss();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    }
                }, 500);
            }
        });

        List<HttpCookie> cookies = new ArrayList<>();
        cookies.add(new HttpCookie("djSessionId", SPUtils.getInstance().getString("djSessionId")));
        // The session cookie is written for url before loadUrl, so the first request already
        // carries djSessionId.
        TvUtils.synCookies(getContext(), url, cookies);

        mWebView.loadUrl(url);
    }

    @Subscribe
    public void onEventMainThread(RefreshPage event) {
        // Reacts only to events for USER_PAGE. It hides the error label but does not reload the
        // page.
        if (event.getPage() == Constant.USER_PAGE) {
            netError.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initData() {
    }

    /**
     * 获取未读消息条数
     */
    private void refreshMsgCount() {
        StringDialogCallback callback = new StringDialogCallback(getContext()) {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    // A missing body, status or data field throws inside the try; a missing status
                    // fails when it is unboxed for the comparison. Any of these is dropped
                    // silently, leaving the badge unchanged.
                    JSONObject obj = JSONObject.parseObject(response.body());
                    Integer code = obj.getInteger("status");
                    JSONObject data = obj.getJSONObject("data");
                    // Only status 1000 updates the badge, and messageCount from data becomes the
                    // main activity's badge number.
                    if (1000 == code) {
                        BaseApps.getInstance().getMainActivity().setBadge(data.getIntValue("messageCount"));
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onError(Response<String> response) {
                OkLogger.printStackTrace(response.getException());
                LoadingUtils.dismiss();
                ((BaseApps)mContext).exeSynsCheckLogin();
            }
        };
        // The callback's dialog flag is turned off before the request is sent.
        callback.setShow(false);
        OkGo.<String>post(NetUrl.LOGIN_STATUS)
                .headers("djSessionId", SPUtils.getInstance().getString("djSessionId"))
                .tag(this).execute(callback);
    }

    /**
     * 下拉刷新，重新加载页面
     * @param refreshLayout
     */
    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // The null check covers the case where the view is not bound. reload repeats the current
        // page, which is always url because every link is intercepted above.
        if (mWebView != null) {
            mWebView.reload();
        }
        // Ends the spinner after 800 ms, whether or not the reload has finished by then.
        refreshLayout.finishRefresh(800);
    }
}
