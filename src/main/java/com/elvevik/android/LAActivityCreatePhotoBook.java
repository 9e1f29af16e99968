/*
 * Fills in the landing screen for the photo book: its layout, its title prefix and the tracking
 * call its button makes.
 */
package com.elvevik.android;

import com.elvevik.android.tracking.TrackingHelper;

/**
 * Offers a photo book made of the album.
 */
public class LAActivityCreatePhotoBook extends LAActivityLanding {

	@Override
	protected int getLayout() {
		return R.layout.laa_create_photo_book;
	}

	@Override
	protected int getTitleText() {
		return R.string.ea_create_photobook;
	}

	@Override
	protected void track() {
		TrackingHelper.buyPhotbookTool();
	}
}
