// Stand-in for the app's backend server: one small HTTP server on port 80 of the loopback address
// answering for api.music-teacher.example (the JSON API, see BackendApi), web.music-teacher.example
// (update package, html_share pages), audio.music-teacher.example (seed media and uploaded files)
// and up.qiniup.com (Qiniu form upload). State is in memory, seeded from stubs/seed.json.
package standin.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BackendServer {

    private static HttpServer server;
    private static ExecutorService executor;
    private static final BackendStore STORE = new BackendStore();
    private static final BackendApi API = new BackendApi(STORE);
    private static final byte[] APK = makeApk();

    private BackendServer() {
    }

    /** Starts the server (later calls do nothing while it runs); reset() loads the seed. */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 50);
        } catch (BindException e) {
            throw new IllegalStateException("backend stand-in: port 80 is already bound"
                    + " (another class loader or process started a server)", e);
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in: cannot start", e);
        }
        executor = Executors.newFixedThreadPool(4, new ThreadFactory() {
            private int n;

            public synchronized Thread newThread(Runnable r) {
                Thread t = new Thread(r, "backend-stand-in-" + (++n));
                t.setDaemon(true);
                return t;
            }
        });
        server.setExecutor(executor);
        server.createContext("/", BackendServer::handle);
        server.start();
        System.out.println("[backend stand-in] listening on " + server.getAddress());
    }

    /** Stops the server and frees port 80. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
            executor = null;
        }
    }

    /** Puts the state back to the seed (sessions, SMS codes, uploads and the app version too). */
    public static synchronized void reset() {
        synchronized (BackendStore.LOCK) {
            File seed = new File(System.getProperty("standin.seed", "stubs/seed.json"));
            try {
                STORE.load(seed, manifestVersion());
            } catch (IOException e) {
                throw new IllegalStateException("backend stand-in: cannot read seed " + seed.getAbsolutePath(), e);
            }
        }
    }

    /** The last SMS code made for this mobile, or null. */
    public static String smsCode(String mobile) {
        synchronized (BackendStore.LOCK) {
            return STORE.lastCode.get(mobile);
        }
    }

    /** The version /user/check-app-version reports until the next reset(). */
    public static void setAppVersion(String v) {
        synchronized (BackendStore.LOCK) {
            STORE.appVersion = v;
        }
    }

    /**
     * A copy of one part of the state as JSON text, for tests: a seed collection ("users", "works",
     * "bindings", "binding_requests", "notes", "questions", "messages", "system_messages", "bills",
     * "mails", "feedback", ...), or "files" for the keys of the stored files.
     */
    public static String state(String name) {
        synchronized (BackendStore.LOCK) {
            if (name.equals("files")) {
                return BackendApi.GSON.toJson(new java.util.TreeSet<String>(STORE.files.keySet()));
            }
            return BackendApi.GSON.toJson(STORE.arr(name));
        }
    }

    private static String manifestVersion() {
        File manifest = new File(System.getProperty("standin.manifest", "src/main/AndroidManifest.xml"));
        try {
            String text = new String(Files.readAllBytes(manifest.toPath()), StandardCharsets.UTF_8);
            Matcher m = Pattern.compile("android:versionName\\s*=\\s*\"([^\"]*)\"").matcher(text);
            if (m.find()) {
                return m.group(1);
            }
        } catch (IOException e) {
            // no manifest: fall through
        }
        return "1.0";
    }

    private static byte[] makeApk() {
        byte[] apk = new byte[4096];
        byte[] head = "PK\u0003\u0004 stand-in update package pnl_t.apk".getBytes(StandardCharsets.ISO_8859_1);
        System.arraycopy(head, 0, apk, 0, head.length);
        return apk;
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            BackendRequest req = BackendRequest.read(ex);
            if (req.host.startsWith("web.")) {
                web(ex, req);
            } else if (req.host.startsWith("audio.")) {
                file(ex, req);
            } else if (req.host.startsWith("up.") || req.host.contains("qiniu")) {
                qiniu(ex, req);
            } else {
                BackendApi.Reply reply;
                synchronized (BackendStore.LOCK) {
                    reply = API.handle(req);
                }
                if (reply == null) {
                    file(ex, req); // e.g. localhost/<key>
                    return;
                }
                for (Map.Entry<String, String> h : reply.headers.entrySet()) {
                    ex.getResponseHeaders().add(h.getKey(), h.getValue());
                }
                send(ex, reply.status, "application/json; charset=utf-8", BackendApi.ascii(reply.json));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8", "{\"error\":0,\"errno\":\"server_error\"}");
        } finally {
            ex.close();
        }
    }

    private static void web(HttpExchange ex, BackendRequest req) throws IOException {
        if (req.path.equals("/android/pnl_t.apk")) {
            send(ex, 200, "application/vnd.android.package-archive", APK);
        } else if (req.path.startsWith("/html_share/") || req.path.startsWith("/help/")) {
            StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                    .append(escape(req.path)).append("</title></head><body><h1>").append(escape(req.path))
                    .append("</h1><ul>");
            for (Map.Entry<String, String> p : req.params.entrySet()) {
                html.append("<li>").append(escape(p.getKey())).append(": ").append(escape(p.getValue())).append("</li>");
            }
            html.append("</ul></body></html>");
            send(ex, 200, "text/html; charset=utf-8", html.toString());
        } else {
            send(ex, 404, "text/plain", "Not Found");
        }
    }

    private static void file(HttpExchange ex, BackendRequest req) throws IOException {
        String key = BackendRequest.decode(req.path.substring(1));
        byte[] data;
        synchronized (BackendStore.LOCK) {
            data = STORE.files.get(key);
        }
        if (data == null) {
            send(ex, 404, "text/plain", "Not Found");
            return;
        }
        String type = "application/octet-stream";
        if (key.endsWith(".png")) {
            type = "image/png";
        } else if (key.endsWith(".jpg") || key.endsWith(".jpeg")) {
            type = "image/jpeg";
        } else if (key.endsWith(".mp3")) {
            type = "audio/mpeg";
        } else if (key.endsWith(".spx")) {
            type = "audio/ogg";
        } else if (key.endsWith(".pnl")) {
            type = "application/json; charset=utf-8";
        }
        send(ex, 200, type, data);
    }

    /** Qiniu form upload: POST / with token, key and a "file" part. */
    private static void qiniu(HttpExchange ex, BackendRequest req) throws IOException {
        String json;
        int status;
        synchronized (BackendStore.LOCK) {
            BackendRequest.Upload file = req.file("file");
            String key = req.get("key");
            if (!"POST".equals(req.method) || !STORE.tokens.containsKey(req.get("token"))) {
                status = 401;
                json = "{\"error\":\"bad token\"}";
            } else if (file == null) {
                status = 400;
                json = "{\"error\":\"file is empty\"}";
            } else {
                if (key.isEmpty()) {
                    key = "upload/" + java.util.UUID.randomUUID();
                }
                STORE.files.put(key, file.data);
                status = 200;
                com.google.gson.JsonObject o = new com.google.gson.JsonObject();
                o.addProperty("key", key);
                o.addProperty("hash", Integer.toHexString(java.util.Arrays.hashCode(file.data)));
                json = o.toString();
            }
        }
        send(ex, status, "application/json; charset=utf-8", BackendApi.ascii(json));
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        send(ex, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }
}
