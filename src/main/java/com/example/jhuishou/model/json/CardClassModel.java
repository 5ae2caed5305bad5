/*
 * Payload of getCardClass: a list of entries, each with an id and a name. Only id has a setter,
 * and a missing list reads back as null.
 */
package com.example.jhuishou.model.json;

import java.util.List;

public class CardClassModel {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }
    }
}
