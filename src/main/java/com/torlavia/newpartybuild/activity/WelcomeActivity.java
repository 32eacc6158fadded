/*
 * Shows a splash image for two seconds, then opens either the guide on first launch or the login
 * screen after a session check. initView shows a downloaded splash picture when its file exists
 * and the SPLASH_PIC_SHOW flag is set, and the bundled drawable otherwise. initData posts a
 * delayed message, and mHandler turns it into goGuide or checkLoginStatus. A status of 1000 saves
 * the user data, binds the push account and may download a new splash file, whose result sets the
 * flag for the next launch. Both routes finish this activity, and onDestroy drops any message
 * still pending.
 */
package com.torlavia.newpartybuild.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import butterknife.BindView;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.torlavia.newpartybuild.R;
import com.torlavia.newpartybuild.base.BaseActivity;
import com.torlavia.newpartybuild.base.BaseApps;
import com.torlavia.newpartybuild.base.Constant;
import com.torlavia.newpartybuild.net.NetUrl;
import com.torlavia.newpartybuild.net.callback.StringDialogCallback;
import com.torlavia.newpartybuild.utils.LoadingUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.lzy.okgo.utils.OkLogger;
import com.tencent.android.tpush.XGPushManager;

import java.io.File;

public class WelcomeActivity extends BaseActivity {

    private static final int GO_MAIN = 100;
    private static final int GO_GUIDE = 101;
    private static final int TIME = 2000;

    @BindView(R.id.iv_welcome)
    ImageView ivWelcome;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_welcome;
    }

    /**
     * The downloaded picture is the file "splash" inside this folder: downloadSplashFile writes it
     * and initView reads it.
     */
    private String splashBase = Constant.BASE_PATH + "splash/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //不是任务根时直接关闭，避免重复打开启动界面
        if (!this.isTaskRoot()) {
            finish();
            return;
        }
    }

    @Override
    protected void initView() {
        try {
            File filePic = new File(splashBase + "splash");

            if (!filePic.exists() || !SPUtils.getInstance().getBoolean("SPLASH_PIC_SHOW", false)) {//没有可用的启动图时显示静态图片
                ivWelcome.setImageResource(R.drawable.welcome);
            } else {
                ivWelcome.setImageDrawable(Drawable.createFromPath(splashBase + "splash"));
            }
        } catch (Exception e) {
            // If reading the file fails for any reason, the bundled welcome image is still shown.
            e.printStackTrace();
            ivWelcome.setImageResource(R.drawable.welcome);
        }

    }

    @Override
    protected void initData() {
        // The flag is cleared when the guide opens, so a user who leaves during the 2000 ms wait
        // still gets the guide on the next start.
        if (SPUtils.getInstance().getBoolean("IS_FIRST_IN", true)) {
            mHandler.sendEmptyMessageDelayed(GO_GUIDE, TIME);
        } else {
            mHandler.sendEmptyMessageDelayed(GO_MAIN, TIME);
        }
    }


    /**
     * This non-static handler holds the activity until the delayed message is delivered or removed
     * in onDestroy.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only the two constants posted by initData are handled, and any other what value is
            // ignored.
            switch (msg.what) {
                case GO_MAIN:
                    checkLoginStatus();
                    break;

                case GO_GUIDE:
                    goGuide();
                    break;
            }
        }
    };

    private void checkLoginStatus() {
        StringDialogCallback callback = new StringDialogCallback(WelcomeActivity.this) {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject jsonObject = JSONObject.parseObject(response.body());
                    Integer status = jsonObject.getInteger("status");
                    JSONObject data = jsonObject.getJSONObject("data");

                    // The comparison unboxes status, so a reply without "status" throws
                    // NullPointerException and ends in the catch below, which opens the login
                    // screen with the reLogin flag.
                    if (1000 == status) {
                        LoginActivity.saveInfo(data);
                        XGPushManager.bindAccount(WelcomeActivity.this, data.getString("userName"));
                        // When splashPic is false nothing is downloaded, and the SPLASH_PIC_SHOW
                        // flag keeps its earlier value.
                        isDownLoadSplashPic(data.getBooleanValue("splashPic"));
                    }
                    // Status 1000 opens the login screen without the flag. Any other value, such
                    // as 1001, passes true and adds "flag"="reLogin".
                    goMain(1000 != status);
                } catch (Exception e) {
                    ToastUtils.showShort(R.string.login_error);
                    goMain(true);
                }
            }

            @Override
            public void onError(Response<String> response) {
                OkLogger.printStackTrace(response.getException());
                LoadingUtils.dismiss();
                ((BaseApps) getApplication()).exeSynsCheckLogin();
                goMain(true);
            }

        };
        callback.setShow(false);
        // The stored session id goes in a header, and the request is tagged with this activity.
        OkGo.<String>post(NetUrl.LOGIN_STATUS)
                .headers("djSessionId", SPUtils.getInstance().getString("djSessionId"))
                .tag(this)
                .execute(callback);
    }

    private void isDownLoadSplashPic(boolean splashPic) {
        if (splashPic) {
            downloadSplashFile(splashBase);
        }
    }

    private void goMain(boolean reLogin) {
        Intent intent = new Intent(WelcomeActivity.this, LoginActivity.class);
        if (reLogin) {
            intent.putExtra("flag", "reLogin");
        }
        startActivity(intent);
        // Finishing removes the splash screen from the back stack, so pressing back from the next
        // screen does not return to it.
        finish();
    }

    private void goGuide() {
        // The flag is written before the guide opens, so every later launch takes the GO_MAIN
        // path.
        SPUtils.getInstance().put("IS_FIRST_IN", false);
        startActivity(new Intent(WelcomeActivity.this, Guide2Activity.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes every pending message and callback, so a GO_MAIN or GO_GUIDE still
        // waiting does not run after the activity is gone.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * The method is static and uses only preferences and the path it is given, so it can run
     * without this activity. It creates the folder if needed, then saves the response as "splash"
     * inside it.
     */
    public static void downloadSplashFile(String path) {
        File myFile = new File(path);
        if (!myFile.exists()) {
            myFile.mkdirs();
        }

        String tenantCode = SPUtils.getInstance().getString("TENANT_CODE");
        String attachmentId = SPUtils.getInstance().getString("START_ATTACHMENT_ID");

        // For example, attachmentId "a1" and tenantCode "t9" give DOWNLOAD_PIC followed by
        // "attachmentId=a1&tenantCode=t9".
        String downFileUrl = NetUrl.DOWNLOAD_PIC + "attachmentId=" + attachmentId + "&tenantCode=" + tenantCode;
        OkGo.<File>get(downFileUrl)
                .headers("djSessionId", SPUtils.getInstance().getString("djSessionId"))
                .execute(new FileCallback(path, "splash") {
                    @Override
                    public void onStart(Request<File, ? extends Request> request) {
                        super.onStart(request);

                    }

                    @Override
                    public void onSuccess(Response<File> response) {
                        File resultFile = response.body();
                        // A missing or zero-length file clears the flag, so the next launch shows
                        // the bundled image.
                        if (resultFile.exists() && resultFile.length() > 0) {
                            SPUtils.getInstance().put("SPLASH_PIC_SHOW", true);
                        } else {
                            SPUtils.getInstance().put("SPLASH_PIC_SHOW", false);
                        }
                    }

                    @Override
                    public void onError(Response<File> response) {
                        // On error the flag is left as it was.
                        super.onError(response);
                    }


                });

    }

}
