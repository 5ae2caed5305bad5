/*
 * Shows the signed-in user's account details and links to payment-account settings, agreement
 * pages and system permissions, and handles logout and account deletion. Agreement pages go
 * through openUrl, which asks the server for a page address and opens it in UrlWebActivity.
 * Account deletion runs through a bottom popup whose agreement text also works as a checkbox. In
 * it, agreeDa holds the check state and linkClick stops a tap on the embedded link from toggling
 * it. Logout and a successful deletion clear the same stored keys, reset WorkManager's login
 * state, flag the order list for a reload and finish with RESULT_OK.
 */
package com.example.jhuishou.ui.viper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.jhuishou.BaseActivity;
import com.example.jhuishou.R;
import com.example.jhuishou.model.json.UrlResModel;
import com.example.jhuishou.net.NetWorkManager;
import com.example.jhuishou.net.Response;
import com.example.jhuishou.tools.CustomURLSpan;
import com.example.jhuishou.tools.DialogManager;
import com.example.jhuishou.tools.DimensionConvert;
import com.example.jhuishou.tools.DoubleClickHelper;
import com.example.jhuishou.tools.SpManager;
import com.example.jhuishou.tools.WorkManager;
import com.example.jhuishou.ui.UrlWebActivity;
import com.hss01248.dialog.interfaces.MyDialogListener;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;

public class AccountSettingsActivity extends BaseActivity {
    TextView as_id;
    TextView as_nick;
    TextView as_phone;
    TextView as_ye;
    View cardConfirmDeleteAccPop;
    PopupWindow cardConfirmDeleteAccPopupWindow;
    /**
     * Check state of the deletion agreement. It is reread from stored preferences each time the
     * popup opens, and it must be true before submit_card deletes the account.
     */
    private boolean agreeDa = false;
    /**
     * HTML shown as the agreement line. Its anchor becomes a URLSpan, and that span's URL, "8", is
     * handed to the link callback set up in handleHtmlClickAndStyle.
     */
    private String confirm_txt = "我已阅读、理解并接受<a href=\"8\">《云杉账户注销须知》</a>";

    //刚点开了协议中的链接时为true，此时点击文字不切换勾选状态
    private boolean linkClick = false;

    /**
     * Inflates a new popup view on every call, so the listeners and the check state are set up
     * again each time the popup opens.
     */
    private void showConfirmationAgreementPop() {
        cardConfirmDeleteAccPop = LayoutInflater.from(this).inflate(R.layout.pop_card_cofirm_delete_acc, null, false);
        cardConfirmDeleteAccPop.findViewById(R.id.pop_close_img).setOnClickListener(view -> {
            cardConfirmDeleteAccPopupWindow.dismiss();
        });
        cardConfirmDeleteAccPop.findViewById(R.id.pop_close_tv).setOnClickListener(view -> {
            cardConfirmDeleteAccPopupWindow.dismiss();
        });
        cardConfirmDeleteAccPop.findViewById(R.id.submit_card).setOnClickListener(view -> {
            // Deletion starts only when the box is checked. The popup closes right away while
            // deleteAcc's request runs behind its own progress dialog.
            if ( agreeDa ) {
                deleteAcc();
                cardConfirmDeleteAccPopupWindow.dismiss();
            } else {
                toast("请先阅读并同意协议");
            }
        });
        TextView confirm_agreement_val = cardConfirmDeleteAccPop.findViewById(R.id.confirm_agreement);

        // The starting check state comes only from the stored "agree_ca" value. Toggling in the
        // popup changes agreeDa, but nothing here writes it back.
        if ( "YES".equals( SpManager.getInstance().get("agree_ca") ) ) {
            agreeDa = true;
        } else {
            agreeDa = false;
        }

        initCheckState( confirm_agreement_val, agreeDa );

        // A transparent highlight keeps a tapped link from flashing a coloured background.
        confirm_agreement_val.setHighlightColor(Color.parseColor("#00000000"));
        // The HTML must be set as text before handleHtmlClickAndStyle runs, because that method
        // reads the spans back from the TextView.
        confirm_agreement_val.setText(Html.fromHtml(confirm_txt));
        handleHtmlClickAndStyle( mContext, confirm_agreement_val );
        // A tap on the text toggles the box only when linkClick is false. The link's callback sets
        // linkClick, and only onResume clears it again.
        confirm_agreement_val.setOnClickListener(v -> {
            if ( !linkClick ) {
                agreeDa = !agreeDa;
                initCheckState(confirm_agreement_val, agreeDa);
            }
        });
        cardConfirmDeleteAccPopupWindow = new PopupWindow(cardConfirmDeleteAccPop, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        cardConfirmDeleteAccPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        cardConfirmDeleteAccPopupWindow.setOutsideTouchable(true);
        cardConfirmDeleteAccPopupWindow.setTouchable(true);
        cardConfirmDeleteAccPopupWindow.setAnimationStyle(R.style.bottom_anim);
        View view = LayoutInflater.from(this).inflate(R.layout.activity_card, null);
        cardConfirmDeleteAccPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);

    }
    /**
     * Draws the checked or unchecked icon to the left of the agreement text, with a 15 dp gap
     * converted to pixels.
     */
    private void initCheckState(TextView agreementVal, boolean checked) {
        Drawable drawable;
        if ( checked ) {
            drawable = getDrawable(R.mipmap.icon_confirm_check);
        } else {
            drawable = getDrawable(R.mipmap.icon_confirm_un_check);
        }
        // 这一步必须要做,否则不会显示.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        agreementVal.setCompoundDrawablePadding( DimensionConvert.dip2px( mContext,15 ));
        agreementVal.setCompoundDrawables(drawable, null, null, null);
    }
    /**
     * Asks the server to delete the account. A progress dialog is shown first and dismissed after
     * either reply branch or on failure.
     */
    private void deleteAcc() {

        showDialog();
        HashMap<String, String> params = new HashMap<>();
        params.put("jhs", "del_user");

        NetWorkManager.getRequest().deleteUser(NetWorkManager.getInstance().getRequestBody(params)).enqueue(new Callback<Response>() {

            @Override
            public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {
                // On 200 the same keys and WorkManager state are reset as in logout.
                // setHasNewOrder(true) makes OrderFragment clear and reload its lists on its next
                // onResume.
                if ("200".equals(response.body().getCode())) {
                    toast( "注销成功" );

                    //清理登录状态
                    SpManager.getInstance().delete("Apptoken");
                    SpManager.getInstance().delete("wx_user_info");
                    SpManager.getInstance().delete("agree_ys");
                    WorkManager.getInstance().setLogin( false );
                    WorkManager.getInstance().setUserInfo( null );
                    WorkManager.getInstance().setHasNewOrder(true);
                    setResult(RESULT_OK);
                    finish();

                } else {
                    // Any other code shows the server's message and keeps the activity open.
                    toast( response.body().getMsg() );
                }
                dismissDialog();
            }

            @Override
            public void onFailure(Call<Response> call, Throwable t) {
                toast( "网络请求失败" );
                dismissDialog();
            }
        });
    }
    /**
     * Replaces each URLSpan produced by Html.fromHtml with a CustomURLSpan over the same range. A
     * link tap then sets linkClick and calls toUrlWebAc with the link's URL, instead of taking the
     * default link action.
     */
    private void handleHtmlClickAndStyle(Context context, TextView textView) {
        //注意，textView要先设置MovementMethod，之后的操作才会生效
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence text = textView.getText();
        // If the text is not Spannable, no spans are replaced and the text stays as it is.
        if (text instanceof Spannable) {
            Spannable spannable = (Spannable) text;
            URLSpan[] urls = spannable.getSpans(0, text.length(), URLSpan.class);
            //下面这坨话，是保留span




            SpannableStringBuilder stylesBuilder = new SpannableStringBuilder(text);
            for (URLSpan urlSpan : urls) {
                CustomURLSpan customURLSpan = new CustomURLSpan(context, urlSpan.getURL(), clickUrl -> {
                    linkClick = true;
                    toUrlWebAc( clickUrl );
                });
                // The span has just been removed from the builder, so its start and end are read
                // from the original spannable, where it is still attached.
                stylesBuilder.removeSpan(urlSpan);


                // SPAN_EXCLUSIVE_INCLUSIVE lets the span grow with text inserted at its end, but
                // not with text inserted at its start.
                stylesBuilder.setSpan(customURLSpan, spannable.getSpanStart(urlSpan), spannable.getSpanEnd(urlSpan), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }

            textView.setText(stylesBuilder);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing the flag here means that, after returning from a page opened by the link, a tap
        // on the text toggles the box again.
        linkClick = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_settings);

        //返回按钮
        findViewById( R.id.card_back ).setOnClickListener( v -> finish());

        // Logout asks for confirmation first. onFirst clears the stored token, user info and
        // "agree_ys", marks WorkManager as logged out, flags the order list for a reload and
        // finishes with RESULT_OK.
        DoubleClickHelper.click( findViewById(R.id.exit_login) , view -> {

            DialogManager.getInstance().showLogoutDialog( new MyDialogListener() {
                @Override
                public void onFirst() {
                    //清理登录状态
                    SpManager.getInstance().delete("Apptoken");
                    SpManager.getInstance().delete("wx_user_info");
                    SpManager.getInstance().delete("agree_ys");
                    WorkManager.getInstance().setLogin( false );
                    WorkManager.getInstance().setUserInfo( null );
                    WorkManager.getInstance().setHasNewOrder(true);
                    setResult(RESULT_OK);
                    finish();
                }

                // The second button only closes the dialog and changes no state.
                @Override
                public void onSecond() {

                }
            });
        });


        DoubleClickHelper.click( findViewById(R.id.clear_user_ll) , view -> showConfirmationAgreementPop());

        initView();
    }

    private void initView(){
        as_id = findViewById( R.id.as_id );
        as_nick = findViewById( R.id.as_nick );
        as_phone = findViewById( R.id.as_phone );
        as_ye = findViewById( R.id.as_ye );

        // User info is dereferenced without a null check, so getUserInfo() must return a user when
        // this screen is created.
        as_id.setText( WorkManager.getInstance().getUserInfo().getUid() );
        as_nick.setText( WorkManager.getInstance().getUserInfo().getNickname() );
        as_phone.setText( WorkManager.getInstance().getUserInfo().getMobile() );
        as_ye.setText( WorkManager.getInstance().getUserInfo().getCredit2() );

        DoubleClickHelper.click( findViewById(R.id.to_zfb_setting) , view -> {
            // Both payment-account settings screens open only when checkBaseCertification passes.
            // Otherwise a toast asks the user to finish basic certification first.
            if (WorkManager.getInstance().checkBaseCertification() ) {

                startActivity(new Intent(mContext, ZfbSettingActivity.class));
            } else {
                toast("请先进行初级认证");
            }
        });
        DoubleClickHelper.click( findViewById(R.id.to_yl_setting) , view -> {
            if (WorkManager.getInstance().checkBaseCertification() ) {
                startActivity(new Intent(mContext, YlSettingActivity.class));
            } else {
                toast("请先进行初级认证");
            }
        });
        // Each agreement row passes its own type string to openUrl. That string becomes both the
        // request type and the customId extra.
        DoubleClickHelper.click( findViewById(R.id.to_yhxy_ll) , view -> openUrl("1"));
        DoubleClickHelper.click( findViewById(R.id.to_yszc_ll) , view -> openUrl("2"));
        DoubleClickHelper.click( findViewById(R.id.to_yszcjy_ll) , view -> openUrl("3"));
        DoubleClickHelper.click( findViewById(R.id.to_grxxsjqd_ll) , view -> openUrl("6"));
        DoubleClickHelper.click( findViewById(R.id.to_grxxgxqd_ll) , view -> openUrl("4"));
        DoubleClickHelper.click( findViewById(R.id.to_qxlb_ll) , view -> openUrl("5"));
        DoubleClickHelper.click( findViewById(R.id.to_xtglqx_ll) , view -> startActivity(new Intent(mContext, SystemPermissionsActivity.class)));
    }

    /**
     * Asks the server for the address of the agreement page of the given type, then opens that
     * address in UrlWebActivity with type "custom" and the type as customId.
     */
    private void openUrl(String type) {

        HashMap<String, String> params = new HashMap<>();
        params.put("jhs", "authentication_protocol");
        params.put("type", type );

        NetWorkManager.getRequest().getUrl( NetWorkManager.getInstance().getRequestBody(params) ).enqueue(new Callback<Response<UrlResModel>>() {

            @Override
            public void onResponse(Call<Response<UrlResModel>> call, retrofit2.Response<Response<UrlResModel>> response) {
                if ("200".equals(response.body().getCode())) {

                    String url = response.body().getData().getUrl();
                    // An empty top-level url falls back to data.find.url. In that case find must
                    // be present, because it is dereferenced directly.
                    if ( TextUtils.isEmpty( url ) ){
                        url = response.body().getData().getFind().getUrl();
                    }
                    Intent intent = new Intent(mContext, UrlWebActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("type", "custom");
                    intent.putExtra("customId", type );
                    startActivity(intent);
                } else {
                    toast(response.body().getMsg());
                }
            }

            @Override
            public void onFailure(Call<Response<UrlResModel>> call, Throwable t) {
                // A network failure only shows a toast, and no page is opened.
                toast("网络请求失败");
            }
        });
    }

}
