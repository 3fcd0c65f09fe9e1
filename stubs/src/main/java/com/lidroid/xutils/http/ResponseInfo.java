/*
 * Stand-in for xUtils 2's ResponseInfo: what a successful request hands to
 * RequestCallBack.onSuccess (the response text or the downloaded file, and the HTTP status).
 */
package com.lidroid.xutils.http;

/**
 * Holds only result and statusCode, while xUtils 2's also gives the reason phrase and the headers.
 */
public final class ResponseInfo<T> {

    public final T result;
    public final int statusCode;

    public ResponseInfo(T result, int statusCode) {
        this.result = result;
        this.statusCode = statusCode;
    }
}
