/*
 * Shows the home page in a pull-to-refresh WebView under a title bar with a QR button, and turns
 * the page's link clicks into native screens. initView builds the address from the stored user id
 * and user code, sets the stored title, configures the title-bar buttons and wires up refresh.
 * initData then shows a progress indicator and calls getData, which configures the WebView,
 * installs the navigation interceptor, plants the djSessionId cookie and loads the page. The
 * indicator closes whenever a page finishes loading. A RefreshPage event for the home page hides
 * the network error view.
 */
package com.torlavia.newpartybuild.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.torlavia.newpartybuild.R;
import com.torlavia.newpartybuild.activity.LoginActivity;
import com.torlavia.newpartybuild.activity.QRCodeActivity;
import com.torlavia.newpartybuild.activity.TitleActivity;
import com.torlavia.newpartybuild.activity.WebViewActivity;
import com.torlavia.newpartybuild.base.BaseApps;
import com.torlavia.newpartybuild.base.BaseFragment;
import com.torlavia.newpartybuild.base.Constant;
import com.torlavia.newpartybuild.event.RefreshPage;
import com.torlavia.newpartybuild.event.Version;
import com.torlavia.newpartybuild.interfa.JavaScriptinterface;
import com.torlavia.newpartybuild.net.NetUrl;
import com.torlavia.newpartybuild.net.callback.StringDialogCallback;
import com.torlavia.newpartybuild.utils.GotoUtils;
import com.torlavia.newpartybuild.utils.LoadingUtils;
import com.torlavia.newpartybuild.utils.TvUtils;
import com.torlavia.newpartybuild.view.MyClassicsHeader;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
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

public class HomeFragment extends BaseFragment implements OnRefreshListener {

    @BindView(R.id.ib_close)
    ImageButton close;
    @BindView(R.id.ib_back)
    ImageButton back;
    @BindView(R.id.tv_title)
    TextView title;
    @BindView(R.id.ib_qr)
    ImageButton qr;
    @BindView(R.id.wv_home)
    WebView mWebView;
    @BindView(R.id.net_error)
    TextView netError;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout mRefreshLayout;
    /**
     * Set once in initView and used by getData for both the cookie sync and the first load.
     */
    private String url;

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_home;
    }

    @Override
    protected void initView() {
        // Paired with the unregister in onDestroy, so events stop reaching the fragment once it is
        // destroyed.
        EventBus.getDefault().register(this);
        // Example: USER_ID 42 and USER_CODE abc give NetUrl.HOME followed by
        // ?userId=42&sourceType=android&userCode=abc. The values are concatenated without URL
        // encoding.
        url = NetUrl.HOME + "?userId=" +
                SPUtils.getInstance().getString("USER_ID") +
                "&sourceType=android&userCode=" +
                SPUtils.getInstance().getString("USER_CODE");
        // Falls back to a fixed default title when TITLE_NAME has never been stored.
        title.setText(SPUtils.getInstance().getString("TITLE_NAME", "智慧党建"));
        // Of the three title-bar buttons, only the QR button is shown here.
        close.setVisibility(View.GONE);
        back.setVisibility(View.GONE);
        qr.setVisibility(View.VISIBLE);
        qr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent qrIntent = new Intent(mContext, QRCodeActivity.class);
                // Request code 100 identifies the scan result when it comes back.
                startActivityForResult(qrIntent, 100);
            }
        });
        mRefreshLayout.setRefreshHeader(new MyClassicsHeader(mContext));
        mRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    protected void initData() {
        // The indicator opened here is closed in onPageFinished once the page has loaded.
        LoadingUtils.showProgress(getContext());
        getData();
    }

    @Override
    protected void loadData() {
        super.loadData();
    }

    private void testUrl() {
        OkGo.<String>get(url).headers("djSessionId", SPUtils.getInstance().getString("djSessionId")).tag(this).execute(new StringDialogCallback(mContext) {
            @Override
            public void onSuccess(Response<String> response) {
                if (200 == response.getRawResponse().code()) {
                    netError.setVisibility(View.GONE);
                    getData();
                } else {
                    netError.setVisibility(View.VISIBLE);
                    ToastUtils.showShort("网络错误，请稍候重试");
                }
                ThreadUtils.getCachedPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(5000);
                            EventBus.getDefault().post(new Version(true));
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                netError.setVisibility(View.VISIBLE);
                EventBus.getDefault().post(new Version(true));
            }
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void getData() {
        // Settings are applied before the bridge, the client and loadUrl, so they already hold for
        // the first page.
        GotoUtils.setSetting(mWebView);
        // Exposes the shared JavaScriptinterface instance to page scripts under the name
        // nativeBridge.
        mWebView.addJavascriptInterface(JavaScriptinterface.instance, "nativeBridge");
        // Every branch of shouldOverrideUrlLoading returns true, so the WebView never loads a
        // clicked address itself.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The whole dispatch sits inside this try. Any exception, such as getActivity()
                // returning null after the fragment is detached, reloads the WebView and still
                // consumes the navigation.
                try {
                    // This check runs first and uses startsWith. A relogin address wipes all
                    // WebView cookies, detaches both clients, disables JavaScript and clears the
                    // cache. It then opens LoginActivity with the flag reLogin, drops the
                    // auto-login preference and finishes the host activity.
                    if (url.startsWith(NetUrl.RELOGIN)) {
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
                    } else if (url.contains("app/orgActivity/showOrgActivityList")) {
                        Intent intent = new Intent(mContext, TitleActivity.class);
                        intent.putExtra("type", "orgActivity");
                        startActivity(intent);
                        return true;
                    } else if (url.contains("app/partyWork/showDisciCompete")) {
                        Intent intent = new Intent(mContext, TitleActivity.class);
                        intent.putExtra("type", "disciExamin");
                        startActivity(intent);
                        return true;
                    } else if (url.contains("app/partyWork/showPartyCompete")) {
                        Intent intent = new Intent(mContext, TitleActivity.class);
                        intent.putExtra("type", "examin");
                        startActivity(intent);
                        return true;
                    } else if (url.contains("app/partyWork/showPartyDissuss")) {
                        Intent intent = new Intent(mContext, TitleActivity.class);
                        intent.putExtra("type", "partyDissuss");
                        startActivity(intent);
                        return true;
                    } else if (url.contains("app/disciActivity/showDisciActivityList")) {
                        Intent intent = new Intent(mContext, TitleActivity.class);
                        intent.putExtra("type", "disciActivity");
                        startActivity(intent);
                        return true;
                    } else {
                        // Any other non-empty address goes to the app's URL matcher to pick a
                        // native screen.
                        if (!TextUtils.isEmpty(url)) {
                            int goTo = BaseApps.getInstance().getUrlMatcher().match(url);
                            // With no match, the address opens in its own WebViewActivity. Because
                            // the application context starts it, FLAG_ACTIVITY_NEW_TASK is
                            // required.
                            if (goTo == R.id.goto_nomatch) {
                                Intent intent = new Intent(BaseApps.getInstance(), WebViewActivity.class);
                                intent.putExtra("url", url);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                BaseApps.getInstance().startActivity(intent);
                            } else {
                                GotoUtils.gotoWhere(goTo, url);
                            }
                        }
                        // This return also covers empty addresses, which are consumed without any
                        // action.
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mWebView.reload();
                    return true;
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs for every finished page, including reloads from onRefresh, so the progress
                // indicator never stays open after a load.
                LoadingUtils.dismiss();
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
     * No thread mode is given, so EventBus calls this on the posting thread. Only events for
     * Constant.HOME_PAGE hide the error view.
     */
    @Subscribe
    public void onEventMainThread(RefreshPage page) {
        if (page.getPage() == Constant.HOME_PAGE) {
            netError.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        if (mWebView != null) {
            // The error view is hidden before the reload, so a retry starts without the error
            // showing.
            netError.setVisibility(View.GONE);
            mWebView.reload();
        }
        // The refresh header closes 800 ms later, whether or not the reload has finished.
        refreshLayout.finishRefresh(800);
    }
}
