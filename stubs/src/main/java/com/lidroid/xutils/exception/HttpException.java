/*
 * Stand-in for xUtils 2's HttpException: the error RequestCallBack.onFailure receives, carrying
 * the HTTP status code for a non-2xx answer (0 for an I/O error).
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    private final int exceptionCode;

    public HttpException(int exceptionCode, String message) {
        super(message);
        this.exceptionCode = exceptionCode;
    }

    public HttpException(Throwable cause) {
        super(cause);
        this.exceptionCode = 0;
    }

    public int getExceptionCode() {
        return exceptionCode;
    }
}
