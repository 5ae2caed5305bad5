/*
 * Thin wrappers over the AndroidX compat permission calls: the check is true only for
 * PERMISSION_GRANTED, and the request passes the permissions and request code on, with the result
 * arriving in the activity's onRequestPermissionsResult.
 */
package com.example.jhuishou.kf;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionUtil {

    public static boolean isPermissionValid(Activity activity, String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermissions(Activity activity, int requestCode, String... permissions) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
