// Stand-in for the app's backend (the teacher API), which can't be had here: a small working server with state in memory.
// This file: HTTP on the JDK's HttpServer, the table of calls, the reply envelope, request parsing
// (query string, form body, multipart), the file store (POST /upload, GET /files/<key>), the web
// pages, the image-censor GET, and the small JSON helpers the other two files use.
package teacherapi;

import com.google.gson.*;
import com.sun.net.httpserver.*;

import java.io.*;
import java.net.*;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;
import java.util.zip.*;

public class TeacherApiServer {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final SecureRandom RND = new SecureRandom();
    static final int MAX_BODY = 64 << 20;

    interface H { Object go(Req r) throws Exception; }
    record Route(H h, boolean auth) {}
    record Msg(String text) {}                                   // code 0 with this msg and no data
    record Raw(int status, String type, byte[] body) {}          // a reply outside the envelope
    record Blob(String type, byte[] data) {}
    record Part(String filename, byte[] data) {}
    /** A failed call: a normal envelope with a non-zero code, or (token) an error_response. */
    static final class Fail extends RuntimeException {
        final int code; final boolean token;
        Fail(int code, String msg, boolean token) { super(msg, null, false, false); this.code = code; this.token = token; }
    }

    final int port;
    final Map<String, Route> routes = new HashMap<>();
    final Map<String, Blob> files = new ConcurrentHashMap<>();
    final Set<String> uploadTokens = ConcurrentHashMap.newKeySet();
    final Accounts acc;
    final Domain dom;
    private HttpServer http;
    private ExecutorService pool;
    boolean log;

    TeacherApiServer(int port) {
        this.port = port;
        JsonObject seed = loadSeed();
        acc = new Accounts(this, seed);
        dom = new Domain(this, acc, seed);
        Accounts a = acc;
        Domain d = dom;
        // Calls that need no token.
        on(false, a::login, "/teacher/login");
        on(false, a::thirdLogin, "/teacher/thirdlogin");
        on(false, a::register, "/teacher/regist");
        on(false, a::resetPassword, "/teacher/resetpassword");
        on(false, a::refreshToken, "/teacher_auth/refreshtoken");
        on(false, r -> o("server_time", now()), "/teacher/common");
        on(false, a::version, "/teacher/version");
        on(false, a::countries, "/teacher/country");
        on(false, a::languageNames, "/teacher/getlanguage");
        on(false, d::html5, "/web/html5");
        on(false, a::pushInfo, "/teacher/pushinfo");
        // The call service's own notice of each call (the app never sends a call's parties).
        on(false, d::serviceCall, "/callservice/call");
        // Account, state and profile.
        on(true, a::logout, "/teacher/logout");
        on(true, a::modifyPassword, "/teacher/modifypassword");
        on(true, a::setOnline, "/teacher/setonline");
        on(true, a::getOnline, "/teacher/gettchonline");
        on(true, a::isExamine, "/teacher/is_examine");
        on(true, a::isComplete, "/teacher/is_complete");
        on(true, a::show, "/teacher/show");
        on(true, a::edit, "/teacher/edit");
        on(true, d::viewTeacher, "/teacher/view_tch");
        on(true, a::addLanguage, "/teacher/addlanguage");
        on(true, a::changeLanguage, "/teacher/changelanguage");
        on(true, a::deleteLanguage, "/teacher/dellanguage");
        on(true, a::tags, "/teacher/gettchtags");
        on(true, a::preferences, "/teacher/getpreferences");
        on(true, a::priceLevels, "/teacher/price_level");
        on(true, a::setPrice, "/teacher/set_price");
        on(true, a::deletePics, "/teacher/deletepic");
        on(true, a::uploadVideo, "/teacher/uploadvideo");
        on(true, a::deleteVideo, "/teacher/delvideo");
        on(true, a::uploadImage, "/teacher/uploadavatar", "/teacher/uploadpic");
        on(true, a::uploadLog, "/teacher/uploadlog");
        on(true, a::qiniuToken, "/teacher/qiniutoken");
        on(true, a::tencentSign, "/teacher/tencentsign");
        on(true, a::coupon, "/teacher/coupon");
        on(true, a::studentUcId, "/teacher/getstuucid");
        // Courses and UGC courses.
        on(true, d::courseSections, "/teacher/course_section_list");
        on(true, d::courseInfo, "/teacher/courseinfo");
        on(true, d::courseReviews, "/teacher/coursereview");
        on(true, d::courseLesson, "/teacher/courselesson");
        on(true, d::pickCourse, "/teacher/pickcourse");
        on(true, d::cancelCourse, "/teacher/coursecancel");
        on(true, d::previewLesson, "/teacher/prevlesson");
        on(true, d::ugcCategories, "/teacher/lesscoursecategory");
        on(true, d::ugcAdd, "/teacher/lesscourseadd");
        on(true, d::ugcList, "/teacher/lesscourselist");
        on(true, d::ugcDetail, "/teacher/lesscoursedetail");
        on(true, d::ugcSell, "/teacher/lesscoursbuy");
        on(true, d::ugcBuyers, "/teacher/lesson_buy_list");
        on(true, d::ugcComments, "/teacher/lessoncomment");
        // Schedules and appointments.
        on(true, d::scheduleList, "/teacher/schedulelist");
        on(true, d::scheduleModel, "/teacher/schedule_modellist");
        on(true, d::scheduleSave, "/teacher/schedule_save");
        on(true, d::appointments, "/teacher/lesson_opened");
        on(true, d::cancelSchedule, "/teacher/cancelschedule");
        // Earnings.
        on(true, d::balance, "/teacher/getaccount");
        on(true, d::withdraw, "/teacher/withdraw");
        on(true, d::withdrawals, "/teacher/withdraw_cash");
        on(true, d::bills, "/teacher/bill");
        on(true, d::bindAccount, "/teacher/bindaccount");
        on(true, d::sendCode, "/teacher/sendcode");
        on(true, d::bindQpy, "/teacher/bindqpy");
        // Rankings, calls, reviews.
        on(true, d::rankings, "/teacher/ranking_list");
        on(true, d::like, "/teacher/like");
        on(true, d::callLog, "/teacher/callLog");
        on(true, d::connectCall, "/teacher/connectcall");
        on(true, d::myCallId, "/teacher/getmycallid");
        on(true, d::callInfo, "/teacher/getcallinfo");
        on(true, d::call, "/teacher/getcall");
        on(true, d::calls, "/teacher/calls");
        on(true, d::callBegin, "/teacher/callbegin");
        on(true, d::callEnd, "/teacher/callend");
        on(true, d::callCancel, "/teacher/callcancel");
        on(true, d::callTime, "/teacher/getcalltime");
        on(true, d::evalCall, "/teacher/tchevalcall");
        on(true, d::reviews, "/teacher/comments");
        on(true, d::teacherComments, "/user/tchcomments");
        // Notices, blocks, feedback, the rest.
        on(true, d::notices, "/teacher/sysmsgs");
        on(true, d::lastActivity, "/teacher/lastactivity");
        on(true, d::blockedList, "/teacher/blockedlist");
        on(true, d::block, "/teacher/blocked");
        on(true, d::isBlocked, "/teacher/isblocked");
        on(true, d::feedback, "/teacher/feedback");
        on(true, d::report, "/teacher/tchfeedback");
    }

    void on(boolean auth, H h, String... paths) { for (String p : paths) routes.put(p, new Route(h, auth)); }

    // ---- start / stop ----

    public static TeacherApiServer start(int port) {
        TeacherApiServer s = new TeacherApiServer(port);
        try {
            s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 64);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        s.pool = Executors.newFixedThreadPool(8, r -> { Thread t = new Thread(r, "teacherapi"); t.setDaemon(true); return t; });
        s.http.setExecutor(s.pool);
        s.http.createContext("/", s::handle);
        s.http.start();
        return s;
    }

    public void stop() {
        if (http != null) http.stop(0);
        if (pool != null) pool.shutdownNow();
    }

    public int port() { return http == null ? port : http.getAddress().getPort(); }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8088;
        TeacherApiServer s = start(port);
        s.log = true;
        System.out.println("teacher API stand-in on http://127.0.0.1:" + s.port());
        Thread.currentThread().join();
    }

    // ---- one exchange ----

    private void handle(HttpExchange ex) {
        try (ex) {
            Raw out;
            Req r = null;
            try {
                r = parse(ex);
                Route rt = routes.get(r.path);
                Object res;
                if (rt == null) res = other(r);
                else synchronized (this) {
                    if (rt.auth) r.t = acc.auth(r);
                    res = rt.h.go(r);
                }
                out = res instanceof Raw raw ? raw : envelope(res);
            } catch (Fail f) {
                out = json(200, f.token ? o("error_response", o("code", f.code, "msg", f.getMessage()))
                        : o("code", f.code, "msg", f.getMessage()));
            } catch (Exception e) {
                e.printStackTrace();
                out = json(500, o("code", 500, "msg", "Server error: " + e));
            }
            if (log) System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " -> " + out.status());
            byte[] body = "HEAD".equals(ex.getRequestMethod()) ? new byte[0] : out.body();
            if (out.type() != null) ex.getResponseHeaders().set("Content-Type", out.type());
            ex.sendResponseHeaders(out.status(), body.length == 0 ? -1 : body.length);
            if (body.length > 0) ex.getResponseBody().write(body);
        } catch (IOException e) {
            // the client went away
        }
    }

    static Raw envelope(Object res) {
        JsonObject e = o("code", 0, "msg", "ok");
        if (res instanceof Msg m) e.addProperty("msg", m.text());
        else if (res != null) e.add("data", j(res));
        return json(200, e);
    }

    static Raw json(int status, JsonElement e) {
        return new Raw(status, "application/json; charset=utf-8", GSON.toJson(e).getBytes(StandardCharsets.UTF_8));
    }

    /** Paths outside the table: the file store, uploads, the censor, web pages. */
    private Object other(Req r) {
        String m = r.ex.getRequestMethod(), p = r.path;
        if (p.equals("/upload") && m.equals("POST")) return upload(r);
        if (p.startsWith("/files/") && (m.equals("GET") || m.equals("HEAD"))) return serveFile(r, p.substring(7));
        if (p.equals("/image/censor")) return censor(r);
        if (m.equals("GET") && (p.startsWith("/web/") || p.equals("/user/about") || p.equals("/teacher/agreement")
                || p.equals("/teacher/platformmore"))) return page(r);
        return json(404, o("code", 404, "msg", "No such call: " + p));
    }

    private Req parse(HttpExchange ex) throws IOException {
        Req r = new Req(this, ex);
        form(ex.getRequestURI().getRawQuery(), r.q);
        byte[] body = ex.getRequestBody().readNBytes(MAX_BODY + 1);
        if (body.length > MAX_BODY) throw fail(413, "Body too large");
        String ct = r.h("Content-Type").toLowerCase(Locale.ROOT);
        if (ct.startsWith("multipart/")) multipart(body, r.h("Content-Type"), r);
        else if (ct.contains("x-www-form-urlencoded")) form(new String(body, StandardCharsets.UTF_8), r.q);
        String host = r.h("Host");
        r.base = "http://" + (host.matches("[A-Za-z0-9.:\\[\\]-]+") ? host : "127.0.0.1:" + port());
        return r;
    }

    /** Name/value pairs; the first of a repeated name wins, as BaseTask keeps the first. */
    static void form(String s, Map<String, String> m) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int e = kv.indexOf('=');
            m.putIfAbsent(dec(e < 0 ? kv : kv.substring(0, e)), e < 0 ? "" : dec(kv.substring(e + 1)));
        }
    }

    static String dec(String s) {
        try { return URLDecoder.decode(s, StandardCharsets.UTF_8); } catch (IllegalArgumentException e) { return s; }
    }

    private static final Pattern NAME = Pattern.compile("(?i)(?:^|;)\\s*name=\"([^\"]*)\""),
            FILENAME = Pattern.compile("(?i)filename=\"([^\"]*)\""), BOUNDARY = Pattern.compile("(?i)boundary=\"?([^\";]+)\"?");

    static void multipart(byte[] body, String contentType, Req r) {
        Matcher bm = BOUNDARY.matcher(contentType);
        if (!bm.find()) throw fail(400, "Multipart body without boundary");
        byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1), crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2;
            int next = indexOf(body, delim, start), hdrEnd = indexOf(body, crlf2, start);
            if (next < 0 || hdrEnd < 0 || hdrEnd > next) break;
            String hdr = new String(body, start, hdrEnd - start, StandardCharsets.UTF_8);
            String disp = hdr.lines().filter(l -> l.toLowerCase(Locale.ROOT).startsWith("content-disposition")).findFirst().orElse("");
            Matcher n = NAME.matcher(disp.substring(disp.indexOf(':') + 1)), f = FILENAME.matcher(disp);
            byte[] data = Arrays.copyOfRange(body, hdrEnd + 4, Math.max(hdrEnd + 4, next - 2));
            if (n.find()) {
                if (f.find()) r.files.putIfAbsent(n.group(1), new Part(f.group(1), data));
                else r.q.putIfAbsent(n.group(1), new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int k = 0; k < b.length; k++) if (a[i + k] != b[k]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- files ----

    String store(String key, byte[] data) {
        files.put(key, new Blob(mime(key), data));
        return key;
    }

    static String mime(String key) {
        String k = key.toLowerCase(Locale.ROOT);
        String ext = k.substring(k.lastIndexOf('.') + 1);
        return switch (ext) {
            case "png" -> "image/png";
            case "jpg", "jpeg" -> "image/jpeg";
            case "gif" -> "image/gif";
            case "webp" -> "image/webp";
            case "mp4" -> "video/mp4";
            case "zip" -> "application/zip";
            case "txt", "log" -> "text/plain; charset=utf-8";
            case "json" -> "application/json";
            default -> "application/octet-stream";
        };
    }

    /** A file URL or key back to its key: the part after /files/ of any of our URLs. */
    static String key(String v) {
        if (v == null) return "";
        v = v.trim();
        Matcher m = Pattern.compile("^https?://[^/]+/files/(.*)$").matcher(v);
        if (m.matches()) return dec(m.group(1).replaceAll("[?#].*$", ""));
        return v.startsWith("/files/") ? v.substring(7) : v;
    }

    private Object upload(Req r) {
        Part p = r.files.get("file");
        if (p == null) return json(400, o("error", "multipart part 'file' is missing"));
        String tok = r.p("token");
        if (!tok.isEmpty() && !uploadTokens.contains(tok)) return json(401, o("error", "invalid upload token"));
        String key = r.p("key");
        if (key.isEmpty()) key = "up/" + java.time.LocalDate.now() + "/" + rnd(8) + ext(p.filename());
        key = key.replaceAll("^/+", "");
        if (key.contains("..")) return json(400, o("error", "bad key"));
        store(key, p.data());
        return json(200, o("key", key, "hash", sha1(p.data()), "url", r.url(key)));
    }

    static String ext(String filename) {
        int i = filename == null ? -1 : filename.lastIndexOf('.');
        return i < 0 ? "" : filename.substring(i).toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9.]", "");
    }

    Blob file(String key) {
        Blob b = files.get(key);
        if (b == null && key.contains("_thumb.")) b = files.get(key.replace("_thumb.", "."));   // thumbnails are the image itself
        return b;
    }

    private Object serveFile(Req r, String key) {
        Blob b = file(key);
        if (b == null) return json(404, o("code", 404, "msg", "No such file: " + key));
        Matcher m = Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(r.h("Range"));
        r.ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
            int n = b.data().length;
            int from = m.group(1).isEmpty() ? Math.max(0, n - Integer.parseInt(m.group(2))) : Integer.parseInt(m.group(1));
            int to = m.group(1).isEmpty() || m.group(2).isEmpty() ? n - 1 : Math.min(n - 1, Integer.parseInt(m.group(2)));
            if (from >= n || from > to) return new Raw(416, b.type(), new byte[0]);
            r.ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + n);
            return new Raw(206, b.type(), Arrays.copyOfRange(b.data(), from, to + 1));
        }
        return new Raw(200, b.type(), b.data());
    }

    /** The image check: passes when the key names an image (ours must exist and look like one). */
    private Object censor(Req r) {
        String url = r.p("key");
        if (url.isEmpty()) return json(200, o("status", "0", "msg", "key is missing"));
        if (url.matches("^https?://[^/]+/files/.*") || !url.matches("^https?://.*")) {   // one of ours
            Blob b = file(key(url));
            if (b == null) return json(200, o("status", "0", "msg", "no such image"));
            if (!isImage(b.data())) return json(200, o("status", "0", "msg", "not an image"));
        }
        return json(200, o("status", "1", "msg", "pass"));
    }

    static boolean isImage(byte[] d) {
        return d.length > 4 && ((d[0] & 255) == 0x89 && d[1] == 'P' || (d[0] & 255) == 0xFF && (d[1] & 255) == 0xD8
                || d[0] == 'G' && d[1] == 'I' || d[0] == 'R' && d[1] == 'I');
    }

    private Object page(Req r) {
        String title = r.path.replaceAll("^.*/", "");
        StringBuilder sb = new StringBuilder("<!doctype html><html><head><meta charset=\"utf-8\"><title>")
                .append(esc(title)).append("</title></head><body><h1>").append(esc(title)).append("</h1>");
        r.q.forEach((k, v) -> sb.append("<p>").append(esc(k)).append(": ").append(esc(v)).append("</p>"));
        if (r.path.equals("/web/invite")) {   // the invite's share button: a link the app itself handles
            java.util.function.UnaryOperator<String> e = v -> URLEncoder.encode(v, StandardCharsets.UTF_8).replace("+", "%20");
            String link = "nicetalk://onclick_share?share_title=" + e.apply("Teach with me")
                    + "&share_content=" + e.apply("Sign up with my invite code " + r.p("code"))
                    + "&share_url=" + e.apply(r.base + "/web/invite?code=" + r.p("code"));
            sb.append("<p><a href=\"").append(esc(link)).append("\">Share</a></p>");
        }
        sb.append("<p>This page is served by the local teacher API stand-in.</p></body></html>");
        return new Raw(200, "text/html; charset=utf-8", sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }

    // ---- generated media: small PNGs and zips, made at run time ----

    static byte[] png(String seed, int w, int h) {
        int c1 = seed.hashCode() & 0x7F7F7F | 0x303030, c2 = c1 | 0x808080;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                int c = ((x + y) / 12) % 2 == 0 ? c1 : c2;
                raw.write(c >> 16 & 255); raw.write(c >> 8 & 255); raw.write(c & 255);
            }
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(z)) { raw.writeTo(d); } catch (IOException e) { throw new UncheckedIOException(e); }
        out.writeBytes(new byte[]{(byte) 137, 80, 78, 71, 13, 10, 26, 10});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(t);
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    static byte[] zip(Map<String, byte[]> entries) {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(bo)) {
            for (Map.Entry<String, byte[]> e : entries.entrySet()) {
                z.putNextEntry(new ZipEntry(e.getKey()));
                z.write(e.getValue());
                z.closeEntry();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bo.toByteArray();
    }

    // ---- seed ----

    static JsonObject loadSeed() {
        try (InputStream in = TeacherApiServer.class.getResourceAsStream("/teacherapi/seed.json")) {
            String text = in != null ? new String(in.readAllBytes(), StandardCharsets.UTF_8)
                    : Files.readString(Path.of("stubs/teacherapi/seed.json"));
            return JsonParser.parseString(text).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException("seed.json not found on the class path nor at stubs/teacherapi/seed.json", e);
        }
    }

    // ---- the request ----

    static final class Req {
        final TeacherApiServer srv;
        final HttpExchange ex;
        final String path;
        final Map<String, String> q = new LinkedHashMap<>();
        final Map<String, Part> files = new HashMap<>();
        String base;
        Accounts.Teacher t;

        Req(TeacherApiServer srv, HttpExchange ex) {
            this.srv = srv;
            this.ex = ex;
            String p = ex.getRequestURI().getPath();
            path = p.length() > 1 ? p.replaceAll("/+$", "") : p;
        }

        String p(String k) { String v = q.get(k); return v == null ? "" : v.trim(); }

        String need(String k) {
            String v = p(k);
            if (v.isEmpty()) throw fail(1, "Missing parameter: " + k);
            return v;
        }

        int i(String k, int def) {
            String v = p(k);
            if (v.isEmpty()) return def;
            try { return Integer.parseInt(v); } catch (NumberFormatException e) { throw fail(1, "Parameter " + k + " must be a whole number"); }
        }

        int needI(String k) { need(k); return i(k, 0); }

        String h(String k) { String v = ex.getRequestHeaders().getFirst(k); return v == null ? "" : v; }

        /** The URL of a stored key on the host this request came to; full URLs pass through. */
        String url(String key) {
            if (key == null || key.isEmpty()) return "";
            if (key.matches("^https?://.*")) return key;
            StringBuilder sb = new StringBuilder(base).append("/files");
            for (String seg : key.split("/")) sb.append('/').append(URLEncoder.encode(seg, StandardCharsets.UTF_8).replace("+", "%20"));
            return sb.toString();
        }
    }

    // ---- JSON and misc helpers ----

    static Fail fail(int code, String msg) { return new Fail(code, msg, false); }

    static Fail tokenFail(int code, String msg) { return new Fail(code, msg, true); }

    static JsonElement j(Object v) {
        return v == null ? JsonNull.INSTANCE : v instanceof JsonElement e ? e : GSON.toJsonTree(v);
    }

    static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) o.add((String) kv[i], j(kv[i + 1]));
        return o;
    }

    static JsonArray arr(Collection<?> c) {
        JsonArray a = new JsonArray();
        for (Object v : c) a.add(j(v));
        return a;
    }

    static JsonObject merge(JsonObject into, JsonObject from) {
        for (Map.Entry<String, JsonElement> e : from.entrySet()) into.add(e.getKey(), e.getValue());
        return into;
    }

    static boolean has(JsonObject o, String k) { return o != null && o.has(k) && !o.get(k).isJsonNull(); }

    static String s(JsonObject o, String k) { return has(o, k) ? (o.get(k).isJsonPrimitive() ? o.get(k).getAsString() : o.get(k).toString()) : ""; }

    static int i(JsonObject o, String k) { return has(o, k) ? o.get(k).getAsInt() : 0; }

    static long l(JsonObject o, String k) { return has(o, k) ? o.get(k).getAsLong() : 0; }

    static double d(JsonObject o, String k) { return has(o, k) ? o.get(k).getAsDouble() : 0; }

    static List<JsonObject> list(JsonObject seed, String k) {
        List<JsonObject> out = new ArrayList<>();
        if (has(seed, k)) for (JsonElement e : seed.getAsJsonArray(k)) out.add(e.getAsJsonObject());
        return out;
    }

    /** The LoadByPage shape: {code,msg,info,total,page,pages,page_size,data[]}, paged by page/page_size. */
    static JsonObject page(List<? extends JsonElement> all, Req r, JsonElement info) {
        int size = Math.max(1, Math.min(100, r.i("page_size", 10))), page = Math.max(1, r.i("page", 1));
        int pages = Math.max(1, (all.size() + size - 1) / size), from = Math.min(all.size(), (page - 1) * size);
        JsonObject p = o("code", 0, "msg", "ok", "total", all.size(), "page", page, "pages", pages, "page_size", size,
                "data", arr(all.subList(from, Math.min(all.size(), from + size))));
        if (info != null) p.add("info", info);
        return p;
    }

    static long now() { return System.currentTimeMillis() / 1000; }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static String digest(String alg, byte[] data) {
        try { return hex(MessageDigest.getInstance(alg).digest(data)); } catch (NoSuchAlgorithmException e) { throw new IllegalStateException(e); }
    }

    static String md5(String s) { return digest("MD5", s.getBytes(StandardCharsets.UTF_8)); }

    static String sha1(byte[] d) { return digest("SHA-1", d); }

    static String rnd(int bytes) { byte[] b = new byte[bytes]; RND.nextBytes(b); return hex(b); }

    static String money(double v) { return String.format(Locale.ROOT, "%.2f", v); }

    static List<Integer> ids(String csv) {
        List<Integer> out = new ArrayList<>();
        for (String s : csv.split(",")) {
            if (s.isBlank()) continue;
            try { out.add(Integer.parseInt(s.trim())); } catch (NumberFormatException e) { throw fail(1, "Not an id: " + s.trim()); }
        }
        return out;
    }
}
