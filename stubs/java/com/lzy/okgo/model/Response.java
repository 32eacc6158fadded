// Stand-in for the okgo HTTP library: the outcome of a request.
package com.lzy.okgo.model;

public class Response<T> {

    private final T body;
    private final int code;
    private final okhttp3.Response rawResponse;
    private final Throwable exception;

    public Response(T body, int code, okhttp3.Response rawResponse, Throwable exception) {
        this.body = body;
        this.code = code;
        this.rawResponse = rawResponse;
        this.exception = exception;
    }

    public T body() {
        return body;
    }

    /** HTTP status, or -1 when no answer came. */
    public int code() {
        return code;
    }

    /** The OkHttp answer, null when the call failed. */
    public okhttp3.Response getRawResponse() {
        return rawResponse;
    }

    public Throwable getException() {
        return exception;
    }
}
