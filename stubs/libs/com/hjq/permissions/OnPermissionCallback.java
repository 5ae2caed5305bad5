// Stand-in for com.hjq:XXPermissions (OnPermissionCallback), written for this project from its callers.
// It is NOT that library.
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {

    void onGranted(List<String> permissions, boolean all);

    default void onDenied(List<String> permissions, boolean never) {
    }
}
