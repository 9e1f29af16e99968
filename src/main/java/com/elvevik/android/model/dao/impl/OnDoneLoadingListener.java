/*
 * Callback for finished bitmap loads, one method per size, each given the bitmap and an int
 * position.
 */
package com.elvevik.android.model.dao.impl;

import android.graphics.Bitmap;

public interface OnDoneLoadingListener {
	public void OnMiniPhotoLoadet(Bitmap miniPhoto, int position);
	public void OnLargePhotoLoadet(Bitmap largePhoto, int position);
}
