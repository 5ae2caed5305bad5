// Stand-in for Aliyun's number-auth SDK (the reporter returned by PhoneNumberAuthHelper.getReporter()),
// written for this project from its callers. It is NOT that SDK.
package com.mobile.auth.gatewayauth;

public class AuthReporter {
    private boolean loggerEnable;

    public void setLoggerEnable(boolean enable) {
        loggerEnable = enable;
    }

    boolean isLoggerEnable() {
        return loggerEnable;
    }
}
