/*
 * Stand-in server (test code), the courses: the user's course list, the learning records (kept per
 * user and course, merged by SCO id), and the course packages. Each package is generated from the
 * course's description in the data file (imsmanifest.xml, paths.xml, media.xml, type.xml,
 * navigate/scormconfig.xml, slide pages, pictures, PPT captions and tiny made-up video.mp4 / screen.mp4 /
 * video.wtx bytes), one kind per player. Served under /courses/: "<file>.wat" and
 * "<file>.wat.torrent" (a zip of the whole tree, what the downloader unpacks into the course folder),
 * "<file>/<chapter>.wat[.torrent]" (the chapter's part), "<file>.jpg" (cover) and "<file>/<path>"
 * (one file), all with Range.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static stubserver.StubServer.NOT_LOGGED_IN;
import static stubserver.StubServer.fail;
import static stubserver.StubServer.find;
import static stubserver.StubServer.ok;

final class Courses {

    private final StubServer s;
    private final Map<String, Map<String, byte[]>> packages = new HashMap<>();

    /**
     * Each action path maps to one handler method, and onPrefix sends any path under /courses/ to
     * file, which splits the rest of the path itself.
     */
    Courses(StubServer s) {
        this.s = s;
        s.on("/mobile/mobileCourse_xlgetStudentCourse.action", this::list);
        s.on("/mobile/mobileCourse_xlcommitDownloadTime.action", this::downloaded);
        s.on("/mobile/mobileStudy_xlgetStudyRecord.action", this::record);
        s.on("/mobile/mobileStudy_xlSyncStudyRecord.action", this::sync);
        s.onPrefix("/courses/", this::file);
    }

    // ---- course list and records

    private JSONObject courseJson(JSONObject me, JSONObject c) {
        // The package link and cover link are derived from the course's file name, so they always
        // point back into this class's /courses/ routes.
        String url = s.base + "/courses/" + c.getString("file");
        JSONObject o = new JSONObject(true);
        o.put("courseID", c.getString("courseID"));
        o.put("courseName", c.getString("courseName"));
        // A course marked noPackage gets an empty download link instead of a .wat URL.
        o.put("downLoadAndroid", c.getBooleanValue("noPackage") ? "" : url + ".wat");
        o.put("picture", url + ".jpg");
        o.put("percent", percent(me, c));
        o.put("credit", c.getString("credit"));
        o.put("courseType", c.getString("courseType"));
        o.put("beginTime", c.getString("beginTime"));
        o.put("endTime", c.getString("endTime"));
        return o;
    }

    /** The user's courses; the app reads a bare {} as "no courses". */
    private Object list(StubServer.Req r) {
        JSONObject me = s.user(r);
        if (me == null) {
            return fail(NOT_LOGGED_IN);
        }
        JSONArray info = new JSONArray();
        // pageNum and pageSize fall back to 0 when absent; the page helper decides what that
        // means.
        for (Object id : StubServer.page(me.getJSONArray("courses"), r.num("pageNum", 0), r.num("pageSize", 0))) {
            info.add(courseJson(me, s.course((String) id)));
        }
        // An empty page is answered with the literal text {} rather than an ok object with an
        // empty info array.
        return info.isEmpty() ? "{}" : ok("info", info);
    }

    private Object downloaded(StubServer.Req r) {
        JSONObject c = s.course(r.p("openCourseId"));
        if (c == null) {
            return fail("课程不存在");
        }
        // The count lives on the course object inside the server data and is changed in place;
        // getIntValue yields 0 when the key is missing, so the first report stores 1.
        c.put("downloads", c.getIntValue("downloads") + 1);
        return ok();
    }

    private JSONObject records(JSONObject me) {
        // The record map for this user, found by loginID under the data's records; its keys are
        // course ids, as sync puts them.
        return s.obj(s.obj(s.data, "records"), me.getString("loginID"));
    }

    private String percent(JSONObject me, JSONObject c) {
        JSONObject rec = records(me).getJSONObject(c.getString("courseID"));
        // A one-element array is used so the recursive completed() can add to the count.
        int[] done = {0};
        if (rec != null) {
            completed(rec, done);
        }
        // Completed SCOs over chapter count, with integer division and a cap at 100: 2 completed
        // of 3 chapters gives 200 / 3 = 66, and 4 completed of 3 gives 100.
        return String.valueOf(Math.min(100, done[0] * 100 / c.getJSONArray("chapters").size()));
    }

    /**
     * Walks the record tree depth first, counting every node, top-level record included, whose
     * RTData core array has a fifth entry with the value completed; nodes without items end the
     * recursion.
     */
    private static void completed(JSONObject item, int[] n) {
        Object rt = item.get("RTData");
        if (rt instanceof JSONObject && ((JSONObject) rt).getJSONArray("core") != null) {
            JSONArray core = ((JSONObject) rt).getJSONArray("core");
            if (core.size() > 4 && "completed".equals(core.getJSONObject(4).getString("value"))) {
                n[0]++;
            }
        }
        for (Object o : item.getJSONArray("items") == null ? new JSONArray() : item.getJSONArray("items")) {
            completed((JSONObject) o, n);
        }
    }

    /** Both readers: rows (record check, .stu writer) and info. No record yet: empty lists. */
    private Object record(StubServer.Req r) {
        JSONObject me = s.user(r);
        if (me == null) {
            return recordFail(NOT_LOGGED_IN);
        }
        // The lower-case courseid parameter is checked first, and courseID is used only when it is
        // absent.
        JSONObject rec = records(me).getJSONObject(r.has("courseid") ? r.p("courseid") : r.p("courseID"));
        JSONArray rows = new JSONArray();
        if (rec != null) {
            rows.add(rec);
        }
        // The same rows array is sent under both rows and info, and success and failure are the
        // strings true and false, not booleans.
        return new JSONObject(true).fluentPut("success", "true").fluentPut("failure", "false").fluentPut("rows", rows).fluentPut("info", rows);
    }

    /**
     * Failures carry the reason under both errorInfo and info, matching the two keys the success
     * answer uses.
     */
    private static JSONObject recordFail(String why) {
        return new JSONObject(true).fluentPut("success", "false").fluentPut("failure", "true").fluentPut("errorInfo", why).fluentPut("info", why);
    }

    /**
     * A learning record sent as a gzip file (messageFile) or as a form value (message, its JSON
     * URL-encoded inside the brackets); merged into the kept one, which comes back.
     */
    private Object sync(StubServer.Req r) throws IOException {
        JSONObject me = s.user(r);
        if (me == null) {
            return recordFail(NOT_LOGGED_IN);
        }
        String msg = r.p("message");
        // Every uploaded part is gunzipped and replaces the form value, so with several files the
        // last one wins.
        for (StubServer.Part p : r.files) {
            msg = new String(StubServer.readAll(new GZIPInputStream(new ByteArrayInputStream(p.data))), StandardCharsets.UTF_8);
        }
        msg = msg.trim();
        // Decoded only when the first non-blank character after the opening bracket is not a
        // brace: "[%7B%22a%22%3A1%7D]" becomes "[{"a":1}]", while "[ {...}]" is left as sent.
        if (msg.startsWith("[") && msg.endsWith("]") && !msg.substring(1).trim().startsWith("{")) {
            msg = "[" + URLDecoder.decode(msg.substring(1, msg.length() - 1), "UTF-8") + "]";
        }
        JSONObject rec;
        try {
            // Only the first array element is taken; unparsable text and an empty array both throw
            // here and become the format error.
            rec = JSON.parseArray(msg).getJSONObject(0);
        } catch (Exception e) {
            return recordFail("学习记录格式不正确");
        }
        // Course id comes from the courseID parameter, then courseid, then the record's own
        // courseID field.
        String id = r.has("courseID") ? r.p("courseID") : r.has("courseid") ? r.p("courseid") : rec.getString("courseID");
        if (s.course(id) == null) {
            return recordFail("课程不存在");
        }
        JSONObject kept = records(me).getJSONObject(id);
        // The first sync stores the sent object itself; later syncs change that kept object in
        // place, so it is what both this answer and later record calls return.
        if (kept == null) {
            records(me).put(id, rec);
            kept = rec;
        } else {
            merge(kept, rec);
        }
        JSONArray rows = new JSONArray();
        rows.add(kept);
        return new JSONObject(true).fluentPut("success", "true").fluentPut("failure", "false").fluentPut("info", rows).fluentPut("rows", rows);
    }

    /** The sent values win; items are matched by sid; a null RTData keeps the kept one. */
    private static void merge(JSONObject kept, JSONObject sent) {
        // Top-level keys other than items are copied over, so a null value replaces the kept one
        // for every key except RTData.
        for (Map.Entry<String, Object> e : sent.entrySet()) {
            if (!"items".equals(e.getKey()) && (e.getValue() != null || !"RTData".equals(e.getKey()))) {
                kept.put(e.getKey(), e.getValue());
            }
        }
        JSONArray mine = kept.getJSONArray("items");
        if (mine == null) {
            mine = new JSONArray();
            kept.put("items", mine);
        }
        // Merging recurses with the same rule at every depth; kept items that the sent record does
        // not mention are left untouched.
        for (Object o : sent.getJSONArray("items") == null ? new JSONArray() : sent.getJSONArray("items")) {
            JSONObject item = (JSONObject) o;
            JSONObject m = find(mine, "sid", item.getString("sid"));
            if (m == null) {
                mine.add(item);
            } else {
                merge(m, item);
            }
        }
    }

    // ---- packages

    private Object file(StubServer.Req r) throws IOException {
        // The order of checks matters: a bare name ending in .jpg is answered first with a
        // generated picture, even for a name no course has, before any .wat or tree lookup.
        String rest = r.path.substring("/courses/".length());
        if (rest.endsWith(".jpg") && !rest.contains("/")) {
            return StubServer.bytes(picture(rest), "image/jpeg");
        }
        // .torrent is stripped only to reach the .wat check, so "c101.wat.torrent" and "c101.wat"
        // both give torrent("c101") and "c101/ch1.wat.torrent" gives torrent("c101/ch1").
        String name = rest.endsWith(".torrent") ? rest.substring(0, rest.length() - ".torrent".length()) : rest;
        if (name.endsWith(".wat")) {
            byte[] zip = torrent(name.substring(0, name.length() - ".wat".length()));
            return zip == null ? null : StubServer.bytes(zip, "application/zip");
        }
        int slash = rest.indexOf('/');
        Map<String, byte[]> files = slash < 0 ? null : tree(rest.substring(0, slash));
        byte[] b = files == null ? null : files.get(rest.substring(slash + 1));
        return b == null ? null : StubServer.bytes(b, StubServer.type(rest));
    }

    /**
     * The download form the downloader stand-in unpacks into the course folder: "c101" gives the
     * whole tree, "c101/ch1" the package's top files and that chapter's folder.
     */
    byte[] torrent(String name) throws IOException {
        // The limit of 2 keeps any further slashes inside the chapter part.
        String[] part = name.split("/", 2);
        Map<String, byte[]> files = tree(part[0]);
        if (files == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(out)) {
            for (Map.Entry<String, byte[]> f : files.entrySet()) {
                String path = f.getKey();
                // For "c101/ch1" this keeps imsmanifest.xml, paths.xml and index.htm plus
                // everything under ch1/, but drops other chapters and also
                // navigate/scormconfig.xml, because that path contains a slash.
                if (part.length == 1 || !path.contains("/") || path.startsWith(part[1] + "/")) {
                    z.putNextEntry(new ZipEntry(path));
                    z.write(f.getValue());
                    z.closeEntry();
                }
            }
        }
        return out.toByteArray();
    }

    /** The package of the course whose file name is given, built once from its description. */
    Map<String, byte[]> tree(String file) throws IOException {
        // An unknown file name returns null before the cache is touched; once built, a tree is
        // never rebuilt, so later edits to the course description do not reach it.
        JSONObject c = find(s.data.getJSONArray("courses"), "file", file);
        if (c == null) {
            return null;
        }
        Map<String, byte[]> t = packages.get(file);
        if (t == null) {
            t = build(c);
            packages.put(file, t);
        }
        return t;
    }

    private static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";

    private static void put(Map<String, byte[]> t, String path, String text) {
        t.put(path, text.getBytes(StandardCharsets.UTF_8));
    }

    private static String page(String title, String body) {
        return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3>" + body
                + "</body></html>";
    }

    private Map<String, byte[]> build(JSONObject c) throws IOException {
        // Insertion order is kept, so zip entries follow build order: each chapter's files in
        // chapter order, then the top-level files.
        Map<String, byte[]> t = new LinkedHashMap<>();
        String kind = c.getString("kind"), file = c.getString("file"), name = c.getString("courseName");
        StringBuilder items = new StringBuilder(), resources = new StringBuilder(), paths = new StringBuilder(),
                index = new StringBuilder();
        int n = 0;
        for (Object o : c.getJSONArray("chapters")) {
            JSONObject ch = (JSONObject) o;
            String id = ch.getString("id"), title = ch.getString("title");
            List<String> points = ch.getJSONArray("points").toJavaList(String.class);
            // A chapter with no points uses its title as the single point, so it still gets one
            // slide, caption or timeline item.
            if (points.isEmpty()) {
                points.add(title);
            }
            // n starts at 1 and pairs item Sn with resource Rn in the manifest.
            n++;
            String href = "PPT".equals(kind) ? id + "/slides/index.html" : id + "/index.html";
            items.append("<item identifier=\"S").append(n).append("\" identifierref=\"R").append(n)
                    .append("\" isvisible=\"true\"><title>").append(title).append("</title></item>\n");
            resources.append("<resource identifier=\"R").append(n).append("\" type=\"webcontent\" adlcp:scormtype=\"sco\" href=\"")
                    .append(href).append("\"/>\n");
            paths.append("<coursewatpath id=\"").append(id).append("\" name=\"").append(title).append("\">").append(file)
                    .append("/").append(id).append(".wat</coursewatpath>\n");
            index.append("<p><a href=\"").append(href).append("\">").append(title).append("</a></p>");
            StringBuilder list = new StringBuilder();
            for (String p : points) {
                list.append("<li>").append(p).append("</li>");
            }
            put(t, href, page(title, "<ul>" + list + "</ul>"));
            // Every kind except WEB gets video.mp4 per chapter; a kind other than PPT, WTX, SCREEN
            // or WEB gets only that and the chapter page.
            if (!"WEB".equals(kind)) {
                t.put(id + "/video.mp4", video("video " + file + "/" + id));
            }
            if ("PPT".equals(kind)) {
                StringBuilder media = new StringBuilder(XML + "<media><CourseType>ppt</CourseType>\n");
                for (int i = 1; i <= points.size(); i++) {
                    String p = points.get(i - 1);
                    // Slides are spaced 30 apart: slide 1 at 0, slide 2 at 30, slide 3 at 60.
                    media.append("<slide level=\"0\"><title>").append(p).append("</title><duration>").append((i - 1) * 30)
                            .append("</duration><file>").append(i).append(".html</file><pic>").append(i)
                            .append(".jpg</pic><sequence>").append(i).append("</sequence></slide>\n");
                    put(t, id + "/slides/" + i + ".html", page(p, "<p>" + title + "</p>"));
                    put(t, id + "/slides/" + i + ".xml", XML + "<mouse><p>1,400,300,0</p><p>1,420,310,1000</p></mouse>\n");
                    // The picture name ends in .jpg, so it is JPEG-encoded, and because the colour
                    // comes from the full path each slide differs.
                    t.put(id + "/pic/" + i + ".jpg", picture(file + "/" + id + "/" + i + ".jpg"));
                }
                put(t, id + "/media.xml", media.append("</media>\n").toString());
                StringBuilder caption = new StringBuilder(XML + "<tt><body><div>\n");
                for (int i = 0; i < points.size(); i++) {
                    // Point i runs from i*30 s to i*30+29.9 s: i = 2 gives begin 00:01:00.000 and
                    // end 00:01:29.900.
                    caption.append(String.format("<p begin=\"00:%02d:%02d.000\" end=\"00:%02d:%02d.900\">%s</p>\n",
                            i * 30 / 60, i * 30 % 60, (i * 30 + 29) / 60, (i * 30 + 29) % 60, points.get(i)));
                }
                put(t, id + "/jalnorioCaption.xml", caption.append("</div></body></tt>\n").toString());
            } else if ("WTX".equals(kind) || "SCREEN".equals(kind)) {
                StringBuilder line = new StringBuilder();
                for (int i = 0; i < points.size(); i++) {
                    // Timeline items are 60 apart: 0, 60, 120.
                    line.append("<item time=\"").append(i * 60).append("\">").append(points.get(i)).append("</item>");
                }
                put(t, id + "/media.xml", XML + "<media><CourseType>" + ("WTX".equals(kind) ? "flash" : "screen")
                        + "</CourseType>\n<slide index=\"0\"><title>" + title + "</title><TimeLine>" + line
                        + "</TimeLine></slide>\n</media>\n");
                if ("WTX".equals(kind)) {
                    t.put(id + "/video.wtx", wtx(file + "/" + id));
                } else {
                    t.put(id + "/screen.mp4", video("screen " + file + "/" + id));
                }
            }
        }
        put(t, "imsmanifest.xml", XML + "<manifest identifier=\"MANIFEST-" + file + "\" version=\"1.0\""
                + " xmlns=\"http://www.imsproject.org/xsd/imscp_rootv1p1p2\" xmlns:adlcp=\"http://www.adlnet.org/xsd/adlcp_rootv1p2\">\n"
                + "<organizations default=\"ORG-" + file + "\"><organization identifier=\"ORG-" + file + "\"><title>" + name
                + "</title>\n" + items + "</organization></organizations>\n<resources>\n" + resources + "</resources>\n</manifest>\n");
        put(t, "paths.xml", XML + "<coursewatpaths>\n" + paths + "</coursewatpaths>\n");
        put(t, "navigate/scormconfig.xml", XML + "<scormconfig><type>single</type><completedrule>duration</completedrule>"
                + "<easypasstime>0.8</easypasstime><totalpassk>0.8</totalpassk><blockpassk>0.8</blockpassk></scormconfig>\n");
        put(t, "index.htm", page(name, index.toString()));
        // WEB packages get type.xml and an index.html alongside the index.htm every kind has.
        if ("WEB".equals(kind)) {
            put(t, "type.xml", XML + "<type>web</type>\n");
            put(t, "index.html", page(name, index.toString()));
        }
        return t;
    }

    /** A tiny made-up MP4 placeholder: an ftyp box and an mdat box holding a label. */
    private static byte[] video(String label) {
        byte[] text = label.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        box(out, "ftyp", "isom\0\0\2\0isommp41".getBytes(StandardCharsets.ISO_8859_1));
        box(out, "mdat", text);
        return out.toByteArray();
    }

    private static void box(ByteArrayOutputStream out, String type, byte[] payload) {
        // The box size counts its 8-byte header: the 16-byte ftyp payload gives 24, and the label
        // "video c101/ch1" (14 bytes) gives an mdat of 22.
        int size = 8 + payload.length;
        // write(int) keeps only the low 8 bits, so these four shifts put the size out big-endian,
        // high byte first.
        out.write(size >>> 24);
        out.write(size >>> 16);
        out.write(size >>> 8);
        out.write(size);
        out.write(type.getBytes(StandardCharsets.ISO_8859_1), 0, 4);
        out.write(payload, 0, payload.length);
    }

    /** A made-up WTX file: a label, padding, and an empty (zero) tail block length at the end. */
    private static byte[] wtx(String label) {
        byte[] text = ("WTX " + label).getBytes(StandardCharsets.UTF_8);
        // The 64 extra bytes stay zero, so the label is followed by zero padding up to the end.
        byte[] b = new byte[text.length + 64];
        System.arraycopy(text, 0, b, 0, text.length);
        return b;
    }

    /** A small one-colour picture (PNG or JPEG by the name's extension), its colour from the name. */
    static byte[] picture(String name) throws IOException {
        BufferedImage img = new BufferedImage(96, 72, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        int h = name.hashCode();
        // Each channel is 0x40 plus 7 bits of the hash, so it lies between 64 and 191 and the
        // white bar drawn next always stands out.
        g.setColor(new Color(0x40 + (h & 0x7f), 0x40 + ((h >> 8) & 0x7f), 0x40 + ((h >> 16) & 0x7f)));
        g.fillRect(0, 0, 96, 72);
        g.setColor(Color.WHITE);
        g.fillRect(8, 52, 80, 8);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, name.toLowerCase().endsWith(".png") ? "png" : "jpg", out);
        return out.toByteArray();
    }
}
