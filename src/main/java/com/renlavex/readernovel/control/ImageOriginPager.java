/*
 * Pager for full-size image previews. It is a plain ViewPager that ignores the
 * IllegalArgumentException ("pointer index out of range") a ViewPager can throw when a second
 * finger lands or lifts during a swipe over an image, so a two-finger touch does not close the
 * screen.
 */
package com.renlavex.readernovel.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class ImageOriginPager extends ViewPager {

    public ImageOriginPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
