/*
 * Generic JSON envelope for API replies, filled by Gson through field names: a string code and
 * message plus two payload slots, data and find, both of type T. Callers compare code with "200".
 */
package com.example.jhuishou.net;

public class Response<T> {
    private String code;
    private String msg;
    private T data;
    private T find;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public T getFind() {
        return find;
    }

    public void setFind(T find) {
        this.find = find;
    }
}
