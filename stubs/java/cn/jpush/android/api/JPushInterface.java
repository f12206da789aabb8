/*
 * Stand-in for the JPush (Jiguang push) Android SDK's cn.jpush.android.api.JPushInterface, which
 * no package registry serves. The real SDK keeps a connection to the push cloud and binds the
 * alias and tags to this device there; this stand-in only records them and answers the callback.
 */
package cn.jpush.android.api;

import android.content.Context;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {

    private static String alias;
    private static Set<String> tags = Collections.emptySet();

    private JPushInterface() {
    }

    /**
     * Records the alias and tags this device is pushed to and answers the callback with 0 (set).
     * A null alias or tag set leaves the recorded value unchanged, as in the SDK.
     */
    public static void setAliasAndTags(Context context, String alias, Set<String> tags,
            TagAliasCallback callback) {
        synchronized (JPushInterface.class) {
            if (alias != null) {
                JPushInterface.alias = alias;
            }
            if (tags != null) {
                JPushInterface.tags = Collections.unmodifiableSet(new LinkedHashSet<String>(tags));
            }
        }
        if (callback != null) {
            callback.gotResult(0, alias, tags);
        }
    }

    /** The alias recorded by the last setAliasAndTags call, or null. */
    public static synchronized String getAlias() {
        return alias;
    }

    /** The tags recorded by the last setAliasAndTags call. */
    public static synchronized Set<String> getTags() {
        return tags;
    }
}
