/*
 * Collects photos into a set, deduplicated by Photo's systemPhotoId, alongside a separately
 * assigned best photo.
 */
package com.elvevik.android.model.entity;

import java.util.HashSet;

public class Burst {

	public HashSet<Photo> photos = null;
	public Photo bestPhoto;
	
	public Burst() {
		photos = new HashSet<Photo>();
	}
	public void addPhoto(Photo photo) {
		photos.add(photo);
	}
}
