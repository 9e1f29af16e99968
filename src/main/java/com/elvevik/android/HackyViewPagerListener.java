/*
 * Callbacks a pager sends its host: flings in each direction, a fling past the last page, taps
 * with coordinates, and video start.
 */
package com.elvevik.android;

import com.elvevik.android.model.entity.Photo;

public interface HackyViewPagerListener {
	
	public void onLastPageRightFling();
	public void onRightFling();
	public void onLeftFling();
	
	public void onSingleTap(float x,float y);
	public void onStartPlaying(Photo stopedVideo);
	public void onUpFling();
}
