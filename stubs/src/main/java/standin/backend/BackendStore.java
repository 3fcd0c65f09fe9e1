// Stand-in for the app's backend server (part of it): the in-memory state, loaded from the seed
// file stubs/seed.json, plus the file store served from the audio host (seed media made here,
// uploads kept in memory).
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

final class BackendStore {

    static final String AUDIO = "http://audio.music-teacher.example/";

    /** All state access happens under this lock. */
    static final Object LOCK = new Object();

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, byte[]> MEDIA_CACHE = new HashMap<String, byte[]>();

    /** The mutable state: a deep copy of the seed's root object. */
    JsonObject root;
    /** Files served from the audio host, by key (the URL path without the leading slash). */
    final Map<String, byte[]> files = new HashMap<String, byte[]>();
    /** session id -> uid */
    final Map<String, String> sessions = new HashMap<String, String>();
    /** mobile|usage -> code, and mobile -> last code */
    final Map<String, String> codes = new HashMap<String, String>();
    final Map<String, String> lastCode = new HashMap<String, String>();
    /** upload token -> uid */
    final Map<String, String> tokens = new HashMap<String, String>();
    /** work id -> time (ms) of the last reminder */
    final Map<String, Long> reminders = new HashMap<String, Long>();
    String appVersion;
    private int nextId = 10000;

    void load(File seed, String manifestVersion) throws IOException {
        String text = new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8);
        root = JsonParser.parseString(text).getAsJsonObject();
        files.clear();
        sessions.clear();
        codes.clear();
        lastCode.clear();
        tokens.clear();
        reminders.clear();
        appVersion = manifestVersion;
        nextId = 10000;
        JsonObject media = root.getAsJsonObject("media");
        if (media != null) {
            for (Map.Entry<String, JsonElement> e : media.entrySet()) {
                files.put(e.getKey(), makeMedia(e.getValue().getAsString()));
            }
        }
        // Stored corrections: the seed keeps the marks as JSON; the app wants them Base64-coded the way
        // Android's Base64.DEFAULT writes them (76-character lines, \n).
        for (JsonElement w : arr("works")) {
            JsonObject work = w.getAsJsonObject();
            if (work.has("marks")) {
                String marks = work.remove("marks").toString();
                work.addProperty("correct_result", java.util.Base64.getMimeEncoder(76, new byte[] {'\n'}).encodeToString(
                        marks.getBytes(StandardCharsets.UTF_8)));
                files.put("marks/" + s(work, "id") + ".pnl", marks.getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    /** "WxH#rrggbb" makes a solid PNG, "mp3" a few silent MPEG frames, "spx" a small Ogg-looking file. */
    private static byte[] makeMedia(String spec) throws IOException {
        synchronized (MEDIA_CACHE) {
            byte[] cached = MEDIA_CACHE.get(spec);
            if (cached != null) {
                return cached;
            }
            byte[] out;
            if (spec.equals("mp3")) {
                out = new byte[417 * 24];
                for (int f = 0; f < 24; f++) {
                    out[f * 417] = (byte) 0xFF;
                    out[f * 417 + 1] = (byte) 0xFB;
                    out[f * 417 + 2] = (byte) 0x90;
                    out[f * 417 + 3] = (byte) 0x64;
                }
            } else if (spec.equals("spx")) {
                out = new byte[1024];
                byte[] magic = "OggS".getBytes(StandardCharsets.ISO_8859_1);
                System.arraycopy(magic, 0, out, 0, magic.length);
            } else {
                int x = spec.indexOf('x');
                int hash = spec.indexOf('#');
                int w = Integer.parseInt(spec.substring(0, x));
                int h = Integer.parseInt(spec.substring(x + 1, hash));
                BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
                Graphics2D g = img.createGraphics();
                g.setColor(new Color(Integer.parseInt(spec.substring(hash + 1), 16)));
                g.fillRect(0, 0, w, h);
                g.dispose();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                ImageIO.write(img, "png", bytes);
                out = bytes.toByteArray();
            }
            MEDIA_CACHE.put(spec, out);
            return out;
        }
    }

    // ---- small helpers over the JSON state ----

    JsonArray arr(String name) {
        JsonArray a = root.getAsJsonArray(name);
        if (a == null) {
            a = new JsonArray();
            root.add(name, a);
        }
        return a;
    }

    JsonObject find(String collection, String key, String value) {
        for (JsonElement e : arr(collection)) {
            JsonObject o = e.getAsJsonObject();
            if (s(o, key).equals(value)) {
                return o;
            }
        }
        return null;
    }

    JsonObject user(String uid) {
        return find("users", "uid", uid);
    }

    JsonObject userByMobile(String mobile) {
        return find("users", "mobile", mobile);
    }

    /** The teacher-student binding, or null. */
    JsonObject binding(String tid, String sid) {
        for (JsonElement e : arr("bindings")) {
            JsonObject b = e.getAsJsonObject();
            if (s(b, "tid").equals(tid) && s(b, "sid").equals(sid)) {
                return b;
            }
        }
        return null;
    }

    /** The remark name the teacher gave the user, or "". */
    String noteName(String tid, String uid) {
        JsonObject b = binding(tid, uid);
        return b == null ? "" : s(b, "note_name");
    }

    JsonObject course(String courseId) {
        for (JsonElement e : arr("books")) {
            for (JsonElement c : e.getAsJsonObject().getAsJsonArray("courses")) {
                if (s(c.getAsJsonObject(), "id").equals(courseId)) {
                    return c.getAsJsonObject();
                }
            }
        }
        return null;
    }

    JsonObject bookOfCourse(String courseId) {
        for (JsonElement e : arr("books")) {
            for (JsonElement c : e.getAsJsonObject().getAsJsonArray("courses")) {
                if (s(c.getAsJsonObject(), "id").equals(courseId)) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    JsonObject instrument(String id) {
        return find("instruments", "id", id);
    }

    String newId() {
        return String.valueOf(nextId++);
    }

    static String s(JsonObject o, String key) {
        if (o == null) {
            return "";
        }
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static boolean b(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() && e.getAsBoolean();
    }

    static JsonArray list(JsonObject o, String key) {
        if (o == null) {
            return new JsonArray();
        }
        JsonArray a = o.getAsJsonArray(key);
        if (a == null) {
            a = new JsonArray();
            o.add(key, a);
        }
        return a;
    }

    static boolean contains(JsonArray a, String value) {
        for (JsonElement e : a) {
            if (e.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    static String now() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    static String token() {
        return Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong());
    }

    String newCode(String mobile, String usage) {
        String code = String.valueOf(1000 + RANDOM.nextInt(9000));
        codes.put(mobile + "|" + usage, code);
        lastCode.put(mobile, code);
        System.out.println("[backend stand-in] SMS code for " + mobile + " (" + usage + "): " + code);
        return code;
    }

    boolean checkCode(String mobile, String usage, String code) {
        String expected = codes.get(mobile + "|" + usage);
        return expected != null && expected.equals(code.trim());
    }

    /** Stores an uploaded file under dir/<uuid>.<ext> and returns its URL on the audio host. */
    String storeUpload(BackendRequest.Upload u, String dir) {
        String ext = "png";
        int dot = u.fileName == null ? -1 : u.fileName.lastIndexOf('.');
        if (dot >= 0 && dot < u.fileName.length() - 1) {
            ext = u.fileName.substring(dot + 1).toLowerCase();
        }
        String key = dir + "/" + UUID.randomUUID() + "." + ext;
        files.put(key, u.data);
        return AUDIO + key;
    }
}
