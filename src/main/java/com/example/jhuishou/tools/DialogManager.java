/*
 * Holds the app's dialogs in one place. One loading dialog is tracked together with the activity
 * that owns it, so showLoading and dismissLoading pair up per activity. The confirm dialogs are
 * built from a single layout by showConfirmDialog on the current top activity, and each button
 * closes its dialog before calling the listener.
 */
package com.example.jhuishou.tools;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.example.jhuishou.MyApplication;
import com.example.jhuishou.R;
import com.hss01248.dialog.interfaces.MyDialogListener;

public class DialogManager {

    private static DialogManager instance;

    /**
     * With loadingActivity, records the one visible loading dialog and the activity it was shown
     * on; dismissLoading clears both together.
     */
    private Dialog loadingDialog;
    private Activity loadingActivity;

    public static DialogManager getInstance() {
        if (instance == null) {
            instance = new DialogManager();
        }
        return instance;
    }

    //加载框，显示在最上层的activity上，同时只有一个
    public void showLoading() {
        Activity activity = MyApplication.getTopActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // A loading dialog already up on this activity makes the call a no-op; one shown on
        // another activity is dismissed first, unless that activity is already destroyed.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            if (loadingActivity == activity) {
                return;
            }
            if (!loadingActivity.isDestroyed()) {
                loadingDialog.dismiss();
            }
        }
        loadingDialog = new Dialog(activity);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setContentView(R.layout.dialog_loading);
        loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Not cancelable, so Back does not close it; it goes away through dismissLoading from its
        // own activity or through a later showLoading on another activity.
        loadingDialog.setCancelable(false);
        loadingActivity = activity;
        loadingDialog.show();
    }

    public void dismissLoading(Activity activity) {
        if (activity != loadingActivity) {//只关闭本页面的加载框
            return;
        }
        if (loadingDialog != null && loadingDialog.isShowing() && !loadingActivity.isDestroyed()) {
            loadingDialog.dismiss();
        }
        // Cleared even when the dialog was no longer showing, so the next showLoading starts from
        // nothing.
        loadingDialog = null;
        loadingActivity = null;
    }

    //自定义内容的弹窗，创建后直接显示
    public Dialog getCardCustomInputDialog(View view) {
        Dialog dialog = new Dialog(getActivity(view.getContext()));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    //隐私政策确认
    public void showYSConfig(MyDialogListener listener) {
        showConfirmDialog("温馨提示", "登录即代表您同意《用户协议》和《隐私政策》", "同意", "取消", listener);
    }

    public void showLogoutDialog(MyDialogListener listener) {
        showConfirmDialog("提示", "确定退出登录?", "确定", "取消", listener);
    }

    public void showDeleteImgDialog(DialogClickListener listener) {
        showConfirmDialog("提示", "确定删除这张图片?", "确定", "取消", new MyDialogListener() {
            @Override
            public void onFirst() {
                // Only the confirm button reaches the caller; cancel just closes the dialog.
                listener.rightClickListener();
            }

            @Override
            public void onSecond() {
            }
        });
    }

    //扫码结果确认
    public Dialog showQrDialog(String result, MyDialogListener listener) {
        return showConfirmDialog("扫描结果", result, "确定", "取消", listener);
    }

    private Dialog showConfirmDialog(String title, String msg, String confirm, String cancel, MyDialogListener listener) {
        // Uses whichever activity is in front at call time, so the dialog appears on that screen.
        Activity activity = MyApplication.getTopActivity();
        View view = View.inflate(activity, R.layout.dialog_confirm, null);
        ((TextView) view.findViewById(R.id.confirm_title)).setText(title);
        ((TextView) view.findViewById(R.id.confirm_msg)).setText(msg);
        TextView okBtn = view.findViewById(R.id.confirm_ok);
        TextView cancelBtn = view.findViewById(R.id.confirm_cancel);
        okBtn.setText(confirm);
        cancelBtn.setText(cancel);
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        // Dismissing before the callback means the dialog is already closed when the listener
        // runs.
        okBtn.setOnClickListener(v -> {
            dialog.dismiss();
            listener.onFirst();
        });
        cancelBtn.setOnClickListener(v -> {
            dialog.dismiss();
            listener.onSecond();
        });
        dialog.show();
        return dialog;
    }

    private Activity getActivity(Context context) {
        // Walks down the wrapper chain, for example a theme wrapper around an Activity, until it
        // reaches the Activity; a context with no Activity behind it falls back to the top
        // activity.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return MyApplication.getTopActivity();
    }

    public interface DialogClickListener {
        void rightClickListener();
    }
}
