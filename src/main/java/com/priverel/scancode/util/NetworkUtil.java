/*
 * Network helpers: a connectivity check made through the application context, and a toast that
 * turns a failed request's exception into a short message for the user.
 */
package com.priverel.scancode.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.priverel.scancode.MyApplication;
import com.priverel.scancode.R;

import java.net.SocketTimeoutException;

/**
 * 网络工具
 */
public class NetworkUtil {

    /**
     * 是否有可用网络
     */
    public static boolean checkNetWorkStatus() {
        ConnectivityManager manager = (ConnectivityManager) MyApplication.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives null info, which counts as offline just like a network that is
        // present but not connected.
        return DataUtil.NULL != info && info.isConnected();
    }

    /**
     * 提示请求异常
     */
    public static void toastException(Context context, Exception e) {
        int message = R.string.error_net_wrong;
        if (e instanceof SocketTimeoutException) {
            message = R.string.error_net_time_out;
        } else if (e instanceof SecurityException || String.valueOf(e).contains("EACCES")) {
            message = R.string.error_net_eacces;
        }
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
