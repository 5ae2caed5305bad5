/*
 * Cuts an EditText's content down to its first max characters after each change. max comes from
 * CardFormatTools.parseMax, and a value of zero or below turns truncation off.
 */
package com.example.jhuishou.tools;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 单张卡号或卡密输入框：最多max个字符
 */
public class SingleKHKMTextWatcher implements TextWatcher {

    private int max;
    private EditText editText;
    private boolean changing = false;

    public SingleKHKMTextWatcher(String max, EditText editText) {
        this.max = CardFormatTools.parseMax(max);
        this.editText = editText;
        editText.addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Example: with max 5, pasting abcdefg leaves abcde.
        if (changing || max <= 0 || s.length() <= max) {
            return;
        }
        String text = s.toString();
        // The flag makes the change that replaceText triggers return at once instead of truncating
        // again.
        changing = true;
        CardFormatTools.replaceText(editText, text, text.substring(0, max));
        changing = false;
    }
}
