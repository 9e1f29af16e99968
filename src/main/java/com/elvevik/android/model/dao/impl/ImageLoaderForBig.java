/*
 * Keeps one shared ImageLoader subclass instance, built on first request; getInstance hides the
 * inherited static accessor so calls through this class return this instance.
 */
package com.elvevik.android.model.dao.impl;

import com.nostra13.universalimageloader.core.ImageLoader;

public class ImageLoaderForBig extends ImageLoader {

	// Lazily created singleton with double-checked locking.
	private volatile static ImageLoaderForBig instance;

	public static ImageLoader getInstance() {
		return getInstance_2();
	}

	public static ImageLoaderForBig getInstance_2() {
		if (instance == null) {
			// The lock is ImageLoader.class, the same one ImageLoaderForSmall uses, so the two
			// singletons never build at the same time.
			synchronized (ImageLoader.class) {
				if (instance == null) {
					instance = new ImageLoaderForBig();
				}
			}
		}
		return instance;
	}

}
