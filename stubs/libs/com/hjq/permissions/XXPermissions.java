// Stand-in for com.hjq:XXPermissions, written for this project from its callers.
// It is NOT that library: it checks the permissions, asks the system for the missing ones
// through the activity's ActivityResultRegistry and reports the user's answer.
package com.hjq.permissions;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class XXPermissions {
    private final Activity activity;
    private final List<String> permissions = new ArrayList<>();
    private ActivityResultLauncher<String[]> launcher;

    private XXPermissions(Activity activity) {
        this.activity = activity;
    }

    public static XXPermissions with(Activity activity) {
        return new XXPermissions(activity);
    }

    public XXPermissions permission(String... permissions) {
        this.permissions.addAll(Arrays.asList(permissions));
        return this;
    }

    public void request(OnPermissionCallback callback) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            callback.onGranted(permissions, true);
            return;
        }
        launcher = ((ComponentActivity) activity).getActivityResultRegistry().register("XXPermissions",
                new ActivityResultContracts.RequestMultiplePermissions(), result -> {
                    launcher.unregister();
                    denied.removeIf(permission -> result.getOrDefault(permission, false));
                    if (denied.isEmpty()) {
                        callback.onGranted(permissions, true);
                        return;
                    }
                    boolean never = false;
                    for (String permission : denied) {
                        never |= !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
                    }
                    // Unlike the library, which on a partial grant also calls onGranted with the
                    // granted ones and false, this stub reports a partial grant only through
                    // onDenied.
                    callback.onDenied(denied, never);
                });
        launcher.launch(denied.toArray(new String[0]));
    }

    /** Opens the app's page in the system settings, where the user can grant the permissions. */
    public static void startPermissionActivity(Activity activity, List<String> permissions) {
        // Here the permissions argument is ignored; the library picks the settings page from it.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
