/*
 * Stand-in for xUtils 2's RequestCallBack: the callbacks HttpUtils delivers on the Android main
 * looper. onStart comes before the request is made, onLoading reports download progress (its last
 * call has current == total, once the file is complete), then onSuccess or onFailure.
 */
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * Has no rate setting, while in xUtils 2 it sets how often onLoading is called.
 */
public abstract class RequestCallBack<T> {

    public void onStart() {
    }

    public void onLoading(long total, long current, boolean isUploading) {
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);
}
