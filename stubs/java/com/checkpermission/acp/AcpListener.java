/*
 * Stand-in for the runtime-permission helper com.checkpermission.acp (the same API as the
 * AndroidAcp library), which no package registry serves.
 */
package com.checkpermission.acp;

import java.util.List;

public interface AcpListener {

    /** Every requested permission is granted. */
    void onGranted();

    /** The user refused these permissions. */
    void onDenied(List<String> permissions);
}
