/*
 * Keeps decoded bitmaps in memory, keyed by image handle, and schedules background loads for the
 * ones that are missing. load starts an ImageBackgroundTask with a ThumbnailLoader while fewer
 * than MAX_CONCURENT are running, and queues the rest. onFinished frees a slot and starts the
 * newest queued task. put stores a result and pushes its bitmap into each still-live view recorded
 * for it.
 */
package com.elvevik.android.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

import com.elvevik.android.views.CachedImageView;
import com.wuman.utils.LruSoftCache;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

public class SimpleCache {

	public static final int MAX_QUEUE = 10;

	public static final int MAX_CONCURENT = 5;

	public interface Listener {

		public void onLoaded(Bitmap bmp, ImageView target, Image.Handle handle);

	}

	/**
	 * Pending tasks, newest first; it never holds more than MAX_QUEUE.
	 */
	LinkedList<ImageBackgroundTask> mQueue = new LinkedList<ImageBackgroundTask>();

	/**
	 * Handles that have a running task; its size is what MAX_CONCURENT is checked against.
	 */
	HashMap<Image.Handle, ImageBackgroundTask> mLoading = new HashMap<Image.Handle, ImageBackgroundTask>();

	LruSoftCache<Image.Handle, Pair> mCache;

	Context mContext;

	public SimpleCache(Context c, long max_memory) {
		// The memory cache is sized with MAX_QUEUE.
		mCache = new LruSoftCache<Image.Handle, Pair>(MAX_QUEUE);
		mContext = c;
	}

	/**
	 * Couples a cached bitmap with weak references to the views showing it, so the entry does not
	 * keep those views alive.
	 */
	public static class Pair {

		public Image.Handle handle;

		public Bitmap bmp;

		public ArrayList<WeakReference<ImageView>> views;

		public Pair(Image.Handle h, Bitmap b) {
			bmp = b;
			handle = h;
			views = new ArrayList<WeakReference<ImageView>>();
		}

		public Pair(Image.Handle h, Bitmap b, ArrayList<WeakReference<ImageView>> targets) {
			bmp = b;
			handle = h;
			if (targets != null) {
				// The list is cloned, so later changes to the caller's list do not reach this
				// entry.
				views = (ArrayList<WeakReference<ImageView>>) targets.clone();
			}
		}

		public void addReference(ImageView v) {
			views.add(new WeakReference<ImageView>(v));
		}

		/**
		 * Drops only the first live reference to v; cleared references stay in the list.
		 */
		public void removeReference(ImageView v) {
			WeakReference<ImageView> to_remove = null;

			for (WeakReference<ImageView> ref : views) {
				ImageView iv = ref.get();
				if (iv != null && (iv == v)) {
					to_remove = ref;
					break;
				}
			}

			if (to_remove != null) {
				views.remove(to_remove);
			}
		}

		public void updateReferences() {
			for (WeakReference<ImageView> ref : views) {
				ImageView iv = ref.get();
				if (iv == null) {
					continue;
				}

				// cached views only take the bitmap if they still show this handle
				if (iv instanceof CachedImageView) {
					CachedImageView civ = (CachedImageView)iv;
					if (handle.equals(civ.mHandle)) {
						iv.setImageBitmap(bmp);
					}
				} else {
					iv.setImageBitmap(bmp);
				}
			}
		}
	}

	public Bitmap get(Image.Handle h) {
		Pair tmp = mCache.get(mContext, h);
		return (tmp != null) ? tmp.bmp : null;
	}

	/**
	 * With a non-null target the view is recorded on the cached entry; a miss returns null and
	 * records nothing.
	 */
	public Bitmap register(Image.Handle h, ImageView target) {
		Pair tmp = mCache.get(mContext, h);
		Bitmap bmp = null;
		if (tmp != null) {
			if (target != null) {
				tmp.addReference(target);
			}
			bmp = tmp.bmp;
		}
		return bmp;
	}

	public void unregister(Image.Handle h, ImageView target) {
		Pair tmp = mCache.get(mContext, h);
		if (tmp != null) {
			if (target != null) {
				tmp.removeReference(target);
			}
		}
	}

	/**
	 * A null target makes register a pure lookup.
	 */
	public boolean contains(Image.Handle h) {
		return register(h, null) != null;
	}

	public void load(Image.Handle img, ImageView target) {
		Log.i("ImageLoader", "Requesting load of " + img);

		// A load already running for this handle also gets the new target, and no second one starts.
		if (mLoading.containsKey(img)) {
			ImageBackgroundTask t = mLoading.get(img);
			t.addReference(target);
			return;
		}

		ImageBackgroundTask task = new ImageBackgroundTask(target, null, this, img);

		// Example: with 5 tasks running and 10 queued, a new request goes to the front and the
		// oldest queued one is dropped.
		if (mLoading.size() < MAX_CONCURENT) {
			execute(task);
		} else {
			mQueue.addFirst(task);
			if (mQueue.size() > MAX_QUEUE) {
				mQueue.removeLast();
			}
		}
	}

	void execute(ImageBackgroundTask task) {
		ImageCreator creator = new ThumbnailLoader();
		creator.init(mContext, task.mHandle);

		task.execute(creator);
		mLoading.put(task.mHandle, task);
	}

	void onFinished(ImageBackgroundTask task) {
		mLoading.remove(task.mHandle);

		if (!mQueue.isEmpty()) {
			// Taking from the front serves the most recent request first.
			ImageBackgroundTask t = mQueue.removeFirst();
			execute(t);
		}
	}

	public void put(Image.Handle h, Bitmap bmp, ArrayList<WeakReference<ImageView>> targets) {
		synchronized (mCache) {
			// The bitmap reaches the new entry's targets before the entry is stored.
			Pair np = new Pair(h, bmp, targets);
			np.updateReferences();
			mCache.put(h, np);
		}
	}

}
