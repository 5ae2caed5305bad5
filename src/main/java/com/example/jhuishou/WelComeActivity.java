/*
 * A launch screen that reads the stored "agree_ys" flag to decide whether to ask for privacy
 * consent before opening MainActivity. When the flag is "YES" it requests the device OAID and
 * opens MainActivity after one second. Otherwise it shows a dialog whose HTML links are rewritten
 * so a tap passes the link's href to toUrlWebAc. Both dialog buttons go on to MainActivity, but
 * only the agree button calls WorkManager.agreeYs first. Every path ends in toMain, which finishes
 * this screen so back cannot return to it.
 */
package com.example.jhuishou;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.example.jhuishou.interfaces.urlHrefClickListener;
import com.example.jhuishou.tools.CustomURLSpan;
import com.example.jhuishou.tools.DialogManager;
import com.example.jhuishou.tools.SpManager;
import com.example.jhuishou.tools.WorkManager;
import com.jaeger.library.StatusBarUtil;
import com.umeng.commonsdk.UMConfigure;

public class WelComeActivity extends BaseActivity {

    /**
     * The anchors use short hrefs ("1", "2", "4") rather than web addresses, and the same href
     * appears more than once. These raw strings reach toUrlWebAc through the custom spans.
     */
    private String html_txt = "请您务必审慎阅读、充分理解<a href=\"1\">《用户协议》</a>和<a href=\"2\">《隐私政策》</a>各条款，包括但不限于：为了向您提供网上卡券回收等服务并保障账号的安全，我们需要收集您的设备信息、操作日志等个人信息。您可以在“账户设置”中查看、变更、删除个人信息并管理你的授权。<br><br>未经您的授权同意，我们不会主动向任何第三方共享您的个人信息。您可以通过<a href=\"4\">《个人信息共享清单》</a>了解本软件接入的第三方 SDK 服务商的具体信息以及其他我们与第三方共享信息的情况。<br><br>您同意隐私政策仅代表您已了解应用提供的功能，以及功能运行所需的必要个人信息，并不代表您已同意我们可以收集非必要个人信息，非必要个人信息会根据您使用过程中的授权情况单独征求您的同意。<br><br>如您拒绝本<a href=\"2\">《隐私政策》</a>，您仍能够在无注册／登录状态下使用浏览模式的基本功能。您也可以在后续使用服务过程中单独进行授权。<br><br>您可阅读<a href=\"1\">《用户协议》</a>、<a href=\"2\">《隐私政策》</a>和<a href=\"4\">《个人信息共享清单》</a>了解详细信息。如您同意，请点击“同意”开始接受我们的服务";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        initStatusBar();
        StatusBarUtil.setColor(this, Color.parseColor("#FFFFFF"), 0);
        // The OAID is requested only once the flag says consent was given, and the callback only
        // logs it.
        if ("YES".equals(SpManager.getInstance().get("agree_ys")))//同意隐私政策后才取设备标识
            UMConfigure.getOaid(mContext, oaid -> Log.i("mob","oaid"+oaid));
        // initBase runs before checkYszc, so the login state is set before either path can open
        // MainActivity.
        initBase();
        checkYszc();
    }

    private void checkYszc() {
        if ("YES".equals(SpManager.getInstance().get("agree_ys"))) {
            // The 1000 ms delay keeps this screen visible for a second before toMain runs.
            new Handler().postDelayed(() -> runOnUiThread(() -> {
                toMain();
            }), 1000);
        } else {
            View view = View.inflate(this,R.layout.dialog_yszc,null);
            TextView html_text = view.findViewById(R.id.html_text);
            // The highlight color is fully transparent, so tapping a link leaves no colored
            // background behind.
            html_text.setHighlightColor(Color.parseColor("#00000000"));
            html_text.setText(Html.fromHtml(html_txt));
            // This must run after setText(Html.fromHtml(...)), because it reads the link spans
            // back out of the text that setText stores.
            handleHtmlClickAndStyle(mContext, html_text);
            Dialog dialog = DialogManager.getInstance().getCardCustomInputDialog(view);
            view.findViewById(R.id.dialog_submit_btn).setOnClickListener(v -> {
                // The cancel button below skips agreeYs, so that path does not set the consent
                // flag.
                WorkManager.getInstance().agreeYs(getApplicationContext());
                dialog.dismiss();
                toMain();
            });
            view.findViewById(R.id.dialog_cancel_btn).setOnClickListener(v -> {
                dialog.dismiss();
                toMain();
            });
            dialog.show();
        }
    }

    private void initBase() {
        // A non-empty stored "Apptoken" counts as logged in, and a missing or empty one counts as
        // logged out.
        if (!TextUtils.isEmpty(SpManager.getInstance().get("Apptoken"))) {
            WorkManager.getInstance().setLogin(true);
        } else {
            WorkManager.getInstance().setLogin(false);
        }
    }

    private void toMain() {
        startActivity(new Intent(mContext,MainActivity.class));
        finish();
    }

    /**
     * 根据控件设置点击事件
     *
     * @param context Context
     * @param view    View
     */
    private void handleHtmlClickAndStyle(Context context, TextView view) {
        //使链接可以点击
        view.setMovementMethod(LinkMovementMethod.getInstance());
        // If the stored text is not Spannable, the original URLSpans stay in place and tapping
        // them keeps the default link behavior.
        CharSequence text = view.getText();
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable spannable = (Spannable) text;
            URLSpan[] urlSpans = spannable.getSpans(0, end, URLSpan.class);
            // The builder is a copy, so spans are removed from and added to the copy, while start
            // and end offsets are still read from the original spannable.
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(view.getText());
            // 循环遍历并自定义点击处理
            for (URLSpan urlSpan : urlSpans) {
                //移除原来的链接点击
                spannableStringBuilder.removeSpan(urlSpan);
                // Each replacement span keeps the anchor's raw href and sends taps to toUrlWebAc
                // instead of opening the URL.
                CustomURLSpan customURLSpan
                        //自己实现一个点击事件
                        = new CustomURLSpan(context, urlSpan.getURL(), url -> {
                    toUrlWebAc(url);
                });
                //设置自定义的点击处理
                spannableStringBuilder.setSpan(
                        customURLSpan,
                        spannable.getSpanStart(urlSpan), spannable.getSpanEnd(urlSpan),
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            // The rewritten text replaces the old one, and the movement method set above keeps the
            // new spans clickable.
            view.setText(spannableStringBuilder);
        }
    }

}
