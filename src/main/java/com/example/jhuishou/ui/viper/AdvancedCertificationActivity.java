/*
 * Reuses the primary certification screen and its submit flow, changing only the title and the
 * request: certify sends the same name and ID map with jhs set to advanced_authentication to
 * another endpoint.
 */
package com.example.jhuishou.ui.viper;

import android.os.Bundle;
import android.widget.TextView;

import com.example.jhuishou.R;
import com.example.jhuishou.net.NetWorkManager;
import com.example.jhuishou.net.Response;

import java.util.HashMap;

import retrofit2.Call;

//高级认证：同初级认证的表单，姓名与身份证号须与初级认证一致
public class AdvancedCertificationActivity extends PrimaryCertificationActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate sets the shared content view, so the title view exists once it returns.
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.cert_title)).setText("高级认证");
    }

    @Override
    protected Call<Response> certify(HashMap<String, String> map) {
        map.put("jhs", "advanced_authentication");
        return NetWorkManager.getRequest().advancedAuthentication(NetWorkManager.getInstance().getRequestBody(map));
    }
}
