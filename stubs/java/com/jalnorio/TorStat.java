/*
 * Stand-in for the native torrent engine's status record (com.jalnorio.TorStat, filled by the JNI
 * library). WebServerManager.gettorstat hands out a fresh copy of a download's state.
 */
package com.jalnorio;

public class TorStat {
    /** 0..1; 1 once the package is unpacked in place. */
    public float percentDone;
    /** 0 stopped, 3 queued, 4 downloading. */
    public int activity;
    /** Bytes of the whole package (Content-Length), 0 while unknown. */
    public long sizeWhenDone;
    /** KB/s. */
    public float speed;

    @Override
    public String toString() {
        return "TorStat[percentDone=" + percentDone + ", activity=" + activity + ", sizeWhenDone="
                + sizeWhenDone + ", speed=" + speed + "]";
    }
}
