/*
 * Stand-in for Umeng share's SHARE_MEDIA (com.umeng.socialize, the Umeng social share SDK, not
 * served on Maven Central): the platforms a post can go to; the app posts to WeChat moments.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN_CIRCLE
}
