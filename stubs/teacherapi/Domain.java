// Stand-in for the app's backend (the teacher API), which can't be had here: a small working server with state in memory.
// This file: platform courses with lesson zips made at run time, UGC courses (categories, review,
// selling, buyers, comments), the weekly schedule and the appointments made from it, earnings
// (balance, withdrawals, bills, payout accounts, SMS codes), rankings and likes, calls and their
// reviews, notices, the blocked list, feedback and reports, and the web-page addresses.
package teacherapi;

import com.google.gson.*;
import teacherapi.Accounts.Teacher;

import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.stream.*;

import static teacherapi.TeacherApiServer.*;

final class Domain {
    final TeacherApiServer srv;
    final Accounts acc;
    final JsonObject seed, cfg;
    final Map<Integer, JsonObject> sections = new LinkedHashMap<>(), courses = new LinkedHashMap<>(), lessons = new LinkedHashMap<>(),
            cats = new LinkedHashMap<>(), ugc = new LinkedHashMap<>(), calls = new LinkedHashMap<>(), slots = new LinkedHashMap<>();
    final Map<String, JsonObject> bookings = new HashMap<>();     // "tch_id:open id" -> {uid, status}
    final List<JsonObject> courseComments, reviews, notices, feedback = new ArrayList<>(), callLogs = new ArrayList<>();
    int nextCid = 1, nextUgc = 1, nextNotice = 1, nextWithdraw = 1;

    Domain(TeacherApiServer srv, Accounts acc, JsonObject seed) {
        this.srv = srv;
        this.acc = acc;
        this.seed = seed;
        cfg = seed.getAsJsonObject("config");
        long now = now();
        srv.store("sensitive_words.txt", String.join("\n", GSON.fromJson(seed.get("sensitive_words"), String[].class)).getBytes(java.nio.charset.StandardCharsets.UTF_8));
        for (JsonObject s : list(seed, "schedule_slots")) slots.put(i(s, "lsn_id"), s);
        for (JsonObject s : list(seed, "sections")) {
            s.addProperty("pic", srv.store("seed/section_" + i(s, "id") + ".png", png("section" + i(s, "id"), 240, 160)));
            sections.put(i(s, "id"), s);
        }
        for (JsonObject c : list(seed, "courses")) {
            int cid = i(c, "course_id");
            c.addProperty("pic", srv.store("seed/course_" + cid + ".png", png("course" + cid, 240, 160)));
            courses.put(cid, c);
            int sort = 1;
            for (JsonObject ls : list(c, "lessons")) {
                int lid = i(ls, "lid");
                Map<String, byte[]> pages = new LinkedHashMap<>();
                for (int p = 1; p <= i(ls, "pages"); p++) {
                    byte[] img = png("lesson" + lid + "/" + p, 320, 240);
                    srv.store("course/" + lid + "/" + p + ".png", img);
                    pages.put(p + ".png", img);
                }
                ls.addProperty("zip", srv.store("course/lesson_" + lid + ".zip", zip(pages)));
                ls.addProperty("course_id", cid);
                ls.addProperty("sort", sort++);
                lessons.put(lid, ls);
            }
        }
        courseComments = list(seed, "course_comments");
        courseComments.forEach(cc -> cc.addProperty("create_time", ago(cc, now)));
        for (JsonObject g : list(seed, "ugc_categories")) {
            cats.put(i(g, "id"), merge(o("pid", 0), g));
            for (JsonObject c : list(g, "children")) cats.put(i(c, "id"), merge(o("pid", i(g, "id")), c));
        }
        for (JsonObject u : list(seed, "ugc_courses")) {
            int id = i(u, "id");
            nextUgc = Math.max(nextUgc, id + 1);
            JsonArray mats = new JsonArray();
            for (int k = 1; k <= i(u, "materials"); k++) mats.add(srv.store("ugc/" + id + "/m" + k + ".png", png("ugc" + id + "m" + k, 320, 240)));
            u.add("materials", mats);
            u.addProperty("cover", srv.store("ugc/" + id + "/cover.png", png("cover" + id, 200, 200)));
            u.addProperty("created", ago(u, now));
            u.addProperty("submitted", ago(u, now));
            for (JsonObject cm : list(u, "comments")) cm.addProperty("create_time", ago(cm, now));
            ugcZip(u);
            ugc.put(id, u);
        }
        for (JsonObject c : list(seed, "calls")) {
            Teacher t = acc.teacher(i(c, "tch_id"));
            long at = ago(c, now);
            nextCid = Math.max(nextCid, i(c, "cid"));
            JsonObject call = newCall(t, "seed-" + i(c, "cid"), i(c, "uid"), at);
            call.addProperty("begin", at - 60L * i(c, "minutes"));
            endCall(t, call, at);
            call.addProperty("comment_content", s(c, "comment"));
            call.addProperty("mark_status", s(c, "comment").isEmpty() ? 0 : 1);
        }
        reviews = list(seed, "reviews");
        int rid = 1;
        for (JsonObject rv : reviews) { rv.addProperty("id", rid++); rv.addProperty("create_time", ago(rv, now)); }
        for (JsonObject w : list(seed, "withdrawals")) withdrawal(acc.teacher(i(w, "tch_id")), d(w, "sum"), i(w, "state"), ago(w, now));
        for (JsonObject b : list(seed, "bills")) acc.teacher(i(b, "tch_id")).bill(s(b, "type"), d(b, "amount"), s(b, "description"), 0, "", ago(b, now));
        notices = new ArrayList<>();
        for (JsonObject n : list(seed, "notices")) {
            JsonObject nt = notice(i(n, "tch_id"), i(n, "type"), s(n, "title"), s(n, "content"), ago(n, now));
            nt.addProperty("content_type", i(n, "content_type"));
            nt.addProperty("url", "/web/notice?id=" + i(nt, "id"));
            if (i(n, "content_type") == 2) nt.addProperty("pic", srv.store("seed/notice_" + i(nt, "id") + ".png", png("notice" + i(nt, "id"), 320, 160)));
        }
        LocalDate today = LocalDate.now();
        for (JsonObject b : list(seed, "bookings")) {
            Teacher t = acc.teacher(i(b, "tch_id"));
            LocalDate day = today.plusDays(i(b, "day_offset"));
            t.schedule.computeIfAbsent(day.getDayOfWeek().getValue(), k -> new TreeSet<>()).add(i(b, "lsn_id"));
            bookings.put(t.id + ":" + openId(day, i(b, "lsn_id")), o("uid", i(b, "uid"), "status", 1));
        }
        for (JsonObject b : list(seed, "blocked")) {
            JsonObject st = acc.student(i(b, "uid"));
            acc.teacher(i(b, "tch_id")).blocked.put(i(b, "uid"), o("uid", i(b, "uid"), "u_from", i(st, "u_from"), "u_ucid", i(st, "uc_id")));
        }
    }

    static long ago(JsonObject o, long now) { return now - (long) (d(o, "days_ago") * 86400); }

    static <T> T found(T v, String what) {
        if (v == null) throw fail(1, "No such " + what);
        return v;
    }

    JsonObject notes(String name, Req r) {
        JsonObject n = seed.getAsJsonObject("notes").getAsJsonObject(name);
        return o("title", s(n, "title"), "notesdesc", r.base + s(n, "path"), "content", s(n, "content"));
    }

    static ZoneId zone(Req r) {
        try { return ZoneId.of(r.h("time-zone")); } catch (RuntimeException e) { return ZoneId.systemDefault(); }
    }

    // ---- platform courses ----

    int prevPercent(JsonObject c, Teacher t) {
        List<JsonObject> ls = list(c, "lessons");
        return ls.isEmpty() ? 0 : (int) (100 * ls.stream().filter(l -> t.previewed.contains(i(l, "lid"))).count() / ls.size());
    }

    Object courseSections(Req r) {
        JsonArray secs = new JsonArray(), cs = new JsonArray();
        for (JsonObject s : sections.values())
            secs.add(o("id", i(s, "id"), "name", s(s, "name"), "pic", r.url(s(s, "pic")), "is_check", i(s, "is_check"),
                    "apply_url", r.base + "/web/apply?section=" + i(s, "id")));
        for (JsonObject c : courses.values())
            cs.add(o("course_id", i(c, "course_id"), "title", s(c, "title"), "pic", r.url(s(c, "pic")), "level", s(c, "level"),
                    "tch_status", r.t.picked.contains(i(c, "course_id")) ? 1 : 0, "statistic", i(c, "statistic"),
                    "prev_percent", prevPercent(c, r.t), "need_hours", i(c, "need_hours")));
        return o("section", secs, "course", cs);
    }

    JsonObject lessonRow(JsonObject l, Teacher t, Req r) {
        int lid = i(l, "lid");
        List<String> prev = IntStream.rangeClosed(1, i(l, "pages")).mapToObj(p -> r.url("course/" + lid + "/" + p + ".png")).toList();
        return o("is_prev", t.previewed.contains(lid), "lid", lid, "title", s(l, "title"), "sort", i(l, "sort"), "pic", prev.isEmpty() ? "" : prev.get(0),
                "course_time", i(l, "course_time"), "file_sum", prev.size(), "file", r.url(s(l, "zip")), "file_prev", arr(prev));
    }

    List<JsonObject> courseCommentRows(int courseId, Req r) {
        return courseComments.stream().filter(c -> i(c, "course_id") == courseId).sorted(Comparator.comparingLong(c -> -l(c, "create_time")))
                .map(c -> merge(acc.stu(i(c, "uid"), r), o("create_time", l(c, "create_time"), "lesson_sort", String.valueOf(i(lessons.get(i(c, "lid")), "sort")),
                        "tch_name", s(c, "tch_name"), "content", s(c, "content"), "lesson_id", i(c, "lid")))).toList();
    }

    Object courseInfo(Req r) {
        JsonObject c = found(courses.get(r.needI("course_id")), "course");
        int id = i(c, "course_id");
        return o("course_id", id, "pic", r.url(s(c, "pic")), "statistic", String.valueOf(i(c, "statistic")), "title", s(c, "title"),
                "desc", s(c, "desc"), "level", s(c, "level"), "type", s(c, "type"), "status", r.t.picked.contains(id) ? 1 : 0,
                "lessons", arr(list(c, "lessons").stream().map(l -> lessonRow(lessons.get(i(l, "lid")), r.t, r)).toList()),
                "reviews", page(courseCommentRows(id, r), r, null));
    }

    Object courseReviews(Req r) {
        return page(courseCommentRows(i(found(courses.get(r.needI("course_id")), "course"), "course_id"), r), r, null);
    }

    Object courseLesson(Req r) {
        JsonObject l = found(lessons.get(r.needI("lid")), "lesson");
        JsonObject row = lessonRow(l, r.t, r);
        return o("lid", i(l, "lid"), "title", s(l, "title"), "sort", i(l, "sort"), "pic", s(row, "pic"), "course_time", i(l, "course_time"),
                "file", s(row, "file"), "msg", "");
    }

    Object pickCourse(Req r) {
        JsonObject c = found(courses.get(r.needI("course_id")), "course");
        if (r.t.picked.contains(i(c, "course_id"))) throw fail(1, "You already teach this course");
        if (i(sections.get(i(c, "section_id")), "is_check") != 1) throw fail(1, "Apply for this course's section first");
        r.t.picked.add(i(c, "course_id"));
        return arr(List.of(o("code", 0, "msg", "Course added")));
    }

    Object cancelCourse(Req r) {
        if (!r.t.picked.remove(r.needI("course_id"))) throw fail(1, "You do not teach this course");
        return new Msg("Course disabled");
    }

    Object previewLesson(Req r) {
        JsonObject l = found(lessons.get(r.needI("lid")), "lesson");
        r.t.previewed.add(i(l, "lid"));
        return o("lid", i(l, "lid"), "is_prev", true, "prev_percent", prevPercent(courses.get(i(l, "course_id")), r.t));
    }

    // ---- UGC courses ----

    Object ugcCategories(Req r) {
        JsonArray a = new JsonArray();
        for (JsonObject g : list(seed, "ugc_categories"))
            a.add(o("id", i(g, "id"), "name", s(g, "name"), "pid", 0, "creat_time", "", "children",
                    arr(list(g, "children").stream().map(c -> o("id", i(c, "id"), "name", s(c, "name"), "pid", i(g, "id"), "creat_time", "", "children", new JsonArray())).toList())));
        return a;
    }

    void ugcZip(JsonObject u) {
        Map<String, byte[]> m = new LinkedHashMap<>();
        int n = 1;
        for (JsonElement e : u.getAsJsonArray("materials")) {
            Blob b = srv.file(e.getAsString());
            if (b != null) m.put(n++ + (b.type().contains("png") ? ".png" : ".jpg"), b.data());
        }
        u.addProperty("zip", srv.store("ugc/course_" + i(u, "id") + "_" + rnd(3) + ".zip", zip(m)));
    }

    void ugcReview(JsonObject u) {
        if (i(u, "shstatus") == 0 && now() - l(u, "submitted") >= l(cfg, "review_seconds")) u.addProperty("shstatus", 1);
    }

    JsonObject ugcOf(Req r, boolean mine) {
        JsonObject u = ugc.get(r.needI(r.q.containsKey("lesson_id") ? "lesson_id" : "id"));
        if (u == null || u.has("deleted") || mine && i(u, "tch_id") != r.t.id) throw fail(1, "No such course");
        ugcReview(u);
        return u;
    }

    Object ugcAdd(Req r) {
        String title = r.need("title"), price = r.need("price");
        JsonObject cat = found(cats.get(r.needI("cat_id")), "category");
        if (!list(cat, "children").isEmpty()) throw fail(1, "Pick a sub-category");
        int total = r.needI("total_time");
        if (total <= 0 || total > 600) throw fail(1, "total_time must be 1 to 600 minutes");
        try { if (Double.parseDouble(price) < 0) throw new NumberFormatException(); } catch (NumberFormatException e) { throw fail(1, "price must be a number"); }
        JsonArray mats = new JsonArray();
        for (String m : r.p("materials").split(",")) if (!m.isBlank()) mats.add(acc.uploaded(m));
        if (mats.isEmpty()) throw fail(1, "Add the course materials");
        String cover = acc.uploaded(r.need("cover"));
        JsonObject u;
        boolean edit = r.i("lesson_id", 0) > 0;
        if (edit) u = ugcOf(r, true);
        else {
            u = o("id", nextUgc, "tch_id", r.t.id, "created", now(), "buy_status", 1, "buyers", new JsonArray(), "comments", new JsonArray());
            ugc.put(nextUgc++, u);
        }
        merge(u, o("title", title, "cat_id", i(cat, "id"), "total_time", total, "price", price, "pricetype", r.i("pricetype", 1),
                "description", r.p("description"), "materials", mats, "cover", cover, "shstatus", 0, "submitted", now()));
        ugcZip(u);
        return new Msg(edit ? "Course updated; it is under review" : "Course created; it is under review");
    }

    JsonArray urls(JsonObject u, Req r) {
        JsonArray a = new JsonArray();
        u.getAsJsonArray("materials").forEach(e -> a.add(r.url(e.getAsString())));
        return a;
    }

    Object ugcList(Req r) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject u : ugc.values()) {
            if (i(u, "tch_id") != r.t.id || u.has("deleted")) continue;
            ugcReview(u);
            rows.add(0, o("id", i(u, "id"), "timeslot", i(u, "total_time"), "price", s(u, "price"), "pricetype", i(u, "pricetype"),
                    "curnum", u.getAsJsonArray("buyers").size(), "shstatus", i(u, "shstatus"), "cover", r.url(s(u, "cover")), "file", urls(u, r),
                    "buy_status", i(u, "buy_status"), "title_en", s(u, "title"), "file_path", r.url(s(u, "zip"))));
        }
        return page(rows, r, notes("ugc", r));
    }

    List<JsonObject> buyers(JsonObject u, Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : u.getAsJsonArray("buyers")) {
            JsonObject st = acc.stu(e.getAsInt(), r);
            out.add(o("uid", i(st, "uid"), "u_from", i(st, "u_from"), "u_ucid", i(st, "u_ucid"), "nickname", s(st, "nickname"), "avatar", s(st, "avatar")));
        }
        return out;
    }

    Object ugcDetail(Req r) {
        JsonObject u = ugcOf(r, false), cat = cats.get(i(u, "cat_id")), parent = cats.get(i(cat, "pid"));
        Teacher t = acc.teacher(i(u, "tch_id"));
        String cover = r.url(s(u, "cover"));
        return o("id", i(u, "id"), "title", s(u, "title"), "cover", cover, "pid", i(cat, "pid"), "cat_id", i(u, "cat_id"), "tch_id", t.id,
                "price", s(u, "price"), "description", s(u, "description"), "pricetype", i(u, "pricetype"), "curnum", u.getAsJsonArray("buyers").size(),
                "shstatus", i(u, "shstatus"), "buylist", arr(buyers(u, r)), "pid_name", s(parent, "name"), "cat_name", s(cat, "name"),
                "file", urls(u, r), "nickname", t.nick(), "avatar", r.url(t.avatar), "totaltime", i(u, "total_time"), "buy_status", i(u, "buy_status"),
                "share", o("share_title", s(u, "title"), "share_url", r.base + "/web/ugc?id=" + i(u, "id"), "share_pic", cover, "share_content", s(u, "description")));
    }

    Object ugcSell(Req r) {
        JsonObject u = ugcOf(r, true);
        switch (r.needI("type")) {
            case 1 -> {
                if (i(u, "shstatus") != 1) throw fail(1, "The course has not been approved yet");
                u.addProperty("buy_status", 1);
                return new Msg("The course is on sale");
            }
            case 2 -> { u.addProperty("buy_status", 2); return new Msg("Sales stopped"); }
            case 3 -> { u.addProperty("deleted", true); return new Msg("Course deleted"); }
            default -> throw fail(1, "type must be 1 (sell), 2 (stop) or 3 (delete)");
        }
    }

    Object ugcBuyers(Req r) { return page(buyers(ugcOf(r, false), r), r, null); }

    Object ugcComments(Req r) {
        JsonObject u = ugcOf(r, false);
        List<JsonObject> rows = list(u, "comments").stream().sorted(Comparator.comparingLong(c -> -l(c, "create_time"))).map(c -> {
            JsonObject st = acc.stu(i(c, "uid"), r);
            return o("uid", i(c, "uid"), "create_time", l(c, "create_time"), "content", s(c, "content"), "nickname", s(st, "nickname"),
                    "avatar", s(st, "avatar"), "lesson_id", i(u, "id"));
        }).toList();
        return page(rows, r, null);
    }

    // ---- schedule and appointments ----

    static final DateTimeFormatter H12 = DateTimeFormatter.ofPattern("hh:mm", Locale.ROOT);

    static int openId(LocalDate day, int lsn) { return (int) (day.toEpochDay() * 100 + lsn); }

    LocalTime begin(JsonObject slot) { return LocalTime.parse(s(slot, "time")); }

    JsonObject item(JsonObject slot, boolean set) {
        LocalTime b = begin(slot);
        return o("has_set", set ? 1 : 0, "lsn_id", i(slot, "lsn_id"), "lsn_begin_period", H12.format(b),
                "lsn_end_period", H12.format(b.plusMinutes(i(slot, "minutes"))), "meridiem", b.getHour() < 12 ? "AM" : "PM");
    }

    int weekday(Req r) {
        int wd = r.needI("weekday");
        if (wd < 1 || wd > 7) throw fail(1, "weekday must be 1 (Monday) to 7 (Sunday)");
        return wd;
    }

    Object scheduleList(Req r) {
        JsonArray a = new JsonArray();
        for (int wd = 1; wd <= 7; wd++) {
            Set<Integer> set = r.t.schedule.getOrDefault(wd, new TreeSet<>());
            a.add(o("weekday", wd, "period", "", "lists", arr(slots.values().stream().filter(s -> set.contains(i(s, "lsn_id"))).map(s -> item(s, true)).toList())));
        }
        return a;
    }

    Object scheduleModel(Req r) {
        int wd = weekday(r);
        Set<Integer> set = r.t.schedule.getOrDefault(wd, new TreeSet<>());
        Map<String, JsonArray> byPeriod = new LinkedHashMap<>();
        for (JsonObject s : slots.values()) byPeriod.computeIfAbsent(s(s, "period"), k -> new JsonArray()).add(item(s, set.contains(i(s, "lsn_id"))));
        return arr(byPeriod.entrySet().stream().map(e -> o("weekday", wd, "period", e.getKey(), "lists", e.getValue())).toList());
    }

    Object scheduleSave(Req r) {
        int wd = weekday(r);
        List<Integer> ids = ids(r.p("lsn_ids"));
        for (int id : ids) found(slots.get(id), "lesson slot: " + id);
        r.t.schedule.put(wd, new TreeSet<>(ids));
        return new Msg("Schedule saved");
    }

    Object appointments(Req r) {
        Teacher t = r.t;
        ZoneId z = zone(r);
        int days = Math.max(1, Math.min(31, r.i("days", 7)));
        LocalDate today = LocalDate.now(z);
        JsonArray total = new JsonArray();
        for (int k = 0; k < days; k++) {
            LocalDate day = today.plusDays(k);
            JsonArray lists = new JsonArray();
            Set<Integer> set = t.schedule.getOrDefault(day.getDayOfWeek().getValue(), new TreeSet<>());
            for (JsonObject slot : slots.values().stream().filter(s -> set.contains(i(s, "lsn_id"))).sorted(Comparator.comparing(this::begin)).toList()) {
                int open = openId(day, i(slot, "lsn_id"));
                if (t.deletedOpens.contains(open)) continue;
                JsonObject b = bookings.get(t.id + ":" + open);
                long from = day.atTime(begin(slot)).atZone(z).toEpochSecond();
                JsonObject a = o("id", open, "tch_id", t.id, "lsn_begin_time", from, "lsn_end_time", from + 60L * i(slot, "minutes"),
                        "lsn_status", b == null ? 0 : i(b, "status"), "uid", 0, "u_from", 0, "u_ucid", 0, "ufrom", 0, "nickname", "", "avatar", "");
                if (b != null) {
                    JsonObject st = acc.stu(i(b, "uid"), r);
                    for (String f : List.of("uid", "nickname", "avatar", "u_from", "u_ucid", "ufrom")) a.add(f, st.get(f));
                }
                lists.add(a);
            }
            total.add(o("day", day.atStartOfDay(z).toEpochSecond(), "now_time", now(), "lists", lists));
        }
        boolean any = t.schedule.values().stream().anyMatch(s -> !s.isEmpty());
        return o("notice", notes("schedule", r), "have_lesson", any ? 1 : 0, "total_lists", total);
    }

    Object cancelSchedule(Req r) {
        Teacher t = r.t;
        int open = r.needI("lsn_open_id"), lsn = open % 100, type = r.needI("type");
        LocalDate day = LocalDate.ofEpochDay(open / 100);
        if (!t.schedule.getOrDefault(day.getDayOfWeek().getValue(), new TreeSet<>()).contains(lsn) || t.deletedOpens.contains(open))
            throw fail(1, "No such lesson slot");
        JsonObject b = bookings.get(t.id + ":" + open);
        boolean booked = b != null && i(b, "status") == 1;
        if (type == 1) {
            if (!booked) throw fail(1, "This slot has no booking to cancel");
            if (r.i("uid", i(b, "uid")) != i(b, "uid")) throw fail(1, "The booking belongs to another student");
            bookings.remove(t.id + ":" + open);
            String when = day + " " + s(item(slots.get(lsn), false), "lsn_begin_period") + " " + s(item(slots.get(lsn), false), "meridiem");
            notice(t.id, 1, "Lesson cancelled", "You cancelled the lesson with " + s(acc.stu(i(b, "uid"), r), "nickname") + " on " + when, now());
            return new Msg("Booking cancelled");
        }
        if (type == 2) {
            if (booked) throw fail(1, "This slot is booked; cancel the booking first");
            t.deletedOpens.add(open);
            return new Msg("Slot deleted");
        }
        throw fail(1, "type must be 1 (cancel) or 2 (delete)");
    }

    // ---- earnings ----

    Object balance(Req r) {
        Teacher t = r.t;
        return o("amount", money(60 * d(cfg, "call_price_per_minute")), "account", (float) t.balance(), "unadd_notice", s(cfg, "unadd_notice"),
                "account_check", t.withAccount.isEmpty() ? 0 : 1, "with_account", t.withAccount, "tch_type", t.tchType);
    }

    void withdrawal(Teacher t, double sum, int state, long at) {
        t.withdrawals.add(o("id", nextWithdraw++, "tch_id", t.id, "sum", sum, "check_uid", 0, "check_time", state == 0 ? 0 : at + 86400,
                "state", state, "rate", 1, "currency", s(cfg, "currency"), "create_time", at, "with_account", t.withAccount));
        t.bill("withdraw", -sum, "Withdrawal to " + t.withAccount, 0, "", at);
    }

    Object withdraw(Req r) {
        Teacher t = r.t;
        double amt;
        try { amt = Double.parseDouble(r.need("amount")); } catch (NumberFormatException e) { throw fail(1, "Enter an amount"); }
        if (t.withAccount.isEmpty()) throw fail(1, "Bind a payout account first");
        if (amt < d(cfg, "withdraw_min")) throw fail(1, "The least you can withdraw is " + money(d(cfg, "withdraw_min")));
        if (amt > t.balance() + 1e-9) throw fail(1, "The amount is more than your balance");
        withdrawal(t, amt, 0, now());
        return new Msg("Withdrawal requested");
    }

    Object withdrawals(Req r) {
        return page(r.t.withdrawals.stream().sorted(Comparator.comparingLong(w -> -l(w, "create_time"))).toList(), r, null);
    }

    Object bills(Req r) {
        int start = Math.max(0, r.i("start", 0)), rows = Math.max(1, Math.min(100, r.i("rows", 20)));
        List<JsonObject> all = r.t.bills.stream().sorted(Comparator.comparingLong(b -> -l(b, "create_time"))).toList();
        return arr(all.subList(Math.min(start, all.size()), Math.min(all.size(), start + rows)).stream().map(b ->
                o("type", s(b, "type"), "object_type", s(b, "object_type"), "to_type", s(b, "to_type"), "id", s(b, "id"),
                        "amount", money(d(b, "amount")), "create_time", l(b, "create_time"), "description", s(b, "description"),
                        "avatar_url", r.url(s(b, "avatar")), "avatar_uid", s(b, "avatar_uid"))).toList());
    }

    void checkCode(Teacher t, String mobile, String code) {
        String[] c = mobile != null ? t.codes.get(mobile)
                : t.codes.values().stream().filter(x -> x[0].equals(code)).findFirst().orElse(null);
        if (c == null || !c[0].equals(code) || Long.parseLong(c[1]) < now()) throw fail(1, "The verification code is wrong or expired");
        t.codes.values().remove(c);
    }

    Object sendCode(Req r) {
        String mobile = r.need("mobile").replaceAll("[\\s-]", "");
        if (!mobile.matches("\\+?\\d{6,15}")) throw fail(1, "Please enter a valid phone number");
        String code = String.format("%06d", RND.nextInt(1_000_000));
        r.t.codes.put(mobile, new String[]{code, String.valueOf(now() + 600)});
        System.out.println("[teacherapi] SMS code for " + mobile + ": " + code);
        return new Msg("Code " + code + " sent to " + mobile);
    }

    /** type 1 binds or replaces the account, 2 binds an Alipay phone (code needed), 3 changes a bound one. */
    Object bindAccount(Req r) {
        Teacher t = r.t;
        int type = r.needI("type");
        String account = r.need("account"), code = r.p("mobile_code");
        if (type == 2 && code.isEmpty()) throw fail(1, "Enter the verification code");
        if (!code.isEmpty()) checkCode(t, type == 2 ? account.replaceAll("[\\s-]", "") : null, code);
        if (type == 3 && t.withAccount.isEmpty()) throw fail(1, "No account is bound yet");
        if (type < 1 || type > 3) throw fail(1, "type must be 1, 2 or 3");
        t.withAccount = account;
        return new Msg("Account bound");
    }

    Object bindQpy(Req r) {
        String mobile = r.need("mobile").replaceAll("[\\s-]", "");
        checkCode(r.t, mobile, r.need("mobile_code"));
        r.t.mobile = mobile;
        r.t.qpyId = r.need("mobile");
        return new Msg("Account linked");
    }

    // ---- rankings ----

    Object rankings(Req r) {
        long since = now() - (r.i("type", 1) == 2 ? 7 : 1) * 86400L;   // day: the last 24 hours; week: the last 7 days
        List<JsonObject> rows = new ArrayList<>();
        for (Teacher t : acc.teachers.values()) {
            if (t.isExamine != 2 && t != r.t) continue;
            double min = 0, money = 0;
            for (JsonObject c : calls.values())
                if (i(c, "tch_id") == t.id && i(c, "status") == 1 && l(c, "create_time") > since) { min += i(c, "minutes"); money += d(c, "price"); }
            rows.add(o("tch_id", t.id, "uid", t.id, "avatar", r.url(t.avatar), "nickname", t.nick(), "total_minutes", min, "account", money,
                    "is_like", t.likers.contains(r.t.id) ? 1 : 0, "like_count", t.likers.size()));
        }
        rows.sort(Comparator.comparingDouble((JsonObject x) -> -d(x, "total_minutes")).thenComparingInt(x -> i(x, "tch_id")));
        for (int k = 0; k < rows.size(); k++) rows.get(k).addProperty("rank", k + 1);
        JsonObject p = page(rows, r, null), me = rows.stream().filter(x -> i(x, "tch_id") == r.t.id).findFirst().orElseThrow();
        return o("total", p.get("total"), "page", p.get("page"), "page_size", p.get("page_size"), "pages", p.get("pages"),
                "data", o("rank_list", p.get("data"), "myinfo", me), "tch_id", r.t.id);
    }

    /** The app sends the same call to like and to unlike, so a like toggles. */
    Object like(Req r) {
        Teacher to = acc.teacher(r.needI("to_id"));
        if (to == r.t) throw fail(1, "You cannot like yourself");
        if (to.likers.remove(r.t.id)) return new Msg("Like removed");
        to.likers.add(r.t.id);
        return new Msg("Liked");
    }

    // ---- calls ----

    JsonObject newCall(Teacher t, String room, int uid, long at) {
        JsonObject c = o("cid", nextCid, "tch_id", t.id, "uid", uid, "room_id", room, "begin", 0, "end", 0, "minutes", 0, "price", 0.0,
                "status", 0, "call_status", 0, "mark_status", 0, "comment_content", "", "type", 1, "create_time", at);
        calls.put(nextCid++, c);
        return c;
    }

    /**
     * The call service tells of each call: its id and its parties' call accounts, the tutor's
     * "ql_<tch_id>_<uc_id>" and the student's "<prefix>_<uid>_<uc_id>", whichever of them called.
     */
    Object serviceCall(Req r) {
        String id = r.need("call_id"), caller = r.need("caller"), callee = r.need("callee");
        for (Teacher t : acc.teachers.values()) {
            String mine = "ql_" + t.id + "_" + t.ucId, other = mine.equals(callee) ? caller : mine.equals(caller) ? callee : null;
            if (other == null) continue;
            String[] p = other.split("_");
            JsonObject st = p.length == 3 && p[1].matches("\\d{1,9}") ? acc.students.get(Integer.parseInt(p[1])) : null;
            if (st == null || !p[2].equals(String.valueOf(i(st, "uc_id")))) throw fail(1, "The other party is no student");
            JsonObject c = callByRoom(t, id);
            if (c == null || i(c, "status") != 0) newCall(t, id, i(st, "uid"), now());
            return new Msg("Call noted");
        }
        throw fail(1, "Neither party is a tutor");
    }

    JsonObject callByRoom(Teacher t, String room) {
        JsonObject found = null;
        for (JsonObject c : calls.values()) if (i(c, "tch_id") == t.id && s(c, "room_id").equals(room)) found = c;
        return found;
    }

    JsonObject myCall(Req r) {
        JsonObject c = calls.get(r.needI("cid"));
        if (c == null || i(c, "tch_id") != r.t.id) throw fail(1, "No such call");
        return c;
    }

    void endCall(Teacher t, JsonObject c, long at) {
        if (i(c, "status") != 0) return;
        long begin = l(c, "begin") > 0 ? l(c, "begin") : l(c, "create_time");
        int min = (int) Math.max(1, (at - begin + 59) / 60);
        double price = Math.round(min * d(cfg, "call_price_per_minute") * 100) / 100.0;
        // A call that began stays connected (call_status 1, which the app can review); one that never began was missed.
        merge(c, o("end", at, "minutes", min, "seconds", at - begin, "price", price, "status", 1, "call_status", l(c, "begin") > 0 ? 1 : 2));
        t.totalOnline += at - begin;
        JsonObject st = acc.students.get(i(c, "uid"));
        t.bill("call", price, "Call with " + s(st, "nickname"), i(c, "uid"), "seed/student_" + i(c, "uid") + ".png", at);
    }

    /** A call row. Its "minutes" holds the call's length in seconds, as the app shows it (history, review and report screens). */
    JsonObject chatItem(JsonObject c, Req r) {
        return merge(acc.stu(i(c, "uid"), r), o("id", i(c, "cid"), "cid", i(c, "cid"), "tch_id", i(c, "tch_id"), "minutes", l(c, "seconds"),
                "end_time", l(c, "end"), "room_id", s(c, "room_id"), "comment_content", s(c, "comment_content"), "type", i(c, "type"),
                "status", i(c, "status"), "price", (float) d(c, "price"), "call_status", i(c, "call_status"), "mark_status", i(c, "mark_status"),
                "create_time", l(c, "create_time")));
    }

    Object callLog(Req r) {
        String room = r.need("room_id");
        int type = r.i("type", 0);
        JsonObject c = callByRoom(r.t, room);
        if (c == null) throw fail(1, "No call with this id");
        if (type == 3 && l(c, "begin") == 0) c.addProperty("begin", now());
        callLogs.add(o("tch_id", r.t.id, "room_id", room, "type", type, "app_from", r.i("app_from", 0), "time", now()));
        return new Msg("Logged");
    }

    Object connectCall(Req r) {
        String id = r.need("justalkid");
        JsonObject c = callByRoom(r.t, id);
        if (c == null || i(c, "status") != 0) throw fail(1, "No open call with this id");
        if (l(c, "begin") == 0) c.addProperty("begin", now());
        c.addProperty("call_status", 1);
        return new Msg("Connected");
    }

    /** The call of this call-service id; a call still open ends now. */
    Object myCallId(Req r) {
        JsonObject c = callByRoom(r.t, r.need("justalkid"));
        if (c == null) throw fail(1, "No call found for this id");
        endCall(r.t, c, now());
        return o("cid", i(c, "cid"));
    }

    Object callInfo(Req r) {
        JsonObject c = myCall(r), st = acc.stu(i(c, "uid"), r);
        return o("amount", money(d(c, "price")), "minutes", l(c, "seconds"), "total_online", r.t.totalOnline, "star", String.valueOf(r.t.star),
                "prize", "0", "stu_nickname", s(st, "nickname"), "stu_avatar", s(st, "avatar"), "cid", i(c, "cid"));
    }

    Object call(Req r) { return chatItem(myCall(r), r); }

    Object calls(Req r) {
        return page(calls.values().stream().filter(c -> i(c, "tch_id") == r.t.id).sorted(Comparator.comparingLong(c -> -l(c, "create_time")))
                .map(c -> chatItem(c, r)).toList(), r, null);
    }

    Object callBegin(Req r) {
        JsonObject c = myCall(r);
        if (l(c, "begin") == 0) c.addProperty("begin", now());
        return o("seconds", now() - l(c, "begin"));
    }

    Object callEnd(Req r) {
        JsonObject c = myCall(r);
        endCall(r.t, c, now());
        return o("amount", money(d(c, "price")), "minutes", i(c, "minutes"), "total_online", r.t.totalOnline, "star", String.valueOf(r.t.star), "prize", "0");
    }

    Object callCancel(Req r) {
        JsonObject c = myCall(r);
        if (i(c, "status") != 0) throw fail(1, "The call has already ended");
        merge(c, o("status", 2, "call_status", 3, "end", now()));
        return new Msg("Call cancelled");
    }

    Object callTime(Req r) { return r.t.totalOnline; }

    Object evalCall(Req r) {
        JsonObject c = myCall(r);
        String content = r.need("content");
        if (i(c, "mark_status") == 1) throw fail(1000, "You have already reviewed this call");
        c.addProperty("comment_content", content);
        c.addProperty("mark_status", 1);
        return new Msg("Review saved");
    }

    // ---- reviews of teachers ----

    List<JsonObject> reviewRows(int tchId, Req r) {
        return reviews.stream().filter(v -> i(v, "tch_id") == tchId).sorted(Comparator.comparingLong(v -> -l(v, "create_time")))
                .map(v -> merge(acc.stu(i(v, "uid"), r), o("id", i(v, "id"), "cid", i(v, "cid"), "tch_id", tchId, "content", s(v, "content"),
                        "teach_star", d(v, "teach_star"), "connect_star", d(v, "connect_star"), "status", 1, "create_time", l(v, "create_time")))).toList();
    }

    Object reviews(Req r) { return page(reviewRows(r.t.id, r), r, null); }

    JsonObject teacherCommentPage(int tchId, Req r) {
        JsonObject p = page(reviewRows(tchId, r), r, null);
        p.addProperty("tch_id", tchId);
        return p;
    }

    Object teacherComments(Req r) { return teacherCommentPage(acc.teacher(r.needI("tch_id")).id, r); }

    Object viewTeacher(Req r) {
        Teacher t = acc.teacher(r.needI("view_tid"));
        JsonObject c = acc.countries.get(t.country);
        Set<Integer> sel = new HashSet<>(ids(t.tags));
        List<String> tags = new ArrayList<>();
        for (JsonObject g : list(seed, "tags")) for (JsonObject tg : list(g, "child")) if (sel.contains(i(tg, "id"))) tags.add(s(tg, "name"));
        JsonObject edu = has(t.x, "neweducation") ? t.x.getAsJsonObject("neweducation") : new JsonObject(),
                work = has(t.x, "newteach_experience") ? t.x.getAsJsonObject("newteach_experience") : null;
        return o("tch_id", t.id, "nickname", t.nick(), "avatar", r.url(t.avatar), "birthday", String.valueOf(t.birthday), "price", t.price,
                "is_online", t.isOnline, "sign", s(t.x, "sign"), "star", String.valueOf(t.star), "total_online", t.totalOnline, "sex", t.sex,
                "level_name", acc.level(t), "tags", arr(tags), "country", s(c, "full"), "country_en", s(c, "full"), "country_cn", s(c, "cn"),
                "notice", s(t.x, "notice"), "city", s(t.x, "city"), "province", s(t.x, "province"), "is_notice", s(t.x, "notice").isEmpty() ? 0 : 1,
                "teach_experience", work == null ? s(t.x, "teach_experience") : join(work, "job", "company", "summary"),
                "education", join(edu, "school", "major", "degree"), "interest", s(t.x, "interest"), "profile", s(t.x, "profile"),
                "video", r.url(t.video), "video_pic", r.url(t.videoPic), "pics", arr(t.pics.stream().map(r::url).toList()),
                "language", acc.languages(t), "is_collect", 0, "tch_comments", teacherCommentPage(t.id, r));
    }

    static String join(JsonObject o, String... keys) {
        return Arrays.stream(keys).map(k -> s(o, k)).filter(v -> !v.isEmpty()).collect(Collectors.joining(", "));
    }

    // ---- notices ----

    JsonObject notice(int tchId, int type, String title, String content, long at) {
        JsonObject n = o("id", nextNotice++, "tch_id", tchId, "type", type, "content_type", 1, "title", title, "content", content,
                "pic", "", "url", "", "is_book", type, "create_time", at);
        notices.add(n);
        return n;
    }

    JsonObject noticeRow(JsonObject n, Req r) {
        String url = s(n, "url");
        return o("title", s(n, "title"), "content", s(n, "content"), "pic", r.url(s(n, "pic")), "url", url.startsWith("/") ? r.base + url : url,
                "is_book", i(n, "is_book"), "create_time", l(n, "create_time"), "content_type", i(n, "content_type"));
    }

    List<JsonObject> noticesFor(Teacher t, int type, int contentType) {
        return notices.stream().filter(n -> (i(n, "tch_id") == 0 || i(n, "tch_id") == t.id) && i(n, "type") == type
                && (contentType == 0 || i(n, "content_type") == contentType)).sorted(Comparator.comparingLong(n -> -l(n, "create_time"))).toList();
    }

    Object notices(Req r) {
        return page(noticesFor(r.t, r.i("type", 0), r.i("content_type", 0)).stream().map(n -> noticeRow(n, r)).toList(), r, null);
    }

    Object lastActivity(Req r) {
        r.t.lastActivity = now();
        List<JsonObject> ns = noticesFor(r.t, 0, 2);   // the newest picture notice: the app shows content as the hub's news picture
        if (ns.isEmpty()) return o("content", "", "url", "", "create_time", now());
        JsonObject n = noticeRow(ns.get(0), r);
        return o("content", s(n, "pic"), "url", s(n, "url"), "create_time", l(n, "create_time"));
    }

    // ---- blocked students, feedback, reports ----

    Object blockedList(Req r) {
        return page(r.t.blocked.keySet().stream().map(uid -> {
            JsonObject st = acc.stu(uid, r);
            return o("tch_id", r.t.id, "uid", uid, "u_from", i(st, "u_from"), "u_ucid", i(st, "u_ucid"), "nickname", s(st, "nickname"), "avatar", s(st, "avatar"));
        }).toList(), r, null);
    }

    Object block(Req r) {
        int uid = r.needI("uid");
        acc.student(uid);
        switch (r.need("action")) {
            case "add" -> {
                if (r.t.blocked.containsKey(uid)) throw fail(1, "This student is already blocked");
                r.t.blocked.put(uid, o("uid", uid, "u_from", r.i("u_from", 0), "u_ucid", r.i("u_ucid", 0)));
                return new Msg("Student blocked");
            }
            case "cancel" -> {
                if (r.t.blocked.remove(uid) == null) throw fail(1, "This student is not blocked");
                return new Msg("Student unblocked");
            }
            default -> throw fail(1, "action must be add or cancel");
        }
    }

    Object isBlocked(Req r) { return o("is_blocked", r.t.blocked.containsKey(r.needI("uid")) ? 1 : 0); }

    Object feedback(Req r) {
        feedback.add(o("kind", "feedback", "tch_id", r.t.id, "content", r.need("content"), "pics", r.p("pics"), "create_time", now()));
        return new Msg("Thank you for your feedback");
    }

    Object report(Req r) {
        int type = r.needI("type");
        String cid = r.p("cid");
        if (cid.matches("\\d+") && !cid.equals("0") && calls.get(Integer.parseInt(cid)) == null) throw fail(1, "No such call: " + cid);
        feedback.add(o("kind", "report", "tch_id", r.t.id, "type", type, "cid", cid, "content", r.need("content"), "pics", r.p("pics"), "create_time", now()));
        return new Msg("Report received");
    }

    Object html5(Req r) {
        return o("sensitive_word", r.url("sensitive_words.txt"), "vip_agreement_url", r.base + "/teacher/agreement",
                "vip_help_url", r.base + "/web/help", "target_url", r.base + "/web/guide");
    }
}
