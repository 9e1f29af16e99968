/*
 * Holds a page's layout width and height together with an ordered list of regions. getArea
 * multiplies the two dimensions. getRegions hands out the live list, so callers who change it
 * change the page.
 */
package com.elvevik.android.commons;

import java.util.ArrayList;

public class AlbumPage {
	
	private ArrayList<AlbumPageRegion> regions = new ArrayList<>();
	private float layoutWidth, layoutHeight;
	
	/**
	 * Leaves both dimensions at 0, so getArea returns 0 until they are set.
	 */
	@SuppressWarnings("unused")
	private AlbumPage() { }
	
	public AlbumPage(float width, float height) {
		this.layoutWidth = width;
		this.layoutHeight = height;
	}
	
	/**
	 * For example, a 200 by 300 layout gives 60000.
	 */
	public float getArea() {
		return this.layoutWidth * this.layoutHeight;
	}
	
	public ArrayList<AlbumPageRegion> getRegions() {
		return regions;
	}
	
	/**
	 * Matches by equals. AlbumPageRegion does not override it, so only that same instance is
	 * removed. An absent region leaves the list unchanged.
	 */
	public void removeRegion(AlbumPageRegion region) {
		this.regions.remove(region);
	}
	
	public void addRegion(AlbumPageRegion region) {
		this.regions.add(region);
	}

	public float getLayoutWidth() {
		return layoutWidth;
	}

	public void setLayoutWidth(float layoutWidth) {
		this.layoutWidth = layoutWidth;
	}

	public float getLayoutHeight() {
		return layoutHeight;
	}

	public void setLayoutHeight(float layoutHeight) {
		this.layoutHeight = layoutHeight;
	}

}
