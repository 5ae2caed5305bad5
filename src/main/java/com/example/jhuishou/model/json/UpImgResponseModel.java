/*
 * Payload of upLoadImg: the image string returned after an upload.
 */
package com.example.jhuishou.model.json;

public class UpImgResponseModel {
    private String image;

    public String getImage() {
        return image;
    }
}
