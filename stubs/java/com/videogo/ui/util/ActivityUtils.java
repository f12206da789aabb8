/*
 * Stand-in for com.videogo.ui.util.ActivityUtils of the EZVIZ EZ Open SDK demo, which no package
 * registry serves. In the demo it sends the user to the camera cloud's login page; here it logs
 * in to the stand-in camera cloud (EZOpenSDK), which has no login page.
 */
package com.videogo.ui.util;

import android.app.Activity;

import com.videogo.openapi.EZOpenSDK;

public class ActivityUtils {

    private ActivityUtils() {
    }

    public static void goToLoginAgain(Activity activity) {
        EZOpenSDK.getInstance().openLoginPage();
    }
}
