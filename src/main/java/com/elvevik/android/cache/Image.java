/*
 * Image is one reference to an ImageContainer that carries its own priority and a copy of the
 * container's Handle. Most methods forward to the container, which does the loading, listener
 * handling, priority changes and freeing. Handle is the lookup key; its equality combines the id,
 * the type and the optional additional object, and its hashCode is built from the same three
 * fields. Listener lists the callbacks a container target receives, and SimpleListener supplies
 * empty defaults to extend.
 */
package com.elvevik.android.cache;

import android.graphics.Bitmap;

public class Image implements Comparable<Image> {

	/**
	 * This class is used for the lookup key.
	 */
	public static final class Handle {
		/**
		 * The fields are final, so a handle's id, type and additional reference never change, but
		 * the additional object itself can still be modified, which would change the hash of a
		 * handle already used as a key.
		 */
		final int mId;
		final String mType;
		
		/**
		 * Separates variants of one id and type: a handle carrying a Point(100,100) and one
		 * carrying null are different keys.
		 */
		final Object mAdditional;
		
		/**
		 * Constructor. 
		 *
		 * @param id the id
		 * @param type the type
		 */
		public Handle(int id, String type) {
			mId = id;
			mType = type;
			mAdditional = null;
		}
		
		/**
		 * The copy shares the same additional object rather than cloning it.
		 */
		public Handle(Handle b) {
			mId = b.mId;
			mType = b.mType;
			mAdditional = b.mAdditional;
		}
		
		/**
		 * Instantiates a new handle.
		 *
		 * @param id the id
		 * @param type the type
		 * @param add the additional object
		 */
		public Handle(int id, String type, Object add) {
			mId = id;
			mType = type;
			mAdditional = add;
		}
		
		@Override
		public int hashCode() {
			// The constants 17 and 31 fold the three fields in order, with null counting as 0;
			// these are the fields equals compares, so equal handles hash alike.
			int hash = 17;
			hash = hash * 31 + (mId);
			hash = hash * 31 + (mType == null ? 0 : mType.hashCode());
			hash = hash * 31 + (mAdditional != null ? mAdditional.hashCode() : 0);
			return hash;
		}
		
		@Override
		public boolean equals(Object obj) {
			boolean result = false;
			if (obj != null) {
				if (obj == this) {
					result = true;
				}
				else if (obj instanceof Handle){
					Handle h = (Handle)obj;
					if (h.mId == mId) {
						// Types match when both are non-null and equal; in the else branch at
						// least one is null, so == succeeds only when both are null.
						if (  (mType != null && h.mType != null)) {
							if (mType.equals(h.mType)) {
								// Additional objects follow the same rule: they are compared with
								// equals when both are present, and otherwise both must be null.
								if (mAdditional != null && h.mAdditional != null) {
									result = mAdditional.equals(h.mAdditional);
								}
								else {
									result = mAdditional == h.mAdditional;
								}
							}
						}
						else {
							if (mType == h.mType) {
								if (mAdditional != null && h.mAdditional != null) {
									result = mAdditional.equals(h.mAdditional);
								}
								else {
									result = mAdditional == h.mAdditional;
								}
							}
						}
					}
				}
			}
			return result;
		}
				
		@Override
		public String toString() {
			// Leaves out mAdditional, so two different handles can print alike.
			return "H(" + mId + "," + mType + ")";
		}
	}
	
	protected static int num_created = 0;
	
	/**
	 * Following the field comment, a higher number is more important: PRIORITY_ACTIVE ranks above
	 * PRIORITY_BACKGROUND, which ranks above PRIORITY_NONE.
	 */
	public static final int PRIORITY_MAX = Integer.MAX_VALUE;
	public static final int PRIORITY_ACTIVE = 100000;
	public static final int PRIORITY_BACKGROUND = 10000;
	public static final int PRIORITY_NONE = 0;
	
	/**
	 * Returns the shared counter and then increments it, so successive calls give 0, 1, 2 and so
	 * on.
	 */
	public static int getDefaultPriority() {
		return num_created++;
	}
	
	int mPriority; // lower priority = less important
	
	ImageContainer mContainer;
	Handle mHandle;
	
	/**
	 * Callbacks a container gives its target; the String argument names the image type involved,
	 * and onPriorityChange also receives the priority from before the change.
	 */
	public static interface Listener {
		public abstract void onLoaded(ImageContainer target, String type);
		public abstract boolean onUnloaded(ImageContainer target, String type, boolean isReplacedByNewContainer);
		public abstract void onCancel(ImageContainer img, String target);
		public abstract void onNoGeneratorError(ImageContainer img, String target);
		public abstract void onPriorityChange(ImageContainer img, String target, int oldPriority);
	}

	
	public static class SimpleListener implements Image.Listener {
		
		public Object additional = null;
		
		public SimpleListener() {
			additional = null;
		}
		public SimpleListener(Object a) {
			additional = a;
		}
		
		@Override
		public void onLoaded(ImageContainer target, String type) {}
		
		@Override
		public boolean onUnloaded(ImageContainer target, String type, boolean isReplacedByNewContainer) {
			return true;
		}

		@Override
		public void onCancel(ImageContainer img, String target) {
		}

		@Override
		public void onNoGeneratorError(ImageContainer img, String target) {
		}
		
		@Override
		public void onPriorityChange(ImageContainer img, String target,  int oldPriority) {
		}
	}
	
	/**
	 * New references start at PRIORITY_ACTIVE and take their own Handle copy, so the container and
	 * its handle must both be non-null.
	 */
	Image(ImageContainer container) {
		mPriority = PRIORITY_ACTIVE;
		mContainer = container;
		mHandle = new Handle(mContainer.mHandle);
	}
	
	public Image getVariation(String type) {
		// Returns null only when there is no container; otherwise it asks the container for the
		// variation and returns that variation's reference.
		return mContainer == null ? null : mContainer.getVariation(type).getReference();
	}

	public Bitmap getBitmap() {
		return mContainer == null ? null : mContainer.getBitmap();
	}

	public Bitmap getVariationBitmap(String type) {
		return mContainer == null ? null : mContainer.getVariationBitmap(type);
	}

	public void createBitmap(Listener listener) {
		mContainer.createBitmap(listener);
	}
	
	public void requestBitmapCreation(Listener listener) {
		mContainer.requestBitmapCreation(listener);
	}
	
	public void createVariationBitmap(Listener listener) {
		mContainer.createVariationBitmap(listener);
	}
	
	public void registerListener(Listener listener) {
		mContainer.registerListener(listener);
	}

	public void unregisterListener(Listener listener) {
		mContainer.unregisterListener(listener);
	}
	
	/**
	 * Does not assign mPriority here; when the value differs, it hands this image and the new
	 * value to the container's requestPriorityChange.
	 */
	public void setPriority(int p) {
		if (mPriority != p) {
			mContainer.requestPriorityChange(this, p);
		}
	}
	
	public void free() {
		mContainer.freeReference(this);
	}
	
	public boolean hasContainer() {
		return mContainer != null;
	}
	
	public ImageContainer getContainer() {
		return mContainer;
	}
	
	public Handle getHandle() {
		return mHandle;
	}

	@Override
	public int compareTo(Image a) {
		// Subtraction orders images ascending by priority, so sorting puts less important images
		// first.
		return mPriority - a.mPriority;
	}
	
}
