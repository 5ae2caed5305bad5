// Stand-in for Aliyun's number-auth SDK (com.mobile.auth.gatewayauth), written for this project from its
// callers. It is NOT that SDK.
package com.mobile.auth.gatewayauth;

public interface TokenResultListener {

    void onTokenSuccess(String json);

    void onTokenFailed(String json);
}
