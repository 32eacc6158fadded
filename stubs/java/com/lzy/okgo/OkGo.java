// Stand-in for the okgo HTTP library: entry point over one shared OkHttpClient.
package com.lzy.okgo;

import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;

public class OkGo {

    private static final OkGo INSTANCE = new OkGo();
    private final OkHttpClient client = new OkHttpClient();
    private final List<Call> calls = new ArrayList<>();

    public static OkGo getInstance() {
        return INSTANCE;
    }

    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<>(url);
    }

    public static <T> PostRequest<T> post(String url) {
        return new PostRequest<>(url);
    }

    /** Starts tracking a call so cancelTag can reach it until its answer is delivered. */
    public synchronized Call newCall(okhttp3.Request request) {
        Call call = client.newCall(request);
        calls.add(call);
        return call;
    }

    /** Stops tracking the call; false when it was cancelled, so nothing may be delivered. */
    public synchronized boolean finish(Call call) {
        return calls.remove(call);
    }

    public synchronized void cancelTag(Object tag) {
        for (Iterator<Call> it = calls.iterator(); it.hasNext(); ) {
            Call call = it.next();
            if (tag != null && tag.equals(call.request().tag())) {
                call.cancel();
                it.remove();
            }
        }
    }
}
