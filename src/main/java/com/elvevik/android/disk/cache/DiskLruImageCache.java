package com.elvevik.android.disk.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Bitmaps kept on disk under a key, compressed with the given format and quality; the least
 * recently used ones go first once the cache holds more than its size in bytes. All methods may be
 * called from several threads.
 */
public class DiskLruImageCache {

	private static final String TAG = "DiskLruImageCache";
	private static final int APP_VERSION = 1;
	private static final int VALUE_COUNT = 1;

	private final File mDirectory;
	private final int mMaxBytes;
	private final Bitmap.CompressFormat mCompressFormat;
	private final int mQuality;
	private DiskLruCache mDiskCache;

	public DiskLruImageCache(Context context, String uniqueName, int diskCacheSize,
			Bitmap.CompressFormat compressFormat, int quality) {
		this(context, uniqueName, diskCacheSize, compressFormat, quality, false);
	}

	/**
	 * @param preferExternal true keeps the cache on external storage where the device has it.
	 */
	public DiskLruImageCache(Context context, String uniqueName, int diskCacheSize,
			Bitmap.CompressFormat compressFormat, int quality, boolean preferExternal) {
		File base = preferExternal && context.getExternalCacheDir() != null
				? context.getExternalCacheDir() : context.getCacheDir();
		mDirectory = new File(base, uniqueName);
		mMaxBytes = diskCacheSize;
		mCompressFormat = compressFormat;
		mQuality = quality;
		open();
	}

	private void open() {
		try {
			mDiskCache = DiskLruCache.open(mDirectory, APP_VERSION, VALUE_COUNT, mMaxBytes);
		} catch (IOException e) {
			Log.e(TAG, "Can't open the disk cache in " + mDirectory, e);
			mDiskCache = null;
		}
	}

	public synchronized void put(String key, Bitmap data) {
		if (mDiskCache == null || data == null) {
			return;
		}
		DiskLruCache.Editor editor = null;
		try {
			editor = mDiskCache.edit(key);
			if (editor == null) {
				return;
			}
			OutputStream out = new BufferedOutputStream(editor.newOutputStream(0), 8 * 1024);
			boolean written;
			try {
				written = data.compress(mCompressFormat, mQuality, out);
			} finally {
				out.close();
			}
			if (written) {
				editor.commit();
				mDiskCache.flush();
			} else {
				editor.abort();
			}
		} catch (IOException e) {
			Log.e(TAG, "Can't write " + key, e);
			try {
				if (editor != null) {
					editor.abort();
				}
			} catch (IOException ignored) {
			}
		}
	}

	public synchronized Bitmap getBitmap(String key) {
		if (mDiskCache == null) {
			return null;
		}
		DiskLruCache.Snapshot snapshot = null;
		try {
			snapshot = mDiskCache.get(key);
			if (snapshot == null) {
				return null;
			}
			InputStream in = snapshot.getInputStream(0);
			return in == null ? null : BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			Log.e(TAG, "Can't read " + key, e);
			return null;
		} finally {
			if (snapshot != null) {
				snapshot.close();
			}
		}
	}

	/** Removes every entry; the cache stays usable. */
	public synchronized void clearCache() {
		if (mDiskCache != null) {
			try {
				mDiskCache.delete();
			} catch (IOException e) {
				Log.e(TAG, "Can't clear " + mDirectory, e);
			}
		}
		open();
	}

	/** Bytes the entries take on disk. */
	public synchronized long size() {
		return mDiskCache == null ? 0 : mDiskCache.size();
	}
}
