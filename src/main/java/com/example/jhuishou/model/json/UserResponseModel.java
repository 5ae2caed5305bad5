/*
 * Payload of getUserInfo: all user data sits under find as strings, including is_auth,
 * is_advanced_auth and credit2, so callers compare or parse text.
 */
package com.example.jhuishou.model.json;

public class UserResponseModel {
    private FindBean find;

    public FindBean getFind() {
        return find;
    }

    /**
     * Account details come in pairs, alipay_account with alipay_name and bank_card with bank_name.
     */
    public static class FindBean {
        private String uid;
        private String nickname;
        private String mobile;
        private String credit2;
        private String is_auth;
        private String is_advanced_auth;
        /**
         * real_name and id_card have no getters, so they are parsed but code outside this class
         * cannot read them.
         */
        private String real_name;
        private String id_card;
        private String alipay_account;
        private String alipay_name;
        private String bank_card;
        private String bank_name;

        public String getUid() {
            return uid;
        }

        public String getNickname() {
            return nickname;
        }

        public String getMobile() {
            return mobile;
        }

        public String getCredit2() {
            return credit2;
        }

        public String getIs_auth() {
            return is_auth;
        }

        public String getIs_advanced_auth() {
            return is_advanced_auth;
        }

        public String getAlipay_account() {
            return alipay_account;
        }

        public String getAlipay_name() {
            return alipay_name;
        }

        public String getBank_card() {
            return bank_card;
        }

        public String getBank_name() {
            return bank_name;
        }
    }
}
