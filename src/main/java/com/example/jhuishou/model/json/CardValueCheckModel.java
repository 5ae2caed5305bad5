/*
 * One face-value entry parsed from the getCardValue response. Every field is a string named
 * exactly as its JSON key, so amounts such as card_value and recycling_price arrive as text and
 * must be parsed by the reader. Only id, card_value and recycling_price have setters; the rest are
 * read-only after parsing.
 */
package com.example.jhuishou.model.json;

public class CardValueCheckModel {
    private String id;
    /**
     * Kept as text exactly as sent; a caller that needs arithmetic must parse it and handle null.
     */
    private String card_value;
    private String recycling_price;
    private String rate;
    private String speed_desc;
    private String term;
    private String status;
    private String hrv;
    private String custom_face_type;
    private String form_type;
    private String desc;
    private String is_scan_k;
    private String is_scan_p;
    /**
     * The no_match and pass_match fields form two parallel groups of type, min and max; like the
     * rest, each stays null when its key is missing from the JSON.
     */
    private String no_match_type;
    private String no_match_min;
    private String no_match_max;
    private String pass_match_type;
    private String pass_match_min;
    private String pass_match_max;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCard_value() {
        return card_value;
    }

    public void setCard_value(String card_value) {
        this.card_value = card_value;
    }

    public String getRecycling_price() {
        return recycling_price;
    }

    public void setRecycling_price(String recycling_price) {
        this.recycling_price = recycling_price;
    }

    public String getRate() {
        return rate;
    }

    public String getSpeed_desc() {
        return speed_desc;
    }

    public String getTerm() {
        return term;
    }

    public String getStatus() {
        return status;
    }

    public String getHrv() {
        return hrv;
    }

    public String getCustom_face_type() {
        return custom_face_type;
    }

    public String getForm_type() {
        return form_type;
    }

    public String getDesc() {
        return desc;
    }

    public String getIs_scan_k() {
        return is_scan_k;
    }

    public String getIs_scan_p() {
        return is_scan_p;
    }

    public String getNo_match_type() {
        return no_match_type;
    }

    public String getNo_match_min() {
        return no_match_min;
    }

    public String getNo_match_max() {
        return no_match_max;
    }

    public String getPass_match_type() {
        return pass_match_type;
    }

    public String getPass_match_min() {
        return pass_match_min;
    }

    public String getPass_match_max() {
        return pass_match_max;
    }
}
