package com.example.jhuishou.interfaces;

/**
 * Callback that receives a link's URL when clicked; CustomURLSpan calls it.
 */
public interface urlHrefClickListener {
    void onLinkClick(String url);
}
