/*
 * Stand-in for Umeng share's SocializeListeners (com.umeng.socialize, not served on Maven
 * Central): the listener a post reports to; eCode 200 is success.
 */
package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;

public class SocializeListeners {

    public interface SnsPostListener {
        void onStart();

        void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity);
    }
}
