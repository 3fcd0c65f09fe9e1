/*
 * Stand-in for xUtils 2's BitmapUtils: shows images from an http(s) URL, a local file path or
 * "assets/...". Work runs on HttpUtils' shared worker threads: a URL is downloaded once into a
 * disk cache (the context's cache folder, xBitmapCache/<md5 of the URL>), decoded with
 * BitmapFactory (scaled down to the screen size) and kept in a process-wide in-memory LruCache
 * keyed by the URI. On the main looper the bitmap goes on the ImageView (the background for other
 * views), or to the BitmapLoadCallBack. The loading image shows meanwhile, the failed image after
 * a failure. A view asked for another URI in the meantime keeps the newer one.
 */
package com.lidroid.xutils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.WeakHashMap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

public class BitmapUtils {

    private static final String TAG = "BitmapUtils";

    private static final LruCache<String, Bitmap> MEMORY_CACHE = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    /** The URI each view last asked for while its load runs; touched on the main thread only. */
    private static final Map<View, String> PENDING = new WeakHashMap<View, String>();

    private final Context context;
    private final File diskCacheDir;
    private int loadingImageRes;
    private int loadFailedImageRes;
    private final Object pauseLock = new Object();
    private boolean paused;

    public BitmapUtils(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.diskCacheDir = new File(this.context.getCacheDir(), "xBitmapCache");
    }

    public BitmapUtils configDefaultLoadingImage(int resId) {
        loadingImageRes = resId;
        return this;
    }

    public BitmapUtils configDefaultLoadFailedImage(int resId) {
        loadFailedImageRes = resId;
        return this;
    }

    public <T extends View> void display(T container, String uri) {
        display(container, uri, null);
    }

    public <T extends View> void display(final T container, final String uri, final BitmapLoadCallBack<T> callBack) {
        if (container == null) {
            return;
        }
        final BitmapDisplayConfig config = new BitmapDisplayConfig(drawable(loadingImageRes), drawable(loadFailedImageRes));
        PENDING.remove(container);
        // Whitespace-only URIs such as "  " fail at once in this stub. In xUtils the guard is
        // TextUtils.isEmpty, so only null or "" fail before loading, and a blank URI goes on to a
        // load attempt.
        if (uri == null || uri.trim().isEmpty()) {
            failed(container, uri, config, callBack);
            return;
        }
        Bitmap cached = MEMORY_CACHE.get(uri);
        if (cached != null) {
            completed(container, uri, cached, config, BitmapLoadFrom.MEMORY_CACHE, callBack);
            return;
        }
        PENDING.put(container, uri);
        show(container, config.getLoadingDrawable());
        HttpUtils.WORKERS.execute(new Runnable() {
            @Override
            public void run() {
                waitWhilePaused();
                BitmapLoadFrom from = BitmapLoadFrom.URI;
                Bitmap bitmap = null;
                try {
                    byte[] data;
                    if (uri.startsWith("http://") || uri.startsWith("https://")) {
                        File file = diskCacheFile(uri);
                        if (file.isFile()) {
                            from = BitmapLoadFrom.DISK_CACHE;
                        } else {
                            downloadTo(uri, file);
                        }
                        data = readAll(new FileInputStream(file));
                    } else if (uri.startsWith("assets/")) {
                        data = readAll(context.getAssets().open(uri.substring("assets/".length())));
                    } else {
                        data = readAll(new FileInputStream(uri.startsWith("file://") ? uri.substring(7) : uri));
                    }
                    bitmap = decode(data);
                    if (bitmap != null) {
                        MEMORY_CACHE.put(uri, bitmap);
                    } else {
                        Log.w(TAG, "cannot decode " + uri);
                    }
                } catch (Exception e) {
                    Log.w(TAG, "cannot load " + uri + ": " + e);
                }
                final Bitmap result = bitmap;
                final BitmapLoadFrom source = from;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (!uri.equals(PENDING.get(container))) {
                            return; // the view has been given another URI since
                        }
                        PENDING.remove(container);
                        if (result != null) {
                            completed(container, uri, result, config, source, callBack);
                        } else {
                            failed(container, uri, config, callBack);
                        }
                    }
                });
            }
        });
    }

    /** The cached download of uri, or null if it has not been downloaded. */
    public File getBitmapFileFromDiskCache(String uri) {
        if (uri == null) {
            return null;
        }
        File file = diskCacheFile(uri);
        return file.isFile() ? file : null;
    }

    public void clearMemoryCache() {
        MEMORY_CACHE.evictAll();
    }

    public void clearCache() {
        MEMORY_CACHE.evictAll();
        File[] files = diskCacheDir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    /** Holds back loads that have not started yet (see PauseOnScrollListener). */
    public void pauseTasks() {
        synchronized (pauseLock) {
            paused = true;
        }
    }

    public void resumeTasks() {
        synchronized (pauseLock) {
            paused = false;
            pauseLock.notifyAll();
        }
    }

    private void waitWhilePaused() {
        synchronized (pauseLock) {
            while (paused) {
                try {
                    pauseLock.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    private Drawable drawable(int resId) {
        return resId == 0 ? null : context.getResources().getDrawable(resId);
    }

    private <T extends View> void completed(T container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
            BitmapLoadFrom from, BitmapLoadCallBack<T> callBack) {
        if (callBack != null) {
            callBack.onLoadCompleted(container, uri, bitmap, config, from);
        } else if (container instanceof ImageView) {
            ((ImageView) container).setImageBitmap(bitmap);
        } else {
            container.setBackground(new BitmapDrawable(context.getResources(), bitmap));
        }
    }

    private <T extends View> void failed(T container, String uri, BitmapDisplayConfig config,
            BitmapLoadCallBack<T> callBack) {
        if (callBack != null) {
            callBack.onLoadFailed(container, uri, config.getLoadFailedDrawable());
        } else {
            show(container, config.getLoadFailedDrawable());
        }
    }

    private static void show(View container, Drawable drawable) {
        if (drawable == null) {
            return;
        }
        if (container instanceof ImageView) {
            ((ImageView) container).setImageDrawable(drawable);
        } else {
            container.setBackground(drawable);
        }
    }

    private File diskCacheFile(String uri) {
        try {
            StringBuilder name = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(uri.getBytes(StandardCharsets.UTF_8))) {
                name.append(String.format("%02x", b & 0xff));
            }
            return new File(diskCacheDir, name.toString());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void downloadTo(String uri, File file) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(HttpUtils.encodeUrl(uri)).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        try {
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " " + conn.getResponseMessage());
            }
            file.getParentFile().mkdirs();
            File part = new File(file.getPath() + ".part");
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            if (!part.renameTo(file)) {
                throw new IOException("cannot move " + part + " to " + file);
            }
        } finally {
            conn.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /** Decodes, halving the size until it fits the screen's longer side. */
    private Bitmap decode(byte[] data) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int max = Math.max(Math.max(metrics.widthPixels, metrics.heightPixels), 1);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > max) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }
}
