package com.zaltavio.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * ViewPager that reports a single tap as a click on the current page; swipes pass through
 * untouched.
 */
public class ClickableViewPager extends ViewPager {

    private OnItemClickListener onItemClickListener;
    private GestureDetector gestureDetector;

    public ClickableViewPager(Context context) {
        this(context, null);
    }

    public ClickableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The detector sees only the touches that reach the pager's own onTouchEvent. Just a
        // completed single tap reaches onSingleTapUp; scrolls and flings do not.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // With no listener set, taps are dropped.
                if (onItemClickListener != null) onItemClickListener.onItemClick(getCurrentItem());
                return true;
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Fed from onTouchEvent, so a tap that a clickable child (such as a page's share button)
     * handles is not also reported as a page click.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        gestureDetector.onTouchEvent(ev);
        // The detector's result is ignored, so ViewPager still gets every event and keeps its
        // swipe handling.
        return super.onTouchEvent(ev);
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
