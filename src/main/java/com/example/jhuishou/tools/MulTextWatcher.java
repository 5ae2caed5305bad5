/*
 * Rebuilds the whole text on each format call, tracking per line how many number and password
 * characters have been seen and whether the separating space has appeared. Typed spaces and
 * newlines are kept, and a newline resets that state. Limits come from parseMax, so an empty or
 * invalid setting turns the matching insertion off.
 */
package com.example.jhuishou.tools;

import android.widget.EditText;

/**
 * 批量卡号+卡密输入框：卡号满noMax个字符后加空格，卡密满passMax个字符后换行，最多100行
 */
public class MulTextWatcher extends NormalTextWatcher {

    private int noMax;
    private int passMax;

    public MulTextWatcher(String noMax, String passMax, EditText editText) {
        super(editText);
        this.noMax = CardFormatTools.parseMax(noMax);
        this.passMax = CardFormatTools.parseMax(passMax);
    }

    @Override
    protected String format(String text) {
        StringBuilder out = new StringBuilder();
        int noLen = 0;
        int passLen = 0;
        boolean hasSpace = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\n') {
                out.append(c);
                noLen = 0;
                passLen = 0;
                hasSpace = false;
                continue;
            }
            if (!hasSpace) {
                if (c == ' ') {
                    out.append(c);
                    hasSpace = true;
                    continue;
                }
                if (noMax <= 0 || noLen < noMax) {
                    out.append(c);
                    noLen++;
                    continue;
                }
                //卡号已满，后面是卡密
                out.append(' ');
                hasSpace = true;
            }
            // The character after a full password starts a new line: a space there becomes that
            // line's separator, and anything else becomes its first number character.
            if (passMax > 0 && passLen == passMax) {
                //卡密已满，换行开始下一张的卡号
                out.append('\n');
                passLen = 0;
                hasSpace = c == ' ';
                noLen = c == ' ' ? 0 : 1;
                out.append(c);
                continue;
            }
            out.append(c);
            if (c != ' ') {
                passLen++;
            }
        }
        // When the number or the password is exactly full at the end, the separator is added now
        // so the next typed character lands after it. Example with noMax 4 and passMax 3:
        // "1234abc5678" becomes "1234 abc", a newline, and "5678 " with a trailing space.
        if (!hasSpace && noMax > 0 && noLen == noMax) {
            out.append(' ');
        } else if (hasSpace && passMax > 0 && passLen == passMax) {
            out.append('\n');
        }
        return out.toString();
    }
}
