/*
 * Drives LoginActivity through real touch events: SMS code login, input checks, one-click login
 * with the device number, and WeChat login through WXEntryActivity, all against BackendServer.
 * setUp builds the screen and taps the login-type switch before every test; tests tick the
 * agreement box where needed. Outcomes are checked by assertLoggedIn, which needs a finished
 * screen with RESULT_OK, a WorkManager user matching the server's uid and a 32-hex Apptoken, or by
 * assertLoggedOut, which needs the toast, no login, no token and a screen still open.
 */
package com.example.jhuishou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.jhuishou.server.BackendServer;
import com.example.jhuishou.tools.SpManager;
import com.example.jhuishou.tools.WorkManager;
import com.example.jhuishou.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

/** SMS, one-click and WeChat login through LoginActivity. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private static final String PHONE = "13800000000";
    private BackendServer server;
    private ActivityController<LoginActivity> ctl;
    private LoginActivity a;

    @Before
    public void setUp() {
        server = TestSupport.server();
        ctl = Robolectric.buildActivity(LoginActivity.class).setup();
        a = ctl.get();
        // Each test starts after this type switch.
        click(R.id.change_login_type_btn);
    }

    /** A finger tap at the view's centre, through the window. */
    private void click(int id) {
        // Advances 600 ms first so a click guard from the previous tap has expired.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        View v = a.findViewById(id);
        int[] xy = new int[2];
        v.getLocationInWindow(xy);
        // DOWN and UP at the view's centre go through the decor view, so hit-testing and the
        // enabled state count as for a finger; the idle afterwards runs the click the view posts
        // on UP.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action,
                    xy[0] + v.getWidth() / 2f, xy[1] + v.getHeight() / 2f, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void type(int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void confirm() {
        // Accepts the confirmation dialog the screen shows once the code is complete.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_ok).performClick();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private String sendCode() {
        type(R.id.edit_phone, PHONE);
        click(R.id.btn_send);
        // The code reaches the server asynchronously, so the helper polls until one is recorded
        // for PHONE.
        TestSupport.waitUntil(() -> server.lastCode(PHONE) != null);
        return server.lastCode(PHONE);
    }

    private void assertLoggedIn(String key) {
        TestSupport.waitUntil(a::isFinishing);
        Map<String, String> user = server.user(key);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(WorkManager.getInstance().isLogin());
        assertEquals(user.get("uid"), WorkManager.getInstance().getUserInfo().getUid());
        // The token must be 32 lowercase hex characters.
        assertTrue(SpManager.getInstance().get("Apptoken").matches("[0-9a-f]{32}"));
    }

    private void assertLoggedOut(String toast) {
        TestSupport.waitUntil(() -> toast.equals(toast()));
        assertFalse(WorkManager.getInstance().isLogin());
        assertNull(SpManager.getInstance().get("Apptoken"));
        assertFalse(a.isFinishing());
    }

    @Test
    public void smsCodeLogsIn() {
        click(R.id.confirm_agreement);
        String code = sendCode();
        assertTrue(code.matches("\\d{6}"));
        TextView send = a.findViewById(R.id.btn_send);
        // After sending, the button counts down from 60 seconds and stays disabled.
        TestSupport.waitUntil(() -> "(60秒)".equals(send.getText().toString()));
        assertFalse(send.isEnabled());
        // Five digits open no dialog; appending the sixth does, and confirm() accepts it.
        type(R.id.edit_yzm, code.substring(0, 5));
        assertNull(ShadowDialog.getLatestDialog());
        ((EditText) a.findViewById(R.id.edit_yzm)).append(code.substring(5));
        confirm();
        assertLoggedIn(PHONE);
        assertEquals(PHONE, WorkManager.getInstance().getUserInfo().getMobile());
    }

    @Test
    public void smsInputIsCheckedAndWrongCodeRefused() {
        click(R.id.btn_send);
        assertEquals("请输入手机号", toast());
        type(R.id.edit_phone, "1380000");
        click(R.id.btn_send);
        assertEquals("请输入正确的手机号", toast());
        // A 7-digit number is refused locally and never reaches the server.
        assertNull(server.lastCode("1380000"));
        type(R.id.edit_phone, PHONE);
        server.failing = "checkMobileCode";   // HTTP 500
        click(R.id.btn_send);
        TestSupport.waitUntil(() -> "发送失败".equals(toast()));
        server.failing = null;
        String code = sendCode();
        // A 5-digit code is refused when the login button is pressed.
        type(R.id.edit_yzm, "12345");
        click(R.id.login_btn);
        assertEquals("请输入正确的验证码", toast());
        // A full code without the agreement ticked only toasts.
        type(R.id.edit_yzm, code);
        assertEquals("请先阅读并同意协议", toast());
        assertNull(ShadowDialog.getLatestDialog());
        click(R.id.confirm_agreement);
        // The next code modulo one million, padded to six digits, so it always differs from the
        // real one: "999999" becomes "000000".
        type(R.id.edit_yzm, String.format("%06d", (Integer.parseInt(code) + 1) % 1000000));
        confirm();
        assertLoggedOut("验证码错误或已过期");
    }

    @Test
    public void failedGetuserRemovesToken() throws Exception {
        click(R.id.confirm_agreement);
        type(R.id.edit_yzm, sendCode());
        confirm();
        // the login is answered, then the server drops its sessions before the app's getuser
        for (int i = 0; server.user(PHONE) == null; i++) {
            // Gives up after about 10 seconds, 1000 polls of 10 ms.
            assertTrue(i < 1000);
            Thread.sleep(10);
        }
        server.reset();
        assertLoggedOut("登录失败");
    }

    @Test
    public void oneClickLogsInAsDeviceNumber() {
        // Without the agreement the one-click button only toasts.
        click(R.id.auth_login_btn);
        assertEquals("请先阅读并同意协议", toast());
        TelephonyManager phone = (TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE);
        // A number with the +86 prefix fails one-click login, while the plain 11 digits below
        // succeed and log in as that number.
        shadowOf(phone).setLine1Number("+8613900000000");
        click(R.id.confirm_agreement);
        click(R.id.auth_login_btn);
        TestSupport.waitUntil(() -> "一键登录失败".equals(toast()));
        shadowOf(phone).setLine1Number("13900000000");
        click(R.id.auth_login_btn);   // tried again
        assertLoggedIn("13900000000");
    }

    @Test
    public void weChatNeedsAgreementAndWeChat() {
        click(R.id.login_wx_btn);
        assertEquals("请先阅读并同意协议", toast());
        click(R.id.confirm_agreement);
        click(R.id.login_wx_btn);
        // Without WeChat installed the button stops at this toast.
        assertEquals("您的设备未安装微信客户端", toast());
    }

    private void weChatReply(int errCode) {
        // Stops LoginActivity as when WeChat is in front, delivers the reply to the entry
        // activity, waits for it to finish, then brings LoginActivity back.
        ctl.pause().stop();
        WXEntryActivity wx = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = "wx-code-1";
        wx.onResp(resp);
        TestSupport.waitUntil(wx::isFinishing);
        ctl.restart().resume();
    }

    @Test
    public void weChatReplyLogsIn() throws Exception {
        // Reads the SDK's expected signature by reflection and installs a package named
        // com.tencent.mm with it, so the app sees WeChat as installed.
        Field sig = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        sig.setAccessible(true);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature((String) sig.get(null))};
        shadowOf(a.getPackageManager()).installPackage(weChat);
        click(R.id.confirm_agreement);
        click(R.id.login_wx_btn);
        confirm();
        weChatReply(BaseResp.ErrCode.ERR_USER_CANCEL);
        // A cancelled reply shows the retry toast and leaves the user logged out.
        assertEquals("微信登录失败,请重试", toast());
        click(R.id.login_wx_btn);
        confirm();
        weChatReply(BaseResp.ErrCode.ERR_OK);
        String info = SpManager.getInstance().get("wx_user_info");
        // The server keys the WeChat user by openid, taken from the saved info JSON; that user has
        // an empty mobile.
        String openid = info.replaceAll(".*\"openid\":\"([^\"]+)\".*", "$1");
        assertLoggedIn(openid);
        assertEquals("", server.user(openid).get("mobile"));
    }
}
