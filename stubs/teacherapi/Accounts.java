// Stand-in for the app's backend (the teacher API), which can't be had here: a small working server with state in memory.
// This file: accounts and tokens (register, login, third-party login, refresh, one device at a
// time, reset and change of password, logout), the online state, the approval state, the profile
// (/teacher/show reflects what /teacher/edit stores), languages, tags, preferences, price levels,
// countries, pictures, video, log upload, upload tokens and the other per-account calls.
package teacherapi;

import com.google.gson.*;

import java.util.*;
import java.util.stream.*;

import static teacherapi.TeacherApiServer.*;

final class Accounts {
    static int nextBill = 1;

    static final class Teacher {
        int id, ucId, sex, isExamine, isComplete, tchType, isOnline, lastOnline = 1, nextLang = 1, invitedBy;
        String email = "", pwd = "", tmpPwd, first = "", last = "", avatar = "", country = "", video = "", videoPic = "",
                tags = "", prefs = "", price = "", withAccount = "", mobile = "", qpyId = "", invite = "", regId = "",
                third = "", offReason = "";
        long birthday, created, updated, examAt, lastActivity, totalOnline;
        float star = 5;
        JsonObject x = new JsonObject();     // free profile fields: profile, interest, sign, teach_years, platform, ...
        final List<String> pics = new ArrayList<>();
        final List<int[]> langs = new ArrayList<>();                  // {tch_lang_id, lang, level}
        final Map<Integer, TreeSet<Integer>> schedule = new TreeMap<>();  // weekday 1..7 -> lsn ids
        final Set<Integer> picked = new TreeSet<>(), previewed = new HashSet<>(), likers = new HashSet<>(), deletedOpens = new HashSet<>();
        final Map<Integer, JsonObject> blocked = new LinkedHashMap<>();
        final List<JsonObject> bills = new ArrayList<>(), withdrawals = new ArrayList<>();
        final Map<String, String[]> codes = new HashMap<>();          // mobile -> {code, expiry}

        String nick() { String n = s(x, "nickname"); return n.isEmpty() ? (first + " " + last).trim() : n; }

        void bill(String type, double amount, String desc, int uid, String avatarKey, long time) {
            bills.add(o("id", nextBill++, "type", type, "object_type", type, "to_type", amount < 0 ? "out" : "in", "amount", amount,
                    "create_time", time, "description", desc, "avatar", avatarKey, "avatar_uid", uid));
        }

        double balance() { return bills.stream().mapToDouble(b -> d(b, "amount")).sum(); }
    }

    static final class Session {
        Teacher t;
        String token, refresh, device;
        long exp, rexp;
        boolean kicked;
    }

    final TeacherApiServer srv;
    final JsonObject seed, cfg, langs, levels;
    final Map<Integer, Teacher> teachers = new LinkedHashMap<>();
    final Map<String, Session> tokens = new HashMap<>(), refreshes = new HashMap<>();
    final Map<Integer, JsonObject> students = new LinkedHashMap<>();
    final Map<String, JsonObject> countries = new LinkedHashMap<>();
    final Map<Integer, int[]> tagGroups = new HashMap<>();   // tag id -> {group id, select_type of group}
    final Set<Integer> prefIds = new HashSet<>();
    int nextId = 1;

    Accounts(TeacherApiServer srv, JsonObject seed) {
        this.srv = srv;
        this.seed = seed;
        cfg = seed.getAsJsonObject("config");
        langs = seed.getAsJsonObject("languages");
        levels = seed.getAsJsonObject("levels");
        for (JsonObject c : list(seed, "countries")) countries.put(s(c, "code"), c);
        for (JsonObject g : list(seed, "tags")) for (JsonObject c : list(g, "child")) tagGroups.put(i(c, "id"), new int[]{i(g, "id"), i(g, "select_type")});
        for (JsonObject g : list(seed, "preferences")) for (JsonObject c : list(g, "child")) prefIds.add(i(c, "id"));
        for (JsonObject st : list(seed, "students")) {
            students.put(i(st, "uid"), st);
            srv.store("seed/student_" + i(st, "uid") + ".png", png("student" + i(st, "uid"), 96, 96));
        }
        for (JsonObject ts : list(seed, "teachers")) {
            Teacher t = create(i(ts, "id"), s(ts, "email"), md5(s(ts, "password")), s(ts, "first_name"), s(ts, "last_name"));
            t.sex = i(ts, "sex");
            t.country = s(ts, "country");
            t.birthday = java.time.LocalDate.parse(s(ts, "birthday")).atStartOfDay(java.time.ZoneOffset.UTC).toEpochSecond();
            t.isExamine = i(ts, "is_examine");
            t.isComplete = i(ts, "is_complete");
            t.tchType = i(ts, "tch_type");
            t.star = (float) d(ts, "star");
            t.price = s(ts, "price");
            t.tags = s(ts, "tags");
            t.prefs = s(ts, "preferences");
            t.withAccount = s(ts, "with_account");
            t.mobile = s(ts, "mobile");
            if (has(ts, "invite_code")) t.invite = s(ts, "invite_code");
            if (has(ts, "x")) t.x = ts.getAsJsonObject("x").deepCopy();
            t.avatar = srv.store("seed/teacher_" + t.id + ".png", png("teacher" + t.id, 128, 128));
            for (int k = 1; k <= i(ts, "pics"); k++) t.pics.add(srv.store("seed/teacher_" + t.id + "_pic" + k + ".png", png("pic" + t.id + k, 240, 180)));
            for (JsonElement l : ts.getAsJsonArray("languages"))
                t.langs.add(new int[]{t.nextLang++, l.getAsJsonArray().get(0).getAsInt(), l.getAsJsonArray().get(1).getAsInt()});
            if (has(ts, "schedule")) ts.getAsJsonObject("schedule").entrySet().forEach(e ->
                    e.getValue().getAsJsonArray().forEach(v -> t.schedule.computeIfAbsent(Integer.parseInt(e.getKey()), k -> new TreeSet<>()).add(v.getAsInt())));
            if (has(ts, "picked_courses")) ts.getAsJsonArray("picked_courses").forEach(v -> t.picked.add(v.getAsInt()));
            if (has(ts, "liked_by")) ts.getAsJsonArray("liked_by").forEach(v -> t.likers.add(v.getAsInt()));
        }
    }

    Teacher create(int id, String email, String pwd, String first, String last) {
        Teacher t = new Teacher();
        t.id = id > 0 ? id : nextId;
        nextId = Math.max(nextId, t.id + 1);
        t.ucId = 700000 + t.id;
        t.email = email;
        t.pwd = pwd.toLowerCase(Locale.ROOT);
        t.first = first;
        t.last = last;
        t.created = t.updated = now();
        t.invite = "T" + t.id + rnd(2).toUpperCase(Locale.ROOT);
        t.price = s(cfg, "default_price");
        teachers.put(t.id, t);
        return t;
    }

    Teacher teacher(int id) {
        Teacher t = teachers.get(id);
        if (t == null) throw fail(1, "No such teacher: " + id);
        return t;
    }

    /** The teacher named by tch_id; none or 0 means the caller. */
    Teacher self(Req r) {
        int id = r.i("tch_id", 0);
        return id == 0 ? r.t : teacher(id);
    }

    Teacher byEmail(String email) {
        return teachers.values().stream().filter(t -> !email.isEmpty() && t.email.equalsIgnoreCase(email.trim())).findFirst().orElse(null);
    }

    JsonObject student(int uid) {
        JsonObject st = students.get(uid);
        if (st == null) throw fail(1, "No such student: " + uid);
        return st;
    }

    /** A student's fields as the lists and appointments carry them. */
    JsonObject stu(int uid, Req r) {
        JsonObject st = students.getOrDefault(uid, o("uid", uid, "nickname", "Student " + uid));
        String c = s(st, "country");
        return o("uid", uid, "u_from", i(st, "u_from"), "ufrom", i(st, "u_from"), "u_ucid", i(st, "uc_id"), "nickname", s(st, "nickname"),
                "avatar", students.containsKey(uid) ? r.url("seed/student_" + uid + ".png") : "", "sex", i(st, "sex"), "age", s(st, "age"),
                "mobile", s(st, "mobile"), "country", c, "country_str", s(countries.get(c), "full"), "province", s(st, "province"),
                "city", s(st, "city"), "city_str", s(st, "city"));
    }

    // ---- tokens ----

    Teacher auth(Req r) {
        if (cfg.get("check_sign").getAsBoolean()) checkSign(r);
        String tok = r.p("token");
        if (tok.isEmpty()) throw tokenFail(402, "Not logged in");
        Session s = tokens.get(tok);
        if (s == null) throw tokenFail(401, "Token is invalid or expired");
        if (s.kicked) throw tokenFail(403, "Your account signed in on another device");
        if (s.exp < now()) throw tokenFail(401, "Token expired");
        return s.t;
    }

    /** sign = MD5 of the name-sorted name+value pairs (sign left out, security_key added). */
    void checkSign(Req r) {
        TreeMap<String, String> m = new TreeMap<>(r.q);
        String sign = m.remove("sign");
        m.put("security_key", s(cfg, "security_key"));
        StringBuilder sb = new StringBuilder();
        m.forEach((k, v) -> sb.append(k.trim()).append(v.trim()));
        if (sign == null || !md5(sb.toString()).equalsIgnoreCase(sign)) throw fail(2, "Bad signature");
    }

    String device(Req r) { String d = r.h("deviceid"); return d.isEmpty() ? "unknown" : d; }

    /** A new token pair. Sessions of the same device end; those of other devices now answer 403. */
    Session issue(Teacher t, String device) {
        for (Session s : new ArrayList<>(tokens.values())) {
            if (s.t != t || s.kicked) continue;
            if (s.device.equals(device)) drop(s);
            else {
                s.kicked = true;
                t.isOnline = 0;
            }
        }
        return session(t, device);
    }

    Session session(Teacher t, String device) {
        Session s = new Session();
        s.t = t;
        s.device = device;
        s.token = rnd(16);
        s.refresh = rnd(16);
        s.exp = now() + l(cfg, "token_ttl");
        s.rexp = now() + l(cfg, "refresh_ttl");
        tokens.put(s.token, s);
        refreshes.put(s.refresh, s);
        return s;
    }

    void drop(Session s) {
        tokens.remove(s.token);
        refreshes.remove(s.refresh);
    }

    // ---- account calls ----

    Object register(Req r) {
        String email = r.need("email").toLowerCase(Locale.ROOT), pwd = r.need("password");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw fail(10001, "Please enter a valid email address");
        if (byEmail(email) != null) throw fail(10002, "This email is already registered");
        String first = r.need("first_name"), last = r.need("last_name"), coupon = r.p("coupon");
        Teacher inviter = null;
        if (!coupon.isEmpty()) inviter = teachers.values().stream().filter(t -> t.invite.equalsIgnoreCase(coupon)).findFirst()
                .orElseThrow(() -> fail(10004, "Invite code not found"));
        Teacher t = create(0, email, pwd, first, last);
        if (inviter != null) {
            t.invitedBy = inviter.id;
            inviter.bill("invite", d(cfg, "invite_bonus"), "Invited " + t.nick(), 0, "", now());
        }
        return new Msg("Registered. You can log in now");
    }

    Object login(Req r) {
        String pwd = r.need("password");
        Teacher t = byEmail(r.need("email"));
        if (t == null) throw fail(10003, "No account with this email");
        if (t.tmpPwd != null && t.tmpPwd.equalsIgnoreCase(pwd)) { t.pwd = t.tmpPwd; t.tmpPwd = null; }
        else if (!t.pwd.equalsIgnoreCase(pwd)) throw fail(10005, "Wrong email or password");
        return loginBean(t, issue(t, device(r)), r);
    }

    Object thirdLogin(Req r) {
        String third = r.p("type") + ":" + r.need("openid");
        Teacher t = teachers.values().stream().filter(x -> x.third.equals(third)).findFirst().orElse(null);
        if (t == null) {
            String first = r.p("first_name"), last = r.p("last_name");
            t = create(0, "", "", first.isEmpty() && last.isEmpty() ? r.p("nickname") : first, last);
            t.email = "third" + t.id + "@users.invalid";
            t.third = third;
        }
        return loginBean(t, issue(t, device(r)), r);
    }

    JsonObject loginBean(Teacher t, Session s, Req r) {
        JsonObject c = countries.get(t.country);
        return merge(show(t, r), o("token", s.token, "token_expire", s.exp, "refresh_token", s.refresh, "refresh_token_expire", s.rexp,
                "uc_id", t.ucId, "rate", s(cfg, "rate"), "avatar_prefix", r.base + "/files/", "msg_prefix", r.base + "/files/",
                "is_examine", String.valueOf(t.isExamine), "star", t.star, "price", num(t.price), "birthday", String.valueOf(t.birthday),
                "province", 0, "city", 0, "account", (float) t.balance(), "qpy_id", t.qpyId, "last_online_type", t.lastOnline,
                "regron", o("code", t.country, "en", s(c, "full")), "invite_url", r.base + "/web/invite?code=" + t.invite,
                "lesson_id", 0, "lesson_expire", 0));
    }

    static float num(String v) {
        try { return Float.parseFloat(v); } catch (RuntimeException e) { return 0; }
    }

    Object refreshToken(Req r) {
        Session s = refreshes.get(r.need("refresh_token"));
        if (s == null || s.rexp < now()) throw tokenFail(401, "Refresh token is invalid or expired");
        if (s.kicked) throw tokenFail(403, "Your account signed in on another device");
        drop(s);
        Session n = session(s.t, s.device);
        return o("token", n.token, "refresh_token", n.refresh, "token_expire", String.valueOf(n.exp));
    }

    Object logout(Req r) {
        drop(tokens.get(r.p("token")));
        r.t.isOnline = 0;
        return new Msg("Logged out");
    }

    Object resetPassword(Req r) {
        Teacher t = byEmail(r.need("email"));
        if (t == null) throw fail(10003, "No account with this email");
        String temp = rnd(4);
        t.tmpPwd = md5(temp);
        System.out.println("[teacherapi] password reset for " + t.email + ": temporary password " + temp);
        return new Msg("A new password was sent to your email");
    }

    Object modifyPassword(Req r) {
        Teacher t = r.t;
        if (!t.email.equalsIgnoreCase(r.need("email"))) throw fail(10006, "The email does not match this account");
        if (!t.pwd.equalsIgnoreCase(r.need("password"))) throw fail(10007, "The current password is wrong");
        String np = r.need("new_password");
        if (np.equalsIgnoreCase(t.pwd)) throw fail(10008, "The new password is the same as the old one");
        t.pwd = np.toLowerCase(Locale.ROOT);
        t.tmpPwd = null;
        return new Msg("Password changed");
    }

    // ---- online and approval state ----

    void review(Teacher t) {
        if (t.isExamine == 1 && now() - t.examAt >= l(cfg, "review_seconds")) t.isExamine = 2;
    }

    Object setOnline(Req r) {
        Teacher t = r.t;
        if (r.needI("is_online") != 1) {
            t.isOnline = 0;
            return new Msg("You are offline");
        }
        String vc = r.h("App-Version-Code");
        if (vc.matches("\\d+") && Integer.parseInt(vc) < i(cfg, "min_version_code")) throw fail(21900, "Please update the app to go online");
        if (t.isComplete != 1) throw fail(21901, "Please complete your profile first");
        review(t);
        if (t.isExamine != 2) throw fail(21902, "Your application has not been approved yet");
        t.isOnline = 1;
        t.lastOnline = 1;
        t.offReason = "";
        return arr(students.values().stream().filter(st -> i(st, "online") == 1).map(st -> o("uid", i(st, "uid"))).toList());
    }

    Object getOnline(Req r) {
        return o("is_online", r.t.isOnline, "reason", r.t.offReason, "need_log", 1, "last_online_type", r.t.lastOnline);
    }

    Object isExamine(Req r) {
        review(r.t);
        return o("tch_type", r.t.tchType, "is_examine", r.t.isExamine, "is_complete", r.t.isComplete);
    }

    Object isComplete(Req r) {
        Teacher t = r.t;
        List<String> missing = new ArrayList<>();
        if (t.avatar.isEmpty()) missing.add("a photo");
        if (t.country.isEmpty()) missing.add("your region");
        if (t.langs.isEmpty()) missing.add("a language");
        if (!missing.isEmpty()) throw fail(21901, "Please add " + String.join(", ", missing));
        t.isComplete = 1;
        t.updated = now();
        return new Msg("Profile complete");
    }

    // ---- profile ----

    Object show(Req r) {
        Teacher t = self(r);
        JsonObject o = show(t, r);
        if (t != r.t) for (String k : List.of("email", "account", "with_account", "mobile")) o.remove(k);
        return o;
    }

    /** UserDetailInfo of a teacher: every key /teacher/edit stores comes back here. */
    JsonObject show(Teacher t, Req r) {
        review(t);
        JsonObject c = countries.get(t.country), o = t.x.deepCopy(), cert = new JsonObject();
        JsonObject stored = has(o, "certificates") ? o.getAsJsonObject("certificates") : new JsonObject();
        for (String k : List.of("tesol", "tefl", "celta", "tesl", "other")) cert.addProperty(k, r.url(s(stored, k)));
        o.add("certificates", cert);
        return merge(o, o("id", t.id, "tch_id", t.id, "email", t.email, "account", t.email, "nickname", t.nick(),
                "first_name", t.first, "last_name", t.last, "pics", arr(t.pics.stream().map(r::url).toList()), "sex", t.sex,
                "mobile", t.mobile, "country", t.country, "country_en", s(c, "full"), "country_cn", s(c, "cn"),
                "region", c == null ? null : o("code", t.country, "full", s(c, "full")), "avatar", r.url(t.avatar),
                "price", t.price, "is_online", t.isOnline, "star", String.valueOf(t.star), "total_online", t.totalOnline,
                "status", 1, "birthday", t.birthday, "tch_tags", t.tags,
                "preferences", arr(ids(t.prefs).stream().map(String::valueOf).toList()), "create_time", t.created,
                "update_time", t.updated, "is_examine", t.isExamine, "is_complete", t.isComplete, "language", languages(t),
                "video", r.url(t.video), "video_pic", r.url(t.videoPic), "with_account", t.withAccount,
                "account_check", t.withAccount.isEmpty() ? 0 : 1, "tch_type", t.tchType, "level_name", level(t), "is_notice", "0"));
    }

    String level(Teacher t) {
        String name = "";
        for (JsonObject lv : list(seed, "level_names")) if (t.totalOnline >= 60 * l(lv, "min_minutes")) name = s(lv, "name");   // total_online is in seconds
        return name;
    }

    Object edit(Req r) {
        Teacher t = r.t;
        JsonObject img = null;
        int n = 0;
        for (Map.Entry<String, String> e : r.q.entrySet()) {
            String k = e.getKey(), v = e.getValue().trim();
            if (k.equals("token") || k.equals("timestamp") || k.equals("sign")) continue;
            n++;
            switch (k) {
                case "first_name" -> t.first = filled(k, v);
                case "last_name" -> t.last = filled(k, v);
                case "sex" -> t.sex = whole(k, v, 0, 2);
                case "birthday" -> {
                    try { t.birthday = Long.parseLong(v); } catch (NumberFormatException x) { throw fail(1, "birthday must be seconds since 1970"); }
                }
                case "country" -> {
                    if (!countries.containsKey(v)) throw fail(1, "Unknown country code: " + v);
                    t.country = v;
                }
                case "avatar" -> img = imgRet(r, t.avatar = uploaded(filled(k, v)));
                case "pics" -> {
                    for (String p : v.split(",")) {
                        if (p.isBlank()) continue;
                        if (t.pics.size() >= 20) throw fail(1, "At most 20 pictures");
                        String key = uploaded(p);
                        t.pics.add(key);
                        img = imgRet(r, key);
                    }
                }
                case "tch_tags" -> t.tags = checkTags(v);
                case "preferences" -> {
                    for (int id : ids(v)) if (!prefIds.contains(id)) throw fail(1, "Unknown preference: " + id);
                    t.prefs = ids(v).stream().map(String::valueOf).collect(Collectors.joining(","));
                }
                case "certificates", "education", "contact_info" -> {
                    JsonObject ob = obj(k, v);
                    if (k.equals("certificates")) for (String c : List.of("tesol", "tefl", "celta", "tesl", "other")) ob.addProperty(c, key(s(ob, c)));
                    if (k.equals("contact_info")) ob.addProperty("otheraccount", s(ob, "other"));
                    t.x.add(k.equals("education") ? "neweducation" : k, ob);
                }
                case "teach_experience" -> {
                    t.x.addProperty(k, v);
                    if (v.startsWith("{")) t.x.add("newteach_experience", obj(k, v));
                }
                case "mobile" -> t.mobile = v;
                case "profile", "interest", "teach_years", "platform", "sign", "province", "city", "nickname", "notice" -> t.x.addProperty(k, v);
                default -> throw fail(1, "Unknown profile field: " + k);
            }
        }
        if (n == 0) throw fail(1, "Nothing to save");
        t.updated = now();
        return img != null ? img : new Msg("Saved");
    }

    static String filled(String k, String v) {
        if (v.isEmpty()) throw fail(1, k + " must not be empty");
        return v;
    }

    static int whole(String k, String v, int min, int max) {
        try {
            int n = Integer.parseInt(v);
            if (n >= min && n <= max) return n;
        } catch (NumberFormatException ignored) {
        }
        throw fail(1, k + " must be a number from " + min + " to " + max);
    }

    static JsonObject obj(String k, String v) {
        try { return JsonParser.parseString(v).getAsJsonObject(); } catch (RuntimeException e) { throw fail(1, k + " must be a JSON object"); }
    }

    /** The key of an uploaded file; a key of ours that was never uploaded is refused. */
    String uploaded(String v) {
        String k = key(v);
        if (!k.matches("^https?://.*") && srv.file(k) == null) throw fail(1, "This file was not uploaded: " + k);
        return k;
    }

    static JsonObject imgRet(Req r, String key) {
        int dot = key.lastIndexOf('.');
        String thumb = dot > key.lastIndexOf('/') ? key.substring(0, dot) + "_thumb" + key.substring(dot) : key + "_thumb";
        return o("base_img", r.url(key), "thumb_img", r.url(thumb));
    }

    String checkTags(String v) {
        Map<Integer, Integer> perGroup = new HashMap<>();
        for (int id : ids(v)) {
            int[] g = tagGroups.get(id);
            if (g == null) throw fail(1, "Unknown tag: " + id);
            if (perGroup.merge(g[0], 1, Integer::sum) > Math.max(1, g[1])) throw fail(1, "Too many tags chosen in one group");
        }
        return ids(v).stream().map(String::valueOf).collect(Collectors.joining(","));
    }

    // ---- languages, countries, tags, preferences, prices ----

    JsonArray languages(Teacher t) {
        JsonArray a = new JsonArray();
        for (int[] l : t.langs)
            a.add(o("tch_lang_id", l[0], "tch_id", t.id, "lang", l[1], "level", l[2], "lang_str", s(langs, "" + l[1]), "level_str", s(levels, "" + l[2])));
        return a;
    }

    void checkLang(Teacher t, int lang, int level, int[] except) {
        if (!langs.has("" + lang)) throw fail(1, "Unknown language: " + lang);
        if (!levels.has("" + level)) throw fail(1, "Unknown level: " + level);
        for (int[] l : t.langs) if (l != except && l[1] == lang) throw fail(1, "This language is already on your list");
    }

    int[] lang(Teacher t, int id) {
        return t.langs.stream().filter(l -> l[0] == id).findFirst().orElseThrow(() -> fail(1, "No such language entry: " + id));
    }

    Object addLanguage(Req r) {
        int lang = r.needI("lang"), level = r.needI("level");
        checkLang(r.t, lang, level, null);
        r.t.langs.add(new int[]{r.t.nextLang++, lang, level});
        return languages(r.t);
    }

    Object changeLanguage(Req r) {
        int[] l = lang(r.t, r.needI("tch_lang_id"));
        int lang = r.needI("newlang"), level = r.needI("newlevel");
        checkLang(r.t, lang, level, l);
        l[1] = lang;
        l[2] = level;
        return languages(r.t);
    }

    Object deleteLanguage(Req r) {
        r.t.langs.remove(lang(r.t, r.needI("tch_lang_id")));
        return languages(r.t);
    }

    Object languageNames(Req r) { return o("lang", langs, "level", levels); }

    /** Countries grouped by the first letter of their name: {"A":[{code,full}],...}. */
    Object countries(Req r) {
        TreeMap<String, JsonArray> m = new TreeMap<>();
        countries.values().stream().sorted(Comparator.comparing(c -> s(c, "full"))).forEach(c ->
                m.computeIfAbsent(s(c, "full").substring(0, 1).toUpperCase(Locale.ROOT), k -> new JsonArray()).add(o("code", s(c, "code"), "full", s(c, "full"))));
        return m;
    }

    Object tags(Req r) {
        Set<Integer> sel = new HashSet<>(ids(r.t.tags));
        JsonArray a = new JsonArray();
        for (JsonObject g : list(seed, "tags")) {
            JsonArray ch = new JsonArray();
            for (JsonObject c : list(g, "child"))
                ch.add(o("id", i(c, "id"), "name", s(c, "name"), "select_type", 0, "pid", i(g, "id"), "is_selected", sel.contains(i(c, "id")) ? 1 : 0, "child", new JsonArray()));
            a.add(o("id", i(g, "id"), "name", s(g, "name"), "select_type", i(g, "select_type"), "pid", 0, "is_selected", 0, "child", ch));
        }
        return a;
    }

    Object preferences(Req r) {
        Set<Integer> sel = new HashSet<>(ids(self(r).prefs));
        JsonArray a = new JsonArray();
        for (JsonObject g : list(seed, "preferences")) {
            JsonArray ch = new JsonArray();
            for (JsonObject c : list(g, "child")) {
                int on = sel.contains(i(c, "id")) ? 1 : 0;
                ch.add(o("id", i(c, "id"), "name", s(c, "name"), "selected", on, "is_selected", on));
            }
            a.add(o("id", i(g, "id"), "name", s(g, "name"), "child", ch));
        }
        return a;
    }

    Object priceLevels(Req r) {
        JsonObject out = new JsonObject(), pl = seed.getAsJsonObject("price_levels");
        for (String kind : List.of("foreign", "china"))
            out.add(kind, arr(list(pl, kind).stream().map(p -> o("is_default", s(p, "price").equals(r.t.price) ? 1 : 0,
                    "price", s(p, "price"), "title", s(p, "title"))).toList()));
        return out;
    }

    Object setPrice(Req r) {
        String price = r.need("price"), kind = r.i("tch_type", r.t.tchType) == 1 ? "china" : "foreign";
        if (list(seed.getAsJsonObject("price_levels"), kind).stream().noneMatch(p -> s(p, "price").equals(price)))
            throw fail(1, "Price " + price + " is not one of the price levels");
        r.t.price = price;
        r.t.updated = now();
        return new Msg("Price saved");
    }

    // ---- pictures, video, files ----

    Object deletePics(Req r) {
        int n = 0;
        for (String p : r.need("pics").split(",")) if (r.t.pics.remove(key(p))) n++;
        if (n == 0) throw fail(1, "None of these pictures is on your profile");
        r.t.updated = now();
        return new Msg(n + " picture(s) deleted");
    }

    Object uploadVideo(Req r) {
        Teacher t = r.t;
        int type = r.i("type", 1);
        String k = uploaded(r.need("video"));
        if (type == 2 && t.isComplete != 1) throw fail(21901, "Please complete your profile first");
        t.video = k;
        t.videoPic = srv.store("video_pic/t" + t.id + "_" + rnd(3) + ".png", png(k, 160, 120));
        if (type == 2 && t.isExamine != 2) {
            t.isExamine = 1;
            t.examAt = now();
        }
        t.updated = now();
        return o("video", r.url(k));
    }

    Object deleteVideo(Req r) {
        if (r.t.video.isEmpty()) throw fail(1, "There is no video to delete");
        r.t.video = r.t.videoPic = "";
        return new Msg("Video deleted");
    }

    /** Multipart "avatar" to /teacher/uploadavatar (the photo) or /teacher/uploadpic (a picture). */
    Object uploadImage(Req r) {
        Part p = r.files.get("avatar");
        if (p == null) throw fail(1, "Multipart file 'avatar' is missing");
        String k = srv.store("avatar/t" + r.t.id + "_" + rnd(4) + (ext(p.filename()).isEmpty() ? ".jpg" : ext(p.filename())), p.data());
        if (r.path.endsWith("uploadavatar")) r.t.avatar = k;
        else r.t.pics.add(k);
        r.t.updated = now();
        return imgRet(r, k);
    }

    Object uploadLog(Req r) {
        Part p = r.files.get("log_file");
        if (p == null) throw fail(1, "Multipart file 'log_file' is missing");
        String name = p.filename() == null ? "log.zip" : p.filename().replaceAll("[^A-Za-z0-9._-]", "_");
        return o("video", r.url(srv.store("logs/t" + r.t.id + "_" + now() + "_" + name, p.data())));
    }

    Object qiniuToken(Req r) {
        String[] t = {rnd(12), rnd(12), rnd(12)};
        srv.uploadTokens.addAll(List.of(t));
        return o("file_token", t[0], "picture_token", t[1], "upload_msgtoken", t[2]);
    }

    // ---- small per-account calls ----

    /**
     * The app's push receiver sends the id as soon as the push SDK registers, which is before any
     * login on a new install: without a token it is taken for the device alone.
     */
    Object pushInfo(Req r) {
        String id = r.need("reg_id");
        if (!r.p("token").isEmpty()) auth(r).regId = id;
        return new Msg("Push id saved");
    }

    Object tencentSign(Req r) {
        String id = r.need("identifier"), exp = String.valueOf(now() + 86400);
        String sig = digest("SHA-256", (id + ":" + r.p("nonce") + ":" + exp + ":" + s(cfg, "sign_secret")).getBytes(java.nio.charset.StandardCharsets.UTF_8));
        return o("account_type", s(cfg, "account_type"), "sdk_appid", s(cfg, "sdk_appid"), "expire", exp, "identifier", id, "tls", sig, "cyvabex_tls", sig);
    }

    Object coupon(Req r) {
        return o("card_code", r.t.invite, "price", s(cfg, "coupon_price"), "url", r.base + "/web/invite?code=" + r.t.invite);
    }

    Object studentUcId(Req r) {
        int uid = r.needI("uid");
        return o("uid", uid, "uc_id", i(student(uid), "uc_id"));
    }

    Object version(Req r) {
        return merge(seed.getAsJsonObject("version").deepCopy(), o("download", r.base + "/web/download"));
    }
}
