/*
 * Stand-in for the Xiaomi app-store self-update SDK's com.xiaomi.market.sdk.UpdateResponse, which
 * no package registry serves: the description of a newer version found by an update check.
 */
package com.xiaomi.market.sdk;

public class UpdateResponse {

    public int versionCode;
    public String versionName;
    public String updateLog;
    /** Size of the patch from the installed version, 0 when there is none. */
    public long diffSize;
    public long apkSize;
}
