/*
 * Stand-in for the device's media store (authority "media"), which Robolectric, the host here,
 * doesn't have. It indexes the image and video files of one folder into an in-memory SQLite table
 * per kind, files that appear later at the next query, and answers queries of MediaStore.Images.Media.EXTERNAL_CONTENT_URI and
 * MediaStore.Video.Media.EXTERNAL_CONTENT_URI with their projection, selection and sort order.
 * DATE_TAKEN, LATITUDE, LONGITUDE and ORIENTATION come from the file's EXIF, DATE_TAKEN from the
 * file's time where it has none.
 */
package com.elvevik.android.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;

public class MediaStoreProvider extends ContentProvider {

	/** The folder whose files are the phone's photos and videos. */
	public static File folder;

	private static final String COLUMNS = "_id INTEGER PRIMARY KEY, _data TEXT, title TEXT, _display_name TEXT, "
			+ "bucket_display_name TEXT, date_added INTEGER, datetaken INTEGER, latitude REAL, longitude REAL, "
			+ "orientation INTEGER, width INTEGER, height INTEGER, mini_thumb_magic INTEGER";

	private SQLiteDatabase db;
	private long nextId = 1;
	private final HashSet<String> indexed = new HashSet<String>();

	@Override
	public boolean onCreate() {
		return true;
	}

	private synchronized SQLiteDatabase database() {
		if (db == null) {
			db = SQLiteDatabase.create(null);
			db.execSQL("CREATE TABLE images (" + COLUMNS + ")");
			db.execSQL("CREATE TABLE video (" + COLUMNS + ")");
		}
		index();
		return db;
	}

	/**
	 * Files get ids in name order, shared between images and videos as on a phone; a file that
	 * appears later gets the next id.
	 */
	private void index() {
		File[] files = folder == null ? null : folder.listFiles();
		if (files == null) {
			return;
		}
		Arrays.sort(files);
		for (File file : files) {
			if (!indexed.add(file.getAbsolutePath())) {
				continue;
			}
			String name = file.getName().toLowerCase(Locale.US);
			if (name.matches(".*\\.(jpe?g|png)")) {
				db.insert("images", null, describe(file, nextId++, true));
			} else if (name.matches(".*\\.(mp4|3gp|webm|mkv)")) {
				db.insert("video", null, describe(file, nextId++, false));
			}
		}
	}

	private ContentValues describe(File file, long id, boolean image) {
		ContentValues values = new ContentValues();
		String title = file.getName().replaceFirst("\\.[^.]*$", "");
		values.put(MediaStore.MediaColumns._ID, id);
		values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
		values.put(MediaStore.MediaColumns.TITLE, title);
		values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
		values.put("bucket_display_name", file.getParentFile().getName());
		values.put(MediaStore.MediaColumns.DATE_ADDED, file.lastModified() / 1000);
		values.put("mini_thumb_magic", id);
		long taken = file.lastModified();
		if (image) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getAbsolutePath(), options);
			values.put(MediaStore.MediaColumns.WIDTH, options.outWidth);
			values.put(MediaStore.MediaColumns.HEIGHT, options.outHeight);
			try {
				ExifInterface exif = new ExifInterface(file.getAbsolutePath());
				String date = exif.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL);
				if (date == null) {
					date = exif.getAttribute(ExifInterface.TAG_DATETIME);
				}
				if (date != null) {
					taken = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).parse(date).getTime();
				}
				float[] latLong = new float[2];
				if (exif.getLatLong(latLong)) {
					values.put("latitude", latLong[0]);
					values.put("longitude", latLong[1]);
				}
				values.put("orientation", degrees(exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0)));
			} catch (java.io.IOException | ParseException e) {
				values.put("orientation", 0);
			}
		} else {
			values.put(MediaStore.MediaColumns.WIDTH, 0);
			values.put(MediaStore.MediaColumns.HEIGHT, 0);
		}
		values.put("datetaken", taken);
		return values;
	}

	private static int degrees(int exifOrientation) {
		switch (exifOrientation) {
		case ExifInterface.ORIENTATION_ROTATE_90:
			return 90;
		case ExifInterface.ORIENTATION_ROTATE_180:
			return 180;
		case ExifInterface.ORIENTATION_ROTATE_270:
			return 270;
		default:
			return 0;
		}
	}

	private static String table(Uri uri) {
		// content://media/external/images/media or content://media/external/video/media
		return uri.getPathSegments().size() > 1 && uri.getPathSegments().get(1).equals("video") ? "video" : "images";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return database().query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public String getType(Uri uri) {
		return table(uri).equals("video") ? "video/*" : "image/*";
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
