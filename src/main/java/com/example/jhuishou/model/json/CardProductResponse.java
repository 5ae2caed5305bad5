/*
 * Payload holding CardChildModel entries, shared by getCardProduct and searchCard.
 */
package com.example.jhuishou.model.json;

import java.util.List;

public class CardProductResponse {
    private List<CardChildModel> list;

    public List<CardChildModel> getList() {
        return list;
    }
}
