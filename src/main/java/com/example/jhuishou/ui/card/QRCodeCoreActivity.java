/*
 * Runs a camera barcode scanner and returns the first accepted scan to the calling screen.
 * onCreate switches the ZXingView to barcode style, starts detection and registers a delegate.
 * Empty text or text that starts with an http or https scheme shows a toast and restarts
 * detection. Any other text vibrates the device and finishes with RESULT_OK, carrying the caller's
 * "type" extra and the scanned "result". onStop and onDestroy stop the camera, and onRestart
 * starts detection again. showResultDialog shows a confirm/cancel dialog that shares the
 * resumeOnDismiss flag with its dismiss listener.
 */
package com.example.jhuishou.ui.card;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.example.jhuishou.BaseActivity;
import com.example.jhuishou.R;
import com.example.jhuishou.tools.DialogManager;
import com.hss01248.dialog.interfaces.MyDialogListener;
import com.luck.picture.lib.utils.ToastUtils;

public class QRCodeCoreActivity extends BaseActivity {
    ZXingView zxingView;
    Dialog confirmDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrco_decore);
        findViewById(R.id.card_back).setOnClickListener(v -> finish());

        zxingView = findViewById(R.id.zxing_view);
        zxingView.changeToScanBarcodeStyle();
        zxingView.startSpot();
        zxingView.setDelegate(new QRCodeView.Delegate() {

            @Override
            public void onScanQRCodeSuccess(String result) {
                Log.e("onScanQRCodeSuccess", result);
                // Each rejected result calls startSpot again, so the user can keep scanning
                // without leaving the screen.
                if (TextUtils.isEmpty(result)) {
                    toast("没有扫描到有效内容，请重试");
                    zxingView.startSpot();
                } else if (result.startsWith("http://")
                        || result.startsWith("https://")
                        || result.startsWith("HTTP://")
                        || result.startsWith("HTTPS://")) {
                    toast("请扫描条形码");
                    zxingView.startSpot();
                } else {
                    vibrate();
                    Intent intent = new Intent();
                    // The caller's type extra is sent back unchanged beside the scanned text, so
                    // the result can be matched to the request that opened this screen.
                    intent.putExtra("type", getIntent().getStringExtra("type"));
                    intent.putExtra("result", result);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }

            @Override
            public void onScanQRCodeOpenCameraError() {
                // On a camera error the code only shows a toast; the screen stays open and does
                // not retry.
                ToastUtils.showToast(mContext, "打开相机错误,请返回重试~");
            }
        });
    }

    private void showResultDialog(String result) {
        // Set before the dialog shows, so a dismiss that no button caused, such as back or an
        // outside touch, restarts scanning in the listener below.
        resumeOnDismiss = true;
        confirmDialog = DialogManager.getInstance().showQrDialog(result,
                new MyDialogListener() {
                    @Override
                    public void onFirst() {
                        //确定
                        resumeOnDismiss = false;
                        // Confirm clears the flag first, so the dismiss listener will not call
                        // startSpot while the screen finishes.
                        Intent intent = new Intent();
                        intent.putExtra("type", getIntent().getStringExtra("type"));
                        intent.putExtra("result", result);
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void onSecond() {
                        //取消
                        zxingView.startSpot();
                        // Cancel restarts scanning itself and clears the flag, so the dismiss
                        // listener does not call startSpot a second time.
                        resumeOnDismiss = false;
                        confirmDialog.dismiss();
                    }
                });
        confirmDialog.setOnDismissListener(dialog -> {
            if (resumeOnDismiss) {
                zxingView.startSpot();
            }
        });
    }

    /**
     * Shared by the dialog's buttons and its dismiss listener; true means the next dismiss should
     * resume scanning.
     */
    boolean resumeOnDismiss = true;

    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // A 200 ms vibration marks an accepted scan just before the result is returned.
        vibrator.vibrate(200);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onStop released the camera, so coming back to the screen starts detection again.
        zxingView.startSpot();
    }

    @Override
    protected void onStop() {
        // The camera is released while the screen is hidden and is restarted in onRestart.
        zxingView.stopCamera();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The camera is stopped again here for the case where the activity is destroyed.
        zxingView.stopCamera();
        super.onDestroy();
    }
}
