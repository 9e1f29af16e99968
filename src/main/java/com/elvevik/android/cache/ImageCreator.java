/*
 * Base for classes that build one bitmap. The cache instantiates a registered subclass, calls init
 * with the target container, reserves sizeof() bytes and hands the creator to a background task.
 * The second init binds only a context and handle, leaving mCache untouched and mTarget null. Type
 * is the (source, target) key that creators are registered and looked up under.
 */
package com.elvevik.android.cache;

import android.content.Context;
import android.graphics.Bitmap;

public abstract class ImageCreator {
	
	ImageCache mCache = null;
	Context mContext = null;
	ImageContainer mTarget = null;
	Image.Handle mTargetHandle;
	String mTargetType;
	Bitmap mResult = null;

	public void init(ImageContainer target, ImageCache context, String targetType) {
		mCache = context;
		mContext = context.mContext;
		mTarget = target;
		mTargetType = targetType;
		mTargetHandle = target.mHandle;
	}
	
	public void init(Context context, Image.Handle target){
		mContext = context;
		mTarget = null;
		mTargetType = target.mType;
		mTargetHandle = target;
	}
	
	/**
	 * Returns the type this ImageCreator is targeting to create
	 */
	public String getTargetType() {
		return mTargetType;
	}
	
	public ImageContainer getTarget() {
		return mTarget;
	}
	
	public abstract long sizeof();
	public abstract Bitmap create();
	
	public static final class Type {
		final String mSourceType;
		final String mTargetType;
		Type(String sourceType, String targetType) {
			mSourceType = sourceType;
			mTargetType = targetType;
		}
		@Override
		public int hashCode() {
			// Null parts hash as 0, so (null, null) gives 3317 * 31 = 102827.
			return ((((mSourceType==null?0:mSourceType.hashCode()) + 3317)*31)+(mTargetType==null?0:mTargetType.hashCode()));
		};
		@Override
		public boolean equals(Object obj) {
			boolean result = false;
			if (obj!=null) {
				if (obj==this)
				{
					result = true;
				} 
				else if (obj instanceof Type)
				{
					Type other = (Type) obj;
					// Each part matches when both are null or both are equal strings; null never
					// equals a non-null value.
					result = ((mSourceType!=null && other.mSourceType!=null)?mSourceType.equals(other.mSourceType):(mSourceType==other.mSourceType)) &&
							((mTargetType!=null && other.mTargetType!=null)?mTargetType.equals(other.mTargetType):(mTargetType==other.mTargetType));
				}
			}
			return result;
		}
	}
}
