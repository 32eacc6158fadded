// Stand-in for the okgo HTTP library: callback that reads the body as a UTF-8 string.
package com.lzy.okgo.callback;

import java.nio.charset.Charset;

public abstract class StringCallback extends Callback<String> {

    @Override
    public String convertResponse(okhttp3.Response response) throws Throwable {
        // Always UTF-8, unlike okgo, which follows the Content-Type charset.
        return new String(response.body().bytes(), Charset.forName("UTF-8"));
    }
}
