/*
 * Collects a real name and an ID number, checks them and submits them through certify, which
 * subclasses override to reach another endpoint. The static refreshAndFinish callback handles the
 * reply for this screen and for the payout settings screens. It always hides the dialog and shows
 * the server message, and on a 200 code it refreshes the user info and closes the screen.
 */
package com.example.jhuishou.ui.viper;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.example.jhuishou.BaseActivity;
import com.example.jhuishou.R;
import com.example.jhuishou.net.NetWorkManager;
import com.example.jhuishou.net.Response;
import com.example.jhuishou.tools.DoubleClickHelper;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;

//初级认证
public class PrimaryCertificationActivity extends BaseActivity {
    EditText real_name_et, id_card_et;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_primary_certification);

        findViewById(R.id.card_back).setOnClickListener(v -> finish());
        real_name_et = findViewById(R.id.real_name_et);
        id_card_et = findViewById(R.id.id_card_et);

        DoubleClickHelper.click(findViewById(R.id.cert_submit), view -> submit());
    }

    //高级认证改写：接口不同
    protected Call<Response> certify(HashMap<String, String> map) {
        // When this runs the map already holds real_name and id_card; overrides replace both the
        // jhs value and the endpoint.
        map.put("jhs", "authentication");
        return NetWorkManager.getRequest().authentication(NetWorkManager.getInstance().getRequestBody(map));
    }

    private void submit() {
        String name = real_name_et.getText().toString().trim();
        String id = id_card_et.getText().toString().trim();
        // Input is trimmed first, so a name of only spaces counts as empty.
        if (TextUtils.isEmpty(name)) {
            toast("请输入真实姓名");
            return;
        }
        // An ID that fails checkId stops the submit before any dialog opens or request is sent.
        if (!checkId(id)) {
            return;
        }
        showDialog();
        HashMap<String, String> map = new HashMap<>();
        map.put("real_name", name);
        map.put("id_card", id);
        certify(map).enqueue(refreshAndFinish(this));
    }

    //提交结果：提示服务器消息，成功则刷新用户信息并关闭（支付宝、银行卡设置同用）
    static Callback<Response> refreshAndFinish(BaseActivity activity) {
        // Static, so ZfbSettingActivity and its subclass can pass themselves in as the activity.
        return new Callback<Response>() {
            @Override
            public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {
                activity.dismissDialog();
                // The message is shown for failures and successes alike, before the code is
                // checked.
                activity.toast(response.body().getMsg());
                if ("200".equals(response.body().getCode())) {
                    // refreshUserInfo is called before finish, while the activity is still alive.
                    activity.refreshUserInfo();
                    activity.finish();
                }
            }

            @Override
            public void onFailure(Call<Response> call, Throwable t) {
                activity.dismissDialog();
                activity.toast("网络请求失败");
            }
        };
    }
}
