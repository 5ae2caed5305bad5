/*
 * Profile tab that shows either the user block (nickname, ID, balance, phone) or a login prompt,
 * based on WorkManager's login flag and cached user record. Each onResume first redraws from that
 * cache. Then, when logged in, it fetches the user with jhs getuser, stores the result back in
 * WorkManager and redraws. The account-settings entry opens settings when logged in and the login
 * screen otherwise.
 */
package com.example.jhuishou.ui.viper;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.example.jhuishou.BaseFragment;
import com.example.jhuishou.LoginActivity;
import com.example.jhuishou.R;
import com.example.jhuishou.model.json.UserResponseModel;
import com.example.jhuishou.net.NetWorkManager;
import com.example.jhuishou.net.Response;
import com.example.jhuishou.tools.DoubleClickHelper;
import com.example.jhuishou.tools.WorkManager;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;

public class ViperFragment extends BaseFragment {
    /**
     * Looked up once in onCreateView; showUser relies on them, which holds because onResume always
     * follows onCreateView.
     */
    View viper_user_ll, viper_login_tv;
    TextView viper_nick, viper_uid, viper_balance, viper_mobile;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_viper, container, false);
        viper_user_ll = view.findViewById(R.id.viper_user_ll);
        viper_login_tv = view.findViewById(R.id.viper_login_tv);
        viper_nick = view.findViewById(R.id.viper_nick);
        viper_uid = view.findViewById(R.id.viper_uid);
        viper_balance = view.findViewById(R.id.viper_balance);
        viper_mobile = view.findViewById(R.id.viper_mobile);

        DoubleClickHelper.click(viper_login_tv, v -> startActivity(new Intent(mActivity, LoginActivity.class)));
        DoubleClickHelper.click(view.findViewById(R.id.to_account_settings), v -> {
            if (WorkManager.getInstance().isLogin()) {
                // The login flag is read at click time, so logging in or out elsewhere changes
                // where this entry leads.
                startActivity(new Intent(mActivity, AccountSettingsActivity.class));
            } else {
                startActivity(new Intent(mActivity, LoginActivity.class));
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Drawing from the cache first shows the last known data at once instead of waiting for
        // the network.
        showUser();
        if (WorkManager.getInstance().isLogin()) {
            HashMap<String, String> map = new HashMap<>();
            map.put("jhs", "getuser");
            NetWorkManager.getRequest().getUserInfo(NetWorkManager.getInstance().getRequestBody(map)).enqueue(new Callback<Response<UserResponseModel>>() {
                @Override
                public void onResponse(Call<Response<UserResponseModel>> call, retrofit2.Response<Response<UserResponseModel>> response) {
                    // The login flag is checked again because the user may log out while the
                    // request is in flight; without this check the old record would be put back
                    // and shown.
                    if ("200".equals(response.body().getCode()) && WorkManager.getInstance().isLogin()) {
                        WorkManager.getInstance().setUserInfo(response.body().getData().getFind());
                        showUser();
                    }
                }

                @Override
                public void onFailure(Call<Response<UserResponseModel>> call, Throwable t) {
                }
            });
        }
    }

    private void showUser() {
        UserResponseModel.FindBean user = WorkManager.getInstance().getUserInfo();
        // A logged-in user whose record has not loaded yet still sees the login prompt until the
        // fetch succeeds.
        if (WorkManager.getInstance().isLogin() && user != null) {
            viper_user_ll.setVisibility(View.VISIBLE);
            viper_login_tv.setVisibility(View.GONE);
            viper_nick.setText(user.getNickname());
            viper_uid.setText("ID: " + user.getUid());
            viper_balance.setText("余额: " + user.getCredit2());
            viper_mobile.setText("手机号: " + user.getMobile());
        } else {
            viper_user_ll.setVisibility(View.GONE);
            viper_login_tv.setVisibility(View.VISIBLE);
        }
    }
}
