/*
 * Stand-in for the Qiniu Android SDK's UploadOptions: only the type, since the app passes null
 * (no extra parameters, mime type or progress handler).
 */
package com.qiniu.android.storage;

public final class UploadOptions {

    private UploadOptions() {
    }
}
