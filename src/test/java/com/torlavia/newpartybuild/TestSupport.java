package com.torlavia.newpartybuild;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.internal.DebouncingOnClickListener;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.SPUtils;
import com.lzy.okgo.OkGo;
import com.torlavia.newpartybuild.activity.LoginActivity;
import com.torlavia.newpartybuild.net.NetUrl;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import org.robolectric.shadows.ShadowToast;
import partyserver.PartyServer;

/**
 * Shared test steps: the server stand-in, waiting on the main looper, logging in, reading toasts.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * Starts the server stand-in once per JVM and clears what earlier tests left: the stored
     * preferences, ButterKnife's click debouncing, which waits for a looper that is gone, and
     * requests whose answers would reach pages that are gone.
     */
    @SuppressWarnings("unchecked")
    public static void startServer() {
        PartyServer.ensureStarted();
        SPUtils.getInstance().clear();
        try {
            // The field is static, so the receiver is null; true lets the next click through at
            // once instead of waiting for the posted reset.
            Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.setBoolean(null, true);
            Field calls = OkGo.class.getDeclaredField("calls");
            calls.setAccessible(true);
            // OkGo's own methods lock this same instance, so the list cannot change while it is
            // walked and cleared.
            synchronized (OkGo.getInstance()) {
                // Once a call is cancelled and removed, finish returns false, so its onSuccess or
                // onError never runs.
                for (Call call : (List<Call>) calls.get(OkGo.getInstance())) {
                    call.cancel();
                }
                ((List<Call>) calls.get(OkGo.getInstance())).clear();
            }
        } catch (ReflectiveOperationException e) {
            // A renamed field in either library fails the test here rather than leaving old state
            // behind.
            throw new AssertionError(e);
        }
    }

    /** Clicks the view, then runs the main looper so the next click is taken too. */
    public static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, with short sleeps for other threads, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        // Each pass first runs posted main-thread work, then sleeps 20 ms so OkHttp threads can
        // post their results.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met in 10 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Logs in over HTTP and stores the answer as the login screen does. */
    public static void login(String tenantCode, String userCode, String password) {
        FormBody form = new FormBody.Builder().add("userCode", userCode).add("tenantCode", tenantCode)
                .add("passWord", password).add("client", "android").build();
        // A plain OkHttpClient, not OkGo, so OkGo never tracks this call and it runs on this
        // thread.
        try (okhttp3.Response response = new OkHttpClient().newCall(new Request.Builder().url(NetUrl.LOGIN).post(form).build()).execute()) {
            JSONObject data = JSONObject.parseObject(response.body().string()).getJSONObject("data");
            SPUtils.getInstance().put("TENANT_CODE", tenantCode);
            LoginActivity.saveInfo(data);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The text of the latest toast, from the toast's own view where it has one. */
    public static String latestToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        View view = toast.getView();
        // instanceof is false for a null lookup, so a view without a message TextView falls
        // through to the shadow's text.
        if (view != null && view.findViewById(android.R.id.message) instanceof TextView) {
            return ((TextView) view.findViewById(android.R.id.message)).getText().toString();
        }
        return ShadowToast.getTextOfLatestToast();
    }
}
