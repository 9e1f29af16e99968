/*
 * Groups a list of album pages with a sparse int-to-int map so both come back as one value. The
 * references are stored as given.
 */
package com.elvevik.android.utils;

import android.util.SparseIntArray;

import com.elvevik.android.commons.AlbumPage;

import java.util.ArrayList;

public class ResultFromPhotoRegions {
	
	public ArrayList<AlbumPage> pages;
	public SparseIntArray positionWithPageLinker;
	
	public ResultFromPhotoRegions(ArrayList<AlbumPage> pages, SparseIntArray positionWithPageLinker) {
		super();
		this.pages = pages;
		this.positionWithPageLinker = positionWithPageLinker;
	}

}
