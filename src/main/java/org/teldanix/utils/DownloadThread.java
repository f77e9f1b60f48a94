/*
 * A worker thread that downloads one URL into one file. run() creates the parent folder, then
 * down_file streams the response into the file while holding a file-channel lock. Message 13 goes
 * to the handler, which may be null, on success. An existing file whose length equals the server's
 * Content-Length is kept and not downloaded again. Exceptions are only logged, so the handler gets
 * no message on failure.
 */
package org.teldanix.utils;

import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

public class DownloadThread extends Thread{

    //下载的URL
    private String url;
    //存储文件的路径
    private File file;
    //记载handler对象，通知界面下载情况
    private Handler handler;

    //文件大小
    private int fileSize;

    /**
     * @param url 下载地址
     * @param handler 下载完成时通知，可为null
     * @param file 保存的文件
     */
    public DownloadThread(String url, Handler handler, File file) {
        this.url = url;
        this.file = file;
        this.handler = handler;
    }

    public  void down_file(String path) throws IOException, InterruptedException{
        //建立一个远程连接句柄，此时尚未真正连接
        URL url = new URL(path);
        URLConnection urlConnection = url.openConnection();
        // Sets a 20-second connect timeout.
        urlConnection.setConnectTimeout(20 * 1000);
        //此方法发起连接
        urlConnection.connect();
        //文件流
        InputStream inputStream = urlConnection.getInputStream();
        //获取文件大小
        fileSize = urlConnection.getContentLength();
        // getContentLength returns -1 when the length is unknown or exceeds Integer.MAX_VALUE, so
        // such downloads are refused here.
        if(fileSize <= 0){
            throw new RuntimeException("\u65e0\u6cd5\u83b7\u77e5\u6587\u4ef6\u5927\u5c0f ");
        }

        if (inputStream == null) {
            throw new RuntimeException("\u4e0b\u8f7d\u901a\u9053\u5efa\u7acb\u5931\u8d25");
        }

        //判断文件是否存在和大小是否一致
        if (file.exists()) {
            // Length is the only completeness check. A file of the same length counts as done; a
            // file of any other length is deleted and fetched again from the start.
            if (file.length() == fileSize) {
                if (handler != null) {
                    handler.sendEmptyMessage(13);
                }
                inputStream.close();
                return;
            } else {
                file.delete();
            }
        }

        try {
        //创建文件
        FileOutputStream fileOutputStream = new FileOutputStream(file);
        try {
        FileChannel fileChannel = fileOutputStream.getChannel();

        int numRead =0;
        //文件写操作
        while (true){
            // tryLock returns null while another program holds a lock on the file, so the loop
            // retries after a 100 ms sleep with no limit.
            FileLock fileLock = fileChannel.tryLock();
            if(fileLock != null){
                byte[] temp = new byte[1024];
                // Copies in 1 KB chunks to end of stream. The streams are closed here and again by
                // the finally blocks below.
                while ((numRead = inputStream.read(temp)) != -1){
                    fileOutputStream.write(temp, 0, numRead);
                }
                fileLock.release();
                fileChannel.close();
                fileOutputStream.close();
                inputStream.close();
                break;
            }else{
                System.out.println("\u6709\u5176\u4ed6\u7ebf\u7a0b\u6b63\u5728\u64cd\u7eb5\u8be5\u6587\u4ef6\uff0c\u5f53\u524d\u7ebf\u7a0b\u4f11\u77201000\u6beb\u79d2");
                this.sleep(100);
            }
        }
        } finally {
            fileOutputStream.close();
        }
        } finally {
            inputStream.close();
        }
    }

    @Override
    public void run() {
        try {
            String absolute = file.getAbsolutePath();
            // The parent folder is the path up to the last '/', created if missing before the
            // download starts.
            String mkDir = absolute.substring(0, absolute.lastIndexOf("/"));
            File fileFolder = new File(mkDir);
            //先创建文件目录
            if (!fileFolder.exists() || !fileFolder.isDirectory()) {
                fileFolder.mkdirs();
            }
            down_file(url);
            // Reached only when down_file returns without throwing, including its early return for
            // an already complete file.
            if(handler != null){
                handler.sendEmptyMessage(13);
            }
        } catch (Exception e) {
            Log.e("tag",this.getName()+", "+e.toString());
        }
    }
}
