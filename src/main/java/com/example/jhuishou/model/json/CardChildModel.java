/*
 * JSON model with id, className and cardType strings; only id has a setter, so the others are
 * filled only by parsing.
 */
package com.example.jhuishou.model.json;

public class CardChildModel {
    private String id;
    private String className;
    private String cardType;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getClassName() {
        return className;
    }

    public String getCardType() {
        return cardType;
    }
}
