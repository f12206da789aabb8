/*
 * Stand-in for the EZVIZ EZ Open SDK's com.videogo.openapi.EZOpenSDK, which no package registry
 * serves. The real SDK is a camera cloud and P2P video client with native libraries behind an
 * OAuth login. This stand-in plays the camera cloud: the account's device list is held here and
 * can be filled (setDeviceList/addDevice), and a failure can be set to be answered instead.
 */
package com.videogo.openapi;

import android.app.Application;

import com.videogo.exception.BaseException;
import com.videogo.openapi.bean.EZDeviceInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EZOpenSDK {

    private static final EZOpenSDK INSTANCE = new EZOpenSDK();
    private static boolean sdkLog;
    private static boolean p2pEnabled;

    private Application application;
    private String appKey;
    private boolean loggedIn;
    private final List<EZDeviceInfo> devices = new ArrayList<EZDeviceInfo>();
    private int errorCode;

    private EZOpenSDK() {
    }

    public static EZOpenSDK getInstance() {
        return INSTANCE;
    }

    public static void showSDKLog(boolean show) {
        sdkLog = show;
    }

    public static void enableP2P(boolean enable) {
        p2pEnabled = enable;
    }

    /** Binds the SDK to the application with the app key issued by the camera cloud. */
    public static boolean initLib(Application application, String appKey, String apiUrl) {
        synchronized (INSTANCE) {
            INSTANCE.application = application;
            INSTANCE.appKey = appKey;
        }
        return true;
    }

    /**
     * Opens the camera cloud's login. This cloud has no login page: the session is simply
     * logged in.
     */
    public synchronized void openLoginPage() {
        loggedIn = true;
    }

    public synchronized boolean isLoggedIn() {
        return loggedIn;
    }

    /**
     * One page of the account's cameras.
     *
     * @param pageIndex page number, from 0
     * @param pageSize  cameras per page
     * @throws BaseException with the set error code when a failure was set
     */
    public synchronized List<EZDeviceInfo> getDeviceList(int pageIndex, int pageSize)
            throws BaseException {
        if (errorCode != 0) {
            throw new BaseException("device list request failed", errorCode);
        }
        if (pageIndex < 0 || pageSize <= 0) {
            return new ArrayList<EZDeviceInfo>();
        }
        int from = Math.min(pageIndex * pageSize, devices.size());
        int to = Math.min(from + pageSize, devices.size());
        return new ArrayList<EZDeviceInfo>(devices.subList(from, to));
    }

    /** Replaces the cameras of the account. */
    public synchronized void setDeviceList(List<EZDeviceInfo> list) {
        devices.clear();
        if (list != null) {
            devices.addAll(list);
        }
    }

    /** Adds a camera to the account. */
    public synchronized void addDevice(EZDeviceInfo info) {
        devices.add(info);
    }

    public synchronized List<EZDeviceInfo> getDevices() {
        return Collections.unmodifiableList(new ArrayList<EZDeviceInfo>(devices));
    }

    /** Makes the cloud answer with this error code (0 = answer normally). */
    public synchronized void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
