/*
 * Keeps decoded bitmaps for image handles under a byte budget and starts their creation. getImage
 * hands out references to an ImageContainer kept in mManagedImages. A container without a bitmap
 * reaches create, which picks a creator class by (null, type), reserves its sizeof() bytes and
 * runs it on an ImageBackgroundTask; requestCreate holds requests back once four are running.
 * onLoaded counts the bitmap's bytes, trims back to the ceiling, puts the image in
 * mLoadedImagePriorities and starts the next queued request. Trimming polls a copy of that queue
 * smallest priority first and lets listeners refuse, forcing refused images only when nothing else
 * is left.
 */
package com.elvevik.android.cache;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.PriorityQueue;

public class ImageCache {

	public static final String TAG = "ImageCache";
	public static final int MAX_MANAGED_IMAGES = 100;
	public static final int MAX_CREATING_IMAGES = 4;
	/**
	 * Ceiling in bytes for the bitmaps counted in mUsedMemory; setMaxCacheMemory ignores negative
	 * values.
	 */
	protected long mMaxCacheMemory = (30 * 1024 * 1024);
	protected long mUsedMemory = 0;
	/**
	 * Bytes promised to creations still running; getFreeBytes subtracts them, so a new reservation
	 * sees the earlier ones.
	 */
	protected long mReservedMemory = 0;
	/**
	 * At zero, the trim floor in trimMemoryCache is exactly the overshoot of mUsedMemory above the
	 * ceiling.
	 */
	public static final long MINIMUM_TRIM_BYTES = (0 * 1024 * 1024);
	protected HashMap<Image.Handle, ImageContainer> mManagedImages = new HashMap<Image.Handle, ImageContainer>();
	/**
	 * Loaded images ordered by ImageContainer.compareTo, with the smallest priority at the head.
	 * The queue does not reorder by itself, so containers leave it before their priority changes
	 * and rejoin afterwards.
	 */
	protected PriorityQueue<ImageContainer> mLoadedImagePriorities = new PriorityQueue<ImageContainer>();
	/**
	 * Images whose creation task has started, keyed by container; onLoaded removes the entry, and
	 * that is what frees a slot for the create queue.
	 */
	protected HashMap<ImageContainer, ImageBackgroundTask> mCreatingImages = new HashMap<ImageContainer, ImageBackgroundTask>();
	/**
	 * Creator class per (source, target) Type; a later registration for the same Type replaces the
	 * earlier one.
	 */
	HashMap<ImageCreator.Type, Class<?>> mCreators = new HashMap<ImageCreator.Type, Class<?>>();
	HashMap<String, HashSet<Class<?>>> mCreatorTargetTypes = new HashMap<String, HashSet<Class<?>>>();
	Context mContext;
	/**
	 * Requests held back by requestCreate; onLoaded polls one of them for each finished load.
	 */
	protected PriorityQueue<ImageContainer> mCreateQueue;
	ActivityManager.MemoryInfo mMemoryInfo = null;
	ActivityManager mActivityManager = null;
	// set while debugMemory trims, whose trim calls debugMemory again
	boolean mTrimmingForLowMemory = false;
		
	public ImageCache(Context context) {
		this(30*1024*1024, context);
	}
	
	public ImageCache(long max_memory, Context context) {
		setMaxCacheMemory(max_memory);		
		mContext = context;
		// The smallest priority value is polled first; equal priorities fall through to compareTo.
		mCreateQueue = new PriorityQueue<ImageContainer>(5, new Comparator<ImageContainer>() {
			@Override
			public int compare(ImageContainer lhs, ImageContainer rhs) {
				int p = lhs.getPriority() - rhs.getPriority();
				if (p==0)
					p = lhs.compareTo(rhs);
				return p;
			}
		});
		mMemoryInfo = new ActivityManager.MemoryInfo();
		mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	}
	
	protected void debugMemory() {
		// Refreshes the shared MemoryInfo and logs the counters. When the system reports low
		// memory it frees 1 MB; the flag stops the trim's own debugMemory call from starting a
		// second trim.
		mActivityManager.getMemoryInfo(mMemoryInfo);
		Log.println(mMemoryInfo.lowMemory?Log.WARN:Log.DEBUG, TAG, "Managed images: "+mManagedImages.size()+" ("+(mUsedMemory/1024)+"/"+(mMaxCacheMemory/1024)+")");
		if (mMemoryInfo.lowMemory && !mTrimmingForLowMemory) {
			mTrimmingForLowMemory = true;
			trimMemoryCache(1024*1024);
			mTrimmingForLowMemory = false;
		}
	}
	
	public void setMaxCacheMemory(long bytes) {
		if (bytes>=0) {
			mMaxCacheMemory = bytes;
			onMaxCacheMemoryChange(bytes);
		}
	}
	
	protected void onMaxCacheMemoryChange(long newBytes) {
		Log.i(TAG, "max cache memory change:"+newBytes+"B");
		// Passes a negative amount, which trimMemoryCache raises to the overshoot: with 40 MB used
		// and a new ceiling of 30 MB it sends -10 MB, which is clamped up to 10 MB.
		if (mUsedMemory>newBytes) {
			trimMemoryCache(newBytes-mUsedMemory);
		}
	}
	
	public long getMaxCacheMemory() {
		return mMaxCacheMemory;
	}
	
	public long getUsedMemory() {
		return mUsedMemory;
	}
	
	/**
	 * Negative once reservations and loaded bytes together exceed the ceiling; reserveMemory
	 * treats that as the amount to free.
	 */
	public long getFreeBytes() {
		return mMaxCacheMemory - mUsedMemory - mReservedMemory;
	}

	/**
	 * The reservation is added even when trimming fails, and the caller releases it. Returns false
	 * when the shortfall could not be freed. Negative sizes are ignored and return true.
	 */
	public boolean reserveMemory(long bytes, int priority) {
		boolean result = true;
		if (bytes>=0) {
			mReservedMemory += bytes;
			Log.w(TAG, "Reserving for "+(bytes/1024)+"kB ("+(mReservedMemory/1024)+")");
			// free already counts every reservation; below 0 it is the shortfall
			long free = getFreeBytes();
			if (free<0) {
				// Example: ceiling 30 MB, 28 MB used, nothing else reserved, and 4 MB reserved
				// here gives free of -2 MB, so 2 MB is trimmed from images below the given
				// priority.
				result = trimMemoryCache(-free, priority);
			}
		}
		return result;
	}
	
	/**
	 * Subtracts the given size; the total is clamped at zero, so releasing more than was reserved
	 * leaves no negative reservation to inflate getFreeBytes.
	 */
	public void releaseReservedMemory(long bytes) {
		mReservedMemory -= bytes;
		Log.w(TAG, "Releasing reserved memory for "+(bytes/1024)+"kB ("+(mReservedMemory/1024)+")");
		if (mReservedMemory<0)
			mReservedMemory = 0;
	}	
	
	public boolean trimMemoryCache(long bytes) {
		// Integer.MAX_VALUE as the limit makes every image with a lower priority eligible.
		return trimMemoryCache(bytes, Integer.MAX_VALUE);
	}
	
	public boolean trimMemoryCache(long bytes, int priority) {
		// Raises the request to at least the current overshoot, then caps it at the loaded total.
		// Example: 35 MB used, 30 MB ceiling; asking for 1 MB becomes 5 MB, and asking for 50 MB
		// becomes 35 MB.
		if (bytes<mUsedMemory-(mMaxCacheMemory-MINIMUM_TRIM_BYTES))
			bytes = mUsedMemory-(mMaxCacheMemory-MINIMUM_TRIM_BYTES);
		int count = 0;
		long start = mUsedMemory;
		if (bytes>mUsedMemory) {
			bytes = mUsedMemory;
		}
		Log.w(TAG, "Trimming for "+(bytes/1024)+"kB");
		// Dequeue all images to trim and store the ones needing reprocessing
		PriorityQueue<ImageContainer> heap = new PriorityQueue<ImageContainer>(mLoadedImagePriorities);
		LinkedList<ImageContainer> skipped = new LinkedList<ImageContainer>();
		while (bytes>0) {
			if (heap.size()>0) {
				ImageContainer img = heap.poll();
				// The first image at or above the limit ends the loop, and images refused earlier
				// are then kept rather than forced.
				if (img.getPriority()<priority) {
					if (img.onUnloaded(false)) {
						// The size is taken before freeImage, which drops the bitmap and would
						// make it 0.
						bytes -= img.getSizeInBytes();
						Log.w(TAG, "Trimming for "+img.getSizeInBytes()+"bytes ("+img.getPriority()+")");
						freeImage(img);
						count++;					
					} else {
						Log.w(TAG, "Skipping image removal "+img+", listener denied us.");
						skipped.add(img);					
					}
				} else {
					// Remaining images have equal or higher priority
					break;
				}
			} else if (skipped.size()>0) {
				// Only reached once every candidate in the copy has been polled: refused images
				// are freed anyway, in the order they were refused, and the listeners are told it
				// is forced.
				ImageContainer img = skipped.poll();				
				img.onUnloaded(true);
				Log.e(TAG, "Trimming forced for "+img.getSizeInBytes()+"bytes ("+img.getPriority()+")");
				bytes -= img.getSizeInBytes();
				freeImage(img);
				count++;
			} else {
				// Couldn't free enough memory
				break;
			}
		}
		Log.d(TAG, "Trimmed "+count+" pictures ("+((start-mUsedMemory)/1024)+"kB)");
		debugMemory();
		// True when the requested amount was freed, including when it was zero or less after
		// clamping.
		return bytes<=0;
	}
	
	void freeImage(ImageContainer img) {
		// Read before recycling, since the size comes from the bitmap. The handle leaves
		// mManagedImages only when the image was in the loaded queue, so without that entry the
		// container stays managed.
		int size = img.getSizeInBytes();
		if (img.mBitmap!=null) {
			img.mBitmap.recycle();
			img.mBitmap = null;
		} else {
			Log.e(TAG, "freeImage:bitmap should not be null");
		}
		mUsedMemory -= size;
		boolean removed = removeFromLoaded(img); 
		if (!removed) {					
			Log.e(TAG, "Image is not contained in our Loaded image list!");
		} else {
 			mManagedImages.remove(img.getHandle());
		}		 	
	}
	
	public void registerImageCreator(Class<?> creator) {
		try {
			// getSupportedTypes is invoked with a null receiver, so it must be a public static
			// method. A missing method, a result other than a LinkedList, or any exception
			// registers nothing, and entries that are not ImageCreator.Type are passed over.
			Method method = creator.getMethod("getSupportedTypes");
			Object result = method.invoke(null);
			if (result instanceof LinkedList<?>) {
				LinkedList<?> supported = (LinkedList<?>) result;
				for(Object t:supported) {
					if (t instanceof ImageCreator.Type)
						registerImageCreatorForType(creator, (ImageCreator.Type) t);
				}
			}
		} catch (Exception e) {
		}
	}
	
	public boolean containsImageCreatorForType(ImageCreator.Type t) {
		return mCreators.containsKey(t);
	}
	
	public Class<?> getImageCreatorForType(ImageCreator.Type t) {
		return mCreators.get(t);
	}
	
	/**
	 * Records the creator in the set for its target type and maps the full Type to it; returns the
	 * creator previously mapped to that Type, or null.
	 */
	public Class<?> registerImageCreatorForType(Class<?> creator, ImageCreator.Type t) {
		if (!mCreatorTargetTypes.containsKey(t.mTargetType))
			mCreatorTargetTypes.put(t.mTargetType, new HashSet<Class<?>>(1));
		HashSet<Class<?>> creators = mCreatorTargetTypes.get(t.mTargetType);
		if (!creators.contains(creator))
			creators.add(creator);
		return mCreators.put(t, creator);
	}
	
	public void trimImages(int num) {
		int count = 0;
		// Dequeue all images to trim and store the ones needing reprocessing
		PriorityQueue<ImageContainer> heap = new PriorityQueue<ImageContainer>(mLoadedImagePriorities);
		LinkedList<ImageContainer> skipped = new LinkedList<ImageContainer>();
		while (num>0) {
			if (heap.size()>0) {
				ImageContainer img = heap.poll();
				// Every polled image counts, refused or not, so with num 1 and a refusing first
				// image the loop ends without freeing anything. Forced frees happen only when the
				// queue runs out while num is still above zero.
				num--;
				if (img.onUnloaded(false)) {
					freeImage(img);
					Log.w(TAG, "Trimming for "+img.getSizeInBytes()+"bytes ("+img.getPriority()+")");
					count++;					
				} else {
					Log.w(TAG, "Skipping image removal "+img+", listener denied us.");
					skipped.add(img);					
				}
			} else if (skipped.size()>0) {
				ImageContainer img = skipped.poll();
				img.onUnloaded(true);
				Log.e(TAG, "Trimming forced for "+img.getSizeInBytes()+"bytes ("+img.getPriority()+")");
				freeImage(img);
				count++;
			} else {
				break;
			}
		}
		debugMemory();
		Log.d(TAG, "Trimmed "+count+" pictures ");
	}
	
	/**
	 * Only images without a parent look up a creator, keyed by (null, type). A missing creator or
	 * a failed instantiation cancels the image. A failed reservation does neither: it is released,
	 * and the image is simply not created.
	 */
	void create(ImageContainer image) {
		if (image.getBitmap()==null) {
			// With 101 or more managed containers, one loaded image is trimmed first.
			if (mManagedImages.size()>MAX_MANAGED_IMAGES) {
				trimImages(1);
			}
			if (!mCreatingImages.containsKey(image)) {				
				ImageCreator creator = null;
				Class<?> creator_class = null;
				if (image.mParent==null) {
					ImageCreator.Type type = new ImageCreator.Type(null, image.mType);
					if (mCreators.containsKey(type))
						creator_class = mCreators.get(type);
				}
				if (creator_class!=null) {
					try {
						creator = (ImageCreator) creator_class.newInstance();
						creator.init(image, this, image.mType);
					} catch (Exception e) {
						image.onCancel();
						return;
					} 																	
				}
				Log.i(TAG, "Creating image with priority "+image.getPriority());
				if (creator!=null) {
					long size = creator.sizeof();
					// Reserves the creator's estimate with the widest priority limit, so any
					// loaded image below Integer.MAX_VALUE may be trimmed to make room.
					if (!reserveMemory(size, Integer.MAX_VALUE)) {
						// No room for lower priority images
						Log.i(TAG, "Skipping creation of image: no room for low priority");
						releaseReservedMemory(size);
					} else {
						ImageBackgroundTask task = new ImageBackgroundTask();
						mCreatingImages.put(image, task);
						// An image being created is kept out of the loaded queue, so trimming
						// cannot pick it.
						boolean add = removeFromLoaded(image);
						if (add)
							Log.e(TAG, "Wierd: should not have been loaded (CREATE)"+image);
						image.mLastAccess = System.currentTimeMillis();
						task.execute(creator);
					}
				} else {
					image.onCancel();
				}
			} else {
				// Already creating, update last access
				boolean add = removeFromLoaded(image);
				image.mLastAccess = System.currentTimeMillis();
				if (add)
					addToLoaded(image);
			}

		}		
	}
	
	public void requestCreate(ImageContainer image) {
		// Below four running creations the request starts at once. Otherwise it waits in the
		// create queue, and the contains checks make a repeated request a no-op.
		if (mCreatingImages.size()<MAX_CREATING_IMAGES) {
			create(image);
		} else {
			if (!mCreatingImages.containsKey(image) && !mCreateQueue.contains(image)) {
				mCreateQueue.add(image);
			}
		}
	}
	
	public boolean hasCreator(String targetType) {
		return hasCreator(null, targetType);
	}
	
	public boolean hasCreator(String sourceType, String targetType) {
		// Looks up the exact (source, target) pair; a null source matches only creators registered
		// with a null source.
		Class creator = mCreators.get(new ImageCreator.Type(sourceType, targetType));
		return creator!=null;
	}
		
	protected ImageContainer createImage(Image.Handle img) {
		return createImage(img, null);
	}
	
	protected ImageContainer createImage(Image.Handle img, Object additional) {
		ImageContainer result = new ImageContainer(img.mId, img.mType, this, additional);
		// The map key is the caller's handle, while the container builds its own Handle from the
		// same id, type and additional object.
		mManagedImages.put(img, result);
		debugMemory();
		return result;
	}

	public Image getImage(String type, int id) {
		return getImage(new Image.Handle(id, type, null));
	};

	public Image getImage(String type, int id, Object additional) {
		return getImage(new Image.Handle(id, type, additional));
	};

	public Image getImage(Image.Handle img) {
		Image reference = null;
		// Each call adds a new Image reference to the container, which can change its priority.
		// Null is returned when the handle is unmanaged and no creator with a null source exists
		// for its type.
		if (mManagedImages.containsKey(img)) {
			Log.d(TAG, "image contained: "+img.toString());
			ImageContainer result = mManagedImages.get(img);
			reference = result.getReference();
		} else if (hasCreator(img.mType)) {
			Log.d(TAG, "creating image: "+img.toString());
			reference = createImage(img, img.mAdditional).getReference();
		}
		return reference;
	}

	boolean removeFromLoaded(ImageContainer c) {
		boolean removed = false;
		if (mLoadedImagePriorities!=null)
			removed = mLoadedImagePriorities.remove(c);
		return removed;
	}
	
	void addToLoaded(ImageContainer c) {
		mLoadedImagePriorities.add(c);
	}
	
	public void onLoaded(ImageContainer img) {
		if (img==null) {
			Log.e(TAG, "No image loaded");
		} else {
			if (img.getBitmap()==null) {
				Log.e(TAG, "No bitmap loaded");
			} else {
				Log.d(TAG, "Loaded "+img.mHandle+" of size "+img.getBitmap().getWidth()+"x"+img.getBitmap().getHeight()+","+(img.getSizeInBytes()/1024)+"kB");
			}
			Log.i(TAG, "Loaded image "+img);
			// Bytes are counted and trimmed before the image enters the loaded queue, so the
			// overshoot it causes cannot be paid for by freeing this image itself.
			mUsedMemory += img.getSizeInBytes();
			debugMemory();
			if (mUsedMemory>mMaxCacheMemory)
				trimMemoryCache(mUsedMemory-mMaxCacheMemory);
			boolean removed = removeFromLoaded(img);
			if (removed)
				Log.e(TAG, "Wierd: Image should not have been loaded"+img);
			img.mLastAccess = System.currentTimeMillis();
			addToLoaded(img);
			// Leaving mCreatingImages frees a slot; only one queued request is started per
			// finished load.
			mCreatingImages.remove(img);
			mCreateQueue.remove(img);
			if (mCreatingImages.size()<MAX_CREATING_IMAGES) {
				Log.w(TAG, "Creating enqueued image");
				ImageContainer nimg = mCreateQueue.poll();
				if (nimg!=null)
					create(nimg);
			}
			// Listeners are told last, after the image is in the loaded queue and the next
			// creation has started.
			img.onLoaded();
		}
	}

}
