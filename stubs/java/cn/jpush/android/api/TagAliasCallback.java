/*
 * Stand-in for JPush's TagAliasCallback (cn.jpush.android.api, the JPush push service's client, not
 * served on Maven Central): the answer to setAlias; code 0 is success.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int code, String alias, Set<String> tags);
}
