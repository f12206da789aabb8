/*
 * Stand-in for the EZVIZ EZ Open SDK's com.videogo.openapi.bean.EZDeviceInfo, which no package
 * registry serves: one camera of the user's camera-cloud account.
 */
package com.videogo.openapi.bean;

public class EZDeviceInfo {

    private final String deviceName;
    private final String deviceSerial;
    /** Number of detectors (or channels) of the device. */
    private final int detectorNum;

    public EZDeviceInfo(String deviceName, String deviceSerial, int detectorNum) {
        this.deviceName = deviceName;
        this.deviceSerial = deviceSerial;
        this.detectorNum = detectorNum;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceSerial() {
        return deviceSerial;
    }

    public int getDetectorNum() {
        return detectorNum;
    }
}
