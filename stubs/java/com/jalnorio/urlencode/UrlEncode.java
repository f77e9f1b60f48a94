/*
 * Stand-in for the native URL encoder (com.jalnorio.urlencode.UrlEncode, a JNI method): percent-
 * encodes the first len bytes, read as UTF-8, with the JDK's URLEncoder.
 */
package com.jalnorio.urlencode;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlEncode {

    /** flag: the callers pass 0; it selects nothing here. */
    public static byte[] urlEncode(byte[] data, int len, int flag) {
        try {
            return URLEncoder.encode(new String(data, 0, len, "UTF-8"), "UTF-8").getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
