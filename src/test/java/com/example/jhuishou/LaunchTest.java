/*
 * Checks the launcher screen and the privacy consent. The launcher intent must resolve to
 * WelComeActivity; on a first run a consent dialog shows, where agreeing saves agree_ys as "YES"
 * and refusing saves nothing, and both start MainActivity and finish. With consent already saved,
 * no dialog appears and MainActivity starts only after one second of looper time. A link in the
 * consent text fetches the privacy page and opens UrlWebActivity with customId "2", or toasts when
 * the request fails.
 */
package com.example.jhuishou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.example.jhuishou.server.BackendServer;
import com.example.jhuishou.tools.SpManager;
import com.example.jhuishou.ui.UrlWebActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Launch and privacy consent. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private Application app;

    @Before
    public void setUp() {
        // Each test starts with a server for the app to call.
        TestSupport.server();
        app = RuntimeEnvironment.getApplication();
    }

    private WelComeActivity launch() {
        // Resolving the launcher intent through the package manager proves the manifest, not just
        // the class, makes this screen the entry point.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
        assertEquals(WelComeActivity.class.getName(), info.activityInfo.name);
        return Robolectric.buildActivity(WelComeActivity.class, launcher).setup().get();
    }

    private void assertStartedMain(WelComeActivity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Forwarding must also finish the welcome screen so it is not left underneath.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void firstRunConsentAgreedIsSavedAndOpensMain() {
        WelComeActivity activity = launch();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_submit_btn).performClick();
        assertEquals("YES", SpManager.getInstance().get("agree_ys"));
        assertStartedMain(activity);
    }

    @Test
    public void consentRefusedStillOpensMainWithoutSaving() {
        WelComeActivity activity = launch();
        assertTrue(ShadowLog.getLogsForTag("mob").isEmpty());   // no device id before consent
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel_btn).performClick();
        assertNull(SpManager.getInstance().get("agree_ys"));
        assertStartedMain(activity);
    }

    @Test
    public void laterLaunchForwardsAfterOneSecond() {
        SpManager.getInstance().save("agree_ys", "YES");
        WelComeActivity activity = launch();
        assertNull(ShadowDialog.getLatestDialog());
        // With saved consent nothing starts at once; 1000 ms of looper time then triggers the
        // forward.
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertStartedMain(activity);
    }

    @Test
    public void linkInConsentTextOpensAgreementPage() {
        WelComeActivity activity = launch();
        TextView html = ShadowDialog.getLatestDialog().findViewById(R.id.html_text);
        Spanned text = (Spanned) html.getText();
        // The links are read from the clickable spans in the dialog's HTML text.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // The link fetches the page from the server first, so a failing request only shows the
        // failure toast.
        BackendServer.start().failing = "authentication_protocol";   // HTTP 500
        links[1].onClick(html);
        TestSupport.waitUntil(() -> "网络请求失败".equals(ShadowToast.getTextOfLatestToast()));
        BackendServer.start().failing = null;
        links[1].onClick(html); // 《隐私政策》
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda keep the intent it polled.
        TestSupport.waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(UrlWebActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("2", next[0].getStringExtra("customId"));
        UrlWebActivity web = Robolectric.buildActivity(UrlWebActivity.class, next[0]).setup().get();
        assertEquals("隐私政策", ((TextView) web.findViewById(R.id.title_tv)).getText().toString());
        // The web view must load exactly the url passed as an extra.
        assertEquals(next[0].getStringExtra("url"), shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
    }
}
