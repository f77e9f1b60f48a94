/*
 * Stand-in for afinal's FinalHttp (net.tsz.afinal, not served on Maven Central): downloads a URL
 * to a file through Apache HttpClient on a background thread, with the added headers, and reports
 * start, progress, success or failure to the AjaxCallBack on the main thread.
 */
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Each download runs on a new thread of its own, and every callback is posted to the main looper;
 * a status outside 200 to 299 reports that status and its reason phrase, and an exception reports
 * 0 and its message.
 */
public class FinalHttp {

    /** progress is reported at most this often, and once at the end */
    private static final long PROGRESS_MS = 200;

    private final Map<String, String> headers = new LinkedHashMap<String, String>();
    private final Handler main = new Handler(Looper.getMainLooper());

    public void addHeader(String header, String value) {
        headers.put(header, value);
    }

    public void download(final String url, final String target, final AjaxCallBack<File> callBack) {
        main.post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        new Thread("FinalHttp download") {
            @Override
            public void run() {
                DefaultHttpClient client = new DefaultHttpClient();
                try {
                    HttpGet get = new HttpGet(url);
                    for (Map.Entry<String, String> h : headers.entrySet()) {
                        get.addHeader(h.getKey(), h.getValue());
                    }
                    HttpResponse response = client.execute(get);
                    int status = response.getStatusLine().getStatusCode();
                    if (status < 200 || status >= 300) {
                        String reason = response.getStatusLine().getReasonPhrase();
                        fail(callBack, new HttpResponseException(status, reason), status, reason);
                        return;
                    }
                    HttpEntity entity = response.getEntity();
                    final long count = entity.getContentLength();
                    File file = new File(target);
                    if (file.getParentFile() != null) {
                        file.getParentFile().mkdirs();
                    }
                    InputStream in = entity.getContent();
                    OutputStream out = new FileOutputStream(file);
                    try {
                        byte[] buf = new byte[8192];
                        long current = 0;
                        long last = 0;
                        for (int n; (n = in.read(buf)) != -1;) {
                            out.write(buf, 0, n);
                            current += n;
                            if (count > 0 && SystemClock.uptimeMillis() - last >= PROGRESS_MS) {
                                last = SystemClock.uptimeMillis();
                                loading(callBack, count, current);
                            }
                        }
                        if (count > 0) {
                            loading(callBack, count, current);
                        }
                    } finally {
                        out.close();
                        in.close();
                    }
                    final File done = file;
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(done);
                        }
                    });
                } catch (Exception e) {
                    fail(callBack, e, 0, String.valueOf(e.getMessage()));
                } finally {
                    client.getConnectionManager().shutdown();
                }
            }
        }.start();
    }

    private void loading(final AjaxCallBack<File> callBack, final long count, final long current) {
        main.post(new Runnable() {
            @Override
            public void run() {
                callBack.onLoading(count, current);
            }
        });
    }

    private void fail(final AjaxCallBack<File> callBack, final Throwable t, final int errorNo, final String msg) {
        main.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(t, errorNo, msg);
            }
        });
    }
}
