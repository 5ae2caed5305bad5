/*
 * Lets the user search cards by keyword and lists the matches with the same row adapter used for
 * category products. The search button is wired through DoubleClickHelper. showDialog runs before
 * the request and dismissDialog runs in both callbacks. Tapping a result opens CardActivity marked
 * as coming from search, or the login screen when the user is not logged in.
 */
package com.example.jhuishou.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.jhuishou.BaseActivity;
import com.example.jhuishou.LoginActivity;
import com.example.jhuishou.R;
import com.example.jhuishou.adapter.CardClassCheckAdapter;
import com.example.jhuishou.interfaces.OnRccItemClickListener;
import com.example.jhuishou.model.json.CardChildModel;
import com.example.jhuishou.model.json.CardProductResponse;
import com.example.jhuishou.net.NetWorkManager;
import com.example.jhuishou.net.Response;
import com.example.jhuishou.tools.DoubleClickHelper;
import com.example.jhuishou.tools.WorkManager;
import com.example.jhuishou.ui.card.CardActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;

public class SearchActivity extends BaseActivity {
    EditText search_et;
    RecyclerView search_list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        findViewById(R.id.card_back).setOnClickListener(v -> finish());
        search_et = findViewById(R.id.search_et);
        search_list = findViewById(R.id.search_list);
        search_list.setLayoutManager(new LinearLayoutManager(this));

        DoubleClickHelper.click(findViewById(R.id.search_btn), view -> search());
    }

    private void search() {
        // Trimmed, so a keyword of only spaces counts as empty and is rejected before any request.
        String keyword = search_et.getText().toString().trim();
        if (TextUtils.isEmpty(keyword)) {
            toast("请输入关键词");
            return;
        }
        // Called only after validation, so a rejected keyword never opens the dialog.
        showDialog();
        HashMap<String, String> map = new HashMap<>();
        map.put("jhs", "search_card");
        map.put("keyword", keyword);
        NetWorkManager.getRequest().searchCard(NetWorkManager.getInstance().getRequestBody(map)).enqueue(new Callback<Response<CardProductResponse>>() {
            @Override
            public void onResponse(Call<Response<CardProductResponse>> call, retrofit2.Response<Response<CardProductResponse>> response) {
                // Called first in both callbacks, so the dialog closes whatever the outcome.
                dismissDialog();
                List<CardChildModel> list = new ArrayList<>();
                // A non-200 reply shows the server's message and binds an empty list; for example,
                // a failed second search removes the first search's rows.
                if ("200".equals(response.body().getCode())) {
                    list = response.body().getData().getList();
                } else {
                    toast(response.body().getMsg());
                }
                search_list.setAdapter(new CardClassCheckAdapter(list, new OnRccItemClickListener<CardChildModel>() {
                    @Override
                    public void onItemClick(int position, CardChildModel model) {
                        if (WorkManager.getInstance().isLogin()) {
                            Intent intent = new Intent(mContext, CardActivity.class);
                            intent.putExtra(CardActivity.FROM_KEY, CardActivity.FROM_SEARCH);
                            // Only the card id and the search marker are passed, since no category
                            // is known here.
                            intent.putExtra("cardId", model.getId());
                            startActivity(intent);
                        } else {
                            startActivity(new Intent(mContext, LoginActivity.class));
                        }
                    }
                }));
            }

            @Override
            public void onFailure(Call<Response<CardProductResponse>> call, Throwable t) {
                // Network errors and non-2xx HTTP replies both arrive here, because the
                // interceptor turns the latter into IOExceptions; earlier results stay listed.
                dismissDialog();
                toast("网络请求失败");
            }
        });
    }
}
