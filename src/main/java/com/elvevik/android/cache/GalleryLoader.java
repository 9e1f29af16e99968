/*
 * Produces Bitmaps for three gallery image types chosen by the target type string. The two
 * thumbnail kinds come straight from the MediaStore thumbnail store, while originals are looked up
 * through the album DAO and decoded from the photo's file path. For originals, an optional Rect or
 * Point in the handle gives the wanted size, and calculateInSampleSize turns the photo's stored
 * size and that wanted size into a sampling factor and final dimensions. sizeof repeats the same
 * calculation, so its byte estimate matches what decodeFile produces.
 */
package com.elvevik.android.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.provider.MediaStore;
import android.util.Log;

import com.elvevik.android.ApplicationClass;
import com.elvevik.android.commons.Rect;
import com.elvevik.android.commons.Size;
import com.elvevik.android.model.entity.Photo;

import java.io.File;
import java.io.FileInputStream;
import java.util.LinkedList;

/**
 * This class can load thumbnails or originals from the android gallery. 
 */
public class GalleryLoader extends ImageCreator {

	/**
	 * Shared by every loader; each entry names one mTargetType string that create and sizeof
	 * recognise.
	 */
	static LinkedList<Type> sSupportedTypes = new LinkedList<Type>();
	static {
		sSupportedTypes.add(new Type(null, "GALLERY_SMALL_THUMBNAIL"));
		sSupportedTypes.add(new Type(null, "GALLERY_BIG_THUMBNAIL"));
		sSupportedTypes.add(new Type(null, "GALLERY_ORIGINAL"));
	}
	
	@Override
	public Bitmap create() {
		Bitmap b = null;
		
		if (mTargetType.equals("GALLERY_BIG_THUMBNAIL")) {
			b = MediaStore.Images.Thumbnails.getThumbnail(mContext.getContentResolver(), mTargetHandle.mId, MediaStore.Images.Thumbnails.MINI_KIND, null);
		}
		else if (mTargetType.equals("GALLERY_SMALL_THUMBNAIL")) {
			b = MediaStore.Images.Thumbnails.getThumbnail(mContext.getContentResolver(), mTargetHandle.mId, MediaStore.Images.Thumbnails.MICRO_KIND, null);
		}
		else if (mTargetType.equals("GALLERY_ORIGINAL")) {
			Photo photo = null;
			Log.d("decode","get original");
			// Without the DAO no photo can be found, so b stays null and nothing is stored.
			if (ApplicationClass.albumDataDao == null) {
				Log.e("ImageCreator", "Ran out of data!");
			}
			else {
				System.gc();
				photo = ApplicationClass.albumDataDao.getPhotoById(mTargetHandle.mId);
				if (photo != null) {
					int w = 0;
					int h = 0;
					// A Rect gives width and height and a Point gives x and y; any other object,
					// or none, leaves 0x0, which makes decodeFile decode at full size.
					if (mTargetHandle.mAdditional != null) {
						if (mTargetHandle.mAdditional instanceof Rect) {
							Rect r = (Rect)mTargetHandle.mAdditional;
							w = r.getWidth();
							h = r.getHeight();
						}
						else if (mTargetHandle.mAdditional instanceof Point) {
							Point p = (Point)mTargetHandle.mAdditional;
							w = p.x;
							h = p.y;
							Log.d("decode","before decode: " + w + "/" + h);
						}
					}
					
					b = decodeFile(photo, w, h);
				}
			}
		}

		// Only a non-null result is stored, so a failed load leaves earlier mResult and target
		// bitmap values in place.
		if (b != null) {
			mResult = b;
			if (mTarget != null) {
				mTarget.mBitmap = b;
			}
		}
		
		return b;
	}
	
	public Bitmap decodeFile(Photo p, int WIDTH, int HEIGTH) {
		Bitmap result = null;
		FileInputStream fs = null;
	    try {
	    	File f = new File(p.fileSystemLocation);
	    	
	        BitmapFactory.Options o2 = null;
	        if (WIDTH > 0 && HEIGTH > 0) {
	        	o2 = new BitmapFactory.Options();
		        fs = new FileInputStream(f);
		        
		        Size s = new Size(WIDTH,HEIGTH);
		         
		        // s is updated to the size the sampled bitmap will have
		        int inSampleSize = 1;
		        inSampleSize = calculateInSampleSize(p.getSize(), s);

		        o2.inSampleSize = inSampleSize;
		        o2.inJustDecodeBounds=false;
		    	
		        // The first stream is closed before any byte is read; the decode below reads from
		        // a fresh stream on the same file.
		        fs.close();
		        
		    	fs = new FileInputStream(f);
		    	Log.i("ImageCache", "Wanted size:" + WIDTH + "x" + HEIGTH);
		    	System.gc();
		    	o2.inTempStorage = new byte[16384];
		    	o2.inPurgeable = true;
		        Bitmap b = BitmapFactory.decodeStream(fs,null,o2);
		    		        
		        // Scaling pins the bitmap to exactly the dimensions written into s, whatever size
		        // the sampled decode produced.
		        b = Bitmap.createScaledBitmap(b, s.getWidth(), s.getHeight(), true);
		        Log.i("ImageCache", "Actual size:" + b.getWidth() + "x" + b.getHeight());
		        
		        result = b;
		        
	        	fs.close();
	        	fs = null;
	        }
	        else {
	        	Log.e("ImageCache", "Decoding full size");
	        	// with no size asked for, the photo keeps its own
	        	result = BitmapFactory.decodeFile(f.getAbsolutePath());
	        	Log.i("ImageCache", "Actual size:" + result.getWidth() + "x" + result.getHeight());
	        }
	    } catch (Exception e) {
	    	// Any exception, including a null decode result reaching createScaledBitmap or
	    	// getWidth, ends as a logged error and a null return.
	    	Log.e("GalleryLoader", "Could not decode " + p.fileSystemLocation, e);
	    	result = null;
	    } finally {
	    	// Only a still-open stream reaches here: the normal path sets fs to null after closing
	    	// it, and the full-size path never opens one.
	    	if (fs != null) {
	    		try {
	    			fs.close();
	    		} catch (java.io.IOException e) {
	    		}
	    	}
	    }
	    return result;
	}

	/**
	 * Largest power of two not above in; for example, 6 gives 2^floor(2.58) = 4.
	 */
	public static int roundToPow2(int in) {
		return (int)Math.pow(2.0, Math.floor(Math.log(in) / Math.log(2.0)));
	}

	/**
	 * Returns the smaller of the rounded height and width ratios, at least 1, and overwrites
	 * wantedSize with the photo size times 1/inSampleSize. For a 4000x3000 photo and a 1000x1000
	 * request the ratios are 3 and 4, so 3 is returned and wantedSize becomes 1333x1000, keeping
	 * the photo's aspect.
	 */
	public int calculateInSampleSize(Size s, Size wantedSize){
		if (  wantedSize.getWidth() == 0
			|| wantedSize.getHeight() == 0) {
			// A zero in the request, with a photo larger than 1024 on either side, becomes a
			// 1024x1024 bound.
			if (s.getWidth() > 1024 || s.getHeight() > 1024) {
				wantedSize.setWidth(1024);
				wantedSize.setHeight(1024);
			}
		}

		int h = s.getHeight();
		int w = s.getWidth();
		int inSampleSize = 1;
		
		// A photo that already fits keeps a sample factor of 1 and its own size.
		if (h > wantedSize.getHeight() || w > wantedSize.getWidth()) {
			final int heightRatio = Math.round((float)h / (float)wantedSize.getHeight());
			final int widthRatio = Math.round((float)w / (float) wantedSize.getWidth());
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
			if (inSampleSize < 1) {
				inSampleSize = 1;
			}
		}
		
		Log.d("GalleryLoader","SampleSize:" + inSampleSize);
	
		float factor = 1.0f/inSampleSize;

		wantedSize.setWidth((int)(s.getWidth() * factor));
		wantedSize.setHeight((int)(s.getHeight() * factor));
		
		Log.d("GalleryLoader","SampleSize:" + inSampleSize  + ", factor:" + factor + ", " + wantedSize.getWidth() + ":" + wantedSize.getHeight());
		
		return inSampleSize;
	}
	
	/**
	 * Hands out the static list itself, so a caller that modifies it changes it for every loader.
	 */
	public static LinkedList<ImageCreator.Type> getSupportedTypes() {
		return sSupportedTypes;
	}
	
	@Override
	public long sizeof() {
		long size = 0;
		// A photo missing from the DAO gives an estimate of 0.
		Photo p = ApplicationClass.albumDataDao.getPhotoById(mTargetHandle.mId);
		if (p != null) {
			if (mTargetType.equals("GALLERY_BIG_THUMBNAIL")) {
				// Thumbnails get fixed estimates: 800*512*2 = 819200 bytes for the big kind and
				// 200*200 = 40000 for the small kind.
				size = 800 * 512 * 2;
			}
			else if (mTargetType.equals("GALLERY_SMALL_THUMBNAIL")) {
				size = 200 * 200 * 1;
			}
			else if (mTargetType.equals("GALLERY_ORIGINAL")) {
				Size s = new Size(0,0);
				if (mTargetHandle.mAdditional != null) {
					if (mTargetHandle.mAdditional instanceof Rect) {
						Rect r = (Rect)mTargetHandle.mAdditional;
						s.setWidth(r.getWidth());
						s.setHeight(r.getHeight());
					}
					else if (mTargetHandle.mAdditional instanceof Point) {
						Point p2 = (Point)mTargetHandle.mAdditional;
						s.setWidth(p2.x);
						s.setHeight(p2.y);
					}
				}
				
				// This is the same calculation decodeFile uses, so s ends at the decoded
				// dimensions and the estimate is 4 bytes per pixel; for example, 1333x1000 gives
				// 5332000 bytes. ImageBackgroundTask releases a cache reservation by this same
				// value.
				calculateInSampleSize(p.getSize(), s);
				
				size = s.getWidth() * s.getHeight() * 4;
			}
		}
		return size;
	}
	
}
