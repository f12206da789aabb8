/*
 * Stand-in for the runtime-permission helper com.checkpermission.acp.Acp (the same API as the
 * AndroidAcp library), which no package registry serves. Like the library it asks Android's own
 * permission API: permissions already held are answered at once; the others are requested from
 * the user through ActivityCompat (by a headless fragment added to the activity, which receives
 * the answer), and the listener hears what the user decided.
 */
package com.checkpermission.acp;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class Acp {

    private static final String FRAGMENT_TAG = "com.checkpermission.acp.request";
    private static final int REQUEST_CODE = 0x4163;

    private final Context context;

    private Acp(Context context) {
        this.context = context;
    }

    public static Acp getInstance(Context context) {
        return new Acp(context);
    }

    /**
     * Answers onGranted when every permission is held. Otherwise asks the user for the missing
     * ones when the context is an activity, and answers from the user's decision. Without an
     * activity nobody can be asked, so the missing permissions are answered as denied.
     */
    public void request(AcpOptions options, AcpListener listener) {
        String[] permissions = options == null ? new String[0] : options.getPermissions();
        List<String> missing = missing(context, permissions);
        if (missing.isEmpty()) {
            listener.onGranted();
            return;
        }
        if (context instanceof FragmentActivity) {
            requestFromUser((FragmentActivity) context, missing, listener);
        } else if (context instanceof Activity && Build.VERSION.SDK_INT >= 23) {
            PlainRequestFragment.request((Activity) context, missing, listener);
        } else {
            listener.onDenied(missing);
        }
    }

    static List<String> missing(Context context, String[] permissions) {
        List<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }

    /**
     * Sorts the answer of a permission request: onGranted when everything asked is granted now,
     * onDenied with the refused ones. An interrupted request (empty results) is answered only when
     * the permissions turn out to be held; otherwise nothing was decided and nothing is reported.
     */
    static void deliver(Context context, String[] permissions, int[] grantResults,
            AcpListener listener) {
        if (listener == null) {
            return;
        }
        if (grantResults == null || grantResults.length == 0) {
            if (missing(context, permissions).isEmpty()) {
                listener.onGranted();
            }
            return;
        }
        List<String> denied = new ArrayList<String>();
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        if (denied.isEmpty()) {
            listener.onGranted();
        } else {
            listener.onDenied(denied);
        }
    }

    private static void requestFromUser(FragmentActivity activity, List<String> permissions,
            AcpListener listener) {
        FragmentManager fm = activity.getSupportFragmentManager();
        RequestFragment fragment = new RequestFragment();
        fragment.listener = listener;
        fragment.permissions = permissions.toArray(new String[permissions.size()]);
        fm.beginTransaction().add(fragment, FRAGMENT_TAG).commitNowAllowingStateLoss();
        fragment.ask();
    }

    /**
     * Invisible support fragment that asks for the permissions (FragmentActivity passes the
     * request to ActivityCompat.requestPermissions) and receives the user's answer.
     */
    public static class RequestFragment extends Fragment {

        AcpListener listener;
        String[] permissions;
        private boolean asked;

        void ask() {
            if (!asked && isAdded()) {
                asked = true;
                requestPermissions(permissions, REQUEST_CODE);
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (listener == null) {
                // Re-created after the process was killed: the listener is gone, so the request
                // is dropped.
                remove();
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                @NonNull int[] grantResults) {
            if (requestCode != REQUEST_CODE) {
                return;
            }
            AcpListener l = listener;
            listener = null;
            Context context = getActivity();
            remove();
            deliver(context, this.permissions, grantResults, l);
        }

        private void remove() {
            if (isAdded() && getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }

    /**
     * The same for an activity that is not a FragmentActivity, with a framework fragment
     * (Activity.requestPermissions).
     */
    public static class PlainRequestFragment extends android.app.Fragment {

        AcpListener listener;
        String[] permissions;

        static void request(Activity activity, List<String> permissions, AcpListener listener) {
            PlainRequestFragment fragment = new PlainRequestFragment();
            fragment.listener = listener;
            fragment.permissions = permissions.toArray(new String[permissions.size()]);
            activity.getFragmentManager().beginTransaction().add(fragment, FRAGMENT_TAG)
                    .commitAllowingStateLoss();
            activity.getFragmentManager().executePendingTransactions();
            if (fragment.isAdded()) {
                fragment.requestPermissions(fragment.permissions, REQUEST_CODE);
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (listener == null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions,
                int[] grantResults) {
            if (requestCode != REQUEST_CODE) {
                return;
            }
            AcpListener l = listener;
            listener = null;
            Context context = getActivity();
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            deliver(context, this.permissions, grantResults, l);
        }
    }
}
