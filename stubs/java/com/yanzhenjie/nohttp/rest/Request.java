/* Stand-in for NoHttp's request: query parameters for GET, one JSON body for POST. */
package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.RequestMethod;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class Request<T> {

    final String url;
    final RequestMethod method;
    private final StringBuilder query = new StringBuilder();
    String body;
    Object cancelSign;
    boolean canceled;

    public Request(String url, RequestMethod method) {
        this.url = url;
        this.method = method;
    }

    public void add(String key, long value) {
        add(key, String.valueOf(value));
    }

    public void add(String key, String value) {
        try {
            query.append(query.length() == 0 ? "" : "&").append(URLEncoder.encode(key, "UTF-8"))
                    .append('=').append(URLEncoder.encode(value, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public void setDefineRequestBodyForJson(JSONObject json) {
        body = json.toString();
    }

    public void setCancelSign(Object sign) {
        cancelSign = sign;
    }

    String query() {
        return query.toString();
    }
}
