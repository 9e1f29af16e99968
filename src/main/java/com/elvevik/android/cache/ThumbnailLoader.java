package com.elvevik.android.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.util.Log;
import android.widget.ImageView;

import com.elvevik.android.ApplicationClass;
import com.elvevik.android.commons.Rect;
import com.elvevik.android.commons.Size;
import com.elvevik.android.disk.cache.DiskLruImageCache;
import com.elvevik.android.model.entity.Photo;

import java.io.File;
import java.io.FileInputStream;
import java.util.LinkedList;

/**
 * Builds bitmaps per handle type, checking the disk caches before decoding from the photo file.
 */
public class ThumbnailLoader extends ImageCreator {

	public static final String TAG = "ThumbnailLoader";

	public static final int SPRITE_SIZE = 512;
	/** A sprite sheet holds SPRITE_TILES_PER_ROW x SPRITE_TILES_PER_ROW tiny thumbnails. */
	public static final int SPRITE_TILES_PER_ROW = 5;
	public static final int SPRITE_TILES = SPRITE_TILES_PER_ROW * SPRITE_TILES_PER_ROW;
	public static final int SPRITE_TILE_SIZE = SPRITE_SIZE / SPRITE_TILES_PER_ROW;

	/** The time of the frame a video handle asks for, in milliseconds. */
	public long mFrameTimeMs = 0;

	static LinkedList<Type> sSupportedTypes = new LinkedList<Type>();

	static {
		// images
		sSupportedTypes.add(new Type(null, "IMAGE_THUMBNAIL_TINY"));
		sSupportedTypes.add(new Type(null, "IMAGE_THUMBNAIL_SMALL"));
		sSupportedTypes.add(new Type(null, "IMAGE_THUMBNAIL_BIG"));
		sSupportedTypes.add(new Type(null, "IMAGE_BASE"));
		sSupportedTypes.add(new Type(null, "IMAGE_ORIGINAL"));

		// videos
		sSupportedTypes.add(new Type(null, "VIDEO_THUMBNAIL_TINY"));
		sSupportedTypes.add(new Type(null, "VIDEO_THUMBNAIL_SMALL"));
		sSupportedTypes.add(new Type(null, "VIDEO_THUMBNAIL_BIG"));
		sSupportedTypes.add(new Type(null, "VIDEO_BASE"));
	}

	public static Image.Handle handle(int id, String type) {
		Image.Handle result = new Image.Handle(id, type);
		return result;
	}

	/**
	 * return the region that this handle represents
	 */
	public static Rect getRegion(Image.Handle handle) {
		// Photo ids run through the sheets in order: sheet id / SPRITE_TILES, tile id % SPRITE_TILES.
		int tile = handle.mId % SPRITE_TILES;
		return new Rect((tile % SPRITE_TILES_PER_ROW) * SPRITE_TILE_SIZE, (tile / SPRITE_TILES_PER_ROW) * SPRITE_TILE_SIZE,
				SPRITE_TILE_SIZE, SPRITE_TILE_SIZE);
	}

	public static Drawable drawable(Bitmap bmp, Image.Handle handle) {
		BitmapDrawable d = new BitmapDrawable(bmp);
		Rect rgn = getRegion(handle);
		if (rgn != null) {
			android.graphics.Rect bounds = new android.graphics.Rect(rgn.getOriginX(), rgn.getOriginY(), rgn
					.getRight(), rgn.getBottom());
			d.setBounds(bounds);
		}

		return d;
	}

	public static void initializeForThumbnail(ImageView view, Bitmap bmp, Image.Handle handle) {
		view.setImageDrawable(drawable(bmp, handle));
	}

	public static LinkedList<Type> getSupportedTypes() {
		return sSupportedTypes;
	}

	@Override
	public long sizeof() {
		long result = 0;

		Photo p = ApplicationClass.albumDataDao.getPhotoById(mTargetHandle.mId);
		if (p != null) {
			if (mTargetType.equals("IMAGE_THUMBNAIL_BIG")) {
				Point d = ApplicationClass.getDisplaySize();
				result = (d.x * d.y / 3) * 4;
			} else if (mTargetType.equals("IMAGE_THUMBNAIL_TINY")) {
				result = 100 * 100 * 4;
			} else if (mTargetType.equals("IMAGE_BASE")) {

				Size req = new Size(0, 0);
				if (mTargetHandle.mAdditional != null) {

					if (mTargetHandle.mAdditional instanceof Rect) {
						Rect rect = (Rect)mTargetHandle.mAdditional;
						req.setWidth(rect.getWidth());
						req.setHeight(rect.getHeight());
					} else if (mTargetHandle.mAdditional instanceof Point) {
						Point point = (Point)mTargetHandle.mAdditional;
						req.setWidth(point.x);
						req.setHeight(point.y);
					}
				}

				// adjusts req to the size that will actually be decoded
				calculateInSampleSize(p.getSize(), req);
				result = (req.getWidth() * req.getHeight() * 4);
			} else {
				boolean isVideo = mTargetType.startsWith("VIDEO_");
			}
		}

		return result;
	}

	@Override
	public Bitmap create() {
		Bitmap bmp = null;

		boolean isVideo = mTargetType.startsWith("VIDEO_");

		if (mTargetType.equals("IMAGE_BASE")) {
			bmp = getCachedImageBase(mTargetHandle);
			if (bmp == null) {
				bmp = createImageBase(mTargetHandle);
				if (bmp != null) {
					cacheImage(mTargetHandle, bmp);
				}
			}
		} else if (mTargetType.equals("IMAGE_THUMBNAIL_BIG")) {

			Log.i(TAG, "Loading " + mTargetHandle);

			bmp = getCachedThumbnail(mTargetHandle);
			if (bmp == null) {
				// constraint: memory usage
				Bitmap source = getCachedImageBase(handle(mTargetHandle.mId, "IMAGE_BASE"));
				// Scales from the cached base image when present, otherwise decodes from the file.
				bmp = createThumbnailBig(mTargetHandle, source);

				if (source != null) {
					// The base bitmap is only needed to derive the thumbnail. It is recycled after
					// createThumbnailBig returns.
					source.recycle();
				}

				if (bmp != null) {
					cacheImage(mTargetHandle, bmp);
				}
			}
		} else if (mTargetType.equals("IMAGE_THUMBNAIL_TINY")) {
			bmp = getCachedThumbnail(mTargetHandle);
			if (bmp == null) {
				// bmp is null here, so the tiny thumbnail is always decoded from the file.
				bmp = createThumbnailTiny(mTargetHandle, bmp);
				if (bmp != null) {
					cacheImage(mTargetHandle, bmp);
				}
			}
		} else if (isVideo) {
			// Video frames are not written to either disk cache.
			bmp = createVideoBase(mTargetHandle);
		}

		if (bmp != null) {
			mResult = bmp;
			if (mTarget != null) {
				mTarget.mBitmap = bmp;
			}
		} else {
			Log.e("ImageCreator", "Failed to load " + mTargetHandle);
		}

		return bmp;
	}

	public Bitmap createVideoBase(Image.Handle handle) {
		Bitmap result = null;

		Log.d(TAG, "createVideoBase " + handle);
		String filename = null;

		// The video path comes only from a String in mAdditional. Otherwise the result is null.
		if (handle.mAdditional != null && (handle.mAdditional instanceof String)) {
			filename = (String)handle.mAdditional;
		}

		if (filename != null) {
			try {
				// use system lib to extract frames
				MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
				mediaMetadataRetriever.setDataSource(filename);
				// Grabs the frame at the asked time. Any retriever exception yields null.
				result = mediaMetadataRetriever.getFrameAtTime(mFrameTimeMs * 1000);
			} catch (Exception e) {
			}
		}

		return result;

	}

	public Bitmap createImageBase(Image.Handle handle) {
		Bitmap result = null;
		Log.d(TAG, "createImageBase " + handle);

		Photo photo = ApplicationClass.albumDataDao.getPhotoById(mTargetHandle.mId);

		if (photo != null) {
			int w = 0;
			int h = 0;

			if (handle.mAdditional != null) {
				// A Rect or Point gives the requested size. Anything else leaves 0x0.
				if (mTargetHandle.mAdditional instanceof Rect) {
					Rect rect = (Rect)mTargetHandle.mAdditional;
					w = rect.getWidth();
					h = rect.getHeight();
				} else if (mTargetHandle.mAdditional instanceof Point) {
					Point point = (Point)mTargetHandle.mAdditional;
					w = point.x;
					h = point.y;
				}
			}

			Log.d(TAG, "before decode: " + w + "/" + h);
			result = decodeFile(null, photo, w, h);
		}

		return result;
	}

	public Bitmap createThumbnailTiny(Image.Handle handle, Bitmap src) {
		Photo photo = ApplicationClass.albumDataDao.getPhotoById(mTargetHandle.mId);
		return decodeFile(src, photo, 100, 100);
	}

	public Bitmap createThumbnailBig(Image.Handle handle, Bitmap src) {
		Point p = ApplicationClass.getDisplaySize();

		Photo photo = ApplicationClass.albumDataDao.getPhotoById(mTargetHandle.mId);
		// Full display width, one third of its height.
		return decodeFile(src, photo, p.x, (p.y / 3));
	}

	public Bitmap getCachedThumbnailBig(Image.Handle handle) {
		return null;
	}

	public Bitmap getCachedThumbnail(Image.Handle handle) {
		Bitmap bmp = null;
		DiskLruImageCache cache = ApplicationClass.getThumbnailImageCache();
		if (cache != null) {
			String key = key(handle);
			bmp = cache.getBitmap(key);
		}
		return bmp;
	}

	public Bitmap getCachedImageBase(Image.Handle handle) {
		Bitmap bmp = null;

		DiskLruImageCache cache = ApplicationClass.getThumbnailBigImageCache();
		if (cache != null) {
			// Base images live in a separate disk cache from thumbnails, under the same key
			// scheme.
			String key = key(handle);
			bmp = cache.getBitmap(key);
		}
		return bmp;
	}

	/**
	 * Key is a type letter (t tiny, g other thumbnails), the id, and the Rect size if any.
	 * IMAGE_BASE id 42 with a 300x200 Rect gives "b-42-300-200". A Point size never enters the key.
	 */
	public static String key(Image.Handle handle) {
		String key = "";
		if (handle.mType.startsWith("VIDEO_")) {
			key = "v";
		} else if (handle.mType.endsWith("_BASE")) {
			key = "b";
		} else if (handle.mType.endsWith("_TINY")) {
			key = "t";
		} else {
			key = "g";
		}

		key += "-" + handle.mId;

		if (handle.mAdditional != null && (handle.mAdditional instanceof Rect)) {
			Rect rgn = (Rect)handle.mAdditional;
			key += "-" + rgn.getWidth() + "-" + rgn.getHeight();
		}

		return key;
	}

	public void cacheImage(Image.Handle handle, Bitmap bmp) {
		DiskLruImageCache cache = null;

		// VIDEO_BASE also ends in _BASE and so goes to the base cache.
		if (handle.mType.endsWith("_BASE")) {
			cache = ApplicationClass.getThumbnailBigImageCache();
		} else {
			cache = ApplicationClass.getThumbnailImageCache();
		}

		String key = key(handle);

		if (cache != null) {
			cache.put(key, bmp);
		}
	}

	public Bitmap decodeFile(Bitmap source, Photo p, int w, int h) {
		Bitmap b = null;

		try {
			boolean own_source = false;

			// The file is stored unrotated: a photo turned a quarter is decoded at the swapped
			// size and turned after scaling.
			int degrees = p.getOrientationDegrees();
			Size req = (degrees == 90 || degrees == 270) ? new Size(h, w) : new Size(w, h);

			if (source == null) {
				FileInputStream fs = null;
				File f = new File(p.fileSystemLocation);

				BitmapFactory.Options options = new BitmapFactory.Options();
				fs = new FileInputStream(f);
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(fs, null, options);

				// This call also rewrites req to the sampled size. For example, a 4000x3000
				// photo asked at 1080x640 gets ratios 4 and 5, sample 4, and req 1000x750.
				options.inSampleSize = calculateInSampleSize(new Size(options.outWidth, options.outHeight), req);
				options.inJustDecodeBounds = false;

				fs.close();
				fs = null;
				fs = new FileInputStream(f);

				Log.i(TAG, "Wanted size:" + w + "x" + h);

				options.inTempStorage = new byte[16 * 1024];
				options.inPurgeable = true;

				source = BitmapFactory.decodeStream(fs, null, options);

				fs.close();
				fs = null;
				own_source = true;
			} else {
				// A source from the cache is upright already; it is scaled keeping its aspect.
				calculateInSampleSize(new Size(source.getWidth(), source.getHeight()), req);
				degrees = 0;
			}

			if (source != null) {
				// req now holds the sampled size rather than w x h. The equals check covers
				// createScaledBitmap handing back the source unchanged.
				Bitmap bmp = Bitmap.createScaledBitmap(source, req.getWidth(), req.getHeight(), true);
				if (!bmp.equals(source)) {
					// only recycle bitmaps decoded here, never the caller's
					if (own_source) {
						source.recycle();
					}
					source = bmp;
				}
				if (degrees != 0) {
					Matrix turn = new Matrix();
					turn.postRotate(degrees);
					bmp = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), turn, true);
					// only files decoded here are turned, so source is ours
					if (source != bmp) {
						source.recycle();
					}
					source = bmp;
				}
				Log.i("ImageCache", "Actual size:" + source.getWidth() + "x" + source.getHeight());
			}

			b = source;
		} catch (Exception e) {
		}

		return b;
	}

	public static int roundToPow2(int in) {
		// The largest power of two not above in: 100 gives 2^floor(6.6) = 64.
		return (int)Math.pow(2, Math.floor(Math.log(in) / Math.log(2)));
	}

	/**
	 * Computes the sample size for decoding and updates req to the
	 * resulting sampled dimensions.
	 */
	public int calculateInSampleSize(Size s, Size req) {
		// A missing request dimension (0 or below) bounds each side to 1024. For example,
		// 3000x2000 gives ratios 3 and 2, sample 2, and req 1500x1000.
		if (req.getWidth() <= 0 || req.getHeight() <= 0) {
			req.setWidth(Math.min(1024, s.getWidth()));
			req.setHeight(Math.min(1024, s.getHeight()));
		}

		int inSampleSize = 1;

		final int heightReal = s.getHeight();
		final int widthReal = s.getWidth();

		// An image already within the request keeps sample 1, and req becomes the original size.
		if (heightReal > req.getHeight() || widthReal > req.getWidth()) {

			// Calculate ratios of height and width to requested height and
			// width
			final int heightRatio = Math.round((float)heightReal / (float)req.getHeight());
			final int widthRatio = Math.round((float)widthReal / (float)req.getWidth());

			// Choose the smallest ratio as inSampleSize value, this will
			// guarantee
			// a final image with both dimensions larger than or equal to the
			// requested height and width.
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
			// a side under half its request rounds to 0; no sampling then
			if (inSampleSize < 1) {
				inSampleSize = 1;
			}
		}

		Log.d(TAG, "SampleSize:" + inSampleSize);

		float factor = 1.0f / (float)inSampleSize;
		// Integer truncation: 1001 wide at sample 2 gives 500.
		req.setWidth((int)(s.getWidth() * factor));
		req.setHeight((int)(s.getHeight() * factor));

		Log.d(TAG,
				"SampleSize:" + inSampleSize + ", factor:" + factor + ", " + req.getWidth() + ":"
						+ req.getHeight());
		return inSampleSize;
	}
}
