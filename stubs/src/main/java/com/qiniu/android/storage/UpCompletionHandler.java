/*
 * Stand-in for the Qiniu Android SDK's UpCompletionHandler: called on the main looper when an
 * UploadManager.put has finished, with the key, the outcome and the JSON answer (null if none).
 */
package com.qiniu.android.storage;

import org.json.JSONObject;

import com.qiniu.android.http.ResponseInfo;

public interface UpCompletionHandler {

    void complete(String key, ResponseInfo info, JSONObject response);
}
