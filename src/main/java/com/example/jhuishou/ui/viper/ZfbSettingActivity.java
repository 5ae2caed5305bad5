/*
 * Edits the payout account. onCreate fills two fields from the cached user record through
 * showAccount. submit checks both fields, posts them under the names in keys through save and
 * hands the reply to PrimaryCertificationActivity.refreshAndFinish. Subclasses change the screen
 * by replacing keys and overriding showAccount and save.
 */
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

//支付宝设置
public class ZfbSettingActivity extends BaseActivity {
    EditText account_et, name_et;
    //接口、两个字段、字段为空时的提示（银行卡设置改写）
    String[] keys = {"set_alipay", "alipay_account", "alipay_name", "请输入支付宝账号", "请输入支付宝姓名"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zfb_setting);

        findViewById(R.id.card_back).setOnClickListener(v -> finish());
        account_et = findViewById(R.id.account_et);
        name_et = findViewById(R.id.name_et);

        // Reads the user record cached in WorkManager, and showAccount dereferences it, so the
        // screen expects a logged-in user whose record has loaded.
        showAccount(WorkManager.getInstance().getUserInfo());

        DoubleClickHelper.click(findViewById(R.id.setting_submit), view -> submit());
    }

    protected void showAccount(UserResponseModel.FindBean user) {
        account_et.setText(user.getAlipay_account());
        name_et.setText(user.getAlipay_name());
    }

    protected Call<Response> save(String body) {
        return NetWorkManager.getRequest().setAlipay(body);
    }

    private void submit() {
        String account = account_et.getText().toString().trim();
        String name = name_et.getText().toString().trim();
        // The account is checked before the name, so only the first empty field's prompt shows.
        if (TextUtils.isEmpty(account)) {
            toast(keys[3]);
            return;
        }
        if (TextUtils.isEmpty(name)) {
            toast(keys[4]);
            return;
        }
        showDialog();
        HashMap<String, String> map = new HashMap<>();
        map.put("jhs", keys[0]);
        map.put(keys[1], account);
        map.put(keys[2], name);
        // The body is built here from the map and passed to save, so overrides only choose the
        // endpoint.
        save(NetWorkManager.getInstance().getRequestBody(map)).enqueue(PrimaryCertificationActivity.refreshAndFinish(this));
    }
}
