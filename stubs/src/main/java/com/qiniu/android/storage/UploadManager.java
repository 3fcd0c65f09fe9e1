/*
 * Stand-in for the Qiniu Android SDK's UploadManager: put(file, key, token, handler, options) makes
 * Qiniu's form upload, a multipart/form-data POST with the fields "token", "key" and the file part
 * "file", to http://up.qiniup.com/ (mapped to this machine, where the backend stand-in stores the
 * file). It runs on its own daemon thread ("qiniu-upload"); the handler is called on the main
 * looper.
 */
package com.qiniu.android.storage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.json.JSONException;
import org.json.JSONObject;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

public final class UploadManager {

    private static final String UPLOAD_URL = "http://up.qiniup.com/";

    /**
     * The options argument is ignored here, while the Qiniu SDK uses UploadOptions for the MIME
     * type, extra parameters, progress reporting and cancellation. This stub also always makes one
     * form upload, with no chunked upload for large files.
     */
    public void put(final File file, final String key, final String token, final UpCompletionHandler handler,
            UploadOptions options) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                ResponseInfo info;
                JSONObject json = null;
                try {
                    if (file == null || !file.isFile()) {
                        throw new java.io.FileNotFoundException("no file to upload: " + file);
                    }
                    MultipartEntityBuilder builder = MultipartEntityBuilder.create()
                            .setMode(HttpMultipartMode.BROWSER_COMPATIBLE)
                            .setCharset(StandardCharsets.UTF_8);
                    ContentType text = ContentType.create("text/plain", StandardCharsets.UTF_8);
                    builder.addTextBody("token", token == null ? "" : token, text);
                    if (key != null) {
                        builder.addTextBody("key", key, text);
                    }
                    builder.addBinaryBody("file", file, ContentType.DEFAULT_BINARY, file.getName());
                    HttpEntity entity = builder.build();

                    HttpURLConnection conn = (HttpURLConnection) new URL(UPLOAD_URL).openConnection();
                    try {
                        conn.setConnectTimeout(15000);
                        conn.setReadTimeout(30000);
                        conn.setDoOutput(true);
                        conn.setRequestMethod("POST");
                        conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
                        OutputStream out = conn.getOutputStream();
                        try {
                            entity.writeTo(out);
                        } finally {
                            out.close();
                        }
                        int code = conn.getResponseCode();
                        InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
                        String body = in == null ? "" : readText(in);
                        try {
                            json = body.isEmpty() ? null : new JSONObject(body);
                        } catch (JSONException e) {
                            json = null;
                        }
                        String error = code == 200 ? null
                                : (json != null ? json.optString("error", conn.getResponseMessage()) : conn.getResponseMessage());
                        info = new ResponseInfo(code, error);
                    } finally {
                        conn.disconnect();
                    }
                } catch (Exception e) {
                    info = new ResponseInfo(ResponseInfo.NetworkError, e.toString());
                }
                final ResponseInfo result = info;
                final JSONObject response = json;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        handler.complete(key, result, response);
                    }
                });
            }
        }, "qiniu-upload");
        thread.setDaemon(true);
        thread.start();
    }

    private static String readText(InputStream in) throws java.io.IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }
}
