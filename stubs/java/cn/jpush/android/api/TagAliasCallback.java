/*
 * Stand-in for the JPush (Jiguang push) Android SDK's cn.jpush.android.api.TagAliasCallback,
 * which no package registry serves. Only the member the app calls is declared.
 */
package cn.jpush.android.api;

import java.util.Set;

/**
 * Answer to JPushInterface.setAliasAndTags: code 0 means the alias and tags were set.
 */
public interface TagAliasCallback {

    void gotResult(int code, String alias, Set<String> tags);
}
