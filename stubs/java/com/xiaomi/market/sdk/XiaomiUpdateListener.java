/*
 * Stand-in for the Xiaomi app-store self-update SDK's com.xiaomi.market.sdk.XiaomiUpdateListener,
 * which no package registry serves.
 */
package com.xiaomi.market.sdk;

/**
 * Result of XiaomiUpdateAgent.update: status 0 an update is available (info describes it),
 * 1 no update, 3 no network, 4 the check failed.
 */
public interface XiaomiUpdateListener {

    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
