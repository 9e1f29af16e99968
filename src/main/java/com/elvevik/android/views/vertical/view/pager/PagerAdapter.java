package com.elvevik.android.views.vertical.view.pager;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies the pages of a VerticalViewPager: each page is an object that instantiateItem adds to
 * the pager and destroyItem removes, matched to its view by isViewFromObject.
 */
public abstract class PagerAdapter {

	public static final int POSITION_UNCHANGED = -1;
	public static final int POSITION_NONE = -2;

	private final DataSetObservable mObservable = new DataSetObservable();

	public abstract int getCount();

	public abstract boolean isViewFromObject(View view, Object object);

	public abstract Object instantiateItem(ViewGroup container, int position);

	public abstract void destroyItem(ViewGroup container, int position, Object object);

	/**
	 * @return the object's new position, POSITION_UNCHANGED, or POSITION_NONE when it is gone
	 */
	public int getItemPosition(Object object) {
		return POSITION_UNCHANGED;
	}

	public void notifyDataSetChanged() {
		mObservable.notifyChanged();
	}

	public void registerDataSetObserver(DataSetObserver observer) {
		mObservable.registerObserver(observer);
	}

	public void unregisterDataSetObserver(DataSetObserver observer) {
		mObservable.unregisterObserver(observer);
	}

	/** Share of the pager's width a page takes. */
	public float getPageWidth(int position) {
		return 1.f;
	}

	/** Share of the pager's height a page takes. */
	public float getPageHeight(int position) {
		return 1.f;
	}
}
