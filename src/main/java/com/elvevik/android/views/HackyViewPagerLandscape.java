package com.elvevik.android.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.elvevik.android.ApplicationClass;
import com.elvevik.android.HackyViewPagerListener;

/**
 * Sideways pager of the one-photo viewer in landscape. Like HackyViewPagerVertical it reports
 * single taps and sideways flings to a listener and can be locked while a video plays; a fling
 * past the last page is reported instead of paging.
 */
public class HackyViewPagerLandscape extends ViewPager {

    HackyViewPagerListener listener;
    boolean scroll_locked = false;

    /** Minimum sideways fling speed in pixels per second. */
    int requaierdSpeed = (int) ApplicationClass.convertDpToPixel(20);

    boolean isOnlyOnePointer = true;

    GestureDetector gestureDetector =
            new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    if (listener != null)
                        listener.onSingleTap(e.getX(), e.getY());
                    return false;
                }

                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    if (listener == null || !isOnlyOnePointer
                            || Math.abs(velocityX) <= Math.abs(velocityY)) {
                        return false;
                    }
                    if (velocityX > requaierdSpeed) {
                        listener.onLeftFling();
                    } else if (velocityX < -requaierdSpeed) {
                        if (getAdapter() != null && getCurrentItem() == getAdapter().getCount() - 1) {
                            listener.onLastPageRightFling();
                            return true;
                        }
                        listener.onRightFling();
                    }
                    // other flings page as usual
                    return false;
                }
            });

    public HackyViewPagerLandscape(Context context) {
        super(context);
    }

    public HackyViewPagerLandscape(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(HackyViewPagerListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            isOnlyOnePointer = true;
        }
        if (isOnlyOnePointer) {
            isOnlyOnePointer = (ev.getPointerCount() == 1);
        }
        if (!gestureDetector.onTouchEvent(ev)) {
            return super.dispatchTouchEvent(ev);
        }
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // PhotoView's zoom and ViewPager can disagree on pointers; such an event is not taken.
        try {
            return !scroll_locked && super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !scroll_locked && super.onTouchEvent(ev);
    }

    public void lock() {
        scroll_locked = true;
    }

    public void unlock() {
        scroll_locked = false;
    }
}
