/*
 * Stand-in for the native WTX decoder (com.jalnorio.wtxplayer.JNIClass, a JNI renderer that draws
 * the WTX slide pictures next to the video). It decodes nothing: it keeps the values the players
 * hand it and answers so that a WTX or screen course opens and plays its video. The tail blocks are
 * one byte each (toRead, getFileEndObj), the decoder is always ready, and no picture is posted.
 */
package com.jalnorio.wtxplayer;

import android.os.Handler;

public class JNIClass {
    private static Handler handler;
    private static byte[] buffer;
    private static int fileSize;
    private static int downloadSize;
    private static int[] lastJump = new int[3];

    public static void setHandler(Handler h) {
        handler = h;
    }

    public static void setBuffer(byte[] buf, int size) {
        buffer = buf;
    }

    public static void newSource() {
        downloadSize = 0;
        fileSize = 0;
    }

    public static void setDownloadSize(int size) {
        downloadSize = size;
    }

    public static int getDownloadSize() {
        return downloadSize;
    }

    /** ms decoded so far: 0, so the players keep the video view's own position. */
    public static int getPlayTime() {
        return 0;
    }

    /** Size of the first tail block. */
    public static int toRead() {
        return 1;
    }

    /** Size of the second tail block. */
    public static int getFileEndObj(byte[] obj, int len) {
        return 1;
    }

    public static void initFileEnd(byte[] data, int len) {
    }

    public static int initFileEnd2(String settings) {
        return fileSize;
    }

    public static void init(String wtx, int size) {
        fileSize = size;
    }

    public static boolean isReady() {
        return true;
    }

    public static void seek(int ms) {
    }

    public static void pause(int p) {
    }

    public static void stop() {
    }

    public static void setLoadOver() {
    }

    /** The screen course's videos are served by the local server: nothing to fetch, 2 = done. */
    public static int download(String url, String dir, String group) {
        return 2;
    }

    /** [0] downloaded, [1] total (never 0), [2] downloaded. */
    public static int[] getFileSize(String sid) {
        return new int[] {downloadSize, Math.max(1, Math.max(fileSize, downloadSize)), downloadSize};
    }

    /** [0] start ms, [1] end ms, [2] the target: the jump lands where asked. */
    public static int[] jump(int ms) {
        lastJump = new int[] {ms, ms, ms};
        return lastJump;
    }

    public static int[] yabuyao() {
        return lastJump;
    }
}
