/*
 * Order list payload from selOrder: a page of orders plus a count. ListBean is also the payload of
 * getOrderInfo, so one type describes both list rows and a single order.
 */
package com.example.jhuishou.model.json;

import java.util.List;

public class OrderListModel {
    private List<ListBean> list;
    /**
     * An int, so a missing key reads as 0 rather than null.
     */
    private int count;

    public List<ListBean> getList() {
        return list;
    }

    public int getCount() {
        return count;
    }

    public static class ListBean {
        private String id;
        private String order_sn;
        private String card_name;
        private String form_face;
        private String recycling_price;
        private String card_no;
        private String state;
        private String state_text;
        private String add_time;
        /**
         * Field names such as trem match the JSON keys; trem and state have no getters, so code
         * outside this class cannot read them.
         */
        private String trem;
        private String reason;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getOrder_sn() {
            return order_sn;
        }

        public String getCard_name() {
            return card_name;
        }

        public String getForm_face() {
            return form_face;
        }

        public String getRecycling_price() {
            return recycling_price;
        }

        public void setRecycling_price(String recycling_price) {
            this.recycling_price = recycling_price;
        }

        public String getCard_no() {
            return card_no;
        }

        public String getState_text() {
            return state_text;
        }

        public String getAdd_time() {
            return add_time;
        }

        public String getReason() {
            return reason;
        }
    }
}
