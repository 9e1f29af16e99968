package com.elvevik.android;

import com.elvevik.android.tracking.TrackingHelper;

/**
 * Offers a postcard made of the album's photos.
 */
public class LAActivitySendPostcard extends LAActivityLanding {

	@Override
	protected int getLayout() {
		return R.layout.laa_send_postcard;
	}

	@Override
	protected int getTitleText() {
		return R.string.ea_send_postcard;
	}

	@Override
	protected void track() {
		TrackingHelper.buyPostcard();
	}
}
