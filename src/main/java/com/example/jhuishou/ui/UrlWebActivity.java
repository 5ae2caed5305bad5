/*
 * Shows a web page whose address comes from the "url" intent extra, with a title picked from the
 * "type" extra. onCreate sets the title, turns on JavaScript, no caching and zoom for the WebView,
 * then loads the page. Only the "promote_profit" type sends the stored Apptoken as an extra
 * header. The web_view field is shared with onKeyDown, which steps back through page history
 * before the back key closes the screen.
 */
package com.example.jhuishou.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.example.jhuishou.BaseActivity;
import com.example.jhuishou.R;
import com.example.jhuishou.tools.SpManager;

import java.util.HashMap;
import java.util.Map;

public class UrlWebActivity extends BaseActivity {
    /**
     * Assigned in onCreate and read by onKeyDown, so it must be set before any key event arrives.
     */
    WebView web_view;
    /**
     * Kept after the title switch because it is read again to decide whether the Apptoken header
     * is sent.
     */
    String type;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_url_web);
        // The on-screen back control closes the screen at once and skips page history, unlike the
        // hardware back key in onKeyDown.
        findViewById(R.id.card_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        type = getIntent().getStringExtra("type");
        TextView title_tv = findViewById(R.id.title_tv);
        // Only the listed types set a title; any other value leaves the text the layout already
        // shows.
        switch (type) {
            case "custom":
                // customId picks one fixed title. For example, "2" gives the second branch, while
                // "7" or any unlisted value matches no branch and leaves the title unchanged.
                String customId = getIntent().getStringExtra("customId");
                if ("1".equals(customId)) {
                    title_tv.setText("用户协议");
                } else if ("2".equals(customId)) {
                    title_tv.setText("隐私政策");
                } else if ("3".equals(customId)) {
                    title_tv.setText("隐私政策简要版");
                } else if ("4".equals(customId)) {
                    title_tv.setText("个人信息共享清单");
                } else if ("5".equals(customId)) {
                    title_tv.setText("京回收权限列表");
                } else if ("6".equals(customId)) {
                    title_tv.setText("个人信息收集清单");
                } else if ("8".equals(customId)) {
                    title_tv.setText("账户注销须知");
                }
                break;
            case "authentication_protocol":
                title_tv.setText("用户协议");
                break;
            case "promote_profit":
                title_tv.setText("推广赚钱");
                break;
            case "help_cooperation":
                title_tv.setText("企业资质");
                break;
            case "mine_problem_often":
                title_tv.setText("常见问题");
                break;
            case "trade_step":
                title_tv.setText("回收流程");
                break;
            case "transfer_course":
                title_tv.setText("转让教程");
                break;
        }

        web_view = findViewById(R.id.web_view);
        WebSettings settings = web_view.getSettings();
        settings.setJavaScriptEnabled(true);// 设置支持Javasript
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);// 设置不使用缓存
        settings.setSupportZoom(true);// 设置支持缩放
        settings.setBuiltInZoomControls(true);// 设置内置缩放控件

        String url = getIntent().getStringExtra("url");
        // Only promote_profit passes a header map to loadUrl; every other type loads the URL
        // without extra headers.
        if ("promote_profit".equals(type)) {
            Map<String, String> extraHeader = new HashMap<>();
            // The token is read from SpManager when the screen opens and is passed only with this
            // one loadUrl call.
            extraHeader.put("Apptoken", SpManager.getInstance().get("Apptoken"));
            web_view.loadUrl(url, extraHeader);
        } else {
            web_view.loadUrl(url);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // If the WebView has history, back goes one page back and returning true consumes the key;
        // otherwise the default handling runs and can finish the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && web_view.canGoBack()) {
            web_view.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
