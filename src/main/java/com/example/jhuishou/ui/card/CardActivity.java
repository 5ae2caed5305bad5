/*
 * Drives a card-redemption form. On creation it fetches the card categories, then uses the
 * FROM_KEY intent extra to pick a category and card type and to fetch that card's face values and
 * exchange notes. Picking a face value from a bottom popup runs certification checks, may ask for
 * a custom amount, and hands the chosen CardValueCheckModel to a new CardValueManager that builds
 * the input fields inside custom_card_ll. Submitting validates those fields and the validity date,
 * shows an agreement popup, and posts the order only on the confirmed second pass. The shared
 * flags canChooseGroup and isFirstLoad coordinate the asynchronous callbacks: the first blocks
 * category taps during a load, and the second opens the face-value popup automatically once per
 * selection.
 */
package com.example.jhuishou.ui.card;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.jhuishou.BaseActivity;
import com.example.jhuishou.R;
import com.example.jhuishou.adapter.CardClassCheckAdapter;
import com.example.jhuishou.adapter.CardTypeAdapter;
import com.example.jhuishou.adapter.CardValueCheckAdapter;
import com.example.jhuishou.interfaces.OnRccItemClickListener;
import com.example.jhuishou.interfaces.startQrListener;
import com.example.jhuishou.kf.AgentWebActivity;
import com.example.jhuishou.model.json.CardChildModel;
import com.example.jhuishou.model.json.CardClassModel;
import com.example.jhuishou.model.json.CardProductResponse;
import com.example.jhuishou.model.json.CardValueCheckModel;
import com.example.jhuishou.model.json.CardValueCheckResponse;
import com.example.jhuishou.net.NetWorkManager;
import com.example.jhuishou.net.Response;
import com.example.jhuishou.tools.CardValueManager;
import com.example.jhuishou.tools.CustomURLSpan;
import com.example.jhuishou.tools.DialogManager;
import com.example.jhuishou.tools.DimensionConvert;
import com.example.jhuishou.tools.DoubleClickHelper;
import com.example.jhuishou.tools.SpManager;
import com.example.jhuishou.tools.WorkManager;
import com.example.jhuishou.ui.viper.AdvancedCertificationActivity;
import com.example.jhuishou.ui.viper.PrimaryCertificationActivity;
import com.example.jhuishou.view.SpaceItemDecoration;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.loper7.date_time_picker.dialog.CardDatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;

public class CardActivity extends BaseActivity {
    /**
     * Summary labels filled as the user chooses: term_tv holds the picked date as yyyy-MM-dd and
     * submitCard sends that text, card_type_tv names the current card type, and card_value_tv,
     * recycling_price_tv and speed_desc_tv show the chosen face value.
     */
    TextView term_tv, card_type_tv, recycling_price_tv, speed_desc_tv, card_value_tv;
    RecyclerView card_type_list;
    CardTypeAdapter cardClassAdapter;
    /**
     * Categories from queryCardClass, shown in the horizontal card_type_list. initFromCard
     * searches this list by id.
     */
    List<CardClassModel.ListBean> cardClassList;
    /**
     * Card types of the current category. Each queryCardProduct response replaces the list, and
     * showCardClassPop lists it.
     */
    List<CardChildModel> cardChildModels;
    /**
     * Face values of the current card. Each initCardInfo response replaces the list, and
     * showCardValuePop shows it in a three-column grid.
     */
    List<CardValueCheckModel> cardValueCheckModels;
    LinearLayout custom_card_ll, card_notice_ll, card_notice_title_ll;//自定义界面
    TextView card_notice_tv;
    /**
     * Exchange notes from the last face-value response, joined with newlines and copied into
     * card_notice_tv.
     */
    String card_notice = "";

    //回到此界面的方式
    //1、从卡回
    //2、从搜索回
    //3、从热卖回
    public static final String FROM_KEY = "from_type";
    /**
     * Values of the FROM_KEY extra. initFrom, queryCardProduct and initCardInfo switch on it, so
     * the launching intent must carry one. A switch on a null String throws NullPointerException.
     */
    public static final String FROM_CARD = "1";
    public static final String FROM_SEARCH = "2";
    public static final String FROM_HOT = "3";

    /**
     * Each show method inflates a new view and PopupWindow. These fields keep the latest instances
     * so the close buttons, dismiss listeners and selectCardValue can reach them.
     */
    PopupWindow cardValuePopupWindow, cardClassPopupWindow, cardConfirmAgreementPopupWindow;
    View cardValuePop, cardClassPop, cardConfirmAgreementPop;

    //是否首次加载
    private boolean isFirstLoad = true;
    //卡分类可选
    private boolean canChooseGroup = true;

    //用户协议阅读状态
    private boolean agreeAc = false;
    /**
     * The three agreement checkboxes in the confirmation popup. submitCard(true) runs only when
     * all three are true, and all three are preset from the saved "agree_ca" value each time the
     * popup opens.
     */
    private boolean agreeLy = false;
    private boolean agreeMz = false;

    //用户协议文本
    private String confirm_txt = "我已阅读、理解并接受<a href=\"1\">《用户协议》</a>";//其他需要的话按上面格式添加<a href=\"2\">《子协议》</a>

    /**
     * The face value the current order will use. submitCard refuses to run while it is null. For
     * custom amounts it holds a copy whose card_value and recycling price were changed, so the
     * grid item keeps its own data.
     */
    CardValueCheckModel valueModel;


    /**
     * Built by initCardFormType for each selected face value. It renders the dynamic fields,
     * receives QR scan results and returns the form values through getCommitHm. It is set whenever
     * valueModel is set, because selectCardValue creates it.
     */
    CardValueManager cardValueManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card);

        card_type_list = findViewById(R.id.card_type_list);

        //返回
        findViewById(R.id.card_back).setOnClickListener(v -> finish());

        //自定义客服界面
        DoubleClickHelper.click(findViewById(R.id.open_kf), view -> {
            startActivity(new Intent(mContext, AgentWebActivity.class));
        });

        //选择面额
        DoubleClickHelper.click(findViewById(R.id.card_value_check_ll), view -> {
            showCardValuePop();
        });
        //选择分类
        DoubleClickHelper.click(findViewById(R.id.card_value_class_ll), view -> {
            showCardClassPop();
        });


        //提交
        DoubleClickHelper.click(findViewById(R.id.submit_card), view -> {
            // With false, submitCard only validates and opens the agreement popup. The order is
            // posted when that popup calls submitCard(true).
            submitCard(false);
        });
        DoubleClickHelper.click(findViewById(R.id.term_tv), view -> {
            CardDatePickerDialog dialog = new CardDatePickerDialog.Builder(this)
                    .setTitle("请选择有效期")
                    .showFocusDateInfo(false)
                    .showBackNow(false)
                    .setDisplayType(0, 1, 2)
                    .setOnChoose("确定", (new Function1<Long, Unit>() {
                        @Override
                        public Unit invoke(Long millis) {
                            // The picker returns epoch milliseconds. For example, a choice of the
                            // 5th of March shows as yyyy-03-05, the form submitCard expects.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                            String format = sdf.format(new Date(millis));
                            term_tv.setText(format);
                            return null;

                        }
                    }))
                    .build();
            dialog.show();
        });
        DoubleClickHelper.click(findViewById(R.id.to_zrjc), view -> {//转让检测
            // Asks the server for the transfer-check page. getRequestBody encodes the map, and on
            // code 200 the "data" field is the URL that AgentWebActivity opens with type 1. Any
            // parse error, such as a null body or a missing key, falls into the catch and shows
            // the generic toast.
            HashMap<String, String> hm = new HashMap<>();
            hm.put("jhs", "transfer_course");
            hm.put("card_type", "TELECOM");
            hm.put("APP", "0");
            String requestBody = NetWorkManager.getInstance().getRequestBody(hm);
            NetWorkManager.getRequest().getUrlBody(requestBody).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                    try {
                        String json = response.body().string();
                        JsonObject jsonObject = new JsonParser().parse(json).getAsJsonObject();
                        int code = jsonObject.get("code").getAsInt();
                        String msg = jsonObject.get("msg").getAsString();
                        // "data" is read only on 200, so an error reply whose data is not a string
                        // still reaches the else branch and shows the server's msg.
                        String url = code == 200 ? jsonObject.get("data").getAsString() : null;
                        if (code == 200) {
                            Intent intent = new Intent(CardActivity.this, AgentWebActivity.class);
                            intent.putExtra("url", url);
                            intent.putExtra("type", 1);
                            startActivity(intent);
                        } else {
                            Toast.makeText(CardActivity.this, msg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(CardActivity.this, "数据异常", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    toast("网络请求失败");
                }
            });
        });
        DoubleClickHelper.click(findViewById(R.id.to_hslc), view -> {//交易流程
            // Same request pattern for the trade-step page, without a type extra. Here "data" is
            // read before the code check, and every failure path shows the same generic toast.
            HashMap<String, String> hm = new HashMap<>();
            hm.put("jhs", "trade_step");
            hm.put("APP", "0");
            String requestBody = NetWorkManager.getInstance().getRequestBody(hm);
            NetWorkManager.getRequest().getUrlBody(requestBody).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                    try {
                        String json = response.body().string();
                        JsonObject jsonObject = new JsonParser().parse(json).getAsJsonObject();
                        int code = jsonObject.get("code").getAsInt();
                        String url = jsonObject.get("data").getAsString();
                        if (code == 200) {
                            Intent intent = new Intent(CardActivity.this, AgentWebActivity.class);
                            intent.putExtra("url", url);
                            startActivity(intent);
                        } else {
                            Toast.makeText(CardActivity.this, "数据异常", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(CardActivity.this, "数据异常", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    toast("网络请求失败");
                }
            });
        });
        DoubleClickHelper.click(findViewById(R.id.to_sms), view -> {
            // An ACTION_MAIN intent with the mms-sms MIME type opens the device's messaging app.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setType("vnd.android-dir/mms-sms");
            startActivity(intent);
        });

        // The launcher is registered in onCreate because the Activity Result API requires
        // registration before the activity reaches STARTED. The "type" extra decides which field
        // the scanned "result" fills: "kh" or "km". Other types and cancelled scans are ignored.
        // Scans start only from fields that cardValueManager built, so the manager exists when a
        // result arrives.
        qrResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            String type = result.getData().getStringExtra("type");
                            if ("kh".equals(type)) {
                                cardValueManager.setQRKH(result.getData().getStringExtra("result"));
                            } else if ("km".equals(type)) {
                                cardValueManager.setQRKM(result.getData().getStringExtra("result"));
                            }
                        }
                    }
                });

        // The views are looked up before queryCardClass starts, because its callbacks and the
        // chain after them write to these views.
        term_tv = findViewById(R.id.term_tv);
        custom_card_ll = findViewById(R.id.custom_card_ll);
        card_type_tv = findViewById(R.id.card_type_tv);
        recycling_price_tv = findViewById(R.id.recycling_price_tv);
        speed_desc_tv = findViewById(R.id.speed_desc_tv);
        card_notice_title_ll = findViewById(R.id.card_notice_title_ll);
        card_notice_ll = findViewById(R.id.card_notice_ll);
        card_notice_tv = findViewById(R.id.card_notice_tv);
        card_value_tv = findViewById(R.id.card_value_tv);

        // Starts the load chain: categories, then initFrom, then card types or face values,
        // depending on the source.
        queryCardClass();
    }

    /**
     * Runs from the category response, so cardClassList and cardClassAdapter are ready. FROM_CARD
     * highlights the group, loads its card types and requests the card's face values at the same
     * time. FROM_SEARCH requests only the face values and finds the category from the reply.
     * FROM_HOT queries face values by card_code. Any other value does nothing.
     */
    private void initFrom() {
        switch (getIntent().getStringExtra(FROM_KEY)) {
            case FROM_CARD://从卡回
                initFromCard(getIntent().getStringExtra("groupId"));
                initCardInfo(getIntent().getStringExtra("cardId"), false);
                break;
            case FROM_SEARCH://从搜索回
                initCardInfo(getIntent().getStringExtra("cardId"), true);
                break;
            case FROM_HOT://从热卖回
                initCardInfo(null, getIntent().getStringExtra("card_code"), true);
                break;
        }
    }

    /**
     * A linear search by category id. On a match it scrolls to the item, highlights it and loads
     * its card types in first-load mode. With no match nothing changes. groupId must be non-null.
     */
    private void initFromCard(String groupId) {
        for (int i = 0; i < cardClassList.size(); i++) {
            if (groupId.equals(cardClassList.get(i).getId())) {
                card_type_list.scrollToPosition(i);
                cardClassAdapter.setSelectPosition(i);
                queryCardProduct(groupId, true);
                break;
            }
        }
    }

    private void initFromHot() {
    }

    private void initFromSearch() {

    }

    //查询卡分类
    private void queryCardClass() {
        // The loading dialog shown here is closed on failure or at the end of showCardValuePop
        // once the face values arrive.
        showDialog();
        HashMap<String, String> hm = new HashMap<>();
        hm.put("jhs", "card_class");
        Call<Response<CardClassModel>> cardClass = NetWorkManager.getRequest().getCardClass(NetWorkManager.getInstance().getRequestBody(hm));
        cardClass.enqueue(new Callback<Response<CardClassModel>>() {
            @Override
            public void onResponse(Call<Response<CardClassModel>> call, retrofit2.Response<Response<CardClassModel>> response) {
                // The response body is assumed to be present. A null body or null data throws
                // inside the callback.
                cardClassList = response.body().getData().getList();
                LinearLayoutManager manager = new LinearLayoutManager(CardActivity.this, RecyclerView.HORIZONTAL, false);
                card_type_list.setLayoutManager(manager);
                // A category tap is ignored while a previous switch is still loading. It clears
                // the form, and it sets isFirstLoad so the face-value popup opens by itself once
                // the first card's values arrive. It then loads the category's card types in
                // switch mode (isFirst false).
                cardClassAdapter = new CardTypeAdapter(cardClassList, new OnRccItemClickListener<CardClassModel.ListBean>() {
                    @Override
                    public void onItemClick(int position, CardClassModel.ListBean model) {
                        if (canChooseGroup) {
                            canChooseGroup = false;
                            showDialog();
                            isFirstLoad = true;
                            reloadFormType();
                            queryCardProduct(model.getId(), false);
                        }
                    }
                }, 0);
                card_type_list.setAdapter(cardClassAdapter);
                //根据来源初始化
                initFrom();
            }

            @Override
            public void onFailure(Call<Response<CardClassModel>> call, Throwable t) {
                dismissDialog();
            }
        });
    }

    ActivityResultLauncher<Intent> qrResultLauncher;
    /**
     * Passed to CardValueManager.initCardForm so its fields can start a scan. The chosen field
     * type travels as the "type" extra and returns with the result to qrResultLauncher.
     */
    startQrListener startQrListener = new startQrListener() {
        @Override
        public void startQr(String type) {
            Intent intent = new Intent(mContext, QRCodeCoreActivity.class);
            intent.putExtra("type", type);
            qrResultLauncher.launch(intent);
        }
    };

    //查询卡种 card_class_cards && jhs
    private void queryCardProduct(String id, boolean isFirst) {
        // Fetches the card types of category id. The row parameter is sent as 10000, the same
        // value the face-value query uses.
        HashMap<String, String> hm = new HashMap<>();
        hm.put("jhs", "card_class_cards");
        hm.put("class_id", id);
        hm.put("row", "10000");
        Call<Response<CardProductResponse>> cardProduct = NetWorkManager.getRequest().getCardProduct(NetWorkManager.getInstance().getRequestBody(hm));
        cardProduct.enqueue(new Callback<Response<CardProductResponse>>() {
            @Override
            public void onResponse(Call<Response<CardProductResponse>> call, retrofit2.Response<Response<CardProductResponse>> response) {
                //卡种列表弹窗用的信息
                cardChildModels = response.body().getData().getList();
                // Category switch. An empty category re-enables taps and drops the dialog, and the
                // form stays cleared by reloadFormType. Otherwise the first card type is selected
                // and its face values are loaded.
                if (!isFirst) {//不是首次
                    if (cardChildModels.isEmpty()) {//该分类下没有卡种
                        canChooseGroup = true;
                        dismissDialog();
                        return;
                    }
                    //卡分类切换加载卡种列表，默认先选中第一个
                    CardChildModel model = cardChildModels.get(0);
                    checkCardProduct(model);
                    //查询卡面值
                    initCardInfo(model.getId(), false);
                } else {//是首次
                    // Initial load. The branch follows the source screen, and each branch labels
                    // the card type that matches the intent.
                    switch (getIntent().getStringExtra(FROM_KEY)) {
                        // The face values for this card were already requested by initFrom, so
                        // this issues a second request for the same card. isFirstLoad makes only
                        // the first reply open the popup.
                        case FROM_CARD://从卡回，初始卡种
                            String cardId = getIntent().getStringExtra("cardId");
                            for (int i = 0; i < cardChildModels.size(); i++) {
                                if (cardId.equals(cardChildModels.get(i).getId())) {
                                    CardChildModel m = cardChildModels.get(i);
                                    checkCardProduct(m);
                                    //查询卡面值
                                    initCardInfo(m.getId(), false);
                                    break;
                                }
                            }
                            break;
                        // The face values were already loaded by initFrom. This chain arrives from
                        // initCardInfo through initFromCard, so only the card-type label and form
                        // reset happen here. The popup opens only if isFirstLoad is still set.
                        case FROM_SEARCH://从搜索回
                            String id = getIntent().getStringExtra("cardId");
                            for (int i = 0; i < cardChildModels.size(); i++) {
                                if (id.equals(cardChildModels.get(i).getId())) {
                                    CardChildModel m = cardChildModels.get(i);
                                    checkCardProduct(m);
                                    break;
                                }
                            }
                            if (isFirstLoad) {
                                isFirstLoad = false;
                                showCardValuePop();
                            }
                            break;
                        // Hot items carry a card code, so the match uses getCardType instead of
                        // the id.
                        case FROM_HOT://从热卖回
                            String card_code = getIntent().getStringExtra("card_code");
                            for (int i = 0; i < cardChildModels.size(); i++) {
                                if (card_code.equals(cardChildModels.get(i).getCardType())) {
                                    CardChildModel m = cardChildModels.get(i);
                                    checkCardProduct(m);
                                    break;
                                }
                            }
                            if (isFirstLoad) {
                                isFirstLoad = false;
                                showCardValuePop();
                            }
                            break;
                    }
                }
            }

            @Override
            public void onFailure(Call<Response<CardProductResponse>> call, Throwable t) {
                // On failure category taps are re-enabled, because the popup's dismiss listener
                // would otherwise be the only place that resets the flag.
                canChooseGroup = true;
                dismissDialog();
            }
        });
    }

    //选中卡种
    private void checkCardProduct(CardChildModel model) {
        // Shows the new card type and resets the value and price labels and the form. Submit stays
        // disabled until selectCardValue enables it again.
        card_type_tv.setText(model.getClassName());
        card_value_tv.setText("请选择面值");
        recycling_price_tv.setText("");
        speed_desc_tv.setVisibility(View.GONE);
        //重置右侧表单
        reloadFormType();
    }

    private void initCardInfo(String id, boolean from_type) {
        // Convenience overload that queries by card id only.
        initCardInfo(id, null, from_type);
    }

    //查询卡面值
    private void initCardInfo(String id, String card_code, boolean from_type) {
        HashMap<String, String> hm = new HashMap<>();
        hm.put("jhs", "card_face_value");
        // A non-empty card_code takes precedence, and the card id is then not sent. Only the
        // FROM_HOT path passes a code.
        if (TextUtils.isEmpty(card_code)) {
            hm.put("card_id", id);
        } else {
            hm.put("card_code", card_code);
        }
        hm.put("row", "10000");
        Call<Response<CardValueCheckResponse>> cardValue = NetWorkManager.getRequest().getCardValue(NetWorkManager.getInstance().getRequestBody(hm));
        cardValue.enqueue(new Callback<Response<CardValueCheckResponse>>() {
            @Override
            public void onResponse(Call<Response<CardValueCheckResponse>> call, retrofit2.Response<Response<CardValueCheckResponse>> response) {
                //面值可用状态弹窗用的
                cardValueCheckModels = response.body().getData().getList();

                // The notes are joined with a newline between entries, so "a", "b", "c" become
                // "a\nb\nc". An empty list yields an empty notice.
                List<CardValueCheckResponse.CardNoticeBean> card_notice = response.body().getData().getCard_notice();

                StringBuffer noticeTv = new StringBuffer();
                for (int i = 0; i < card_notice.size(); i++) {
                    noticeTv.append(card_notice.get(i).getExchange_explain());
                    if (i < card_notice.size() - 1) {
                        noticeTv.append("\n");
                    }
                }
                noticeTv.substring(0,Math.max(noticeTv.length()-1,0));

                //提示
                CardActivity.this.card_notice = noticeTv.toString();
                card_notice_tv.setText(CardActivity.this.card_notice);

                //显示兑换须知
                showCardValueInfo();

                //从热卖回、从搜索回，需要自动选中分类
                if (from_type) {
                    // from_type is true only for the initial search and hot loads. The reply's
                    // find id is the category, which initFromCard highlights and whose card types
                    // it loads.
                    switch (getIntent().getStringExtra(FROM_KEY)) {
                        case FROM_SEARCH://从搜索回，从此次查询完成后，根据结果中分类取item
                            String id = response.body().getData().getFind().getId();
                            initFromCard(id);
                            break;
                        case FROM_HOT://从热卖回
                            String groupId = response.body().getData().getFind().getId();
                            initFromCard(groupId);
                            break;
                    }
                }

                // Opens the face-value popup once per selection. A category tap or a card-type
                // pick sets isFirstLoad to true, and the first reply clears it.
                if (isFirstLoad) {
                    isFirstLoad = false;
                    showCardValuePop();
                }
            }

            @Override
            public void onFailure(Call<Response<CardValueCheckResponse>> call, Throwable t) {
                // On failure taps are re-enabled and the dialog closes, and no popup opens.
                canChooseGroup = true;
                dismissDialog();
                toast("网络请求失败");
            }
        });
    }

    //面额列表弹窗
    private void showCardValuePop() {
        // The popup is rebuilt on each call from the current cardValueCheckModels, and its header
        // repeats the card type label.
        cardValuePop = LayoutInflater.from(this).inflate(R.layout.pop_card_value, null, false);

        cardValuePop.findViewById(R.id.pop_close_img).setOnClickListener(v -> cardValuePopupWindow.dismiss());
        cardValuePop.findViewById(R.id.pop_close_tv).setOnClickListener(v -> cardValuePopupWindow.dismiss());

        TextView card_type = cardValuePop.findViewById(R.id.pop_card_type);
        card_type.setText("[卡种: " + card_type_tv.getText().toString() + "]");

        RecyclerView card_value_list = cardValuePop.findViewById(R.id.pop_card_value_list);
        card_value_list.setLayoutManager(new GridLayoutManager(this, 3));
        // Checks run in this order: maintenance (status "2"), basic certification, and then
        // advanced certification when hrv is "1" or "2", each with its own message. A card_value
        // of "0" marks a custom amount entered in a dialog. Any other value is selected directly.
        CardValueCheckAdapter cardValueCheckAdapter = new CardValueCheckAdapter(cardValueCheckModels, new OnRccItemClickListener<CardValueCheckModel>() {
            @Override
            public void onItemClick(int position, CardValueCheckModel valueModel) {
                //status 2=维护
                if ("2".equals(valueModel.getStatus())) {
                    Toast.makeText(mContext, "该产品正在维护中", Toast.LENGTH_LONG).show();
                    return;
                }
                //实名验证
                if (!WorkManager.getInstance().checkBaseCertification()) {
                    showPrimaryDialog();
                    return;
                }

                if ("1".equals(valueModel.getHrv()) && !WorkManager.getInstance().checkAdvancedCertification()) {
                    showAdvancedDialog("该产品需要高级验证，是否现在验证");
                    return;
                }

                if ("2".equals(valueModel.getHrv()) && !WorkManager.getInstance().checkAdvancedCertification()) {
                    showAdvancedDialog("您的卡券额度即将超过2000，需要进行高级验证");
                    return;
                }

                if ("0".equals(valueModel.getCard_value())) {//自定义
                    View inflate = View.inflate(CardActivity.this, R.layout.card_custom_input, null);

                    //获取dialog
                    Dialog cardCustomInputDialog = DialogManager.getInstance().getCardCustomInputDialog(inflate);

                    EditText dialog_input = inflate.findViewById(R.id.dialog_input);

                    // Custom_face_type sets the keyboard and hint. "0" allows decimals, "10"
                    // expects a multiple of ten, and "11" an integer from 1 to 9999. Other values
                    // leave the default input type.
                    switch (valueModel.getCustom_face_type()) {
                        case "0"://自定义金额
                            dialog_input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                            dialog_input.setHint("请输入自定义金额");
                            break;
                        case "10"://10的倍数
                            dialog_input.setHint("请输入10的倍数");
                            dialog_input.setInputType(InputType.TYPE_CLASS_NUMBER);
                            break;
                        case "11"://输入1-9999的整数
                            dialog_input.setHint("请输入1-9999的整数");
                            dialog_input.setInputType(InputType.TYPE_CLASS_NUMBER);
                            break;
                    }

                    inflate.findViewById(R.id.dialog_cancel_btn).setOnClickListener(view -> {
                        cardCustomInputDialog.dismiss();
                    });

                    inflate.findViewById(R.id.dialog_submit_btn).setOnClickListener(view -> {
                        // Rejects empty input and the listed zero spellings first.
                        // checkInputNumber then rejects leading zeros and a leading dot.
                        if (TextUtils.isEmpty(dialog_input.getText().toString()) || "0".equals(dialog_input.getText().toString()) || "0.".equals(dialog_input.getText().toString())
                                || "0.0".equals(dialog_input.getText().toString()) || "0.00".equals(dialog_input.getText().toString()) || "0.000".equals(dialog_input.getText().toString())) {
                            toast("请输入自定义金额");
                            return;
                        }

                        if (!checkInputNumber(dialog_input.getText().toString())) {
                            toast("请输入合法的数字");
                            return;
                        }

                        boolean valueIllegal = false;

                        // The extra checks apply only to typed amounts. Under "10", 25 % 10 = 5 is
                        // rejected and 30 passes. Under "11", 10000 is rejected. A rejected amount
                        // keeps the dialog open.
                        if (!"0".equals(valueModel.getCustom_face_type())) {
                            if ("10".equals(valueModel.getCustom_face_type()) && Double.parseDouble(dialog_input.getText().toString()) % 10 > 0) {
                                toast("请输入10的倍数");
                                valueIllegal = true;
                            }
                            if ("11".equals(valueModel.getCustom_face_type()) && Double.parseDouble(dialog_input.getText().toString()) > 9999) {
                                toast("请输入1-9999的整数");
                                valueIllegal = true;
                            }
                        }
                        if (!valueIllegal) {
                            // A Gson round trip builds a separate object, so changing card_value
                            // and the price does not alter the list item the grid still shows.
                            CardActivity.this.valueModel = new Gson().fromJson(new Gson().toJson(valueModel), new TypeToken<CardValueCheckModel>() {
                            }.getType());
                            CardActivity.this.valueModel.setCard_value(dialog_input.getText().toString());

                            //自定义金额，需要自己计算回收价格
                            double rate = Double.parseDouble(CardActivity.this.valueModel.getRate());
                            double faceValue = Double.parseDouble(dialog_input.getText().toString());
                            CardActivity.this.valueModel.setRecycling_price(String.valueOf(Math.round(faceValue * rate * 100) / 100.0));

                            selectCardValue(CardActivity.this.valueModel);
                            cardCustomInputDialog.dismiss();
                        }
                    });

                } else {
                    // A preset face value is used as it is, with the recycling price the server
                    // sent.
                    CardActivity.this.valueModel = valueModel;
                    selectCardValue(valueModel);
                }
            }
        });
        // The 6 dp spacing and the span of 3 match the three-column GridLayoutManager above.
        card_value_list.addItemDecoration(new SpaceItemDecoration(DimensionConvert.dip2px(this, 6), 3));
        card_value_list.setAdapter(cardValueCheckAdapter);

        // A full-screen popup. The background drawable and outside-touchable setting let a tap
        // outside dismiss it.
        cardValuePopupWindow = new PopupWindow(cardValuePop, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        cardValuePopupWindow.setBackgroundDrawable(new BitmapDrawable());
        cardValuePopupWindow.setOutsideTouchable(true);
        cardValuePopupWindow.setTouchable(true);
        cardValuePopupWindow.setAnimationStyle(R.style.bottom_anim);

        //1.得到最外层的容器
        View v = LayoutInflater.from(this).inflate(R.layout.activity_card, null);
        //2.设置pop在any view中显示的位置

        cardValuePopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        // Closing the popup by any route re-enables category taps. This is what completes a
        // category switch that reached the popup.
        cardValuePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                canChooseGroup = true;
            }
        });

        // Closes the loading dialog opened by queryCardClass or by a category tap.
        dismissDialog();
    }

    //输入的数字不能以0开头（小数除外），不能小数点开头
    private boolean checkInputNumber(String number) {
        // Rejects all-zero strings of up to four digits. A leading zero is accepted only when the
        // dot follows it directly, so "0.5" passes while "05" and "012.3" fail. A leading dot, as
        // in ".5", also fails. Other characters are left to the field's input type.
        if ("0".equals(number) || "00".equals(number) || "000".equals(number) || "0000".equals(number)) {
            return false;
        }
        if (number.startsWith("0") && number.indexOf(".") != 1) {
            return false;
        }
        if (number.startsWith(".")) {
            return false;
        }
        return true;
    }

    /**
     * Asks the user to complete basic certification. Confirming opens
     * PrimaryCertificationActivity, and either button closes the dialog.
     */
    private void showPrimaryDialog() {
        View inflate = View.inflate(CardActivity.this, R.layout.msg_custom_read, null);
        ((TextView) (inflate.findViewById(R.id.dialog_msg))).setText("兑换卡券需要进行实名验证，是否现在验证");
        Dialog cardCustomInputDialog = DialogManager.getInstance().getCardCustomInputDialog(inflate);
        inflate.findViewById(R.id.dialog_cancel_btn).setOnClickListener(view -> {
            cardCustomInputDialog.dismiss();
        });
        inflate.findViewById(R.id.dialog_submit_btn).setOnClickListener(view -> {
            startActivity(new Intent(mContext, PrimaryCertificationActivity.class));
            cardCustomInputDialog.dismiss();
        });
    }

    /**
     * Same dialog for advanced certification, with the message chosen by the hrv value that
     * triggered it.
     */
    private void showAdvancedDialog(String msg) {
        View inflate = View.inflate(CardActivity.this, R.layout.msg_custom_read, null);
        ((TextView) (inflate.findViewById(R.id.dialog_msg))).setText(msg);
        Dialog cardCustomInputDialog = DialogManager.getInstance().getCardCustomInputDialog(inflate);
        inflate.findViewById(R.id.dialog_cancel_btn).setOnClickListener(view -> {
            cardCustomInputDialog.dismiss();
        });
        inflate.findViewById(R.id.dialog_submit_btn).setOnClickListener(view -> {
            startActivity(new Intent(mContext, AdvancedCertificationActivity.class));
            cardCustomInputDialog.dismiss();
        });
    }

    //选择了面额
    public void selectCardValue(CardValueCheckModel valueModel) {
        // Called only from the face-value popup, so cardValuePopupWindow is set. It fills the
        // labels and hides the speed text when it is empty. A term of "-1" hides the date row, and
        // submitCard then skips the date check. It enables submit, builds the form and closes the
        // popup.
        card_value_tv.setText(valueModel.getCard_value());
        recycling_price_tv.setText(valueModel.getRecycling_price());
        speed_desc_tv.setText(valueModel.getSpeed_desc());
        //速度描述
        if (TextUtils.isEmpty(speed_desc_tv.getText().toString())) {
            speed_desc_tv.setVisibility(View.GONE);
        } else {
            speed_desc_tv.setVisibility(View.VISIBLE);
        }

        //有效期
        if ("-1".equals(valueModel.getTerm())) {//没有有效期
            findViewById(R.id.term_ll).setVisibility(View.GONE);
        } else {
            findViewById(R.id.term_ll).setVisibility(View.VISIBLE);
        }
        findViewById(R.id.submit_card).setEnabled(true);
        //生成表单
        initCardFormType(valueModel);
        cardValuePopupWindow.dismiss();
    }

    //显示兑换须知
    private void showCardValueInfo() {
        // Reveals the notice header and body after card_notice_tv has been filled.
        card_notice_title_ll.setVisibility(View.VISIBLE);
        card_notice_ll.setVisibility(View.VISIBLE);
    }

    private void hideCardValueInfo() {
        card_notice_title_ll.setVisibility(View.GONE);
        card_notice_ll.setVisibility(View.GONE);
    }

    //卡种列表弹窗
    private void showCardClassPop() {
        // Lists the card types of the current category. Picking one sets isFirstLoad so the
        // face-value popup opens after that card's values load. This path does not touch
        // canChooseGroup.
        cardClassPop = LayoutInflater.from(this).inflate(R.layout.pop_card_class, null, false);

        cardClassPop.findViewById(R.id.pop_close_img).setOnClickListener(v -> cardClassPopupWindow.dismiss());
        cardClassPop.findViewById(R.id.pop_close_tv).setOnClickListener(v -> cardClassPopupWindow.dismiss());

        RecyclerView card_class_list = cardClassPop.findViewById(R.id.pop_card_class_list);
        card_class_list.setLayoutManager(new LinearLayoutManager(this));
        CardClassCheckAdapter cardClassCheckAdapter = new CardClassCheckAdapter(cardChildModels, new OnRccItemClickListener<CardChildModel>() {
            @Override
            public void onItemClick(int position, CardChildModel model) {
                isFirstLoad = true;
                checkCardProduct(model);
                //查询卡面值
                initCardInfo(model.getId(), false);
                cardClassPopupWindow.dismiss();
            }
        });
        DividerItemDecoration decoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        // The divider drawable replaces the default list divider between card-type rows.
        decoration.setDrawable(getDrawable(R.drawable.card_divider_shape));

        card_class_list.addItemDecoration(decoration);
        card_class_list.setAdapter(cardClassCheckAdapter);

        cardClassPopupWindow = new PopupWindow(cardClassPop, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        cardClassPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        cardClassPopupWindow.setOutsideTouchable(true);
        cardClassPopupWindow.setTouchable(true);
        cardClassPopupWindow.setAnimationStyle(R.style.bottom_anim);

        //1.得到最外层的容器
        View v = LayoutInflater.from(this).inflate(R.layout.activity_card, null);

        cardClassPopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
    }

    private void reloadFormType() {
        // Clears the dynamic fields, the chosen date and the date row, and disables submit. It
        // runs on every category or card-type change so no field from the previous card stays.
        custom_card_ll.removeAllViews();
        term_tv.setText("");
        findViewById(R.id.term_ll).setVisibility(View.GONE);
        findViewById(R.id.submit_card).setEnabled(false);
    }

    private void initCardFormType(CardValueCheckModel valueModel) {
        // The previous manager is dropped. The new one renders the fields for valueModel into
        // custom_card_ll, and the QR callback and submitCard use it.
        if (cardValueManager != null) {
            cardValueManager = null;
        }
        cardValueManager = new CardValueManager();
        cardValueManager.initCardForm(CardActivity.this, valueModel, custom_card_ll, startQrListener);
    }

    //提交卡
    private void submitCard(boolean confirm) {
        // Runs twice for each order. With confirm false it validates and opens the agreement
        // popup. With confirm true, called from that popup, it rebuilds and validates the same map
        // and then posts it.
        if (valueModel == null) {
            toast("请先选择面值");
            return;
        }
        HashMap<String, String> hm = new HashMap<>();
        hm.put("jhs", "addorder");
        hm.put("product_id", valueModel.getId());
        hm.put("form_face", valueModel.getCard_value());

        //表单内容
        HashMap<String, String> commitHm = cardValueManager.getCommitHm();
        if (commitHm == null) {
            toast("卡券格式不规范，请检查");
            return;
        }
        hm.putAll(commitHm);

        // A term other than "-1" requires a date, which is sent under the "trem" key.
        if (!"-1".equals(valueModel.getTerm())) {
            if (TextUtils.isEmpty(term_tv.getText().toString())) {
                toast("请选择有效期");
                return;
            }
            hm.put("trem", term_tv.getText().toString());
        }

        if (!confirm) {
            showConfirmationAgreementPop();
            return;
        }

        showDialog();
        Call<Response> call = NetWorkManager.getRequest().submitCard(NetWorkManager.getInstance().getRequestBody(hm));
        call.enqueue(new Callback<Response>() {
            @Override
            public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {
                // The server message is shown whatever the result. Only code "200" flags a new
                // order and closes this screen.
                toast(response.body().getMsg());
                dismissDialog();
                if ("200".equals(response.body().getCode())) {
                    WorkManager.getInstance().setHasNewOrder(true);
                    finish();
                }
            }

            @Override
            public void onFailure(Call<Response> call, Throwable t) {
                // On network failure the dialog closes and the form stays filled, so the user can
                // submit again.
                toast("提交失败，请联系客服");
                dismissDialog();
            }
        });
    }

    /**
     * Set when an agreement link is tapped, so the TextView's own click listener does not also
     * toggle the checkbox. onResume clears it after the linked page returns.
     */
    private boolean linkClick = false;

    //提交确认协议弹窗
    private void showConfirmationAgreementPop() {
        // Builds the three-checkbox confirmation popup. Its submit button needs all three flags,
        // saves "agree_ca" as "YES" so later popups start fully checked, and calls
        // submitCard(true).
        cardConfirmAgreementPop = LayoutInflater.from(this).inflate(R.layout.pop_card_cofirm_agreement, null, false);

        cardConfirmAgreementPop.findViewById(R.id.pop_close_img).setOnClickListener(v -> cardConfirmAgreementPopupWindow.dismiss());
        cardConfirmAgreementPop.findViewById(R.id.pop_close_tv).setOnClickListener(v -> cardConfirmAgreementPopupWindow.dismiss());
        cardConfirmAgreementPop.findViewById(R.id.submit_card).setOnClickListener(v -> {
            if (!agreeAc || !agreeLy || !agreeMz) {
                toast("请先阅读并同意协议");
                return;
            }
            SpManager.getInstance().save("agree_ca", "YES");
            submitCard(true);
            cardConfirmAgreementPopupWindow.dismiss();
        });

        TextView confirm_agreement = cardConfirmAgreementPop.findViewById(R.id.confirm_agreement);
        //拿到已经保存的，默认选中状态
        if ("YES".equals(SpManager.getInstance().get("agree_ca"))) {//true、true、true，都选中
            agreeAc = true;
            agreeLy = true;
            agreeMz = true;
        } else {
            agreeAc = false;
            agreeLy = false;
            agreeMz = false;
        }
        initCheckState(confirm_agreement, agreeAc);
        // A transparent highlight keeps a tapped link from being tinted.
        confirm_agreement.setHighlightColor(Color.parseColor("#00000000"));
        // confirm_txt turns into a link span for each anchor. handleHtmlClickAndStyle then
        // replaces those spans so a tap sets linkClick.
        confirm_agreement.setText(Html.fromHtml(confirm_txt));
        handleHtmlClickAndStyle(mContext, confirm_agreement);

        // Tapping the text toggles the first checkbox, unless the tap was on a link.
        confirm_agreement.setOnClickListener(view -> {
            if (linkClick) {
            } else {
                agreeAc = !agreeAc;
                initCheckState(confirm_agreement, agreeAc);
            }
        });

        //部分文字着色
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.card_class_check));
        TextView cal_ly = cardConfirmAgreementPop.findViewById(R.id.confirm_agreement_ly);
        SpannableStringBuilder spannableStringBuilderF = new SpannableStringBuilder(cal_ly.getText().toString());
        spannableStringBuilderF.setSpan(foregroundColorSpan, 9, cal_ly.getText().toString().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        cal_ly.setText(spannableStringBuilderF);
        cal_ly.setOnClickListener(view -> {
            agreeLy = !agreeLy;
            initCheckState(cal_ly, agreeLy);
        });
        initCheckState(cal_ly, agreeLy);

        TextView cal_mz = cardConfirmAgreementPop.findViewById(R.id.confirm_agreement_mz);
        SpannableStringBuilder spannableStringBuilderZ = new SpannableStringBuilder(cal_mz.getText().toString());
        spannableStringBuilderZ.setSpan(foregroundColorSpan, 12, cal_mz.getText().toString().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        cal_mz.setText(spannableStringBuilderZ);
        cal_mz.setOnClickListener(view -> {
            agreeMz = !agreeMz;
            initCheckState(cal_mz, agreeMz);
        });
        initCheckState(cal_mz, agreeMz);

        // Full-screen popup configured like the other two, so an outside tap dismisses it.
        cardConfirmAgreementPopupWindow = new PopupWindow(cardConfirmAgreementPop, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        cardConfirmAgreementPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        cardConfirmAgreementPopupWindow.setOutsideTouchable(true);
        cardConfirmAgreementPopupWindow.setTouchable(true);
        cardConfirmAgreementPopupWindow.setAnimationStyle(R.style.bottom_anim);

        View v = LayoutInflater.from(this).inflate(R.layout.activity_card, null);
        cardConfirmAgreementPopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
    }

    private void handleHtmlClickAndStyle(Context context, TextView text) {//处理按钮的哪些部分可以有点击链接
        // Setting the movement method first makes the TextView hold its text as a Spannable, so
        // the check below passes and links can receive clicks. Each URLSpan is swapped for a
        // CustomURLSpan over the same range, and its callback passes the anchor's href to
        // toUrlWebAc.
        text.setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence content = text.getText();
        if (!(content instanceof Spannable)) return;
        Spannable sp = (Spannable) content;
        URLSpan[] urls = sp.getSpans(0, content.length(), URLSpan.class);
        SpannableStringBuilder style = new SpannableStringBuilder(content);
        for (URLSpan url : urls) {
            style.removeSpan(url);//先清空
            style.setSpan(new CustomURLSpan(context, url.getURL(), clickUrl -> {
                linkClick = true;
                toUrlWebAc(clickUrl);
            }), sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);//重新设置
        }
        text.setText(style);
    }

    /**
     * Shows the checkbox state as a left compound drawable. setCompoundDrawables needs explicit
     * bounds, so each drawable is sized to its minimum width and height, with 15 dp of padding to
     * the text.
     */
    private void initCheckState(TextView confirm_agreement, boolean select) {
        Drawable drawable;
        if (select) {
            drawable = getDrawable(R.mipmap.icon_confirm_check);
        } else {
            drawable = getDrawable(R.mipmap.icon_confirm_un_check);
        }
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        confirm_agreement.setCompoundDrawablePadding(DimensionConvert.dip2px(mContext, 15));
        confirm_agreement.setCompoundDrawables(drawable, null, null, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from a linked agreement page re-enables the checkbox toggle on the agreement
        // text.
        linkClick = false;
    }
}
