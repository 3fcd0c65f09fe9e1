/*
 * Stand-in for xUtils 2's HttpRequest: only its nested HttpMethod enum, which the app passes to
 * HttpUtils.send.
 */
package com.lidroid.xutils.http.client;

public final class HttpRequest {

    /**
     * Only GET and POST are defined, while xUtils 2's HttpMethod also has PUT, DELETE and others.
     */
    public enum HttpMethod {
        GET, POST
    }

    private HttpRequest() {
    }
}
