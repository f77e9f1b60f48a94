/*
 * Stand-in for the app's native layer com.jalnorio.WebServerManager (a JNI library holding an
 * embedded nginx and a torrent engine). Plain Java in its place:
 *
 * - The local web server: startServer(home) serves files on 127.0.0.1 (the port that "listen N;"
 *   in <home>conf/nginx.conf names, else a free one) with GET/HEAD, Content-Length, Content-Type
 *   and Range (206). Layout, home = GlobalURL.SPATH + "/":
 *     /WHATYP2PDATA/<rest>        -> <home>html/jalnorioData/<rest>   (downloaded courses)
 *     /wats/jalnorioWats/<rest>   -> <external storage>/wats/jalnorioWats/<rest>   (local courses;
 *                                    a course kept as one zip, abc.wat there, is served from inside it)
 *     anything else /<rest>       -> <home>html/<rest>   (so /jalnorioData/wats/... too)
 *   a folder is answered with its index.html, as nginx's "index" does
 * - The downloader ("torrents"): addurl("<course url>.torrent", dir) names a download after the last
 *   segment of the course url ("abc.wat", the app's torname) and starts it. It fetches GET
 *   <course url> (the .wat address, ".torrent" dropped; "Range: bytes=N-" when resuming): a zip whose
 *   entries are the package's files relative to its folder. The bytes go to
 *   <home>html/jalnorioData/wats/abc.wat.part, and once complete the zip is unpacked into
 *   <home>html/jalnorioData/wats/abc/ (served as /WHATYP2PDATA/wats/abc/) and percentDone becomes 1.
 *   dir (the engine's own per-course folder, <SPATH>html/jalnorioData/wats/<site>/<courseid>/abc in
 *   the callers) is not needed here: the server reads the served folder.
 *   The list of downloads is kept in <home>torrents.txt so that a restart knows them again.
 */
package com.jalnorio;

import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class WebServerManager {
    private static final Map<String, String> env = new HashMap<String, String>();
    private static final Map<String, Tor> tors = new LinkedHashMap<String, Tor>();
    /** At most three downloads run at once; the others wait queued (activity 3). */
    private static final Semaphore slots = new Semaphore(3);
    private static final Object clock = new Object();
    private static String home;
    private static ServerSocket server;
    private static int port;
    private static int pause;
    /** Index 1 = download, 0 = upload (kept; nothing is uploaded). */
    private static final boolean[] limited = new boolean[2];
    private static final int[] limitBps = new int[2];
    private static long nextSend;

    /** One download. */
    private static class Tor {
        String name, url;
        volatile long size, have;
        volatile float speed;
        volatile int activity;
        volatile boolean done, wanted;
        volatile Thread worker;
        volatile HttpURLConnection conn;
    }

    public static void setenv(String name, String value) {
        env.put(name, value);
    }

    public static void setPause(int p) {
        pause = p;
    }

    public static synchronized int startServer(String dir) {
        if (!dir.endsWith("/")) {
            dir += "/";
        }
        if (server != null) {
            if (dir.equals(home)) {
                return port;
            }
            stopServer();
        }
        home = dir;
        try {
            server = bind(confPort());
        } catch (IOException e) {
            return -1;
        }
        port = server.getLocalPort();
        final ServerSocket s = server;
        Thread t = new Thread("nginx") {
            @Override
            public void run() {
                try {
                    while (true) {
                        final Socket c = s.accept();
                        new Thread("nginx-req") {
                            @Override
                            public void run() {
                                serve(c);
                            }
                        }.start();
                    }
                } catch (IOException e) {
                    // closed by stopServer
                }
            }
        };
        t.setDaemon(true);
        t.start();
        load();
        return port;
    }

    public static int getNginxPort() {
        return port;
    }

    /** Closes the server and the engine; the downloads are saved and resume with the next start. */
    public static synchronized void stopServer() {
        if (server == null) {
            return;
        }
        save();
        for (Tor t : tors.values()) {
            halt(t);
        }
        tors.clear();
        try {
            server.close();
        } catch (IOException e) {
            // already closed
        }
        server = null;
        port = 0;
        home = null;
    }

    private static ServerSocket bind(int p) throws IOException {
        InetAddress local = InetAddress.getByName("127.0.0.1");
        if (p > 0) {
            try {
                return new ServerSocket(p, 50, local);
            } catch (IOException e) {
                // taken: fall back to a free port
            }
        }
        return new ServerSocket(0, 50, local);
    }

    private static int confPort() {
        File conf = new File(home + "conf/nginx.conf");
        if (conf.isFile()) {
            try {
                // Only the listen port is taken from nginx.conf, and an address written before it
                // is dropped. nginx would also follow the file's root, location and other rules,
                // and would bind to that address.
                Matcher m = Pattern.compile("listen\\s+(?:[\\d.]+:)?(\\d+)").matcher(new String(readAll(conf), "UTF-8"));
                if (m.find()) {
                    return Integer.parseInt(m.group(1));
                }
            } catch (IOException e) {
                // no port named
            }
        }
        return 0;
    }

    private static byte[] readAll(File f) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = new FileInputStream(f);
        copy(in, out, Long.MAX_VALUE);
        in.close();
        return out.toByteArray();
    }

    private static void copy(InputStream in, OutputStream out, long count) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while (count > 0 && (n = in.read(buf, 0, (int) Math.min(buf.length, count))) > 0) {
            out.write(buf, 0, n);
            count -= n;
        }
    }

    /** Maps a request target to its file, by the layout at the top of this file. */
    private static File map(String target) {
        int q = target.indexOf('?');
        String p = q < 0 ? target : target.substring(0, q);
        try {
            p = URLDecoder.decode(new String(p.getBytes("ISO-8859-1"), "UTF-8").replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            return null;
        }
        if (p.startsWith("/WHATYP2PDATA/")) {
            return new File(home + "html/jalnorioData/" + p.substring("/WHATYP2PDATA/".length()));
        }
        if (p.startsWith("/wats/jalnorioWats/")) {
            return new File(Environment.getExternalStorageDirectory(), p.substring(1));
        }
        return new File(home + "html" + p);
    }

    /**
     * Opens what a request target names: its file, or else, for a local course kept as one archive
     * (/wats/jalnorioWats/abc/x from <external storage>/wats/jalnorioWats/abc.wat, a zip), that
     * entry. len[0] gets the size; null when there is nothing.
     */
    private static InputStream open(String target, long[] len) throws IOException {
        File f = map(target);
        if (f == null) {
            return null;
        }
        // A folder is answered in place even without a trailing slash; nginx first redirects such
        // a request to the path with the slash.
        if (f.isDirectory()) {
            f = new File(f, "index.html");
        }
        if (f.isFile()) {
            len[0] = f.length();
            return new FileInputStream(f);
        }
        String local = new File(Environment.getExternalStorageDirectory(), "wats/jalnorioWats").getPath() + "/";
        String p = f.getPath();
        int slash = p.indexOf('/', local.length());
        File wat = new File((slash < 0 ? p : p.substring(0, slash)) + ".wat");
        if (!p.startsWith(local) || slash < 0 || !wat.isFile()) {
            return null;
        }
        final ZipFile zip = new ZipFile(wat);
        ZipEntry e = zip.getEntry(p.substring(slash + 1));
        if (e == null || e.isDirectory()) {
            zip.close();
            return null;
        }
        len[0] = e.getSize();
        return new FilterInputStream(zip.getInputStream(e)) {
            @Override
            public void close() throws IOException {
                zip.close();
            }
        };
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) >= 0 && b != '\n') {
            if (b != '\r') {
                line.write(b);
            }
        }
        return b < 0 && line.size() == 0 ? null : line.toString("ISO-8859-1");
    }

    private static void serve(Socket c) {
        InputStream body = null;
        try {
            c.setSoTimeout(20000);
            InputStream in = new BufferedInputStream(c.getInputStream());
            // Any method is answered as GET, and HEAD without the body. nginx refuses POST to a
            // static file with 405.
            String[] req = String.valueOf(readLine(in)).split(" ");
            String range = null;
            String h;
            while ((h = readLine(in)) != null && h.length() > 0) {
                if (h.toLowerCase(Locale.US).startsWith("range:")) {
                    range = h.substring(6).trim();
                }
            }
            OutputStream out = new BufferedOutputStream(c.getOutputStream());
            long[] size = new long[1];
            body = req.length > 1 && home != null ? open(req[1], size) : null;
            long from = 0;
            long to = size[0] - 1;
            String head = "200 OK\r\n";
            if (body != null && range != null && range.startsWith("bytes=")) {
                // Only the first range of a list is served; nginx answers several ranges with one
                // multipart/byteranges body.
                String[] r = range.substring(6).split(",")[0].trim().split("-", 2);
                if (r[0].length() == 0) {
                    from = Math.max(0, size[0] - Long.parseLong(r[1].trim()));
                } else {
                    from = Long.parseLong(r[0].trim());
                    if (r.length > 1 && r[1].trim().length() > 0) {
                        to = Math.min(to, Long.parseLong(r[1].trim()));
                    }
                }
                head = from > to ? "416 Range Not Satisfiable\r\nContent-Range: bytes */" + size[0] + "\r\n"
                        : "206 Partial Content\r\nContent-Range: bytes " + from + "-" + to + "/" + size[0] + "\r\n";
            }
            boolean send = body != null && from <= to;
            // Every response carries Connection: close, unlike nginx, which keeps HTTP/1.1
            // connections alive by default.
            out.write(("HTTP/1.1 " + (body == null ? "404 Not Found\r\n" : head) + "Content-Type: "
                    + (send ? type(req[1].split("\\?")[0].replaceAll("/$", "/index.html")) : "text/plain") + "\r\nContent-Length: "
                    + (send ? to - from + 1 : 0) + "\r\nAccept-Ranges: bytes\r\nConnection: close\r\n\r\n")
                    .getBytes("ISO-8859-1"));
            if (send && !"HEAD".equals(req[0])) {
                for (long n = from; n > 0; n -= body.skip(n)) {
                    // skip may stop short
                }
                copy(body, out, to - from + 1);
            }
            out.close();
        } catch (Exception e) {
            // client gone or bad request: the connection is dropped
        } finally {
            try {
                if (body != null) {
                    body.close();
                }
                c.close();
            } catch (IOException e) {
                // closed
            }
        }
    }

    private static String type(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
        // A short fixed table takes the place of nginx's mime.types; other extensions, such as svg
        // or woff, get application/octet-stream here.
        String[] types = {"html", "text/html; charset=utf-8", "htm", "text/html; charset=utf-8",
                "xml", "text/xml; charset=utf-8", "txt", "text/plain; charset=utf-8", "srt", "text/plain; charset=utf-8",
                "js", "application/javascript", "css", "text/css", "json", "application/json",
                "jpg", "image/jpeg", "jpeg", "image/jpeg", "png", "image/png", "gif", "image/gif",
                "mp4", "video/mp4", "mp3", "audio/mpeg", "swf", "application/x-shockwave-flash"};
        for (int i = 0; i < types.length; i += 2) {
            if (types[i].equals(ext)) {
                return types[i + 1];
            }
        }
        return "application/octet-stream";
    }

    // ---- the downloader ----

    private static String base() {
        return home != null ? home : env.get("HOME");
    }

    /**
     * Registers "<course url>.torrent" under the url's last segment and starts it; a known name
     * keeps its state and takes the new url.
     */
    public static synchronized void addurl(String torrent, String dir) {
        String url = torrent.endsWith(".torrent") ? torrent.substring(0, torrent.length() - ".torrent".length()) : torrent;
        String name = url.substring(url.lastIndexOf('/') + 1);
        Tor t = tors.get(name);
        if (t != null) {
            t.url = url;
            return;
        }
        t = new Tor();
        t.name = name;
        t.url = url;
        tors.put(name, t);
        run(t);
        save();
    }

    public static synchronized Object gettorstat(String name) {
        Tor t = tors.get(name);
        if (t == null) {
            return null;
        }
        TorStat s = new TorStat();
        s.activity = t.activity;
        s.sizeWhenDone = t.size;
        s.speed = t.speed;
        s.percentDone = t.done ? 1f : t.size > 0 ? Math.min((float) t.have / t.size, Math.nextDown(1f)) : 0f;
        return s;
    }

    public static synchronized void starttor(String name) {
        Tor t = tors.get(name);
        if (t != null && !t.done && t.worker == null) {
            run(t);
            save();
        }
    }

    public static synchronized void stoptor(String name) {
        Tor t = tors.get(name);
        if (t != null) {
            t.wanted = false;
            halt(t);
            save();
        }
    }

    /** Stops the download and forgets it, with its partial data. */
    public static synchronized void removetor(String name) {
        Tor t = tors.remove(name);
        if (t != null) {
            halt(t);
            if (base() != null) {
                new File(base() + "html/jalnorioData/wats/" + name + ".part").delete();
            }
            save();
        }
    }

    public static synchronized void stopall() {
        for (Tor t : tors.values()) {
            t.wanted = false;
            halt(t);
        }
        save();
    }

    public static synchronized void saveall() {
        save();
    }

    public static void LimitSpeed(int dir, boolean on) {
        limited[dir] = on;
    }

    public static void SetSpeedLimitBps(int dir, int bps) {
        limitBps[dir] = bps;
    }

    /** KB of downloaded data not yet unpacked. */
    public static synchronized long getcache() {
        long sum = 0;
        for (Tor t : tors.values()) {
            sum += t.done ? 0 : t.have;
        }
        return sum / 1024;
    }

    private static void run(final Tor t) {
        t.wanted = true;
        t.activity = 3;
        t.worker = new Thread("tor-" + t.name) {
            @Override
            public void run() {
                fetch(t);
            }
        };
        t.worker.start();
    }

    private static void halt(Tor t) {
        t.worker = null;
        t.activity = 0;
        t.speed = 0;
        HttpURLConnection c = t.conn;
        if (c != null) {
            c.disconnect();
        }
    }

    private static void fetch(Tor t) {
        Thread me = Thread.currentThread();
        // One worker at a time per download: a restarted one waits for the stopped one to leave.
        synchronized (t) {
            boolean slot = false;
            try {
                slots.acquire();
                slot = true;
                if (t.worker != me) {
                    return;
                }
                t.activity = 4;
                if (base() == null) {
                    throw new IOException("HOME is not set: startServer or setenv first");
                }
                File root = new File(base() + "html/jalnorioData/wats/");
                root.mkdirs();
                File part = new File(root, t.name + ".part");
                t.have = part.length();
                if (t.size == 0 || t.have < t.size) {
                    receive(t, part, me);
                }
                if (t.worker != me) {
                    return;
                }
                String folder = t.name.endsWith(".wat") ? t.name.substring(0, t.name.length() - 4) : t.name;
                unpack(part, new File(root, folder));
                part.delete();
                t.done = true;
            } catch (Exception e) {
                // network or file error: the download stops and can be started again
            } finally {
                if (slot) {
                    slots.release();
                }
                synchronized (WebServerManager.class) {
                    if (t.worker == me) {
                        halt(t);
                    }
                    save();
                }
            }
        }
    }

    private static void receive(Tor t, File part, Thread me) throws IOException, InterruptedException {
        HttpURLConnection c = (HttpURLConnection) new URL(t.url).openConnection();
        t.conn = c;
        c.setConnectTimeout(20000);
        c.setReadTimeout(20000);
        if (t.have > 0) {
            c.setRequestProperty("Range", "bytes=" + t.have + "-");
        }
        int code = c.getResponseCode();
        if (code != 200 && code != 206) {
            throw new IOException("HTTP " + code + " for " + t.url);
        }
        if (code == 200) {
            t.have = 0;
        }
        String length = c.getHeaderField("Content-Length");
        t.size = length == null ? 0 : t.have + Long.parseLong(length.trim());
        InputStream in = c.getInputStream();
        RandomAccessFile out = new RandomAccessFile(part, "rw");
        try {
            out.setLength(t.have);
            out.seek(t.have);
            byte[] buf = new byte[8192];
            long mark = System.currentTimeMillis();
            long markHave = t.have;
            int n;
            while ((n = in.read(buf)) > 0 && t.worker == me) {
                out.write(buf, 0, n);
                t.have += n;
                throttle(n);
                long now = System.currentTimeMillis();
                if (now - mark >= 500) {
                    t.speed = (t.have - markHave) / (float) (now - mark);
                    mark = now;
                    markHave = t.have;
                }
            }
        } finally {
            out.close();
            in.close();
            c.disconnect();
            t.conn = null;
        }
        if (t.worker == me && t.size > 0 && t.have < t.size) {
            throw new IOException("short body for " + t.url);
        }
        if (t.size == 0) {
            t.size = t.have;
        }
    }

    /** Holds the downloads together to the download limit (bytes per second) while it is on. */
    private static void throttle(int n) throws InterruptedException {
        long wait;
        synchronized (clock) {
            if (!limited[1] || limitBps[1] <= 0) {
                return;
            }
            long now = System.nanoTime();
            nextSend = Math.max(nextSend, now) + n * 1000000000L / limitBps[1];
            wait = nextSend - now;
        }
        Thread.sleep(wait / 1000000, (int) (wait % 1000000));
    }

    private static void unpack(File zip, File dir) throws IOException {
        ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
        try {
            ZipEntry e;
            while ((e = in.getNextEntry()) != null) {
                File f = new File(dir, e.getName());
                if (e.isDirectory()) {
                    f.mkdirs();
                    continue;
                }
                f.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(f);
                copy(in, out, Long.MAX_VALUE);
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /** Writes <home>torrents.txt: name, url, size, done, wanted; one download a line. */
    private static void save() {
        if (home == null) {
            return;
        }
        try {
            Writer w = new OutputStreamWriter(new FileOutputStream(home + "torrents.txt"), "UTF-8");
            for (Tor t : tors.values()) {
                w.write(t.name + "\t" + t.url + "\t" + t.size + "\t" + t.done + "\t" + t.wanted + "\n");
            }
            w.close();
        } catch (IOException e) {
            // storage gone: kept in memory only
        }
    }

    /** Reads <home>torrents.txt back at start; the downloads that were running go on. */
    private static void load() {
        File f = new File(home + "torrents.txt");
        if (!f.isFile()) {
            return;
        }
        try {
            BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(f), "UTF-8"));
            String line;
            while ((line = r.readLine()) != null) {
                String[] v = line.split("\t");
                if (v.length < 5 || tors.containsKey(v[0])) {
                    continue;
                }
                Tor t = new Tor();
                t.name = v[0];
                t.url = v[1];
                t.size = Long.parseLong(v[2]);
                t.done = Boolean.parseBoolean(v[3]);
                t.have = new File(home + "html/jalnorioData/wats/" + t.name + ".part").length();
                tors.put(t.name, t);
                if (!t.done && Boolean.parseBoolean(v[4])) {
                    run(t);
                }
            }
            r.close();
        } catch (IOException e) {
            // unreadable list: start empty
        }
    }
}
