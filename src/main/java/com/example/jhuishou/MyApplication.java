/*
 * Holds process-wide statics: the Application instance set in onCreate, a WeChat Open SDK API
 * object created on first use, and the activity most recently created or resumed, tracked through
 * lifecycle callbacks. getContext and getApi both rely on instance, which exists only once
 * onCreate has run.
 */
package com.example.jhuishou;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class MyApplication extends Application {

    private static MyApplication instance;
    private static IWXAPI api;
    //当前最上层的activity，弹窗显示在它上面
    private static Activity topActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        api = null;
        topActivity = null;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Set on creation as well as on resume, so an activity counts as top before it has
                // reached the resumed state.
                topActivity = activity;
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                topActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Cleared only when the destroyed activity is the current one, so destroying a
                // background activity leaves the reference alone; getTopActivity then returns null
                // until another activity is created or resumed.
                if (topActivity == activity) {
                    topActivity = null;
                }
            }
        });
    }

    public static Context getContext() {
        return instance;
    }

    public static Activity getTopActivity() {
        return topActivity;
    }

    //微信api
    public static IWXAPI getApi() {
        // Created once and reused; the app id comes from a string resource and is registered with
        // the SDK only at creation.
        if (api == null) {
            String appId = instance.getString(R.string.wx_app_id);
            api = WXAPIFactory.createWXAPI(instance, appId, true);
            api.registerApp(appId);
        }
        return api;
    }
}
