package com.example.jhuishou.tools;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 批量卡号或卡密输入框：每行满max个字符后换行，最多100行
 */
public class SingleTextWatcher implements TextWatcher {

    private int max;
    private EditText editText;
    private boolean changing = false;
    private boolean added = false;

    public SingleTextWatcher(String max, EditText editText) {
        this.max = CardFormatTools.parseMax(max);
        this.editText = editText;
        editText.addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        added = count > 0;
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (changing || !added) {
            return;
        }
        String text = s.toString();
        String formatted = CardFormatTools.capLines(format(text));
        if (!formatted.equals(text)) {
            changing = true;
            CardFormatTools.replaceText(editText, text, formatted);
            changing = false;
        }
    }

    private String format(String text) {
        if (max <= 0) {
            return text;
        }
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
        if (lineLen == max) {
            out.append('\n');
        }
        return out.toString();
    }
}
