/*
 * Retrofit service for the app's backend. Every call posts to the same relative path, api, against
 * the base URL of the Retrofit instance, so requests differ only in their body: the form calls
 * send one field named param, and upLoadImg sends three multipart parts. Response here is this
 * package's own wrapper, not Retrofit's; the raw Response is used where no payload type is
 * declared, and getUrlBody returns the unparsed body.
 */
package com.example.jhuishou.net;

import com.example.jhuishou.model.json.CardClassModel;
import com.example.jhuishou.model.json.CardProductResponse;
import com.example.jhuishou.model.json.CardValueCheckResponse;
import com.example.jhuishou.model.json.HomeDateModel;
import com.example.jhuishou.model.json.HomeRollTitleModel;
import com.example.jhuishou.model.json.LoginResModel;
import com.example.jhuishou.model.json.OrderListModel;
import com.example.jhuishou.model.json.UpImgResponseModel;
import com.example.jhuishou.model.json.UrlResModel;
import com.example.jhuishou.model.json.UserResponseModel;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface Request {

    @FormUrlEncoded
    @POST("api")
    Call<Response<UserResponseModel>> getUserInfo(@Field("param") String param);

    @FormUrlEncoded
    @POST("api")
    Call<Response<UrlResModel>> getUrl(@Field("param") String param);

    /**
     * Same request shape as getUrl, but the body comes back as an OkHttp ResponseBody for the
     * caller to read and close.
     */
    @FormUrlEncoded
    @POST("api")
    Call<ResponseBody> getUrlBody(@Field("param") String param);

    @FormUrlEncoded
    @POST("api")
    Call<Response> sendYzm(@Field("param") String param);

    @FormUrlEncoded
    @POST("api")
    Call<Response<LoginResModel>> login(@Field("param") String param);

    /**
     * Each argument is a ready-built MultipartBody.Part, so the caller sets part names and the
     * file's content type, not annotations here.
     */
    @Multipart
    @POST("api")
    Call<Response<UpImgResponseModel>> upLoadImg(@Part MultipartBody.Part jhs, @Part MultipartBody.Part type, @Part MultipartBody.Part file);

    @FormUrlEncoded
    @POST("api")
    Call<Response<CardClassModel>> getCardClass(@Field("param") String param);

    @FormUrlEncoded
    @POST("api")
    Call<Response<CardProductResponse>> getCardProduct(@Field("param") String param);

    @FormUrlEncoded
    @POST("api")
    Call<Response<CardValueCheckResponse>> getCardValue(@Field("param") String param);

    @FormUrlEncoded
    @POST("api")
    Call<Response> submitCard(@Field("param") String param);

    @FormUrlEncoded
    @POST("api")
    Call<Response<HomeDateModel>> getHomeDate(@Field("param") String param);

    @FormUrlEncoded
    @POST("api")
    Call<Response<HomeRollTitleModel>> getHomeRollTitle(@Field("param") String param);

    @FormUrlEncoded
    @POST("api")
    Call<Response<OrderListModel>> selOrder(@Field("param") String param);

    @FormUrlEncoded
    @POST("api")
    Call<Response> deleteUser(@Field("param") String param);

    /**
     * Shares the CardProductResponse payload with getCardProduct.
     */
    @FormUrlEncoded
    @POST("api")
    Call<Response<CardProductResponse>> searchCard(@Field("param") String param);

    /**
     * Returns a single OrderListModel.ListBean rather than a list.
     */
    @FormUrlEncoded
    @POST("api")
    Call<Response<OrderListModel.ListBean>> getOrderInfo(@Field("param") String param);

    @FormUrlEncoded
    @POST("api")
    Call<Response> authentication(@Field("param") String param);

    @FormUrlEncoded
    @POST("api")
    Call<Response> advancedAuthentication(@Field("param") String param);

    @FormUrlEncoded
    @POST("api")
    Call<Response> setAlipay(@Field("param") String param);

    @FormUrlEncoded
    @POST("api")
    Call<Response> setBank(@Field("param") String param);
}
