/* Stand-in for NoHttp's request methods: the two that the app uses. */
package com.yanzhenjie.nohttp;

public enum RequestMethod {
    GET, POST
}
