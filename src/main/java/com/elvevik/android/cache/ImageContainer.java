/*
 * Holds one image's bitmap together with the Image references handed out for it and the listeners
 * waiting on it. The priority is read from the first reference in the TreeSet, or is 0 without
 * references. Every method that changes the references first takes the container out of the
 * cache's loaded queue and puts it back only when a bitmap exists. Listener callbacks run with a
 * flag set, so unregisterListener defers removals until the loop ends.
 */
package com.elvevik.android.cache;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeSet;

public class ImageContainer implements Comparable<ImageContainer> {
	
	public static final String TAG = "ImageContainer";
	ImageCache mCache;
	final Image.Handle mHandle;
	int mId;
	String mType;
	ImageContainer mParent;
	Bitmap mBitmap;
	boolean mListenerIterating = false;
	Object mAdditional = null;
	ArrayList<Image.Listener> mListenersToRemove = new ArrayList<Image.Listener>(); 
	ArrayList<Image.Listener> listeners = new ArrayList<Image.Listener>();
	HashMap<String, ImageContainer> mVariations = new HashMap<String, ImageContainer>();
	TreeSet<Image> mReferences = new TreeSet<Image>();
	long mLastAccess = 0;

	ImageContainer(int id, String type, ImageCache owner, Object additional) {
		mCache = owner;
		mHandle = new Image.Handle(id, type, additional);
		mId = id;
		mType = type;
		mAdditional = additional;
	}

	public int getSizeInBytes() {
		// Row bytes times height: 100 rows of 400 bytes give 40000; 0 without a bitmap.
		return (mBitmap!=null?mBitmap.getRowBytes()*mBitmap.getHeight():0);  
	}
	
	public ImageContainer getVariation(String type) {
		// Compares by reference, so only the same String object as mType returns this container;
		// any other string goes to mVariations.
		if (type==mType)
			return this;
		return mVariations.get(type);
	}
	
	public Bitmap getBitmap() {
		return mBitmap;
	}
	
	public Bitmap getVariationBitmap(String type) {
		Bitmap result = null;
		
		ImageContainer holder = getVariation(type);
		if (holder!=null) {
			result = holder.getBitmap();
		}
		return result;
	}

	public void createBitmap(Image.Listener listener) {
		Bitmap b = getBitmap();		
		// Registered before creation so the listener gets the later onLoaded or onCancel; when a
		// bitmap is already present, only this listener is told at once.
		registerListener(listener);
		if (b==null) {
			mCache.create(this);
		} else {
			if (listener!=null)
				listener.onLoaded(this, mType);
		}
	}

	public void requestBitmapCreation(Image.Listener listener) {
		Bitmap b = getBitmap();		
		registerListener(listener);
		if (b==null) {
			// Goes through requestCreate, which may queue the request instead of starting it.
			mCache.requestCreate(this);
		} else {
			if (listener!=null)
				listener.onLoaded(this, mType);
		}
	}
	
	public void createVariationBitmap(Image.Listener listener) {
	}

	public void registerListener(Image.Listener listener) {
		if (listener!=null) {
			if (!listeners.contains(listener))
				listeners.add(listener);
		}
	}

	public void unregisterListener(Image.Listener listener) {
		if (listener!=null) {
			// Removing while a notifier loops over the list would break the iteration, so the
			// listener is parked in mListenersToRemove.
			if (mListenerIterating)
				mListenersToRemove.add(listener);
			else
				listeners.remove(listener);
		}
	}
		
	void onCancel() {
		mListenerIterating = true;
		for(Image.Listener l: listeners) {
			l.onCancel(this, mType);
		}
		if (mListenersToRemove.size()>0) {
			listeners.removeAll(mListenersToRemove);
			mListenersToRemove.clear();
		}
		mListenerIterating = false;
	}
	
	void onLoaded() {
		mListenerIterating = true;
		for(Image.Listener l: listeners) {
			l.onLoaded(this, mType);
		}
		if (mListenersToRemove.size()>0) {
			listeners.removeAll(mListenersToRemove);
			mListenersToRemove.clear();
		}
		mListenerIterating = false;
	}
	
	boolean onUnloaded(boolean forced) {
		boolean result = true;
		mListenerIterating = true;
		// Every listener is asked even after one refuses; a single refusal makes the result false.
		for(Image.Listener l: listeners) {
			if (!l.onUnloaded(this, mType, forced))
				result = false;
		}
		if (mListenersToRemove.size()>0) {
			listeners.removeAll(mListenersToRemove);
			mListenersToRemove.clear();
		}
		mListenerIterating = false;
		return result;
	}
	
	void onNoGeneratorError() {
		mListenerIterating = true;
		for(Image.Listener l: listeners) {
			l.onNoGeneratorError(this, mType);
		}
		if (mListenersToRemove.size()>0) {
			listeners.removeAll(mListenersToRemove);
			mListenersToRemove.clear();
		}
		mListenerIterating = false;
	}
	
	private void onPriorityChange(int previous) {
		mListenerIterating = true;
		for(Image.Listener l: listeners) {
			l.onPriorityChange(this, mType, previous);
		}
		if (mListenersToRemove.size()>0) {
			listeners.removeAll(mListenersToRemove);
			mListenersToRemove.clear();
		}
		mListenerIterating = false;
	}
	
	@Override
	public int hashCode() {
		return mHandle.hashCode();
	}
	
	@Override
	public boolean equals(Object obj) {
		boolean same = false;
		if (obj!=null)
		{
			if (obj==this)
			{
				same = true;
			} 
			else if (obj instanceof ImageContainer)
			{
				ImageContainer img = (ImageContainer) obj;
				same = img.mHandle.equals(mHandle);
			}
		}
		return same;
	}
	
	public void freeReference(Image image) {
		int high = getPriority();
		// Leaves the loaded queue before the reference set changes, since the queue orders by
		// priority and does not re-sort; it rejoins only with a bitmap loaded.
		mCache.removeFromLoaded(this);
		mReferences.remove(image);
		if (mBitmap!=null) {
			mCache.addToLoaded(this);
		}
		if (high!=getPriority())
			onPriorityChange(high);
	}

	public Image getReference() {
		int high = getPriority();
		Image result = new Image(this);
		mCache.removeFromLoaded(this);
		mReferences.add(result);
		mLastAccess = System.currentTimeMillis();
		if (mBitmap!=null) {
			mCache.addToLoaded(this);
		}
		if (high!=getPriority())
			onPriorityChange(high);
		return result;
	}
	
	public int getPriority() {
		// 0 without references; otherwise the mPriority of the first reference in the set's order.
		return mReferences.size()==0?0:mReferences.first().mPriority;
	}

	@Override
	public int compareTo(ImageContainer other) {
		// Priority only; mLastAccess plays no part in the order.
		return getPriority() - other.getPriority();
	};

	public Image.Handle getHandle() {
		return mHandle;
	}
	
	@Override
	public String toString() {
		return "ImageContainer("+mId+","+mType+","+getPriority()+","+mLastAccess+")";
	}
	
	public void requestPriorityChange(Image image, int p) {
		int high = getPriority();
		// The reference leaves the set before its priority is written and rejoins after it, so the
		// sorted set places it by the new value.
		mCache.removeFromLoaded(this);
		mReferences.remove(image);
		image.mPriority = p;
		mReferences.add(image);
		if (mBitmap!=null) {
			mCache.addToLoaded(this);
		}
		if (high!=getPriority())
			onPriorityChange(high);
	}
}
