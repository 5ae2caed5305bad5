/*
 * Payload of getUrl with two URL slots, one at the top level and one nested under find; either may
 * be null.
 */
package com.example.jhuishou.model.json;

public class UrlResModel {
    private String url;
    private FindBean find;

    public String getUrl() {
        return url;
    }

    public FindBean getFind() {
        return find;
    }

    public static class FindBean {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
