/*
 * Stand-in for the JPush (Jiguang push) Android SDK's cn.jpush.android.api.JPushInterface, which
 * no package registry serves. The real SDK keeps a connection to the push cloud and binds the
 * alias and tags to this device there; this stand-in has no push cloud and only answers the
 * callback.
 */
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {

    private JPushInterface() {
    }

    /** Answers the callback with 0 (set), as the push cloud does once it has bound them. */
    public static void setAliasAndTags(Context context, String alias, Set<String> tags,
            TagAliasCallback callback) {
        if (callback != null) {
            callback.gotResult(0, alias, tags);
        }
    }
}
