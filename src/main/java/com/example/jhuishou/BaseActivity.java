/*
 * Base activity that other screens extend. In onCreate it stores itself in mContext, styles the
 * status bar and locks portrait before calling super.onCreate, then hides any action bar. The
 * input checks each show a toast and return false on bad input, so callers only need to test the
 * result. refreshUserInfo and toUrlWebAc send a map keyed by "jhs" through NetWorkManager; the
 * first stores the user in WorkManager, and the second opens UrlWebActivity with the returned URL.
 */
package com.example.jhuishou;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.jhuishou.model.json.UrlResModel;
import com.example.jhuishou.model.json.UserResponseModel;
import com.example.jhuishou.net.NetWorkManager;
import com.example.jhuishou.net.Response;
import com.example.jhuishou.tools.DialogManager;
import com.example.jhuishou.tools.WorkManager;
import com.example.jhuishou.ui.UrlWebActivity;
import com.jaeger.library.StatusBarUtil;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;

public class BaseActivity extends AppCompatActivity {

    /**
     * Set to this at the very start of onCreate. toast and the Intent in toUrlWebAc both use it,
     * so they depend on onCreate having run.
     */
    public Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mContext = this;

        // Runs before super.onCreate. LoginActivity calls it again after setContentView.
        initStatusBar();
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();//隐藏actionbar
    }

    public void initStatusBar() {
        // setSystemUiVisibility replaces every current system UI flag with the light-status-bar
        // flag alone, which turns the status bar icons dark against the light colour.
        StatusBarUtil.setColor(this, Color.parseColor("#F8F8F8"), 0);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//设置竖屏
    }

    public void toast(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Only emptiness and length are checked. Any string of 11 or more characters passes, while
     * "1380013800" (10 characters) fails.
     */
    public boolean checkPhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            toast("请输入手机号");
            return false;
        }
        if (phone.length() < 11) {
            toast("请输入正确的手机号");
            return false;
        }
        return true;
    }

    /**
     * Only the length is checked, and it must be exactly 15 or 18 characters. A 16-character input
     * fails.
     */
    public boolean checkId(String id) {
        if (TextUtils.isEmpty(id)) {
            toast("请输入身份证号");
            return false;
        }
        if (id.length() != 18 && id.length() != 15) {
            toast("请输入正确的身份证号");
            return false;
        }
        return true;
    }

    /**
     * Requires at least 6 characters. Longer input is accepted.
     */
    public boolean checkYzm(String yzm) {
        if (TextUtils.isEmpty(yzm)) {
            toast("请输入验证码");
            return false;
        }
        if (yzm.length() < 6) {
            toast("请输入正确的验证码");
            return false;
        }
        return true;
    }

    /**
     * Fire-and-forget request. Only a body code of "200" updates WorkManager; other codes and
     * network failures are ignored without feedback.
     */
    public void refreshUserInfo() {
        HashMap<String, String> map = new HashMap<>();
        map.put("jhs", "getuser");
        NetWorkManager.getRequest().getUserInfo(NetWorkManager.getInstance().getRequestBody(map)).enqueue(new Callback<Response<UserResponseModel>>() {
            @Override
            public void onResponse(Call<Response<UserResponseModel>> call, retrofit2.Response<Response<UserResponseModel>> response) {
                // Compares the code field inside the response body, as a string, not the HTTP
                // status.
                if ("200".equals(response.body().getCode())) {
                    WorkManager.getInstance().setUserInfo(response.body().getData().getFind());

                }
            }

            @Override
            public void onFailure(Call<Response<UserResponseModel>> call, Throwable t) {
            }
        });
    }

    public void showDialog(){
        DialogManager.getInstance().showLoading();
    }

    public void dismissDialog(){
        DialogManager.getInstance().dismissLoading(this);
    }

    /**
     * The type value is sent both as the request's "type" field and as the "customId" extra of the
     * opened page.
     */
    public void toUrlWebAc(String type) {
        HashMap<String, String> map = new HashMap<>();
        map.put("jhs", "authentication_protocol");
        map.put("type", type);
        NetWorkManager.getRequest().getUrl(NetWorkManager.getInstance().getRequestBody(map)).enqueue(new Callback<Response<UrlResModel>>() {
            @Override
            public void onResponse(Call<Response<UrlResModel>> call, retrofit2.Response<Response<UrlResModel>> response) {
                if ("200".equals(response.body().getCode())) {
                    String url = response.body().getData().getUrl();
                    // Falls back to data.find.url when the top-level url is empty.
                    if (TextUtils.isEmpty(url))
                        url = response.body().getData().getFind().getUrl();
                    Intent intent = new Intent(mContext, UrlWebActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("type", "custom");
                    intent.putExtra("customId", type);
                    startActivity(intent);
                } else {
                    // Shows the message sent by the server for any code other than "200".
                    toast(response.body().getMsg());
                }
            }

            @Override
            public void onFailure(Call<Response<UrlResModel>> call, Throwable t) {
                toast("网络请求失败");
            }
        });
    }
}
