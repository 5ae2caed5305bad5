/*
 * Home screen payload from getHomeDate in four sections: a notice text, image URLs, hot cards and
 * card categories. Each list section wraps its entries in a data field, and DataBeanX, DataBeanXX
 * and DataBean are the entry types of the image, hot-card and category sections. Any section
 * missing from the JSON reads back as null. BannerAdapter pages over the category entries.
 */
package com.example.jhuishou.model.json;

import java.util.List;

public class HomeDateModel {
    private HomeNoticeBean home_notice;
    private ImgTypeBean img_type;
    private HotRecyclingBean hot_recycling;
    private CardClassBean card_class;

    public HomeNoticeBean getHome_notice() {
        return home_notice;
    }

    public ImgTypeBean getImg_type() {
        return img_type;
    }

    public HotRecyclingBean getHot_recycling() {
        return hot_recycling;
    }

    public CardClassBean getCard_class() {
        return card_class;
    }

    public static class HomeNoticeBean {
        private String notice_content;

        public String getNotice_content() {
            return notice_content;
        }
    }

    /**
     * Its entries carry only an image URL; setData lets a caller replace the whole list.
     */
    public static class ImgTypeBean {
        private List<DataBeanX> data;

        public List<DataBeanX> getData() {
            return data;
        }

        public void setData(List<DataBeanX> data) {
            this.data = data;
        }

        public static class DataBeanX {
            private String img_url;

            public String getImg_url() {
                return img_url;
            }
        }
    }

    public static class HotRecyclingBean {
        private List<DataBeanXX> data;

        public List<DataBeanXX> getData() {
            return data;
        }

        public void setData(List<DataBeanXX> data) {
            this.data = data;
        }

        /**
         * card_discount and card_code are strings taken as sent, with no numeric parsing.
         */
        public static class DataBeanXX {
            private String card_name;
            private String card_discount;
            private String img_url;
            private String card_code;

            public String getCard_name() {
                return card_name;
            }

            public String getCard_discount() {
                return card_discount;
            }

            public String getImg_url() {
                return img_url;
            }

            public String getCard_code() {
                return card_code;
            }
        }
    }

    public static class CardClassBean {
        private List<DataBean> data;

        public List<DataBean> getData() {
            return data;
        }

        public void setData(List<DataBean> data) {
            this.data = data;
        }

        /**
         * Shown by BannerAdapter: name fills the label and img_url is loaded with Glide.
         */
        public static class DataBean {
            private String id;
            private String name;
            private String img_url;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getName() {
                return name;
            }

            public String getImg_url() {
                return img_url;
            }
        }
    }
}
