package com.example.jhuishou.ui.viper;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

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

//银联(银行卡)设置
public class YlSettingActivity extends BaseActivity {
    EditText account_et, name_et;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zfb_setting);

        findViewById(R.id.card_back).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.setting_title)).setText("银行卡设置");
        account_et = findViewById(R.id.account_et);
        name_et = findViewById(R.id.name_et);
        account_et.setHint("请输入银行卡号");
        account_et.setInputType(InputType.TYPE_CLASS_NUMBER);
        name_et.setHint("请输入开户银行");

        UserResponseModel.FindBean user = WorkManager.getInstance().getUserInfo();
        account_et.setText(user.getBank_card());
        name_et.setText(user.getBank_name());

        DoubleClickHelper.click(findViewById(R.id.setting_submit), view -> submit());
    }

    private void submit() {
        String card = account_et.getText().toString().trim();
        String bank = name_et.getText().toString().trim();
        if (TextUtils.isEmpty(card)) {
            toast("请输入银行卡号");
            return;
        }
        if (TextUtils.isEmpty(bank)) {
            toast("请输入开户银行");
            return;
        }
        showDialog();
        HashMap<String, String> map = new HashMap<>();
        map.put("jhs", "set_bank");
        map.put("bank_card", card);
        map.put("bank_name", bank);
        NetWorkManager.getRequest().setBank(NetWorkManager.getInstance().getRequestBody(map)).enqueue(new Callback<Response>() {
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
