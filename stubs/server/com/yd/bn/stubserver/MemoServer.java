/*
 * Stand-in for the app's cloud server (the real one cannot be had). Written from how the app
 * calls it (db_post_helper, UploadUtil, db_erp_saver, the activity_tongbu / recycleBin /
 * activiy_marcket screens, Activity_sys_set), not from the real server. Test code only: JDK
 * HttpServer plus fastjson, everything kept in memory, bound to 127.0.0.1.
 *
 * Wire format: POST BASE+endpoint with a JSON object body; some calls are GET/POST with the
 * fields as URL query parameters (uploads are multipart/form-data, file in field "file" or
 * "files"). Query and body fields are merged. Answers are {"code":"200","msg":...,"result":...};
 * the app tells success by msg (lists start with 查询成功, changes hold 成功, login starts with
 * 登陆成功, register with 注册成功). Every request but login/* must carry a tokenid this server
 * issued.
 *
 * Circles of the market come from circles.json (system property bn.circles, else
 * stubs/server/circles.json under the working directory, else /circles.json on the class path).
 *
 * Run: java -cp <classes>:fastjson.jar com.yd.bn.stubserver.MemoServer 18080
 */
package com.yd.bn.stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

/**
 * Serves an in-memory note backend over HTTP. handle turns each request into one flat map of
 * string fields plus at most one uploaded file. dispatch then picks an endpoint method by path
 * while holding the server's monitor, so all user state is touched by one thread at a time. Each
 * user owns categories, modes with ordered review steps, and notes; makePlan builds a note's
 * review plan from its mode's steps. A deleted id goes into a per-user tombstone set that the sync
 * endpoints report, and creating or saving under that id takes it out again. Endpoints return a
 * JSONObject, a raw String (circle items) or a byte array (the package), and handle maps each kind
 * to a status and content type.
 */
public class MemoServer {

    /** Notes, recycle-bin rows and circle items per page. */
    public static final int PAGE_SIZE = 20;

    /** Version answered by edition/edition_android; a client sending a lower edition is told 强制更新. */
    public volatile int edition = 2;

    /**
     * Only main sets this, so a server made with start() prints nothing per request.
     */
    private static boolean log = false;

    private final HttpServer http;
    /**
     * Used only for login, register and password reset; every other call finds its user through
     * usersByToken.
     */
    private final Map<String, User> usersByAccount = new HashMap<>();
    /**
     * Login, register and password reset each add a new token and never remove old ones, so every
     * token a user was given stays valid.
     */
    private final Map<String, User> usersByToken = new HashMap<>();
    /**
     * Keys are the names that upload() returns; handle serves the bytes back at /uploads/NAME
     * without asking for a token.
     */
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final List<JSONObject> circles;
    /**
     * Null until something is sent to upload_apk_android. While it is null, dispatch returns null
     * for apk_download and handle answers 404.
     */
    private byte[] apk;
    /**
     * These counters only grow and are shared by all users, so exe ids and note seq values are
     * unique across the whole server.
     */
    private int nextUserId = 1;
    private long nextExeId = 1;
    private long nextSeq = 1;
    private int nextUpload = 1;

    // ---------------------------------------------------------------- data kept per user

    static class User {
        String id, account, password, username;
        /**
         * Linked maps and sets keep insertion order, and the list endpoints return items in that
         * order; noteList, for example, pages notes in the order they were first saved.
         */
        final Map<String, Category> categories = new LinkedHashMap<>();
        final Map<String, Mode> modes = new LinkedHashMap<>();
        final Map<String, Note> notes = new LinkedHashMap<>();
        /**
         * Tombstones of ids removed for good. deletedIds and goneNoteIds report them, and creating
         * or saving under the same id removes the id again.
         */
        final LinkedHashSet<String> deletedCategories = new LinkedHashSet<>();
        final LinkedHashSet<String> deletedModes = new LinkedHashSet<>();
        final LinkedHashSet<String> deletedNotes = new LinkedHashSet<>();
    }

    static class Category {
        String id, name;
        /**
         * 1 marks the default category. seed, createCategory and deleteCategory together keep at
         * most one category at 1.
         */
        int ifMoRen;
        /**
         * Seconds since the epoch, as now() gives.
         */
        long creatTime;
    }

    static class Mode {
        String id, name;
        /**
         * 1 marks the default mode, kept to at most one in the same way as Category.ifMoRen.
         */
        int status;
        final List<Step> steps = new ArrayList<>();
    }

    static class Step {
        String id, unit;
        /**
         * frequency is the step's 1-based position, and addStep keeps the steps sorted by it.
         * intTime counts units of unit, which unitSeconds turns into seconds.
         */
        int frequency, intTime;
    }

    static class Note {
        /**
         * collect starts at "1"; noteList treats any value starting with "2" as a favourite.
         */
        String id, title, content, idCategory, idMode, collect = "1", noteSign;
        /**
         * createTime is in seconds. seq is set once, from a server-wide counter, when the note is
         * first saved.
         */
        long createTime, seq;
        /**
         * A recycled note stays in User.notes so that recycleNote can restore it; the list, detail
         * and plan endpoints still find it by id.
         */
        boolean recycled;
        final List<Exe> plan = new ArrayList<>();
    }

    static class Exe {
        /**
         * id is unique across the server. exeTime and updateTime are in seconds. status starts at
         * 1 and is changed only by updateStatus.
         */
        long id, exeTime, updateTime;
        int frequency, status;
    }

    // ---------------------------------------------------------------- start / stop

    private MemoServer(int port) throws IOException {
        // Circles are read once, before the port is bound; later edits to the file are not seen.
        circles = loadCircles();
        // Listens on loopback only. Port 0 lets the system choose a free port, which port() then
        // reports.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // One context catches every path; handle does the routing itself.
        http.createContext("/", this::handle);
        // Four daemon threads read requests in parallel, but dispatch runs under the monitor, so
        // endpoint work is serialised. Daemon threads do not keep the JVM alive.
        http.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "MemoServer");
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    public static MemoServer start(int port) {
        try {
            return new MemoServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("MemoServer cannot listen on port " + port, e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String base() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /**
     * Stops with no grace delay, then interrupts the pool. The cast holds because the constructor
     * installed a fixed thread pool.
     */
    public void stop() {
        http.stop(0);
        ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
    }

    public void setEdition(int edition) {
        // edition is volatile, so a value set here from another thread is seen by the next
        // editionCheck on a server thread.
        this.edition = edition;
    }

    public static void main(String[] args) throws Exception {
        log = true;
        // The port comes from the first argument, or is 18080 when there is none; a non-numeric
        // argument throws NumberFormatException.
        MemoServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("MemoServer listening on " + s.base());
        // Joining the current thread never returns, which keeps the process alive; the server
        // threads are daemons and would not.
        Thread.currentThread().join();
    }

    private static List<JSONObject> loadCircles() {
        List<JSONObject> list = new ArrayList<>();
        String text = null;
        try {
            // The system property overrides the default path; a relative path resolves against the
            // working directory.
            File f = new File(System.getProperty("bn.circles", "stubs/server/circles.json"));
            if (f.isFile()) {
                text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
            } else {
                // The class-path copy is used only when no file exists at that path.
                InputStream in = MemoServer.class.getResourceAsStream("/circles.json");
                if (in != null) {
                    text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                    in.close();
                }
            }
        } catch (IOException e) {
            // A read error leaves text null, so the market starts empty, the same as when no file
            // is found.
            System.err.println("MemoServer: circles.json unreadable: " + e);
        }
        if (text == null) {
            System.err.println("MemoServer: circles.json not found, the market has no circles");
            return list;
        }
        // The text must be an object with a "circles" array. Otherwise parsing or the loop throws,
        // and start() fails, since it catches only IOException.
        JSONArray arr = JSON.parseObject(text).getJSONArray("circles");
        for (int i = 0; i < arr.size(); i++) {
            list.add(arr.getJSONObject(i));
        }
        return list;
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private void handle(HttpExchange ex) throws IOException {
        try {
            // Leading and trailing slashes are stripped, so "/note/note_detail/" and
            // "note/note_detail" both match the keys in dispatch.
            String path = ex.getRequestURI().getPath().replaceAll("^/+", "").replaceAll("/+$", "");
            // File downloads are answered before the token check and before the body is read.
            if (path.startsWith("uploads/")) {
                byte[] data;
                synchronized (this) {
                    data = uploads.get(path.substring("uploads/".length()));
                }
                if (data == null) {
                    send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    // The type is guessed from the extension that upload() kept or added; an
                    // unknown one is sent as application/octet-stream.
                    String type = URLConnection.guessContentTypeFromName(path);
                    send(ex, 200, type == null ? "application/octet-stream" : type, data);
                }
                return;
            }
            Map<String, String> p = new HashMap<>();
            // Query fields go into the map first, so a body field with the same name overwrites
            // the query value.
            readQuery(ex.getRequestURI().getRawQuery(), p);
            byte[] body = ex.getRequestBody().readAllBytes();
            // String.valueOf turns a missing header into "null", so the startsWith test below
            // needs no null check.
            String ctype = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            Part file = null;
            if (ctype.toLowerCase().startsWith("multipart/form-data")) {
                file = readMultipart(body, ctype, p);
            } else if (body.length > 0) {
                String text = new String(body, StandardCharsets.UTF_8).trim();
                // A body starting with { is read as a JSON object: nested values become their JSON
                // text and null becomes "". Any other body is parsed like a query string.
                if (text.startsWith("{")) {
                    JSONObject o = JSON.parseObject(text);
                    for (String k : o.keySet()) {
                        Object v = o.get(k);
                        p.put(k, v == null ? "" : v.toString());
                    }
                } else {
                    readQuery(text, p);
                }
            }
            Object answer;
            // Every endpoint runs under this lock, so the plain HashMaps and counters need no
            // other guarding.
            synchronized (this) {
                answer = dispatch(path, p, file);
            }
            if (log) {
                // The log line shows a byte answer by its length and cuts any other answer to 300
                // characters.
                String shown = answer instanceof byte[] ? ((byte[]) answer).length + " bytes" : String.valueOf(answer);
                System.out.println(ex.getRequestMethod() + " /" + path + " " + p.keySet() + " -> "
                        + (shown.length() > 300 ? shown.substring(0, 300) + "..." : shown));
            }
            if (answer == null) {
                send(ex, 404, "application/json; charset=utf-8",
                        "{\"code\":\"404\",\"msg\":\"没有这个文件\"}".getBytes(StandardCharsets.UTF_8));
            } else if (answer instanceof byte[]) {
                // dispatch returns a byte array only for the stored package.
                send(ex, 200, "application/vnd.android.package-archive", (byte[]) answer);
            } else {
                // a refused download must not be saved as the package, so it gets an error status
                boolean notFound = path.equals("upload/apk_download")
                        || (answer instanceof JSONObject && "404".equals(((JSONObject) answer).getString("code")));
                // The path test applies to any JSON answer. For example, apk_download with an
                // unknown token gets the 401 JSON body but HTTP status 404. The unknown-endpoint
                // answer, whose code is "404", is also sent as 404.
                int status = notFound ? 404 : 200;
                // circleItems already returns JSON text, which is sent unchanged; every other
                // answer is serialised by fastjson.
                byte[] out = (answer instanceof String ? (String) answer : JSON.toJSONString(answer))
                        .getBytes(StandardCharsets.UTF_8);
                send(ex, status, "application/json; charset=utf-8", out);
            }
        } catch (Exception e) {
            // Any exception, such as bad JSON or an odd multipart body, becomes a 500 whose msg is
            // the exception text, quoted by fastjson.
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8",
                    ("{\"code\":\"500\",\"msg\":" + JSON.toJSONString("服务器出错: " + e) + "}").getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // For HttpServer, a length of -1 means no body, while 0 would mean a chunked body; an
        // empty answer therefore gets -1.
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        OutputStream out = ex.getResponseBody();
        out.write(data);
        out.close();
    }

    /**
     * Later pairs overwrite earlier ones with the same key, and a pair with no = gets the value
     * "". For example, "a=1&b&a=2" gives a=2 and b="".
     */
    private static void readQuery(String raw, Map<String, String> p) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    static class Part {
        String field, fileName;
        byte[] data;
    }

    /** Text parts go into p; returns the first part that carries a file name. */
    private static Part readMultipart(byte[] body, String ctype, Map<String, String> p) {
        // For example, multipart/form-data; boundary="xyz" gives xyz. If there is no boundary
        // parameter, the regex leaves the whole header unchanged, no delimiter is found, and the
        // method returns null.
        String boundary = ctype.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1");
        // ISO-8859-1 maps each char to one byte, so the delimiter matches the raw body bytes.
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        Part file = null;
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            // A delimiter followed by -- closes the body.
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            // Skips the CRLF that follows each delimiter.
            start += 2;
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            // The part's data ends before the CRLF that precedes the next delimiter.
            int end = next - 2;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            // A part with no blank line before the next delimiter stops the scan; fields and any
            // file read so far are kept.
            if (headEnd < 0 || headEnd > end) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            String name = head.replaceAll("(?is).*\\bname=\"([^\"]*)\".*", "$1");
            // Math.max keeps the copy range from going negative when a part's data is empty.
            byte[] data = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, end));
            if (head.contains("filename=")) {
                // Only the first file part is kept. Later file parts are dropped and do not go
                // into p either.
                if (file == null) {
                    file = new Part();
                    file.field = name;
                    file.fileName = head.replaceAll("(?is).*filename=\"([^\"]*)\".*", "$1");
                    file.data = data;
                }
            } else {
                // A text part overwrites any query field with the same name.
                p.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
        return file;
    }

    /**
     * Searches byte by byte from from and returns -1 when the needle is longer than what is left.
     */
    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- answers

    private static JSONObject answer(String code, String msg, Object result) {
        // The true flag keeps insertion order, so code, msg and result are written in that order.
        // result is left out when null, as for an unknown note in noteDetail.
        JSONObject o = new JSONObject(true);
        o.put("code", code);
        o.put("msg", msg);
        if (result != null) o.put("result", result);
        return o;
    }

    private static JSONObject ok(String msg, Object result) {
        return answer("200", msg, result);
    }

    private static JSONObject fail(String msg) {
        return answer("400", msg, null);
    }

    /**
     * Takes key/value pairs in order and keeps that order in the JSON.
     */
    private static JSONObject row(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    /**
     * A missing field and a blank one both come back as "", so every endpoint treats them alike.
     */
    private static String s(Map<String, String> p, String k) {
        String v = p.get(k);
        return v == null ? "" : v.trim();
    }

    /**
     * Any page below 1 becomes 1, for example 0 or -3, and so does a value that is not a number,
     * such as "abc".
     */
    private static int page(Map<String, String> p) {
        try {
            return Math.max(1, Integer.parseInt(s(p, "page")));
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    /**
     * With 45 rows, page 2 is rows 20–39, page 3 is rows 40–44 and page 4 is empty. The result is
     * a new list, so later changes to all do not show through it.
     */
    private static <T> List<T> pageOf(List<T> all, int page) {
        int from = (page - 1) * PAGE_SIZE;
        if (from >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + PAGE_SIZE)));
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String fmt(long seconds, String pattern) {
        // A new formatter on each call, in the JVM's default time zone.
        return new SimpleDateFormat(pattern).format(new Date(seconds * 1000));
    }

    private static String guid() {
        return UUID.randomUUID().toString();
    }

    // ---------------------------------------------------------------- endpoints

    private Object dispatch(String path, Map<String, String> p, Part file) {
        // Only these three paths work without a token.
        switch (path) {
            case "login/login": return login(p);
            case "login/register": return register(p);
            case "login/retrieve_password": return retrievePassword(p);
        }
        User u = usersByToken.get(s(p, "tokenid"));
        if (u == null) {
            // The code is 401 in the body, but handle sends it with HTTP status 200.
            return answer("401", "登录已失效,请重新登录", null);
        }
        switch (path) {
            case "category/category_list": return categoryList(u);
            case "updatecategory/create_category": return createCategory(u, p);
            case "updatecategory/update_category": return updateCategory(u, p);
            case "updatecategory/delete_category": return deleteCategory(u, p);
            case "modelist/mode_list": return modeList(u);
            case "modelist/mode_delete_list_id": return deletedIds(u);
            case "modedetaillist/mode_detail_setting": return modeDetail(u, p);
            case "updatemode/create_mode": return createMode(u, p);
            case "updatemode/create_mode_exe": return createModeExe(u, p);
            case "updatemode/update_mode": return updateMode(u, p);
            case "updatemode/delete_mode": return deleteMode(u, p);
            case "updatemode/update_mode_exe": return updateNoteMode(u, p);
            case "updatenote/create_note_new": return saveNote(u, p);
            case "note/note_list_all":
            case "note/uplode_list": return noteList(u, p);
            case "note/note_id_list": return goneNoteIds(u);
            case "note/note_detail": return noteDetail(u, p);
            case "updatenote/select_exereview": return selectPlan(u, p);
            case "updatenote/update_status": return updateStatus(u, p);
            case "updatenote/update_collect": return updateCollect(u, p);
            case "updatenote/recycle_note": return recycleNote(u, p);
            case "updatenote/delete_note": return deleteNote(u, p);
            case "updatenote/recycle_clear": return recycleClear(u);
            case "note/recycle_list": return recycleList(u, p);
            case "circle/circle_list": return circleList();
            case "circle/id_circle_list": return circleItems(u, p);
            case "category/store_category_list": return storeCategories(u);
            case "edition/edition_android": return editionCheck(p);
            case "upload/upload_image_android": return upload(file, false);
            case "upload/upload_apk_android": return upload(file, true);
            // Null until a package is uploaded; handle turns that into a 404.
            case "upload/apk_download": return apk;
        }
        // Because the code is "404", handle also sends this answer with HTTP status 404.
        return answer("404", "接口不存在: " + path, null);
    }

    // ---- login

    private Object login(Map<String, String> p) {
        User u = usersByAccount.get(s(p, "account"));
        // An unknown account and a wrong password get the same failure message.
        if (u == null || !u.password.equals(s(p, "password"))) {
            return fail("账号或密码错误");
        }
        return ok("登陆成功", row("tokenid", issueToken(u), "username", u.username, "id", u.id));
    }

    private Object register(Map<String, String> p) {
        String account = s(p, "account");
        if (account.isEmpty() || s(p, "password").isEmpty()) {
            return fail("账号和密码不能为空");
        }
        if (usersByAccount.containsKey(account)) {
            return fail("账号已存在");
        }
        User u = new User();
        // User ids are "1", "2" and so on, in order of registration.
        u.id = String.valueOf(nextUserId++);
        u.account = account;
        u.password = s(p, "password");
        // A blank username falls back to the account name.
        u.username = s(p, "username").isEmpty() ? account : s(p, "username");
        seed(u);
        usersByAccount.put(account, u);
        String token = issueToken(u);
        JSONObject o = ok("注册成功", row("tokenid", token, "username", u.username, "id", u.id));
        // The same token appears both inside result and at the top level of the answer.
        o.put("tokenid", token);
        return o;
    }

    private Object retrievePassword(Map<String, String> p) {
        User u = usersByAccount.get(s(p, "account"));
        if (u == null) {
            return fail("账号不存在");
        }
        if (s(p, "password").isEmpty()) {
            return fail("密码不能为空");
        }
        // Sets the new password for the named account and logs it in with a fresh token.
        u.password = s(p, "password");
        return ok("密码修改成功", row("tokenid", issueToken(u), "username", u.username, "id", u.id));
    }

    private String issueToken(User u) {
        // A random UUID with the dashes removed: 32 hex characters.
        String token = UUID.randomUUID().toString().replace("-", "");
        usersByToken.put(token, u);
        return token;
    }

    /** A new account starts as the app's own db_creater.INI_data seeds a new install. */
    private void seed(User u) {
        Category c = new Category();
        c.id = guid();
        c.name = "默认分类";
        c.ifMoRen = 1;
        c.creatTime = now();
        u.categories.put(c.id, c);
        // Steps are (interval, unit) pairs. This mode gets 13 steps, from 30 minutes up to 1 year,
        // and status 1 makes it the new user's default mode.
        seedMode(u, "艾宾浩斯复习模式", 1, new Object[]{30, "minute", 1, "day", 1, "day", 2, "day", 3, "day",
                5, "day", 8, "day", 15, "day", 1, "month", 2, "month", 4, "month", 8, "month", 1, "year"});
        // A mode with no steps gives its notes an empty review plan.
        seedMode(u, "无提醒模式", 0, new Object[]{});
        seedMode(u, "记忆学习：英语", 0, new Object[]{1, "day", 2, "day", 4, "day", 8, "day", 15, "day",
                30, "day", 60, "day", 180, "day", 360, "day"});
        seedMode(u, "结构学习：知识", 0, new Object[]{1, "day", 2, "day", 7, "day", 14, "day", 30, "day",
                60, "day", 180, "day", 360, "day", 540, "day", 720, "day"});
    }

    private void seedMode(User u, String name, int status, Object[] steps) {
        Mode m = new Mode();
        m.id = guid();
        m.name = name;
        m.status = status;
        for (int i = 0; i < steps.length; i += 2) {
            // The pair index gives the frequency: the first pair becomes frequency 1, the second
            // frequency 2.
            addStep(m, i / 2 + 1, (Integer) steps[i], (String) steps[i + 1]);
        }
        u.modes.put(m.id, m);
    }

    private static void addStep(Mode m, int frequency, int intTime, String unit) {
        Step st = new Step();
        st.id = guid();
        st.frequency = frequency;
        st.intTime = intTime;
        st.unit = unit;
        m.steps.add(st);
        // Sorting after every add keeps steps in frequency order even when createModeExe adds a
        // high frequency first. The sort is stable, so equal frequencies keep their insertion
        // order.
        m.steps.sort(Comparator.comparingInt(x -> x.frequency));
    }

    // ---- categories

    private Object categoryList(User u) {
        JSONArray arr = new JSONArray();
        for (Category c : u.categories.values()) {
            arr.add(row("id", c.id, "name", c.name, "if_moRen", c.ifMoRen,
                    "creat_time", fmt(c.creatTime, "yyyy-MM-dd HH:mm:ss")));
        }
        return ok("查询成功", arr);
    }

    private static boolean hasDefaultCategory(User u) {
        for (Category c : u.categories.values()) if (c.ifMoRen == 1) return true;
        return false;
    }

    private Object createCategory(User u, Map<String, String> p) {
        if (s(p, "name").isEmpty()) return fail("分类名称不能为空");
        // The client's id is reused when given. Posting an existing id only renames the category;
        // its default flag and creation time stay.
        String id = s(p, "id").isEmpty() ? guid() : s(p, "id");
        Category c = u.categories.get(id);
        if (c == null) {
            c = new Category();
            c.id = id;
            c.creatTime = now();
            // State "1" asks for default, which is given only when no default exists yet;
            // otherwise the new category gets 0.
            c.ifMoRen = "1".equals(s(p, "state")) && !hasDefaultCategory(u) ? 1 : 0;
            u.categories.put(id, c);
        }
        c.name = s(p, "name");
        // Taking the id out of the tombstones stops sync from reporting it as deleted.
        u.deletedCategories.remove(id);
        return ok("添加成功", row("id", id));
    }

    private Object updateCategory(User u, Map<String, String> p) {
        Category c = u.categories.get(s(p, "category_id"));
        if (c == null) return fail("分类不存在");
        if (s(p, "name").isEmpty()) return fail("分类名称不能为空");
        c.name = s(p, "name");
        return ok("修改成功", row("id", c.id, "name", c.name));
    }

    /** state 1 deletes the category, state 2 makes it the default one. */
    private Object deleteCategory(User u, Map<String, String> p) {
        Category c = u.categories.get(s(p, "category_id"));
        if (c == null) return fail("分类不存在");
        if ("2".equals(s(p, "state"))) {
            // Exactly one category ends up as default. Any state other than "2", including none,
            // takes the delete branch below.
            for (Category o : u.categories.values()) o.ifMoRen = o == c ? 1 : 0;
            return ok("设置默认成功", row("id", c.id));
        }
        // Notes in a deleted category keep its id in idCategory.
        if (c.ifMoRen == 1) return fail("默认分类不能删除");
        u.categories.remove(c.id);
        u.deletedCategories.add(c.id);
        return ok("删除成功", row("id", c.id));
    }

    private Object storeCategories(User u) {
        // Same data as categoryList, under the keys the store screen reads.
        JSONArray arr = new JSONArray();
        for (Category c : u.categories.values()) {
            arr.add(row("id", c.id, "store_category", c.name, "creat_time", fmt(c.creatTime, "yyyy-MM-dd HH:mm:ss")));
        }
        return ok("查询成功", arr);
    }

    // ---- modes

    private Object modeList(User u) {
        JSONArray arr = new JSONArray();
        for (Mode m : u.modes.values()) {
            arr.add(row("id", m.id, "name", m.name, "status", m.status));
        }
        return ok("查询成功", arr);
    }

    private Object deletedIds(User u) {
        // Only category and mode tombstones are reported here; note ids come from goneNoteIds.
        JSONArray cats = new JSONArray();
        for (String id : u.deletedCategories) cats.add(row("id", id));
        JSONArray modes = new JSONArray();
        for (String id : u.deletedModes) modes.add(row("id", id));
        return ok("查询成功", row("delete_category", cats, "delete_mode", modes));
    }

    private Object modeDetail(User u, Map<String, String> p) {
        Mode m = u.modes.get(s(p, "id"));
        if (m == null) return fail("模式不存在");
        JSONArray arr = new JSONArray();
        // The steps are listed in frequency order, as addStep keeps them.
        for (Step st : m.steps) {
            arr.add(row("id", st.id, "frequency", st.frequency, "int_time", st.intTime, "unit", st.unit));
        }
        return ok("查询成功", row("id", m.id, "name", m.name, "status", m.status, "detail", arr));
    }

    private static boolean hasDefaultMode(User u) {
        for (Mode m : u.modes.values()) if (m.status == 1) return true;
        return false;
    }

    /** Creates (or re-creates, dropping its steps) a mode under the client's id. */
    private Object createMode(User u, Map<String, String> p) {
        if (s(p, "name").isEmpty()) return fail("模式名称不能为空");
        // Same id rule as createCategory: a client id is reused, a blank one gets a new UUID.
        String id = s(p, "id").isEmpty() ? guid() : s(p, "id");
        Mode m = u.modes.get(id);
        if (m == null) {
            m = new Mode();
            m.id = id;
            m.status = "1".equals(s(p, "state")) && !hasDefaultMode(u) ? 1 : 0;
            u.modes.put(id, m);
        }
        m.name = s(p, "name");
        // Clearing the steps lets the client resend them through createModeExe. Notes planned
        // earlier keep their old plans until they are planned again.
        m.steps.clear();
        u.deletedModes.remove(id);
        return ok("添加成功", row("id", id));
    }

    /** Adds one step to mode "id"; the app sends frequency 1 for every step, so a taken frequency appends. */
    private Object createModeExe(User u, Map<String, String> p) {
        Mode m = u.modes.get(s(p, "id"));
        if (m == null) return fail("模式不存在");
        int intTime;
        try {
            // The interval must be numeric, but the unit is not checked; an unknown unit counts as
            // seconds in unitSeconds.
            intTime = Integer.parseInt(s(p, "int_time"));
        } catch (NumberFormatException e) {
            return fail("间隔必须是数字");
        }
        int frequency;
        try {
            frequency = Integer.parseInt(s(p, "frequency"));
        } catch (NumberFormatException e) {
            // A missing or non-numeric frequency becomes 0 and is then appended at the end.
            frequency = 0;
        }
        int max = 0;
        boolean taken = false;
        for (Step st : m.steps) {
            max = Math.max(max, st.frequency);
            taken |= st.frequency == frequency;
        }
        // For steps 1, 2 and 3, a request for frequency 2 becomes 4. A free frequency such as 7 is
        // kept as it is, leaving a gap.
        if (frequency < 1 || taken) frequency = max + 1;
        addStep(m, frequency, intTime, s(p, "unit"));
        return ok("添加成功", row("id", m.id, "frequency", frequency));
    }

    private Object updateMode(User u, Map<String, String> p) {
        Mode m = u.modes.get(s(p, "id"));
        if (m == null) return fail("模式不存在");
        if (s(p, "name").isEmpty()) return fail("模式名称不能为空");
        m.name = s(p, "name");
        return ok("修改成功", row("id", m.id, "name", m.name));
    }

    /** state 1 deletes the mode, state 2 makes it the default one. */
    private Object deleteMode(User u, Map<String, String> p) {
        Mode m = u.modes.get(s(p, "id"));
        if (m == null) return fail("模式不存在");
        if ("2".equals(s(p, "state"))) {
            for (Mode o : u.modes.values()) o.status = o == m ? 1 : 0;
            return ok("设置默认成功", row("id", m.id));
        }
        // The default mode must be replaced with state "2" before it can be deleted.
        if (m.status == 1) return fail("默认模式不能删除");
        u.modes.remove(m.id);
        // A note whose mode is gone gets an empty plan the next time makePlan runs for it.
        u.deletedModes.add(m.id);
        return ok("删除成功", row("id", m.id));
    }

    /** Moves note id_note to mode id_mode and plans it again from now. */
    private Object updateNoteMode(User u, Map<String, String> p) {
        Note n = u.notes.get(s(p, "id_note"));
        if (n == null) return fail("笔记不存在");
        n.idMode = s(p, "id_mode");
        // The whole plan is replaced with new exe ids and status 1, so statuses set before are
        // lost.
        makePlan(u, n, now());
        return ok("修改成功", row("id", n.id, "id_mode", n.idMode));
    }

    // ---- notes

    /** Upsert by appid; every change gets a new note_sign, answered in "data". */
    private Object saveNote(User u, Map<String, String> p) {
        // appid is the client's note id and becomes the note's key here.
        String id = s(p, "appid");
        if (id.isEmpty()) return fail("缺少appid");
        long created = now();
        try {
            created = Long.parseLong(s(p, "create_time"));
            // A value above 10^11 is taken as milliseconds: 1700000000000 becomes 1700000000
            // seconds. Smaller values are taken as seconds.
            if (created > 100_000_000_000L) created /= 1000;
        } catch (NumberFormatException e) {
            // no or bad create_time: now
        }
        Note n = u.notes.get(id);
        boolean replan;
        if (n == null) {
            n = new Note();
            n.id = id;
            // seq is set only when the note is first created, and later saves keep it.
            n.seq = nextSeq++;
            n.createTime = created;
            u.notes.put(id, n);
            replan = true;
        } else {
            // the app re-plans from the save time on every local save; downloaded notes come back
            // with their time cut to the minute, which is no change
            replan = !s(p, "id_mode").equals(n.idMode) || created / 60 != n.createTime / 60;
            // The minute is compared: a stored 10:05:59 and a sent 10:05:00 fall in the same
            // minute, so neither the time nor the plan changes.
            if (created / 60 != n.createTime / 60) n.createTime = created;
        }
        u.deletedNotes.remove(id);
        n.title = s(p, "title");
        // Unlike the other fields, content is not trimmed; when it is absent it becomes "".
        n.content = p.containsKey("content") ? p.get("content") : "";
        n.idCategory = s(p, "id_category");
        n.idMode = s(p, "id_mode");
        // A save without collect keeps the note's current value.
        if (!s(p, "collect").isEmpty()) n.collect = s(p, "collect");
        // Each save gets a new sign, even when nothing else changed.
        n.noteSign = guid();
        // The plan starts from the note's creation time, not from the moment of this save.
        if (replan) makePlan(u, n, n.createTime);
        JSONObject o = ok("上传成功", row("id", n.id, "note_sign", n.noteSign));
        o.put("data", n.noteSign);
        return o;
    }

    private static JSONObject noteRow(Note n) {
        // creat_time goes out to the minute, which is why saveNote compares times by minute.
        return row("id", n.id, "title", n.title, "content", n.content,
                "creat_time", fmt(n.createTime, "yyyy/MM/dd HH:mm"), "id_mode", n.idMode,
                "id_category", n.idCategory, "note_sign", n.noteSign, "collect", n.collect);
    }

    /** Live notes, oldest upload first; collect 2 keeps only favourites, any other value all. */
    private Object noteList(User u, Map<String, String> p) {
        // Any collect value other than "2", or none, lists every live note.
        boolean onlyCollected = "2".equals(s(p, "collect"));
        List<Note> live = new ArrayList<>();
        for (Note n : u.notes.values()) {
            if (!n.recycled && (!onlyCollected || n.collect.startsWith("2"))) live.add(n);
        }
        JSONArray arr = new JSONArray();
        for (Note n : pageOf(live, page(p))) arr.add(noteRow(n));
        return ok("查询成功", arr);
    }

    /** Ids of notes deleted for good or lying in the recycle bin. */
    private Object goneNoteIds(User u) {
        JSONArray arr = new JSONArray();
        // Tombstones come first, then the ids of notes in the recycle bin.
        arr.addAll(u.deletedNotes);
        for (Note n : u.notes.values()) if (n.recycled) arr.add(n.id);
        return ok("查询成功", arr);
    }

    /** An unknown note is answered 查询成功 with no result: the app then leaves its copy alone. */
    private Object noteDetail(User u, Map<String, String> p) {
        Note n = u.notes.get(s(p, "id_note"));
        if (n == null) return ok("查询成功", null);
        return ok("查询成功", noteRow(n));
    }

    /** Review plan from the note's mode steps, each interval added to the one before (db_saver.add_exe). */
    private void makePlan(User u, Note n, long base) {
        n.plan.clear();
        Mode m = u.modes.get(n.idMode);
        // An unknown or deleted mode leaves the plan empty.
        if (m == null) return;
        long t = base;
        for (Step st : m.steps) {
            // The int is multiplied by a long, so the sum is computed in long and a large interval
            // does not overflow int.
            t += st.intTime * unitSeconds(st.unit);
            Exe e = new Exe();
            e.id = nextExeId++;
            e.frequency = st.frequency;
            e.exeTime = t;
            e.status = 1;
            e.updateTime = now();
            n.plan.add(e);
        }
    }

    /** As db_saver.add_11_time: month 30 days, year 360 days, an unknown unit counts seconds. */
    private static long unitSeconds(String unit) {
        switch (unit == null ? "" : unit) {
            case "minute": case "分": return 60;
            case "hour": case "时": case "小时": return 3600;
            case "day": case "天": return 86400;
            case "month": case "月": return 86400L * 30;
            case "year": case "年": return 86400L * 360;
            // Null, empty and unknown units all count as one second.
            default: return 1;
        }
    }

    /**
     * exe_time is formatted as a date; update_time is sent as raw epoch seconds in a string.
     */
    private Object selectPlan(User u, Map<String, String> p) {
        Note n = u.notes.get(s(p, "id_note"));
        if (n == null) return fail("笔记不存在");
        if (n.plan.isEmpty()) makePlan(u, n, n.createTime); // its mode may have come after the note
        JSONArray arr = new JSONArray();
        for (Exe e : n.plan) {
            arr.add(row("id", e.id, "id_note", n.id, "frequency", e.frequency,
                    "exe_time", fmt(e.exeTime, "yyyy-MM-dd HH:mm:ss"), "status", e.status,
                    "update_time", String.valueOf(e.updateTime)));
        }
        return ok("查询成功", arr);
    }

    private Object updateStatus(User u, Map<String, String> p) {
        int state;
        try {
            state = Integer.parseInt(s(p, "state"));
        } catch (NumberFormatException e) {
            return fail("状态必须是数字");
        }
        // Only this user's notes are searched. Exe ids are unique across the server, so at most
        // one entry matches.
        for (Note n : u.notes.values()) {
            for (Exe e : n.plan) {
                // The id is compared as text, so "07" does not match exe 7.
                if (String.valueOf(e.id).equals(s(p, "exe_id"))) {
                    e.status = state;
                    e.updateTime = now();
                    return ok("修改成功", row("id", e.id, "status", e.status));
                }
            }
        }
        return fail("复习计划不存在");
    }

    private Object updateCollect(User u, Map<String, String> p) {
        Note n = u.notes.get(s(p, "id_note"));
        if (n == null) return fail("笔记不存在");
        if (s(p, "collect").isEmpty()) return fail("缺少collect");
        n.collect = s(p, "collect");
        return ok("修改成功", row("id", n.id, "collect", n.collect));
    }

    /** is_delete 1 moves the note to the recycle bin, 0 restores it. */
    private Object recycleNote(User u, Map<String, String> p) {
        Note n = u.notes.get(s(p, "id_note"));
        if (n == null) return fail("笔记不存在");
        // Any is_delete other than "1", including none, restores the note.
        n.recycled = "1".equals(s(p, "is_delete"));
        return ok(n.recycled ? "移到回收站成功" : "还原成功", row("id", n.id));
    }

    private Object deleteNote(User u, Map<String, String> p) {
        // Works on a note in the recycle bin and on a live one alike.
        Note n = u.notes.remove(s(p, "id_note"));
        if (n == null) return fail("笔记不存在");
        u.deletedNotes.add(n.id);
        return ok("删除成功", row("id", n.id));
    }

    private Object recycleClear(User u) {
        List<String> gone = new ArrayList<>();
        // Ids are collected first and removed afterwards, because removing while iterating the map
        // would throw ConcurrentModificationException.
        for (Note n : u.notes.values()) if (n.recycled) gone.add(n.id);
        for (String id : gone) {
            u.notes.remove(id);
            u.deletedNotes.add(id);
        }
        return ok("清空成功", row("count", gone.size()));
    }

    private Object recycleList(User u, Map<String, String> p) {
        List<Note> bin = new ArrayList<>();
        // Pages the same way as noteList, in the order notes were first saved.
        for (Note n : u.notes.values()) if (n.recycled) bin.add(n);
        JSONArray arr = new JSONArray();
        for (Note n : pageOf(bin, page(p))) {
            arr.add(row("id", n.id, "title", n.title, "creat_time", fmt(n.createTime, "yyyy/MM/dd HH:mm")));
        }
        return ok("查询成功", arr);
    }

    // ---- market

    private Object circleList() {
        JSONArray arr = new JSONArray();
        // Passes on only id, circle_name and creat_time; the items of a circle are left for
        // circleItems.
        for (JSONObject c : circles) {
            arr.add(row("id", c.getString("id"), "circle_name", c.getString("circle_name"),
                    "creat_time", c.getString("creat_time")));
        }
        return ok("查询成功", arr);
    }

    /**
     * Items of a circle (from circles.json) or the notes of one of the user's categories.
     * Activity_circle_list cuts the raw text between "result":[ and the first }], and splits it on
     * }, so this answer is compact, has result first, and escapes braces inside strings.
     */
    private Object circleItems(User u, Map<String, String> p) {
        String id = s(p, "id_circle");
        List<String[]> items = new ArrayList<>();
        boolean known = false;
        for (JSONObject c : circles) {
            // Circles are checked first, so a category whose id equals a circle's id is not
            // reached.
            if (id.equals(c.getString("id"))) {
                known = true;
                JSONArray arr = c.getJSONArray("items");
                // A circle without items is still known and gets an empty list with code 200.
                for (int i = 0; arr != null && i < arr.size(); i++) {
                    JSONObject it = arr.getJSONObject(i);
                    items.add(new String[]{it.getString("id"), it.getString("title"), it.getString("create_time")});
                }
            }
        }
        if (!known && u.categories.containsKey(id)) {
            known = true;
            for (Note n : u.notes.values()) {
                if (!n.recycled && id.equals(n.idCategory)) {
                    items.add(new String[]{n.id, n.title, fmt(n.createTime, "yyyy-MM-dd HH:mm:ss")});
                }
            }
        }
        // The JSON is built by hand so that result comes first and the text has no spaces.
        StringBuilder sb = new StringBuilder("{\"result\":[");
        List<String[]> shown = pageOf(items, page(p));
        for (int i = 0; i < shown.size(); i++) {
            String[] it = shown.get(i);
            sb.append(i == 0 ? "" : ",").append("{\"id\":").append(quote(it[0]))
                    .append(",\"title\":").append(quote(it[1]))
                    .append(",\"create_time\":").append(quote(it[2])).append('}');
        }
        // An unknown id gets code 400 with an empty result, sent with HTTP status 200.
        sb.append("],\"code\":\"").append(known ? "200" : "400").append("\",\"msg\":\"")
                .append(known ? "查询成功" : "圈子或分类不存在").append("\"}");
        return sb.toString();
    }

    private static String quote(String v) {
        StringBuilder sb = new StringBuilder("\"");
        for (char ch : String.valueOf(v == null ? "" : v).toCharArray()) {
            if (ch == '"' || ch == '\\') sb.append('\\').append(ch);
            else if (ch < 0x20 || ch == '{' || ch == '}' || ch == '[' || ch == ']') sb.append(String.format("\\u%04x", (int) ch));
            else sb.append(ch);
        }
        return sb.append('"').toString();
    }

    // ---- version and files

    /** 强制更新 when the held edition is above the client's, else 不需要更新. */
    private Object editionCheck(Map<String, String> p) {
        double client;
        try {
            // Read as a double, so "1.5" against edition 2 gives a forced update. A missing or bad
            // value counts as 0.
            client = Double.parseDouble(s(p, "edition"));
        } catch (NumberFormatException e) {
            client = 0;
        }
        // The url is relative and matches the apk_download endpoint.
        JSONObject result = row("edition", edition, "url", "upload/apk_download");
        if (edition > client) {
            return ok("有新版本,强制更新", result);
        }
        // Both outcomes carry code 200; only msg tells them apart.
        return answer("200", "已是最新版本,不需要更新", result);
    }

    /** Keeps the file under /uploads/NAME and answers NAME (the app puts Image_Pre before it). */
    private Object upload(Part file, boolean isApk) {
        // A missing or empty file is refused before anything is stored.
        if (file == null || file.data.length == 0) return fail("没有上传文件");
        // Drops any folder part and replaces other characters with _, so "dir/a b.png" becomes
        // "a_b.png".
        String name = file.fileName.replaceAll(".*[/\\\\]", "").replaceAll("[^A-Za-z0-9._-]", "_");
        if (!name.contains(".")) {
            byte[] d = file.data;
            // A name without a dot gets .jpg, .png or .gif from the file's leading bytes; any
            // other file keeps no extension.
            if (d.length > 2 && (d[0] & 0xff) == 0xFF && (d[1] & 0xff) == 0xD8) name += ".jpg";
            else if (d.length > 3 && (d[0] & 0xff) == 0x89 && d[1] == 'P' && d[2] == 'N' && d[3] == 'G') name += ".png";
            else if (d.length > 3 && d[0] == 'G' && d[1] == 'I' && d[2] == 'F') name += ".gif";
        }
        // The counter prefix keeps names apart: two uploads of a_b.png are stored as 1_a_b.png and
        // 2_a_b.png.
        name = (nextUpload++) + "_" + name;
        uploads.put(name, file.data);
        // The package is kept in uploads as well, where it is also reachable by name.
        if (isApk) apk = file.data;
        return ok("上传成功", name);
    }
}
