/*
 * Stand-in for Umeng share's UMSocialService (com.umeng.socialize, the Umeng social share SDK, not
 * served on Maven Central). There is no share platform here: postShare records the post (read by
 * tests) and reports it done, code 200, to the listener.
 */
package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.ArrayList;
import java.util.List;

public class UMSocialService {

    private final SocializeEntity entity;
    /** the platforms posted to, in order */
    public final List<SHARE_MEDIA> posts = new ArrayList<SHARE_MEDIA>();

    UMSocialService(String descriptor) {
        entity = new SocializeEntity(descriptor);
    }

    public void postShare(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
        posts.add(platform);
        if (listener != null) {
            listener.onStart();
            listener.onComplete(platform, 200, entity);
        }
    }
}
