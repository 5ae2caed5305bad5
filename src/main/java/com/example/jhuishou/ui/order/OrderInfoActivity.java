/*
 * Shows one order's details. onCreate reads the order id from the intent extra id and posts an
 * order_info request through NetWorkManager. On a 200 code the returned order's fields are written
 * into the layout's TextViews; any other code shows the server message, and a network failure
 * shows a fixed toast. A progress dialog stays up from the request until either callback runs.
 */
package com.example.jhuishou.ui.order;

import android.os.Bundle;
import android.widget.TextView;

import com.example.jhuishou.BaseActivity;
import com.example.jhuishou.R;
import com.example.jhuishou.model.json.OrderListModel;
import com.example.jhuishou.net.NetWorkManager;
import com.example.jhuishou.net.Response;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;

public class OrderInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_info);

        findViewById(R.id.card_back).setOnClickListener(v -> finish());
        // Without the extra, id is null and goes into the request map as null.
        loadOrder(getIntent().getStringExtra("id"));
    }

    private void loadOrder(String id) {
        showDialog();
        HashMap<String, String> map = new HashMap<>();
        map.put("jhs", "order_info");
        map.put("id", id);
        // Retrofit's enqueue delivers callbacks on the Android main thread, so the views can be
        // set directly inside them.
        NetWorkManager.getRequest().getOrderInfo(NetWorkManager.getInstance().getRequestBody(map)).enqueue(new Callback<Response<OrderListModel.ListBean>>() {
            @Override
            public void onResponse(Call<Response<OrderListModel.ListBean>> call, retrofit2.Response<Response<OrderListModel.ListBean>> response) {
                // The dialog is dismissed first, so it closes whatever the response holds.
                dismissDialog();
                // The code is compared as a string, so only exactly 200 counts as success.
                if ("200".equals(response.body().getCode())) {
                    OrderListModel.ListBean order = response.body().getData();
                    ((TextView) findViewById(R.id.info_order_sn)).setText(order.getOrder_sn());
                    ((TextView) findViewById(R.id.info_card_name)).setText(order.getCard_name());
                    ((TextView) findViewById(R.id.info_form_face)).setText(order.getForm_face());
                    ((TextView) findViewById(R.id.info_recycling_price)).setText(order.getRecycling_price());
                    ((TextView) findViewById(R.id.info_card_no)).setText(order.getCard_no());
                    ((TextView) findViewById(R.id.info_state_text)).setText(order.getState_text());
                    ((TextView) findViewById(R.id.info_add_time)).setText(order.getAdd_time());
                    ((TextView) findViewById(R.id.info_reason)).setText(order.getReason());
                } else {
                    // For non-200 codes the server's own message is shown and the fields keep
                    // their layout defaults.
                    toast(response.body().getMsg());
                }
            }

            @Override
            public void onFailure(Call<Response<OrderListModel.ListBean>> call, Throwable t) {
                dismissDialog();
                // Transport errors and failures to convert the reply both end here.
                toast("网络请求失败");
            }
        });
    }
}
