/*
 * Stand-in for the MXCHIP EasyLink SDK's io.fogcloud.easylink.helper.EasyLinkCallBack, which no
 * package registry serves.
 */
package io.fogcloud.easylink.helper;

public interface EasyLinkCallBack {

    void onSuccess(int code, String message);

    void onFailure(int code, String message);
}
