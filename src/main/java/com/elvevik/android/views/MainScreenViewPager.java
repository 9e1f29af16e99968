/*
 * A two-page horizontal pager: page 0 holds AllPhotosFragment and page 1 AlbumOverviewFragment,
 * both supplied by the nested Adapter. The pager registers itself as listener on both fragments,
 * and their edge scroll and fling callbacks move the other fragment to an album and animate to its
 * page. A reflected FixedSpeedScroller takes page-change duration from mDuration, and an internal
 * GestureDetector drives fake drags that begin near the left edge. setScrollLocked stops
 * interception and most page switching.
 */
package com.elvevik.android.views;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.elvevik.android.AlbumOverviewFragment;
import com.elvevik.android.AllPhotosFragment;
import com.elvevik.android.ApplicationClass;
import com.elvevik.android.R;
import com.elvevik.android.adapter.AlbumOverviewAdapter;
import com.elvevik.android.model.entity.Album;

import java.lang.reflect.Field;

public class MainScreenViewPager extends ViewPager implements AlbumOverviewList.AlbumOverViewListener, AllPhotoListView.AllPhotoLisViewListener, android.view.GestureDetector.OnGestureListener {

    public static final int FLING_SCREEN_PORTION_DIP = 350;
    public static final String TAG = "MainScreenViewPager";

    public static interface MainScreenViewPagerListener {
        void onScroll(float yOffset);
    }

    public static interface OverScrolFlingListener {
        void onLeftOverFling();
    }

    public int mDuration = 300;
    /**
     * Gestures whose down x is below this many pixels (350 dp converted) may fake-drag in
     * onScroll.
     */
    protected int mFlingScreenPortionPixels = (int)ApplicationClass.convertDpToPixel(FLING_SCREEN_PORTION_DIP);
    protected int mFakeScrollStart = 0;
    protected boolean mScrollLocked = false;
    protected GestureDetector mDetector = null;
    private MainScreenViewPagerListener mainScreenViewPagerListener = null;
    private OverScrolFlingListener overScrolFlingListener;

    public MainScreenViewPager(Context context) {
        super(context);
        init(context);
    }

    public MainScreenViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @Override
    protected void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mainScreenViewPagerListener != null) {
            // Reports progress relative to page 0: positionOffset runs from 0 to 1 while moving
            // between pages 0 and 1, for example 0.5 halfway, and any later position reports 1.
            if (position == 0) {
                mainScreenViewPagerListener.onScroll(positionOffset);
            } else {
                mainScreenViewPagerListener.onScroll(1.f);
            }
        }
        super.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    /**
     * Null is ignored, so a registered listener can be replaced but not removed.
     */
    public void setListener(MainScreenViewPagerListener mainScreenViewPagerListener) {
        if (mainScreenViewPagerListener != null) {
            this.mainScreenViewPagerListener = mainScreenViewPagerListener;
        }
    }

    public void setListener(OverScrolFlingListener overScrolFlingListener) {
        if (overScrolFlingListener != null) {
            this.overScrolFlingListener = overScrolFlingListener;
        }
    }

    private void init(Context context) {
        // The detector is skipped in the layout editor, where mDetector stays null.
        if (!isInEditMode())
            mDetector = new GestureDetector(context, this);
        Interpolator sInterpolator = new AccelerateInterpolator();
        // Reflection replaces ViewPager's private scroller; any failure is swallowed and the
        // default scroller, with its own durations, stays in place.
        try {
            Field mScroller;
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            FixedSpeedScroller scroller = new FixedSpeedScroller(getContext(), sInterpolator);
            mScroller.set(this, scroller);
        } catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) {
        }
    }

    public void setScrollLocked(boolean b) {
        mScrollLocked = b;
        // Locking also ends a running fake drag, since touches are no longer intercepted to
        // continue it.
        if (b) {
            if (isFakeDragging()) {
                endFakeDrag();
            }
        }
    }

    public boolean isScrollLocked() {
        return mScrollLocked;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean b = false;
        if (mScrollLocked) {
            return false;
        }
        if (!mScrollLocked) {
            mDetector.onTouchEvent(event);
            // On page 0 the pager never intercepts and ends any fake drag, so the photo list gets
            // all touches.
            if (!mScrollLocked && getCurrentItem() == 0) {
                if (isFakeDragging()) {
                    endFakeDrag();
                }
                return false;
            }
            // On other pages it intercepts only during a fake drag, when the detector's onScroll
            // consumed the move; an up event ends the drag.
            if (isFakeDragging()) {
                b = mDetector.onTouchEvent(event);
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    endFakeDrag();
                }
            }
        }
        return b;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (isFakeDragging()) {
                endFakeDrag();
            }
        }
        return super.onTouchEvent(event);
    }

    public static class Adapter extends FragmentPagerAdapter {

        protected AllPhotosFragment mAllPhotos, mAllPhotos2;
        protected AlbumOverviewFragment mAlbumOverview;
        FragmentManager mFragmentManager;

        public Adapter(FragmentManager fm) {
            super(fm);
            mFragmentManager = fm;
        }

        /** The page's fragment that the manager brought back when the activity was made again. */
        Fragment restored(int position) {
            // FragmentPagerAdapter tags each fragment it adds as android:switcher:<pager id>:<item
            // id>, and item id defaults to position, so this finds the fragment re-added after
            // recreation; it only matches when the pager's id is msViewPager.
            return mFragmentManager.findFragmentByTag("android:switcher:" + R.id.msViewPager + ":" + position);
        }

        @Override
        public int getCount() {
            // show 2 total pages.
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            return position == 0 ? getAllPhotosFragment() : getAlbumOverviewFragment();
        }

        /**
         * Returns the cached fragment, creating it on first use.
         */

        public AllPhotosFragment getAllPhotosFragment() {
            // Checks the fragment manager before creating, so after recreation the cached field
            // points at the re-added fragment rather than a new detached one.
            if (mAllPhotos == null) {
                mAllPhotos = (AllPhotosFragment) restored(0);
            }
            if (mAllPhotos == null) {
                mAllPhotos = new AllPhotosFragment();
            }
            return mAllPhotos;
        }

        public AlbumOverviewFragment getAlbumOverviewFragment() {
            if (mAlbumOverview == null) {
                mAlbumOverview = (AlbumOverviewFragment) restored(1);
            }
            if (mAlbumOverview == null) {
                mAlbumOverview = new AlbumOverviewFragment();
            }
            return mAlbumOverview;
        }


    }

    /**
     * The adapter must be this class's Adapter, or the cast throws; fetching both fragments here
     * creates or restores them so each can be given this pager as listener.
     */
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        ((Adapter)getAdapter()).getAlbumOverviewFragment().setListener(this);
        ((Adapter)getAdapter()).getAllPhotosFragment().setListener(this);

    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Records where the gesture began so onScroll can limit fake drags to the left edge zone.
        mFakeScrollStart = (int)e.getX();
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        boolean b = false;
        // distanceX is the previous x minus the current x, so negating it drags the page with the
        // finger: a move 10 px to the right gives distanceX -10 and fakeDragBy(10).
        if (mFakeScrollStart < mFlingScreenPortionPixels) {
            if (isFakeDragging()) {
                fakeDragBy(-distanceX);
                b = true;
            }
        }
        return b;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (!mScrollLocked) {
            if (Math.abs(velocityX) > Math.abs(velocityY)) {
            }
        }
        return false;
    }

    @Override
    public void onLeftoverScroll(int yOffset, Album album, int yPostion) {
        if (!mScrollLocked) {
            ((Adapter)getAdapter()).getAllPhotosFragment()
                .moveToAlbum(album, yPostion + AlbumOverviewAdapter.ONE_ELEMENT_HEIGHT / 2);
        }
    }

    @Override
    public void onLeftoverFling(int yOffset, Album album, int yPostion) {
        if (!mScrollLocked) {
            ((Adapter)getAdapter()).getAllPhotosFragment()
                .moveToAlbum(album, yPostion + AlbumOverviewAdapter.ONE_ELEMENT_HEIGHT / 2);
            // Set just before setCurrentItem so this switch animates at 300 ms; the scroller drops
            // it back to 140 once it starts.
            mDuration = 300;
            setCurrentItem(0, true);
        } else {
            // When locked, the fling goes to overScrolFlingListener instead, if one is set.
            if (overScrolFlingListener != null) {
                overScrolFlingListener.onLeftOverFling();
            }
        }
    }

    @Override
    public void onRightoverScroll(int yOffset, Album album) {
        if (!mScrollLocked) {
            ((Adapter)getAdapter()).getAlbumOverviewFragment().moveToAlbum(yOffset, album);
            mDuration = 300;
            setCurrentItem(1, true);
        }
    }

    @Override
    public void onRightoverFling(int yOffset, Album album) {
        if (!mScrollLocked) {
            ((Adapter)getAdapter()).getAlbumOverviewFragment().moveToAlbum(yOffset, album);
            mDuration = 300;
            setCurrentItem(1, true);
        }
    }

    class FixedSpeedScroller extends Scroller {

        public FixedSpeedScroller(Context context) {
            super(context);
        }

        public FixedSpeedScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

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
