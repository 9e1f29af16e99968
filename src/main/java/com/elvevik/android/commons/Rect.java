/*
 * Integer rectangle stored as an origin Point plus a Size. Right and bottom edges are derived by
 * adding width and height to the origin. Setters change those objects in place.
 */
package com.elvevik.android.commons;

import android.graphics.Point;

public class Rect {
	private Point origin;
	private Size size;

	@Override
	public String toString() {
		// For origin (10,20) and size 30x40 this prints "Rect: o(10,20), e(40,60)".
		return "Rect: o(" + this.origin.x + "," + this.origin.y +
				"), e(" + (this.origin.x + size.getWidth()) + "," 
				+ (this.origin.y + size.getHeight()) + ")";
	}

	public Rect() {
		this.origin = new Point();
		this.size = new Size();
	}

	/**
	 * Keeps the given Point and Size objects themselves. Later setter calls therefore also change
	 * them for anyone else holding them.
	 */
	public Rect(Point origin, Size size) {
		this.origin = origin;
		this.size = size;
	}

	public Rect(Point origin, int width, int height) {
		this.size = new Size(width, height);
		this.origin = origin;
	}
	
	public Rect(int originX, int originY, int width, int height) {
		this.size = new Size(width, height);
		this.origin = new Point(originX, originY);
	}

	public int getOriginX() {
		return origin.x;
	}

	public int getOriginY() {
		return origin.y;
	}

	public int getWidth() {
		return size.getWidth();
	}

	public int getHeight() {
		return size.getHeight();
	}

	/**
	 * For example, originX 10 with width 30 gives 40.
	 */
	public int getRight() {
		return origin.x + size.getWidth();
	}

	public int getBottom() {
		return origin.y + size.getHeight();
	}

	public void setOriginX(int originX) {
		this.origin.x = originX;
	}

	public void setOriginY(int originY) {
		this.origin.y = originY;
	}

	public void setWidth(int w) {
		this.size.setWidth(w);
	}

	public void setHeight(int h) {
		this.size.setHeight(h);
	}

}
