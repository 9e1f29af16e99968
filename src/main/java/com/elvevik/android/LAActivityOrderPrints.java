/*
 * Fills in the landing screen for prints: its layout, its title prefix and the tracking call its
 * bottom button makes.
 */
package com.elvevik.android;

import com.elvevik.android.tracking.TrackingHelper;

/**
 * Offers prints of the album's photos.
 */
public class LAActivityOrderPrints extends LAActivityLanding {

	@Override
	protected int getLayout() {
		return R.layout.laa_order_prints;
	}

	@Override
	protected int getTitleText() {
		return R.string.ea_order_prints;
	}

	@Override
	protected void track() {
		TrackingHelper.orderYoutPrints();
	}
}
