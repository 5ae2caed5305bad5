/*
 * Login screen with three routes, each ending in login(loginType). The phone plus code route sends
 * "1", the one-tap PhoneNumberAuthHelper route sends "2", and the WeChat authorization route sends
 * "0" once onResume sees the stored profile. Every route first requires agreeXy, which is toggled
 * by tapping the agreement text. On success, login saves the Apptoken and getUserInfo loads the
 * user into WorkManager, marks the session as logged in, returns RESULT_OK and finishes. If
 * loading the user fails, the token is deleted again. Sending a code starts a 60-second Timer
 * countdown on btn_send, and configAuthPage sizes the one-tap dialog from the screen's dp
 * dimensions.
 */
package com.example.jhuishou;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.Surface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.jhuishou.model.json.LoginResModel;
import com.example.jhuishou.model.json.UserResponseModel;
import com.example.jhuishou.model.json.WxUserInfo;
import com.example.jhuishou.net.NetWorkManager;
import com.example.jhuishou.net.Response;
import com.example.jhuishou.tools.CustomURLSpan;
import com.example.jhuishou.tools.DialogManager;
import com.example.jhuishou.tools.DimensionConvert;
import com.example.jhuishou.tools.DoubleClickHelper;
import com.example.jhuishou.tools.SpManager;
import com.example.jhuishou.tools.WorkManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hss01248.dialog.interfaces.MyDialogListener;
import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;

public class LoginActivity extends BaseActivity {
    /**
     * Passed to setAuthSDKInfo each time initAuthHelper runs.
     */
    private static String aliyunKey = "YOUR_ALIYUN_AUTH_SDK_KEY";

    EditText edit_phone, edit_yzm;
    TextView btn_send, auth_login_btn;
    Timer timer;
    TextView confirm_agreement;
    /**
     * The hrefs "1" and "2" become the URLs of the CustomURLSpan objects built in
     * handleHtmlClickAndStyle.
     */
    private String html_txt = "未注册的手机号以及微信授权账号登录后将自动生成平台账号，且代表您已阅读并同意<a href=\"1\">《用户协议》</a>和<a href=\"2\">《隐私政策》</a>";
    /**
     * Written by updateScreenSize and read by configAuthPage.
     */
    public int mScreenHeightDp;
    public int mScreenWidthDp;
    PhoneNumberAuthHelper authHelper;
    /**
     * Set when a WeChat request is sent. onResume consumes it exactly once.
     */
    boolean wait_WX = false;
    /**
     * Gate checked by all three login routes. It starts false and is flipped by taps on
     * confirm_agreement.
     */
    private boolean agreeXy = false;

    /**
     * Filled when the token callback returns code "600000", then sent by login("2").
     */
    private String aliToken = "";
    /**
     * Remaining countdown seconds. The TimerTask decrements it, and each successful send resets it
     * to 60.
     */
    int waitTime = 60;
    /**
     * False while a send request is pending or the countdown is running, which blocks repeated
     * sends.
     */
    boolean canSendYzm = true;


    /**
     * super.onCreate (BaseActivity) must run first so mContext is set before initView uses it in
     * toasts and dimension conversions.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initStatusBar();
        initView();
        initAuthHelper();
    }

    /**
     * Called once from onCreate and again on each one-tap click, because the success path clears
     * the listener with setAuthListener(null).
     */
    private void initAuthHelper() {
        authHelper = PhoneNumberAuthHelper.getInstance(this, new TokenResultListener() {
            @Override
            public void onTokenSuccess(String json) {
                try {
                    TokenRet tokenRet = TokenRet.fromJson(json);

                    // Code "600001" only dismisses the loading dialog that the one-tap click
                    // handler opened.
                    if ("600001".equals(tokenRet.getCode())) {
                        dismissDialog();
                    }
                    if ("600000".equals(tokenRet.getCode())) {
                        aliToken = tokenRet.getToken();
                        // Clearing the listener before leaving the auth page stops further
                        // callbacks from calling login again. The next click re-registers it.
                        authHelper.setAuthListener(null);
                        authHelper.quitLoginPage();
                        login("2");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTokenFailed(String s) {

            }
        });
        authHelper.getReporter().setLoggerEnable(true);
        authHelper.setAuthSDKInfo(aliyunKey);
    }

    private void initView() {
        confirm_agreement = findViewById(R.id.confirm_agreement);
        edit_phone = findViewById(R.id.edit_phone);
        edit_yzm = findViewById(R.id.edit_yzm);

        btn_send = findViewById(R.id.btn_send);
        // canSendYzm is checked together with the phone, so taps made during a pending request or
        // the countdown do nothing.
        DoubleClickHelper.click(btn_send, v -> {
            if (checkPhone(edit_phone.getText().toString()) && canSendYzm)
                sendYzm();
        });

        auth_login_btn = findViewById(R.id.auth_login_btn);
        DoubleClickHelper.click(auth_login_btn, v -> {
            if (!agreeXy) {
                toast("请先阅读并同意协议");
                return;
            }
            // The order matters. The helper is re-initialised, the environment is checked, the
            // page is configured, then a token is requested with a 30000 ms timeout, and the
            // loading dialog is shown last.
            WorkManager.getInstance().agreeYs(getApplicationContext());
            initAuthHelper();//取到token后监听已移除，重新设置
            // 检查一键登录环境
            authHelper.checkEnvAvailable(2);
            configAuthPage();
            authHelper.getLoginToken(this, 30000);
            showDialog();
        });

        // Reveals default_login_ll and hides this switch button, so it works only once per screen.
        DoubleClickHelper.click(findViewById(R.id.change_login_type_btn), v -> {
            findViewById(R.id.default_login_ll).setVisibility(View.VISIBLE);
            findViewById(R.id.change_login_type_btn).setVisibility(View.GONE);
        });
        edit_yzm.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Triggers only at exactly 6 characters, so typing or pasting a longer code does
                // not auto-submit. login_btn remains the manual path.
                if (s.toString().length() == 6) {
                    startPhoneLogin();
                }
            }
        });


        findViewById(R.id.login_btn).setOnClickListener(v -> {
            startPhoneLogin();
        });

        findViewById(R.id.login_wx_btn).setOnClickListener(v -> {
            if (!agreeXy) {
                toast("请先阅读并同意协议");
                return;
            }

            if (!MyApplication.getApi().isWXAppInstalled()) {
                toast("您的设备未安装微信客户端");
            } else {
                // On confirmation, a SendAuth request is sent and wait_WX is set. The result is
                // not handled here: onResume later looks for "wx_user_info" in SpManager.
                DialogManager.getInstance().showYSConfig(new MyDialogListener() {
                    @Override
                    public void onFirst() {
                        wait_WX = true;
                        SendAuth.Req req = new SendAuth.Req();
                        req.scope = "snsapi_userinfo";
                        req.state = "wechat_sdk_jhs";
                        MyApplication.getApi().sendReq(req);
                        WorkManager.getInstance().agreeYs(getApplicationContext());
                    }

                    @Override
                    public void onSecond() {

                    }
                });

            }
        });

        // A transparent highlight keeps tapped links from showing a coloured background.
        confirm_agreement.setHighlightColor(Color.parseColor("#00000000"));
        confirm_agreement.setText(Html.fromHtml(html_txt));
        handleHtmlClickAndStyle(mContext, confirm_agreement);
        // A link tap sets linkClick, which stops the following text click from toggling agreement.
        // onResume resets it.
        confirm_agreement.setOnClickListener(v -> {
            if (linkClick)
                return;
            agreeXy = !agreeXy;
            initCheckState(confirm_agreement, agreeXy);
        });
        // Draws the initial unchecked icon, because agreeXy starts false.
        initCheckState(confirm_agreement, agreeXy);
    }

    /**
     * Puts the check icon to the left of the text. setBounds is required because
     * setCompoundDrawables uses the drawable's existing bounds, unlike the IntrinsicBounds
     * variant.
     */
    private void initCheckState(TextView mTextView, boolean check) {
        Drawable drawable;
        if (check) {
            drawable = getDrawable(R.mipmap.icon_confirm_check);
        } else {
            drawable = getDrawable(R.mipmap.icon_confirm_un_check);
        }
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mTextView.setCompoundDrawablePadding(DimensionConvert.dip2px(mContext, 15));
        mTextView.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * 处理HTML标签的跳转和样式
     *
     * @param context  上下文
     * @param textView 显示内容的TextView
     */
    private void handleHtmlClickAndStyle(Context context, TextView textView) {
        // Without LinkMovementMethod the spans would never receive clicks.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence text = textView.getText();
        if (text instanceof Spannable) {
            Spannable spannable = (Spannable) text;
            // Spans are read from the original text, because the builder copy has them removed in
            // the loop.
            URLSpan[] urlSpans = spannable.getSpans(0, text.length(), URLSpan.class);
            SpannableStringBuilder builder = new SpannableStringBuilder(text);

            for (URLSpan urlSpan : urlSpans) {
                // The default URLSpan is removed and a CustomURLSpan is placed over the same
                // start–end range, so a tap calls toUrlWebAc instead of opening the href.
                builder.removeSpan(urlSpan);
                CustomURLSpan customURLSpan = new CustomURLSpan(context, urlSpan.getURL(), type -> {
                    linkClick = true;
                    toUrlWebAc(type);
                });
                // 获取URLSpan的起始和结束位置
                int start = spannable.getSpanStart(urlSpan);
                int end = spannable.getSpanEnd(urlSpan);
                int flags = Spannable.SPAN_EXCLUSIVE_INCLUSIVE;
                builder.setSpan(customURLSpan, start, end, flags);
            }
            textView.setText(builder);
        }
    }


    /**
     * Checks run in order: phone, code, then agreement. After that, a confirmation dialog must be
     * accepted before login("1") is sent.
     */
    private void startPhoneLogin() {
        if (checkPhone(edit_phone.getText().toString()) && checkYzm(edit_yzm.getText().toString())) {
            if (!agreeXy) {
                toast("请先阅读并同意协议");
                return;
            }
            DialogManager.getInstance().showYSConfig(new MyDialogListener() {
                @Override
                public void onFirst() {
                    WorkManager.getInstance().agreeYs(getApplicationContext());
                    login("1");
                }

                @Override
                public void onSecond() {

                }
            });
        }
    }

    private void sendYzm() {
        // Cleared before the request so rapid taps cannot send twice. It is restored on an error
        // code or failure, and on success only after the countdown ends.
        canSendYzm = false;
        HashMap<String, String> map = new HashMap<>();
        map.put("jhs", "checkMobileCode");
        map.put("phone", edit_phone.getText().toString());
        map.put("method", "login");
        NetWorkManager.getRequest().sendYzm(NetWorkManager.getInstance().getRequestBody(map)).enqueue(new Callback<Response>() {
            @Override
            public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {
                if ("200".equals(response.body().getCode())) {
                    toast("发送成功");
                    waitTime = 60;
                    // A TimerTask can be scheduled only once, so the timer and task are created on
                    // the first success. Later successes just reset waitTime and the running task
                    // keeps counting.
                    if (timer == null) {
                        timer = new Timer();
                        timer.schedule(task, 0, 1000);
                    }
                } else {
                    canSendYzm = true;
                    toast(response.body().getMsg());
                }
            }

            @Override
            public void onFailure(Call<Response> call, Throwable t) {
                toast("发送失败");
                canSendYzm = true;

            }
        });
    }

    /**
     * Runs every second on the UI thread. Starting from 60, the button shows "(60秒)" down to
     * "(1秒)". About 60 seconds later waitTime is 0 and the next tick re-enables the button and
     * sets canSendYzm. The task keeps ticking until onDestroy cancels the timer.
     */
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            runOnUiThread(() -> {
                if (waitTime > 0) {
                    btn_send.setEnabled(false);
                    btn_send.setText("(" + waitTime + "秒)");
                    waitTime--;
                } else {
                    btn_send.setEnabled(true);
                    btn_send.setText("发送验证码");
                    canSendYzm = true;
                }
            });
        }
    };

    private boolean linkClick = false;

    /**
     * Returning from a link page or from WeChat lands here. The WeChat route logs in only if a
     * profile was saved under "wx_user_info"; otherwise it shows an error toast.
     */
    @Override
    protected void onResume() {
        super.onResume();
        linkClick = false;
        if (wait_WX) {
            wait_WX = false;
            if (TextUtils.isEmpty(SpManager.getInstance().get("wx_user_info"))) {
                toast("微信登录失败,请重试");
            } else
                login("0");
        }
    }

    /**
     * Common fields are mobile_type "1", the channel and login_type. Type "0" adds the WeChat
     * profile, "1" adds the phone and code, and any other type sends aliToken.
     */
    public void login(String loginType) {
        showDialog();
        HashMap<String, String> map = new HashMap<>();
        map.put("jhs", "login");
        map.put("mobile_type", "1");
        map.put("channel", WorkManager.getInstance().getChannel(getApplicationContext()));
        map.put("login_type", loginType);
        if ("0".equals(loginType)) {
            String wx_user_info = SpManager.getInstance().get("wx_user_info");
            Gson gson = new Gson();
            Type type = new TypeToken<WxUserInfo>() {
            }.getType();
            // The profile is the JSON string stored in SpManager, parsed with Gson into
            // WxUserInfo.
            WxUserInfo userInfo = gson.fromJson(wx_user_info, type);
            map.put("openid", userInfo.getOpenid());
            map.put("uniconid", userInfo.getUnionid());
            map.put("nickname", userInfo.getNickname());
            // Concatenation turns the numeric sex value into a string for the map.
            map.put("sex", userInfo.getSex() + "");
            map.put("language", userInfo.getLanguage());
            map.put("city", userInfo.getCity());
            map.put("province", userInfo.getProvince());
            map.put("country", userInfo.getCountry());
            map.put("headimgurl", userInfo.getHeadimgurl());
        } else {
            if ("1".equals(loginType)) {
                DialogManager.getInstance().showLoading();
                map.put("code", edit_yzm.getText().toString());
                map.put("mobile", edit_phone.getText().toString());
            } else {
                map.put("aliToken", aliToken);
            }
        }

        NetWorkManager.getRequest().login(NetWorkManager.getInstance().getRequestBody(map)).enqueue(new Callback<Response<LoginResModel>>() {
            @Override
            public void onResponse(Call<Response<LoginResModel>> call, retrofit2.Response<Response<LoginResModel>> response) {
                // The token is saved before getUserInfo is called. The loading dialog stays open
                // until that second request finishes.
                if ("200".equals(response.body().getCode())) {
                    SpManager.getInstance().save("Apptoken", response.body().getData().getApp_token());
                    getUserInfo();
                } else {
                    toast(response.body().getMsg());
                    dismissDialog();
                }
            }

            @Override
            public void onFailure(Call<Response<LoginResModel>> call, Throwable t) {
                dismissDialog();
            }
        });
    }

    /**
     * Completes the login. Only when this request succeeds is the session marked as logged in and
     * the activity finished with RESULT_OK.
     */
    private void getUserInfo() {
        HashMap<String, String> map = new HashMap<>();
        map.put("jhs", "getuser");
        NetWorkManager.getRequest().getUserInfo(NetWorkManager.getInstance().getRequestBody(map)).enqueue(new Callback<Response<UserResponseModel>>() {
            @Override
            public void onResponse(Call<Response<UserResponseModel>> call, retrofit2.Response<Response<UserResponseModel>> response) {
                if ("200".equals(response.body().getCode())) {
                    DialogManager.getInstance().dismissLoading(LoginActivity.this);
                    WorkManager.getInstance().setUserInfo(response.body().getData().getFind());
                    WorkManager.getInstance().setLogin(true);
                    WorkManager.getInstance().setHasNewOrder(true);
                    toast("登录成功");
                    setResult(RESULT_OK);
                    finish();
                } else {
                    // Deleting the saved Apptoken here and on failure avoids keeping a token
                    // without the matching user info.
                    SpManager.getInstance().delete("Apptoken");
                    toast("登录失败");
                    dismissDialog();
                }
            }

            @Override
            public void onFailure(Call<Response<UserResponseModel>> call, Throwable t) {
                SpManager.getInstance().delete("Apptoken");
                dismissDialog();
                toast("登录失败");

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops the countdown task from posting UI updates after the activity is gone.
        if (timer != null)
            timer.cancel();
    }

    /**
     * Converts the screen size to dp and swaps width and height when the orientation is landscape.
     * For example, with heightDp 780, widthDp 360 and a landscape request, mScreenWidthDp becomes
     * 780 and mScreenHeightDp becomes 360.
     */
    protected void updateScreenSize(int screenOrientation) {
        int heightPx = DimensionConvert.getPhoneHeightPixels(mContext);
        int widthPx = DimensionConvert.getPhoneWidthPixels(mContext);

        //dp宽高
        int heightDp = DimensionConvert.px2dip(mContext, heightPx);
        int widthDp = DimensionConvert.px2dip(mContext, widthPx);
        int rotation = this.getWindowManager().getDefaultDisplay().getRotation();
        //准确获取屏幕旋转方向
        if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_BEHIND) {
            screenOrientation = this.getRequestedOrientation();
        }
        //不准确的获取屏幕旋转方向
        if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ||
                screenOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE ||
                screenOrientation == ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE) {
            rotation = Surface.ROTATION_90;
        } else if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                || screenOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                || screenOrientation == ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT) {
            rotation = Surface.ROTATION_180;
        }
        // ROTATION_180 is forced only to select the portrait branch. When no known orientation
        // matched, the display's real rotation decides.
        switch (rotation) {
            case Surface.ROTATION_0:
            case Surface.ROTATION_180://竖屏
                mScreenWidthDp = widthDp;
                mScreenHeightDp = heightDp;
                break;
            case Surface.ROTATION_90:
            case Surface.ROTATION_270://横屏
                mScreenWidthDp = heightDp;
                mScreenHeightDp = widthDp;
                break;
            default:
                break;
        }
    }

    private void configAuthPage() {
        // Earlier registered configs are removed because this method runs on every one-tap click.
        authHelper.removeAuthRegisterXmlConfig();
        authHelper.removeAuthRegisterViewConfig();
        int screenOrientation;
        // API level 26 uses BEHIND, and every other level uses SENSOR_PORTRAIT.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            screenOrientation = ActivityInfo.SCREEN_ORIENTATION_BEHIND;
        } else {
            screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        }
        updateScreenSize(screenOrientation);
        //弹窗窗口占屏幕的比重
        int dialogHeight = (int) (mScreenHeightDp * 0.45f) - 50;
        int dialogWidth = (int) (mScreenWidthDp * 0.8f);
        int unit = dialogHeight / 10;
        // Vertical offsets scale with unit. With unit 30, the number sits at 50, the slogan at 120
        // and the login button at 150.
        authHelper.setAuthUIConfig(new AuthUIConfig.Builder()
                .setAppPrivacyColor(Color.GRAY, Color.parseColor("#2C7BBD"))
                .setPrivacyOffsetY_B(10)
                .setCheckboxHidden(false)
                .setSwitchAccHidden(true)
                .setNavReturnHidden(false)
                .setDialogBottom(false)
                .setNavText("一键登录京回收")
                .setNavHidden(false)
                .setNavReturnImgDrawable(getDrawable(R.mipmap.close_icon))
                .setUncheckedImgDrawable(getDrawable(R.mipmap.icon_confirm_un_check))
                .setCheckedImgDrawable(getDrawable(R.mipmap.icon_confirm_check))
                .setNavTextColor(Color.parseColor("#222222"))
                .setPackageName(getPackageName())
                .setNumFieldOffsetY(unit + 20)
                .setNumberSizeDp(20)
                .setLogBtnWidth(dialogWidth - 30)
                .setLogBtnMarginLeftAndRight(15)
                .setLogBtnHeight(unit)
                .setLogBtnTextSizeDp(16)
                .setLogBtnBackgroundPath("auth_login_shape")
                .setLogBtnTextColor(Color.parseColor("#222222"))
                .setLogBtnOffsetY(unit * 5)
                .setSloganText("")
                .setSloganOffsetY(unit * 4)
                .setSloganTextSizeDp(11)
                .setPageBackgroundPath("dialog_page_background") //弹窗窗口背景图片
                .setAuthPageActIn("in_activity", "out_activity")
                .setAuthPageActOut("in_activity", "out_activity")
                .setVendorPrivacyPrefix("《")
                .setVendorPrivacySuffix("》")
                .setDialogWidth(dialogWidth)//设置弹窗宽度
                .setDialogHeight(dialogHeight)//设置弹窗高度
                .setScreenOrientation(screenOrientation)
                .create());
    }
}
