/*
 * Adds to the line-capped watcher a format() that breaks each line once it holds max characters.
 */
package com.example.jhuishou.tools;

import android.widget.EditText;

/**
 * 批量卡号或卡密输入框：每行满max个字符后换行，最多100行
 */
public class SingleTextWatcher extends NormalTextWatcher {

    private int max;

    public SingleTextWatcher(String max, EditText editText) {
        super(editText);
        // super registers the watcher before this assignment, so until here format sees max as 0
        // and leaves text alone.
        this.max = CardFormatTools.parseMax(max);
    }

    @Override
    protected String format(String text) {
        if (max <= 0) {
            return text;
        }
        // Existing newlines reset the count. A character that arrives when the line already holds
        // max gets a break inserted first, so with max 3, abcdefg becomes abc, def, g on three
        // lines.
        StringBuilder out = new StringBuilder();
        int lineLen = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\n') {
                out.append(c);
                lineLen = 0;
                continue;
            }
            if (lineLen == max) {
                out.append('\n');
                lineLen = 0;
            }
            out.append(c);
            lineLen++;
        }
        // A line filled exactly gets a trailing break, so abc with max 3 becomes abc plus newline
        // and the next typed character starts a new line.
        if (lineLen == max) {
            out.append('\n');
        }
        return out.toString();
    }
}
