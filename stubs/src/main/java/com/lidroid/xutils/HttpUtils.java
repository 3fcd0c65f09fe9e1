/*
 * Stand-in for xUtils 2's HttpUtils: real HTTP through Apache HttpClient 4.5 (a DefaultHttpClient,
 * which getHttpClient returns). Requests run on a shared executor of daemon threads named
 * "xutils-worker-N" that end when idle; every RequestCallBack call is delivered on the Android
 * main looper, onStart before the request is handed to a worker. A non-2xx answer gives
 * onFailure(new HttpException(reason), reason), an I/O error onFailure with its message.
 */
package com.lidroid.xutils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class HttpUtils {

    /** Shared by HttpUtils and BitmapUtils; a thread ends as soon as it has no task. */
    static final ExecutorService WORKERS = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 0, TimeUnit.MILLISECONDS,
            new SynchronousQueue<Runnable>(), new ThreadFactory() {
                private final AtomicInteger count = new AtomicInteger();

                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "xutils-worker-" + count.incrementAndGet());
                    t.setDaemon(true);
                    return t;
                }
            });

    private static final long PROGRESS_INTERVAL_MS = 100;

    private final DefaultHttpClient httpClient;
    private String responseTextCharset = "UTF-8";

    public HttpUtils() {
        PoolingClientConnectionManager connections = new PoolingClientConnectionManager();
        connections.setDefaultMaxPerRoute(10);
        connections.setMaxTotal(20);
        httpClient = new DefaultHttpClient(connections);
        configTimeout(15 * 1000);
    }

    public HttpClient getHttpClient() {
        return httpClient;
    }

    public HttpUtils configTimeout(int timeout) {
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), timeout);
        HttpConnectionParams.setSoTimeout(httpClient.getParams(), timeout);
        return this;
    }

    public HttpUtils configUserAgent(String userAgent) {
        HttpProtocolParams.setUserAgent(httpClient.getParams(), userAgent);
        return this;
    }

    /** The charset for response text when the response names none. */
    public HttpUtils configResponseTextCharset(String charset) {
        responseTextCharset = charset;
        return this;
    }

    /** This stand-in keeps no response cache, so there is nothing to size. */
    public HttpUtils configHttpCacheSize(int httpCacheSize) {
        return this;
    }

    /** Requests send this store's cookies and Set-Cookie answers go into it. */
    public HttpUtils configCookieStore(CookieStore cookieStore) {
        httpClient.setCookieStore(cookieStore);
        return this;
    }

    /**
     * Unlike xUtils 2, where send is generic in its result type and returns an HttpHandler that
     * can cancel the request, this stub takes only String callbacks and returns nothing, so a
     * started request cannot be stopped.
     */
    public void send(HttpRequest.HttpMethod method, String url, RequestCallBack<String> callBack) {
        send(method, url, null, callBack);
    }

    public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
            final RequestCallBack<String> callBack) {
        start(callBack, new Runnable() {
            @Override
            public void run() {
                try {
                    HttpResponse response = httpClient.execute(buildRequest(method, url, params));
                    int code = response.getStatusLine().getStatusCode();
                    HttpEntity entity = response.getEntity();
                    if (code < 200 || code >= 300) {
                        EntityUtils.consumeQuietly(entity);
                        failStatus(callBack, response);
                        return;
                    }
                    String text = entity == null ? "" : EntityUtils.toString(entity, responseTextCharset);
                    succeed(callBack, new ResponseInfo<String>(text, code));
                } catch (Exception e) {
                    fail(callBack, e);
                }
            }
        });
    }

    /** Writes the response body to target (creating its folders). */
    public void download(final String url, final String target, final RequestCallBack<File> callBack) {
        // xUtils 2's download also takes resume and auto-rename options and returns an
        // HttpHandler. This stub has neither: it always writes the whole body from the start,
        // truncating any existing file at target, and gives no handle to cancel the transfer.
        start(callBack, new Runnable() {
            @Override
            public void run() {
                try {
                    File file = new File(target).getAbsoluteFile();
                    file.getParentFile().mkdirs();
                    HttpResponse response = httpClient.execute(new HttpGet(encodeUrl(url)));
                    int code = response.getStatusLine().getStatusCode();
                    HttpEntity entity = response.getEntity();
                    if (code < 200 || code >= 300) {
                        EntityUtils.consumeQuietly(entity);
                        failStatus(callBack, response);
                        return;
                    }
                    long current = 0;
                    long total = entity == null ? 0 : entity.getContentLength();
                    if (entity != null) {
                        InputStream in = entity.getContent();
                        OutputStream out = new FileOutputStream(file);
                        try {
                            byte[] buffer = new byte[8192];
                            long lastReport = 0;
                            int n;
                            while ((n = in.read(buffer)) != -1) {
                                out.write(buffer, 0, n);
                                current += n;
                                long now = System.currentTimeMillis();
                                if (current != total && now - lastReport >= PROGRESS_INTERVAL_MS) {
                                    progress(callBack, total, current);
                                    lastReport = now;
                                }
                            }
                        } finally {
                            out.close();
                            in.close();
                        }
                    } else {
                        new FileOutputStream(file).close();
                    }
                    if (total >= 0 && current != total) {
                        throw new IOException("download ended after " + current + " of " + total + " bytes");
                    }
                    // The last progress report comes once the file is complete and closed.
                    progress(callBack, current, current);
                    succeed(callBack, new ResponseInfo<File>(file, code));
                } catch (Exception e) {
                    fail(callBack, e);
                }
            }
        });
    }

    private HttpUriRequest buildRequest(HttpRequest.HttpMethod method, String url, RequestParams params) {
        String full = encodeUrl(url);
        if (method == HttpRequest.HttpMethod.POST) {
            HttpPost post = new HttpPost(full);
            if (params != null) {
                post.setEntity(params.getEntity());
            }
            return post;
        }
        return new HttpGet(full);
    }

    /** Percent-encodes the characters a URI may not hold as they are (spaces, non-ASCII, ...). */
    static String encodeUrl(String url) {
        if (url == null) {
            throw new IllegalArgumentException("url is null");
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : url.trim().getBytes(StandardCharsets.UTF_8)) {
            int c = b & 0xff;
            if (c <= 0x20 || c >= 0x7f || "\"<>\\^`{|}".indexOf(c) >= 0) {
                sb.append('%').append(Character.toUpperCase(Character.forDigit(c >> 4, 16)))
                        .append(Character.toUpperCase(Character.forDigit(c & 15, 16)));
            } else {
                sb.append((char) c);
            }
        }
        return sb.toString();
    }

    private static void onMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static void start(final RequestCallBack<?> callBack, final Runnable work) {
        onMain(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    callBack.onStart();
                }
                WORKERS.execute(work);
            }
        });
    }

    private static void progress(final RequestCallBack<?> callBack, final long total, final long current) {
        if (callBack == null) {
            return;
        }
        onMain(new Runnable() {
            @Override
            public void run() {
                callBack.onLoading(total, current, false);
            }
        });
    }

    private static <T> void succeed(final RequestCallBack<T> callBack, final ResponseInfo<T> info) {
        if (callBack == null) {
            return;
        }
        onMain(new Runnable() {
            @Override
            public void run() {
                callBack.onSuccess(info);
            }
        });
    }

    private static void failStatus(RequestCallBack<?> callBack, HttpResponse response) {
        String reason = response.getStatusLine().getReasonPhrase();
        deliverFailure(callBack, new HttpException(reason), reason);
    }

    private static void fail(RequestCallBack<?> callBack, Exception e) {
        String msg = e.getMessage() != null ? e.getMessage() : e.toString();
        deliverFailure(callBack, new HttpException(e), msg);
    }

    private static void deliverFailure(final RequestCallBack<?> callBack, final HttpException error, final String msg) {
        if (callBack == null) {
            return;
        }
        onMain(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(error, msg);
            }
        });
    }
}
