/*
 * Mutable holder for one device; DeviceForDeviceFragmentAdapter reads devName, devType, devState
 * and viewType from it.
 */
package com.syrora.jiatianxia.fbw.viewhold;

public class DevInfo {

    public int id;

    public int icon;

    public String devName;

    public String devState;

    public String devType;

    public int scene_value = -1;

    public String type;

    public int viewType;

    public String room_name = "";
}
