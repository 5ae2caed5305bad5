/*
 * Turns the Alipay settings screen into the bank card one by swapping the request fields and
 * prompts, the displayed fields and the endpoint.
 */
package com.example.jhuishou.ui.viper;

import android.text.InputType;
import android.widget.TextView;

import com.example.jhuishou.R;
import com.example.jhuishou.model.json.UserResponseModel;
import com.example.jhuishou.net.NetWorkManager;
import com.example.jhuishou.net.Response;

import retrofit2.Call;

//银联(银行卡)设置：同支付宝设置的表单
public class YlSettingActivity extends ZfbSettingActivity {
    {
        // Instance initializers run after ZfbSettingActivity's field initializers and before
        // onCreate, so submit uses these bank keys.
        keys = new String[]{"set_bank", "bank_card", "bank_name", "请输入银行卡号", "请输入开户银行"};
    }

    @Override
    protected void showAccount(UserResponseModel.FindBean user) {
        ((TextView) findViewById(R.id.setting_title)).setText("银行卡设置");
        account_et.setHint("请输入银行卡号");
        // Numeric input type brings up a digits-only keyboard for the card number.
        account_et.setInputType(InputType.TYPE_CLASS_NUMBER);
        name_et.setHint("请输入开户银行");
        account_et.setText(user.getBank_card());
        name_et.setText(user.getBank_name());
    }

    @Override
    protected Call<Response> save(String body) {
        return NetWorkManager.getRequest().setBank(body);
    }
}
