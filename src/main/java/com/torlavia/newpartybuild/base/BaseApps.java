/*
 * Sets up app-wide state in onCreate and exposes it through the static instance. That state is the
 * utility library, an IWXAPI registered with the wx_app_id string, one UrlMatcher and a
 * single-thread executor. It also holds the current MainActivity, which that activity sets in
 * initView and clears in onDestroy. exeSynsCheckLogin runs a blocking login-status request on the
 * executor. On status 1000 it passes the returned data to LoginActivity.saveInfo.
 */
package com.torlavia.newpartybuild.base;

import android.app.Application;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.utils.OkLogger;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.torlavia.newpartybuild.R;
import com.torlavia.newpartybuild.activity.LoginActivity;
import com.torlavia.newpartybuild.activity.MainActivity;
import com.torlavia.newpartybuild.net.NetUrl;
import com.torlavia.newpartybuild.utils.UrlMatcher;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The application: sets up the utilities, the WeChat API, the link matcher and one worker thread.
 */
public class BaseApps extends Application {

    /**
     * Set in onCreate, so getInstance returns null before the application has been created.
     */
    private static BaseApps instance;
    private static IWXAPI mWxApi;
    private UrlMatcher urlMatcher;
    private ExecutorService executor;
    /**
     * MainActivity.onDestroy clears this only while it still points at that instance, so a newer
     * MainActivity's reference survives an older one being destroyed.
     */
    private MainActivity mainActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Utils.init(this);
        String wxAppId = getString(R.string.wx_app_id);
        mWxApi = WXAPIFactory.createWXAPI(this, wxAppId, true);
        mWxApi.registerApp(wxAppId);
        urlMatcher = new UrlMatcher();
        // With one thread, runnables passed to exeCurThread run one at a time in the order they
        // were submitted.
        executor = Executors.newSingleThreadExecutor();
    }

    public static BaseApps getInstance() {
        return instance;
    }

    public static IWXAPI getmWxApi() {
        return mWxApi;
    }

    public UrlMatcher getUrlMatcher() {
        return urlMatcher;
    }

    public MainActivity getMainActivity() {
        return mainActivity;
    }

    public void setMainActivity(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    public void exeCurThread(Runnable runnable) {
        executor.execute(runnable);
    }

    /**
     * Checks the login status on the worker thread and stores the user's data when the session is
     * live.
     */
    public void exeSynsCheckLogin() {
        exeCurThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // execute() blocks the worker thread until the response arrives, which is why
                    // the request runs inside this Runnable.
                    okhttp3.Response response = OkGo.<String>post(NetUrl.LOGIN_STATUS)
                            .headers("djSessionId", SPUtils.getInstance().getString("djSessionId"))
                            .execute();
                    JSONObject jsonObject = JSONObject.parseObject(response.body().string());
                    if (1000 == jsonObject.getIntValue("status")) {
                        LoginActivity.saveInfo(jsonObject.getJSONObject("data"));
                    }
                } catch (Exception e) {
                    OkLogger.printStackTrace(e);
                }
            }
        });
    }
}
