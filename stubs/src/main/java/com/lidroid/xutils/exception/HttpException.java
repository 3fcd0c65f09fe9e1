/*
 * Stand-in for xUtils 2's HttpException: the error RequestCallBack.onFailure receives, for a
 * non-2xx answer or an I/O error.
 */
package com.lidroid.xutils.exception;

/**
 * Holds no exception code, while xUtils 2's also carries the HTTP status, read through
 * getExceptionCode.
 */
public class HttpException extends Exception {

    public HttpException(String message) {
        super(message);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }
}
