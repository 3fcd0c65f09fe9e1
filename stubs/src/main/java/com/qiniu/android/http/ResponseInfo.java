/*
 * Stand-in for the Qiniu Android SDK's ResponseInfo: the outcome of an upload that
 * UpCompletionHandler.complete receives. statusCode is the HTTP status, or -1 when the request
 * could not be made or read (error then says why).
 */
package com.qiniu.android.http;

/**
 * Holds only statusCode and error, while the SDK's ResponseInfo also has isOK() and fields such as
 * the request id and host.
 */
public final class ResponseInfo {

    public static final int NetworkError = -1;

    public final int statusCode;
    public final String error;

    public ResponseInfo(int statusCode, String error) {
        this.statusCode = statusCode;
        this.error = error;
    }

    @Override
    public String toString() {
        return "{statusCode:" + statusCode + ", error:" + error + "}";
    }
}
