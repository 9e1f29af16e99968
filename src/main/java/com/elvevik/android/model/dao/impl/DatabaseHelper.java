/*
 * Stores albums, photos, tags, album–tag links, frequent locations, extra album locations and
 * key/value settings in an SQLite database. Reads are served straight from the connection, while
 * most writes go through a background looper thread. Each public write method wraps its entity in
 * a message object carrying an integer action code and posts it to a static handler. The worker's
 * handleMessage switches on that code and calls the matching private method whose name ends in R,
 * which binds a precompiled statement or builds ContentValues. The constructor must start the
 * worker and wait for its handler before any write is posted, then seeds the in-memory id counters
 * from the stored maxima.
 */
package com.elvevik.android.model.dao.impl;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.BaseColumns;
import android.util.Log;

import com.elvevik.android.ApplicationClass;
import com.elvevik.android.model.entity.Album;
import com.elvevik.android.model.entity.FrequentLocation;
import com.elvevik.android.model.entity.LocationName;
import com.elvevik.android.model.entity.Photo;
import com.elvevik.android.model.entity.Tag;

import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Single connection shared by callers' threads for reads and by the worker thread for writes;
	 * checkDBConnectionObject replaces it and recompiles the statement fields together whenever it
	 * is found null or closed.
	 */
	private SQLiteDatabase db;
	public static final String DATABASE_NAME = "8memo.db";
	/**
	 * Raising this number makes the open helper call onUpgrade with the stored and new versions,
	 * so every bump needs a matching step there.
	 */
	public static final int DATABASE_VERSION = 121;

	/**
	 * Each type fragment starts with a space so it can be appended directly after a column name
	 * when building the CREATE statements.
	 */
	private static final String TEXT_TYPE = " TEXT";
	private static final String INTEGER_TYPE = " INTEGER";
	private static final String REAL_TYPE = " REAL";
	private static final String NUMERIC_TYPE = " NUMERIC";
	private static final String COMMA_SEP = ",";
	/**
	 * albumid is an INTEGER PRIMARY KEY, so SQLite uses it as the rowid; the code supplies its own
	 * ids from getNextAlbumId instead of letting SQLite pick them. The two renamed flags are
	 * stored as 0 or 1 and default to 0.
	 */
	private static final String SQL_CREATE_ALBUM =
			"CREATE TABLE " + FeedAlbum.TABLE_NAME + " (" +
					FeedAlbum.COLUMN_ALBUM_ID + INTEGER_TYPE + " PRIMARY KEY," +
					FeedAlbum.COLUMN_ALBUM_TITLE + TEXT_TYPE + COMMA_SEP +
					FeedAlbum.COLUMN_ALBUM_COLOR + INTEGER_TYPE + COMMA_SEP +
					FeedAlbum.COLUMN_COVER_PHOTO_ID + INTEGER_TYPE + COMMA_SEP +
					FeedAlbum.COLUMN_COVER_PHOTO_SYSTEM_PATH + TEXT_TYPE + COMMA_SEP +
					FeedAlbum.COLUMN_ALBUM_DATE + NUMERIC_TYPE + COMMA_SEP +
					FeedAlbum.COLUMN_ALBUM_OPEND_COUNT + INTEGER_TYPE + COMMA_SEP +
					FeedAlbum.COLUMN_ALBUM_PREVIEWED_COUNT + INTEGER_TYPE + COMMA_SEP +
					FeedAlbum.COLUMN_ALBUM_LONGITUDE + TEXT_TYPE + COMMA_SEP +
					FeedAlbum.COLUMN_ALBUM_LATTITUDE + TEXT_TYPE + COMMA_SEP +
					FeedAlbum.COLUMN_ALBUM_WAS_RENAMED + NUMERIC_TYPE + " DEFAULT  0, " +
					FeedAlbum.COLUMN_ALBUM_WAS_RENAMED_BY_US + NUMERIC_TYPE + " DEFAULT  0 )";

	/**
	 * Each photo row carries its own id, the id from the system media store and the owning album
	 * id, with -1 written for a photo without an album. The deleted flag defaults to 0 and is set
	 * to 1 instead of removing the row.
	 */
	private static final String SQL_CREATE_PHOTO =
			"CREATE TABLE " + FeedPhoto.TABLE_NAME + " (" +
					FeedPhoto.COLUMN_PHOTO_ID + INTEGER_TYPE + " PRIMARY KEY," +
					FeedPhoto.COLUMN_ID_FROM_SYSTEM_DB + INTEGER_TYPE + COMMA_SEP +
					FeedPhoto.COLUMN_ALBUM_ID + INTEGER_TYPE + COMMA_SEP +
					FeedPhoto.COLUMN_PHOTO_DATE + NUMERIC_TYPE + COMMA_SEP +
					FeedPhoto.COLUMN_PHOTO_FILE_SYSTEM_LOCATION + TEXT_TYPE + COMMA_SEP +
					FeedPhoto.COLUMN_PHOTO_NAME + TEXT_TYPE + COMMA_SEP +
					FeedPhoto.COLUMN_PHOTO_DESCRIPTION + TEXT_TYPE + COMMA_SEP +
					FeedPhoto.COLUMN_PHOTO_RATING_BY_COLOR + INTEGER_TYPE + COMMA_SEP +
					FeedPhoto.COLUMN_PHOTO_RATING_BY_BEAUTY_FACTOR + INTEGER_TYPE + COMMA_SEP +
					FeedPhoto.COLUMN_PHOTO_USER_CORRECTION_BEUTY_FACTOR + INTEGER_TYPE + COMMA_SEP +
					FeedPhoto.COLUMN_PHOTO_IMAGE_FULL_SCREEN_COUNT + INTEGER_TYPE + COMMA_SEP +
					FeedPhoto.COLUMN_PHOTO_CROP_X + INTEGER_TYPE + COMMA_SEP +
					FeedPhoto.COLUMN_PHOTO_CROP_Y + INTEGER_TYPE + COMMA_SEP +
					FeedPhoto.COLUMN_PHOTO_WIDTH + INTEGER_TYPE + COMMA_SEP +
					FeedPhoto.COLUMN_PHOTO_HEIGHT + INTEGER_TYPE + COMMA_SEP +
					FeedPhoto.COLUMN_PHOTO_ORIENTATION + INTEGER_TYPE + COMMA_SEP +
					FeedPhoto.COLUMN_PHOTO_LONGITUDE + TEXT_TYPE + COMMA_SEP +
					FeedPhoto.COLUMN_PHOTO_IS_DELETED + NUMERIC_TYPE + " DEFAULT  0," +
					FeedPhoto.COLUMN_PHOTO_IS_VIDDEO + NUMERIC_TYPE + " DEFAULT  0," +
					FeedPhoto.COLUMN_PHOTO_VIDEO_THUMB_ID + INTEGER_TYPE + COMMA_SEP +
					FeedPhoto.COLUMN_PHOTO_LATTITUDE + TEXT_TYPE + " )";

	/**
	 * Links albums to tags many-to-many, one row per pair; this is the only table here whose key
	 * SQLite assigns itself.
	 */
	private static final String SQL_CREATE_ALBUM_TAG_LINKER =
			"CREATE TABLE " + FeedAlbumTagLinker.TABLE_NAME + " (" +
					FeedAlbumTagLinker.COLUMN_ALBUM_TAG_LINKER_ID + INTEGER_TYPE + " PRIMARY KEY AUTOINCREMENT," +
					FeedAlbumTagLinker.COLUMN_ALBUM_ID + INTEGER_TYPE + COMMA_SEP +
					FeedAlbumTagLinker.COLUMN_TAG_ID + INTEGER_TYPE + " )";

	/**
	 * Both bounds are strict, so a photo dated exactly at fromDate or toDate is left out. Dates
	 * are milliseconds since the epoch; the date column has NUMERIC affinity, so SQLite compares
	 * the bound string arguments as numbers.
	 */
	public static final String QUERY_FOR_PHOTOS_BETWEEN_DATES =
			"SELECT * FROM " + FeedPhoto.TABLE_NAME + " WHERE " + FeedPhoto.COLUMN_PHOTO_DATE + " > ? AND " +
					FeedPhoto.COLUMN_PHOTO_DATE + " < ? ";

	public static final String QUERY_FOR_ALL_ALBUMS = "SELECT * FROM " + FeedAlbum.TABLE_NAME;
	public static final String QUERY_FOR_ALL_DATA_FROM_LINEKR_TABLE = "SELECT * FROM " + FeedAlbumTagLinker.TABLE_NAME;
	public static final String QUERY_FOR_ALL_PHOTOS = "SELECT * FROM " + FeedPhoto.TABLE_NAME;
	/**
	 * Both tables have columns named photoid, albumid, date, longitude and lattitude, so only the
	 * photo's columns are read.
	 */
	public static final String QUERY_FOR_COVER_PHOTOS = "SELECT p.* FROM " + FeedPhoto.TABLE_NAME + " as p, " +
			FeedAlbum.TABLE_NAME + " as a WHERE p." + FeedPhoto.COLUMN_PHOTO_ID + " = a." + FeedAlbum.COLUMN_COVER_PHOTO_ID;
	/**
	 * The LEFT JOIN keeps tags that have no albums, and COUNT over the linker's album column
	 * ignores the NULLs that join produces, so such a tag reports 0, while a tag linked to albums
	 * 3 and 7 reports 2. Table and column names are written out literally here, so renaming a
	 * constant in FeedTag or FeedAlbumTagLinker also needs this string changed.
	 */
	public static final String QUERY_FOR_ALL_TAGS = "SELECT tag.tagcolor, tag.tagid, tag.tagname, COUNT " +
			"(albumtaglinker.alumid) AS numberofalbums FROM " + FeedTag.TABLE_NAME + "  LEFT JOIN " +
			FeedAlbumTagLinker.TABLE_NAME + " ON (tag.tagid=albumtaglinker.tagid) GROUP BY tag.tagid";
	/**
	 * Returns the raw linker rows for one album, from which the caller reads tag ids; it does not
	 * join to the tag table.
	 */
	public static final String QUERY_FOR_TAGS_IDS_FROM_ALUM = "SELECT * FROM " + FeedAlbumTagLinker.TABLE_NAME + " WHERE " +
			FeedAlbumTagLinker.TABLE_NAME + "." + FeedAlbumTagLinker.COLUMN_ALBUM_ID + "=?";

	public static final String QUERY_FOR_ALL_EXTRA_ALBUM_LOCATIONS = "SELECT * FROM " + ExtraAlbumLocations.TABLE_NAME + " WHERE album_id = ?";

	/**
	 * Timestamps are stored as text, so this ordering is by string comparison, which matches
	 * numeric order only while all timestamps have the same number of digits.
	 */
	public static final String QUERY_FOR_ALL_FREQUENT_LOCATIONS = "SELECT * FROM " + FrequentLocations.TABLE_NAME + 
			" ORDER BY " + FrequentLocations.COLUMN_LOCATION_TIMESTAMP + " DESC ";

	private static final String SQL_CREATE_TAG =
			"CREATE TABLE " + FeedTag.TABLE_NAME + " (" +
					FeedTag.COLUMN_TAG_ID + INTEGER_TYPE + " PRIMARY KEY," +
					FeedTag.COLUMN_TAG_NAME + TEXT_TYPE + COMMA_SEP +
					FeedTag.COLUMN_TAG_COLOR + INTEGER_TYPE + " )";

	/**
	 * Placeholders bind by position in the order of this column list, not the table's order, so
	 * addPhotoToDatabaseR must bind index 9 as height and 10 as width. Any column added here needs
	 * a placeholder and a bind at the same index. The deleted flag is not listed and takes its
	 * default of 0.
	 */
	public static final String QUERY_FOR_INSER_PHOTO = "INSERT INTO " + FeedPhoto.TABLE_NAME + " (" +
			FeedPhoto.COLUMN_PHOTO_ID + ", " + FeedPhoto.COLUMN_ALBUM_ID + ", " +
			FeedPhoto.COLUMN_ID_FROM_SYSTEM_DB + ", " + FeedPhoto.COLUMN_PHOTO_CROP_X + ", " +
			FeedPhoto.COLUMN_PHOTO_CROP_Y + ", " + FeedPhoto.COLUMN_PHOTO_DATE + ", " +
			FeedPhoto.COLUMN_PHOTO_DESCRIPTION + ", " + FeedPhoto.COLUMN_PHOTO_FILE_SYSTEM_LOCATION +
			", " + FeedPhoto.COLUMN_PHOTO_HEIGHT + ", " + FeedPhoto.COLUMN_PHOTO_WIDTH + ", " +
			FeedPhoto.COLUMN_PHOTO_IMAGE_FULL_SCREEN_COUNT + ", " + FeedPhoto.COLUMN_PHOTO_LATTITUDE + ", " +
			FeedPhoto.COLUMN_PHOTO_LONGITUDE + ", " + FeedPhoto.COLUMN_PHOTO_NAME + ", " +
			FeedPhoto.COLUMN_PHOTO_RATING_BY_BEAUTY_FACTOR + ", " + FeedPhoto.COLUMN_PHOTO_RATING_BY_COLOR
			+ ", " + FeedPhoto.COLUMN_PHOTO_USER_CORRECTION_BEUTY_FACTOR + ", " +
			FeedPhoto.COLUMN_PHOTO_IS_VIDDEO + ", " + FeedPhoto.COLUMN_PHOTO_VIDEO_THUMB_ID + ", " +
			FeedPhoto.COLUMN_PHOTO_ORIENTATION + "  ) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

	/**
	 * Same positional rule as the photo insert: the twelve binds in addAlbumToDatatabaseR follow
	 * this column order.
	 */
	public static final String QUERY_FOR_INSER_ALBUMS = "INSERT INTO " + FeedAlbum.TABLE_NAME + " (" +
			FeedAlbum.COLUMN_ALBUM_ID + ", " + FeedAlbum.COLUMN_ALBUM_COLOR + ", " +
			FeedAlbum.COLUMN_ALBUM_DATE + ", " + FeedAlbum.COLUMN_ALBUM_LATTITUDE + ", " +
			FeedAlbum.COLUMN_ALBUM_LONGITUDE + ", " + FeedAlbum.COLUMN_ALBUM_OPEND_COUNT + ", " +
			FeedAlbum.COLUMN_ALBUM_PREVIEWED_COUNT + ", " + FeedAlbum.COLUMN_ALBUM_TITLE + ", " +
			FeedAlbum.COLUMN_COVER_PHOTO_ID + ", " + FeedAlbum.COLUMN_COVER_PHOTO_SYSTEM_PATH + ", " +
			FeedAlbum.COLUMN_ALBUM_WAS_RENAMED + ", " + FeedAlbum.COLUMN_ALBUM_WAS_RENAMED_BY_US + " ) " +
			"VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";

	private static final String SQL_DELETE_ALBUM = "DROP TABLE IF EXISTS " + FeedAlbum.TABLE_NAME;
	private static final String SQL_DELETE_PHOTO = "DROP TABLE IF EXISTS " + FeedPhoto.TABLE_NAME;
	private static final String SQL_DELETE_TAG = "DROP TABLE IF EXISTS " + FeedTag.TABLE_NAME;
	private static final String SQL_DELETE_ALBUM_TAG_LINKER = "DROP TABLE IF EXISTS " + FeedAlbumTagLinker.TABLE_NAME;
	private static final String SQL_DELETE_FREQUENT_LOCATIONS = "DROP TABLE IF EXISTS " + FrequentLocations.TABLE_NAME;

	/**
	 * Config key under which markLastFrequetLocationsNow stores a time in milliseconds and
	 * getLastFrequetLocationsUpdate reads it back.
	 */
	private static final String CONFIG_FREQUENT_LOCATIONS_LAST_UPDATE = "locations_frequent_last_check_ts";

	/**
	 * The location name is the primary key, so a second insert with the same name fails with a
	 * constraint error; addFrequentLocationR catches it, and the stored row keeps its old
	 * timestamp.
	 */
	private static final String SQL_CREATE_FREQUENT_LOCATIONS =
			"CREATE TABLE " + FrequentLocations.TABLE_NAME + " (" +
					FrequentLocations.COLUMN_LOCATION_NAME + TEXT_TYPE + " PRIMARY KEY " + COMMA_SEP +
					FrequentLocations.COLUMN_LOCATION_LATITUDE + TEXT_TYPE + COMMA_SEP +
					FrequentLocations.COLUMN_LOCATION_LONGITUDE + TEXT_TYPE + COMMA_SEP +
					FrequentLocations.COLUMN_LOCATION_TIMESTAMP + TEXT_TYPE + " )";

	public static final String QUERY_FOR_INSERT_FREQUENT_LOCATION = "INSERT INTO " + FrequentLocations.TABLE_NAME + " ( " +
			FrequentLocations.COLUMN_LOCATION_NAME + ", " +
			FrequentLocations.COLUMN_LOCATION_LATITUDE + ", " +
			FrequentLocations.COLUMN_LOCATION_LONGITUDE + ", " +
			FrequentLocations.COLUMN_LOCATION_TIMESTAMP + " ) " +
			"VALUES (?,?,?,?)";

	private static final String SQL_DELETE_EXTRA_ALBUM_LOCATIONS = "DROP TABLE IF EXISTS " + ExtraAlbumLocations.TABLE_NAME;

	/**
	 * album_id is the primary key, so each album has at most one extra location row.
	 */
	private static final String SQL_CREATE_EXTRA_ALBUM_LOCATIONS =
			"CREATE TABLE " + ExtraAlbumLocations.TABLE_NAME + " (" +
			ExtraAlbumLocations.COLUMN_ALBUM_ID + INTEGER_TYPE + " PRIMARY KEY " + COMMA_SEP +
			ExtraAlbumLocations.COLUMN_LOCATION_NAME + TEXT_TYPE + COMMA_SEP +
			ExtraAlbumLocations.COLUMN_LOCATION_LATITUDE + TEXT_TYPE + COMMA_SEP +
			ExtraAlbumLocations.COLUMN_LOCATION_LONGITUDE + TEXT_TYPE + " )";

	public static final String QUERY_FOR_INSERT_EXTRA_ALBUM_LOCATION = "INSERT INTO " + ExtraAlbumLocations.TABLE_NAME + " ( " +
			ExtraAlbumLocations.COLUMN_ALBUM_ID + ", " +
			ExtraAlbumLocations.COLUMN_LOCATION_NAME + ", " +
			ExtraAlbumLocations.COLUMN_LOCATION_LATITUDE + ", " +
			ExtraAlbumLocations.COLUMN_LOCATION_LONGITUDE + "  ) " +
			"VALUES (?,?,?,?)";

	/**
	 * key is the primary key, which is why setConfig deletes any row for the key before inserting
	 * the new value.
	 */
	private static final String SQL_CREATE_CONFIG =
			"CREATE TABLE " + Config.TABLE_NAME + " (" +
					Config.COLUMN_KEY + TEXT_TYPE + " PRIMARY KEY" + COMMA_SEP +
					Config.COLUMN_VALUE + TEXT_TYPE + " )";

	private static final String SQL_DELETE_CONFIG = "DROP TABLE IF EXISTS " + Config.TABLE_NAME;

	/**
	 * Inserts by column position: the first placeholder is the key, the second the value.
	 */
	public static final String QUERY_FOR_UPDATE_CONFIG = "INSERT INTO " + Config.TABLE_NAME + " VALUES (?,?)";

	/**
	 * Reads only the value column; getConfig takes the first row of the result.
	 */
	public static final String QUERY_FOR_GET_CONFIG = "SELECT value FROM " + Config.TABLE_NAME + " WHERE key = ?";

	public static final String QUERY_FOR_DELETE_CONFIG = "DELETE FROM " + Config.TABLE_NAME + " WHERE KEY = ?; ";

	long now;
	/**
	 * Highest ids handed out so far. The constructor seeds each one from its table's MAX, and the
	 * synchronized getters below increment them so two threads never receive the same id.
	 */
	private int lastAlbumId = 0;
	private int lastPhotoId = 0;
	private int lastTagId = 0;
	long all = 0;
	int count = 0;

	/**
	 * Increments before returning, so with a stored maximum of 41 the first call returns 42, and
	 * on an empty table it returns 1.
	 */
	public synchronized int getNextAlbumId() {
		lastAlbumId++;
		return lastAlbumId;
	}

	public synchronized int getNextPhotoId() {
		lastPhotoId++;
		return lastPhotoId;
	}

	public synchronized int getNextTagId() {
		lastTagId++;
		return lastTagId;
	}

	interface DatabaseActionsListener {
		void onAlbumInsert(Album album, int id);

		void onPhotoInsert(Photo photo, int id);

		void onTagInsert(Tag tag, int id);
	}

	/**
	 * Reopens only when db is null or closed, compiling the statements again for the new
	 * connection; otherwise the existing connection is reused.
	 */
	private synchronized void checkDBConnectionObject() {
		// The method is synchronized so the worker and a reading thread cannot both reopen at once
		// and leave the statement fields compiled against a different connection than db.
		if (db == null) {
			db = this.getWritableDatabase();
			compileStatements();
		} else if (db.isOpen() == false) {
			db = this.getWritableDatabase();
			compileStatements();
		}
	}

	/**
	 * Must run after db is assigned, since each statement is compiled against that connection; the
	 * constructor and every reopen call it. The statements are then reused for every insert, and
	 * only their bindings change.
	 */
	private void compileStatements() {
		stmtInsertAlbums = db.compileStatement(QUERY_FOR_INSER_ALBUMS);
		stmtInsertPhotos = db.compileStatement(QUERY_FOR_INSER_PHOTO);
		stmtInsertFrequentLocation = db.compileStatement(QUERY_FOR_INSERT_FREQUENT_LOCATION);
		stmtUpdateConfig = db.compileStatement(QUERY_FOR_UPDATE_CONFIG);
		stmtDeleteConfig = db.compileStatement(QUERY_FOR_DELETE_CONFIG);
	}

	/**
	 * Closes the shared connection first and then the helper, swallowing anything super.close
	 * throws. Reads that go through checkDBConnectionObject, and every queued write, reopen the
	 * database afterwards; getConfig, clearDATABASE and the transaction methods use db as it is.
	 */
	@Override
	public void close() {
		db.close();
		try {
			super.close();
		} catch (Exception e) {
		}
	}

	/**
	 * The context comes from the application class's static field, so the helper can be built
	 * without one being passed in.
	 */
	public DatabaseHelper() {
		super(ApplicationClass.applicationContext, DATABASE_NAME, null, DATABASE_VERSION);

		databaseWorker = new DatabaseWorker();
		databaseWorker.start();
		// writes are queued through the handler that the worker makes first
		try {
			// Blocks until the worker has created its handler; without this wait, a write posted
			// right after construction could find the handler not yet set.
			databaseWorker.ready.await();
		} catch (InterruptedException e) {
			// If the wait is interrupted, the interrupt flag is restored and construction
			// continues without the guarantee above.
			Thread.currentThread().interrupt();
		}

		// Opening here first runs onCreate when the file is new, or onUpgrade when its stored
		// version is older than DATABASE_VERSION.
		db = this.getWritableDatabase();
		compileStatements();

		// Continue id numbering from the highest ids already stored
		Cursor cu = db.rawQuery("SELECT MAX(" + FeedAlbum.COLUMN_ALBUM_ID + ") FROM " + FeedAlbum.TABLE_NAME, null);
		// An aggregate over an empty table still returns one row holding NULL, which getInt reads
		// as 0, so numbering then starts at 1.
		lastAlbumId = (cu.moveToFirst()) ? cu.getInt(0) : 0;
		cu.close();

		cu = db.rawQuery("SELECT MAX(" + FeedPhoto.COLUMN_PHOTO_ID + ") FROM " + FeedPhoto.TABLE_NAME, null);
		lastPhotoId = (cu.moveToFirst()) ? cu.getInt(0) : 0;
		cu.close();

		cu = db.rawQuery("SELECT MAX(" + FeedTag.COLUMN_TAG_ID + ") FROM " + FeedTag.TABLE_NAME, null);
		lastTagId = (cu.moveToFirst()) ? cu.getInt(0) : 0;
		cu.close();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Creates all seven tables on a fresh database. onUpgrade and clearDATABASE also call this
		// after dropping the tables, so a table added here also needs a DROP in both of those
		// lists.
		db.execSQL(SQL_CREATE_ALBUM);
		db.execSQL(SQL_CREATE_PHOTO);
		db.execSQL(SQL_CREATE_TAG);
		db.execSQL(SQL_CREATE_ALBUM_TAG_LINKER);
		db.execSQL(SQL_CREATE_FREQUENT_LOCATIONS);
		db.execSQL(SQL_CREATE_CONFIG);
		db.execSQL(SQL_CREATE_EXTRA_ALBUM_LOCATIONS);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Versions before 120 are dropped and recreated; later ones are migrated step by step

		if (oldVersion < 120) {
			db.execSQL(SQL_DELETE_ALBUM);
			db.execSQL(SQL_DELETE_PHOTO);
			db.execSQL(SQL_DELETE_TAG);
			db.execSQL(SQL_DELETE_ALBUM_TAG_LINKER);
			db.execSQL(SQL_DELETE_FREQUENT_LOCATIONS);
			db.execSQL(SQL_DELETE_CONFIG);
			db.execSQL(SQL_DELETE_EXTRA_ALBUM_LOCATIONS);

			onCreate(db);
		} else {
			// Walks every version from the stored one up to the new one and applies the step for
			// each. Going from 120 to 121, it creates the extra album locations table at ver 120
			// and does nothing at 121.
			for (int ver = oldVersion; ver <= newVersion; ver++) {
				switch (ver) {
					// Each case runs its step and falls through into default, which ends the
					// switch for that version.
					case 120:
						db.execSQL(SQL_CREATE_EXTRA_ALBUM_LOCATIONS);
					default:
						break;
				}
			}
		}
	}

	/**
	 * Drops and recreates every table on the current connection, discarding all stored data. The
	 * in-memory id counters are not reset, so new ids continue from their last values.
	 */
	public void clearDATABASE() {
		db.execSQL(SQL_DELETE_ALBUM);
		db.execSQL(SQL_DELETE_PHOTO);
		db.execSQL(SQL_DELETE_TAG);
		db.execSQL(SQL_DELETE_ALBUM_TAG_LINKER);
		db.execSQL(SQL_DELETE_FREQUENT_LOCATIONS);
		db.execSQL(SQL_DELETE_CONFIG);
		db.execSQL(SQL_DELETE_EXTRA_ALBUM_LOCATIONS);

		onCreate(db);
	}

	/**
	 * Pairs with endTransaction on the same connection; the writes made through db in between
	 * commit together.
	 */
	public void startTransaction() {
		db.beginTransaction();
	}

	/**
	 * Always marks success before ending, so there is no rollback path here: whatever ran since
	 * startTransaction is committed.
	 */
	public void endTransaction() {
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * Returns the stored string, or an empty string when the key is absent or the query throws. It
	 * reads db directly, without the reconnect check the other reads make.
	 */
	public String getConfig(String key) {
		String result = "";

		try {
			Cursor rawQuery = db.rawQuery(QUERY_FOR_GET_CONFIG, new String[] { key });

			rawQuery.moveToFirst();
			if (rawQuery.getCount() > 0) {
				result = rawQuery.getString(0);
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}

		return result;
	}

	/**
	 * Acts as an upsert: the delete removes any row with this key, then the insert adds the new
	 * one, so an existing key does not trip the primary key constraint. The two statements run on
	 * the calling thread, not the worker, and are not wrapped in a transaction of their own.
	 */
	@SuppressLint("NewApi")
	public void setConfig(String key, String value) {
		checkDBConnectionObject();
		stmtDeleteConfig.bindString(1, key);
		stmtDeleteConfig.executeUpdateDelete();
		stmtDeleteConfig.clearBindings();

		stmtUpdateConfig.bindString(1, key);
		stmtUpdateConfig.bindString(2, value);
		stmtUpdateConfig.executeInsert();
		stmtUpdateConfig.clearBindings();
	}

	/**
	 * Each getCursor method reopens the connection if needed and returns a live cursor, which the
	 * caller must close.
	 */
	public Cursor getCursorFromAllAlums() {
		checkDBConnectionObject();
		return db.rawQuery(QUERY_FOR_ALL_ALBUMS, null);
	}

	public Cursor getCursorFromAllTags() {
		checkDBConnectionObject();
		return db.rawQuery(QUERY_FOR_ALL_TAGS, null);
	}

	/**
	 * A photo that is the cover of two albums appears once per album, because the query joins
	 * every matching album row.
	 */
	public Cursor getCursorFromCoverPhotos() {
		checkDBConnectionObject();
		return db.rawQuery(QUERY_FOR_COVER_PHOTOS, null);
	}

	/**
	 * Rows flagged as deleted are included, so callers must check the deleted column themselves.
	 */
	public Cursor getCursorFromAllPhotos() {
		checkDBConnectionObject();
		return db.rawQuery(QUERY_FOR_ALL_PHOTOS, null);
	}

	public Cursor getCursorFromAllDataFromLinkerTable() {
		checkDBConnectionObject();
		return db.rawQuery(QUERY_FOR_ALL_DATA_FROM_LINEKR_TABLE, null);
	}

	public Cursor getCursorFromATagsIdFromAlbum(Album album) {
		checkDBConnectionObject();
		return db.rawQuery(QUERY_FOR_TAGS_IDS_FROM_ALUM,
				new String[] { album.albumId + "" });
	}

	public Cursor getCursorForAllFrequentLocations() {
		checkDBConnectionObject();
		return db.rawQuery(QUERY_FOR_ALL_FREQUENT_LOCATIONS, null);
	}
	
	/**
	 * The id is passed as a string argument; because album_id is that table's key, the cursor
	 * holds zero or one row.
	 */
	public Cursor getCursorForAllExtraalbumLocations(int albumId) {
		checkDBConnectionObject();
		return db.rawQuery(QUERY_FOR_ALL_EXTRA_ALBUM_LOCATIONS, new String[]{albumId+""});
	}

	/**
	 * Both dates are turned into millisecond values to match how photo dates are stored.
	 */
	public Cursor getCursorForPhotosBetweenDates(Date fromDate, Date toDate) {
		checkDBConnectionObject();
		return db.rawQuery(QUERY_FOR_PHOTOS_BETWEEN_DATES,
				new String[] { fromDate.getTime() + "", toDate.getTime() + "" });
	}

	/**
	 * Compiled once per connection by compileStatements and reused on every call. Each use binds
	 * all placeholders, executes, then clears the bindings; they are used by the worker's insert
	 * methods and by setConfig.
	 */
	private SQLiteStatement stmtInsertAlbums, stmtInsertPhotos, stmtInsertFrequentLocation;
	private SQLiteStatement stmtUpdateConfig, stmtDeleteConfig;

	/**
	 * Runs on the worker thread, so the stored timestamp is the time of writing, not the time the
	 * location was queued.
	 */
	private void addFrequentLocationR(FrequentLocation floc){
		stmtInsertFrequentLocation.bindString(1, floc.getName()+"");
		stmtInsertFrequentLocation.bindString(2, floc.getGeoPoint().getLatitude()+"");
		stmtInsertFrequentLocation.bindString(3, floc.getGeoPoint().getLongitude()+"");
		stmtInsertFrequentLocation.bindString(4, new Date().getTime()+"");

		// A place already stored keeps its row.
		try {
			stmtInsertFrequentLocation.execute();
		} catch (SQLiteConstraintException e) {
			Log.d("GeoLocUtil", "Frequent location already stored: " + floc.getName());
		}
		stmtInsertFrequentLocation.clearBindings();
	}

	/**
	 * Every value is bound as a string; the INTEGER and NUMERIC column affinities turn numeric
	 * strings back into numbers on storage. Booleans are written as 1 or 0.
	 */
	private void addAlbumToDatatabaseR(Album album) {
		stmtInsertAlbums.bindString(1, album.albumId+"");
		stmtInsertAlbums.bindString(2, album.getAlbumColor()+"");
		stmtInsertAlbums.bindString(3, album.date.getTime()+"");
		stmtInsertAlbums.bindString(4, album.getLocationCoordinates().getLatitude()+"");
		stmtInsertAlbums.bindString(5, album.getLocationCoordinates().getLongitude()+"");
		stmtInsertAlbums.bindString(6, album.getAlbumOpenedcount()+"");
		stmtInsertAlbums.bindString(7, album.getAlbumPreviewedCount()+"");
		stmtInsertAlbums.bindString(8, album.getAlbumTitle()+"");
		stmtInsertAlbums.bindString(9, album.getCoverPhotoId()+"");
		stmtInsertAlbums.bindString(10, album.getCoverPhotoPath()+"");
		stmtInsertAlbums.bindString(11, album.wasAlbumRenamed()? 1+"" : 0+"");
		stmtInsertAlbums.bindString(12, album.wasAlbumRenamedByUs()? 1+"" : 0+"");

		stmtInsertAlbums.execute();
		stmtInsertAlbums.clearBindings();
	}

	private void addPhotoToDatabaseR(Photo photo) {
		stmtInsertPhotos.bindString(1, photo.photoId+"");
		// A photo without an album is stored with album id -1, the same value that updatePhotoR
		// and updateAlbumIdToPhotoInDatabaseR write.
		stmtInsertPhotos.bindString(2, (photo.album == null ? -1 : photo.album.albumId)+"");
		stmtInsertPhotos.bindString(3, photo.systemPhotoId+"");
		stmtInsertPhotos.bindString(4, photo.getCropCoordinates().x+"");
		stmtInsertPhotos.bindString(5, photo.getCropCoordinates().y+"");
		stmtInsertPhotos.bindString(6, photo.dateOfCreation.getTime()+"");
		stmtInsertPhotos.bindString(7, photo.getDescription()+"");
		stmtInsertPhotos.bindString(8, photo.fileSystemLocation+"");
		// the size as stored in the file; loading turns it by the orientation again
		stmtInsertPhotos.bindString(9, photo.getActualSize().getHeight()+"");
		stmtInsertPhotos.bindString(10, photo.getActualSize().getWidth()+"");
		stmtInsertPhotos.bindString(11, photo.getPhotoFullscreenCount()+"");
		stmtInsertPhotos.bindString(12, photo.getGeolocationCoordinates().getLatitude()+"");
		stmtInsertPhotos.bindString(13, photo.getGeolocationCoordinates().getLongitude()+"");
		stmtInsertPhotos.bindString(14, photo.fileName+"");
		stmtInsertPhotos.bindString(15, photo.getRatingByBeautyFactor()+"");
		stmtInsertPhotos.bindString(16, photo.getRatingByColor()+"");
		stmtInsertPhotos.bindString(17, photo.getUserCorrectionBeautyFactor()+"");
		stmtInsertPhotos.bindString(18, photo.isVideo() ? 1 +"" : 0 + "");
		stmtInsertPhotos.bindString(19, photo.getVideoThumbMagicId() + "");
		stmtInsertPhotos.bindString(20, photo.getOrientationDegrees()+"");
		// A failed insert is only printed. The bindings are not cleared in that case, but the next
		// call binds all twenty indexes again and overwrites them.
		try {
			stmtInsertPhotos.execute();
			stmtInsertPhotos.clearBindings();
		} catch (Exception e) {			
			e.printStackTrace();
		}
	}

	/**
	 * Uses ContentValues instead of a compiled statement. SQLiteDatabase.insert reports failure by
	 * returning -1 rather than throwing, so a duplicate tag id goes unreported here.
	 */
	private void addTagToDatabaseR(Tag tag) {
		ContentValues values = new ContentValues();

		values.put(FeedTag.COLUMN_TAG_ID, tag.id);
		values.put(FeedTag.COLUMN_TAG_COLOR, tag.color);
		values.put(FeedTag.COLUMN_TAG_NAME, tag.name);

		checkDBConnectionObject();
		db.insert(FeedTag.TABLE_NAME, "null", values);
	}

	private void addTagToAlbumInDatabaseR(Album album, Tag tag) {
		ContentValues v = new ContentValues();
		v.put(FeedAlbumTagLinker.COLUMN_ALBUM_ID, album.albumId);
		v.put(FeedAlbumTagLinker.COLUMN_TAG_ID, tag.id);

		checkDBConnectionObject();
		db.insert(FeedAlbumTagLinker.TABLE_NAME, "null", v);
	}

	/**
	 * Removes only the link row for this album–tag pair; the album and tag rows stay.
	 */
	private void removeTagFromAlbumInDatabaseR(Album album, Tag tag) {

		String selection = FeedAlbumTagLinker.COLUMN_ALBUM_ID + " = ? AND " +
				FeedAlbumTagLinker.COLUMN_TAG_ID + " = ? ";
		String[] selectionArgs = { album.albumId + "", tag.id + "" };

		checkDBConnectionObject();
		db.delete(FeedAlbumTagLinker.TABLE_NAME, selection, selectionArgs);
	}

	/**
	 * Deletes the album's tag links first, then the album row, reusing one argument array since
	 * both filter on the album id. The album's photos are not touched and keep their album id.
	 */
	private void deleteAlbumFromDatabaseR(Album album) {
		String selection = FeedAlbumTagLinker.COLUMN_ALBUM_ID + " = ? ";
		String[] selectionArgs = { album.albumId + "" };
		checkDBConnectionObject();
		db.delete(FeedAlbumTagLinker.TABLE_NAME, selection, selectionArgs);

		selection = FeedAlbum.COLUMN_ALBUM_ID + " = ?";
		checkDBConnectionObject();
		db.delete(FeedAlbum.TABLE_NAME, selection, selectionArgs);
	}

	/**
	 * Removes every link to the tag, then the tag itself, so no album is left pointing at a
	 * missing tag.
	 */
	private void deleteTagFromDatabaseR(Tag tag) {
		String selection = FeedAlbumTagLinker.COLUMN_TAG_ID + " = ? ";
		String[] selectionArgs = { tag.id + "" };
		checkDBConnectionObject();
		db.delete(FeedAlbumTagLinker.TABLE_NAME, selection, selectionArgs);

		selection = FeedTag.COLUMN_TAG_ID + " = ?";
		selectionArgs = new String[] { tag.id + "" };
		checkDBConnectionObject();
		db.delete(FeedTag.TABLE_NAME, selection, selectionArgs);
	}

	// Photos are only flagged as deleted, not removed
	public void deletePhotoFromDatabaseR(Photo photo) {
		// The queued deletePhotoFromDatabase reaches this method on the worker thread; calling it
		// directly writes on the caller's thread instead.
		ContentValues values = new ContentValues();
		values.put(FeedPhoto.COLUMN_PHOTO_IS_DELETED, 1);

		String selection = FeedPhoto.COLUMN_PHOTO_ID + " = ?";
		String[] selectionArgs = { photo.photoId + "" };
		checkDBConnectionObject();
		db.update(FeedPhoto.TABLE_NAME, values, selection, selectionArgs);
	}

	/**
	 * Rewrites only the album column and leaves every other photo field as stored; -1 marks a
	 * photo with no album.
	 */
	public void updateAlbumIdToPhotoInDatabaseR(Photo photo) {
		ContentValues values = new ContentValues();
		values.put(FeedPhoto.COLUMN_ALBUM_ID, photo.album == null ? -1 : photo.album.albumId);

		String selection = FeedPhoto.COLUMN_PHOTO_ID + " = ?";
		String[] selectionArgs = { photo.photoId + "" };
		checkDBConnectionObject();
		db.update(FeedPhoto.TABLE_NAME, values, selection, selectionArgs);
	}

	/**
	 * An album still carrying -1 first gets a fresh id and a queued insert, and the update below
	 * then targets that new id. When this runs on the worker, the queued insert is handled after
	 * the current message, so the update matches no row yet and the later insert writes the
	 * album's values.
	 */
	public void updateAlbumR(Album album) {
		if (album.albumId == -1) {
			addAlbumToDatatabase(album);
		}

		ContentValues values = new ContentValues();
		values.put(FeedAlbum.COLUMN_ALBUM_COLOR, album.getAlbumColor());
		values.put(FeedAlbum.COLUMN_ALBUM_DATE, album.date.getTime());
		values.put(FeedAlbum.COLUMN_ALBUM_LATTITUDE, album.getLocationCoordinates().getLatitude());
		values.put(FeedAlbum.COLUMN_ALBUM_LONGITUDE, album.getLocationCoordinates().getLongitude());
		values.put(FeedAlbum.COLUMN_ALBUM_OPEND_COUNT, album.getAlbumOpenedcount());
		values.put(FeedAlbum.COLUMN_ALBUM_PREVIEWED_COUNT, album.getAlbumPreviewedCount());
		values.put(FeedAlbum.COLUMN_ALBUM_TITLE, album.getAlbumTitle());
		values.put(FeedAlbum.COLUMN_COVER_PHOTO_ID, album.getCoverPhotoId());
		values.put(FeedAlbum.COLUMN_COVER_PHOTO_SYSTEM_PATH, album.getCoverPhotoPath());
		values.put(FeedAlbum.COLUMN_ALBUM_WAS_RENAMED, album.wasAlbumRenamed() ? 1 : 0);
		values.put(FeedAlbum.COLUMN_ALBUM_WAS_RENAMED_BY_US, album.wasAlbumRenamedByUs() ? 1 : 0);

		String selection = FeedAlbum.COLUMN_ALBUM_ID + "=?";
		String[] selectionArgs = { album.albumId + "" };

		checkDBConnectionObject();
		db.update(FeedAlbum.TABLE_NAME, values, selection, selectionArgs);
	}

	/**
	 * Writes every photo column except the id and the deleted flag, so an update never clears a
	 * deletion.
	 */
	public void updatePhotoR(Photo photo) {
		ContentValues values = new ContentValues();
		values.put(FeedPhoto.COLUMN_ALBUM_ID, photo.album == null ? -1 : photo.album.albumId);
		values.put(FeedPhoto.COLUMN_ID_FROM_SYSTEM_DB, photo.systemPhotoId);
		values.put(FeedPhoto.COLUMN_PHOTO_CROP_X, photo.getCropCoordinates().x);
		values.put(FeedPhoto.COLUMN_PHOTO_CROP_Y, photo.getCropCoordinates().y);
		values.put(FeedPhoto.COLUMN_PHOTO_DATE, photo.dateOfCreation.getTime());
		values.put(FeedPhoto.COLUMN_PHOTO_DESCRIPTION, photo.getDescription());
		values.put(FeedPhoto.COLUMN_PHOTO_FILE_SYSTEM_LOCATION, photo.fileSystemLocation);
		values.put(FeedPhoto.COLUMN_PHOTO_HEIGHT, photo.getActualSize().getHeight());
		values.put(FeedPhoto.COLUMN_PHOTO_WIDTH, photo.getActualSize().getWidth());
		values.put(FeedPhoto.COLUMN_PHOTO_ORIENTATION, photo.getOrientationDegrees());
		values.put(FeedPhoto.COLUMN_PHOTO_IMAGE_FULL_SCREEN_COUNT, photo.getPhotoFullscreenCount());
		values.put(FeedPhoto.COLUMN_PHOTO_LATTITUDE, photo.getGeolocationCoordinates().getLatitude());
		values.put(FeedPhoto.COLUMN_PHOTO_LONGITUDE, photo.getGeolocationCoordinates().getLongitude());
		values.put(FeedPhoto.COLUMN_PHOTO_NAME, photo.fileName);
		values.put(FeedPhoto.COLUMN_PHOTO_RATING_BY_BEAUTY_FACTOR, photo.getRatingByBeautyFactor());
		values.put(FeedPhoto.COLUMN_PHOTO_RATING_BY_COLOR, photo.getRatingByColor());
		values.put(FeedPhoto.COLUMN_PHOTO_USER_CORRECTION_BEUTY_FACTOR, photo.getUserCorrectionBeautyFactor());
		values.put(FeedPhoto.COLUMN_PHOTO_IS_VIDDEO, photo.isVideo() ? 1 : 0);
		values.put(FeedPhoto.COLUMN_PHOTO_VIDEO_THUMB_ID, photo.getVideoThumbMagicId());

		String selection = FeedPhoto.COLUMN_PHOTO_ID + " = ?";
		String[] selectionArgs = { photo.photoId + "" };

		checkDBConnectionObject();
		db.update(FeedPhoto.TABLE_NAME, values, selection, selectionArgs);
	}

	/**
	 * Returns 0 when no time has been stored; a stored value that is not a number makes
	 * Long.parseLong throw.
	 */
	public long getLastFrequetLocationsUpdate() {
		long result = 0;
		String cfg = getConfig(CONFIG_FREQUENT_LOCATIONS_LAST_UPDATE);

		if (! cfg.isEmpty()) {
			result = Long.parseLong(cfg);
		}

		return result;
	}

	/**
	 * Errors from setConfig are printed rather than passed to the caller.
	 */
	public void markLastFrequetLocationsNow() {
		try {
			setConfig(CONFIG_FREQUENT_LOCATIONS_LAST_UPDATE, new Date().getTime() + "");
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The single writer thread, started in the constructor; every queued write runs on it.
	 */
	DatabaseWorker databaseWorker;

	// Background looper thread that performs the queued database writes
	class DatabaseWorker extends Thread {
		/**
		 * Opened once the handler exists, which lets the constructor proceed.
		 */
		final CountDownLatch ready = new CountDownLatch(1);

		@Override
		public void run() {
			// Looper.prepare must come before the Handler is built, because the no-argument
			// Handler constructor binds to the current thread's looper and throws when there is
			// none.
			Looper.prepare();

			// Assigned on the worker thread; the constructor continues only after the latch opens,
			// and CountDownLatch makes this assignment visible to the waiting thread.
			forBackThFromUIThHand = new Handler() {
				@Override
				public void handleMessage(Message inputMessage) {
					// the database is opened again if the app closed it since
					checkDBConnectionObject();
					// The action code decides which subclass the payload is cast to, so a code
					// must always be posted with the message type its case expects, or the cast
					// throws ClassCastException.
					switch (((MainMesssageObject) inputMessage.obj).action) {
						case 0: {
							AlbumMessageObject msgAI = (AlbumMessageObject) inputMessage.obj;
							addAlbumToDatatabaseR(msgAI.album);
							break;
						}

						case 1: {
							AlbumMessageObject msgAU = (AlbumMessageObject) inputMessage.obj;
							updateAlbumR(msgAU.album);
							break;
						}

						case 2: {
							AlbumMessageObject msgAD = (AlbumMessageObject) inputMessage.obj;
							deleteAlbumFromDatabaseR(msgAD.album);
							break;
						}

						case 3: {
							PhotoMessageObject msgPI = (PhotoMessageObject) inputMessage.obj;
							addPhotoToDatabaseR(msgPI.photo);
							break;
						}

						case 4: {
							PhotoMessageObject msgPU = (PhotoMessageObject) inputMessage.obj;
							updatePhotoR(msgPU.photo);
							break;
						}

						case 5: {
							PhotoMessageObject msgPD = (PhotoMessageObject) inputMessage.obj;
							deletePhotoFromDatabaseR(msgPD.photo);
							break;
						}

						case 6: {
							PhotoMessageObject msgPUI = (PhotoMessageObject) inputMessage.obj;
							updateAlbumIdToPhotoInDatabaseR(msgPUI.photo);
							break;
						}

						case 7: {
							TagMessageObject msgTI = (TagMessageObject) inputMessage.obj;
							addTagToDatabaseR(msgTI.tag);
							break;
						}

						case 8: {
							AlbumTagMessageObject msgATA = (AlbumTagMessageObject) inputMessage.obj;
							addTagToAlbumInDatabaseR(msgATA.album, msgATA.tag);
							break;
						}

						case 9: {
							AlbumTagMessageObject msgATR = (AlbumTagMessageObject) inputMessage.obj;
							removeTagFromAlbumInDatabaseR(msgATR.album, msgATR.tag);
							break;
						}

						case 10: {
							TagMessageObject msgTD = (TagMessageObject) inputMessage.obj;
							deleteTagFromDatabaseR(msgTD.tag);
							break;
						}

						// Writes all albums and all of their photos inside one transaction instead
						// of one commit per row. The albums and photos must already carry their
						// ids, since addAlbumsToDatabase does not assign any.
						case 13: {
							List<Album> albums = ((AlbumsMessageObject) inputMessage.obj).albums;

							db.beginTransaction();
							for (Album album : albums) {
								addAlbumToDatatabaseR(album);
								for (Photo ph : album.getPhotos()) {
									addPhotoToDatabaseR(ph);
								}
							}
							db.setTransactionSuccessful();
							db.endTransaction();
							break;
						}

						case 14: {
							FrequentLocationMessageObject msgFL = (FrequentLocationMessageObject) inputMessage.obj;
							addFrequentLocationR(msgFL.location);
							break;
						}

						default: {
							break;
						}
					}
				}
			};
			ready.countDown();
			// Blocks and handles messages in the order they were posted, so writes for the same
			// entity run in the order the public methods were called.
			Looper.loop();

		}
	}

	/**
	 * Static, so it is shared by all helper instances: constructing another helper replaces it,
	 * and every instance then posts to the newest worker.
	 */
	static Handler forBackThFromUIThHand;

	/**
	 * These values must match the literal case labels in handleMessage; a code without a case
	 * falls to the default branch and is ignored.
	 */
	private static final int ACTION_INSERT_ALBUM = 0;
	private static final int ACTION_UPDATE_ALBUM = 1;
	private static final int ACTION_DELETE_ALBUM = 2;
	private static final int ACTION_INSERT_PHOTO = 3;
	private static final int ACTION_UPDATE_PHOTO = 4;
	private static final int ACTION_DELETE_PHOTO = 5;
	private static final int ACTION_UPDATE_ALBUM_ID_TO_PHOTO = 6;

	private static final int ACTION_INSERT_TAG = 7;
	private static final int ACTION_ADD_TAG_TO_ALBUM = 8;
	private static final int ACTION_REMOVE_TAG_FROM_ALBUM = 9;
	private static final int ACTION_DELETE_TAG = 10;
	private static final int ACTION_INSERT_FREQUENT_LOCATION = 14;

	private static final int ACTION_INSERT_ALBUMS_WITH_PHOTOS = 13;

	/**
	 * Base of every queued payload; action holds one of the ACTION codes and selects the case in
	 * handleMessage.
	 */
	class MainMesssageObject {
		public int action;
	}
	/**
	 * Carries a whole batch for ACTION_INSERT_ALBUMS_WITH_PHOTOS; the list reference itself is
	 * kept, not copied, and is read later on the worker thread.
	 */
	class AlbumsMessageObject extends MainMesssageObject {
		List<Album> albums;
		
		public AlbumsMessageObject(List<Album> ballbums) {
			super();
			action = ACTION_INSERT_ALBUMS_WITH_PHOTOS;
			this.albums = ballbums;
		}
	}
	
	class AlbumMessageObject extends MainMesssageObject {
		Album album;

		public AlbumMessageObject(Album album, int action) {
			super();
			this.album = album;
			this.action = action;
		}
	}

	class TagMessageObject extends MainMesssageObject {
		Tag tag;

		public TagMessageObject(Tag tag, int action) {
			super();
			this.tag = tag;
			this.action = action;
		}
	}

	class AlbumTagMessageObject extends MainMesssageObject {
		Album album;
		Tag tag;

		public AlbumTagMessageObject(Album album, Tag tag, int action) {
			super();
			this.album = album;
			this.tag = tag;
			this.action = action;
		}
	}

	class PhotoMessageObject extends MainMesssageObject {
		Photo photo;

		public PhotoMessageObject(Photo photo, int action) {
			super();
			this.photo = photo;
			this.action = action;
		}
	}

	class FrequentLocationMessageObject extends MainMesssageObject {
		FrequentLocation location;

		public FrequentLocationMessageObject(FrequentLocation floc) {
			super();
			this.location = floc;
			this.action = ACTION_INSERT_FREQUENT_LOCATION;
		}
	}
	
	class LocationMessageObject extends MainMesssageObject {
		LocationName locationName;
		
		public LocationMessageObject(LocationName locationName, int action) {
			super();
			this.locationName = locationName;
			this.action = action;
		}
	}


	/**
	 * Does not assign ids; the albums and their photos must already carry them.
	 */
	public void addAlbumsToDatabase(List<Album> albums) {		
		sendMessage(new AlbumsMessageObject(albums));
	}
	
	/**
	 * The id is assigned on the calling thread before queueing, so the caller can use
	 * album.albumId at once even though the row is written later.
	 */
	public void addAlbumToDatatabase(Album album) {
		album.albumId = getNextAlbumId();
		sendMessage(new AlbumMessageObject(album, ACTION_INSERT_ALBUM));
	}

	public void addPhotoToDatabase(Photo photo) {
		// Same pattern as albums: the photo id comes from the in-memory counter at call time,
		// before the insert is queued.
		photo.photoId = getNextPhotoId();
		sendMessage(new PhotoMessageObject(photo, ACTION_INSERT_PHOTO));
	}

	public void addTagToDatabase(Tag tag) {
		tag.id = getNextTagId();
		sendMessage(new TagMessageObject(tag, ACTION_INSERT_TAG));
	}

	
	public void addFrequentLocationToDatabase(FrequentLocation location) {
		sendMessage(new FrequentLocationMessageObject(location));
	}
	

	public void addTagToAlbumInDatabase(Album album, Tag tag) {
		sendMessage(new AlbumTagMessageObject(album, tag, ACTION_ADD_TAG_TO_ALBUM));
	}

	public void removeTagFromAlbumInDatabase(Album album, Tag tag) {
		sendMessage(new AlbumTagMessageObject(album, tag, ACTION_REMOVE_TAG_FROM_ALBUM));
	}

	public void deleteAlbumFromDatabase(Album album) {
		sendMessage(new AlbumMessageObject(album, ACTION_DELETE_ALBUM));
	}

	public void deleteTagFromDatabase(Tag tag) {
		sendMessage(new TagMessageObject(tag, ACTION_DELETE_TAG));
	}

	public void deletePhotoFromDatabase(Photo photo) {
		sendMessage(new PhotoMessageObject(photo, ACTION_DELETE_PHOTO));
	}

	public void updateAlbumIdToPhotoInDatabase(Photo photo) {
		sendMessage(new PhotoMessageObject(photo, ACTION_UPDATE_ALBUM_ID_TO_PHOTO));
	}

	public void updateAlbum(Album album) {
		sendMessage(new AlbumMessageObject(album, ACTION_UPDATE_ALBUM));
	}


	public void updatePhoto(Photo photo) {
		sendMessage(new PhotoMessageObject(photo, ACTION_UPDATE_PHOTO));
	}

	/**
	 * Takes a Message from the handler's pool, attaches the payload and posts it to the worker's
	 * queue; it returns without waiting for the write.
	 */
	private void sendMessage(MainMesssageObject obj) {
		Message message = forBackThFromUIThHand.obtainMessage();
		message.obj = obj;
		forBackThFromUIThHand.sendMessage(message);
	}
	
	/**
	 * Table and column names for albums, used by every statement in this helper; the BaseColumns
	 * constants are not part of any table created here.
	 */
	public abstract class FeedAlbum implements BaseColumns {
		public static final String TABLE_NAME = "album";
		public static final String COLUMN_ALBUM_ID = "albumid";
		public static final String COLUMN_ALBUM_TITLE = "title";
		public static final String COLUMN_ALBUM_COLOR = "color";
		public static final String COLUMN_COVER_PHOTO_ID = "photoid";
		public static final String COLUMN_COVER_PHOTO_SYSTEM_PATH = "systemphotopath";
		public static final String COLUMN_ALBUM_DATE = "date";
		public static final String COLUMN_ALBUM_OPEND_COUNT = "opendcount";
		public static final String COLUMN_ALBUM_PREVIEWED_COUNT = "previewedcount";
		public static final String COLUMN_ALBUM_LONGITUDE = "longitude";
		public static final String COLUMN_ALBUM_LATTITUDE = "lattitude";
		public static final String COLUMN_ALBUM_WAS_RENAMED = "wasrenamed";
		public static final String COLUMN_ALBUM_WAS_RENAMED_BY_US = "wasrenamedbyus";
	}

	public abstract class FeedAlbumTagLinker implements BaseColumns {
		public static final String TABLE_NAME = "albumtaglinker";
		public static final String COLUMN_ALBUM_TAG_LINKER_ID = "albumtaglinkerid";
		/**
		 * The linker's album column is spelled alumid, and QUERY_FOR_ALL_TAGS writes that spelling
		 * out literally.
		 */
		public static final String COLUMN_ALBUM_ID = "alumid";
		public static final String COLUMN_TAG_ID = "tagid";
	}

	public abstract class FeedPhoto implements BaseColumns {
		public static final String TABLE_NAME = "photo";
		public static final String COLUMN_PHOTO_ID = "photoid";
		public static final String COLUMN_ID_FROM_SYSTEM_DB = "idfromsystemdb";
		public static final String COLUMN_ALBUM_ID = "albumid";
		public static final String COLUMN_PHOTO_DATE = "date";
		public static final String COLUMN_PHOTO_FILE_SYSTEM_LOCATION = "filesystemlocation";
		public static final String COLUMN_PHOTO_NAME = "name";
		public static final String COLUMN_PHOTO_DESCRIPTION = "description";
		public static final String COLUMN_PHOTO_RATING_BY_COLOR = "ratingbycolor";
		public static final String COLUMN_PHOTO_RATING_BY_BEAUTY_FACTOR = "ratingbyebeautyfactor";
		public static final String COLUMN_PHOTO_USER_CORRECTION_BEUTY_FACTOR = "usercorrectionbeautyfactor";
		public static final String COLUMN_PHOTO_IMAGE_FULL_SCREEN_COUNT = "imagefullscreencount";
		public static final String COLUMN_PHOTO_CROP_X = "cropx";
		public static final String COLUMN_PHOTO_CROP_Y = "cropy";
		public static final String COLUMN_PHOTO_WIDTH = "width";
		public static final String COLUMN_PHOTO_HEIGHT = "height";
		public static final String COLUMN_PHOTO_ORIENTATION = "orientation";
		public static final String COLUMN_PHOTO_LONGITUDE = "longitude";
		public static final String COLUMN_PHOTO_IS_DELETED = "deleted";
		public static final String COLUMN_PHOTO_IS_VIDDEO = "isvideo";
		public static final String COLUMN_PHOTO_VIDEO_THUMB_ID = "videothumbid";
		public static final String COLUMN_PHOTO_LATTITUDE = "lattitude";
	}

	public abstract class FeedTag implements BaseColumns {
		public static final String TABLE_NAME = "tag";
		public static final String COLUMN_TAG_ID = "tagid";
		public static final String COLUMN_TAG_NAME = "tagname";
		public static final String COLUMN_TAG_COLOR = "tagcolor";

		/**
		 * Not a stored column: it is the alias QUERY_FOR_ALL_TAGS gives to each tag's album count.
		 */
		public static final String EXTRA_NUMBER_OF_ALBUMS_WITH_THAT_TAG = "numberofalbums";
	}
	
	public abstract class FrequentLocations implements BaseColumns {
		public static final String TABLE_NAME = "frequent_locations";
		public static final String COLUMN_LOCATION_NAME = "name";
		public static final String COLUMN_LOCATION_LATITUDE = "latitude";
		public static final String COLUMN_LOCATION_LONGITUDE = "longitude";
		public static final String COLUMN_LOCATION_TIMESTAMP = "timestamp";
	}
	
	
	public abstract class ExtraAlbumLocations implements BaseColumns {
		public static final String TABLE_NAME = "extra_album_locations";
		public static final String COLUMN_ALBUM_ID = "album_id";
		public static final String COLUMN_LOCATION_NAME = "name";
		public static final String COLUMN_LOCATION_LATITUDE = "latitude";
		public static final String COLUMN_LOCATION_LONGITUDE = "longitude";
	}

	public abstract class Config implements BaseColumns {
		public static final String TABLE_NAME = "config";
		public static final String COLUMN_KEY = "key";
		public static final String COLUMN_VALUE = "value";
	}
}
