/*
 * Lays adapter pages out in a vertical column, page n starting at paddingTop + n * pageHeight, and
 * moves between them by scrolling the whole group. Touches pass through onInterceptTouchEvent and
 * onTouchEvent, which start a drag past the paging slop and follow the finger within the first and
 * last page. On release a target page goes to settleOn, and computeScroll runs the Scroller frame
 * by frame until completeScroll returns to idle and repopulates. mCurItem drives populate, which
 * keeps mItems matched to the window around it. Each scroll change goes through pageScrolled to
 * inform the listener and transformer.
 */
package com.elvevik.android.views.vertical.view.pager;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The vertical twin of the support ViewPager: pages from a PagerAdapter stacked top to bottom,
 * one screen high each, that the user drags or flings up and down. It keeps the current page and
 * its two neighbours instantiated, reports scrolling to an OnPageChangeListener with
 * ViewPager's state values, and lets a PageTransformer move the pages as they scroll.
 */
public class VerticalViewPager extends ViewGroup {

	/**
	 * Values given to onPageScrollStateChanged; setScrollState reports only real changes, so
	 * setting the same state twice gives one callback.
	 */
	public static final int SCROLL_STATE_IDLE = 0;
	public static final int SCROLL_STATE_DRAGGING = 1;
	public static final int SCROLL_STATE_SETTLING = 2;

	/**
	 * Upper bound on any smoothScrollTo animation, whatever the distance or velocity.
	 */
	private static final int MAX_SETTLE_DURATION = 600; // ms
	/**
	 * Least finger travel for a release to count as a fling; init scales it by display density,
	 * e.g. 25 dp at density 2 gives 50 px.
	 */
	private static final int MIN_FLING_DISTANCE_DP = 25;

	public interface OnPageChangeListener {
		void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

		void onPageSelected(int position);

		void onPageScrollStateChanged(int state);
	}

	public interface PageTransformer {
		/**
		 * @param position the page's place relative to the current one: 0 on screen, -1 one page
		 *            above, 1 one page below
		 */
		void transformPage(View page, float position, int pageIndex);
	}

	/**
	 * Ties an adapter object to the page position it is laid out at; layout, drawing order and
	 * transforms find it by asking the adapter which object owns a child view.
	 */
	static class ItemInfo {
		Object object;
		int position;
	}

	/**
	 * Pages currently instantiated, in no set order: populate appends new ones and removes by
	 * index.
	 */
	private final ArrayList<ItemInfo> mItems = new ArrayList<ItemInfo>();
	private PagerAdapter mAdapter;
	private int mCurItem;
	private Scroller mScroller;
	/**
	 * True until the first onLayout; while set, setCurrentItem(int) jumps instead of animating,
	 * and onLayout applies the scroll for mCurItem once the height is known.
	 */
	private boolean mFirstLayout = true;

	private OnPageChangeListener mOnPageChangeListener;
	private PageTransformer mPageTransformer;
	private boolean mReverseDrawingOrder;
	/**
	 * Scratch list reused by getChildDrawingOrder for sorting children by page position.
	 */
	private final ArrayList<View> mDrawingOrderedChildren = new ArrayList<View>();

	private int mScrollState = SCROLL_STATE_IDLE;
	private boolean mIsBeingDragged;
	/**
	 * The initial coordinates feed the slop test and the whole gesture's travel; mLastMotionY is
	 * the previous finger Y, so each move scrolls by the step since the last event.
	 */
	private float mInitialMotionX, mInitialMotionY, mLastMotionY;
	private VelocityTracker mVelocityTracker;
	private int mTouchSlop;
	private int mMinimumVelocity;
	private int mMaximumVelocity;
	private int mFlingDistance;

	/**
	 * Any change or invalidation from the adapter is reconciled the same way, through
	 * dataSetChanged.
	 */
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			dataSetChanged();
		}

		@Override
		public void onInvalidated() {
			dataSetChanged();
		}
	};

	public VerticalViewPager(Context context) {
		super(context);
		init();
	}

	public VerticalViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// The group draws itself, and with custom drawing order on, the framework asks
		// getChildDrawingOrder which child to draw in each slot.
		setWillNotDraw(false);
		setChildrenDrawingOrderEnabled(true);
		mScroller = new Scroller(getContext(), new DecelerateInterpolator());
		ViewConfiguration configuration = ViewConfiguration.get(getContext());
		mTouchSlop = configuration.getScaledPagingTouchSlop();
		mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
		mFlingDistance = (int) (MIN_FLING_DISTANCE_DP * getResources().getDisplayMetrics().density);
	}

	/**
	 * The old adapter's pages are destroyed and the scroll reset before switching, so no page of
	 * one adapter stays laid out under another; mCurItem restarts at 0, and a null adapter leaves
	 * the pager empty.
	 */
	public void setAdapter(PagerAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
			for (ItemInfo ii : mItems) {
				mAdapter.destroyItem(this, ii.position, ii.object);
			}
			mItems.clear();
			mScroller.forceFinished(true);
			scrollTo(0, 0);
		}
		mAdapter = adapter;
		mCurItem = 0;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
			populate();
			requestLayout();
		}
	}

	public void setOnPageChangeListener(OnPageChangeListener listener) {
		mOnPageChangeListener = listener;
	}

	/**
	 * @param reverseDrawingOrder true draws the pages after the current one first, so the earlier
	 *            pages are drawn over them
	 */
	public void setPageTransformer(boolean reverseDrawingOrder, PageTransformer transformer) {
		mPageTransformer = transformer;
		mReverseDrawingOrder = reverseDrawingOrder;
		invalidate();
	}

	public int getCurrentItem() {
		return mCurItem;
	}

	/**
	 * Before the first layout the page height is 0, so this jumps rather than animates.
	 */
	public void setCurrentItem(int item) {
		setCurrentItem(item, !mFirstLayout);
	}

	/**
	 * Out-of-range items are clamped, e.g. 7 with 5 pages becomes 4; with no adapter or no pages
	 * the call does nothing. Animation needs a known page height, otherwise the view jumps and
	 * reports the new offset at once. onPageSelected fires only when the item really changes.
	 */
	public void setCurrentItem(int item, boolean smoothScroll) {
		if (mAdapter == null || mAdapter.getCount() <= 0) {
			return;
		}
		item = Math.max(0, Math.min(item, mAdapter.getCount() - 1));
		boolean changed = item != mCurItem;
		mCurItem = item;
		populate();
		int destY = item * getPageHeightPx();
		if (smoothScroll && getPageHeightPx() > 0) {
			smoothScrollTo(destY, 0);
		} else {
			mScroller.forceFinished(true);
			scrollTo(0, destY);
			pageScrolled(destY);
		}
		if (changed && mOnPageChangeListener != null) {
			mOnPageChangeListener.onPageSelected(item);
		}
	}

	/**
	 * Padded inner height, 0 before layout; settled scroll offsets are multiples of it.
	 */
	private int getPageHeightPx() {
		return getHeight() - getPaddingTop() - getPaddingBottom();
	}

	private void setScrollState(int newState) {
		if (mScrollState == newState) {
			return;
		}
		mScrollState = newState;
		if (mOnPageChangeListener != null) {
			mOnPageChangeListener.onPageScrollStateChanged(newState);
		}
	}

	/**
	 * Linear search; a child the adapter claims for no item gives null and is skipped by layout
	 * and transforms.
	 */
	private ItemInfo infoForChild(View child) {
		for (ItemInfo ii : mItems) {
			if (mAdapter.isViewFromObject(child, ii.object)) {
				return ii;
			}
		}
		return null;
	}

	/** Keeps the current page and its neighbours instantiated, and no other. */
	void populate() {
		if (mAdapter == null) {
			return;
		}
		int count = mAdapter.getCount();
		// The window is mCurItem - 1 to mCurItem + 1, clipped to the adapter: with mCurItem 0 and
		// 5 pages it keeps pages 0 and 1 and destroys the rest.
		int first = Math.max(0, mCurItem - 1);
		int last = Math.min(count - 1, mCurItem + 1);
		// Walks backwards so removing by index does not skip the following item.
		for (int i = mItems.size() - 1; i >= 0; i--) {
			ItemInfo ii = mItems.get(i);
			if (ii.position < first || ii.position > last) {
				mItems.remove(i);
				mAdapter.destroyItem(this, ii.position, ii.object);
			}
		}
		// A position is instantiated only when no held item already has it; the adapter's
		// instantiateItem is what adds the page view to this container.
		for (int pos = first; pos <= last; pos++) {
			boolean present = false;
			for (ItemInfo ii : mItems) {
				present |= ii.position == pos;
			}
			if (!present) {
				ItemInfo ii = new ItemInfo();
				ii.position = pos;
				ii.object = mAdapter.instantiateItem(this, pos);
				mItems.add(ii);
			}
		}
		requestLayout();
	}

	/**
	 * Asks the adapter where each held object now belongs: POSITION_NONE destroys it, a new
	 * position moves it, POSITION_UNCHANGED keeps it. A current item past the end is pulled to the
	 * last page, e.g. 6 with 4 pages becomes 3; with zero pages it is left as is. populate then
	 * refills the window, also when nothing is held.
	 */
	void dataSetChanged() {
		boolean needPopulate = false;
		for (int i = mItems.size() - 1; i >= 0; i--) {
			ItemInfo ii = mItems.get(i);
			int newPos = mAdapter.getItemPosition(ii.object);
			if (newPos == PagerAdapter.POSITION_NONE) {
				mItems.remove(i);
				mAdapter.destroyItem(this, ii.position, ii.object);
				needPopulate = true;
			} else if (newPos != PagerAdapter.POSITION_UNCHANGED && newPos != ii.position) {
				ii.position = newPos;
				needPopulate = true;
			}
		}
		int count = mAdapter.getCount();
		if (count > 0 && mCurItem > count - 1) {
			mCurItem = count - 1;
			needPopulate = true;
		}
		if (needPopulate || mItems.isEmpty()) {
			populate();
		}
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// getDefaultSize gives the spec's size for exact and at-most specs and 0 when unspecified.
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
		int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
		int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
		// Every visible child is forced to exactly the padded inner size, so each page fills one
		// page slot.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			}
		}
	}

	/**
	 * A height change keeps the current page in view by stopping any settle and rescrolling at the
	 * new page height, e.g. page 2 at 800 px sits at scrollY 1600.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (h != oldh) {
			mScroller.forceFinished(true);
			scrollTo(0, mCurItem * getPageHeightPx());
		}
	}

	/**
	 * Children stack by adapter position, not child index: page 3 with 800 px pages and 10 px top
	 * padding starts at 2410. The first layout is the first time the height is known, so only then
	 * does it scroll to mCurItem and report it.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int pageHeight = getPageHeightPx();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			ItemInfo ii = infoForChild(child);
			if (ii != null && child.getVisibility() != GONE) {
				int top = getPaddingTop() + ii.position * pageHeight;
				child.layout(getPaddingLeft(), top, getPaddingLeft() + child.getMeasuredWidth(),
						top + child.getMeasuredHeight());
			}
		}
		if (mFirstLayout) {
			scrollTo(0, mCurItem * pageHeight);
			pageScrolled(getScrollY());
		}
		mFirstLayout = false;
	}

	/**
	 * The framework calls this for each drawing slot i; it re-sorts all children by page position
	 * each time and returns the child index to draw in slot i. Children with no item sort as
	 * position 0. Reversed order puts higher positions first, so lower pages are drawn last, on
	 * top.
	 */
	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		mDrawingOrderedChildren.clear();
		for (int c = 0; c < childCount; c++) {
			mDrawingOrderedChildren.add(getChildAt(c));
		}
		Collections.sort(mDrawingOrderedChildren, new Comparator<View>() {
			@Override
			public int compare(View a, View b) {
				ItemInfo ia = infoForChild(a), ib = infoForChild(b);
				int pa = ia == null ? 0 : ia.position, pb = ib == null ? 0 : ib.position;
				return mReverseDrawingOrder ? pb - pa : pa - pb;
			}
		});
		return indexOfChild(mDrawingOrderedChildren.get(i));
	}

	/**
	 * Splits scrollY into a page and the pixels past it: with 800 px pages, scrollY 2000 gives
	 * position 2, 400 px, offset 0.5. A page's transformer position is its top minus the scroll,
	 * in pages: with no padding, page 3 (top 2400) gets 0.5 and page 2 gets -0.5.
	 */
	private void pageScrolled(int scrollY) {
		int pageHeight = getPageHeightPx();
		if (pageHeight <= 0 || mAdapter == null) {
			return;
		}
		int position = scrollY / pageHeight;
		int offsetPixels = scrollY - position * pageHeight;
		if (mOnPageChangeListener != null) {
			mOnPageChangeListener.onPageScrolled(position, offsetPixels / (float) pageHeight, offsetPixels);
		}
		if (mPageTransformer != null) {
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				ItemInfo ii = infoForChild(child);
				if (ii != null) {
					float transformPos = (child.getTop() - getPaddingTop() - scrollY) / (float) pageHeight;
					mPageTransformer.transformPage(child, transformPos, ii.position);
				}
			}
		}
	}

	/**
	 * Duration is 200 ms per page of distance plus 200 ms: 400 px of an 800 px page gives 300 ms.
	 * A nonzero velocity caps it at four times the time to cover the distance at that speed, e.g.
	 * 400 px at 2000 px/s allows 800 ms, and MAX_SETTLE_DURATION caps both. Zero distance skips
	 * the animation and ends the scroll at once.
	 */
	private void smoothScrollTo(int y, int velocity) {
		int sy = getScrollY();
		int dy = y - sy;
		if (dy == 0) {
			completeScroll();
			return;
		}
		setScrollState(SCROLL_STATE_SETTLING);
		int pageHeight = getPageHeightPx();
		int duration = (int) ((Math.abs(dy) / (float) pageHeight + 1) * 200);
		if (velocity != 0) {
			duration = Math.min(duration, 4 * Math.round(1000 * Math.abs(dy / (float) velocity)));
		}
		mScroller.startScroll(0, sy, 0, dy, Math.min(duration, MAX_SETTLE_DURATION));
		// Starts the frame loop that computeScroll keeps going.
		postInvalidateOnAnimation();
	}

	/**
	 * Neighbours of the new mCurItem are built only here, after a settle ends, not while pages
	 * move.
	 */
	private void completeScroll() {
		setScrollState(SCROLL_STATE_IDLE);
		populate();
	}

	/**
	 * Each frame advances the Scroller, applies its Y and requests another frame while it runs;
	 * once it is finished, a settling pager completes. A frame whose Y did not change still
	 * requests the next one, so the loop ends only with the Scroller.
	 */
	@Override
	public void computeScroll() {
		if (!mScroller.isFinished() && mScroller.computeScrollOffset()) {
			int y = mScroller.getCurrY();
			if (y != getScrollY()) {
				scrollTo(0, y);
				pageScrolled(y);
			}
			postInvalidateOnAnimation();
			return;
		}
		if (mScrollState == SCROLL_STATE_SETTLING) {
			completeScroll();
		}
	}

	/**
	 * Takes the gesture from the children only once it is a drag: a down during a settle catches
	 * the moving pages at once, and a move claims it after passing the slop. Up or cancel releases
	 * it without tracking velocity.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
			mIsBeingDragged = false;
			return false;
		}
		if (action == MotionEvent.ACTION_DOWN) {
			mInitialMotionX = ev.getX();
			mInitialMotionY = mLastMotionY = ev.getY();
			if (mScrollState == SCROLL_STATE_SETTLING) {
				mScroller.forceFinished(true);
				mIsBeingDragged = true;
				setScrollState(SCROLL_STATE_DRAGGING);
			} else {
				mIsBeingDragged = false;
			}
		} else if (action == MotionEvent.ACTION_MOVE && !mIsBeingDragged) {
			startDragIfPast(ev);
		}
		trackVelocity(ev);
		return mIsBeingDragged;
	}

	private void startDragIfPast(MotionEvent ev) {
		float dy = Math.abs(ev.getY() - mInitialMotionY);
		float dx = Math.abs(ev.getX() - mInitialMotionX);
		// Needs more than the slop and more vertical than sideways travel, so sideways gestures
		// stay with the children or parent; once dragging, the parent is asked not to intercept.
		if (dy > mTouchSlop && dy > dx) {
			mIsBeingDragged = true;
			// Restarting from the current Y avoids a jump by the slop distance on the first scroll
			// step.
			mLastMotionY = ev.getY();
			setScrollState(SCROLL_STATE_DRAGGING);
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		}
	}

	/**
	 * Obtained lazily; endDrag recycles it, so each new gesture gets a fresh tracker.
	 */
	private void trackVelocity(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Without pages the pager declines the gesture; otherwise it returns true for every event
		// and keeps receiving it.
		if (mAdapter == null || mAdapter.getCount() == 0) {
			return false;
		}
		trackVelocity(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mScroller.forceFinished(true);
			mInitialMotionX = ev.getX();
			mInitialMotionY = mLastMotionY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mIsBeingDragged) {
				startDragIfPast(ev);
			}
			if (mIsBeingDragged) {
				float y = ev.getY();
				// A finger moving up raises scrollY; the clamp keeps it between the first and last
				// page, e.g. 5 pages of 800 px allow 0 to 3200.
				int newScrollY = (int) (getScrollY() + mLastMotionY - y);
				mLastMotionY = y;
				int maxY = (mAdapter.getCount() - 1) * getPageHeightPx();
				newScrollY = Math.max(0, Math.min(newScrollY, maxY));
				scrollTo(0, newScrollY);
				pageScrolled(newScrollY);
			}
			break;
		case MotionEvent.ACTION_UP:
			// The page under the top edge, the fraction scrolled past it, the velocity in px/s
			// capped at the system maximum and the whole gesture's travel choose the target.
			if (mIsBeingDragged) {
				mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
				int velocity = (int) mVelocityTracker.getYVelocity();
				// A height of at least 1 avoids dividing by zero before layout.
				int pageHeight = Math.max(1, getPageHeightPx());
				int currentPage = getScrollY() / pageHeight;
				float pageOffset = (getScrollY() - currentPage * pageHeight) / (float) pageHeight;
				int totalDelta = (int) (ev.getY() - mInitialMotionY);
				int target = determineTargetPage(currentPage, pageOffset, velocity, totalDelta);
				// endDrag recycles the tracker, so it must come after the velocity was read.
				endDrag();
				settleOn(target, velocity);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled drag returns to the page selected before it began.
			if (mIsBeingDragged) {
				endDrag();
				settleOn(mCurItem, 0);
			}
			break;
		}
		return true;
	}

	/**
	 * A fling needs both enough travel and enough speed, and then picks the page above or below by
	 * direction alone. Otherwise it rounds: at page 2 with offset 0.6 the target is 3, with 0.4 it
	 * stays 2. The result is clamped to the adapter's pages.
	 */
	private int determineTargetPage(int currentPage, float pageOffset, int velocity, int deltaY) {
		int target;
		if (Math.abs(deltaY) > mFlingDistance && Math.abs(velocity) > mMinimumVelocity) {
			// a finger moving down (positive velocity) goes back to the page above
			target = velocity > 0 ? currentPage : currentPage + 1;
		} else {
			target = (int) (currentPage + pageOffset + 0.5f);
		}
		return Math.max(0, Math.min(target, mAdapter.getCount() - 1));
	}

	/**
	 * mCurItem changes before the animation, so onPageSelected reports the target while pages
	 * still move; the window is repopulated only when the settle completes.
	 */
	private void settleOn(int item, int velocity) {
		boolean changed = item != mCurItem;
		mCurItem = item;
		smoothScrollTo(item * getPageHeightPx(), velocity);
		if (changed && mOnPageChangeListener != null) {
			mOnPageChangeListener.onPageSelected(item);
		}
	}

	private void endDrag() {
		mIsBeingDragged = false;
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}
}
