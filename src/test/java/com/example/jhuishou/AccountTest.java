/*
 * Drives the account screens under Robolectric against a BackendServer: the Mine tab's login entry
 * and nickname, the settings page's user fields, the agreement and permission pages, logout,
 * account deletion, and the two certification levels that unlock the Alipay and bank payout forms.
 * Each test logs in as PHONE through TestSupport, acts on views by id, then checks toasts, started
 * intents, SpManager keys and the user the server stores. For failure paths a test sets
 * server.failing to a request name, waits for the network-failure toast, and clears it again
 * before the successful attempt.
 */
package com.example.jhuishou;

import static org.junit.Assert.*;
import static com.example.jhuishou.TestSupport.waitUntil;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import com.example.jhuishou.server.BackendServer;
import com.example.jhuishou.tools.*;
import com.example.jhuishou.ui.UrlWebActivity;
import com.example.jhuishou.ui.viper.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Mine, account settings, certification. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * PHONE is the account each test logs in as; ID is the 18-character id number the
     * certification forms accept.
     */
    private static final String PHONE = "13800000014", ID = "110101199001011234";
    private final BackendServer server = TestSupport.server();

    private static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    private static void set(Activity a, int id, String s) { ((EditText) a.findViewById(id)).setText(s); }

    /** Clicks past the double-click guard; returns the screen started. */
    private static Intent open(Activity a, int id, Class<?> screen) {
        idle();
        a.findViewById(id).performClick();
        // The start may follow a server reply, so the helper polls until Robolectric records an
        // intent, then consumes it and checks its target class.
        waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * 600 ms of main-looper time, run before guarded clicks so they land after the guard's window.
     */
    private static void idle() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); }

    private static AccountSettingsActivity settings() {
        // Logs in before setup so the screen is created for a logged-in PHONE.
        TestSupport.login(PHONE);
        return Robolectric.buildActivity(AccountSettingsActivity.class).setup().get();
    }

    @Test
    public void mineOffersLoginThenShowsTheServersUserAndOpensSettings() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = main.get();
        // Switching to the Mine tab while logged out must show the login prompt.
        a.findViewById(R.id.rbtn_viper).performClick();
        assertTrue(a.findViewById(R.id.viper_login_tv).isShown());
        open(a, R.id.viper_login_tv, LoginActivity.class);
        // The login happens outside the UI; the pause and resume below make the tab reload and
        // show the nickname the server now holds.
        TestSupport.login(PHONE);
        server.user(PHONE).put("nickname", "小京");
        main.pause().resume();
        waitUntil(() -> text(a, R.id.viper_nick).equals("小京"));
        open(a, R.id.to_account_settings, AccountSettingsActivity.class);
    }

    @Test
    public void settingsShowTheUserOpenPagesLogOutAndDeleteWithTheTick() {
        AccountSettingsActivity s = settings();
        // Expected concatenation: id "10001", the default nickname "用户0014" ending in PHONE's last
        // four digits, the phone itself and the balance "0.00".
        assertEquals("10001用户0014" + PHONE + "0.00",
                text(s, R.id.as_id) + text(s, R.id.as_nick) + text(s, R.id.as_phone) + text(s, R.id.as_ye));
        // While the agreement request fails, the row shows the failure toast instead of opening a
        // page.
        server.failing = "authentication_protocol";   // HTTP 500
        idle();
        s.findViewById(R.id.to_yhxy_ll).performClick();
        waitUntil(() -> "网络请求失败".equals(getTextOfLatestToast()));
        server.failing = null;
        // Once the request works, the same row opens the web page with customId "1".
        assertEquals("1", open(s, R.id.to_yhxy_ll, UrlWebActivity.class).getStringExtra("customId"));
        // The permission page is built from the intent the row started and shows the camera as not
        // granted.
        assertEquals("未开启", text(Robolectric.buildActivity(SystemPermissionsActivity.class,
                open(s, R.id.to_xtglqx_ll, SystemPermissionsActivity.class)).setup().get(), R.id.perm_camera));
        SpManager sp = SpManager.getInstance();
        // Seeds the WeChat info and the consent flag so the logout check proves that all three
        // keys, with the token, are removed.
        sp.save("wx_user_info", "{}");
        WorkManager.getInstance().agreeYs(s);
        s.findViewById(R.id.exit_login).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_ok).performClick();
        for (String k : new String[]{"Apptoken", "wx_user_info", "agree_ys"}) assertNull(sp.get(k));
        assertNull(WorkManager.getInstance().getUserInfo());

        // A fresh login and settings screen for the deletion flow.
        s = settings();
        s.findViewById(R.id.clear_user_ll).performClick();
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Submitting before ticking the agreement box is refused with a toast.
        pop.findViewById(R.id.submit_card).performClick();
        assertEquals("请先阅读并同意协议", getTextOfLatestToast());
        pop.findViewById(R.id.confirm_agreement).performClick();
        server.failing = "del_user";   // HTTP 500
        pop.findViewById(R.id.submit_card).performClick();
        waitUntil(() -> "网络请求失败".equals(getTextOfLatestToast()));
        // After the failed delete the latest dialog must be closed while the popup stays open for
        // a retry.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        server.failing = null;
        pop.findViewById(R.id.submit_card).performClick();
        // A successful delete finishes the settings screen and removes the user from the server.
        waitUntil(s::isFinishing);
        assertEquals("注销成功", getTextOfLatestToast());
        assertNull(server.user(PHONE));
    }

    private static void certify(Class<? extends Activity> screen, String id) {
        // Builds a fresh certification screen on each call, fills name and id, and submits;
        // callers read the outcome from toasts or WorkManager.
        Activity c = Robolectric.buildActivity(screen).setup().get();
        set(c, R.id.real_name_et, "张三");
        set(c, R.id.id_card_et, id);
        c.findViewById(R.id.cert_submit).performClick();
    }

    @Test
    public void certificationsPassTheChecksAndOpenThePayoutAccounts() {
        WorkManager w = WorkManager.getInstance();
        // A new login starts with neither certification level.
        assertFalse(w.checkBaseCertification() || w.checkAdvancedCertification());
        AccountSettingsActivity s = settings();
        // The bank row is refused until the primary level is done.
        s.findViewById(R.id.to_yl_setting).performClick();
        assertEquals("请先进行初级认证", getTextOfLatestToast());
        certify(PrimaryCertificationActivity.class, "");
        assertEquals("请输入身份证号", getTextOfLatestToast());
        // A 10-character id is refused as malformed, where the empty one was refused as missing.
        certify(PrimaryCertificationActivity.class, "1101011990");
        assertEquals("请输入正确的身份证号", getTextOfLatestToast());
        server.failing = "authentication";   // HTTP 500
        certify(PrimaryCertificationActivity.class, ID);
        waitUntil(() -> "网络请求失败".equals(getTextOfLatestToast()));
        server.failing = null;
        certify(PrimaryCertificationActivity.class, ID);
        // Waits for the app's own flag, then checks that the server saved the id.
        waitUntil(w::checkBaseCertification);
        assertEquals(ID, server.user(PHONE).get("id_card"));
        certify(AdvancedCertificationActivity.class, ID);
        waitUntil(w::checkAdvancedCertification);
        // With both levels done, each payout row opens its form, and the saved "6222" must land
        // under that form's key in the server's user.
        payout(s, R.id.to_zfb_setting, ZfbSettingActivity.class, "alipay_account");
        payout(s, R.id.to_yl_setting, YlSettingActivity.class, "bank_card");
    }

    private void payout(Activity s, int row, Class<? extends Activity> screen, String key) {
        // Builds the form from the intent the row started, so the screen gets the extras the app
        // passed.
        Activity a = Robolectric.buildActivity(screen, open(s, row, screen)).setup().get();
        set(a, R.id.account_et, "6222");
        set(a, R.id.name_et, "张三");
        a.findViewById(R.id.setting_submit).performClick();
        waitUntil(a::isFinishing);
        assertEquals("6222", server.user(PHONE).get(key));
    }
}
