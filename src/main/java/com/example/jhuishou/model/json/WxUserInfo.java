/*
 * Read-only user profile with openid, unionid, nickname, language, location strings and a head
 * image URL. sex is an int, so a missing value reads as 0; every other field reads as null.
 */
package com.example.jhuishou.model.json;

public class WxUserInfo {
    private String openid;
    private String unionid;
    private String nickname;
    private int sex;
    private String language;
    private String city;
    private String province;
    private String country;
    private String headimgurl;

    public String getOpenid() {
        return openid;
    }

    public String getUnionid() {
        return unionid;
    }

    public String getNickname() {
        return nickname;
    }

    public int getSex() {
        return sex;
    }

    public String getLanguage() {
        return language;
    }

    public String getCity() {
        return city;
    }

    public String getProvince() {
        return province;
    }

    public String getCountry() {
        return country;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }
}
