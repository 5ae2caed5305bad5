/*
 * Full-screen WebView with a back button and a title bar that follows the page title. JavaScript
 * and DOM storage are on and caching is off. The back key steps back through web history before
 * the activity closes.
 */
package com.example.jhuishou.kf;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.example.jhuishou.BaseActivity;
import com.example.jhuishou.R;

/**
 * 网页界面：打开传入的url，没有时打开客服页面
 */
public class AgentWebActivity extends BaseActivity {
    WebView web_view;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agent_web);
        findViewById(R.id.card_back).setOnClickListener(v -> finish());
        TextView title_tv = findViewById(R.id.title_tv);

        web_view = findViewById(R.id.web_view);
        WebSettings settings = web_view.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        web_view.setWebViewClient(new WebViewClient());
        web_view.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Empty titles are ignored so the layout's existing title text stays.
                if (!TextUtils.isEmpty(title)) {
                    title_tv.setText(title);
                }
            }
        });

        String url = getIntent().getStringExtra("url");
        if (TextUtils.isEmpty(url)) {
            url = getString(R.string.kf_url);
        }
        web_view.loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key so the activity stays open; with no history left, the
        // normal back handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && web_view.canGoBack()) {
            web_view.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
