// Stand-in for the okgo HTTP library: a request being built; execute runs it on OkHttp.
package com.lzy.okgo.request.base;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;

public abstract class Request<T, R extends Request> {

    protected final String url;
    protected final Map<String, String> params = new LinkedHashMap<>();
    private final Map<String, String> headers = new LinkedHashMap<>();
    private Object tag;

    protected Request(String url) {
        this.url = url;
    }

    /** Builds the OkHttp request with url, params and method; headers and tag are added after. */
    protected abstract okhttp3.Request.Builder build();

    @SuppressWarnings("unchecked")
    public R headers(String key, String value) {
        headers.put(key, value);
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R params(String key, String value) {
        params.put(key, value);
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    private Call newCall() {
        okhttp3.Request.Builder builder = build().tag(tag);
        for (Map.Entry<String, String> e : headers.entrySet()) {
            builder.header(e.getKey(), e.getValue());
        }
        return OkGo.getInstance().newCall(builder.build());
    }

    /** Runs the request on the calling thread and gives OkHttp's answer. */
    public okhttp3.Response execute() throws IOException {
        Call call = newCall();
        try {
            return call.execute();
        } finally {
            OkGo.getInstance().finish(call);
        }
    }

    public void execute(final Callback<T> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        if (Looper.myLooper() == Looper.getMainLooper()) {
            callback.onStart(this);
        } else {
            main.post(() -> callback.onStart(this));
        }
        final Call call = newCall();
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                deliver(main, call, callback, new Response<T>(null, -1, null, e), false);
            }

            @Override
            public void onResponse(Call c, okhttp3.Response raw) {
                int code = raw.code();
                try {
                    // Every non-2xx answer goes to onError here; okgo sends only 404 and 5xx there
                    // and passes other codes through convertResponse.
                    if (raw.isSuccessful()) {
                        T body = callback.convertResponse(raw);
                        deliver(main, call, callback, new Response<>(body, code, raw, null), true);
                    } else {
                        IOException e = new IOException("HTTP " + code + " " + raw.message());
                        deliver(main, call, callback, new Response<T>(null, code, raw, e), false);
                    }
                } catch (Throwable e) {
                    deliver(main, call, callback, new Response<T>(null, code, raw, e), false);
                } finally {
                    raw.close();
                }
            }
        });
    }

    private static <T> void deliver(Handler main, Call call, Callback<T> callback,
                                    Response<T> response, boolean ok) {
        main.post(() -> {
            if (OkGo.getInstance().finish(call)) {
                if (ok) {
                    callback.onSuccess(response);
                } else {
                    callback.onError(response);
                }
            }
            callback.onFinish();
        });
    }
}
