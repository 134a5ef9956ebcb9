/* Stand-in for NoHttp's response: the status, the parsed body, or the exception of a failed call. */
package com.yanzhenjie.nohttp.rest;

public class Response<T> {

    private final int code;
    private final T result;
    private final Exception exception;

    Response(int code, T result, Exception exception) {
        this.code = code;
        this.result = result;
        this.exception = exception;
    }

    public int responseCode() {
        return code;
    }

    public T get() {
        return result;
    }

    public Exception getException() {
        return exception;
    }
}
