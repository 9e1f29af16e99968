/*
 * Shows one adapter page at a time and turns to the neighbouring page with a 3D fold around the
 * middle line, either top to bottom or left to right. Three views (previous, current, next) are
 * fetched from the adapter, laid out, and copied into bitmaps; while a flip is animating,
 * dispatchDraw paints those bitmaps through drawFlip instead of the live children. Touch events go
 * through dispatchTouchEvent to a GestureDetector whose onScroll starts a fake drag and feeds
 * distances through fakeDragBy, dpToAngle and onAngleChange into mAngle, where crossing ±180
 * shifts the three-page window with next() or previous(). On release, endFakeDrag starts an
 * OverScroller that computeScroll replays as angle steps until the page settles flat.
 */
package com.elvevik.android.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.OverScroller;

import com.elvevik.android.ApplicationClass;
import com.elvevik.android.commons.Camera3d;

import java.util.LinkedList;
import java.util.Queue;

public class FlipViewPager extends AdapterView<ListAdapter> {
	public static final String TAG = "FlipViewPager";
    /**
     * Minimum absolute fling speed along the flip axis; onFling compares against it before letting
     * a fling complete or cancel the turn through endFakeDrag.
     */
    private static int FLING_REQUIRED_VELOCITY = (int) ApplicationClass.convertPixelsToDp(30);
    protected int direction = DIRECTION_VERTICAL;
    public static final int DIRECTION_VERTICAL = 0;
    public static final int DIRECTION_HORIZONTAL = 1;

    public static final int SCROLL_TOLERANCE_DP = 10;
    public static final int FLIP_TOLERANCE_ANGLE_FINAL = 90;
    /**
     * Angle past which endFakeDrag completes the turn instead of springing back; onFling lowers it
     * to the current angle for one endFakeDrag call and then puts back 90.
     */
    public static int flipTolaranceAngleTmp = FLIP_TOLERANCE_ANGLE_FINAL;

    /**
     * Scroll distances summed until one axis passes mScrollTolerancePixel and the gesture locks
     * onto it; cleared when a drag starts and when the locked pointer is released.
     */
    protected int delta_x, delta_y;

    /**
     * Degrees per pixel of drag, set in onLayout so that dragging across half the view minus the
     * tolerance gives 90 degrees.
     */
    public float dpToAngleFactor = 1.0f;

    private PageChangingListener listener;

    /**
     * Set the listener notified about page changes and gestures
     */
    public void SetListener(PageChangingListener listener) {
        this.listener = listener;
    }


    /**
     * Page changing listener
     */
    public static interface PageChangingListener {
        void OnSingleTap();

        void OnLeftFlingOnPage();

        void OnRightFlingOnPage();

        void OnFirstPage(View primary);

        void OnLastPage();

        void OnLeaveFirstPage(View primary);

        void OnLeaveLastPage();

        void OnMoving();
    }

    /**
     * Index of the current page
     */
    protected int mCurentIndex = 0;

    /**
     * Views around the current page and their bitmap snapshots used while animating
     */
    protected View previousView = null;
    protected View currentView = null;
    protected View nextView = null;

    protected Bitmap previousBitmap = null;
    protected Bitmap currentBitmap = null;
    protected Bitmap nextBitmap = null;

    protected ListAdapter mAdapter;

    /**
     * Current flip angle when sliding
     */
    protected float mAngle = 0f;

    /**
     * Possible rotation center point
     */
    protected int mCenterX = 0, mCenterY = 0;

    private GestureDetector.OnGestureListener mOnGesture = new GestureDetector.SimpleOnGestureListener() {

        // Which axis the current gesture locked onto; onScroll uses it to decide whether later
        // distances move the flip, and onFling to decide between settling the flip and the side
        // fling callbacks.
        boolean isUpDownScroling = false;

        @Override
        public boolean onDown(MotionEvent e) {
            return FlipViewPager.this.onDown(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            //if scrolling up and down, the vertical velocity matters, but if scrolling left to right, the horizontal velocity matters
            if (direction == DIRECTION_VERTICAL) {
                // In vertical mode a sideways gesture never flips; only the sign of its speed
                // matters, positive X reporting a right fling and anything else a left fling.
                if (!isUpDownScroling) {
                    if (velocityX > 0) {
                        if (listener != null) {
                            listener.OnRightFlingOnPage();
                        }
                    } else {
                        if (listener != null) {
                            listener.OnLeftFlingOnPage();
                        }
                    }
                } else {
                    // The vertical speed is copied into velocityX so the checks below compare
                    // the speed along the flip axis.
                    velocityX = velocityY;
                    // The speed here is the vertical one; the index checks pass whenever
                    // mCurentIndex lies within 0..count-1, so in practice the speed threshold
                    // decides.
                    if ((mCurentIndex > -1 || velocityX < 0) && (mCurentIndex < mAdapter.getCount() || velocityX > 0) && Math.abs(velocityX) > FLING_REQUIRED_VELOCITY) {
                        // With the tolerance set to the truncated current angle, endFakeDrag
                        // completes the turn for any fractional angle, for example 35.7 against
                        // 35; the tolerance is put back right after because endFakeDrag reads it
                        // synchronously.
                        flipTolaranceAngleTmp = (int) Math.abs(mAngle);
                        endFakeDrag();
                        flipTolaranceAngleTmp = FLIP_TOLERANCE_ANGLE_FINAL;
                    }
                }
            } else {
                // Horizontal mode applies the same settle rule to the X speed, and only when the
                // gesture locked horizontally.
                if (!isUpDownScroling && (mCurentIndex > -1 || velocityX < 0) && (mCurentIndex < mAdapter.getCount() || velocityX > 0) && Math.abs(velocityX) > FLING_REQUIRED_VELOCITY) {
                    Log.d("directions", "horizontal: " + Math.abs(velocityX) + "/" + FLING_REQUIRED_VELOCITY + " angle is: " + mAngle);
                    flipTolaranceAngleTmp = (int) Math.abs(mAngle);
                    endFakeDrag();
                    flipTolaranceAngleTmp = FLIP_TOLERANCE_ANGLE_FINAL;
                }
            }
            return true;
        }

        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            synchronized (FlipViewPager.this) {
                // GestureDetector may pass a null first event; falling back to e2 keeps the
                // pointer id lookups below working.
                if (e1 == null)
                    e1 = e2;
                // GestureDetector reports distance as previous minus current position, so moving
                // the finger up or left gives positive values, which raise the angle toward the
                // next page.
                delta_x += distanceX;
                delta_y += distanceY;

                // No axis locked yet: keep summing until the larger axis reaches the tolerance;
                // for example with a 30 px tolerance, delta_y 35 and delta_x 10 lock vertically.
                if (scrolling_pointer == -1) {
                    if (direction == DIRECTION_VERTICAL) {
                        if (Math.abs(delta_y) > Math.abs(delta_x) && Math.abs(delta_y) >= mScrollTolerancePixel) { //vertical
                            listener.OnMoving();
                            scrolling_pointer = (e1 != null) ? e1.getPointerId(0) : e2.getPointerId(0);
                            // The drag starts with the whole summed distance scaled by 1.8, so the
                            // pixels spent reaching the tolerance still move the page; a delta_y
                            // of 35 becomes fakeDragBy(63).
                            beginFakeDrag();
                            fakeDragBy((int) (delta_y * 1.8));
                            delta_x = 0;
                            delta_y = 0;
                            isUpDownScroling = true;
                        } else if (Math.abs(delta_x) > Math.abs(delta_y) && Math.abs(delta_x) >= mScrollTolerancePixel)//horizontal
                        {
                            // Locking onto the cross axis still records the pointer, so later
                            // scrolls skip the lock test but move nothing, and the release still
                            // runs endFakeDrag.
                            scrolling_pointer = e1.getPointerId(0);
                            isUpDownScroling = false;
                        }
                    } else if (direction == DIRECTION_HORIZONTAL) {
                        if (Math.abs(delta_x) > Math.abs(delta_y) && Math.abs(delta_x) >= mScrollTolerancePixel) { //horizontal
                            listener.OnMoving();
                            scrolling_pointer = e1.getPointerId(0);
                            beginFakeDrag();
                            fakeDragBy((int) (delta_x * 1.8));
                            delta_x = 0;
                            delta_y = 0;
                            isUpDownScroling = false;
                        } else if (Math.abs(delta_y) > Math.abs(delta_x) && Math.abs(delta_y) >= mScrollTolerancePixel) //vertical
                        {
                            scrolling_pointer = e1.getPointerId(0);
                            isUpDownScroling = true;
                        }
                    }
                } else {
                    // After the lock, each scroll step moves the flip by 1.8 times its distance
                    // along the flip axis only.
                    if (direction == DIRECTION_VERTICAL && isUpDownScroling) {
                        fakeDragBy((int) (distanceY * 1.8));
                    } else if (direction == DIRECTION_HORIZONTAL && !isUpDownScroling) {
                        fakeDragBy((int) (distanceX * 1.8));
                    }
                }
                return true;
            }
        }
    };

    /**
     * Recycled view queue
     */
    private Queue<View> mRemovedViewQueue = new LinkedList<View>();
    private DataSetObserver mDataObserver = new DataSetObserver() {

        public void onChanged() {
            synchronized (FlipViewPager.this) {
                // Only a flag is set here; onLayout sees it and refetches the pages at the same
                // index.
                mDataChanged = true;
            }
            invalidate();
            requestLayout();
        }

        public void onInvalidated() {
            reset();
            invalidate();
            requestLayout();
        }

    };
    /**
     * -1 while no drag axis is locked; otherwise the pointer id whose ACTION_UP or ACTION_CANCEL
     * ends the drag. While -1, touches are also passed to the current page and computeScroll may
     * end the animation.
     */
    protected int scrolling_pointer = -1;
    boolean mFlicked = false;
    private boolean mDataChanged = false;
    /**
     * Replaced in initView by SCROLL_TOLERANCE_DP converted to pixels.
     */
    private int mScrollTolerancePixel = 50;
    /**
     * Scroller driving the flip animation
     */
    protected OverScroller mScroller;
    /**
     * Scroller position at the previous computeScroll step; the gap to the new position is the
     * angle step applied.
     */
    protected float mPreviousAngle;
    /**
     * True from beginFakeDrag until the scroller has finished with no pointer locked; while true,
     * dispatchDraw paints snapshots instead of the children.
     */
    protected boolean mAnimating = false;
    protected Matrix mMatrix = new Matrix();
    protected Camera3d mCamera3d = new Camera3d();
    protected Paint mBitmapPaint = new Paint();
    protected Rect mTopRect = new Rect();
    protected Rect mBottomRect = new Rect();
    protected RectF mTopRectF = new RectF();
    protected RectF mBottomRectF = new RectF();
    private GestureDetector mGesture;
    private OnItemSelectedListener mOnItemSelected;
    private OnItemClickListener mOnItemClicked;

    public FlipViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Initialize the scroller, the gesture detector and the camera
     */
    private synchronized void initView() {
        setWillNotDraw(false);
        mScroller = new OverScroller(getContext());
        if (!isInEditMode()) {
            mGesture = new GestureDetector(getContext(), mOnGesture);
        }
        setHorizontalScrollBarEnabled(false);
        setScrollContainer(false);
        // Tolerance is SCROLL_TOLERANCE_DP turned into pixels through ApplicationClass.
        mScrollTolerancePixel = (int) ApplicationClass.convertDpToPixel(SCROLL_TOLERANCE_DP);
        // Move the camera further away from the canvas
        mCamera3d.setLocation(mCamera3d.getLocationX(),
                mCamera3d.getLocationY(), mCamera3d.getLocationZ() - 20.0f);

    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mOnItemSelected = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClicked = listener;
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public View getSelectedView() {
        return currentView;
    }

    private Bitmap mBitmapReusable = null;

    /**
     * Holds one bitmap for getBitmap to hand out later; a different bitmap already held is
     * recycled first, the same one passed again is kept, and null recycles the held one and leaves
     * the slot empty.
     */
    void freeBitmap(Bitmap bmp) {
        if (mBitmapReusable != null && !mBitmapReusable.equals(bmp)) {
            mBitmapReusable.recycle();
            mBitmapReusable = null;

        }
        mBitmapReusable = bmp;

    }

    /**
     * Hands out the held bitmap only when its size matches and it is not recycled, emptying the
     * slot so two pages never share it; otherwise a new RGB_565 bitmap of the view's measured size
     * is made.
     */
    Bitmap getBitmap(int width, int height) {
        if (mBitmapReusable != null && mBitmapReusable.getWidth() == width && mBitmapReusable.getHeight() == height) {
            if (!mBitmapReusable.isRecycled()) {
                Bitmap copy = mBitmapReusable;
                mBitmapReusable = null;
                return copy;
            } else
                mBitmapReusable = null;
        }
        return Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight(), Bitmap.Config.RGB_565);
    }

    /**
     * Clamps item into 0..count-1, for example 7 with five pages becomes 4; with an empty adapter
     * count-1 is -1 and the second check lifts it to 0. The neighbours are requested at item-1 and
     * item+1 as they stand.
     */
    public void setCurrentItem(int item) {
        if (mAdapter != null) {
            removeViews(0, getChildCount());
            if (item >= mAdapter.getCount()) {
                item = mAdapter.getCount() - 1;
            }
            if (item < 0) {
                item = 0;
            }
            mCurentIndex = item;
            currentView = mAdapter.getView(item, mRemovedViewQueue.poll(), this);
            previousView = mAdapter.getView(item - 1, mRemovedViewQueue.poll(), this);
            nextView = mAdapter.getView(item + 1, mRemovedViewQueue.poll(), this);
            // an adapter may come before the page listener
            if (listener != null) {
                // Only the first page and the second page (just left the first) are reported here.
                if (item == 0) {
                    listener.OnFirstPage(currentView);
                } else if (item == 1) {
                    listener.OnLeaveFirstPage(previousView);
                }
            }
            // Dropping the snapshots makes the updateBitmaps call at the end of onLayout allocate
            // and draw fresh ones for the new views.
            currentBitmap = null;
            previousBitmap = null;
            nextBitmap = null;
            requestLayout();
        }
    }

    /**
     * Update the matrix for correct canvas rotation according to a specified angle and the flip direction
     */
    protected void setupRotation(Canvas canvas, float rotation) {
        // Vertical mode turns about the X axis and horizontal about the Y axis with the sign
        // flipped so a positive angle turns the same logical way; the pre and post translations
        // move the pivot from the origin to the view centre.
        mCamera3d.save();
        mCamera3d.rotateX(direction == DIRECTION_VERTICAL ? rotation : 0);
        mCamera3d.rotateY(direction == DIRECTION_VERTICAL ? 0 : -rotation);
        mCamera3d.rotateZ(0.0f);
        mCamera3d.getMatrix(mMatrix);
        mMatrix.preTranslate(-mCenterX, -mCenterY);
        mMatrix.postTranslate(mCenterX, mCenterY);
        mCamera3d.restore();
        if (canvas != null) {
            canvas.concat(mMatrix);
        }
    }

    /**
     * Draw the top (0-90 degree section) of the specified block
     */
    protected void drawTop(Canvas canvas, Bitmap bmp) {
        // A color of -1 is 0xFFFFFFFF, opaque white, painted when the bitmap is null.
        drawTop(canvas, bmp, -1);
    }

    /**
     * Draw the top (0-90 degree section) of the specified block, or fill it with the color if there is no bitmap
     */
    protected void drawTop(Canvas canvas, Bitmap bmp, int color) {
        if (bmp != null) {
            canvas.drawBitmap(bmp, mTopRect, mTopRectF, mBitmapPaint);
        } else
            drawTop(canvas, color);
    }

    /**
     * Draw the top (0-90 degree section)
     */
    protected void drawTop(Canvas canvas, int color) {
        // The paint is shared with the bitmap draws, so its color is put back after the fill.
        int backup = mBitmapPaint.getColor();
        mBitmapPaint.setColor(color);
        canvas.drawRect(mTopRect, mBitmapPaint);
        mBitmapPaint.setColor(backup);
    }

    /**
     * Draw the bottom (0-(-90 degree) section) of the specified block
     */
    protected void drawBottom(Canvas canvas, Bitmap bmp) {
        drawBottom(canvas, bmp, -1);
    }

    /**
     * Draw the bottom (0-(-90 degree) section) of the specified block, or fill it with the color if there is no bitmap
     */
    protected void drawBottom(Canvas canvas, Bitmap bmp, int color) {
        if (bmp != null) {
            canvas.drawBitmap(bmp, mBottomRect, mBottomRectF, mBitmapPaint);
        } else
            drawBottom(canvas, color);
    }

    /**
     * Draw the bottom (0-(-90 degree) section)
     */
    protected void drawBottom(Canvas canvas, int color) {
        int backup = mBitmapPaint.getColor();
        mBitmapPaint.setColor(color);
        canvas.drawRect(mBottomRect, mBitmapPaint);
        mBitmapPaint.setColor(backup);
    }

    /**
     * Draw the full rotate section of the specified block to be able to rotate the required angle
     */
    protected void drawFull(Canvas canvas, Bitmap bmp) {
        drawFull(canvas, bmp, -1);
    }

    /**
     * Draw the full rotate section of the specified block, or fill it with the color if there is no bitmap
     */
    protected void drawFull(Canvas canvas, Bitmap bmp, int color) {
        if (bmp != null) {
            canvas.drawBitmap(bmp, 0, 0, mBitmapPaint);
        } else
            drawFull(canvas, color);
    }

    /**
     * Draw the full rotate section
     */
    protected void drawFull(Canvas canvas, int color) {
        canvas.drawColor(color);
    }

    /**
     * Draw the flip state for the given angle
     *
     * @param canvas This is the canvas that will be flipped.
     * @param angle  Current flip angle, clamped to [-180, 180].
     */
    protected void drawFlip(Canvas canvas, float angle) {
        //normalize the angle
        if (angle > 180f)
            angle = 180f;
        else if (angle < -180f)
            angle = -180f;
        // Each quarter draws the page behind, then the turning page rotated, then a flat half over
        // it, so only one half seems to move. Past -90 the previous page turns at angle+180, so
        // -120 draws it at 60; past 90 the next page turns at angle-180.
        if (angle <= 0f && angle > -90f) {
            // The first page has no previous page, so the white background fills that half.
            if (!first())
                drawTop(canvas, previousBitmap);  //draw top half of the previous view (hidden behind the rotating view)
            canvas.save();
            setupRotation(canvas, angle);
            drawFull(canvas, currentBitmap); //draw current view in rotating mode
            canvas.restore();
            drawBottom(canvas, currentBitmap); //draw bottom half of the current view
        } else if (angle <= -90f && angle >= -180f) {

            drawBottom(canvas, currentBitmap); //draw bottom half of the current view
            canvas.save();
            setupRotation(canvas, angle + 180f);
            drawFull(canvas, previousBitmap); //draw previous view in rotating mode
            canvas.restore();

            if (!first())
                drawTop(canvas, previousBitmap); //draw top half of the previous view
        } else if (angle > 0f && angle <= 90f) {
            if (!last())
                drawBottom(canvas, nextBitmap); //draw bottom half of the next view (hidden behind the rotating view)
            canvas.save();
            setupRotation(canvas, angle);
            drawFull(canvas, currentBitmap); //draw current view in rotating mode
            canvas.restore();
            drawTop(canvas, currentBitmap);
        } else if (angle > 90f && angle <= 180f) {
            drawTop(canvas, currentBitmap); //draw top half of the current view
            canvas.save();
            setupRotation(canvas, angle - 180f);
            drawFull(canvas, nextBitmap); //draw next view in rotating mode
            canvas.restore();
            if (!last())
                drawBottom(canvas, nextBitmap); //draw bottom half of the next view
        }

    }

    int draws = -1;
    boolean isEnything = false;
    boolean isPreviouse = false;

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The snapshots are drawn only on the first animated frame (draws at or below 0); later
        // frames reuse them, and leaving animation sets draws back to -1 so the next flip takes
        // new ones.
        if (mAnimating) {
            if (draws > 0) {
                draws++;
            } else if (draws <= 0) {
                draws = 1;
                this.updateBitmaps(false);
            }
            canvas.drawARGB(255, 255, 255, 255);
            drawFlip(canvas, mAngle);
        } else {
            if (draws > 0)
                draws = -1;
            super.dispatchDraw(canvas);
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The old adapter stops notifying this view; the new one must not be null because its
        // observer is registered directly, and reset() then rebuilds the scroller and detector and
        // removes the children until the next layout.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        mAdapter.registerDataSetObserver(mDataObserver);
        setCurrentItem(0);
        reset();
    }

    /**
     * Recycles the snapshots and drops the page views; the next updateBitmaps call allocates new
     * bitmaps.
     */
    public void clearBitmaps() {
        if (nextBitmap != null)
            nextBitmap.recycle();
        if (currentBitmap != null)
            currentBitmap.recycle();
        if (previousBitmap != null)
            previousBitmap.recycle();
        if (previousBitmap != null)
            previousBitmap.recycle();
        mBitmapReusable = null;
        previousBitmap = null;
        currentBitmap = null;
        nextBitmap = null;
        currentView = null;
        previousView = null;
        nextView = null;
    }

    /**
     * Remove everything and clear the view
     */
    public synchronized void reset() {
        initView();
        removeAllViewsInLayout();
        requestLayout();
    }

    @Override
    public void setSelection(int position) {

    }

    public void fling(int startX, int velocityX) {

        requestLayout();
    }

    /**
     * Children without layout params get FILL_PARENT ones, and every child is measured exactly to
     * this view's size so its snapshot matches the bitmaps.
     */
    public void addAndLayoutView(View v) {
        ViewGroup.LayoutParams params = v.getLayoutParams();
        if (params == null)
            params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        addViewInLayout(v, -1, params);
        v.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
    }

    @Override
    protected synchronized void onLayout(boolean changed, int l, int t, int r, int b) {
        // after the adapter's data changed, the shown page and its neighbours are fetched again
        if (mDataChanged) {
            mDataChanged = false;
            setCurrentItem(mCurentIndex);
        }
        super.onLayout(changed, l, t, r, b);
        mCenterX = getWidth() / 2;
        mCenterY = getHeight() / 2;
        if (direction == DIRECTION_VERTICAL) {
            // Example: height 1000 and tolerance 30 give 90 / (500 - 30), about 0.19 degrees per
            // pixel.
            dpToAngleFactor = 90f / (mCenterY - mScrollTolerancePixel);
            mTopRect.set(0, 0, getWidth(), mCenterY);
            mTopRectF.set(0, 0, getWidth(), mCenterY);
            mBottomRect.set(0, mCenterY, getWidth(), getHeight());
            mBottomRectF.set(0, mCenterY, getWidth(), getHeight());
        } else {
            dpToAngleFactor = 90f / (mCenterX - mScrollTolerancePixel);
            mTopRect.set(0, 0, mCenterX, getHeight());
            mTopRectF.set(0, 0, mCenterX, getHeight());
            mBottomRect.set(mCenterX, 0, getWidth(), getHeight());
            mBottomRectF.set(mCenterX, 0, getWidth(), getHeight());
        }
        // Previous and next are attached only long enough to be laid out at full size, so their
        // draw() into the snapshots has the right bounds; afterwards only the current page stays a
        // child and takes touches.
        removeAllViewsInLayout();
        if (previousView != null) {
            addAndLayoutView(previousView);
        }
        if (nextView != null) {
            addAndLayoutView(nextView);
        }
        if (getChildCount() > 0)
            for (int i = 0; i < getChildCount(); i++) {
                View v = getChildAt(i);
                v.layout(0, 0, getWidth(), getHeight());
            }
        removeAllViewsInLayout();
        if (currentView != null) {
            addAndLayoutView(currentView);
        }
        if (getChildCount() > 0)
            for (int i = 0; i < getChildCount(); i++) {
                View v = getChildAt(i);
                v.layout(0, 0, getWidth(), getHeight());

            }
        // Snapshots are redrawn on every layout; a changed layout forces new bitmaps because the
        // size may differ.
        updateBitmaps(changed);

    }

    /**
     * A bitmap is made when missing, recycled, or when changed is true; each non-null view is then
     * drawn into its bitmap, and a null view leaves its bitmap as it was.
     */
    public void updateBitmaps(boolean changed) {
        if (currentBitmap == null || changed || currentBitmap.isRecycled()) {
            currentBitmap = getBitmap(getMeasuredWidth(), getMeasuredHeight());
        }
        if (currentView != null) {
            Canvas tmp = new Canvas(currentBitmap);
            currentView.draw(tmp);
        }

        if (previousBitmap == null || changed || previousBitmap.isRecycled()) {
            previousBitmap = getBitmap(getMeasuredWidth(), getMeasuredHeight());
        }
        if (previousView != null) {
            Canvas tmp = new Canvas(previousBitmap);
            previousView.draw(tmp);
        }

        if (nextBitmap == null || changed || nextBitmap.isRecycled()) {
            nextBitmap = getBitmap(getMeasuredWidth(), getMeasuredHeight());
        }
        if (nextView != null) {
            Canvas tmp = new Canvas(nextBitmap);
            nextView.draw(tmp);
        }
    }

    public synchronized void scrollTo(int x) {
        requestLayout();

    }

    /**
     * Convert a unit(dp) to angle unit (degrees). It damps the movement at the first and the last pages
     */
    public float dpToAngle(int idp) {
        float dp = idp * dpToAngleFactor;

        if (dp > 0) {
            if (last()) {
                float proc = 1f - ((mAngle + dp) / 90f);
                dp *= proc;
                if (dp < 0) {
                    dp = 0f;
                }
            }
            if (dp > 100)
                dp = 100f;
        } else {
            if (first()) {
                float proc = 1f + ((mAngle + dp) / 90f);
                dp *= proc;
                if (dp > 0)
                    dp = 0f;
            }
            if (dp < -100)
                dp = -100f;
        }
        return dp;
    }

    /**
     * Shifts the window back one page: current becomes next and previous becomes current, so only
     * one new view is fetched; the old next bitmap goes to freeBitmap for reuse. The listener is
     * called without a null check on reaching page 0, so it must be set first.
     */
    public void previous() {
        if (mCurentIndex > 0) {
            freeBitmap(nextBitmap);
            nextView = currentView;
            nextBitmap = currentBitmap;

            currentView = previousView;
            currentBitmap = previousBitmap;

            mCurentIndex--;
            previousView = mAdapter.getView(mCurentIndex - 1, mRemovedViewQueue.poll(), this);
            if (mCurentIndex == 0) {
                listener.OnFirstPage(currentView);
            }
            // A null snapshot makes the next updateBitmaps allocate one and draw the new previous
            // page.
            previousBitmap = null;

            requestLayout();
        }
    }

    /**
     * Mirror of previous(): the old previous bitmap is offered for reuse, the window moves
     * forward, and only the new next view is fetched; reaching page 1 calls the listener without a
     * null check.
     */
    public void next() {
        if (mCurentIndex < mAdapter.getCount() - 1) {
            freeBitmap(previousBitmap);

            previousView = currentView;
            previousBitmap = currentBitmap;

            currentView = nextView;
            currentBitmap = nextBitmap;


            mCurentIndex++;
            nextView = mAdapter.getView(mCurentIndex + 1, mRemovedViewQueue.poll(), this);
            if (mCurentIndex == 1) {
                listener.OnLeaveFirstPage(previousView);
            }
            nextBitmap = null;

            requestLayout();
        }
    }

    /**
     * Start dragging to page by page
     *
     * @return false means dragging not started. This may happened when for example we already began a drag, but it's not finished yet
     */
    public boolean beginFakeDrag() {
        if (mAnimating) {
            return false;
        } else {
            Log.i(TAG, "Begun animating");
            mAnimating = true;
            mAngle = 0;
            invalidate();
            return true;
        }
    }

    /**
     * Move the current page by the given distance and invalidate
     */
    public void fakeDragBy(int dp) {
        // Pixels become degrees with damping at the ends, then the angle is updated and a redraw
        // is requested.
        onAngleChange(dpToAngle(dp));
        invalidate();
    }

    /**
     * If we are at first page
     */
    public boolean first() {
        return (mCurentIndex == 0);
    }

    /**
     * With an empty adapter count-1 is -1, so this is false on page 0.
     */
    public boolean last() {
        return mCurentIndex == mAdapter.getCount() - 1;
    }

    /**
     * Notify angle change to get the current position of the block
     */
    public void onAngleChange(float deltaAngle) {
        // Ignored unless animating. Example: mAngle 170 plus 15 is 185, which becomes 5 with
        // next(), so drawing continues on the new page from a small angle.
        if (mAnimating) {
            mAngle += deltaAngle;
            if (mAngle >= 180) {
                //go to next page
                mAngle -= 180f;
                next();
            } else if (mAngle <= -180) {
                //go to previous page
                mAngle += 180f;
                previous();
            }
        }
    }

    /**
     * Scroll until finishing of animation
     */
    public void endFakeDrag() {

        // Picks the settle target. mAngle 120 with tolerance 90 and a next page: angle 60.5,
        // scroll from 120 by -60, and computeScroll raises mAngle to 180 so next() fires. mAngle
        // 40: angle -40, scroll by +40, and mAngle drops back to 0. Negative angles mirror this
        // toward previous().
        float angle = 0;
        isEnything = false;
        mPreviousAngle = mAngle;
        if (mAngle > 0) {
            angle = mAngle;
            if (angle > flipTolaranceAngleTmp && !last()) {
                angle = (180 - angle) + 0.5f;
                isEnything = true;
                isPreviouse = false;
            } else
                angle = -angle;
        } else {
            angle = -mAngle;
            if (angle > flipTolaranceAngleTmp && !first()) {
                angle = -(180 - angle) - 0.5f;
                isEnything = true;
                isPreviouse = true;
            }
        }
        mFlicked = false;
        // The scroller's X carries the angle, settling over 400 ms; the 0.5 added above makes sure
        // the truncated distance still reaches ±180.
        mScroller.startScroll((int) mAngle, 0, (int) -angle, 0, 400);
        ViewCompat.postInvalidateOnAnimation(this);
    }

    /**
     * Use the mScroller to determine the current scroll position
     */
    public void computeScroll() {
        // Animation ends only once the scroller has finished and no drag is locked, so a held
        // finger keeps the bitmap drawing active.
        super.computeScroll();
        if (mScroller.isFinished() && scrolling_pointer == -1)
            mAnimating = false;
        if (mScroller.computeScrollOffset()) {
            // The scroller position runs opposite to the angle, so previous minus current position
            // is the step added to mAngle.
            onAngleChange(mPreviousAngle - mScroller.getCurrX());
            mPreviousAngle = mScroller.getCurrX();
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    /**
     * Until an axis locks, touches also go to the current page so it can react. Releasing the
     * locked pointer starts the settle, and a new ACTION_DOWN during a settle stops the scroller
     * and applies any pending page turn at once, since the remaining angle steps will never
     * arrive.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (scrolling_pointer == -1)
            currentView.dispatchTouchEvent(ev);

        if ((ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL)) {
            if (ev.getPointerId(0) == scrolling_pointer) {
                //end scrolling
                scrolling_pointer = -1;
                endFakeDrag();
                delta_x = 0;
                delta_y = 0;
            }
        } else if (ev.getAction() == MotionEvent.ACTION_CANCEL || ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (mAnimating && !mScroller.isFinished()) {
                mScroller.abortAnimation();
                if (isEnything) {
                    if (isPreviouse) {
                        previous();
                    } else
                        next();
                }

                mAnimating = false;
            }
        }
        return mGesture.onTouchEvent(ev);
    }

    protected boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

        synchronized (this) {
            mFlicked = true;
        }

        return true;

    }

    protected boolean onDown(MotionEvent e) {

        return true;
    }

    /**
     * Relayout recomputes the half rectangles and degrees per pixel for the new axis.
     */
    public void setDirection(int direction) {
        this.direction = direction;
        requestLayout();
    }

    public int getPosition() {
        return mCurentIndex;
    }

    /**
     * An IllegalArgumentException from the superclass is printed and the event is not intercepted.
     */
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean stop = false;
        try {
            stop = super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return stop;
    }

    public int getCurrentItem() {
        return mCurentIndex;
    }


}
