/*
 * Hosts a scrolling list of all albums, loaded in ordered form from the shared album DAO each time
 * the view is built, and backed by an adapter that is given this fragment's selected-album set.
 * Callers may set listeners and the scroll lock at any time. Each setter stores the value in a
 * field and applies it at once when the list view already exists, while onCreateView applies the
 * stored values when it builds the view. The OnCreateViewListener tells an owner when the list and
 * tags view are ready, and moveToAlbum scrolls the list to a given album's row.
 */
package com.elvevik.android;

import android.app.Activity;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.elvevik.android.adapter.AlbumOverviewAdapter;
import com.elvevik.android.model.entity.Album;
import com.elvevik.android.views.AlbumOverviewList;
import com.elvevik.android.views.SelectedTagsView;

import java.util.ArrayList;
import java.util.HashSet;

public class AlbumOverviewFragment extends Fragment {
	private static final String TAG = "AlbumOverviewFragment";
	public AlbumOverviewList albumOverview = null;
	/**
	 * The set instance handed to the adapter and returned by getSelectedAlbums; changes made
	 * through the returned set affect the set the adapter was given.
	 */
	protected HashSet<Album> mSelectedAlbums = new HashSet<Album>();
	protected AlbumOverviewAdapter myAdapterForAlbum = null;

	protected AdapterView.OnItemClickListener mItemClickListener;
	protected AdapterView.OnItemLongClickListener mItemLongClickListener;
	protected View.OnClickListener mClickListener;

	/**
	 * Stored so that a lock set before the view exists is applied in onCreateView.
	 */
	protected boolean mScrollLock = false;
	/**
	 * Set in onAttach, which the fragment lifecycle runs before onCreateView, where it is passed
	 * to the adapter.
	 */
	protected Activity activity;

	AlbumOverviewList.AlbumOverViewListener listener;

	SelectedTagsView selectionTagsView;
	OnCreateViewListener onCreateViewListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_album_overview,
				container, false);

		albumOverview = (AlbumOverviewList) rootView
				.findViewById(R.id.LMA1albumListView);
		albumOverview.setFastScrollIndicatorLayout((RelativeLayout) rootView
				.findViewById(R.id.fastScrollLayout));
		selectionTagsView = (SelectedTagsView) rootView
				.findViewById(R.id.msSelectedTagsInclude);

		Point displaySize = ApplicationClass.getDisplaySize();
		myAdapterForAlbum = new AlbumOverviewAdapter(albumOverview, activity,
				mSelectedAlbums, displaySize);
		albumOverview.setAdapter(myAdapterForAlbum);
		albumOverview.setListener(listener);
		albumOverview.setOnItemClickListener(mItemClickListener);
		albumOverview.setOnItemLongClickListener(mItemLongClickListener);
		albumOverview.setOnClickListener(mClickListener);
		albumOverview.setScrollLock(mScrollLock);

		// Albums are read again on every view creation, so a recreated view reflects the DAO's
		// current data.
		ArrayList<Album> allAlbumsLocal = ApplicationClass.albumDataDao.getAllOrderedAlbumsInArray();
		myAdapterForAlbum.swapData(allAlbumsLocal);

		// Fires here for a listener set before the view existed; setOnCreateListener covers the
		// case where it is set afterwards.
		if (onCreateViewListener != null) {
			onCreateViewListener.onCreate(this);
		}
		return rootView;
	}

	@Override
	public void onAttach(Activity fragmentsActivity) {
		super.onAttach(fragmentsActivity);
		this.activity = fragmentsActivity;
	}

	public HashSet<Album> getSelectedAlbums() {
		return mSelectedAlbums;
	}

	public AlbumOverviewAdapter getAdapter() {
		return myAdapterForAlbum;
	}

	public SelectedTagsView getSelectedTagsView() {
		return selectionTagsView;
	}

	public void setScrollLock(boolean mScrollLock) {
		this.mScrollLock = mScrollLock;
		if (albumOverview != null) {
			albumOverview.setScrollLock(mScrollLock);
		}
	}

	public void setListener(AlbumOverviewList.AlbumOverViewListener l) {
		this.listener = l;
		if (albumOverview != null) {
			albumOverview.setListener(l);
		}
	}

	public void setOnCreateListener(OnCreateViewListener l) {
		onCreateViewListener = l;
		// selectionTagsView is assigned only in onCreateView, so this fires the listener at once
		// when the view already exists and otherwise leaves the call to onCreateView.
		if (selectionTagsView != null) {
			onCreateViewListener.onCreate(this);
		}
	}

	public void setOnItemLongClickListener(
			AdapterView.OnItemLongClickListener onItemLongClickListener) {
		mItemLongClickListener = onItemLongClickListener;
		if (albumOverview != null) {
			albumOverview.setOnItemLongClickListener(onItemLongClickListener);
		}
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		mItemClickListener = onItemClickListener;
		if (albumOverview != null) {
			albumOverview.setOnItemClickListener(onItemClickListener);
		}
	}

	public void setOnClickListener(View.OnClickListener onClickListener) {
		mClickListener = onClickListener;
		if (albumOverview != null) {
			albumOverview.setOnClickListener(mClickListener);
		}
	}

	public void moveToAlbum(final int offset, final Album albumToMoveTo) {

		// safety check to avoid null pointer exceptions
		if (albumToMoveTo != null) {
			// The album's row number from the adapter's id-to-row map is shifted by two to get the
			// list position, and offset is the distance in pixels from the list's top edge; for
			// example an album on row 5 with offset 0 lands at position 7, flush with the top.
			albumOverview.setSelectionFromTop(
					myAdapterForAlbum.linkerAlbumIdRowNumber
							.get(albumToMoveTo.albumId) + 1 + 1, offset);
		}
	}

	/**
	 * Lets an owner configure the fragment once its views exist, for example through
	 * getSelectedTagsView, which returns null before then.
	 */
	public static interface OnCreateViewListener {
		void onCreate(AlbumOverviewFragment albumOverviewFragment);
	}
}
