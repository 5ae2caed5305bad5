/*
 * Multi-line EditText that asks its parent not to intercept touches for the length of a gesture
 * whenever its text is taller than its visible area. A surrounding ScrollView then does not take
 * the vertical drag, and the text scrolls inside the field instead.
 */
package com.example.jhuishou.view;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * 放在ScrollView里也能自己上下滚动的多行输入框
 */
public class EditTextWithScrollView extends AppCompatEditText {

    public EditTextWithScrollView(Context context) {
        super(context);
    }

    public EditTextWithScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextWithScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (canVerticalScroll()) {
            // Requested on every event of the gesture, because a ViewGroup clears this flag at
            // each ACTION_DOWN.
            getParent().requestDisallowInterceptTouchEvent(true);
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                // Released on UP or CANCEL so the parent can scroll again on the next gesture.
                getParent().requestDisallowInterceptTouchEvent(false);
            }
        }
        return super.onTouchEvent(event);
    }

    //内容高度超过输入框高度时可以滚动
    private boolean canVerticalScroll() {
        Layout layout = getLayout();
        // Before the first layout pass there is no Layout, so nothing counts as scrollable.
        if (layout == null) {
            return false;
        }
        // Text height minus the inner box height: text 600 px tall in a 400 px view with 20 px top
        // and bottom padding gives 600 - 360 = 240, which is above 0, so the field scrolls.
        int scrollRange = layout.getHeight() - (getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom());
        return scrollRange > 0;
    }
}
