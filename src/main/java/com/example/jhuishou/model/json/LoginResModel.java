/*
 * Payload of login: the app_token string sent back by the server.
 */
package com.example.jhuishou.model.json;

public class LoginResModel {
    private String app_token;

    public String getApp_token() {
        return app_token;
    }
}
