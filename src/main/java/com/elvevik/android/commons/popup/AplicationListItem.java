package com.elvevik.android.commons.popup;

import android.graphics.drawable.Drawable;

/**
 * One app that can share or edit photos: its label and icon, and the package and activity class
 * that an intent names to reach it.
 */
public class AplicationListItem {

	public String name;
	public Drawable icon;
	/** The app's package name. */
	public String context;
	public String packageClassName;

	public AplicationListItem(String name, Drawable icon, String context, String packageClassName) {
		this.name = name;
		this.icon = icon;
		this.context = context;
		this.packageClassName = packageClassName;
	}

	@Override
	public String toString() {
		return name;
	}
}
