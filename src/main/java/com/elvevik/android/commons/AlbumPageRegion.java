/*
 * Pairs a Rect area with the id, file path and position of a photo. The photo's values are read
 * once, when the object is built. The two-argument constructor delegates with position 0.
 */
package com.elvevik.android.commons;

import com.elvevik.android.model.entity.Photo;

public class AlbumPageRegion {
	
	private Rect area;
	private int photoId, photoPosition;
	private String photoFilePath;
	
	public AlbumPageRegion(Rect area, Photo photo) {
		this(area, photo, 0);
	}
	
	/**
	 * photo must not be null, because its fields are read directly.
	 */
	public AlbumPageRegion(Rect area, Photo photo, int photoPosition) {
		this.area = area;
		this.photoId = photo.photoId;
		this.photoFilePath = photo.fileSystemLocation;
		this.photoPosition = photoPosition;
	}
	
	/**
	 * With no photo, photoId and photoPosition stay 0 and photoFilePath stays null.
	 */
	public AlbumPageRegion(Rect area) {
		this.area = area;
	}

	public Rect getArea() {
		return area;
	}

	public void setArea(Rect area) {
		this.area = area;
	}
	
	public int getPhotoId() {
		return photoId;
	}

	public void setPhotoId(int photoId) {
		this.photoId = photoId;
	}

	public void setPhotoPosition(int photoPosition) {
		this.photoPosition = photoPosition;
	}
	
	public int getPhotoPosition() {
		return this.photoPosition;
	}

	public String getPhotoFilePath() {
		return photoFilePath;
	}

	public void setPhotoFilePath(String photoFilePath) {
		this.photoFilePath = photoFilePath;
	}

}
