package com.elvevik.android.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.OverScroller;

import com.elvevik.android.ApplicationClass;
import com.elvevik.android.OnePhotoViewerActivity;
import com.elvevik.android.R;
import com.elvevik.android.cache.Image;

/**
 * Horizontally scrolling row of two children: child 0 is the overview and child 1 holds the
 * gallery. A scroll x of 0 shows the overview and max_scroll shows the gallery. The parent must be
 * an AlbumOverviewList.
 */
public class AlbumBriefView extends LinearLayout implements GestureDetector.OnGestureListener {
    public static final String TAG = "com.elvevik.android.views.AlbumBriefView";

    protected Context mContext;
    public Image mBriefImage = null;
    /** This should be true if the gallery can passing along flinged values to its parent.*/
    public final static boolean TRANSFERS_FLING_TO_GALLERY = true;
    /**
     * Accumulated scroll beyond this many pixels cancels the pending long press.
     */
    private int DISTANCE_FOR_PRESS_CANCLE = (int) ApplicationClass.convertDpToPixel(5);
    /** Flag to indicate visible state of view. **/
    protected boolean main_screen = true;
    /** The current scrolling state of the view. */
    protected int scrolling_pointer = (-1);
    /** Required to detect direction of scrolling. */
    protected int current_delta_x = 0;
    protected int current_delta_y = 0;
    /** Indicates that the views are currently scrolling using animation. */
    protected boolean animating = false;
    /** Index of the currently displayed child. */
    protected int displayed_child = 0;
    /** To prevent scrolling past the allowed view.*/
    protected int max_scroll = 0;
    /** Define the tolerance at which a scroll will cause a view change. */
    protected int swap_tolerance = 0;
    /** Define the tolerance at which a fling will cause a view change. */
    protected int fling_tolerance = 0;
    /** Flag to check if the measures have been read. */
    protected boolean measures_initialised = false;
    /** Flag to check if a child view is intercepting touch events - used by OnGestureListener interface. */
    protected boolean is_intercepted = false;
    /** Flag to check if a child view is intercepting scrolling. */
    protected boolean scroll_stolen = false;
    /** Flag to check if scrolling has been locked by a child view. */
    protected boolean scroll_locked = false;
    /** Gesture detection for flinging. */
    protected GestureDetector gesture_detector = null;
    /** Controls scrolling. */
    protected OverScroller scroller = null;
    /** The gallery to use for displaying the extra content required for the second view. */
    protected AlbumBriefGallery gallery = null;
    /** Parent implementing the Listener interface. */
    protected AlbumOverviewList parent = null;

    /**
     * Runs the delayed long press. It is posted 500 ms after ACTION_DOWN and removed on up, on
     * cancel or once the finger moves past DISTANCE_FOR_PRESS_CANCLE.
     */
    Handler handel = new Handler();


    Runnable run = new Runnable() {
        @Override
        public void run() {
            parent.onLongClick(AlbumBriefView.this);
        }
    };

    boolean isFristTime = true;



    /**
     * Set in onDown when the gesture starts with the overview fully shown. Only then is a
     * rightward fling handed on to the parent.
     */
    boolean isOnAlbum = false;

    /**
     * Filled by getLocationOnScreen while scrolling past the overview edge. Index 1 is the screen
     * y passed to the parent, so a fling can report the y from an earlier scroll.
     */
    int[] location = new int[2];

    SwitchingViewListener listener;

    public interface  SwitchingViewListener{
        void onGoToOverView(AlbumBriefView clickedView);
        void onGoTGallery(AlbumBriefView clickedView);
    }

    /** The gesture listener that receives all interesting events from the children. */
    public interface Listener {
        /** Passes fling directions of vertical flings up to the gallery.
         * @param dx Number of pixels moved horizontally. Dimension is pixels.*/
        void onLeftoverFling(AlbumBriefView view, int dx, int y);
        /** Passes scroll movements to it's parent. Dimension is Pixels.*/
        void onLeftoverScroll(AlbumBriefView view, int dx, int y);
        /** Passes scrolling state to parent.*/
        void onLeftRightScroling(boolean scrolling);
        /** Indicates if the state of the brief view has changed.
         * @param new_state - The new state of brief if true; The new state of the gallery if false. */
        void onStateChange(AlbumBriefView view, boolean new_state);
        /** Returns a click event on the AlbumBriefView; */
        void onClick(AlbumBriefView view);
        /** Returns a long press event on the AlbumBriefView; */
        void onLongClick(AlbumBriefView view);
    }


    public void setListener(SwitchingViewListener listener) {
        this.listener = listener;
    }

    public AlbumBriefView(final Context context){
        super(context);
        init(context);
    }

    public AlbumBriefView(final Context context, final AttributeSet attrs){
        super(context, attrs);
        init(context);
    }


    protected void init(Context context){
        setHorizontalScrollBarEnabled(false);
        if(!isInEditMode()){
            gesture_detector = new GestureDetector(context, this);
        }
        scroller = new OverScroller(context);
        mContext = context;
    }

    /**
     * One-time wiring, done while gallery is still null. If the parent is not an
     * AlbumOverviewList, parent stays null and later parent calls fail.
     */
    @Override protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if(gallery == null){

            ViewParent tmp = getParent();
            if(tmp instanceof AlbumOverviewList){
                parent = (AlbumOverviewList)tmp;
            }else{
                Log.e(TAG, "Parent must be " + "AlbumOverviewList" + " but is not.");
            }
            gallery = (AlbumBriefGallery) findViewById(R.id.RMS1gallery);
            gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                    // The item view's tag must be an int[] with at least two entries. They are
                    // passed after a leading 0 under "parameters.For.One.Viewer".
                    Object tag = view.getTag();
                    if (tag != null && tag instanceof int[]) {
                        int[] data = (int[]) tag;
                        Intent intent = new Intent(mContext, OnePhotoViewerActivity.class);
                        Bundle boundle = new Bundle();
                        boundle.putIntArray("parameters.For.One.Viewer",
                                new int[]{ 0, data[0], data[1]});
                        intent.putExtras(boundle);
                        mContext.startActivity(intent);
                    }
                }
            });
        }
    }

    // Required to cause the second view child to fill the rest of the horizontal space.
    @Override protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        if(this != null){
            // Both children are given the full view width before super.onLayout, so the gallery
            // starts just past the right edge.
            LinearLayout main_view = (LinearLayout) getChildAt(0);
            if(main_view != null){
                ViewGroup.LayoutParams params = main_view.getLayoutParams();
                params.width = getWidth();
                main_view.setLayoutParams(params);
            }

            LinearLayout gallery_view = (LinearLayout) getChildAt(1);
            if(gallery_view != null){
                ViewGroup.LayoutParams params = gallery_view.getLayoutParams();
                params.width = getWidth();
                gallery_view.setLayoutParams(params);
            }
        }
        super.onLayout(changed, l, t, r, b);
        // Retried on every layout until the gallery child has a real width. The tolerances and
        // gallery width are recomputed each time until then.
        if(!measures_initialised){
            LinearLayout main_view = null;
            if(this != null){
                main_view = (LinearLayout) getChildAt(0);
            }
            ViewGroup tail = null;
            if(main_view != null){
                tail = (ViewGroup)main_view.getChildAt(1);
            }
            if(tail != null){
                // For example, width 1080 and tail 200 give max_scroll 880, a gallery width of 880
                // and both tolerances 360.
                max_scroll = (getWidth() - tail.getWidth());
            }
            LinearLayout gallery_view = (LinearLayout) getChildAt(1);
            if(gallery_view != null){
                if(gallery_view.getWidth() > 1)
                    measures_initialised = true;
            }
            swap_tolerance = getWidth()/3;
            fling_tolerance = getWidth()/3;
            gallery.getLayoutParams().width = getWidth() - tail.getWidth();
        }
    }


    /** Catch scroll events and prevent certain parts to be visible. */
    @Override protected void onScrollChanged(
            final int scroll_x,
            final int scroll_y,
            final int old_x,
            final int old_y
    ) {
        // Scroll x is clamped to the range 0 to max_scroll. While max_scroll is still 0, the first
        // branch always wins and every scroll pins to 0.
        if(!measures_initialised){
            // Relayout. - if called from "onLayout" this will be called twice, is this a problem?
            requestLayout();
        }
        // Prevent scrolling to much.
        if(scroll_x >= max_scroll){
            // scrollTo re-enters this method with the clamped value, which is equal to max_scroll.
            // That nested call flips main_screen and notifies, and the outer call then sees the
            // state already changed, so the notification fires once.
            scrollTo(max_scroll, getScrollY());
            if(main_screen){
                main_screen = false;
                if(listener != null)
                    listener.onGoTGallery(this);
            }
            // Reaching either edge is the only place animating is cleared. Until then, goToGallery
            // and goToOverview do nothing.
            animating = false;
            scroll_stolen = false;
        }else if(scroll_x <= 0){
            scrollTo(0, getScrollY());
            if(!main_screen){
                main_screen = true;
                if(parent != null)
                    parent.onStateChange(this, main_screen);
                if(listener != null)
                    listener.onGoToOverView(this);
            }
            animating = false;
            scroll_stolen = false;
        }else{
            super.onScrollChanged(scroll_x, scroll_y, old_x, old_y);
        }
    }

    // PUBLIC FUNCTIONS
    /** Set to true to prevent the view from being scrolled. Useful for some intercepting children.*/
    public void setLockState(boolean state){
        this.scroll_locked = state;
    }

    /** Set the current screen that should be shown. - immediate action.*/
    @SuppressWarnings("unused")
    public void setState(boolean state){
        // Only the flag changes. The scroll position is left where it is.
        main_screen = state;
    }

    /** Moves the scroll position of the view to the gallery. */
    public void goToGallery(){
        goToGallery(300);
    }


    /**
     * NEW_HEIGHT only bounds the invalidated area. Setting animating blocks goToGallery and
     * goToOverview until the scroll next hits an edge.
     */
    public void shrinkView(final int NEW_HEIGHT) {
        if (!animating) {
            animating = true;
            ViewCompat.postInvalidateOnAnimation(this, 0, 0, getWidth(), NEW_HEIGHT);
        }
    }

    public void stretchView(final int NEW_HEIGHT) {
        if (!animating) {
            animating = true;
            ViewCompat.postInvalidateOnAnimation(this, 0, 0, getWidth(), NEW_HEIGHT);
        }
    }


    /** Moves the scroll position of the view to the gallery. */
    protected void goToGallery(final int duration){
        // Does nothing while an animation runs or when already at max_scroll. The parent is told
        // about the state change before the animation starts.
        if(!animating){
            int scroll_x = getScrollX();
            int scroll_y = getScrollY();
            if(scroll_x != max_scroll){
                scroller.startScroll(scroll_x, scroll_y, max_scroll - scroll_x, 0, duration);
                if(parent != null)
                    parent.onStateChange(this, false);
                animating = true;
                ViewCompat.postInvalidateOnAnimation(this);
            }
        }
    }

    /** Moves the scroll postion of the view so that the AlbumBriefView is shown.*/
    public void goToOverview() {
        goToOverview(300);
    }

    /** Moves the scroll postion of the view so that the AlbumBriefView is shown.
     * @param duration The time that the animation should take in ms. */
    protected void goToOverview(final int duration){
        // The gallery is reset to its start even when no animation is started.
        gallery.scrollTo(0);
        if(!animating){
            int scroll_x = getScrollX();
            int scroll_y = getScrollY();
            if(scroll_x != 0){
                scroller.startScroll(scroll_x, scroll_y, -scroll_x, 0, duration);
                animating = true;
                ViewCompat.postInvalidateOnAnimation(this);
            }
        }
    }

    /** Returns true if the overview is active. */
    public boolean isOnOverview(){
        return main_screen;
    }

    /** Return if the brief screen is active.*/
    @SuppressWarnings("unused")
    public boolean isOnGallery(){
        return !main_screen;
    }

    // SCROLLER & FLING

    /** Method used by scroller to control the scrolling animation. */
    @Override public void computeScroll() {
        super.computeScroll();
        if(scroller.computeScrollOffset()){
            scrollTo(scroller.getCurrX(), getScrollY());
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    /**
     * Ends a captured horizontal gesture and snaps to a side. With width 1080, swap_tolerance is
     * 360: the overview moves on to the gallery past x 360, and the gallery returns to the
     * overview below x 720.
     */
    public void handleScrollEnd(){
        scrolling_pointer = -1;
        current_delta_y = 0;
        current_delta_x = 0;

        scroll_stolen = false;

        int x = getScrollX();
        ((AlbumOverviewList)getParent()).setScrollLock(false);

        if(main_screen){
            if(x > swap_tolerance){
                goToGallery();
            }else{
                goToOverview();
            }
        }else{
            if(x < getWidth() - swap_tolerance){
                goToOverview();
            }else{
                goToGallery();
            }
        }
    }

    // CATCHING EVENTS
    @Override public boolean onInterceptTouchEvent(final MotionEvent EVENT) {
        // Always returns false so children keep their events. The detector still sees them with
        // is_intercepted set, so the gesture callbacks know a child is handling the touch.
        is_intercepted = true;
        if(gesture_detector != null){
            gesture_detector.onTouchEvent(EVENT);
        }
        switch(EVENT.getAction()){
            case MotionEvent.ACTION_UP:
                isFristTime = true;
                lockedBecauseOverScroll = false;
                // Only the pointer that started the captured scroll ends it.
                if(EVENT.getPointerId(0) == scrolling_pointer){
                    handleScrollEnd();
                }
                break;
        }
        return false;
    }





    @Override public boolean onTouchEvent(final MotionEvent EVENT) {
        // Events arriving here were not taken by a child.
        is_intercepted = false;
        boolean result = false;
        if(gesture_detector != null){
            result = gesture_detector.onTouchEvent(EVENT);
        }


        switch(EVENT.getAction()){
            case MotionEvent.ACTION_UP:
                isFristTime = true;
                lockedBecauseOverScroll = false;
                if(EVENT.getPointerId(0) == scrolling_pointer){
                    // Key up has been called as the user has stopped fling the view.
                    handleScrollEnd();
                }

                handel.removeCallbacks(run);
                break;

            case MotionEvent.ACTION_DOWN:
                handel.postDelayed(run, 500);
                break;

            case MotionEvent.ACTION_CANCEL:
                handel.removeCallbacks(run);
                break;
        }
        return result;
    }


    /**
     * Returning true on down makes the view receive the rest of the gesture. Per-gesture deltas
     * and the overscroll lock are reset here.
     */
    @Override public boolean onDown(final MotionEvent e) {
        isFristTime = true;
        current_delta_x = 0;
        current_delta_y = 0;
        lockedBecauseOverScroll = false;
        isOnAlbum = getScrollX() <= 0;

        return true;
    }


    /**
     * Negative velocity means the finger moves left, toward the gallery. A rightward fling needs
     * only a tenth of the threshold: with width 1080, that is 36 px/s against 360 px/s.
     */
    @Override public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocity_x, final float velocity_y) {
        boolean result = false;
        if(!scroll_locked){
            int scroll_x = this.getScrollX();
            int scroll_y = this.getScrollY();
            if(!is_intercepted){
                if(velocity_x < -fling_tolerance){
                    // The duration is the remaining distance divided by speed, in ms. For example,
                    // max_scroll 880, x 280 and velocity -2000 give 300 ms.
                    goToGallery((int) Math.ceil(-(this.max_scroll - scroll_x) * 1000 / velocity_x));
                    goToGallery();
                    result = true;
                }
                else if (velocity_x > fling_tolerance / 10) {
                    goToOverview((int)Math.ceil(scroll_x * 1000 / velocity_x));
                    goToOverview();
                    if(isOnAlbum){
                        // Passes the accumulated horizontal delta and the last stored screen y.
                        parent.onLeftoverFling(this, current_delta_x, location[1]);
                    }

                    result = true;
                }
            }
        }
        return result;
    }


    @Override public void onLongPress(final MotionEvent e) {
    }

    /**
     * Static, so it is shared by every instance. Once a rightward scroll runs past the overview
     * edge, local scrolling stops until the next down or up.
     */
    private static boolean lockedBecauseOverScroll;

    /**
     * distanceX is positive when the finger moves left. Before capture, deltas accumulate until
     * horizontal movement dominates and reaches OVERPOWER_PIXELS.
     */
    @Override public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX, final float distanceY) {
        boolean result = false;
        if(!scroll_locked){
            if(scrolling_pointer == -1){
                current_delta_x += distanceX;
                current_delta_y += distanceY;

                if(Math.abs(current_delta_x) > DISTANCE_FOR_PRESS_CANCLE || Math.abs(current_delta_y) > DISTANCE_FOR_PRESS_CANCLE){
                    handel.removeCallbacks(run);
                }

                if(Math.abs(current_delta_x) > Math.abs(current_delta_y)*(1F) &&
                        Math.abs(current_delta_x) >= AlbumOverviewList.OVERPOWER_PIXELS){
                    // Scrolling needs to be passed to the parent even when scrolling has not yet been detected.
                    parent.onLeftRightScroling(true);
                    // Capture and start local scrolling check.
                    scrolling_pointer = e1.getPointerId(0);
                    // While a child handles the touch, this view takes over only when the gallery
                    // is at its left end and the finger moves right. scroll_stolen then keeps the
                    // rest of the moves here.
                    if(is_intercepted){
                        if(gallery.isMaximumLeft() && distanceX < 0){
                            scroll_stolen = true;
                            // Scroll the parent. - This will make this view move with touch and so steal the scrolling from gallery.
                            scrollBy((int) distanceX, 0);
                        }
                        else if(scroll_stolen){
                            scrollBy((int) distanceX, 0);
                            if(getScrollX() <= 0 && distanceX < 0){
                                getLocationOnScreen(location);
                                // This passes the accumulated delta, whereas the branch below
                                // passes only the current step.
                                parent.onLeftoverScroll(this, current_delta_x, location[1]);
                                lockedBecauseOverScroll = true;
                            }
                        }
                    }else{
                        scrollBy((int) distanceX, 0);
                        if(getScrollX() <= 0 && distanceX < 0){
                            getLocationOnScreen(location);
                            parent.onLeftoverScroll(this, (int) distanceX, location[1]);
                            lockedBecauseOverScroll = true;
                        }
                    }
                    // Prevent the overview list from scrolling if our local scroller has been captured.
                    parent.setScrollLock(true);
                    result = true;
                }
            }else{
                if(is_intercepted){
                    if(gallery.isMaximumLeft() && distanceX < 0){
                        scroll_stolen = true;
                        // Scroll the parent. - This will make this view move with touch and so steal the scrolling from gallery.
                        scrollBy((int) distanceX, 0);
                    }
                    else if(scroll_stolen){
                        scrollBy((int) distanceX, 0);
                    }
                }else{
                    if(!lockedBecauseOverScroll){
                        scrollBy((int) distanceX, 0);
                    }
                }
            }
        }
        return result;
    }

    @Override public void onShowPress(final MotionEvent e) {
    }


    @Override public boolean onSingleTapUp(final MotionEvent e) {
        // Taps that reach this view through interception are left to the child and not reported as
        // clicks.
        boolean result = !is_intercepted;
        if(!is_intercepted){
            parent.onClick(this);
        }
        return result;
    }



    public void setBriefImage(Image img) {
        mBriefImage = img;
    }
}
