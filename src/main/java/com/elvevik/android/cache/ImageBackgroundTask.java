package com.elvevik.android.cache;

import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * An asynchronous task that runs an {@link ImageCreator ImageCreator} on a background thread
 * to produce a Bitmap. The result is put into the {@link SimpleCache SimpleCache} together with
 * weak references to the target ImageViews.
 * 
 * <h3>Threading rules</h3>
 * <p>
 * This class must be invoked from the UI thread. The result is handled on the UI thread.
 * </p>
 */
public class ImageBackgroundTask extends AsyncTask<ImageCreator, Void, ImageCreator>{

	/**
	 * The targets.
	 */
	ArrayList<WeakReference<ImageView>> targets = new ArrayList<WeakReference<ImageView>>();
	
	/**
	 * The listener.
	 */
	SimpleCache.Listener mListener = null;
	
	/**
	 * The cache.
	 */
	SimpleCache mCache = null;
	
	/**
	 * The handle.
	 */
	Image.Handle mHandle = null;

	/**
	 * The creator that runs, kept for when it makes no bitmap.
	 */
	ImageCreator mCreator = null;
	
	/**
	 * Instantiates a new image background task.
	 */
	public ImageBackgroundTask() {
	}
	
	/**
	 * Instantiates a new image background task.
	 *
	 * @param target the target
	 * @param l the l
	 * @param cache the cache
	 */
	public ImageBackgroundTask(ImageView target, SimpleCache.Listener l, SimpleCache cache) {
		addReference(target);
		mListener = l;
		mCache = cache;
	}
	
	/**
	 * Instantiates a new image background task.
	 *
	 * @param target the target
	 * @param l the l
	 * @param cache the cache
	 * @param handle the handle
	 */
	public ImageBackgroundTask(ImageView target, SimpleCache.Listener l, SimpleCache cache, Image.Handle handle) {
		addReference(target);
		mListener = l;
		mCache = cache;
		mHandle = handle;
	}
	
	/**
	 * Runs the given {@link ImageCreator ImageCreator} in the background.
	 *
	 * @param params the params
	 * @return the image creator, or null if no bitmap was created
	 */
	@Override
	protected ImageCreator doInBackground(ImageCreator... params) {
		// Only the first creator is run. Extra arguments are ignored.
		ImageCreator creator = mCreator = params[0];
		// Returns null when create() produced no bitmap.
		return creator.create() != null ? creator : null;
	}

	/**
	 * Part of the callback function for the UI thread after invoke.
	 *
	 * @param creator the creator
	 */
	@Override
	protected void onPostExecute(ImageCreator creator) {
		if (isCancelled()) {
			if (creator.mTarget != null) {
				creator.mTarget.onCancel();
			}
			creator = null;
		}

		if (mCache != null) {
			// The result goes into the cache before onFinished is called for this task.
			mCache.put(mHandle, creator != null ? creator.mResult : null, targets);
			mCache.onFinished(this);
		}

		if (creator == null && mCreator.mCache != null) {
			// No bitmap: the reservation is released and the image leaves the creating map.
			mCreator.mCache.releaseReservedMemory(mCreator.sizeof());
			mCreator.mCache.mCreatingImages.remove(mCreator.mTarget);
			mCreator.mTarget.onCancel();
		}
		
		if (creator != null && creator.mCache != null) {
			// Releases the amount sizeof() reports, so sizeof must give the same value as when the
			// memory was reserved.
			creator.mCache.releaseReservedMemory(creator.sizeof());
			creator.mCache.onLoaded(creator.mTarget);
		}
	}
	
	/**
	 * Adds the reference.
	 *
	 * @param v the v
	 */
	public void addReference(ImageView v) {
		// Weak references let the views be collected while the task is still running.
		targets.add(new WeakReference<ImageView>(v));
	}

}
