/*
 * ViewPager that ignores all touches, so pages change only through calls from code such as
 * setCurrentItem.
 */
package com.example.jhuishou.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * 不能滑动切换的ViewPager，由底部按钮切换
 */
public class MyViewPager extends ViewPager {

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Never intercepting lets the page's children receive touches instead of the pager
        // claiming them as swipes.
        return false;
    }
}
