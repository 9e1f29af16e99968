/*
 * Detects a drag toward the right over this layout and reports it at most once per gesture to the
 * registered listener, without consuming touch events itself. dispatchTouchEvent copies every
 * event into a GestureDetector before normal dispatch. The detector's scroll callback adds each
 * distance to delta_x and delta_y until one axis leads by at least the tolerance. That axis is
 * then locked by storing a pointer id in scrolling_pointer, and an up or cancel event clears the
 * lock and the totals for the next gesture.
 */
package com.elvevik.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.elvevik.android.ApplicationClass;

/**
 * Relative layout that notifies a listener when a right swipe is detected
 */
public class RelativeLayoutWithRightSwipeListener extends RelativeLayout {

    /**
     * Implement this interface to receive events from class RelativeLayoutWithRightSwipeListener
     */
    public static interface RelativeLinearLayoutListener {
        public void onRightSwipe();
    }

    RelativeLinearLayoutListener listener = null;
    private GestureDetector mGesture;
    /**
     * Running totals of scroll distance. They are cleared in dispatchTouchEvent when the gesture
     * ends, whether or not it locked an axis.
     */
    private float delta_x, delta_y;

    /**
     * Id of the pointer whose gesture has locked an axis, or -1 while none is locked; while it is
     * set, onScroll only keeps adding to the totals.
     */
    private int scrolling_pointer = -1;
    /**
     * Minimum summed travel in pixels, derived from 20 dp, before a direction counts.
     */
    private int mScrollTolerancePx;

    public RelativeLayoutWithRightSwipeListener(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public RelativeLayoutWithRightSwipeListener(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RelativeLayoutWithRightSwipeListener(Context context) {
        super(context);
        init();
    }

    /**
     * Sets the listener receiving right swipe events; a null listener is ignored
     */
    public void setListener(RelativeLinearLayoutListener listener) {
        if (listener != null) {
            this.listener = listener;
        }
    }

    private void init() {
        mGesture = new GestureDetector(getContext(), mOnGesture);
        mScrollTolerancePx = (int) ApplicationClass.convertDpToPixel(20);
    }

    private GestureDetector.OnGestureListener mOnGesture = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            delta_x += distanceX;
            delta_y += distanceY;

            if (scrolling_pointer == -1) {
                // A mostly vertical drag locks without notifying, so a later turn to the right in
                // the same gesture is not reported.
                if (Math.abs(delta_y) > Math.abs(delta_x) && Math.abs(delta_y) >= mScrollTolerancePx) {
                    scrolling_pointer = e1.getPointerId(0);
                } else if (Math.abs(delta_x) > Math.abs(delta_y) && Math.abs(delta_x) >= mScrollTolerancePx) {
                    // a negative horizontal distance means the finger moved to the right
                    if (delta_x < 0) {
                        // Locking here means the listener fires at most once per gesture. For
                        // example, with a 40 px tolerance, totals of x -45 and y 10 pass both
                        // tests and notify, while x +45 (a left drag) locks nothing and keeps
                        // summing.
                        scrolling_pointer = e1.getPointerId(0);
                        if (listener != null) {
                            listener.onRightSwipe();
                        }

                    }

                }
            }

            return true;
        }

        @Override
        public boolean onDown(MotionEvent event) {
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    };

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            // The reset applies only when the first pointer of the ending event is the locked one,
            // or when nothing was locked.
            if (ev.getPointerId(0) == scrolling_pointer || scrolling_pointer == -1) {
                scrolling_pointer = -1;
                delta_x = delta_y = 0;
            }
        }
        // The detector sees the event after the reset, and its result is ignored, so super still
        // dispatches every event to the children.
        mGesture.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

}
