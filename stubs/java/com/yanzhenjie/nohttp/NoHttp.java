/*
 * Stand-in for the NoHttp library, which no registry here serves: only the members that the app
 * calls, doing real HTTP through HttpURLConnection.
 */
package com.yanzhenjie.nohttp;

import android.content.Context;

import com.yanzhenjie.nohttp.cache.DBCacheStore;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;

import org.json.JSONObject;

public class NoHttp {

    private static Config config = new Config();

    /**
     * The context is dropped here, while NoHttp keeps it.
     */
    public static void initialize(Context context, Config config) {
        NoHttp.config = config;
    }

    public static RequestQueue newRequestQueue(int threadPoolSize) {
        return new RequestQueue(threadPoolSize, config.connectTimeout, config.readTimeout);
    }

    public static Request<JSONObject> createJsonObjectRequest(String url) {
        return createJsonObjectRequest(url, RequestMethod.GET);
    }

    public static Request<JSONObject> createJsonObjectRequest(String url, RequestMethod method) {
        return new Request<>(url, method);
    }

    public static class Config {
        private int connectTimeout = 10000;
        private int readTimeout = 10000;

        /**
         * The store is ignored here, while NoHttp's Config keeps it for caching responses.
         */
        public Config setCacheStore(DBCacheStore cacheStore) {
            return this;
        }

        public Config setConnectTimeout(int timeout) {
            connectTimeout = timeout;
            return this;
        }

        public Config setReadTimeout(int timeout) {
            readTimeout = timeout;
            return this;
        }
    }
}
