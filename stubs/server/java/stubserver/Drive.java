/*
 * Stand-in server (test code), the cloud drive API under /api/ (the app's drive base URL is
 * <base>/api): authorize with the login name and MD5 password, then token-header calls for
 * userinfo, metadata listings, file operations, ranged downloads, shares, and the block upload
 * (uploadwithhash, queryblocks, blockuploads, uploadwithblocks; 512 KB blocks named by SHA-1).
 * Each user's drive is seeded from the data file and kept in memory.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

final class Drive {

    static final int BLOCK = 512 * 1024;

    private static final class Node {
        boolean dir, deleted;
        byte[] data = new byte[0];
        String rev;
        long modified;
    }

    private final StubServer s;
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, Map<String, Node>> disks = new HashMap<>();
    /** block id (hex) -> bytes; block hash (hex) -> block id; whole-file hash (base64) -> bytes */
    private final Map<String, byte[]> blocks = new HashMap<>();
    private final Map<String, String> blockOfHash = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, JSONObject> shares = new HashMap<>();
    private int rev;

    Drive(StubServer s) {
        this.s = s;
        s.onPrefix("/api/", this::serve);
    }

    private static StubServer.Res status(int code, String text) {
        return new StubServer.Res(code, "text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static String clean(String p) {
        return p.replaceAll("^/+|/+$", "");
    }

    private static String join(String dir, String name) {
        return clean(clean(dir) + "/" + clean(name));
    }

    private Map<String, Node> disk(String uid) {
        Map<String, Node> disk = disks.get(uid);
        if (disk == null) {
            disk = new TreeMap<>();
            disks.put(uid, disk);
            JSONArray seed = s.data.getJSONObject("drive").getJSONObject("files").getJSONArray(uid);
            for (Object o : seed == null ? new JSONArray() : seed) {
                JSONObject f = (JSONObject) o;
                put(disk, f.getString("path"), f.getBooleanValue("dir"),
                        f.getBooleanValue("dir") ? null : f.getString("text").getBytes(StandardCharsets.UTF_8));
            }
        }
        return disk;
    }

    /** Adds or replaces a node, making its missing parent folders. */
    private Node put(Map<String, Node> disk, String path, boolean dir, byte[] data) {
        path = clean(path);
        int i = path.lastIndexOf('/');
        if (i > 0 && (disk.get(path.substring(0, i)) == null || disk.get(path.substring(0, i)).deleted)) {
            put(disk, path.substring(0, i), true, null);
        }
        Node n = new Node();
        n.dir = dir;
        n.data = data == null ? new byte[0] : data;
        n.rev = String.valueOf(++rev);
        n.modified = System.currentTimeMillis() / 1000;
        disk.put(path, n);
        return n;
    }

    private static JSONObject item(String path, Node n) {
        JSONObject o = new JSONObject(true);
        o.put("nodetype", (n.deleted ? "DELETED" : "") + (n.dir ? "DIR" : "FILE"));
        o.put("path", path);
        o.put("rev", n.rev);
        o.put("modified", n.modified);
        o.put("size", (long) n.data.length);
        o.put("is_dir", n.dir);
        return o;
    }

    /** The node and everything under it. */
    private static List<String> subtree(Map<String, Node> disk, String path) {
        List<String> l = new ArrayList<>();
        for (String p : disk.keySet()) {
            if (p.equals(path) || p.startsWith(path + "/")) {
                l.add(p);
            }
        }
        return l;
    }

    private static List<String> names(StubServer.Req r) {
        List<String> l = new ArrayList<>();
        for (String n : r.p("basenames").split("/")) {
            if (!n.isEmpty()) {
                l.add(join(r.p("dirname"), n));
            }
        }
        return l;
    }

    private Object serve(StubServer.Req r) throws Exception {
        String op = r.path.substring("/api/".length());
        switch (op) {
            case "authorize": {
                JSONObject u = s.userById(r.p("uid"));
                if (u == null || !u.getString("password").equalsIgnoreCase(r.p("md5passwd"))) {
                    return status(401, "wrong user or password");
                }
                String t = UUID.randomUUID().toString();
                tokens.put(t, u.getString("loginID"));
                return new JSONObject().fluentPut("token", t);
            }
            case "queryblocks": { // 20-byte hashes in, 40-byte records of the known ones out
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                for (int i = 0; i + 20 <= r.body.length; i += 20) {
                    byte[] hash = Arrays.copyOfRange(r.body, i, i + 20);
                    String id = blockOfHash.get(hex(hash));
                    if (id != null) {
                        record(out, hash, unhex(id), blocks.get(id).length);
                    }
                }
                return StubServer.bytes(out.toByteArray(), "application/octet-stream");
            }
            case "blockuploads": { // raw blocks in, one record per block out
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                for (int i = 0; i < r.body.length; i += BLOCK) {
                    byte[] b = Arrays.copyOfRange(r.body, i, Math.min(r.body.length, i + BLOCK));
                    byte[] hash = MessageDigest.getInstance("SHA-1").digest(b);
                    String id = blockOfHash.get(hex(hash));
                    if (id == null) {
                        id = hex(Arrays.copyOf(MessageDigest.getInstance("MD5").digest(b), 16));
                        blocks.put(id, b);
                        blockOfHash.put(hex(hash), id);
                    }
                    record(out, hash, unhex(id), b.length);
                }
                return StubServer.bytes(out.toByteArray(), "application/octet-stream");
            }
            default:
        }
        String uid = tokens.get(r.headers.get("token"));
        if (uid == null) {
            return status(401, "token required");
        }
        Map<String, Node> disk = disk(uid);
        String path = clean(r.p("path"));
        Node n = disk.get(path);
        switch (op) {
            case "userinfo": {
                long used = 0;
                for (Node x : disk.values()) {
                    used += x.deleted ? 0 : x.data.length;
                }
                return new JSONObject(true).fluentPut("usage", used).fluentPut("quota", s.data.getJSONObject("drive").getLongValue("quota"));
            }
            case "metadata": {
                boolean deleted = "true".equals(r.p("include_deleted"));
                if (!path.isEmpty() && (n == null || n.deleted && !deleted)) {
                    return status(404, "not found");
                }
                if (!path.isEmpty() && !n.dir) {
                    return item(path, n);
                }
                JSONArray contents = new JSONArray();
                for (Map.Entry<String, Node> e : disk.entrySet()) {
                    String p = e.getKey();
                    boolean child = path.isEmpty() ? !p.contains("/") : p.startsWith(path + "/") && !p.substring(path.length() + 1).contains("/");
                    if (child && (deleted || !e.getValue().deleted)) {
                        contents.add(item(p, e.getValue()));
                    }
                }
                JSONObject o = path.isEmpty() ? new JSONObject(true).fluentPut("path", "").fluentPut("nodetype", "DIR") : item(path, n);
                return o.fluentPut("is_dir", true).fluentPut("contents", contents);
            }
            case "download":
                return n == null || n.dir || n.deleted ? status(404, "not found") : StubServer.bytes(n.data, StubServer.type(path));
            case "revisions": {
                JSONArray a = new JSONArray();
                if (n != null) {
                    a.add(item(path, n));
                }
                return a;
            }
            case "fileops/create_folder":
                if (path.isEmpty() || n != null && !n.deleted) {
                    return status(403, "exists");
                }
                return item(path, put(disk, path, true, null));
            case "fileops/rename":
            case "fileops/move":
            case "fileops/copy":
                return moveOrCopy(r, disk, op);
            case "fileops/delete":
            case "fileops/restore":
            case "fileops/purge":
                for (String name : names(r)) {
                    if (disk.get(name) == null) {
                        return status(404, "not found: " + name);
                    }
                    for (String p : subtree(disk, name)) {
                        if (op.endsWith("purge")) {
                            disk.remove(p);
                        } else {
                            disk.get(p).deleted = op.endsWith("delete");
                        }
                    }
                }
                return status(200, "ok");
            case "fileops/restorewithrev":
                return n != null && n.rev.equals(r.p("rev")) ? item(path, n) : status(404, "no such revision");
            case "uploadwithhash": {
                byte[] data = files.get(r.p("hash").trim());
                return data == null ? status(404, "content unknown") : item(path, put(disk, path, false, data));
            }
            case "uploadwithblocks":
                return assemble(r, disk, path);
            case "shares/create": {
                List<String> names = names(r);
                if (names.isEmpty() || disk.get(names.get(0)) == null) {
                    return status(404, "not found");
                }
                String id = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
                JSONObject share = new JSONObject(true).fluentPut("shareid", id).fluentPut("uid", uid)
                        .fluentPut("dirname", clean(r.p("dirname"))).fluentPut("basenames", r.p("basenames"));
                shares.put(id, share);
                return share;
            }
            case "shares/info":
                return shares.containsKey(r.p("shareid")) ? shares.get(r.p("shareid")) : status(404, "no such share");
            case "shares/list": {
                JSONArray a = new JSONArray();
                for (JSONObject sh : shares.values()) {
                    if (uid.equals(sh.getString("uid"))) {
                        a.add(sh);
                    }
                }
                return a;
            }
            case "shares/delete":
                for (String id : r.p("shareids").split("/")) {
                    shares.remove(id);
                }
                return status(200, "ok");
            case "chunked_upload_list":
                return new JSONArray();
            default:
                return null;
        }
    }

    private Object moveOrCopy(StubServer.Req r, Map<String, Node> disk, String op) {
        Map<String, String> moves = new HashMap<>();
        if (op.endsWith("rename")) {
            moves.put(clean(r.p("src")), clean(r.p("dst")));
        } else {
            for (String name : names(r)) {
                moves.put(name, join(r.p("dst"), name.substring(name.lastIndexOf('/') + 1)));
            }
        }
        for (Map.Entry<String, String> m : moves.entrySet()) {
            Node from = disk.get(m.getKey());
            Node to = disk.get(m.getValue());
            if (from == null || from.deleted) {
                return status(404, "not found: " + m.getKey());
            }
            if (to != null && !to.deleted || m.getValue().startsWith(m.getKey() + "/")) {
                return status(403, "target exists: " + m.getValue());
            }
            for (String p : subtree(disk, m.getKey())) {
                Node x = op.endsWith("copy") ? disk.get(p) : disk.remove(p);
                put(disk, m.getValue() + p.substring(m.getKey().length()), x.dir, x.data).deleted = x.deleted;
            }
        }
        return status(200, "ok");
    }

    /** Body: (sha1[20], blockid[16]) per block; unknown ids come back as 404 records. */
    private Object assemble(StubServer.Req r, Map<String, Node> disk, String path) throws Exception {
        ByteArrayOutputStream data = new ByteArrayOutputStream(), rejected = new ByteArrayOutputStream();
        MessageDigest fileHash = MessageDigest.getInstance("SHA-1");
        for (int i = 0; i + 36 <= r.body.length; i += 36) {
            byte[] hash = Arrays.copyOfRange(r.body, i, i + 20), id = Arrays.copyOfRange(r.body, i + 20, i + 36);
            byte[] b = blocks.get(hex(id));
            if (b == null || !Arrays.equals(hash, MessageDigest.getInstance("SHA-1").digest(b))) {
                record(rejected, hash, id, 0);
            } else {
                data.write(b);
                fileHash.update(hash);
            }
        }
        if (rejected.size() > 0) {
            StubServer.Res res = StubServer.bytes(rejected.toByteArray(), "application/octet-stream");
            res.status = 404;
            return res;
        }
        if (path.isEmpty() || data.size() != Long.parseLong(r.p("size").isEmpty() ? "-1" : r.p("size"))) {
            return status(400, "size does not match");
        }
        files.put(Base64.getEncoder().encodeToString(fileHash.digest()), data.toByteArray());
        return item(path, put(disk, path, false, data.toByteArray()));
    }

    private static void record(ByteArrayOutputStream out, byte[] hash, byte[] id, int size) {
        out.write(hash, 0, 20);
        out.write(id, 0, 16);
        out.write(ByteBuffer.allocate(4).putInt(size).array(), 0, 4);
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    private static byte[] unhex(String h) {
        byte[] b = new byte[h.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(h.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }
}
