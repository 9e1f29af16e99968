/*
 * Adds a gesture detector to a vertical view pager that reports single taps and horizontal flings
 * to a HackyViewPagerListener, while vertical paging stays with the pager. dispatchTouchEvent
 * feeds every event to the detector, resets per-gesture state on each down, and passes the event
 * on only when the detector did not consume it. The detector's onScroll marks a gesture vertical
 * once it has moved clearly more up or down than sideways, which then blocks fling callbacks.
 * lock() and unlock() switch the pager's own scrolling off and on, and a reflected scroller sets
 * page-change durations.
 */
package com.elvevik.android.views;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.elvevik.android.ApplicationClass;
import com.elvevik.android.HackyViewPagerListener;
import com.elvevik.android.views.vertical.view.pager.VerticalViewPager;

import java.lang.reflect.Field;

@SuppressWarnings("deprecation")
public class HackyViewPagerVertical extends VerticalViewPager {

    HackyViewPagerListener listener;
    boolean scroll_locked = false;
    /**
     * Milliseconds FixedSpeedScroller uses for the next scroll; it falls to 140 once a scroll
     * starts, so only the first scroll runs at 300 unless the field is set again.
     */
    public int mDuration = 300;
    /**
     * Vertical travel, in pixels, that a gesture must exceed before it counts as vertical.
     */
    public int TOLERANCE = (int) ApplicationClass.convertDpToPixel(20);
    public int orientation = 1;

    int requaierdSpeed = (int) ApplicationClass.convertDpToPixel(20);

    /**
     * Cleared once a second pointer appears and stays false until the next down, so multi-touch
     * gestures never trigger fling callbacks.
     */
    boolean isOnlyOnePointer = true;

    boolean isVertical = false;

    int dx = 0;
    int dy = 0;

    public void setListener(HackyViewPagerListener listener) {
        this.listener = listener;
    }

    GestureDetector gestureDetector =
            new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
                public boolean onDown(MotionEvent event) {
                    return false;
                }
                public void onLongPress(MotionEvent event) {}
                public void onShowPress(MotionEvent event) {}
                public boolean onSingleTapUp(MotionEvent event) {
                    return false;
                }
                public boolean onScroll(MotionEvent event1,
                                        MotionEvent event2,
                                        float distanceX,
                                        float distanceY) {
                    //don't take scroles if scrolling vertical
                    if(!isVertical) {
                        //count scrolled units
                        dx += distanceX;
                        dy += distanceY;
                        // Turns vertical only when total up-down travel beats sideways travel and
                        // exceeds TOLERANCE; with TOLERANCE at 60, dx 10 and dy 70 set it, and it
                        // stays set until a down, up or cancel resets it.
                        if(Math.abs(dx) < Math.abs(dy) && Math.abs(dy)>TOLERANCE) {
                            //take the vertical ones
                            isVertical = true;
                        }
                    }
                    // Returning false leaves the scroll to the pager, since dispatchTouchEvent
                    // passes events on only when the detector returns false.
                    return false;
                }

                public boolean onSingleTapConfirmed(android.view.MotionEvent e) {
                    if(listener!=null)
                        listener.onSingleTap(e.getX(),e.getY());
                    return false;
                }

                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

                    // Only mostly horizontal flings count: positive velocityX (finger moving
                    // right) calls onLeftFling, negative calls onRightFling; returning true keeps
                    // the ending event from reaching the pager, while with no listener it returns
                    // false.
                    if(java.lang.Math.abs(velocityX)>java.lang.Math.abs(velocityY)){
                        if(velocityX > requaierdSpeed && isOnlyOnePointer && !isVertical){
                            if(listener!=null) {
                                listener.onLeftFling();
                                return true;
                            }
                        } else if(velocityX < -requaierdSpeed && isOnlyOnePointer && !isVertical) {
                            if(listener!=null) {
                                listener.onRightFling();
                                return true;
                            }
                        }
                    }
                    return false;
                }
            });

    public HackyViewPagerVertical(Context context) {
        super(context);
        init(context);
    }

    public HackyViewPagerVertical(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }


    private void init(Context contex) {
        Interpolator sInterpolator = new AccelerateInterpolator();
        // Replaces the parent's private scroller by reflection so page changes use
        // FixedSpeedScroller's duration; if the field lookup or write fails, the exception is
        // logged and the default scroller stays.
        try {

            Field mScroller;
            mScroller = VerticalViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            FixedSpeedScroller scroller = new FixedSpeedScroller(getContext(), sInterpolator);
            mScroller.set(this, scroller);
        } catch (NoSuchFieldException e) {
            Log.d("exception", "" + e);
        }
        catch (IllegalArgumentException e) {
            Log.d("exception", "" + e);
        }
        catch (IllegalAccessException e) {
            Log.d("exception", "" + e);
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Passes null instead of the saved state, so nothing saved reaches the parent class.
        super.onRestoreInstanceState(null);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if(ev.getAction()==MotionEvent.ACTION_DOWN){
            isOnlyOnePointer =true;
            // cleared here too: onTouchEvent misses gestures that a child takes
            isVertical = false;
            dx = 0;
            dy = 0;
        }
        if(isOnlyOnePointer){
            isOnlyOnePointer = (ev.getPointerCount()==1);
        }

        if(!gestureDetector.onTouchEvent(ev)) {
            return super.dispatchTouchEvent(ev);
        }
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        /*
         * Touch handling can throw IllegalArgumentException; treat it as not intercepted
         */
        try {
            // The detector runs before the lock check, so tap and fling detection continue while
            // locked; in that case the result comes from the detector alone.
            boolean b = gestureDetector.onTouchEvent(ev);
            if(scroll_locked == false)
                b = super.onInterceptTouchEvent(ev);
            return b;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();

        }
        return false;
    }

    @Override
    public void setCurrentItem(int item) {
        System.out.println("now I'm settting current item: " + item);
        super.setCurrentItem(item);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if(ev.getAction() == MotionEvent.ACTION_DOWN || ev.getAction() == MotionEvent.ACTION_CANCEL|| ev.getAction() == MotionEvent.ACTION_UP){
            isVertical = false;
            dx = 0;
            dy = 0;
        }
        if(scroll_locked == false)
            return super.onTouchEvent(ev);
        return false;
    }

    public void lock() {
        scroll_locked = true;
    }
    public void unlock() {
        scroll_locked = false;
    }

    class FixedSpeedScroller extends Scroller {
        public FixedSpeedScroller(Context context) {
            super(context);
        }
        public FixedSpeedScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }
        /**
         * Both overloads replace the requested duration, so every scroll started through this
         * scroller uses mDuration.
         */
        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // Ignore received duration, use fixed one instead
            super.startScroll(startX, startY, dx, dy, mDuration);
            mDuration = 140;
        }
        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            // Ignore received duration, use fixed one instead
            super.startScroll(startX, startY, dx, dy, mDuration);
            mDuration = 140;
        }

    }
}
