/*
 * Shows card categories in a horizontal list and the card products of the chosen category in a
 * vertical list. Once the view exists it fetches the categories; when they arrive it selects the
 * category remembered in checkId, or else loads the first one. Selecting a category, by a tap or
 * through checkCardClass, requests its products, and classId records the latest request so that
 * replies for an earlier category are dropped. Tapping a product opens CardActivity for a
 * logged-in user and the login screen otherwise.
 */
package com.example.jhuishou.ui.card;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.jhuishou.BaseFragment;
import com.example.jhuishou.LoginActivity;
import com.example.jhuishou.R;
import com.example.jhuishou.adapter.CardClassCheckAdapter;
import com.example.jhuishou.adapter.CardTypeAdapter;
import com.example.jhuishou.interfaces.OnRccItemClickListener;
import com.example.jhuishou.model.json.CardChildModel;
import com.example.jhuishou.model.json.CardClassModel;
import com.example.jhuishou.model.json.CardProductResponse;
import com.example.jhuishou.net.NetWorkManager;
import com.example.jhuishou.net.Response;
import com.example.jhuishou.tools.WorkManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;

public class CardFragment extends BaseFragment {
    RecyclerView card_type_list, card_list;
    CardTypeAdapter cardTypeAdapter;
    /**
     * Null until the category reply arrives; checkCardClass uses that to decide whether it can
     * select now or must wait.
     */
    List<CardClassModel.ListBean> cardClassList;
    //当前显示的分类
    String classId;
    //首页点过来、分类还没加载完时先记下
    String checkId;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_card, container, false);
        card_type_list = view.findViewById(R.id.card_type_list);
        card_type_list.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        card_list = view.findViewById(R.id.card_list);
        card_list.setLayoutManager(new LinearLayoutManager(getContext()));
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        queryCardClass();
    }

    @Override
    public void checkCardClass(String id) {
        // Recorded first so that a category reply landing later still honours it; if the
        // categories are already loaded, the selection happens at once.
        checkId = id;
        if (cardClassList != null) {
            selectClass(id);
        }
    }

    //查询卡分类
    private void queryCardClass() {
        HashMap<String, String> hm = new HashMap<>();
        hm.put("jhs", "card_class");
        NetWorkManager.getRequest().getCardClass(NetWorkManager.getInstance().getRequestBody(hm)).enqueue(new Callback<Response<CardClassModel>>() {
            @Override
            public void onResponse(Call<Response<CardClassModel>> call, retrofit2.Response<Response<CardClassModel>> response) {
                // Any code other than "200" leaves both lists without adapters.
                if (!"200".equals(response.body().getCode())) {
                    return;
                }
                cardClassList = response.body().getData().getList();
                cardTypeAdapter = new CardTypeAdapter(cardClassList, new OnRccItemClickListener<CardClassModel.ListBean>() {
                    @Override
                    public void onItemClick(int position, CardClassModel.ListBean model) {
                        queryCardProduct(model.getId());
                    }
                }, 0);
                card_type_list.setAdapter(cardTypeAdapter);
                // A pending id wins over the default. An id that is not in the list loads nothing
                // and leaves index 0 highlighted, and an empty category list loads nothing.
                if (checkId != null) {
                    selectClass(checkId);
                } else if (cardClassList.size() > 0) {
                    queryCardProduct(cardClassList.get(0).getId());
                }
            }

            @Override
            public void onFailure(Call<Response<CardClassModel>> call, Throwable t) {
                Toast.makeText(mActivity, "网络请求失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void selectClass(String id) {
        // Linear search by id; for example, an id at index 3 scrolls there, highlights it and
        // loads its products, while an unknown id changes nothing.
        for (int i = 0; i < cardClassList.size(); i++) {
            if (id.equals(cardClassList.get(i).getId())) {
                card_type_list.scrollToPosition(i);
                cardTypeAdapter.setSelectPosition(i);
                queryCardProduct(id);
                break;
            }
        }
    }

    //查询分类下的卡种
    private void queryCardProduct(String id) {
        // Set before sending, so it names the most recent request when the reply is checked in
        // onResponse.
        classId = id;
        HashMap<String, String> hm = new HashMap<>();
        hm.put("jhs", "card_class_cards");
        hm.put("class_id", id);
        hm.put("row", "10000");
        NetWorkManager.getRequest().getCardProduct(NetWorkManager.getInstance().getRequestBody(hm)).enqueue(new Callback<Response<CardProductResponse>>() {
            @Override
            public void onResponse(Call<Response<CardProductResponse>> call, retrofit2.Response<Response<CardProductResponse>> response) {
                // For example, tapping category A and then B quickly: A's reply arrives with
                // classId already set to B and is ignored, so A's products never appear under B's
                // highlight.
                if (!id.equals(classId)) {//已切换到别的分类
                    return;
                }
                List<CardChildModel> list = new ArrayList<>();
                // A non-200 reply binds an empty list, clearing the previous products.
                if ("200".equals(response.body().getCode())) {
                    list = response.body().getData().getList();
                }
                card_list.setAdapter(new CardClassCheckAdapter(list, new OnRccItemClickListener<CardChildModel>() {
                    @Override
                    public void onItemClick(int position, CardChildModel model) {
                        if (WorkManager.getInstance().isLogin()) {
                            Intent intent = new Intent(mActivity, CardActivity.class);
                            intent.putExtra(CardActivity.FROM_KEY, CardActivity.FROM_CARD);
                            // Unlike the search path, this intent also carries the category id as
                            // groupId.
                            intent.putExtra("groupId", id);
                            intent.putExtra("cardId", model.getId());
                            startActivity(intent);
                        } else {
                            startActivity(new Intent(mActivity, LoginActivity.class));
                        }
                    }
                }));
            }

            @Override
            public void onFailure(Call<Response<CardProductResponse>> call, Throwable t) {
            }
        });
    }
}
