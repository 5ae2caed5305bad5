package com.example.jhuishou.ui.viper;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.example.jhuishou.BaseActivity;
import com.example.jhuishou.R;
import com.example.jhuishou.model.json.UserResponseModel;
import com.example.jhuishou.net.NetWorkManager;
import com.example.jhuishou.net.Response;
import com.example.jhuishou.tools.DoubleClickHelper;
import com.example.jhuishou.tools.WorkManager;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;

//支付宝设置
public class ZfbSettingActivity extends BaseActivity {
    EditText account_et, name_et;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zfb_setting);

        findViewById(R.id.card_back).setOnClickListener(v -> finish());
        account_et = findViewById(R.id.account_et);
        name_et = findViewById(R.id.name_et);

        UserResponseModel.FindBean user = WorkManager.getInstance().getUserInfo();
        account_et.setText(user.getAlipay_account());
        name_et.setText(user.getAlipay_name());

        DoubleClickHelper.click(findViewById(R.id.setting_submit), view -> submit());
    }

    private void submit() {
        String account = account_et.getText().toString().trim();
        String name = name_et.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            toast("请输入支付宝账号");
            return;
        }
        if (TextUtils.isEmpty(name)) {
            toast("请输入支付宝姓名");
            return;
        }
        showDialog();
        HashMap<String, String> map = new HashMap<>();
        map.put("jhs", "set_alipay");
        map.put("alipay_account", account);
        map.put("alipay_name", name);
        NetWorkManager.getRequest().setAlipay(NetWorkManager.getInstance().getRequestBody(map)).enqueue(new Callback<Response>() {
            @Override
            public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {
                dismissDialog();
                toast(response.body().getMsg());
                if ("200".equals(response.body().getCode())) {
                    refreshUserInfo();
                    finish();
                }
            }

            @Override
            public void onFailure(Call<Response> call, Throwable t) {
                dismissDialog();
                toast("网络请求失败");
            }
        });
    }
}
