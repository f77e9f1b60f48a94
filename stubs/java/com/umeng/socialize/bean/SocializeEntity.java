/*
 * Stand-in for Umeng share's SocializeEntity (com.umeng.socialize, not served on Maven Central):
 * the share service's subject, named by its descriptor.
 */
package com.umeng.socialize.bean;

public class SocializeEntity {

    public final String descriptor;

    public SocializeEntity(String descriptor) {
        this.descriptor = descriptor;
    }
}
