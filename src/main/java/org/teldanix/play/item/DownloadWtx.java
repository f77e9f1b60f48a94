/*
 * Downloads one URL on its own thread to video.wtx under /.wt/record_file/ on external storage,
 * reporting through the Handler and JNIClass.setDownloadSize. run calls down_file, then sends
 * message 13 on success or message 7 with the exception text on any failure. setStop, called from
 * another thread, ends the read loop early, and run then sends no completion message.
 */
package org.teldanix.play.item;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.jalnorio.wtxplayer.JNIClass;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadWtx extends Thread {
    String url;
    String storeDir;
    Handler handler;
    int index;
    /**
     * Makes message 9 go out at most once, after more than 10 KiB has been written.
     */
    boolean notifyed = false;
    int downLoadFileSize;
    int fileSize;
    String filePath;
    int offset;
    /* 代表是否应该停止下载 */
    private boolean stop;

    public DownloadWtx(String url, Handler mHandler, int index) {
        String sdPath = Environment.getExternalStorageDirectory()
                .getAbsolutePath();
        this.url = url;
        // Ends in a slash because down_file appends the file name directly.
        this.storeDir = sdPath + "/.wt/record_file/";
        this.handler = mHandler;
        this.index = index;
        File file = new File(storeDir);
        if (!file.exists() || !file.isDirectory())
            file.mkdirs();
    }

    /*
     * 文件下载的处理方法
     *
     * @param url 下载路径
     *
     * @param path 文件保存目录
     */
    public void down_file(String url, String path) throws IOException {
        /* 定义URL和户联接对象，和下载时从网络上获得的输入流 */
        URL urls = new URL(url);
        URLConnection conn = urls.openConnection();
        conn.setConnectTimeout(20000);
        conn.connect();
        InputStream inputStream = conn.getInputStream();
        this.fileSize = conn.getContentLength();
        /* 返回的文化内容得不到 */
        if (this.fileSize <= 0) {
            throw new RuntimeException("文件格式错误 ");
        }
        /* 没有下载流 */
        if (inputStream == null) {
            throw new RuntimeException("video.wtx为空");
        }
        // Message 14 carries the expected size in arg1 before any bytes are written.
        Message msg = new Message();
        msg.what = 14;
        msg.arg1 = fileSize;
        handler.sendMessage(msg);

        filePath = path + "video.wtx";
        File file = new File(filePath);
        // An existing file with exactly the expected length is kept and reported as fully
        // downloaded; any other length is deleted and fetched again.
        if (file.exists()) {
            if (file.length() == fileSize) {
                JNIClass.setDownloadSize(fileSize);
                inputStream.close();
                return;
            } else {
                file.delete();
            }
        }
        /* 文件下载流 */
        FileOutputStream fileOutputStream = new FileOutputStream(filePath);
        /* 用于保存HTTP返回的文件内容 */
        byte[] buffer = new byte[1024];
        /* 代表读取的字节数 */
        int ch = 0;
        downLoadFileSize = 0;
        while ((!stop) && ((ch = inputStream.read(buffer)) != -1)) {
            fileOutputStream.write(buffer, 0, ch);
            downLoadFileSize += ch;
            // With full 1024-byte reads the total is 10240 after ten reads, not above the limit,
            // so message 9 goes out after the eleventh read at 11264.
            if (downLoadFileSize > 1024 * 10 && !notifyed) {
                notifyed = true;
                handler.sendEmptyMessage(9);
            }
            JNIClass.setDownloadSize(downLoadFileSize);
        }
        inputStream.close();
        fileOutputStream.close();
    }

    @Override
    public void run() {
        try {
            down_file(url, storeDir);
            // A stopped download leaves its partial file and skips the final size call and message
            // 13.
            if (stop) {
                return;
            }
            JNIClass.setDownloadSize(fileSize);
            handler.sendEmptyMessage(13);
        } catch (Exception e) {
            Message msg = new Message();
            msg.obj = e.toString();
            msg.what = 7;
            handler.sendMessage(msg);
        }
    }

    public void setStop(boolean stop) {
        this.stop = stop;
    }

}
