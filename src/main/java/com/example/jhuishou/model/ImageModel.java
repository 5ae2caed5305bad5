/*
 * Plain holder for an image entry: an int type, a URL string and a list of LocalMedia items, with
 * getters and setters that do no checks.
 */
package com.example.jhuishou.model;

import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;

public class ImageModel {
    private int imgType;
    private String imgUrl;
    private ArrayList<LocalMedia> result;

    public int getImgType() {
        return imgType;
    }

    public void setImgType(int imgType) {
        this.imgType = imgType;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public ArrayList<LocalMedia> getResult() {
        return result;
    }

    public void setResult(ArrayList<LocalMedia> result) {
        this.result = result;
    }
}
