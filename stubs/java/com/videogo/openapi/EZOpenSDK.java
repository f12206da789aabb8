/*
 * Stand-in for the EZVIZ EZ Open SDK's com.videogo.openapi.EZOpenSDK, which no package registry
 * serves. The real SDK is a camera cloud and P2P video client with native libraries behind an
 * OAuth login. This stand-in plays the camera cloud: the account's device list is held here and
 * is filled with setDeviceList.
 */
package com.videogo.openapi;

import android.app.Application;

import com.videogo.exception.BaseException;
import com.videogo.openapi.bean.EZDeviceInfo;

import java.util.ArrayList;
import java.util.List;

public class EZOpenSDK {

    private static final EZOpenSDK INSTANCE = new EZOpenSDK();

    private final List<EZDeviceInfo> devices = new ArrayList<EZDeviceInfo>();

    private EZOpenSDK() {
    }

    public static EZOpenSDK getInstance() {
        return INSTANCE;
    }

    /** The SDK's log: the stand-in has none. */
    public static void showSDKLog(boolean show) {
    }

    /** P2P video: the stand-in plays none. */
    public static void enableP2P(boolean enable) {
    }

    /** Binds the SDK to the application with the camera cloud's app key: nothing to bind here. */
    public static boolean initLib(Application application, String appKey, String apiUrl) {
        return true;
    }

    /** Opens the camera cloud's login. This cloud has no login page: the session is logged in. */
    public synchronized void openLoginPage() {
    }

    /**
     * One page of the account's cameras.
     *
     * @param pageIndex page number, from 0
     * @param pageSize  cameras per page
     * @throws BaseException where the real cloud fails (this one does not)
     */
    public synchronized List<EZDeviceInfo> getDeviceList(int pageIndex, int pageSize)
            throws BaseException {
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
}
