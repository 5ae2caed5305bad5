/*
 * Payload of getCardValue: the list of face-value entries, a list of notice entries each holding
 * one exchange_explain string, and a find object carrying only an id. Any part missing from the
 * JSON stays null.
 */
package com.example.jhuishou.model.json;

import java.util.List;

public class CardValueCheckResponse {
    private List<CardValueCheckModel> list;
    private List<CardNoticeBean> card_notice;
    private FindBean find;

    public List<CardValueCheckModel> getList() {
        return list;
    }

    public List<CardNoticeBean> getCard_notice() {
        return card_notice;
    }

    public FindBean getFind() {
        return find;
    }

    public static class CardNoticeBean {
        private String exchange_explain;

        public String getExchange_explain() {
            return exchange_explain;
        }
    }

    public static class FindBean {
        private String id;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }
}
