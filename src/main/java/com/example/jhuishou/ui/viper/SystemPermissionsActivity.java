/*
 * Shows whether four permissions are granted and offers a button to the app's page in system
 * settings. onResume checks each permission again, so the labels update after the user returns
 * from settings.
 */
package com.example.jhuishou.ui.viper;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.example.jhuishou.BaseActivity;
import com.example.jhuishou.R;
import com.example.jhuishou.tools.DoubleClickHelper;

//系统权限
public class SystemPermissionsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_permissions);

        findViewById(R.id.card_back).setOnClickListener(v -> finish());
        DoubleClickHelper.click(findViewById(R.id.to_app_settings), view -> {
            // ACTION_APPLICATION_DETAILS_SETTINGS needs a package: URI naming this app to open its
            // own details page.
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", getPackageName(), null));
            startActivity(intent);
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        //从系统设置回来时刷新
        showState(R.id.perm_camera, Manifest.permission.CAMERA);
        showState(R.id.perm_storage, Manifest.permission.READ_EXTERNAL_STORAGE);
        // VIBRATE and INTERNET are normal permissions, granted at install when declared, so they
        // read as on unless the manifest leaves them out; camera and storage depend on the user's
        // choice.
        showState(R.id.perm_vibrate, Manifest.permission.VIBRATE);
        showState(R.id.perm_internet, Manifest.permission.INTERNET);
    }

    private void showState(int viewId, String permission) {
        // checkSelfPermission only reads the current state and never prompts the user.
        boolean granted = ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
        ((TextView) findViewById(viewId)).setText(granted ? "已开启" : "未开启");
    }
}
