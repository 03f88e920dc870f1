/*
 * The banner pager. Besides paging it reports a tap (a touch that goes down and up without
 * moving past the touch slop) to an OnSingleTouchListener. Screens whose page views take the
 * touch pass the events on to onTouchEvent, so the tap is seen here in both cases.
 */
package com.renlavex.readernovel.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.viewpager.widget.ViewPager;

public class MyViewPager extends ViewPager {

    private OnSingleTouchListener onSingleTouchListener;
    private float downX;
    private float downY;
    private final int touchSlop;

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = super.onTouchEvent(ev);
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (Math.abs(ev.getX() - downX) < touchSlop && Math.abs(ev.getY() - downY) < touchSlop
                        && onSingleTouchListener != null) {
                    onSingleTouchListener.onSingleTouch();
                }
                break;
            default:
                break;
        }
        return handled;
    }

    public void setOnSingleTouchListener(OnSingleTouchListener onSingleTouchListener) {
        this.onSingleTouchListener = onSingleTouchListener;
    }

    /**
     * Called once for each tap on the pager.
     */
    public interface OnSingleTouchListener {
        void onSingleTouch();
    }
}
