/*
 * Builds one shared Retrofit client for the Request API and hands it out through a lazily created
 * static field. Each call passes through an OkHttp interceptor that attaches the stored Apptoken
 * header when one is saved and turns non-2xx HTTP replies into IOExceptions, so callers see them
 * in onFailure rather than onResponse. Callbacks are posted to the main looper, so onResponse and
 * onFailure may touch views. getRequestBody turns a string map into the JSON text used as request
 * bodies.
 */
package com.example.jhuishou.net;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.example.jhuishou.MyApplication;
import com.example.jhuishou.R;
import com.example.jhuishou.tools.SpManager;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.Executor;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class NetWorkManager {
    private static NetWorkManager mInstance;
    private static Request request;

    /**
     * Double-checked creation; the instance has no fields of its own and exists only to reach
     * getRequestBody.
     */
    public static NetWorkManager getInstance() {
        if (mInstance == null) {
            synchronized (NetWorkManager.class) {
                if (mInstance == null) {
                    mInstance = new NetWorkManager();
                }
            }
        }
        return mInstance;
    }

    public static Request getRequest() {
        if (request == null) {
            synchronized (NetWorkManager.class) {
                if (request == null) {
                    // The client is built once and reused, but the token is read from SpManager on
                    // every request, so a login or logout takes effect without rebuilding it.
                    OkHttpClient client = new OkHttpClient.Builder()
                            .addInterceptor(new Interceptor() {
                                @Override
                                public okhttp3.Response intercept(Chain chain) throws IOException {
                                    okhttp3.Request.Builder builder = chain.request().newBuilder();
                                    String token = SpManager.getInstance().get("Apptoken");
                                    if (!TextUtils.isEmpty(token)) {
                                        builder.header("Apptoken", token);
                                    }
                                    okhttp3.Response response = chain.proceed(builder.build());
                                    if (!response.isSuccessful()) {//HTTP错误没有可解析的body，按请求失败回调onFailure
                                        // The body is closed before throwing so the connection is
                                        // released; for example, a 500 reply becomes
                                        // IOException("HTTP 500").
                                        response.close();
                                        throw new IOException("HTTP " + response.code());
                                    }
                                    return response;
                                }
                            })
                            .build();
                    final Handler handler = new Handler(Looper.getMainLooper());
                    Retrofit retrofit = new Retrofit.Builder()
                            .client(client)
                            .baseUrl(MyApplication.getContext().getString(R.string.base_url))
                            .addConverterFactory(GsonConverterFactory.create())
                            .callbackExecutor(new Executor() {
                                @Override
                                public void execute(Runnable command) {
                                    handler.post(command);
                                }
                            })
                            .build();
                    request = retrofit.create(Request.class);
                }
            }
        }
        return request;
    }

    public String getRequestBody(Map<String, String> map) {
        return new Gson().toJson(map);
    }
}
