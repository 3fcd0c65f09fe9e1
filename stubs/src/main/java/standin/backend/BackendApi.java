// Stand-in for the app's backend server (part of it): the JSON API of api.music-teacher.example.
// Envelope {"error":1,"errno":"","data":...} or {"error":0,"errno":"<code>"}; scalars are JSON
// strings except where the app reads a number or a boolean.
package standin.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static standin.backend.BackendStore.AUDIO;
import static standin.backend.BackendStore.b;
import static standin.backend.BackendStore.contains;
import static standin.backend.BackendStore.list;
import static standin.backend.BackendStore.now;
import static standin.backend.BackendStore.s;

final class BackendApi {

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    static final class Reply {
        int status = 200;
        String json;
        final Map<String, String> headers = new LinkedHashMap<String, String>();
    }

    private static final String[] GROUPS = {"/user/", "/task/", "/book/", "/question/", "/message/", "/bill/",
            "/city/", "/instrument/", "/service/", "/square/", "/data-share/", "/advertise/"};

    private final BackendStore st;
    // The request being answered; handle() runs under BackendStore.LOCK, one request at a time.
    private BackendRequest req;
    private JsonObject me;
    private Reply reply;

    BackendApi(BackendStore store) {
        this.st = store;
    }

    /** The reply, or null when the path is no API path (the caller then serves a file). */
    Reply handle(BackendRequest r) {
        req = r;
        reply = new Reply();
        String uid = st.sessions.get(r.session);
        me = uid == null ? null : st.user(uid);
        JsonObject out = route(r.path);
        if (out == null) {
            boolean api = false;
            for (String g : GROUPS) {
                api |= r.path.startsWith(g);
            }
            if (!api) {
                return null;
            }
            reply.status = 404;
            out = fail("unknown_api");
        }
        reply.json = GSON.toJson(out);
        return reply;
    }

    /** JSON text with every non-ASCII character written as a \\uXXXX escape. */
    static String ascii(String json) {
        StringBuilder sb = new StringBuilder(json.length());
        for (int i = 0; i < json.length(); i++) {
            char c = json.charAt(i);
            if (c < 128) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    private JsonObject route(String path) {
        switch (path) {
            // ---- accounts ----
            case "/user/login": return login();
            case "/user/teacher-register": return register();
            case "/user/check-mobile-code": return checkMobileCode();
            case "/user/send-verify-code-mobile": return sendVerifyCode();
            case "/user/forget-pwd": return forgetPwd();
            case "/user/reset-pay-password": return resetPayPassword();
            case "/user/profile": return me == null ? notLogin() : ok(profile(me));
            case "/user/logout": st.sessions.remove(req.session); return ok(new JsonObject());
            case "/user/update-head-icon": return updateHeadIcon();
            case "/user/teacher-edit-name": return editName();
            case "/user/teacher-edit-pwd": return editPwd();
            case "/user/bind-email": return bindEmail();
            case "/user/feedback-add": return feedback();
            case "/user/check-app-version": return appVersion();
            case "/user/show-system-config": return showSystemConfig();
            case "/user/system-config": return systemConfig();
            case "/user/teacher-apply-auth-info": return applyAuthInfo();
            case "/user/teacher-apply-auth": return applyAuth();
            // ---- students ----
            case "/user/student-list": return studentList();
            case "/user/teacher-student-name-edit": return studentNameEdit();
            case "/user/teacher-set-price": return setPrice();
            case "/user/binding-history": return bindingHistory();
            case "/user/apply-binding": return answerBinding("1");
            case "/user/reject-binding": return answerBinding("2");
            case "/user/clear-binding-history": return clearBindingHistory();
            case "/user/get-binding-student-info": return bindingStudentInfo();
            case "/user/teacher-binding-student": return bindStudent();
            case "/user/note-info": return noteInfo();
            case "/user/note-add": return noteAdd();
            case "/user/note-delete": return noteDelete();
            case "/user/teacher-work-history": return workHistory();
            // ---- messages ----
            case "/user/my-msg-list": return msgList();
            case "/user/my-msg-detail": return msgDetail();
            case "/user/send-msg": return sendMsg();
            case "/message/get-system-message": return systemMessages();
            case "/message/send-to-system": return sendToSystem();
            // ---- pay, bills, saplings ----
            case "/user/get-pay-setting": return getPaySetting();
            case "/user/pay-setting": return paySetting();
            case "/user/teacher-pay-setting": return teacherPaySetting();
            case "/user/check-pay-password": return checkPayPassword();
            case "/user/get-teacher-pay-result": return payResult();
            case "/user/cashout": return cashout();
            case "/bill/get-list": return billList();
            case "/user/get-sapling-rule": return ok(st.arr("sapling_rules"));
            case "/user/shared-callback-sapling": return sharedSapling();
            case "/data-share/get-count": return shareCount();
            // ---- homework ----
            case "/task/get-teacher-task-count": return taskCount();
            case "/task/work-list": return workList();
            case "/task/teacher-ignore-work": return ignoreWork();
            case "/task/work-detail": return workDetail();
            case "/task/notice-submit-task": return noticeSubmit();
            case "/task/send-teacher-to-student-correcting": return correcting();
            case "/task/send-teacher-to-student": return sendToStudent();
            case "/service/get-upload-token": return uploadToken();
            // ---- square ----
            case "/square/get-list": return squareList();
            case "/task/zan": return zan();
            case "/task/get-comment-list": return commentList();
            case "/task/comment": return comment();
            case "/task/teacher-claim-work": return claim();
            case "/advertise/get-list": return ok(st.arr("ads"));
            // ---- questions ----
            case "/question/other-list": return questionList();
            case "/question/other-detail": return questionDetail();
            case "/question/other-good-reply": return goodReply();
            case "/question/other-publish-reply": return publishReply();
            case "/question/question-teacher-publish": return publishQuestion();
            case "/question/help-list": return helpList();
            // ---- books ----
            case "/book/book-list": return bookList(false);
            case "/user/collect-book-list": return bookList(true);
            case "/book/book-detail": return bookDetail();
            case "/user/collect-book": return collectBook();
            case "/user/uncollect-book": return uncollectBook();
            case "/user/good-book": return goodBook();
            case "/book/courses-detail": return courseDetail();
            case "/book/sendmail": return sendMail();
            // ---- lookups ----
            case "/instrument/get-list": return ok(st.arr("instruments"));
            case "/city/get-provinces": return provinces();
            case "/city/get-cities": return cities();
            default: return null;
        }
    }

    // ================= envelope and small helpers =================

    private static JsonObject ok(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("error", 1);
        o.addProperty("errno", "");
        o.add("data", data);
        return o;
    }

    private static JsonObject fail(String errno) {
        JsonObject o = new JsonObject();
        o.addProperty("error", 0);
        o.addProperty("errno", errno);
        return o;
    }

    /** Failure for callers that read obj.getString(obj.getString("errno")) (cashout, pay result). */
    private static JsonObject failKeyed(String errno) {
        JsonObject o = fail(errno);
        o.addProperty(errno, errno);
        return o;
    }

    private static JsonObject notLogin() {
        return fail("user_not_login");
    }

    private static JsonObject obj(String... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            o.addProperty(kv[i], kv[i + 1]);
        }
        return o;
    }

    private String uid() {
        return s(me, "uid");
    }

    private int from() {
        return Math.max(0, req.getInt(req.params.containsKey("offset") ? "offset" : "from", 0));
    }

    private int limit() {
        int l = req.getInt("limit", 20);
        return l <= 0 ? 20 : l;
    }

    private JsonArray page(List<JsonObject> rows) {
        JsonArray out = new JsonArray();
        int from = from();
        int end = Math.min(rows.size(), from + limit());
        for (int i = from; i < end; i++) {
            out.add(rows.get(i));
        }
        return out;
    }

    private static List<JsonObject> objects(JsonArray a) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonElement e : a) {
            out.add(e.getAsJsonObject());
        }
        return out;
    }

    private static long num(JsonObject o, String key) {
        try {
            return Long.parseLong(s(o, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Sorts newest first by the given time field. */
    private static void newestFirst(List<JsonObject> rows, final String key) {
        Collections.sort(rows, new Comparator<JsonObject>() {
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(num(b, key), num(a, key));
            }
        });
    }

    private static JsonArray urls(JsonArray urls, String key) {
        JsonArray out = new JsonArray();
        if (urls != null) {
            for (JsonElement e : urls) {
                JsonObject o = new JsonObject();
                o.addProperty(key, e.getAsString());
                out.add(o);
            }
        }
        return out;
    }

    private static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte x : d) {
                sb.append(String.format("%02x", x & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static BigDecimal money(String s) {
        try {
            return new BigDecimal(s.trim()).setScale(2, RoundingMode.HALF_UP);
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO.setScale(2);
        }
    }

    private void login(JsonObject user) {
        String session = BackendStore.token();
        st.sessions.put(session, s(user, "uid"));
        reply.headers.put("Set-Cookie", "PHPSESSID=" + session + "; Path=/");
    }

    private String instrumentName(String id) {
        return s(st.instrument(id), "name");
    }

    // ================= accounts =================

    private JsonObject login() {
        JsonObject u = st.userByMobile(req.get("mobile").trim());
        if (u == null || !s(u, "pwd").equals(req.get("pwd"))) {
            return fail("wrong_pass");
        }
        if (s(u, "role").equals("0")) {
            return fail("wrong_role");
        }
        u.addProperty("device_token", req.get("token"));
        login(u);
        return ok(obj("uid", s(u, "uid")));
    }

    private JsonObject register() {
        String mobile = req.get("mobile").trim();
        if (mobile.isEmpty() || st.userByMobile(mobile) != null) {
            return fail("mobile_exist");
        }
        if (!st.checkCode(mobile, "reg", req.get("code"))) {
            return fail("verify_code");
        }
        st.codes.remove(mobile + "|reg");
        JsonObject u = new JsonObject();
        String uid = st.newId();
        u.addProperty("uid", uid);
        u.addProperty("role", "1");
        u.addProperty("mobile", mobile);
        u.addProperty("pwd", req.get("pwd"));
        u.addProperty("name", req.get("name"));
        u.addProperty("email", "");
        u.addProperty("cash", "0.00");
        u.addProperty("sapling", "0");
        u.addProperty("peipei", 880000 + Integer.parseInt(uid) % 10000);
        BackendRequest.Upload photo = req.file("photo");
        u.addProperty("head_icon", photo != null ? st.storeUpload(photo, "upload") : AUDIO + "seed/head_default.png");
        JsonArray instruments = new JsonArray();
        for (String id : req.get("type").split(",")) {
            if (st.instrument(id.trim()) != null) {
                instruments.add(obj("instrument_id", id.trim(), "is_accept", "0"));
            }
        }
        u.add("instruments", instruments);
        u.add("pay", obj("agreed", "0", "name", "", "alipay", "", "pay_password", ""));
        u.add("config", obj("vibration", "1", "sound", "1"));
        u.addProperty("device_token", req.get("token"));
        st.arr("users").add(u);
        login(u);
        JsonObject data = new JsonObject();
        data.addProperty("tid", Integer.parseInt(uid));
        return ok(data);
    }

    private JsonObject checkMobileCode() {
        String mobile = req.get("mobile").trim();
        if (mobile.isEmpty()) {
            return fail("code_send_failed");
        }
        JsonObject u = st.userByMobile(mobile);
        if (u != null) {
            return fail(s(u, "role").equals("0") ? "bad_role" : "already_reg");
        }
        String usage = req.get("usage").isEmpty() ? "reg" : req.get("usage");
        return ok(obj("md5", md5(st.newCode(mobile, usage))));
    }

    private JsonObject sendVerifyCode() {
        String usage = req.get("usage");
        if (!usage.equals("pass") && !usage.equals("reset_pay_password") && !usage.equals("bind_alipay")) {
            return fail("code_send_failed");
        }
        if (usage.equals("bind_alipay") && me == null) {
            return notLogin();
        }
        String mobile = req.get("mobile").trim();
        if (mobile.isEmpty() && me != null) {
            mobile = s(me, "mobile");
        }
        JsonObject u = st.userByMobile(mobile);
        if (u == null) {
            return fail("not_reg");
        }
        if (s(u, "role").equals("0")) {
            return fail("bad_role");
        }
        st.newCode(mobile, usage);
        return ok(new JsonObject());
    }

    private JsonObject forgetPwd() {
        String mobile = req.get("mobile").trim();
        JsonObject u = st.userByMobile(mobile);
        if (u == null) {
            return fail("not_reg");
        }
        if (!st.checkCode(mobile, "pass", req.get("code"))) {
            return fail("verify_code");
        }
        if (s(u, "pwd").equals(req.get("pwd"))) {
            return fail("same_pwd");
        }
        u.addProperty("pwd", req.get("pwd"));
        st.codes.remove(mobile + "|pass");
        return ok(new JsonObject());
    }

    private JsonObject resetPayPassword() {
        String mobile = req.get("mobile").trim();
        JsonObject u = st.userByMobile(mobile);
        if (u == null) {
            return fail("not_reg");
        }
        if (!st.checkCode(mobile, "reset_pay_password", req.get("verify_code"))) {
            return fail("verify_code");
        }
        JsonObject pay = pay(u);
        if (s(pay, "pay_password").equals(req.get("password"))) {
            return fail("same_pwd");
        }
        pay.addProperty("pay_password", req.get("password"));
        st.codes.remove(mobile + "|reset_pay_password");
        return ok(new JsonObject());
    }

    private JsonObject profile(JsonObject u) {
        JsonObject d = obj("uid", s(u, "uid"), "name", s(u, "name"), "head_icon", s(u, "head_icon"),
                "mobile", s(u, "mobile"), "email", s(u, "email"), "role", s(u, "role"),
                "sapling", s(u, "sapling"), "cash", money(s(u, "cash")).toPlainString());
        d.addProperty("peipei", num(u, "peipei"));
        JsonArray apply = new JsonArray();
        for (JsonElement e : list(u, "instruments")) {
            JsonObject i = e.getAsJsonObject();
            apply.add(obj("instrument_id", s(i, "instrument_id"), "is_accept", s(i, "is_accept"),
                    "name", instrumentName(s(i, "instrument_id"))));
        }
        d.add("instrument_apply_list", apply);
        return d;
    }

    private JsonObject updateHeadIcon() {
        if (me == null) {
            return notLogin();
        }
        BackendRequest.Upload photo = req.file("photo");
        if (photo == null && !req.files.isEmpty()) {
            photo = req.files.get(0);
        }
        if (photo == null || photo.data.length == 0) {
            return fail("upload_failed");
        }
        me.addProperty("head_icon", st.storeUpload(photo, "upload"));
        return ok(obj("head_icon", s(me, "head_icon")));
    }

    private JsonObject editName() {
        if (me == null) {
            return notLogin();
        }
        if (req.get("name").trim().isEmpty()) {
            return fail("name_empty");
        }
        me.addProperty("name", req.get("name").trim());
        return ok(new JsonObject());
    }

    private JsonObject editPwd() {
        if (me == null) {
            return notLogin();
        }
        if (!s(me, "pwd").equals(req.get("pwd_old"))) {
            return fail("pwd_old_error");
        }
        if (req.get("pwd").isEmpty()) {
            return fail("pwd_empty");
        }
        me.addProperty("pwd", req.get("pwd"));
        return ok(new JsonObject());
    }

    private JsonObject bindEmail() {
        if (me == null) {
            return notLogin();
        }
        String email = req.get("email_new").trim();
        if (email.isEmpty()) {
            return fail("email_empty");
        }
        if (email.equalsIgnoreCase(s(me, "email"))) {
            return fail("email_same");
        }
        for (JsonObject u : objects(st.arr("users"))) {
            if (email.equalsIgnoreCase(s(u, "email"))) {
                return fail("email_exist");
            }
        }
        me.addProperty("email", email);
        return ok(new JsonObject());
    }

    private JsonObject feedback() {
        if (req.get("content").trim().isEmpty()) {
            return fail("content_empty");
        }
        st.arr("feedback").add(obj("uid", me != null ? uid() : req.get("uid"), "content", req.get("content"),
                "add_time", now()));
        return ok(new JsonObject());
    }

    private JsonObject appVersion() {
        return ok(obj("version", st.appVersion, "info", "版本 " + st.appVersion + "：修复已知问题，提升批改体验。"));
    }

    private JsonObject config() {
        JsonObject c = me.getAsJsonObject("config");
        if (c == null) {
            c = obj("vibration", "1", "sound", "1");
            me.add("config", c);
        }
        return c;
    }

    private JsonObject showSystemConfig() {
        if (me == null) {
            return notLogin();
        }
        JsonArray out = new JsonArray();
        out.add(obj("name", "vibration", "value", s(config(), "vibration")));
        out.add(obj("name", "sound", "value", s(config(), "sound")));
        return ok(out);
    }

    private JsonObject systemConfig() {
        if (me == null) {
            return notLogin();
        }
        String type = req.get("type");
        String value = req.get("value");
        if (!(type.equals("vibration") || type.equals("sound")) || !(value.equals("0") || value.equals("1"))) {
            return fail("param_error");
        }
        config().addProperty(type, value);
        return ok(new JsonObject());
    }

    private JsonObject cityById(String id) {
        for (JsonObject p : objects(st.arr("provinces"))) {
            for (JsonObject c : objects(list(p, "cities"))) {
                if (s(c, "id").equals(id)) {
                    c = c.deepCopy();
                    c.addProperty("pid", s(p, "id"));
                    c.addProperty("pname", s(p, "name"));
                    return c;
                }
            }
        }
        return null;
    }

    private JsonObject applyAuthInfo() {
        if (me == null) {
            return notLogin();
        }
        JsonObject auth = me.getAsJsonObject("auth");
        if (auth == null) {
            auth = new JsonObject();
        }
        String name = s(auth, "true_name").isEmpty() ? s(me, "name") : s(auth, "true_name");
        String mobile = s(auth, "mobile").isEmpty() ? s(me, "mobile") : s(auth, "mobile");
        JsonObject d = obj("true_name", name, "mobile", mobile,
                "sex", s(auth, "sex").isEmpty() ? "0" : s(auth, "sex"), "age", s(auth, "age"),
                "city", s(auth, "city"));
        JsonObject city = cityById(s(auth, "city"));
        d.addProperty("cityname", city == null ? "" : s(city, "pname") + " " + s(city, "name"));
        if (city != null) {
            d.addProperty("pid", s(city, "pid"));
        }
        JsonArray instruments = new JsonArray();
        String iid = s(auth, "instrument_id");
        if (iid.isEmpty() && list(me, "instruments").size() > 0) {
            iid = s(list(me, "instruments").get(0).getAsJsonObject(), "instrument_id");
        }
        if (!iid.isEmpty()) {
            instruments.add(obj("name", instrumentName(iid), "instrument_id", iid));
        }
        d.add("user_instrument_list", instruments);
        d.add("photo_arr", urls(auth.getAsJsonArray("photos"), "photo"));
        return ok(d);
    }

    private JsonObject applyAuth() {
        if (me == null) {
            return notLogin();
        }
        JsonObject old = me.getAsJsonObject("auth");
        JsonArray photos = new JsonArray();
        for (BackendRequest.Upload u : req.filesNamed("photo")) {
            if (u.data.length > 0) {
                photos.add(st.storeUpload(u, "auth"));
            }
        }
        if (photos.size() == 0 && old != null && old.has("photos")) {
            photos = old.getAsJsonArray("photos");
        }
        if (photos.size() == 0) {
            return fail("upload_failed");
        }
        JsonObject auth = obj("true_name", req.get("name"), "mobile", req.get("mobile"), "sex", req.get("sex"),
                "age", req.get("age"), "city", req.get("city"), "instrument_id", req.get("instrument_id"),
                "time", now());
        auth.add("photos", photos);
        me.add("auth", auth);
        me.addProperty("role", "2");
        String iid = req.get("instrument_id");
        if (st.instrument(iid) != null) {
            boolean has = false;
            for (JsonObject i : objects(list(me, "instruments"))) {
                has |= s(i, "instrument_id").equals(iid);
            }
            if (!has) {
                list(me, "instruments").add(obj("instrument_id", iid, "is_accept", "0"));
            }
        }
        return ok(new JsonObject());
    }

    // ================= students =================

    private JsonObject studentRow(JsonObject binding) {
        JsonObject u = st.user(s(binding, "sid"));
        JsonObject o = obj("sid", s(binding, "sid"), "id", s(binding, "sid"), "name", s(u, "name"),
                "head_icon", s(u, "head_icon"), "mobile", s(u, "mobile"), "note_name", s(binding, "note_name"),
                "price", s(binding, "price").isEmpty() ? "0" : s(binding, "price"),
                "price_month", s(binding, "price_month").isEmpty() ? "0" : s(binding, "price_month"),
                "time_monthly_left", s(binding, "time_monthly_left").isEmpty() ? "0" : s(binding, "time_monthly_left"),
                "is_in_monthly", s(binding, "is_in_monthly").isEmpty() ? "0" : s(binding, "is_in_monthly"));
        JsonArray type = new JsonArray();
        for (JsonElement e : list(u, "instruments")) {
            type.add(s(e.getAsJsonObject(), "instrument_id"));
        }
        o.add("type", type);
        o.addProperty("peipei", (int) num(u, "peipei"));
        return o;
    }

    private JsonObject studentList() {
        if (me == null) {
            return notLogin();
        }
        String word = req.get("s").trim();
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject b : objects(st.arr("bindings"))) {
            if (!s(b, "tid").equals(uid())) {
                continue;
            }
            JsonObject row = studentRow(b);
            if (word.isEmpty() || s(row, "name").contains(word) || s(row, "note_name").contains(word)
                    || s(row, "mobile").contains(word)) {
                rows.add(row);
            }
        }
        return ok(page(rows));
    }

    private JsonObject myBinding() {
        return st.binding(uid(), req.get("sid"));
    }

    private JsonObject studentNameEdit() {
        if (me == null) {
            return notLogin();
        }
        JsonObject b = myBinding();
        if (b == null) {
            return fail("not_binding");
        }
        b.addProperty("note_name", req.get("name").trim());
        return ok(new JsonObject());
    }

    private JsonObject setPrice() {
        if (me == null) {
            return notLogin();
        }
        JsonObject b = myBinding();
        if (b == null) {
            return fail("not_binding");
        }
        String price = req.get("price").trim().isEmpty() ? "0" : req.get("price").trim();
        String month = req.get("price_month").trim().isEmpty() ? "0" : req.get("price_month").trim();
        try {
            if (Double.parseDouble(price) < 0 || Double.parseDouble(month) < 0) {
                return fail("price_error");
            }
        } catch (NumberFormatException e) {
            return fail("price_error");
        }
        b.addProperty("price", price);
        b.addProperty("price_month", month);
        return ok(new JsonObject());
    }

    private JsonObject historyRow(JsonObject h) {
        JsonObject t = st.user(s(h, "tid"));
        JsonObject u = st.user(s(h, "sid"));
        return obj("id", s(h, "id"), "tid", s(h, "tid"), "tname", s(t, "name"), "sid", s(h, "sid"),
                "sname", s(u, "name"), "status", s(h, "status"), "time", s(h, "time"),
                "thead_icon", s(t, "head_icon"), "shead_icon", s(u, "head_icon"),
                "fromTeacher", s(h, "fromTeacher").isEmpty() ? "0" : s(h, "fromTeacher"));
    }

    private JsonObject bindingHistory() {
        if (me == null) {
            return notLogin();
        }
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject h : objects(st.arr("binding_requests"))) {
            if (s(h, "tid").equals(uid())) {
                rows.add(historyRow(h));
            }
        }
        newestFirst(rows, "time");
        return ok(page(rows));
    }

    private void addBinding(String sid) {
        if (st.binding(uid(), sid) == null) {
            JsonObject b = obj("tid", uid(), "sid", sid, "note_name", "", "price", "0", "price_month", "0",
                    "time_monthly_left", "0", "is_in_monthly", "0", "time", now());
            st.arr("bindings").add(b);
        }
    }

    private JsonObject answerBinding(String status) {
        if (me == null) {
            return notLogin();
        }
        JsonObject h = st.find("binding_requests", "id", req.get("id"));
        if (h == null || !s(h, "tid").equals(uid())) {
            return fail("binding_not_exist");
        }
        if (!s(h, "status").equals("0")) {
            return fail("has_handled");
        }
        h.addProperty("status", status);
        h.addProperty("time", now());
        if (status.equals("1")) {
            addBinding(s(h, "sid"));
        }
        return ok(new JsonObject());
    }

    private JsonObject clearBindingHistory() {
        if (me == null) {
            return notLogin();
        }
        for (Iterator<JsonElement> it = st.arr("binding_requests").iterator(); it.hasNext(); ) {
            JsonObject h = it.next().getAsJsonObject();
            if (s(h, "tid").equals(uid()) && !s(h, "status").equals("0")) {
                it.remove();
            }
        }
        return ok(new JsonObject());
    }

    /** A student found by mobile or uid (the app's scan/search sends mobile, sid or code). */
    private JsonObject findStudent(String key) {
        key = key.trim();
        if (key.isEmpty()) {
            return null;
        }
        JsonObject u = st.userByMobile(key);
        return u != null ? u : st.user(key);
    }

    private JsonObject bindingStudentInfo() {
        if (me == null) {
            return notLogin();
        }
        JsonObject u = findStudent(req.first("mobile", "sid", "code"));
        if (u == null) {
            return ok(obj("name", "", "isreg", "0", "head_icon", "", "role", "", "sid", "", "mobile",
                    req.first("mobile", "code"), "is_bind", "0"));
        }
        return ok(obj("name", s(u, "name"), "isreg", "1", "head_icon", s(u, "head_icon"), "role", s(u, "role"),
                "sid", s(u, "uid"), "mobile", s(u, "mobile"),
                "is_bind", st.binding(uid(), s(u, "uid")) != null ? "1" : "0"));
    }

    private JsonObject bindStudent() {
        if (me == null) {
            return notLogin();
        }
        JsonObject u = findStudent(req.first("sid", "mobile", "code"));
        if (u == null) {
            return fail("not_reg");
        }
        if (!s(u, "role").equals("0")) {
            return fail("bad_role");
        }
        String sid = s(u, "uid");
        if (st.binding(uid(), sid) != null) {
            return fail("already_binding");
        }
        addBinding(sid);
        boolean answered = false;
        for (JsonObject h : objects(st.arr("binding_requests"))) {
            if (s(h, "tid").equals(uid()) && s(h, "sid").equals(sid) && s(h, "status").equals("0")) {
                h.addProperty("status", "1");
                h.addProperty("time", now());
                answered = true;
            }
        }
        if (!answered) {
            st.arr("binding_requests").add(obj("id", st.newId(), "tid", uid(), "sid", sid, "status", "1",
                    "time", now(), "fromTeacher", "1"));
        }
        return ok(obj("sid", sid));
    }

    private JsonObject noteInfo() {
        if (me == null) {
            return notLogin();
        }
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject n : objects(st.arr("notes"))) {
            if (s(n, "tid").equals(uid()) && (req.get("sid").isEmpty() || s(n, "sid").equals(req.get("sid")))) {
                JsonObject row = obj("content", s(n, "content"), "add_time", s(n, "add_time"), "sid", s(n, "sid"));
                row.addProperty("id", num(n, "id"));
                rows.add(row);
            }
        }
        newestFirst(rows, "add_time");
        return ok(page(rows));
    }

    private JsonObject noteAdd() {
        if (me == null) {
            return notLogin();
        }
        if (req.get("content").trim().isEmpty()) {
            return fail("content_empty");
        }
        if (myBinding() == null) {
            return fail("not_binding");
        }
        JsonObject n = obj("id", st.newId(), "tid", uid(), "sid", req.get("sid"), "content", req.get("content"),
                "add_time", now());
        st.arr("notes").add(n);
        return ok(obj("id", s(n, "id")));
    }

    private JsonObject noteDelete() {
        if (me == null) {
            return notLogin();
        }
        JsonObject n = st.find("notes", "id", req.get("id").trim());
        if (n == null || !s(n, "tid").equals(uid())) {
            return fail("note_not_exist");
        }
        st.arr("notes").remove(n);
        return ok(new JsonObject());
    }

    private JsonObject workHistory() {
        if (me == null) {
            return notLogin();
        }
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject w : objects(st.arr("works"))) {
            if (s(w, "tid").equals(uid()) && s(w, "sid").equals(req.get("sid"))) {
                rows.add(obj("work_id", s(w, "id"), "book_name", s(st.bookOfCourse(s(w, "course_id")), "name"),
                        "courses_name", s(st.course(s(w, "course_id")), "name"), "add_time", s(w, "add_time"),
                        "status", s(w, "status")));
            }
        }
        newestFirst(rows, "add_time");
        return ok(page(rows));
    }

    // ================= messages =================

    private JsonObject msgList() {
        if (me == null) {
            return notLogin();
        }
        Map<String, JsonObject> latest = new LinkedHashMap<String, JsonObject>();
        for (JsonObject m : objects(st.arr("messages"))) {
            String other = s(m, "from_uid").equals(uid()) ? s(m, "to_uid")
                    : s(m, "to_uid").equals(uid()) ? s(m, "from_uid") : null;
            if (other != null && (!latest.containsKey(other) || num(m, "add_time") >= num(latest.get(other), "add_time"))) {
                latest.put(other, m);
            }
        }
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (Map.Entry<String, JsonObject> e : latest.entrySet()) {
            JsonObject u = st.user(e.getKey());
            rows.add(obj("other_uid", e.getKey(), "note_name", st.noteName(uid(), e.getKey()), "name", s(u, "name"),
                    "last_msg", s(e.getValue(), "content"), "head_icon", s(u, "head_icon"),
                    "add_time", s(e.getValue(), "add_time")));
        }
        newestFirst(rows, "add_time");
        return ok(page(rows));
    }

    private JsonObject msgDetail() {
        if (me == null) {
            return notLogin();
        }
        String other = req.get("to_uid");
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject m : objects(st.arr("messages"))) {
            boolean mine = s(m, "from_uid").equals(uid()) && s(m, "to_uid").equals(other);
            boolean theirs = s(m, "from_uid").equals(other) && s(m, "to_uid").equals(uid());
            if (mine || theirs) {
                JsonObject sender = st.user(s(m, "from_uid"));
                rows.add(obj("id", s(m, "id"), "add_time", s(m, "add_time"), "role", s(m, "from_uid"),
                        "last_msg", s(m, "content"), "content", s(m, "content"), "head_icon", s(sender, "head_icon")));
            }
        }
        // newest first (of two in one second, the later one): the chat screen shows the list from
        // its end and puts a sent message at index 0
        Collections.reverse(rows);
        newestFirst(rows, "add_time");
        return ok(page(rows));
    }

    private JsonObject sendMsg() {
        if (me == null) {
            return notLogin();
        }
        if (st.user(req.get("to_uid")) == null) {
            return fail("user_not_exist");
        }
        if (req.get("content").trim().isEmpty()) {
            return fail("content_empty");
        }
        JsonObject m = obj("id", st.newId(), "from_uid", uid(), "to_uid", req.get("to_uid"),
                "content", req.get("content"), "add_time", now());
        st.arr("messages").add(m);
        return ok(obj("id", s(m, "id")));
    }

    private JsonObject systemMessages() {
        if (me == null) {
            return notLogin();
        }
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject m : objects(st.arr("system_messages"))) {
            if (s(m, "uid").equals(uid())) {
                String from = s(m, "from_uid");
                rows.add(obj("id", s(m, "id"), "from_uid", from, "session_id", uid(), "content", s(m, "content"),
                        "time_created", s(m, "time_created"), "is_read", "1",
                        "head_icon", from.equals("-1") ? AUDIO + "seed/head_system.png" : s(me, "head_icon")));
            }
        }
        // newest first (of two in one second, the later one): the screen reverses each page it gets
        Collections.reverse(rows);
        newestFirst(rows, "time_created");
        return ok(page(rows));
    }

    private JsonObject sendToSystem() {
        if (me == null) {
            return notLogin();
        }
        if (req.get("content").trim().isEmpty()) {
            return fail("content_empty");
        }
        JsonObject m = obj("id", st.newId(), "uid", uid(), "from_uid", uid(), "content", req.get("content"),
                "time_created", now());
        st.arr("system_messages").add(m);
        return ok(obj("id", s(m, "id")));
    }

    // ================= pay, bills, saplings =================

    private static JsonObject pay(JsonObject u) {
        JsonObject p = u.getAsJsonObject("pay");
        if (p == null) {
            p = obj("agreed", "0", "name", "", "alipay", "", "pay_password", "");
            u.add("pay", p);
        }
        return p;
    }

    private JsonObject getPaySetting() {
        if (me == null) {
            return notLogin();
        }
        JsonObject p = pay(me);
        JsonObject d = obj("agreed", s(p, "agreed").isEmpty() ? "0" : s(p, "agreed"), "alipay", s(p, "alipay"));
        d.add("name", s(p, "name").isEmpty() ? JsonNull.INSTANCE : new JsonPrimitive(s(p, "name")));
        return ok(d);
    }

    private JsonObject paySetting() {
        if (me == null) {
            return notLogin();
        }
        String mobile = req.get("mobile").trim().isEmpty() ? s(me, "mobile") : req.get("mobile").trim();
        if (!st.checkCode(mobile, "bind_alipay", req.get("verify_code"))) {
            return fail("code_error");
        }
        if (req.get("name").trim().isEmpty() || req.get("alipay").trim().isEmpty()) {
            return fail("param_error");
        }
        JsonObject p = pay(me);
        p.addProperty("agreed", req.get("agreed").isEmpty() ? "1" : req.get("agreed"));
        p.addProperty("name", req.get("name").trim());
        p.addProperty("alipay", req.get("alipay").trim());
        if (!req.get("pay_password").isEmpty()) {
            p.addProperty("pay_password", req.get("pay_password"));
        }
        st.codes.remove(mobile + "|bind_alipay");
        return ok(new JsonObject());
    }

    private JsonObject teacherPaySetting() {
        if (me == null) {
            return notLogin();
        }
        JsonObject p = pay(me);
        p.addProperty("agreed", req.get("agreed").isEmpty() ? "1" : req.get("agreed"));
        p.addProperty("name", req.get("name").trim());
        p.addProperty("alipay", req.get("alipay").trim());
        p.addProperty("free", req.get("free"));
        return ok(new JsonObject());
    }

    private JsonObject checkPayPassword() {
        if (me == null) {
            return notLogin();
        }
        String typed = req.first("password", "pay_password", "pwd");
        String real = s(pay(me), "pay_password");
        if (real.isEmpty() || !real.equals(typed)) {
            return fail("pwd_error");
        }
        return ok(new JsonObject());
    }

    /** Income bills of the teacher not yet paid out. */
    private List<JsonObject> openIncome() {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject b : objects(st.arr("bills"))) {
            if (s(b, "user_id").equals(uid()) && !s(b, "is_checkout").equals("1") && !s(b, "is_lock").equals("1")) {
                out.add(b);
            }
        }
        return out;
    }

    private JsonObject payResult() {
        if (me == null) {
            return failKeyed("user_not_login");
        }
        Map<String, Integer> once = new LinkedHashMap<String, Integer>();
        BigDecimal onceSum = BigDecimal.ZERO.setScale(2);
        BigDecimal monthSum = BigDecimal.ZERO.setScale(2);
        JsonArray monthly = new JsonArray();
        for (JsonObject b : openIncome()) {
            BigDecimal amount = money(s(b, "amount"));
            if (s(b, "type").equals("monthly")) {
                monthSum = monthSum.add(amount);
                JsonObject row = obj("trade_sn", s(b, "trade_sn"), "user_id", s(b, "user_id"),
                        "user_name", s(st.user(s(b, "user_id_flow")), "name"), "user_id_flow", s(b, "user_id_flow"),
                        "type", s(b, "type"), "amount", amount.toPlainString(), "detail", s(b, "detail"),
                        "time_updated", s(b, "time_updated"), "time_created", s(b, "time_created"),
                        "is_checkout", s(b, "is_checkout"), "is_lock", s(b, "is_lock"), "is_success", s(b, "is_success"));
                monthly.add(row);
            } else {
                onceSum = onceSum.add(amount);
                String key = amount.toPlainString();
                once.put(key, once.containsKey(key) ? once.get(key) + 1 : 1);
            }
        }
        JsonArray times = new JsonArray();
        for (Map.Entry<String, Integer> e : once.entrySet()) {
            times.add(obj("amount", e.getKey(), "count", String.valueOf(e.getValue())));
        }
        JsonObject p = pay(me);
        JsonObject d = obj("amount_total", money(s(me, "cash")).toPlainString(), "amount_once", onceSum.toPlainString(),
                "amount_monthly", monthSum.toPlainString(), "name", s(p, "name"), "alipay", s(p, "alipay"));
        d.add("list", times);
        d.add("list_monthly", monthly);
        return ok(d);
    }

    private JsonObject cashout() {
        if (me == null) {
            return failKeyed("user_not_login");
        }
        JsonObject p = pay(me);
        if (!s(p, "pay_password").isEmpty() && !s(p, "pay_password").equals(req.first("pwd", "password", "pay_password"))) {
            return failKeyed("pwd_error");
        }
        String alipay = req.get("alipay").trim().isEmpty() ? s(p, "alipay") : req.get("alipay").trim();
        if (alipay.isEmpty()) {
            return failKeyed("bill_error");
        }
        BigDecimal cash = money(s(me, "cash"));
        BigDecimal amount = money(req.get("amount"));
        if (amount.signum() <= 0 || cash.signum() <= 0 || amount.compareTo(cash) > 0) {
            return failKeyed("no_enough");
        }
        BigDecimal left = cash.subtract(amount);
        me.addProperty("cash", left.toPlainString());
        if (left.signum() == 0) {
            for (JsonObject b : openIncome()) {
                b.addProperty("is_lock", "1");
            }
        }
        String t = now();
        JsonObject bill = obj("trade_sn", "T" + t + st.newId(), "user_id", uid(), "user_id_flow", uid(),
                "type", "cashout", "amount", amount.toPlainString(),
                "detail", (req.get("name").trim().isEmpty() ? s(p, "name") : req.get("name").trim()) + " " + alipay,
                "desc", "提现到支付宝 " + alipay, "time_updated", t, "time_created", t,
                "is_checkout", "1", "is_lock", "1", "is_success", "1");
        st.arr("bills").add(bill);
        return ok(obj("trade_sn", s(bill, "trade_sn"), "amount", amount.toPlainString(), "cash", left.toPlainString()));
    }

    private JsonObject billList() {
        if (me == null) {
            return notLogin();
        }
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject b : objects(st.arr("bills"))) {
            if (s(b, "user_id").equals(uid())) {
                rows.add(b.deepCopy());
            }
        }
        newestFirst(rows, "time_created");
        return ok(page(rows));
    }

    private JsonObject sharedSapling() {
        if (me == null) {
            return notLogin();
        }
        // a share is known by its code and, where given, its task
        String code = req.first("code", "share_code");
        if (!req.get("task_id").isEmpty()) {
            code += "/" + req.get("task_id");
        }
        JsonArray used = list(me, "shared_codes");
        if (!code.isEmpty() && contains(used, code)) {
            return fail("has_shared");
        }
        if (!code.isEmpty()) {
            used.add(code);
        }
        int add = 1;
        for (JsonObject r : objects(st.arr("sapling_rules"))) {
            if (s(r, "name").contains("分享")) {
                add = (int) num(r, "sapling");
            }
        }
        me.addProperty("sapling", String.valueOf(num(me, "sapling") + add));
        st.root.addProperty("share_count", String.valueOf(num(st.root, "share_count") + 1));
        return ok(obj("sapling", s(me, "sapling")));
    }

    private JsonObject shareCount() {
        return ok(obj("task", String.valueOf(num(st.root, "share_count"))));
    }

    // ================= homework =================

    private boolean corrected(JsonObject w) {
        return s(w, "status").equals("1");
    }

    /** Square works carry a work_status (not_claim, claimed, corrected). */
    private static boolean inSquare(JsonObject w) {
        return !s(w, "work_status").isEmpty();
    }

    private boolean ignored(JsonObject w) {
        return s(w, "ignored").equals("1");
    }

    private JsonObject taskCount() {
        if (me == null) {
            return notLogin();
        }
        int open = 0;
        int done = 0;
        for (JsonObject w : objects(st.arr("works"))) {
            if (s(w, "tid").equals(uid())) {
                if (corrected(w)) {
                    done++;
                } else if (!ignored(w)) {
                    open++;
                }
            }
        }
        return ok(obj("total_not_correct", String.valueOf(open), "total_corrected", String.valueOf(done)));
    }

    private JsonObject workRow(JsonObject w) {
        JsonObject student = st.user(s(w, "sid"));
        JsonObject row = obj("work_id", s(w, "id"), "courses_name", s(st.course(s(w, "course_id")), "name"),
                "book_name", s(st.bookOfCourse(s(w, "course_id")), "name"),
                "note_name", st.noteName(s(w, "tid"), s(w, "sid")), "name", s(student, "name"),
                "logo", s(student, "head_icon"), "add_time", s(w, "add_time"), "status", s(w, "status"),
                "time_updated", s(w, "time_updated"));
        row.addProperty("is_student_submit", b(w, "submitted"));
        row.addProperty("is_student_view", b(w, "student_viewed"));
        return row;
    }

    private JsonObject workList() {
        if (me == null) {
            return notLogin();
        }
        String workStatus = req.get("work_status");
        String status = req.get("status");
        boolean wantIgnored = req.get("ignored").equals("1");
        String sname = req.get("sname").trim();
        String cname = req.get("cname").trim();
        long timeFrom = req.getInt("timefrom", 0);
        long timeTo = req.getInt("timeto", 0);
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject w : objects(st.arr("works"))) {
            if (!s(w, "tid").equals(uid())) {
                continue;
            }
            if (wantIgnored) {
                if (!ignored(w)) {
                    continue;
                }
            } else if (workStatus.equals("not_correct")) {
                if (ignored(w) || corrected(w)) {
                    continue;
                }
            } else if (workStatus.equals("corrected")) {
                if (!corrected(w)) {
                    continue;
                }
            } else if (!status.isEmpty()) {
                if (!status.equals(s(w, "status")) || ignored(w)) {
                    continue;
                }
            } else if (ignored(w)) {
                continue;
            }
            JsonObject row = workRow(w);
            if (!sname.isEmpty() && !s(row, "name").contains(sname) && !s(row, "note_name").contains(sname)) {
                continue;
            }
            if (!cname.isEmpty() && !s(row, "courses_name").contains(cname)) {
                continue;
            }
            long added = num(w, "add_time");
            if ((timeFrom > 0 && added < timeFrom) || (timeTo > 0 && added > timeTo)) {
                continue;
            }
            rows.add(row);
        }
        newestFirst(rows, workStatus.equals("corrected") || status.equals("1") ? "time_updated" : "add_time");
        return ok(page(rows));
    }

    private JsonObject myWork(String id) {
        JsonObject w = st.find("works", "id", id.trim());
        return w != null && s(w, "tid").equals(uid()) ? w : null;
    }

    private JsonObject ignoreWork() {
        if (me == null) {
            return notLogin();
        }
        JsonObject w = myWork(req.get("work_id"));
        if (w == null) {
            return fail("work_not_exist");
        }
        if (s(w, "status").equals("3")) {
            return fail("work_not_submit");
        }
        if (corrected(w)) {
            return fail("has_corrected");
        }
        w.addProperty("ignored", "1");
        return ok(new JsonObject());
    }

    private JsonObject workDetail() {
        JsonObject w = st.find("works", "id", req.first("id", "work_id").trim());
        if (w == null) {
            JsonObject out = fail("work_not_exist");
            out.add("data", obj("mp3", "")); // the app reads data.mp3 before it looks at error
            return out;
        }
        JsonObject course = st.course(s(w, "course_id"));
        JsonObject book = st.bookOfCourse(s(w, "course_id"));
        JsonObject student = st.user(s(w, "sid"));
        JsonObject teacher = st.user(s(w, "tid"));
        if (inSquare(w)) {
            w.addProperty("view_times", String.valueOf(num(w, "view_times") + 1));
        }
        String updated = s(w, "time_updated");
        boolean done = corrected(w);
        String extra = done && st.files.containsKey("marks/" + s(w, "id") + ".pnl")
                ? AUDIO + "marks/" + s(w, "id") + ".pnl" : "";
        JsonObject d = obj("id", s(w, "id"), "book_id", s(book, "id"), "courses_id", s(course, "id"),
                "status", s(w, "status"), "status_bit", "0", "music_score", "", "star", s(w, "star"),
                "add_time", s(w, "add_time"), "uid", s(w, "sid"), "reply_id", "0", "error_num", s(w, "error_num"),
                "comment", s(w, "comment"), "ignore_time", s(w, "ignore_time").isEmpty() ? "0" : s(w, "ignore_time"),
                "instrument_type", s(book, "type"), "modify_time", updated.isEmpty() ? s(w, "add_time") : updated,
                "fromTeacher", s(w, "from_teacher").isEmpty() ? "0" : s(w, "from_teacher"), "purchaseType", "0",
                "done_time", b(w, "submitted") ? s(w, "add_time") : "", "visit_time", "",
                "vcomment", s(w, "vcomment"), "time_claimed", s(w, "time_claimed"),
                "view_times", String.valueOf(num(w, "view_times")),
                "zan_times", String.valueOf(list(w, "zans").size()),
                "comment_times", String.valueOf(list(w, "comments").size()),
                "is_correct_public", s(w, "is_correct_public").isEmpty() ? "0" : s(w, "is_correct_public"),
                "time_updated", updated, "ptype", "0", "course_name", s(course, "name"),
                "courses_name", s(course, "name"), "book_name", s(book, "name"),
                "student_name", s(student, "name"), "name", s(student, "name"),
                "note_name", st.noteName(s(w, "tid"), s(w, "sid")), "head_icon", s(student, "head_icon"),
                "logo", s(student, "head_icon"), "teacher_name", s(teacher, "name"), "tname", s(teacher, "name"),
                "thead_icon", s(teacher, "head_icon"), "work_status", s(w, "work_status"), "purchased", "0",
                "is_thanks", "0", "mp3", s(w, "mp3"), "teacher_peipei", teacher == null ? "" : s(teacher, "peipei"),
                "extra", extra);
        d.addProperty("is_in_square", b(w, "in_square"));
        d.add("photo_arr", urls(w.getAsJsonArray("photo_arr"), "image_url"));
        d.add("photo_arr_origin", urls(w.getAsJsonArray("pages"), "image_url"));
        if (done && !s(w, "correct_result").isEmpty()) {
            JsonObject info = w.getAsJsonObject("correct_info");
            d.add("correct_info", obj("id", info == null ? s(w, "id") : s(info, "id"), "teacher_id", s(w, "tid"),
                    "task_id", s(w, "id"), "time_created", info == null ? updated : s(info, "time_created"),
                    "correct_result", s(w, "correct_result")));
        }
        return ok(d);
    }

    private JsonObject noticeSubmit() {
        if (me == null) {
            return notLogin();
        }
        JsonObject w = myWork(req.first("task_id", "work_id"));
        if (w == null) {
            return fail("work_not_exist");
        }
        Long last = st.reminders.get(s(w, "id"));
        long nowMs = System.currentTimeMillis();
        if (last != null && nowMs - last < 60000) {
            return fail("time_limit");
        }
        st.reminders.put(s(w, "id"), nowMs);
        return ok(new JsonObject());
    }

    private JsonObject correcting() {
        if (me == null) {
            return notLogin();
        }
        JsonObject w = myWork(req.get("work_id"));
        if (w == null) {
            return fail("work_not_exist");
        }
        if (s(w, "status").equals("3")) {
            return fail("work_not_submit");
        }
        JsonArray pages = new JsonArray();
        for (BackendRequest.Upload u : req.filesNamed("photo")) {
            pages.add(st.storeUpload(u, "correct"));
        }
        String result = req.get("correct_result");
        String t = now();
        w.add("photo_arr", pages);
        w.addProperty("correct_result", result);
        w.addProperty("error_num", req.get("error_num"));
        w.addProperty("comment", req.get("comment"));
        w.addProperty("star", req.get("star"));
        String voice = req.get("vcomment_file_name").trim();
        w.addProperty("vcomment", voice.isEmpty() ? "" : AUDIO + "task_teacher_comment_audio/" + uid() + "/" + voice);
        w.addProperty("status", "1");
        w.addProperty("ignored", "0");
        w.addProperty("time_updated", t);
        w.addProperty("student_viewed", false);
        w.add("correct_info", obj("id", st.newId(), "time_created", t));
        byte[] marks = null;
        BackendRequest.Upload extra = req.file("extra");
        if (extra != null) {
            marks = extra.data;
        } else if (!result.isEmpty()) {
            try {
                marks = Base64.getMimeDecoder().decode(result);
            } catch (IllegalArgumentException e) {
                marks = null;
            }
        }
        if (marks != null) {
            st.files.put("marks/" + s(w, "id") + ".pnl", marks);
        }
        boolean toSquare = req.get("is_to_square").equals("1");
        if (inSquare(w) || toSquare) {
            w.addProperty("in_square", true);
            w.addProperty("work_status", "corrected");
            if (toSquare) {
                w.addProperty("is_correct_public", "1");
            }
        }
        return ok(obj("work_id", s(w, "id")));
    }

    private JsonObject sendToStudent() {
        if (me == null) {
            return notLogin();
        }
        String sid = req.get("sid");
        if (st.binding(uid(), sid) == null) {
            return fail("not_binding");
        }
        JsonObject course = st.course(req.get("courses_id"));
        if (course == null) {
            return fail("course_not_exist");
        }
        JsonObject w = obj("id", st.newId(), "sid", sid, "tid", uid(), "course_id", s(course, "id"), "status", "3",
                "add_time", now(), "mp3", "", "from_teacher", "1", "ignored", "0", "comment", "", "star", "",
                "vcomment", "", "time_updated", "", "work_status", "");
        w.addProperty("submitted", false);
        w.addProperty("student_viewed", false);
        w.addProperty("in_square", false);
        w.add("pages", list(course, "score").deepCopy());
        st.arr("works").add(w);
        return ok(obj("work_id", s(w, "id")));
    }

    private JsonObject uploadToken() {
        if (me == null) {
            return notLogin();
        }
        String type = req.get("type").isEmpty() ? "task_correct_audio" : req.get("type");
        int count = Math.max(1, Math.min(50, req.getInt("count", 1)));
        String token = BackendStore.token();
        st.tokens.put(token, uid());
        JsonArray names = new JsonArray();
        for (int i = 0; i < count; i++) {
            names.add(UUID.randomUUID().toString().replace("-", ""));
        }
        JsonObject d = obj("token", token, "file_exten", "spx", "type", type, "path", type + "/" + uid() + "/");
        d.add("file_name_list", names);
        return ok(d);
    }

    // ================= square =================

    private JsonObject squareRow(JsonObject w) {
        JsonObject student = st.user(s(w, "sid"));
        JsonObject book = st.bookOfCourse(s(w, "course_id"));
        return obj("task_id", s(w, "id"), "work_status", s(w, "work_status"),
                "course_name", s(st.course(s(w, "course_id")), "name"), "book_name", s(book, "name"),
                "student_name", s(student, "name"), "student_head_icon", s(student, "head_icon"),
                "if_zan", me != null && contains(list(w, "zans"), uid()) ? "1" : "0",
                "zan_times", String.valueOf(list(w, "zans").size()), "view_times", String.valueOf(num(w, "view_times")),
                "comment_times", String.valueOf(list(w, "comments").size()), "star", s(w, "star"),
                "comment", s(w, "comment"), "instrument_id", s(book, "type"), "add_time", s(w, "add_time"),
                "teacher_name", s(st.user(s(w, "tid")), "name"));
    }

    private JsonObject squareList() {
        String instrument = req.get("instrument_id").trim();
        String status = req.get("work_status").trim();
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject w : objects(st.arr("works"))) {
            if (!inSquare(w)) {
                continue;
            }
            JsonObject row = squareRow(w);
            if ((instrument.isEmpty() || instrument.equals("0") || instrument.equals(s(row, "instrument_id")))
                    && (status.isEmpty() || status.equals(s(w, "work_status")))) {
                rows.add(row);
            }
        }
        newestFirst(rows, "add_time");
        return ok(page(rows));
    }

    private JsonObject squareWork() {
        JsonObject w = st.find("works", "id", req.first("task_id", "work_id").trim());
        return w != null && inSquare(w) ? w : null;
    }

    private JsonObject zan() {
        if (me == null) {
            return notLogin();
        }
        JsonObject w = squareWork();
        if (w == null) {
            return fail("work_not_exist");
        }
        if (contains(list(w, "zans"), uid())) {
            return fail("is_zaned");
        }
        list(w, "zans").add(uid());
        return ok(obj("zan_times", String.valueOf(list(w, "zans").size())));
    }

    private JsonObject commentList() {
        JsonObject w = squareWork();
        List<JsonObject> rows = new ArrayList<JsonObject>();
        if (w != null) {
            for (JsonObject c : objects(list(w, "comments"))) {
                JsonObject u = st.user(s(c, "uid"));
                rows.add(obj("content", s(c, "content"), "user_name", s(u, "name"), "user_head_icon", s(u, "head_icon"),
                        "uid", s(c, "uid"), "add_time", s(c, "add_time")));
            }
        }
        newestFirst(rows, "add_time");
        JsonObject out = ok(page(rows));
        if (w == null) {
            out.addProperty("error", 0);
            out.addProperty("errno", "work_not_exist");
        }
        return out;
    }

    private JsonObject comment() {
        if (me == null) {
            return notLogin();
        }
        JsonObject w = squareWork();
        if (w == null) {
            return fail("work_not_exist");
        }
        if (req.get("content").trim().isEmpty()) {
            return fail("content_empty");
        }
        list(w, "comments").add(obj("uid", uid(), "content", req.get("content").trim(), "add_time", now(),
                "comment_type", req.get("comment_type")));
        return ok(obj("comment_times", String.valueOf(list(w, "comments").size())));
    }

    private JsonObject claim() {
        if (me == null) {
            return notLogin();
        }
        JsonObject w = squareWork();
        if (w == null) {
            return fail("work_not_exist");
        }
        if (!s(w, "work_status").equals("not_claim")) {
            return fail("has_claimed");
        }
        w.addProperty("tid", uid());
        w.addProperty("work_status", "claimed");
        w.addProperty("time_claimed", now());
        w.addProperty("status", "0");
        w.addProperty("ignored", "0");
        return ok(obj("work_id", s(w, "id")));
    }

    // ================= questions =================

    private JsonObject questionRow(JsonObject q) {
        JsonObject u = st.user(s(q, "uid"));
        JsonObject row = obj("id", s(q, "id"), "type", s(q, "type"), "content", s(q, "content"),
                "note_name", me == null ? "" : st.noteName(uid(), s(q, "uid")), "name", s(u, "name"),
                "reply_num", String.valueOf(list(q, "replies").size()), "head_icon", s(u, "head_icon"),
                "add_time", s(q, "add_time"), "uid", s(q, "uid"));
        row.add("photo_arr", urls(q.getAsJsonArray("photos"), "photo"));
        return row;
    }

    private JsonObject questionList() {
        String word = req.get("s").trim();
        String type = req.get("type").trim();
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject q : objects(st.arr("questions"))) {
            if ((word.isEmpty() || s(q, "content").contains(word))
                    && (type.isEmpty() || type.equals("0") || type.equals(s(q, "type")))) {
                rows.add(questionRow(q));
            }
        }
        newestFirst(rows, "add_time");
        return ok(page(rows));
    }

    private JsonObject questionDetail() {
        JsonObject q = st.find("questions", "id", req.first("qid", "id").trim());
        if (q == null) {
            return fail("question_not_exist");
        }
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject r : objects(list(q, "replies"))) {
            JsonObject u = st.user(s(r, "uid"));
            StringBuilder types = new StringBuilder();
            for (JsonObject i : objects(list(u, "instruments"))) {
                if (s(i, "is_accept").equals("1")) {
                    types.append(types.length() == 0 ? "" : ",").append(s(i, "instrument_id"));
                }
            }
            JsonObject row = obj("reply_id", s(r, "reply_id"), "content", s(r, "content"),
                    "note_name", me == null ? "" : st.noteName(uid(), s(r, "uid")), "name", s(u, "name"),
                    "head_icon", s(u, "head_icon"), "add_time", s(r, "add_time"),
                    "good_num", String.valueOf(list(r, "goods").size()),
                    "is_good", me != null && contains(list(r, "goods"), uid()) ? "1" : "0",
                    "role", s(u, "role"), "applied_types", types.toString(), "uid", s(r, "uid"));
            row.add("photo_arr", urls(r.getAsJsonArray("photos"), "photo"));
            rows.add(row);
        }
        newestFirst(rows, "add_time");
        JsonObject d = questionRow(q);
        d.add("reply_arr", page(rows));
        return ok(d);
    }

    private JsonObject findReply(String id) {
        for (JsonObject q : objects(st.arr("questions"))) {
            for (JsonObject r : objects(list(q, "replies"))) {
                if (s(r, "reply_id").equals(id)) {
                    return r;
                }
            }
        }
        return null;
    }

    private JsonObject goodReply() {
        if (me == null) {
            return notLogin();
        }
        JsonObject r = findReply(req.get("reply_id").trim());
        if (r == null) {
            return fail("reply_not_exist");
        }
        if (contains(list(r, "goods"), uid())) {
            return fail("has_good");
        }
        list(r, "goods").add(uid());
        return ok(obj("good_num", String.valueOf(list(r, "goods").size())));
    }

    private JsonArray photos(String dir) {
        JsonArray out = new JsonArray();
        for (BackendRequest.Upload u : req.filesNamed("photo")) {
            if (u.data.length > 0) {
                out.add(st.storeUpload(u, dir));
            }
        }
        return out;
    }

    private JsonObject publishReply() {
        if (me == null) {
            return notLogin();
        }
        JsonObject q = st.find("questions", "id", req.get("qid").trim());
        if (q == null) {
            return fail("question_not_exist");
        }
        JsonArray photos = photos("question");
        if (req.get("content").trim().isEmpty() && photos.size() == 0) {
            return fail("content_empty");
        }
        JsonObject r = obj("reply_id", st.newId(), "uid", uid(), "content", req.get("content").trim(),
                "add_time", now());
        r.add("photos", photos);
        r.add("goods", new JsonArray());
        list(q, "replies").add(r);
        return ok(obj("reply_id", s(r, "reply_id")));
    }

    private JsonObject publishQuestion() {
        if (me == null) {
            return notLogin();
        }
        JsonArray photos = photos("question");
        if (req.get("content").trim().isEmpty() && photos.size() == 0) {
            return fail("content_empty");
        }
        JsonObject q = obj("id", st.newId(), "uid", uid(), "type", req.get("type").isEmpty() ? "0" : req.get("type"),
                "content", req.get("content").trim(), "add_time", now());
        q.add("photos", photos);
        q.add("replies", new JsonArray());
        st.arr("questions").add(q);
        return ok(obj("qid", s(q, "id")));
    }

    private JsonObject helpList() {
        String type = req.get("type").trim();
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject w : objects(st.arr("works"))) {
            if (!s(w, "work_status").equals("not_claim")) {
                continue;
            }
            JsonObject book = st.bookOfCourse(s(w, "course_id"));
            if (!type.isEmpty() && !type.equals("0") && !type.equals(s(book, "type"))) {
                continue;
            }
            JsonObject student = st.user(s(w, "sid"));
            rows.add(obj("work_id", s(w, "id"), "student_name", s(student, "name"), "add_time", s(w, "add_time"),
                    "book_name", s(book, "name"), "courses_name", s(st.course(s(w, "course_id")), "name"),
                    "head_icon", s(student, "head_icon"), "status", s(w, "status")));
        }
        newestFirst(rows, "add_time");
        return ok(page(rows));
    }

    // ================= books =================

    private JsonObject collectOf(String bid) {
        for (JsonObject c : objects(st.arr("collects"))) {
            if (s(c, "uid").equals(uid()) && s(c, "bid").equals(bid)) {
                return c;
            }
        }
        return null;
    }

    private int collectCount(String bid) {
        int n = (int) num(st.find("books", "id", bid), "collect_base");
        for (JsonObject c : objects(st.arr("collects"))) {
            n += s(c, "bid").equals(bid) ? 1 : 0;
        }
        return n;
    }

    private int goodCount(JsonObject book) {
        return (int) num(book, "good_base") + list(book, "goods").size();
    }

    private JsonObject bookRow(JsonObject b) {
        return obj("id", s(b, "id"), "name", s(b, "name"), "book_name", s(b, "name"), "author", s(b, "author"),
                "cover", s(b, "cover"), "logo", s(b, "cover"), "series", s(b, "series"), "type", s(b, "type"),
                "good_num", String.valueOf(goodCount(b)), "collect_num", String.valueOf(collectCount(s(b, "id"))));
    }

    private JsonObject bookList(boolean collected) {
        if (collected && me == null) {
            return notLogin();
        }
        String word = req.get("s").trim();
        String type = req.get("type").trim();
        String series = req.get("series").trim();
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject b : objects(st.arr("books"))) {
            JsonObject c = collected ? collectOf(s(b, "id")) : null;
            if (collected && c == null) {
                continue;
            }
            if ((word.isEmpty() || s(b, "name").contains(word) || s(b, "author").contains(word))
                    && (type.isEmpty() || type.equals("0") || type.equals(s(b, "type")))
                    && (series.isEmpty() || series.equals(s(b, "series")))) {
                JsonObject row = bookRow(b);
                if (c != null) {
                    row.addProperty("book_id", s(b, "id"));
                    row.addProperty("collect_id", s(c, "collect_id"));
                }
                rows.add(row);
            }
        }
        return ok(page(rows));
    }

    private JsonObject bookDetail() {
        JsonObject b = st.find("books", "id", req.first("bid", "id").trim());
        if (b == null) {
            return fail("book_not_exist");
        }
        JsonObject d = bookRow(b);
        d.addProperty("is_good", me != null && contains(list(b, "goods"), uid()) ? "1" : "0");
        d.addProperty("is_collect", me != null && collectOf(s(b, "id")) != null ? "1" : "0");
        List<JsonObject> courses = new ArrayList<JsonObject>();
        for (JsonObject c : objects(list(b, "courses"))) {
            courses.add(obj("id", s(c, "id"), "name", s(c, "name")));
        }
        d.add("courses_arr", page(courses));
        return ok(d);
    }

    private JsonObject collectBook() {
        if (me == null) {
            return notLogin();
        }
        String bid = req.first("bid", "id").trim();
        if (st.find("books", "id", bid) == null) {
            return fail("book_not_exist");
        }
        if (collectOf(bid) != null) {
            return fail("has_collected");
        }
        st.arr("collects").add(obj("collect_id", st.newId(), "uid", uid(), "bid", bid, "add_time", now()));
        return ok(obj("collect_num", String.valueOf(collectCount(bid))));
    }

    private JsonObject uncollectBook() {
        if (me == null) {
            return notLogin();
        }
        JsonObject c = st.find("collects", "collect_id", req.get("id").trim());
        if (c == null || !s(c, "uid").equals(uid())) {
            c = collectOf(req.get("bid").trim());
        }
        if (c == null) {
            return fail("not_collected");
        }
        st.arr("collects").remove(c);
        return ok(new JsonObject());
    }

    private JsonObject goodBook() {
        if (me == null) {
            return notLogin();
        }
        JsonObject b = st.find("books", "id", req.first("bid", "id").trim());
        if (b == null) {
            return fail("book_not_exist");
        }
        if (contains(list(b, "goods"), uid())) {
            return fail("has_good");
        }
        list(b, "goods").add(uid());
        return ok(obj("good_num", String.valueOf(goodCount(b))));
    }

    private JsonObject courseDetail() {
        JsonObject c = st.course(req.first("id", "cid").trim());
        if (c == null) {
            return fail("course_not_exist");
        }
        JsonObject book = st.bookOfCourse(s(c, "id"));
        JsonObject d = obj("id", s(c, "id"), "name", s(c, "name"), "comment", s(c, "comment"), "mp3", s(c, "mp3"),
                "book_id", s(book, "id"), "book_name", s(book, "name"), "type", s(book, "type"));
        d.add("music_score", urls(c.getAsJsonArray("score"), "image_url"));
        return ok(d);
    }

    private JsonObject sendMail() {
        if (me == null) {
            return notLogin();
        }
        String email = req.get("email").trim();
        if (!email.contains("@")) {
            return fail("email_error");
        }
        if (st.course(req.get("cid").trim()) == null) {
            return fail("course_not_exist");
        }
        st.arr("mails").add(obj("uid", uid(), "cid", req.get("cid").trim(), "email", email, "add_time", now()));
        return ok(new JsonObject());
    }

    // ================= cities =================

    private JsonObject provinces() {
        JsonArray out = new JsonArray();
        for (JsonObject p : objects(st.arr("provinces"))) {
            out.add(obj("id", s(p, "id"), "name", s(p, "name")));
        }
        JsonObject d = new JsonObject();
        d.add("list", out);
        return ok(d);
    }

    private JsonObject cities() {
        JsonArray out = new JsonArray();
        JsonObject p = st.find("provinces", "id", req.first("province", "pid", "id").trim());
        if (p != null) {
            for (JsonObject c : objects(list(p, "cities"))) {
                out.add(obj("id", s(c, "id"), "name", s(c, "name")));
            }
        }
        JsonObject d = new JsonObject();
        d.add("list", out);
        return ok(d);
    }
}
