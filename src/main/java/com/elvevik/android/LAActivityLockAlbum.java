package com.elvevik.android;

import com.elvevik.android.tracking.TrackingHelper;

/**
 * Offers to lock the album away from others.
 */
public class LAActivityLockAlbum extends LAActivityLanding {

	@Override
	protected int getLayout() {
		return R.layout.laa_lock_album;
	}

	@Override
	protected int getTitleText() {
		return R.string.ea_loock_album;
	}

	@Override
	protected void track() {
		TrackingHelper.buyPrivatePackage();
	}
}
