/*
 * Stand-in for xUtils 2's RequestParams: body parameters. String body parameters make an
 * application/x-www-form-urlencoded UTF-8 body; if any File is added, the whole body is
 * multipart/form-data with the strings as parts too.
 */
package com.lidroid.xutils.http;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.message.BasicNameValuePair;

/**
 * Only body parameters are kept here; xUtils 2's RequestParams also takes query-string parameters
 * and headers.
 */
public class RequestParams {

    private final List<NameValuePair> bodyParams = new ArrayList<NameValuePair>();
    private final Map<String, File> fileParams = new LinkedHashMap<String, File>();

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new BasicNameValuePair(name, value));
    }

    /** A null file (nothing to send) is left out. */
    public void addBodyParameter(String name, File file) {
        if (file != null) {
            fileParams.put(name, file);
        }
    }

    /** The request body, or null when no body parameter was added. */
    public HttpEntity getEntity() {
        if (fileParams.isEmpty()) {
            return bodyParams.isEmpty() ? null : new UrlEncodedFormEntity(bodyParams, StandardCharsets.UTF_8);
        }
        MultipartEntityBuilder builder = MultipartEntityBuilder.create()
                .setMode(HttpMultipartMode.BROWSER_COMPATIBLE)
                .setCharset(StandardCharsets.UTF_8);
        ContentType text = ContentType.create("text/plain", StandardCharsets.UTF_8);
        for (NameValuePair p : bodyParams) {
            builder.addTextBody(p.getName(), p.getValue() == null ? "" : p.getValue(), text);
        }
        for (Map.Entry<String, File> e : fileParams.entrySet()) {
            builder.addBinaryBody(e.getKey(), e.getValue(), ContentType.DEFAULT_BINARY, e.getValue().getName());
        }
        return builder.build();
    }
}
