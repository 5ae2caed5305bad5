/*
 * Clickable text span that passes its stored URL to the given listener when tapped, leaving what
 * happens to the link up to the listener, which must be non-null.
 */
package com.example.jhuishou.tools;

import android.content.Context;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import com.example.jhuishou.interfaces.urlHrefClickListener;

public class CustomURLSpan extends ClickableSpan {

    private Context context;
    private String url;
    private urlHrefClickListener listener;

    public CustomURLSpan(Context context, String url, urlHrefClickListener listener) {
        this.context = context;
        this.url = url;
        this.listener = listener;
    }

    @Override
    public void onClick(@NonNull View widget) {
        listener.onLinkClick(url);
    }
}
