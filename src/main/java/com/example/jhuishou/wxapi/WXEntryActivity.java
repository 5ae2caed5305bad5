/*
 * Receives the WeChat SDK's callbacks through handleIntent. For a successful auth response it
 * exchanges the code for an access token and openid on a background thread, fetches the user info
 * with OkHttp and saves the raw JSON in SpManager under wx_user_info, then finishes. Any other
 * response, or a failure along the way, closes the activity without saving.
 */
package com.example.jhuishou.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.example.jhuishou.MyApplication;
import com.example.jhuishou.R;
import com.example.jhuishou.tools.SpManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * 微信回调：授权成功后用code换access_token，再取用户信息存到 wx_user_info，登录页onResume时登录
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handleIntent passes the intent to onReq or onResp on this object.
        MyApplication.getApi().handleIntent(getIntent(), this);
    }

    //清单里是singleTask，再次打开时走这里
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest delivery.
        setIntent(intent);
        MyApplication.getApi().handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Cancelled or denied auth, and responses that are not auth results, close at once.
        if (baseResp instanceof SendAuth.Resp && baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
            String code = ((SendAuth.Resp) baseResp).code;
            String baseUrl = getString(R.string.wx_api_base_url);
            String appId = getString(R.string.wx_app_id);
            String secret = getString(R.string.wx_app_secret);
            // Network calls may not run on the main thread, so both requests run on a new thread,
            // where execute blocks until each reply arrives.
            new Thread(() -> {
                try {
                    OkHttpClient client = new OkHttpClient();
                    String tokenUrl = baseUrl + "sns/oauth2/access_token?appid=" + appId + "&secret=" + secret
                            + "&code=" + code + "&grant_type=authorization_code";
                    String tokenJson = client.newCall(new Request.Builder().url(tokenUrl).build()).execute().body().string();
                    JsonObject token = new JsonParser().parse(tokenJson).getAsJsonObject();
                    // A reply without these fields ends the exchange here, and nothing is saved.
                    if (token.has("access_token") && token.has("openid")) {
                        String infoUrl = baseUrl + "sns/userinfo?access_token=" + token.get("access_token").getAsString()
                                + "&openid=" + token.get("openid").getAsString();
                        String infoJson = client.newCall(new Request.Builder().url(infoUrl).build()).execute().body().string();
                        JsonObject info = new JsonParser().parse(infoJson).getAsJsonObject();
                        // Only a reply that has openid is saved, so an error body never overwrites
                        // stored info.
                        if (info.has("openid")) {
                            SpManager.getInstance().save("wx_user_info", infoJson);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // finish is posted to the UI thread after success and failure alike, since the
                // catch does not return.
                runOnUiThread(() -> finish());
            }).start();
        } else {
            finish();
        }
    }
}
