/*
 * Stand-in for the MXCHIP EasyLink SDK's io.fogcloud.easylink.helper.EasyLinkParams, which no
 * package registry serves: what EasyLink sends and for how long.
 */
package io.fogcloud.easylink.helper;

public class EasyLinkParams {

    /** Wi-Fi network the module should join. */
    public String ssid;
    public String password;
    /** How long to keep sending, in milliseconds. */
    public int runSecond = 60000;
    /** Pause between two packets, in milliseconds. */
    public int sleeptime = 50;
}
