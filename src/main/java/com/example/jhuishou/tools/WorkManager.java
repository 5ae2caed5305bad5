/*
 * Lazily created singleton holding in-memory session state: the login flag, the user record from
 * the server and a new-order flag, none of which this class persists. The certification checks
 * combine the login flag with fields of that record. It also reads the channel from manifest
 * meta-data, builds Glide image options and records privacy consent through SpManager.
 */
package com.example.jhuishou.tools;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.bumptech.glide.request.RequestOptions;
import com.example.jhuishou.R;
import com.example.jhuishou.model.json.UserResponseModel;

public class WorkManager {

    private static WorkManager instance;

    private boolean login = false;
    private UserResponseModel.FindBean userInfo;
    //有新订单时订单页刷新
    private boolean hasNewOrder = false;

    public static WorkManager getInstance() {
        if (instance == null) {
            instance = new WorkManager();
        }
        return instance;
    }

    public boolean isLogin() {
        return login;
    }

    public void setLogin(boolean login) {
        this.login = login;
    }

    public UserResponseModel.FindBean getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserResponseModel.FindBean userInfo) {
        this.userInfo = userInfo;
    }

    public boolean isHasNewOrder() {
        return hasNewOrder;
    }

    public void setHasNewOrder(boolean hasNewOrder) {
        this.hasNewOrder = hasNewOrder;
    }

    //同意隐私政策
    public void agreeYs(Context context) {
        // Consent is stored as the string YES under agree_ys in SharedPreferences, so unlike the
        // fields above it survives a restart.
        SpManager.getInstance().save("agree_ys", "YES");
    }

    //渠道，取自清单 meta-data UMENG_CHANNEL
    public String getChannel(Context context) {
        try {
            // GET_META_DATA is needed for metaData to be filled; without it the bundle is null.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                String channel = info.metaData.getString("UMENG_CHANNEL");
                if (!TextUtils.isEmpty(channel)) {
                    return channel;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // A missing package, missing meta-data or an empty value all fall back to official.
        return "official";
    }

    public RequestOptions getGlideOpt() {
        // The same image serves as the placeholder while loading and as the image when loading
        // fails.
        return new RequestOptions().placeholder(R.mipmap.adding).error(R.mipmap.adding);
    }

    //初级认证
    public boolean checkBaseCertification() {
        // Both checks need a login and a loaded user record, and the flag must be exactly the
        // string 1, so null or any other value counts as not certified.
        return login && userInfo != null && "1".equals(userInfo.getIs_auth());
    }

    //高级认证
    public boolean checkAdvancedCertification() {
        return login && userInfo != null && "1".equals(userInfo.getIs_advanced_auth());
    }
}
