package com.elvevik.android;

import com.elvevik.android.tracking.TrackingHelper;

/**
 * Offers a collage made of the album's photos.
 */
public class LAActivityCreateCollage extends LAActivityLanding {

	@Override
	protected int getLayout() {
		return R.layout.laa_create_collage;
	}

	@Override
	protected int getTitleText() {
		return R.string.ea_create_collage;
	}

	@Override
	protected void track() {
		TrackingHelper.buyCollage();
	}
}
