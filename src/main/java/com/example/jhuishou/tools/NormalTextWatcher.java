/*
 * Watches an EditText and, after each edit that inserted characters, rewrites its text to what
 * format() and then CardFormatTools.capLines produce. Subclasses change only format(). The
 * constructor registers the watcher on the field, so creating one is enough.
 */
package com.example.jhuishou.tools;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 批量输入框：不格式化，只限制最多100行
 */
public class NormalTextWatcher implements TextWatcher {

    private EditText editText;
    /**
     * Set while replaceText runs, so the change that call itself causes returns at once instead of
     * being processed again.
     */
    private boolean changing = false;
    private boolean added = false;

    public NormalTextWatcher(EditText editText) {
        this.editText = editText;
        editText.addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only insertions (count > 0) trigger reformatting; pure deletions leave the text as
        // typed.
        added = count > 0;
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (changing || !added) {
            return;
        }
        String text = s.toString();
        String formatted = CardFormatTools.capLines(format(text));
        // The field is rewritten only when formatting or capping actually changed the text.
        if (!formatted.equals(text)) {
            changing = true;
            CardFormatTools.replaceText(editText, text, formatted);
            changing = false;
        }
    }

    //按输入框规则格式化，普通输入框不格式化
    protected String format(String text) {
        return text;
    }
}
