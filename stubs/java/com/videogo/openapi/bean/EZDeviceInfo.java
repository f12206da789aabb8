/*
 * Stand-in for the EZVIZ EZ Open SDK's com.videogo.openapi.bean.EZDeviceInfo, which no package
 * registry serves: one camera of the user's camera-cloud account.
 */
package com.videogo.openapi.bean;

public class EZDeviceInfo {

    private String deviceName;
    private String deviceSerial;
    /** Number of detectors (or channels) of the device. */
    private int detectorNum;

    public EZDeviceInfo() {
    }

    public EZDeviceInfo(String deviceName, String deviceSerial, int detectorNum) {
        this.deviceName = deviceName;
        this.deviceSerial = deviceSerial;
        this.detectorNum = detectorNum;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceSerial() {
        return deviceSerial;
    }

    public void setDeviceSerial(String deviceSerial) {
        this.deviceSerial = deviceSerial;
    }

    public int getDetectorNum() {
        return detectorNum;
    }

    public void setDetectorNum(int detectorNum) {
        this.detectorNum = detectorNum;
    }

    @Override
    public String toString() {
        return "EZDeviceInfo{" + deviceName + ", " + deviceSerial + ", " + detectorNum + "}";
    }
}
