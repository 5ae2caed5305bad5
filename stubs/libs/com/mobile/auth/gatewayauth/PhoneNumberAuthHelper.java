// Stand-in for Aliyun's number-auth SDK (PhoneNumberAuthHelper, carrier one-click sign-in), written for
// this project from its callers. It is NOT that SDK and talks to no carrier: getLoginToken reads the
// device's own number (TelephonyManager.getLine1Number) and answers with the token
// "ALIAUTH-" + Base64(URL_SAFE, NO_WRAP) of that number, which the backend stand-in decodes.
package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

public class PhoneNumberAuthHelper {
    private static PhoneNumberAuthHelper instance;

    private final AuthReporter reporter = new AuthReporter();
    private TokenResultListener listener;
    private String sdkInfo;
    private AuthUIConfig uiConfig;

    private PhoneNumberAuthHelper() {
    }

    public static PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        if (instance == null) {
            instance = new PhoneNumberAuthHelper();
        }
        instance.listener = listener;
        return instance;
    }

    public void setAuthListener(TokenResultListener listener) {
        this.listener = listener;
    }

    public AuthReporter getReporter() {
        return reporter;
    }

    public void setAuthSDKInfo(String info) {
        sdkInfo = info;
    }

    /** The stand-in has no carrier network to probe; the answer comes with getLoginToken. */
    public void checkEnvAvailable(int type) {
    }

    /** No custom views are registered by the stand-in. */
    public void removeAuthRegisterXmlConfig() {
    }

    /** No custom views are registered by the stand-in. */
    public void removeAuthRegisterViewConfig() {
    }

    public void setAuthUIConfig(AuthUIConfig config) {
        uiConfig = config;
    }

    public void getLoginToken(Context context, int timeout) {
        final TokenResultListener target = listener;
        if (target == null) {
            return;
        }
        String number = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            number = tm.getLine1Number();
        } catch (SecurityException e) {
            // no right to read the number: same as no number
        }
        final boolean found = !TextUtils.isEmpty(number);
        final JsonObject ret = new JsonObject();
        if (!found) {
            ret.addProperty("code", "600011");
            ret.addProperty("msg", "获取token失败：无法读取本机号码");
        } else {
            ret.addProperty("code", "600000");
            ret.addProperty("msg", "获取token成功");
            ret.addProperty("token", "ALIAUTH-" + Base64.encodeToString(
                    number.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP | Base64.URL_SAFE));
        }
        if (reporter.isLoggerEnable()) {
            Log.d("PhoneNumberAuthHelper", "getLoginToken -> " + ret);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (found) {
                    target.onTokenSuccess(ret.toString());
                } else {
                    target.onTokenFailed(ret.toString());
                }
            }
        });
    }

    /** The stand-in shows no sign-in page, so there is nothing to close. */
    public void quitLoginPage() {
    }
}
