/* Stand-in for NoHttp's listener: an answer of any status comes to onSucceed, a failed call to onFailed. */
package com.yanzhenjie.nohttp.rest;

public abstract class SimpleResponseListener<T> {

    public void onSucceed(int what, Response<T> response) {
    }

    public void onFailed(int what, Response<T> response) {
    }
}
