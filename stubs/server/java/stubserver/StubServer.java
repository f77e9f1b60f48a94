/*
 * Stand-in server (test code): one HTTP server on 127.0.0.1 that answers every URL the app calls in
 * place of the site and login servers, the config and update servers, the CMS, the cloud drive, the
 * course packages and the feedback and log uploads. Its state lives in memory, seeded from
 * /stubserver-data.json; what the app posts is kept and shows in later answers. This class is the
 * core: start/stop, request parsing (query, form, multipart, cookies), routing by path, sessions,
 * Range replies and the small helpers the handlers share. The handlers are in Site (the learning
 * site), Courses (packages, records, downloads) and Drive (the cloud drive API).
 * Start: StubServer.start(18080) (or main), then point GlobalURL and the fixed hosts at base().
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

    public static final int DEFAULT_PORT = 18080;

    /** One handler: returns a JSON value, a String (html/xml/text), a Res, or null for 404. */
    interface Route {
        Object serve(Req r) throws Exception;
    }

    /** A file part of a multipart request. */
    static final class Part {
        String name, filename;
        byte[] data;
    }

    /** A parsed request: query and form values together, files, cookies, raw body. */
    static final class Req {
        String method, path, query;
        final Map<String, List<String>> params = new LinkedHashMap<>();
        final List<Part> files = new ArrayList<>();
        final Map<String, String> cookies = new HashMap<>();
        final Map<String, String> headers = new HashMap<>();
        byte[] body = new byte[0];

        String p(String k) {
            List<String> v = params.get(k);
            return v == null || v.isEmpty() || v.get(0) == null ? "" : v.get(0);
        }

        List<String> all(String k) {
            List<String> v = params.get(k);
            return v == null ? new ArrayList<String>() : v;
        }

        boolean has(String k) {
            return params.containsKey(k);
        }

        int num(String k, int def) {
            try {
                return Integer.parseInt(p(k).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        void add(String k, String v) {
            params.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
    }

    /** A reply; ranged replies honour the Range header. */
    static final class Res {
        int status = 200;
        String type;
        byte[] body;
        boolean ranged;
        final Map<String, String> headers = new LinkedHashMap<>();

        Res(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    final JSONObject data;
    final Map<String, Route> routes = new HashMap<>();
    final Map<String, Route> prefixes = new LinkedHashMap<>();
    /** login token (also the session cookie) -> loginID */
    final Map<String, String> tokens = new HashMap<>();
    /** uploaded files by path, e.g. /upload/7/a.jpg */
    final Map<String, byte[]> uploads = new HashMap<>();
    final Courses courses;
    private HttpServer http;
    String base;
    private int seq = 1000;

    StubServer() {
        try (InputStream in = StubServer.class.getResourceAsStream("/stubserver-data.json")) {
            data = JSON.parseObject(new String(readAll(in), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("stubserver-data.json not on the class path", e);
        }
        new Site(this);
        courses = new Courses(this);
        new Drive(this);
    }

    /** Starts a fresh server (state from the data file) on 127.0.0.1:port. */
    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer();
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.http.createContext("/", s::handle);
        s.http.setExecutor(Executors.newCachedThreadPool());
        s.http.start();
        s.base = "http://127.0.0.1:" + s.http.getAddress().getPort();
        return s;
    }

    public void stop() {
        http.stop(0);
    }

    /** "http://127.0.0.1:<port>" */
    public String base() {
        return base;
    }

    public static void main(String[] args) throws IOException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("stand-in server on " + s.base());
    }

    void on(String path, Route r) {
        routes.put(path, r);
    }

    void onPrefix(String prefix, Route r) {
        prefixes.put(prefix, r);
    }

    // ---- request handling

    private void handle(HttpExchange ex) throws IOException {
        Res res;
        Req r = null;
        try {
            r = parse(ex);
            synchronized (this) {
                res = toRes(route(r));
            }
        } catch (Exception e) {
            e.printStackTrace();
            res = new Res(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        send(ex, r, res);
    }

    private Object route(Req r) throws Exception {
        Route route = routes.get(r.path);
        if (route == null) {
            for (Map.Entry<String, Route> e : prefixes.entrySet()) {
                if (r.path.startsWith(e.getKey())) {
                    route = e.getValue();
                    break;
                }
            }
        }
        return route == null ? null : route.serve(r);
    }

    Res toRes(Object o) {
        if (o == null) {
            return new Res(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
        if (o instanceof Res) {
            return (Res) o;
        }
        if (o instanceof String) {
            String s = (String) o;
            String type = s.startsWith("<?xml") ? "text/xml" : "text/html";
            return new Res(200, type + "; charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
        }
        String json = JSON.toJSONString(o, SerializerFeature.WriteMapNullValue,
                SerializerFeature.DisableCircularReferenceDetect);
        return new Res(200, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(-?\\d*)");

    private void send(HttpExchange ex, Req r, Res res) throws IOException {
        byte[] body = res.body == null ? new byte[0] : res.body;
        int status = res.status;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (res.ranged && status == 200 && range != null && body.length > 0) {
            Matcher m = RANGE.matcher(range.trim());
            if (m.matches()) {
                long len = body.length;
                long from = m.group(1).isEmpty() ? 0 : Long.parseLong(m.group(1));
                long to = m.group(2).isEmpty() || m.group(2).startsWith("-") ? len - 1 : Long.parseLong(m.group(2));
                if (m.group(1).isEmpty() && !m.group(2).isEmpty()) { // suffix form bytes=-n
                    from = Math.max(0, len - Long.parseLong(m.group(2)));
                    to = len - 1;
                }
                to = Math.min(to, len - 1);
                if (from >= len) {
                    status = 416;
                    res.headers.put("Content-Range", "bytes */" + len);
                    body = new byte[0];
                } else {
                    status = 206;
                    res.headers.put("Content-Range", "bytes " + from + "-" + to + "/" + len);
                    byte[] part = new byte[(int) (to - from + 1)];
                    System.arraycopy(body, (int) from, part, 0, part.length);
                    body = part;
                }
            }
        }
        if (res.ranged) {
            res.headers.put("Accept-Ranges", "bytes");
        }
        if (res.type != null) {
            ex.getResponseHeaders().set("Content-Type", res.type);
        }
        for (Map.Entry<String, String> h : res.headers.entrySet()) {
            ex.getResponseHeaders().add(h.getKey(), h.getValue());
        }
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
        ex.close();
    }

    private Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        r.path = ex.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
        r.path = URLDecoder.decode(r.path.replace("+", "%2B"), "UTF-8");
        r.query = ex.getRequestURI().getRawQuery();
        for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
            r.headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
        }
        String cookie = r.headers.get("cookie");
        if (cookie != null) {
            for (String c : cookie.split(";")) {
                int i = c.indexOf('=');
                if (i > 0) {
                    // a value may come quoted (RFC 6265: DQUOTE value DQUOTE), as the app sends it
                    r.cookies.put(c.substring(0, i).trim(), c.substring(i + 1).trim().replaceAll("^\"(.*)\"$", "$1"));
                }
            }
        }
        form(r, r.query);
        try (InputStream in = ex.getRequestBody()) {
            r.body = readAll(in);
        }
        String type = r.headers.getOrDefault("content-type", "");
        if (type.startsWith("multipart/")) {
            multipart(r, type);
        } else if (type.startsWith("application/x-www-form-urlencoded")
                || (type.isEmpty() && "POST".equals(r.method) && looksLikeForm(r.body))) {
            form(r, new String(r.body, StandardCharsets.UTF_8));
        }
        return r;
    }

    private static boolean looksLikeForm(byte[] b) {
        String s = new String(b, StandardCharsets.UTF_8);
        return s.contains("=") && !s.trim().startsWith("{") && !s.trim().startsWith("[");
    }

    private static void form(Req r, String s) throws IOException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) {
                continue;
            }
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i);
            String v = i < 0 ? "" : kv.substring(i + 1);
            r.add(decode(k), decode(v));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) { // a stray % in a raw value
            return s;
        }
    }

    private static void multipart(Req r, String type) {
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
        if (!m.find()) {
            return;
        }
        byte[] sep = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] b = r.body;
        int at = indexOf(b, sep, 0);
        while (at >= 0) {
            int start = at + sep.length;
            if (start + 2 <= b.length && b[start] == '-' && b[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF
            int next = indexOf(b, sep, start);
            if (next < 0) {
                break;
            }
            int headEnd = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) {
                break;
            }
            String head = new String(b, start, headEnd - start, StandardCharsets.UTF_8);
            int dataStart = headEnd + 4, dataEnd = next - 2;
            byte[] value = new byte[Math.max(0, dataEnd - dataStart)];
            System.arraycopy(b, dataStart, value, 0, value.length);
            Matcher name = Pattern.compile("(?<!file)name=\"([^\"]*)\"").matcher(head);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (name.find()) {
                if (file.find()) {
                    Part p = new Part();
                    p.name = name.group(1);
                    p.filename = file.group(1);
                    p.data = value;
                    r.files.add(p);
                } else {
                    r.add(name.group(1), new String(value, StandardCharsets.UTF_8));
                }
            }
            at = next;
        }
    }

    static int indexOf(byte[] b, byte[] pat, int from) {
        outer:
        for (int i = Math.max(0, from); i <= b.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) {
                if (b[i + j] != pat[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    // ---- sessions and shared helpers

    /** The user of a request: its loginToken parameter or its session cookie, if still valid. */
    JSONObject user(Req r) {
        for (String t : new String[] {r.p("loginToken"), r.cookies.get("JSESSIONID")}) {
            String id = t == null ? null : tokens.get(t);
            if (id != null) {
                return userById(id);
            }
        }
        return null;
    }

    /** A new login: a fresh token replaces the user's earlier one (one device at a time). */
    String newToken(String loginID) {
        tokens.values().removeIf(loginID::equals);
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, loginID);
        return t;
    }

    JSONObject userById(String id) {
        for (Object o : data.getJSONArray("users")) {
            if (((JSONObject) o).getString("loginID").equals(id)) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    JSONObject course(String id) {
        for (Object o : data.getJSONArray("courses")) {
            JSONObject c = (JSONObject) o;
            if (c.getString("courseID").equals(id)) {
                return c;
            }
        }
        return null;
    }

    static JSONObject find(JSONArray a, String key, String value) {
        if (a != null) {
            for (Object o : a) {
                if (value != null && value.equals(((JSONObject) o).getString(key))) {
                    return (JSONObject) o;
                }
            }
        }
        return null;
    }

    JSONArray arr(JSONObject o, String key) {
        JSONArray a = o.getJSONArray(key);
        if (a == null) {
            a = new JSONArray();
            o.put(key, a);
        }
        return a;
    }

    JSONObject obj(JSONObject o, String key) {
        JSONObject a = o.getJSONObject(key);
        if (a == null) {
            a = new JSONObject();
            o.put(key, a);
        }
        return a;
    }

    synchronized String nextId(String prefix) {
        return prefix + (++seq);
    }

    /** Paths of the stand-in become full URLs. */
    String abs(String s) {
        return s != null && s.startsWith("/") ? base + s : s;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static JSONObject ok(Object... kv) {
        JSONObject o = new JSONObject(true);
        o.put("success", true);
        for (int i = 0; i + 1 < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    /** The failure form the app's parsers handle. */
    static JSONObject fail(String info) {
        JSONObject o = new JSONObject(true);
        o.put("success", false);
        o.put("info", info);
        return o;
    }

    static final String NOT_LOGGED_IN = "用户未登录或登录已失效";

    /** Rows [from, from+size) of a list: pageNum is a row offset, as the app's callers use it. */
    static <T> List<T> page(List<T> all, int from, int size) {
        from = Math.max(0, Math.min(from, all.size()));
        int to = size <= 0 ? all.size() : Math.min(all.size(), from + size);
        return new ArrayList<>(all.subList(from, to));
    }

    /** Keeps an uploaded part and returns its full URL. */
    String keep(Part p) {
        String name = p.filename == null || p.filename.isEmpty() ? "file" : p.filename.replaceAll(".*[/\\\\]", "");
        String path = "/upload/" + nextId("") + "/" + name;
        uploads.put(path, p.data);
        return base + path;
    }

    static Res bytes(byte[] b, String type) {
        Res r = new Res(200, type, b);
        r.ranged = true;
        return r;
    }

    static String type(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".xml")) {
            return "text/xml; charset=UTF-8";
        }
        if (n.endsWith(".html") || n.endsWith(".htm")) {
            return "text/html; charset=UTF-8";
        }
        if (n.endsWith(".png")) {
            return "image/png";
        }
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        if (n.endsWith(".mp4")) {
            return "video/mp4";
        }
        if (n.endsWith(".txt")) {
            return "text/plain; charset=UTF-8";
        }
        return "application/octet-stream";
    }
}
