/*
 * Stand-in for afinal's AjaxCallBack (net.tsz.afinal, not served on Maven Central): what FinalHttp
 * tells, on the main thread, about one request. Each step does nothing unless overridden.
 */
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

    public void onStart() {
    }

    /** count: the whole length in bytes (-1 if the server gives none); current: bytes so far. */
    public void onLoading(long count, long current) {
    }

    public void onSuccess(T t) {
    }

    /** errorNo: the HTTP status, or 0 when the connection or the file failed. */
    public void onFailure(Throwable t, int errorNo, String strMsg) {
    }
}
