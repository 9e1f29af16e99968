package com.elvevik.android.thumbnails;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.elvevik.android.ApplicationClass;
import com.elvevik.android.cache.Image;
import com.elvevik.android.cache.ThumbnailLoader;
import com.elvevik.android.commons.Rect;
import com.elvevik.android.disk.cache.DiskLruImageCache;
import com.elvevik.android.model.entity.Photo;
import com.elvevik.android.views.CachedImageView;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Serves every picture the app shows as content://com.elvevik.android.thumbnails/KIND?id=&w=&h=
 * (video kinds also take &t=, the frame's time in ms), built by cache/ThumbnailLoader and kept in
 * ApplicationClass's disk caches. With USE_SPRITES, tiny thumbnails come as tiles of 512x512
 * sprite sheets, one sheet per URI, and getListener() cuts a photo's tile out of its sheet.
 */
public class ThumbnailProvider extends ContentProvider {

	private static final String TAG = "ThumbnailProvider";

	public static final String AUTHORITY = "com.elvevik.android.thumbnails";
	public static final String KIND_TINY = "image/thumbnail/tiny";
	public static final String KIND_SPRITE = "image/thumbnail/sprite";

	public static boolean USE_SPRITES = true;

	private static final ImageLoadingListener spriteListener = new SimpleImageLoadingListener() {
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage == null || imageUri == null || !imageUri.contains(KIND_SPRITE)
					|| !(view instanceof CachedImageView) || ((CachedImageView) view).mPhoto == null) {
				return;
			}
			Photo photo = ((CachedImageView) view).mPhoto;
			Rect tile = ThumbnailLoader.getRegion(ThumbnailLoader.handle(photo.photoId, "IMAGE_THUMBNAIL_TINY"));
			// The image loader may have decoded the sheet smaller than it is.
			float scale = loadedImage.getWidth() / (float) ThumbnailLoader.SPRITE_SIZE;
			// one pixel in from each edge, which decoding at a smaller size blends with the neighbours
			int x = Math.round(tile.getOriginX() * scale) + 1;
			int y = Math.round(tile.getOriginY() * scale) + 1;
			int size = Math.max(1, Math.min(Math.round(tile.getWidth() * scale) - 2,
					Math.min(loadedImage.getWidth() - x, loadedImage.getHeight() - y)));
			((ImageView) view).setImageBitmap(Bitmap.createBitmap(loadedImage, x, y, size, size));
		}
	};

	/**
	 * @return the URI that shows this kind of picture of the photo at w x h (-1 for its own size),
	 *         null for no photo.
	 */
	public static String getUri(Photo photo, String kind, int w, int h) {
		if (photo == null) {
			return null;
		}
		if (USE_SPRITES && KIND_TINY.equals(kind)) {
			int sheet = photo.photoId / ThumbnailLoader.SPRITE_TILES;
			// n changes with the photos on the sheet, so a sheet drawn before one was added or
			// deleted is not shown again.
			return "content://" + AUTHORITY + "/" + KIND_SPRITE + "?id=" + sheet + "&n=" + photosOnSheet(sheet)
					+ "&w=-1&h=-1";
		}
		return "content://" + AUTHORITY + "/" + kind + "?id=" + photo.photoId + "&w=" + w + "&h=" + h;
	}

	/** Forgets the sprite sheets built so far. */
	public static void resetSprites() {
		synchronized (ApplicationClass.mSpriteInfoSheet) {
			ApplicationClass.mSpriteInfoSheet.clear();
			ApplicationClass.saveSpriteSheet(ApplicationClass.mSpriteInfoSheet);
		}
		ApplicationClass.generalImageLoader.clearMemoryCache();
	}

	public static ImageLoadingListener getListener() {
		return spriteListener;
	}

	private static int photosOnSheet(int sheet) {
		int n = 0;
		for (int i = 0; i < ThumbnailLoader.SPRITE_TILES; i++) {
			if (ApplicationClass.albumDataDao.getPhotoById(sheet * ThumbnailLoader.SPRITE_TILES + i) != null) {
				n++;
			}
		}
		return n;
	}

	private static String loaderType(String kind) {
		if (kind.equals("image/thumbnail/base")) {
			return "IMAGE_BASE";
		} else if (kind.equals("video/thumbnail/base")) {
			return "VIDEO_BASE";
		}
		// image/thumbnail/tiny -> IMAGE_THUMBNAIL_TINY, video/thumbnail/big -> VIDEO_THUMBNAIL_BIG
		return kind.replace('/', '_').toUpperCase();
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		Bitmap bmp = load(uri);
		if (bmp == null) {
			throw new FileNotFoundException("No picture for " + uri);
		}
		try {
			// The picture goes through a file that is unlinked once opened.
			File file = File.createTempFile("thumb", ".jpg", getContext().getCacheDir());
			FileOutputStream out = new FileOutputStream(file);
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			ParcelFileDescriptor pfd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
			file.delete();
			return pfd;
		} catch (IOException e) {
			throw new FileNotFoundException(e.toString());
		}
	}

	private Bitmap load(Uri uri) {
		String kind = uri.getPath().substring(1);
		int id = Integer.parseInt(uri.getQueryParameter("id"));
		if (kind.equals(KIND_SPRITE)) {
			return spriteSheet(id);
		}
		Photo photo = ApplicationClass.albumDataDao.getPhotoById(id);
		if (photo == null) {
			return null;
		}
		int w = Integer.parseInt(uri.getQueryParameter("w"));
		int h = Integer.parseInt(uri.getQueryParameter("h"));
		String type = loaderType(kind);
		Object additional = null;
		if (type.startsWith("VIDEO_")) {
			additional = photo.fileSystemLocation;
		} else if (w > 0 && h > 0) {
			additional = new Rect(0, 0, w, h);
		}
		ThumbnailLoader loader = new ThumbnailLoader();
		loader.init(getContext(), new Image.Handle(id, type, additional));
		String time = uri.getQueryParameter("t");
		if (time != null) {
			loader.mFrameTimeMs = Long.parseLong(time);
		}
		return loader.create();
	}

	/** The sheet with the tiny thumbnails of photo ids sheet*25 .. sheet*25+24, from the disk cache once built. */
	private Bitmap spriteSheet(int sheet) {
		int n = photosOnSheet(sheet);
		Integer info = sheet * (ThumbnailLoader.SPRITE_TILES + 1) + n;
		String key = "s-" + sheet + "-" + n;
		DiskLruImageCache cache = ApplicationClass.getThumbnailImageCache();
		if (ApplicationClass.hasSpriteInfoKey(info, ApplicationClass.mSpriteInfoSheet)) {
			Bitmap cached = cache.getBitmap(key);
			if (cached != null) {
				return cached;
			}
		}
		Bitmap result = Bitmap.createBitmap(ThumbnailLoader.SPRITE_SIZE, ThumbnailLoader.SPRITE_SIZE, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawColor(Color.WHITE);
		for (int i = 0; i < ThumbnailLoader.SPRITE_TILES; i++) {
			int photoId = sheet * ThumbnailLoader.SPRITE_TILES + i;
			if (ApplicationClass.albumDataDao.getPhotoById(photoId) == null) {
				continue;
			}
			ThumbnailLoader loader = new ThumbnailLoader();
			Image.Handle handle = ThumbnailLoader.handle(photoId, "IMAGE_THUMBNAIL_TINY");
			loader.init(getContext(), handle);
			Bitmap thumb = loader.create();
			if (thumb == null) {
				continue;
			}
			// centre crop into the tile
			Rect tile = ThumbnailLoader.getRegion(handle);
			int side = Math.min(thumb.getWidth(), thumb.getHeight());
			android.graphics.Rect src = new android.graphics.Rect((thumb.getWidth() - side) / 2,
					(thumb.getHeight() - side) / 2, (thumb.getWidth() + side) / 2, (thumb.getHeight() + side) / 2);
			canvas.drawBitmap(thumb, src, new android.graphics.Rect(tile.getOriginX(), tile.getOriginY(),
					tile.getRight(), tile.getBottom()), null);
		}
		cache.put(key, result);
		ApplicationClass.storeSpriteInfo(info, ApplicationClass.mSpriteInfoSheet);
		Log.d(TAG, "Built sprite sheet " + key);
		return result;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
