/*
 * Keeps the app's in-memory model of photos, videos, albums, tags and frequent locations, backed
 * by a local database through DatabaseHelper and filled from the Android MediaStore. The
 * singleton's constructor calls loadData, which reads tags at once, then starts
 * LoadExistingAlbumsTask to bring saved albums, their cover photos and then all saved photos into
 * the shared maps and ordered sets on the main thread. It then starts getNewData, which queries
 * MediaStore for ids missing from allPhotosIds and allVideosIds, groups the new items into albums
 * with PhotoOrganizer, stores them and asks for album names. Editing calls (tags, album creation,
 * moving, deleting and merging photos) change the shared collections and the database, either
 * directly or in AsyncTasks. They then report to the caller's listener and notify registered
 * listeners through weak references.
 */
package com.elvevik.android.model.dao.impl;

import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;

import com.elvevik.android.ApplicationClass;
import com.elvevik.android.R;
import com.elvevik.android.commons.GeoPoint;
import com.elvevik.android.commons.Size;
import com.elvevik.android.model.dao.AlbumPhotoDataDao;
import com.elvevik.android.model.dao.AlbumPhotoDataDaoListener;
import com.elvevik.android.model.dao.OnAlbumDataReciveListener;
import com.elvevik.android.model.dao.OnPhotoDataReciveListener;
import com.elvevik.android.model.entity.Album;
import com.elvevik.android.model.entity.FrequentLocation;
import com.elvevik.android.model.entity.LocationName;
import com.elvevik.android.model.entity.Photo;
import com.elvevik.android.model.entity.Tag;
import com.elvevik.android.model.entity.Year;
import com.elvevik.android.tracking.TrackingHelper;
import com.elvevik.android.utils.LocationService;
import com.elvevik.android.utils.PhotoOrganizer;
import com.elvevik.android.utils.Settings;

import java.io.File;
import java.io.FileInputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class DatabaseDataImplementation implements AlbumPhotoDataDao {
	/**
	 * Task code read only by BackgroundWorkerForAlbums and DataForAsynTaskGorAlbum. It shares the
	 * value 1 with STATUS_INSERT_PHOTOS_IN_ALBUM, which is read only by the photo worker and its
	 * data holder, so the two never meet in one switch.
	 */
	private static final int STATUS_CREATE_ALBUM = 1;
	private static final int STATUS_INSERT_PHOTOS_IN_ALBUM = 1;
	private static final int STATUS_REMOVE_PHOTOS_FROM_ALBUM = 2;
	public static final String TAG = "DatabaseDataImplementation";
	/**
	 * Instance returned by getSingelton, created on its first call; the constructor is public, so
	 * other code can still build separate instances.
	 */
	private static DatabaseDataImplementation databaseDataImplementation = null;

	private DatabaseHelper myDatabaseHelper;
	
	/**
	 * Saved and scanned photos keyed by this app's own photoId, not the MediaStore id. Always
	 * paired with orderedPhotos, which holds the same photos sorted by Photo's own compareTo, so
	 * the TreeSet's ordering and duplicate detection follow that method rather than equals.
	 */
	private HashMap<Integer, Photo> photos;
	/**
	 * Albums keyed by albumId and paired with orderedAlbums, sorted by Album's compareTo; the
	 * recent album (id -1) is never stored here.
	 */
	private HashMap<Integer, Album> albums;
	private TreeSet<Photo> orderedPhotos;
	private TreeSet<Album> orderedAlbums;
	
	/**
	 * Insertion-ordered, so getAllTags returns tags in the order they were loaded or seeded.
	 */
	private LinkedHashMap<Integer, Tag> tags;
	/**
	 * Handed out by reference from getFrequentLocations and refilled in place with clear and
	 * addAll, so any holder of the list sees each update.
	 */
	private List<FrequentLocation> frequentLocations;
	

	/**
	 * Set by album creation, photo insertion and merging; cleared by photo deletion and removal
	 * from an album.
	 */
	private Album lastModifiedAlbum = null;
	/**
	 * Weak references let a registered screen be collected without calling removeListener. The set
	 * stays null until the first registration, and tellThatDataHasChanged checks for that.
	 */
	private HashSet<WeakReference<AlbumPhotoDataDaoListener>> listeners;
	/**
	 * Built by generateAllYears; null until the first scan or deletion pass finishes, and set back
	 * to null after an album is created.
	 */
	private ArrayList<Year> years = null;

	/**
	 * Synthetic album of the newest photos with albumId -1, cached by getRecentAlbum.
	 */
	private Album recentAlbum = null;

	PhotoOrganizer organizator;
	/**
	 * Comma-separated MediaStore image ids already known, such as "12, 15, 40", pasted into the
	 * scan's NOT IN ( ... ) clause. Each loading pass appends "id, " per row and trims the final
	 * two characters at its end.
	 */
	String allPhotosIds;
	String allVideosIds;
	/**
	 * When true, getRecentAlbum builds a new recent album instead of returning the cached one; it
	 * starts true so the first call builds it.
	 */
	protected boolean recent_dirty = true;

	
	/**
	 * Counts from the last scan, passed to TrackingHelper; the video count is derived as the
	 * scan's total minus this image count.
	 */
	private int numberOfNewPhotos = 0;
	private int numberOfNewVideos = 0;
	
	/**
	 * Read and written only inside the synchronized requestFreeAccesForLoadNewData, so two threads
	 * cannot both claim a scan.
	 */
	private boolean loadingNewData=false;

	
	/**
	 * The collections are created before loadData because the tasks it starts write into them.
	 * loadData returns as soon as both tasks are started, so the model is still filling when the
	 * constructor ends.
	 */
	public DatabaseDataImplementation() {
		Log.d(TAG, "Contructor call.");

		myDatabaseHelper = new DatabaseHelper();
		organizator = new PhotoOrganizer();
		allPhotosIds = "";
		allVideosIds = "";
		photos = new HashMap<Integer, Photo>();
		albums = new HashMap<Integer, Album>();
		orderedPhotos = new TreeSet<Photo>();
		orderedAlbums = new TreeSet<Album>();
		tags = new LinkedHashMap<Integer, Tag>();
		frequentLocations = new ArrayList<FrequentLocation>();
		loadData();
		Log.d(TAG, "Starting loading.");
	}

	/**
	 * The first call builds the instance, which reads tags and starts both loading tasks; every
	 * later call returns that same object.
	 */
	public static DatabaseDataImplementation getSingelton() {
		if (databaseDataImplementation == null) {
			databaseDataImplementation = new DatabaseDataImplementation();
		}
		return databaseDataImplementation;
	}

	public List<FrequentLocation> getFrequentLocations() {
		return frequentLocations;
	}

	/**
	 * loadOldData starts LoadExistingAlbumsTask before getNewData starts the scan. With
	 * AsyncTask.execute using the default serial executor, the scan's doInBackground runs only
	 * after the saved ids are in allPhotosIds and allVideosIds, so known media are excluded.
	 */
	public void loadData() {
		Log.i("startup", "loadData");
		loadOldData();
		getNewData();

	}	
	
	public void loadExistingData() {
		
	}

	public void updateData() {
		
		
	}
	
	
	/**
	 * Tags are read on the caller's thread, each with its stored album count. Albums and photos
	 * are left to LoadExistingAlbumsTask, whose results reach the shared collections later on the
	 * main thread.
	 */
	public void loadOldData() {
		Cursor cursor = this.myDatabaseHelper.getCursorFromAllTags();
		int columnTagId = cursor.getColumnIndex("tagid");
		int columnTagName = cursor.getColumnIndex("tagname");
		int columnTagColor = cursor.getColumnIndex("tagcolor");
		int columnTagNumberOfAlbumsTaged = cursor.getColumnIndex("numberofalbums");

		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			Tag tag = new Tag(cursor.getInt(columnTagId), cursor.getString(columnTagName), cursor.getInt(columnTagColor));
			tag.numberOfAlbumTagsWithThatTag = cursor.getInt(columnTagNumberOfAlbumsTaged);
			this.tags.put(tag.id, tag);

		}
		// An empty tag table, as on a first start, gets the six predefined tags saved and loaded.
		if (this.tags.size() == 0) {
			loadPredefinedTags();
		}
		
		// The helper travels as the task parameter; finishLoadingOldData runs from the task's
		// onPostExecute once the albums are in memory.
		LoadExistingAlbumsTask task = new LoadExistingAlbumsTask();
		task.execute(myDatabaseHelper);
					

	}

	/**
	 * Links tags to albums from the album-tag linker table, so it must run after the albums map is
	 * filled. onPostExecute of LoadExistingAlbumsTask guarantees this, because its progress
	 * updates are delivered on the main thread before it. Linker rows whose album is not in memory
	 * are skipped.
	 */
	public void finishLoadingOldData() {
		Cursor cursor = this.myDatabaseHelper.getCursorFromAllDataFromLinkerTable();
		int columnLinkerAlbumId = cursor.getColumnIndex("alumid");
		int columnLinkerTagId = cursor.getColumnIndex("tagid");

		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			Album tmpAlbum = this.albums.get(cursor.getInt(columnLinkerAlbumId));
			if (tmpAlbum != null) {
				albums.get(cursor.getInt(columnLinkerAlbumId)).tags.add(tags.get(cursor.getInt(columnLinkerTagId)));
			}
		}
	}

	
	
	/**
	 * Builds new Photo objects straight from the database for the date range, separate from the
	 * photos map, so the objects returned are not the ones the rest of the model holds. Only rows
	 * with deleted == 0 are returned, but every row, deleted or not, appends "id, " to
	 * allPhotosIds or allVideosIds. The local list shadows the photos field.
	 */
	public List<Photo> getPhotosBetweenDates(Date fromDate, Date toDate) {

		List<Photo> photos = new ArrayList<Photo>();
		Cursor cursor = this.myDatabaseHelper.getCursorForPhotosBetweenDates(fromDate, toDate);

		int columnPhotoIsDeleted = cursor.getColumnIndex("deleted");
		int columnPhotoId = cursor.getColumnIndex("photoid");
		int columnPhotoAlbmumId = cursor.getColumnIndex("albumid");
		int columnPhotoSystemDBId = cursor.getColumnIndex("idfromsystemdb");
		int columnPhotoCropX = cursor.getColumnIndex("cropx");
		int columnPhotoCropY = cursor.getColumnIndex("cropy");
		int columnPhotoDate = cursor.getColumnIndex("date");
		int columnPhotoDescription = cursor.getColumnIndex("description");
		int columnPhotoFileSystemLocation = cursor.getColumnIndex("filesystemlocation");
		int columnPhotoWidth = cursor.getColumnIndex("width");
		int columnPhotoHeight = cursor.getColumnIndex("height");
		int columnPhotoOrientation = cursor.getColumnIndex("orientation");
		int columnPhotoFullScreenCount = cursor.getColumnIndex("imagefullscreencount");
		int columnPhotoLatitude = cursor.getColumnIndex("lattitude");
		int columnPhotoLongitude = cursor.getColumnIndex("longitude");
		int columnPhotoName = cursor.getColumnIndex("name");
		int columnPhotoRatingByBeautyFactor = cursor.getColumnIndex("ratingbyebeautyfactor");
		int columnPhotoRaytingByColor = cursor.getColumnIndex("ratingbycolor");
		int columnPhotoUserCorectionFactor = cursor.getColumnIndex("usercorrectionbeautyfactor");
		int columnPhotoIsVideo = cursor.getColumnIndex("isvideo");
		int columnPhotoVideoThumbId = cursor.getColumnIndex("videothumbid");
		
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {

			// The stored flag is 1 for a video; any other value counts as an image.
			boolean isVideo = (cursor.getInt(columnPhotoIsVideo) == 1);

			if (isVideo) {
				this.allVideosIds += cursor.getString(columnPhotoSystemDBId) + ", ";
			} else {
				this.allPhotosIds += cursor.getString(columnPhotoSystemDBId) + ", ";
			}

			if (cursor.getInt(columnPhotoIsDeleted) == 0) {
				Photo photo = new Photo(cursor.getInt(columnPhotoId));
						
				photo.systemPhotoId = cursor.getInt(columnPhotoSystemDBId);
				photo.setCropCoordinates(new Point(cursor.getInt(columnPhotoCropX), cursor
						.getInt(columnPhotoCropY)));
				photo.setDate(cursor.getLong(columnPhotoDate));
				photo.setDescription(cursor.getString(columnPhotoDescription));
				photo.fileSystemLocation = cursor.getString(columnPhotoFileSystemLocation);
				photo.setOrientation(cursor.getInt(columnPhotoOrientation));
				photo.setSize(new Size(cursor.getInt(columnPhotoWidth), cursor.getInt(columnPhotoHeight)));
				photo.setPhotoFullscreenCount(cursor.getInt(columnPhotoFullScreenCount));
				// Coordinates are stored as text and parsed here, so each saved row must hold
				// numeric text in both columns or parseFloat throws.
				photo.setGeolocationCoordinates(new GeoPoint(Float.parseFloat(cursor.getString(columnPhotoLatitude)),
						Float.parseFloat(cursor.getString(columnPhotoLongitude))));
				photo.fileName = cursor.getString(columnPhotoName);
				photo.setRatingByBeautyFactor(cursor.getInt(columnPhotoRatingByBeautyFactor));
				photo.setRatingByColor(cursor.getInt(columnPhotoRaytingByColor));
				photo.setUserCorrectionBeautyFactor(cursor.getInt(columnPhotoUserCorectionFactor));
				photo.setVideo(isVideo);

				photo.setVideoThumbMagicId(cursor.getInt(columnPhotoVideoThumbId));

				photos.add(photo);
			}
		}

		return photos;
	}

	/**
	 * Synchronized test-and-set on loadingNewData. With request true it claims the flag and
	 * returns true only when no scan holds it, otherwise false. With request false it releases the
	 * flag and always returns true. Example: two getNewData calls in a row; the first gets true,
	 * the second gets false and returns until the first scan releases the flag.
	 */
	private synchronized boolean requestFreeAccesForLoadNewData(boolean request){
		// vrnemo true, če smo dobili možnost dostopa do metode "getNewData"; false pa če smo ate metode prepovedali uprabljati
		
		if (request) {
			// želivo dostop
			if (loadingNewData==false){
				loadingNewData=true;
				return true;
			}
			
			return false;
			
		}else{
			//hočemo sprostiti dostop
			loadingNewData=false;
			return true;
		}
		
	}
	
	
	
	/**
	 * Replaces the list's contents with the stored locations while keeping the same list object,
	 * so callers holding it see the new entries.
	 */
	private void updateFrequentLocationsFromDb() {
		frequentLocations.clear();
		Cursor c = myDatabaseHelper.getCursorForAllFrequentLocations();
		int nameIndex = c.getColumnIndex("name");
		int latIndex = c.getColumnIndex("latitude");
		int lonIndex = c.getColumnIndex("longitude");
		int timestampIndex = c.getColumnIndex("timestamp");
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
			FrequentLocation floc = new FrequentLocation(c.getString(nameIndex), c.getFloat(latIndex), c.getFloat(lonIndex));
			frequentLocations.add(floc);
			Log.d("GeoLocUtil","Frequent: " + floc.getName());
		}
	}
	
	
	
	
	/**
	 * Collects the current MediaStore image and video ids. Every in-memory photo whose
	 * systemPhotoId is missing from the set for its own kind is marked, and the marked photos go
	 * to deletePhotos, which removes them in a further AsyncTask.
	 */
	private void removeSystemDeletedPhotosAndVideosFromOurDatabase(){
		// zbrišemo slike in videe, ki jih ni več v sistemski podatkovni bazi
		
		LinkedHashSet<Photo> photosToDelete = new LinkedHashSet<Photo>();
		HashSet<Integer> systemPhotosIdis = new HashSet<Integer>();
		HashSet<Integer> systemVideosIdis = new HashSet<Integer>();
		
		
		Uri uri1 =MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		String[] projection1 = { MediaStore.Images.Media._ID};
		Cursor data = ApplicationClass.applicationContext.getContentResolver().query(uri1, projection1, null, null, null);
		
		if (data != null) {
			data.moveToFirst();
			int column_title_index = data.getColumnIndex(MediaStore.Images.Media._ID);
			for (; !data.isAfterLast(); data.moveToNext()) {
				systemPhotosIdis.add(data.getInt(column_title_index));
			}
			data.close();
		}
		
		
		
		Uri uri2 = MediaStore.Video.Media.EXTERNAL_CONTENT_URI; 
		String[] projection2 = { MediaStore.Video.Media._ID};
		data = ApplicationClass.applicationContext.getContentResolver().query(uri2, null, null, null, null);
		
		
		if (data != null) {
			int column_title_index = data.getColumnIndex(MediaStore.Video.Media._ID);
			data.moveToFirst();
			for (; !data.isAfterLast(); data.moveToNext()) {
				systemVideosIdis.add(data.getInt(column_title_index));
				
			}
			data.close();
		}

		for (Photo photo : this.photos.values()) {
			
			if (!photo.isVideo()){
				// je slika
				if (systemPhotosIdis.contains(photo.systemPhotoId)==false){
					photosToDelete.add(photo);
				}
			}else{
				// je video
				if (systemVideosIdis.contains(photo.systemPhotoId)==false){
					photosToDelete.add(photo);
				}
			}
			
			
		}
		
		
		// A null listener means no caller feedback; DataForDeletePhotos.sendFeedBack checks for it
		// before calling.
		deletePhotos(null, photosToDelete);
		
	}
	
	/**
	 * Scans MediaStore for images and then videos not yet known, giving each a fresh id from the
	 * helper. The new items are ordered by creation date, frequent locations are refreshed when
	 * the stored ones are old enough, and PhotoOrganizer places the items into existing or new
	 * albums. The merge into the shared collections and the database happens under this object's
	 * lock. Listeners then hear of it through publishProgress, and onPostExecute starts album
	 * naming.
	 */
	@Override
	public void getNewData() {		
		Log.i("startup", "getNewData");
		
		
		// Returns without scanning when a scan already holds the flag; the flag is released inside
		// doInBackground after the merge.
		if (requestFreeAccesForLoadNewData(true)==false){
			return;
		}
		
		
		new AsyncTask<Void, Album, PhotoOrganizer.OrganizationResult>() {

			@Override
			protected PhotoOrganizer.OrganizationResult doInBackground(Void... params) {
				
			
				ArrayList<Photo> newPhotos = new ArrayList<Photo>();

				
				// GregorianCalendar counts months from 0, so this is 1 February 1971 at local
				// midnight. Creation dates before it are treated as unusable.
				Date date_lower_bound=new GregorianCalendar(1971,1,1).getTime();
				// Creation date and photoId of the most recent item with a usable date; both
				// survive from the image loop into the video loop.
				Date last_ok_added=null;
				int last_ok_added_id=0;
				
				Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI; 
				String[] projection = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
						MediaStore.Images.Media.TITLE, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
						MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.LATITUDE,
						MediaStore.Images.Media.LONGITUDE, MediaStore.Images.Media.ORIENTATION, MediaStore.Images.Media.DISPLAY_NAME,
						MediaStore.Video.Media.DATE_ADDED, MediaStore.Video.Media.WIDTH, MediaStore.Video.Media.HEIGHT };
				// Rows come sorted by DATE_TAKEN descending. Items whose creation dates fall
				// before the bound therefore come after every valid one, and by then last_ok_added
				// holds the oldest valid item of this query.
				Cursor cursor = ApplicationClass.applicationContext.getContentResolver().query(uri, projection, MediaStore.Images.Media._ID + " NOT IN ( "+ allPhotosIds+") ", null,
						MediaStore.Images.Media.DATE_TAKEN +" DESC");
				if (cursor != null) {
					int column_title_index = cursor.getColumnIndex(MediaStore.Images.Media.TITLE);
					int column_system_id_index = cursor.getColumnIndex(MediaStore.Images.Media._ID);
					int column_system_dateTaken = cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
					int column_system_dateAdded = cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED);
					int column_system_orientation = cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION);
					int column_file_system_location = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
					int column_latitude = cursor.getColumnIndex(MediaStore.Images.Media.LATITUDE);
					int column_longitude = cursor.getColumnIndex(MediaStore.Images.Media.LONGITUDE);
					int columnWidth = cursor.getColumnIndex(MediaStore.Images.Media.WIDTH);
					int columnHeight = cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT);
					Log.i("date", "column id" + column_system_dateAdded);
					cursor.moveToFirst();
					
					for (; !cursor.isAfterLast(); cursor.moveToNext()) {
						// Ids are taken from the helper in query order, and the minute offset
						// below relies on the distance between them.
						Photo photo = new Photo(myDatabaseHelper.getNextPhotoId());
						photo.fileName = cursor.getString(column_title_index);
						photo.setVideo(false);
						photo.systemPhotoId = cursor.getInt(column_system_id_index);
						photo.setDate(cursor.getLong(column_system_dateTaken));
						photo.setOrientation(cursor.getInt(column_system_orientation));
						photo.fileSystemLocation = cursor.getString(column_file_system_location);
						// ker je včasih code-a lahko null
						String point1 = cursor.getString(column_latitude);
						String point2 = cursor.getString(column_longitude);
						
						// A missing latitude or longitude becomes 0 instead of reaching
						// parseFloat.
						photo.setGeolocationCoordinates(new GeoPoint(point1==null ? 0 : Float.parseFloat(point1), point2==null ? 0 : Float.parseFloat(point2)));
						
						
						// date added
						long l = cursor.getLong(column_system_dateAdded);
						photo.setDateAdded(l);
						
					
						// when the creation date is before the lower bound, the added date is derived
						// from the last photo with a valid creation date
						if (photo.dateOfCreation.before(date_lower_bound)==false) {
							// datum nastanka je ok; shranimo ga
							last_ok_added=new Date(photo.dateOfCreation.getTime());
							last_ok_added_id=photo.photoId;
						}else if (photo.dateAdded.before(date_lower_bound) && last_ok_added!=null) {
							// One minute per id step past the last good item. If that item had id
							// 120 and this one has id 123, dateAdded becomes its creation time
							// plus 3 × 60 000 = 180 000 ms. The product is computed in int, so it
							// stays exact for id gaps up to 35 791.
							long offset = (photo.photoId-last_ok_added_id)*1000*60*1;
							photo.setDateAdded(last_ok_added.getTime()+offset);
							
						}
						
						
						// the media store's id; the list may have been trimmed by an earlier scan
						allPhotosIds += (allPhotosIds.length() > 0 && !allPhotosIds.endsWith(", ") ? ", " : "") + photo.systemPhotoId + ", ";
						// New items start without an album; the organizer decides where they go.
						photo.album = null;
						photo.setSize(new Size(cursor.getInt(columnWidth), cursor.getInt(columnHeight)));
						// A height of 0 from MediaStore means the size is unknown. The file header
						// is decoded with inJustDecodeBounds, which fills only outWidth and
						// outHeight without allocating pixels. Any failure leaves the size as read
						// and still keeps the item.
						if(photo.getSize().getHeight() == 0){
							File f = new File(photo.fileSystemLocation);
							BitmapFactory.Options options = new BitmapFactory.Options();
							options.inJustDecodeBounds = true;
							try{
								FileInputStream fs =  new FileInputStream(f);
								BitmapFactory.decodeStream(fs, null, options);
								fs.close();
								photo.setSize(new Size(options.outWidth, options.outHeight));
							}catch (Exception e) {
							}
							
							
						}
 						
						newPhotos.add(photo);
					}
					cursor.close();

					// Drops the final ", " when the second-to-last character is a comma, so "12,
					// 40, " becomes "12, 40". This runs only when the image query returned a
					// cursor.
					if (DatabaseDataImplementation.this.allPhotosIds.length() > 0 && DatabaseDataImplementation.this.allPhotosIds.charAt(DatabaseDataImplementation.this.allPhotosIds.length() - 2) == ',')
						DatabaseDataImplementation.this.allPhotosIds = DatabaseDataImplementation.this.allPhotosIds.substring(0,
								DatabaseDataImplementation.this.allPhotosIds.length() - 2);

				}
				// Counts images only, before any video is added to newPhotos.
				numberOfNewPhotos=newPhotos.size();
				
				
				Uri uri2 = MediaStore.Video.Media.EXTERNAL_CONTENT_URI; 
				String[] projection2 = { MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.TITLE,
						MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.DATE_TAKEN,
						MediaStore.Video.Media.LATITUDE, MediaStore.Video.Media.LONGITUDE,MediaStore.Video.Media.DISPLAY_NAME,
						MediaStore.Video.Media.DATE_ADDED, MediaStore.Video.Media.WIDTH, MediaStore.Video.Media.HEIGHT, MediaStore.Video.Media.MINI_THUMB_MAGIC};
				// The same NOT IN exclusion as for images, using the video id list.
				cursor = ApplicationClass.applicationContext.getContentResolver().query(uri2, projection2, MediaStore.Video.Media._ID + " NOT IN ( "+ allVideosIds+") ",
						null, MediaStore.Video.Media.DATE_TAKEN +" DESC");
				
				
				if (cursor != null) {
					int column_title_index = cursor.getColumnIndex(MediaStore.Video.Media.TITLE);
					int column_system_id_index = cursor.getColumnIndex(MediaStore.Video.Media._ID);
					int column_system_dateTaken = cursor.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN);
					int column_system_dateAdded = cursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED);
					
					int column_thumb_id = cursor.getColumnIndex(MediaStore.Video.Media.MINI_THUMB_MAGIC);
					
					int column_file_system_location = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
					int column_latitude = cursor.getColumnIndex(MediaStore.Video.Media.LATITUDE);
					int column_longitude = cursor.getColumnIndex(MediaStore.Video.Media.LONGITUDE);
					int columnWidth = cursor.getColumnIndex(MediaStore.Video.Media.WIDTH);
					int columnHeight = cursor.getColumnIndex(MediaStore.Video.Media.HEIGHT);

					cursor.moveToFirst();
					for (; !cursor.isAfterLast(); cursor.moveToNext()) {

						Photo photo = new Photo(myDatabaseHelper.getNextPhotoId());
						photo.fileName = cursor.getString(column_title_index);
						photo.setVideo(true);

						photo.systemPhotoId = cursor.getInt(column_system_id_index);
						photo.setDate(cursor.getLong(column_system_dateTaken));
						
						// The video's thumbnail magic id is stored with the item.
						photo.setVideoThumbMagicId(cursor.getInt(column_thumb_id));
						
						photo.fileSystemLocation = cursor.getString(column_file_system_location);
						
						// date added
						long l = cursor.getLong(column_system_dateAdded);
						photo.setDateAdded(l);
						
						
						// when the creation date is before the lower bound, the added date is derived
						// from the last photo with a valid creation date
						if (photo.dateOfCreation.before(date_lower_bound)==false) {
							// datum nastanka je ok; shranimo ga
							last_ok_added=new Date(photo.dateOfCreation.getTime());
							last_ok_added_id=photo.photoId;
						}else if (photo.dateAdded.before(date_lower_bound)) {
							
							if (last_ok_added!=null) {
								long offset = (photo.photoId-last_ok_added_id)*1000*60*1;
								photo.setDateAdded(last_ok_added.getTime()+offset);
							}else{
								Log.e("date", "last_ok_added is bad, no data to fix"+ photo.dateAdded);
								
							}
							
						}
						
						
						allVideosIds += (allVideosIds.length() > 0 && !allVideosIds.endsWith(", ") ? ", " : "") + photo.systemPhotoId + ", ";
						photo.album = null;

						photo.setSize(new Size(cursor.getInt(columnWidth), cursor.getInt(columnHeight)));
						if(photo.getSize().getHeight() == 0){
							File f = new File(photo.fileSystemLocation);
							BitmapFactory.Options options = new BitmapFactory.Options();
							options.inJustDecodeBounds = true;
							try{
								FileInputStream fs =  new FileInputStream(f);
								BitmapFactory.decodeStream(fs, null, options);
								fs.close();
								photo.setSize(new Size(options.outWidth, options.outHeight));
							}catch (Exception e) {
							}
							
							
						}
						
						
						newPhotos.add(photo);

					}
					cursor.close();

					// Same trim as for images: the trailing ", " goes once the video rows are
					// appended.
					if (DatabaseDataImplementation.this.allVideosIds.length() > 0 && DatabaseDataImplementation.this.allVideosIds.charAt(DatabaseDataImplementation.this.allVideosIds.length() - 2) == ',')
						DatabaseDataImplementation.this.allVideosIds = DatabaseDataImplementation.this.allVideosIds.substring(0,
								DatabaseDataImplementation.this.allVideosIds.length() - 2);

					
					
					// Videos are whatever the list gained after the image count was taken; 30
					// items with 12 images gives 18.
					numberOfNewVideos =newPhotos.size() - numberOfNewPhotos;
				}

				// sort new photos by dateCreated
				Collections.sort(newPhotos, new Comparator<Photo>() {
						@Override
						public int compare(Photo  p1,  Photo  p2) {
							return p1.dateOfCreation.compareTo(p2.dateOfCreation);
							
					}
				});
				
				//frekventne lokacije
				updateFrequentLocationsFromDb();
				
				long lastUpdate = myDatabaseHelper.getLastFrequetLocationsUpdate();
				long now = new Date().getTime();
				// Whole days since the last recompute, rounded down, so 3.5 days of milliseconds
				// gives 3. The recompute runs only when this exceeds the configured day count;
				// with a setting of 7 it first happens on day 8.
				long timeDifferenceInDays = (now - lastUpdate) / (24 * 60 * 60 * 1000);
				if (timeDifferenceInDays > Settings.getInteger(R.integer.settings_frequentLocations_update_every_days)) {
					
					List<Photo> photos = new ArrayList<Photo>();
					// Prefers the photos already in memory and falls back to this scan's new items
					// only when memory holds none.
					photos.addAll(orderedPhotos);
					if (photos.size() == 0) {
						photos.addAll(newPhotos);
					}
					// With the saved photos not yet merged into memory on the main thread there is
					// nothing to learn from: the stored locations stay and the next scan asks again.
					if (photos.size() > 0) {
						Log.d("GeoLocUtil", "Get frequent locations!!!!!!!!!!!!");
						List<LocationName> locations = LocationService.getFrequentLocationsFromPhotos(photos);
						List<FrequentLocation> result = new ArrayList<FrequentLocation>();
						Log.d("GeoLocUtil", locations.size() + " hits");
						for (LocationName loc : locations) {
							FrequentLocation floc = new FrequentLocation(loc.getName(), loc.getLatitude(), loc.getLongitude());
							// Each location is saved as it is produced; the in-memory list is
							// swapped only after all are saved.
							DatabaseDataImplementation.getSingelton().myDatabaseHelper.addFrequentLocationToDatabase(floc);
							result.add(floc);
						}
						frequentLocations.clear();
						frequentLocations.addAll(result);
					
						// The time is stamped only after a pass with photos, so a pass without
						// photos lets the next scan try again.
						myDatabaseHelper.markLastFrequetLocationsNow();
					}

				}
			

				// The organizer gets a new list of the current albums. Its result names new
				// albums, touched albums (existing ones it added photos to) and free photos left
				// outside any album.
				PhotoOrganizer.OrganizationResult result = organizator.organizePhotosInAlbums(newPhotos, new ArrayList<Album>(
						DatabaseDataImplementation.this.orderedAlbums));
				
			
				// Integer mean of photos per album, for existing albums (avr1) and for new ones
				// (avr2). Three albums with 4, 5 and 9 photos give 18 / 3 = 6. An empty map or no
				// new albums leaves 0 and skips the division.
				int avr1 =0, avr2 = 0;
							
				if (albums.size() > 0) {
					for (Album album : albums.values()) {
						avr1 += album.getPhotos().size();
					}
					avr1 /= albums.size();
				}
				
				if (result.getNewAlbums().size() > 0) {
					for (Album album : result.getNewAlbums()) {
						avr2 += album.getPhotos().size();
					}
					avr2 /= result.getNewAlbums().size();
				}
										
				for (Photo p: newPhotos){
					if(p.dateOfCreation.before(date_lower_bound)){
						Date x=p.dateAdded;
						
					}
				}
				
				
				
				// Counts are taken before the new albums are merged, so the totals describe the
				// model as it was before this scan.
				TrackingHelper.Update(orderedPhotos.size(), numberOfNewPhotos, numberOfNewVideos, orderedAlbums.size(),
						result.getNewAlbums().size(),avr1, avr2);
				
				
				
				// obstoječe dopolnimo z novimi fotografijami, med novimi dob8imo albume
				List<Album> albumsNew = result.getNewAlbums();
				
				Log.d("timess", "prepare");
				// the screens copy these collections on the main thread meanwhile
				synchronized (DatabaseDataImplementation.this) {
					for (Album album : albumsNew) {

						// New albums get their database ids here, before they enter albums, which
						// is keyed by that id, and before addAlbumsToDatabase stores them.
						album.albumId = myDatabaseHelper.getNextAlbumId();
						orderedAlbums.add(album);
						albums.put(album.albumId, album);
					
						for (Photo photo : album.getPhotos()) {
							orderedPhotos.add(photo);
							photos.put(photo.photoId, photo);
						}
					}
				
					Log.d("timess", "startInsetr");


					// Photos inside new albums get no separate addPhotoToDatabase call in this
					// method; only free photos and unseen photos of touched albums do.
					myDatabaseHelper.addAlbumsToDatabase(albumsNew);

					// fotografije, k seso ostale v sirotčnici dodamo v bazo
					for (Photo photo : result.getFreePhotos()) {
						// Free photos are stored and kept in memory with no album.
						photo.album = null;

						myDatabaseHelper.addPhotoToDatabase(photo);
						orderedPhotos.add(photo);
						photos.put(photo.photoId, photo);
					}
			

			
					// fotografije, ki so spremenile album dodamo v bazo
					for (Album album: result.getTouchedAlbums()) {

						for (Photo photo : album.getPhotos()) {
							// Photos already in the map are known ones that stay as they are; only
							// photos missing from it are new and get saved and added.
							if (photos.containsKey(photo.photoId) == false) {
							
								myDatabaseHelper.addPhotoToDatabase(photo);
								orderedPhotos.add(photo);
								photos.put(photo.photoId, photo);

							}
						}
					}
				}
				
				
				// Years are rebuilt from orderedAlbums after the merge, outside the lock.
				generateAllYears();

				// With no values, onProgressUpdate runs on the main thread and notifies the
				// listeners of the merge.
				publishProgress();
				
				
			
				// The flag is released before the deletion sweep, so another getNewData may start
				// while the sweep still runs.
				requestFreeAccesForLoadNewData(false);
				// Runs on this background thread; deletePhotos then queues the actual removals in
				// its own AsyncTask.
				removeSystemDeletedPhotosAndVideosFromOurDatabase();
				
				
				return result;
			}
			
			
			// Called on the main thread for each publishProgress; it overrides AsyncTask's method
			// even without the annotation.
			protected void onProgressUpdate (Album... values){
				
				
				DatabaseDataImplementation.this.tellThatDataHasChanged();

				
			}
			
		
			@Override
			protected void onPostExecute(PhotoOrganizer.OrganizationResult result) {
				Log.i("startup", "onEndNewData");
				// preverimo, ali obstajajo albumi, ki jih moramo preimenovati; on the main thread,
				// after the saved albums have been merged into albums
				checkAlbumsForRenaming(result.getNewAlbums());

			
			}

		}.execute();

	

	}
	/**
	 * Gathers every album renamed neither by the user nor by this code, adds the given new albums
	 * and drops duplicates through a HashSet using Album's equals and hashCode. With a network
	 * connection LocationService.GetAlbumNames names them. Without one, AddHolidassToAlbums runs
	 * on the same set, and a message goes to the app handler when more than five albums are
	 * waiting.
	 */
	public void checkAlbumsForRenaming(List<Album> newAlbums) {
		
		List<Album> mustRename = getAlbumsToRename();
		
		// A null list is allowed and adds nothing.
		if (newAlbums!=null)
			mustRename.addAll(newAlbums);
				
		Set<Album> seznam = new HashSet<Album>(mustRename);
		
		
		// preimenovi seznam
		if (ApplicationClass.isConnectedToNetwork()) {

			Log.d("renamingA", "renaming albums");

			LocationService.GetAlbumNames task = new LocationService.GetAlbumNames();
			task.execute(seznam);
		} else {
			
			// ni interneta
			LocationService.AddHolidassToAlbums task = new LocationService.AddHolidassToAlbums();
			task.execute(seznam);

			if (seznam.size() > 5) {
				Log.d("renamingA", "no network for rename albums");
				Message msg= ApplicationClass.getHandler().obtainMessage();
				msg.obj="Albums cannot be named without internet connection";
				ApplicationClass.getHandler().sendMessage(msg);
			}
		}
		
	}
	

	/**
	 * Replaces tags with a new map and saves six tags with ids 0 to 5, each coloured from
	 * resources. Each tag is written to the database before it is put in memory. Only loadOldData
	 * calls this, and only when the tag table is empty.
	 */
	private void loadPredefinedTags() {

		this.tags = new LinkedHashMap<Integer, Tag>();

		Tag tmpTag = new Tag(0, "FAMILY",
				ApplicationClass.applicationContext.getResources().getColor(R.color.red));
		this.myDatabaseHelper.addTagToDatabase(tmpTag);
		this.tags.put(tmpTag.id, tmpTag);

		tmpTag = new Tag(1, "FRIENDS", ApplicationClass.applicationContext.getResources().getColor(R.color.orange));
		this.myDatabaseHelper.addTagToDatabase(tmpTag);
		this.tags.put(tmpTag.id, tmpTag);

		tmpTag = new Tag(2, "HOLIDAYS", ApplicationClass.applicationContext
				.getResources().getColor(R.color.yellow));
		this.myDatabaseHelper.addTagToDatabase(tmpTag);
		this.tags.put(tmpTag.id, tmpTag);

		tmpTag = new Tag(3, "TRIPS", ApplicationClass.applicationContext
				.getResources().getColor(R.color.green));
		this.myDatabaseHelper.addTagToDatabase(tmpTag);
		this.tags.put(tmpTag.id, tmpTag);

		tmpTag = new Tag(4, "ART", ApplicationClass.applicationContext.getResources()
				.getColor(R.color.light_blue));
		this.myDatabaseHelper.addTagToDatabase(tmpTag);
		this.tags.put(tmpTag.id, tmpTag);

		tmpTag = new Tag(5, "WORK", ApplicationClass.applicationContext.getResources()
				.getColor(R.color.dark_blue));
		this.myDatabaseHelper.addTagToDatabase(tmpTag);
		this.tags.put(tmpTag.id, tmpTag);

	}

	/**
	 * WeakReference does not override equals, so the set compares references by identity.
	 * Registering the same listener twice stores two entries, and onDataChanged then reaches it
	 * twice.
	 */
	public void registerListener(AlbumPhotoDataDaoListener listener) {
		if (this.listeners == null) {
			this.listeners = new HashSet<WeakReference<AlbumPhotoDataDaoListener>>();
		}

		this.listeners.add(new WeakReference<AlbumPhotoDataDaoListener>(listener));

	}

	/**
	 * Removes only the first reference to this exact object and stops at once. The break also
	 * avoids the ConcurrentModificationException that continuing the for-each after a removal
	 * would raise. References whose target was collected stay in the set.
	 */
	public void removeListener(AlbumPhotoDataDaoListener listener) {
		if (this.listeners == null) {
			return;
		}

		for (WeakReference<AlbumPhotoDataDaoListener> ref : this.listeners) {
			if (ref.get() != null && ref.get() == listener) {
				this.listeners.remove(ref);
				break;
			}
		}
	}
	

	/**
	 * The lock pairs with the synchronized block in the scan's merge, so a copy is never taken
	 * halfway through that merge.
	 */
	public synchronized ArrayList<Album> getAllOrderedAlbumsInArray() {
		return (orderedAlbums == null ? null : new ArrayList<Album>(orderedAlbums));
	}

	/**
	 * A new list in the map's insertion order; changing it does not change tags.
	 */
	public ArrayList<Tag> getAllTags() {
		return (tags == null ? null : new ArrayList<Tag>(tags.values()));
	}

	/**
	 * Returns null until generateAllYears has run, and again after album creation sets years to
	 * null.
	 */
	public ArrayList<Year> getAllAllDates() {
		return (years == null ? null : new ArrayList<Year>(years));
	}

	/**
	 * Adds the tag to each album in the background. Only albums whose tag set changed bump the
	 * tag's counter and get a database link, so re-tagging an album changes nothing. The result
	 * reaches the listener as OnTagAdded on the main thread, and then all registered listeners are
	 * told.
	 */
	public void setTagsToAlbums(OnAlbumDataReciveListener listener, HashSet<Album> albumsToEdit, Tag tag) {

				new AsyncTask<DataForSetRemovedTags, Void, DataForSetRemovedTags>() {

					@Override
					protected void onPreExecute() {
						
					}
					@Override
					protected DataForSetRemovedTags doInBackground(DataForSetRemovedTags... args) {
						
						DataForSetRemovedTags dataForSetTags = args[0];
						
						if (orderedAlbums==null || tags==null){
							// nismo opravili inicializacije
							dataForSetTags.status = false;
							return dataForSetTags;
						}
						
									
						for (Album album : dataForSetTags.albumsToEdit) {
							// add returns false when the album already carries the tag. Tagging
							// two albums where one already has it raises the counter by 1, not 2.
							if (album.tags.add(dataForSetTags.tag)) {
								// sprememba se je zgodila
								tag.numberOfAlbumTagsWithThatTag++;
								myDatabaseHelper.addTagToAlbumInDatabase(album, dataForSetTags.tag);
							}
						}
						
						dataForSetTags.status = true;
						
						return dataForSetTags;

					}
				
					@Override
					protected void onPostExecute(DataForSetRemovedTags dataForSetTags) {
						// false selects the tag-added callback; the listener must not be null,
						// since sendFeedBackToListener calls it without a check.
						dataForSetTags.sendFeedBackToListener(false);
						tellThatDataHasChanged();

					}

				}
				.execute(new DataForSetRemovedTags(listener, albumsToEdit, tag));				
	
	}

	/**
	 * Mirror of setTagsToAlbums. Only albums that actually held the tag lower its counter and lose
	 * their database link, and the listener, which must not be null, gets OnTagRemoved.
	 */
	public void removeTagFromAlbums(OnAlbumDataReciveListener listener, HashSet<Album> albums, Tag tag) {	
		
				new AsyncTask<DataForSetRemovedTags, Void, DataForSetRemovedTags>() {

					@Override
					protected void onPreExecute() {
						
					}
					@Override
					protected DataForSetRemovedTags doInBackground(DataForSetRemovedTags... args) {
						
						DataForSetRemovedTags dataForRemoveTags = args[0];
						
						if (orderedAlbums==null || tags==null){
							// nismo opravili inicializacije
							dataForRemoveTags.status = false;
							return dataForRemoveTags;
						}
						
		
						for (Album album : dataForRemoveTags.albumsToEdit) {
							
							// remove returns false for albums without the tag, so their counter
							// and rows stay as they are.
							if (album.tags.remove(dataForRemoveTags.tag)) {
								tag.numberOfAlbumTagsWithThatTag--;
								myDatabaseHelper.removeTagFromAlbumInDatabase(album, dataForRemoveTags.tag);
							}
						}
						
						dataForRemoveTags.status = true;
						
						return dataForRemoveTags;

					}
				
					@Override
					protected void onPostExecute(DataForSetRemovedTags dataForRemoveTags) {
						dataForRemoveTags.sendFeedBackToListener(true);
						tellThatDataHasChanged();

					}

				}
				.execute(new DataForSetRemovedTags(listener, albums, tag));				

	}

	/**
	 * The album must already hold at least one photo, because the worker dates it from its first
	 * photo.
	 */
	public void createAlbum(OnAlbumDataReciveListener listener, Album album) {	


			new BackgroundWorkerForAlbums().execute(new DataForAsynTaskGorAlbum(listener, album, STATUS_CREATE_ALBUM));

	}


	
	
	/**
	 * Runs on the caller's thread. It lowers tag counters and deletes the album row, then deletes
	 * each of the album's photos from the database, the map and the ordered set, and finally drops
	 * the album itself. The photos are deleted, not moved out of the album.
	 */
	public void deleteAlbum(OnAlbumDataReciveListener listener, Album album) {

		deleteAlbum(album);
		
		// zbrišemo še fotke iz albuma
		for (Photo photo : album.getPhotos()) {
			myDatabaseHelper.deletePhotoFromDatabase(photo);

			orderedPhotos.remove(photo);
			photos.remove(photo.photoId);
			
		}
		
		
		orderedAlbums.remove(album);
		albums.remove(album.albumId);

		
		// Deleted photos may sit in the cached recent album, so it is marked for rebuilding.
		recent_dirty=true;
		
		tellThatDataHasChanged();
		

		// The listener is optional here.
		if (listener != null) {
			listener.onDeleteAlbum(true, album);
		}
		
	}

	
	
	/**
	 * Writes the album's fields to the database only; the in-memory object is the one the caller
	 * already changed.
	 */
	public void updateAlbum(OnAlbumDataReciveListener listener, Album album) {
		
		myDatabaseHelper.updateAlbum(album);

		if (listener != null) {
			listener.onUpdateAlbum(true, album);
		}
	}
	
	/**
	 * Returns the live set, not a copy, so changes made by the background tasks show through it.
	 */
	public TreeSet<Album> getOrderedAlbumsInTree() {
		return orderedAlbums;
	}

	public TreeSet<Photo> getOrderedPhotosInTree() {
		return orderedPhotos;
	}

	/**
	 * -1 is the recent album's id; any other unknown id gives null from the map.
	 */
	public Album getAlbumById(int albumId) {
		if (albumId == -1) {
			
			return getRecentAlbum();
		}else{
			return albums.get(albumId);
		}
		
	}

	public Photo getPhotoById(int photoId) {
		return photos.get(photoId);
	}

	/**
	 * Copies orderedPhotos under this object's lock. If another thread changes the set during the
	 * copy, the exception is caught and null is returned, as it also is when photos is null.
	 */
	public synchronized ArrayList<Photo> getAllOrderedPhotosInArray() {
		ArrayList<Photo> temp_photos = null;
		if (photos != null) {
			try {
				temp_photos = new ArrayList<Photo>(orderedPhotos);
			} catch (ConcurrentModificationException e) {

			}
		}

		return temp_photos;
	}

	/**
	 * Insertion runs in BackgroundWorkerForPhotos; the listener must not be null, since the
	 * worker's feedback calls it without a check.
	 */
	public void insertPhotoInAlbum(OnPhotoDataReciveListener listener, HashSet<Photo> photos, Album album) {
		new BackgroundWorkerForPhotos().execute(new DataForAsynTaskForPhoto(listener, photos, album, STATUS_INSERT_PHOTOS_IN_ALBUM));
		

	}

	public void removePhotoFromAlbum(OnPhotoDataReciveListener listener, HashSet<Photo> photos, Album album) {
		new BackgroundWorkerForPhotos().execute(new DataForAsynTaskForPhoto(listener, photos, album, STATUS_REMOVE_PHOTOS_FROM_ALBUM));

	}

	/**
	 * Detaches a photo from its album in memory and takes it out of orderedPhotos. When the album
	 * becomes empty, it is dropped from memory and its row deleted; when the photo was its cover,
	 * a new cover is chosen. The photo stays in the photos map and its own row is not touched.
	 * Callers that keep the photo add it back to orderedPhotos and store its new album id.
	 */
	private void removePhotoFromAlbum(Photo photo) {
		
		orderedPhotos.remove(photo);
		
		if (photo.album != null) {
			photo.album.getPhotos().remove(photo);

			if (photo.album.getPhotos().size() == 0) {
				
				// The album is removed while photo.album still points at it; the reference is
				// cleared only at the end.
				albums.remove(photo.album.albumId);
				orderedAlbums.remove(photo.album);
				deleteAlbum(photo.album);

			} else if (photo.album.getCoverPhotoId() == photo.photoId) {					// med "cover" fotografijami
				photo.album.updateCover();
			}

			photo.album = null;
		}

	}

	/**
	 * Lowers each tag's counter once for this album and deletes its row. The album stays in albums
	 * and orderedAlbums, so callers remove it there themselves.
	 */
	private void deleteAlbum(Album album) {
	
		for (Tag t : album.tags) {
			t.numberOfAlbumTagsWithThatTag--;
		}
		myDatabaseHelper.deleteAlbumFromDatabase(album);
		
	}


	
	/**
	 * In the background, each photo leaves the map, the ordered set and its album, which may
	 * delete an emptied album, and its row is deleted; then years are rebuilt. On the main thread
	 * the optional listener is told, lastModifiedAlbum is cleared, the recent album is rebuilt and
	 * listeners are notified.
	 */
	public void deletePhotos(OnPhotoDataReciveListener listener, LinkedHashSet<Photo> photosForDelete) {
		 new AsyncTask<DataForDeletePhotos, Void, DataForDeletePhotos>() {

			 @Override
			 protected void onPreExecute() {
				 
			 }
			 @Override
			 protected DataForDeletePhotos doInBackground(DataForDeletePhotos... args) {
				 	
				 DataForDeletePhotos dataForDeletePhotos = args[0];
			
				 for (Photo photo : dataForDeletePhotos.photosForDelete) {
					 	photos.remove(photo.photoId);
						orderedPhotos.remove(photo);
						removePhotoFromAlbum(photo);

						myDatabaseHelper.deletePhotoFromDatabase(photo);
					}
	
					generateAllYears();
				 
					dataForDeletePhotos.status = true;
					
					return dataForDeletePhotos;

			 }		
			 @Override
			 protected void onPostExecute(DataForDeletePhotos dataForDeletePhotos) {
				 dataForDeletePhotos.sendFeedBack();
				
				lastModifiedAlbum = null;
				recent_dirty=true;
				// Called for its side effect: with recent_dirty set it builds a fresh recent album
				// without the deleted photos.
				getRecentAlbum();
				tellThatDataHasChanged();

	         	}

	 			}
	 			.execute(new DataForDeletePhotos(listener, photosForDelete));	
		
	}

	/**
	 * File URIs built from the stored paths, in the selection's iteration order.
	 */
	public ArrayList<Uri> getPhotosUris(LinkedHashSet<Photo> selection) {
		ArrayList<Uri> uris = new ArrayList<Uri>();

		for (Photo photo : selection) {
			uris.add(Uri.fromFile(new File(photo.fileSystemLocation)));
		}

		return uris;

	}

	public ArrayList<Uri> getPhotosUrisFromAlbum(Album album) {
		ArrayList<Uri> uris = new ArrayList<Uri>();

		for (Photo photo : album.getPhotos()) {
			uris.add(Uri.fromFile(new File(photo.fileSystemLocation)));
		}

		return uris;

	}

	public ArrayList<String> getPhotosFilePhats(LinkedHashSet<Photo> selection) {
		ArrayList<String> paths = new ArrayList<String>();

		for (Photo photo : selection) {
			paths.add(photo.fileSystemLocation);
		}

		return paths;
	}

	/**
	 * An unknown id adds a null entry, so positions stay aligned with the selection.
	 */
	public ArrayList<Photo> getPhotosFromIds(LinkedHashSet<Integer> selection) {
		
		ArrayList<Photo> photosFromIds = new ArrayList<Photo>();
		Iterator<Integer> iterator = selection.iterator();

		while (iterator.hasNext()) {
			Integer id = iterator.next();
			photosFromIds.add(photos.get(id));
		}

		return photosFromIds;
	}

	public int getNumberOfPhotos() {
		return (orderedPhotos == null ? 0 : orderedPhotos.size());
	}

	public int getNumberOfAlbums() {
		return (orderedAlbums == null ? 0 : orderedAlbums.size());
	}

	public int getNumberOfTags() {
		return (tags == null ? 0 : tags.size());
	}

	/**
	 * Rebuilds when there is no cached album, it is empty, or recent_dirty is set. It takes the
	 * first N photos in orderedPhotos' order, with N from settings, so with N = 50 and 30 photos
	 * it holds all 30. Cover and date come from the first of those photos; with none, the album is
	 * dated now. This method leaves recent_dirty as it is, so every call while it is true builds a
	 * new album.
	 */
	public Album getRecentAlbum() {
		
		if (recentAlbum == null || recentAlbum.photoCount() == 0 || recent_dirty) {
			TreeSet<Photo> recentPhotos = new TreeSet<Photo>();
			int tmp = 0;
			for (Photo ph : orderedPhotos) {
				// The counter is raised before the test, so the loop stops on the (N+1)th photo
				// after adding exactly N.
				if (++tmp > Settings.getInteger(R.integer.settings_albumView_number_of_photos_for_recent))
					break;
				recentPhotos.add(ph);
			}
			recentAlbum = new Album();
			recentAlbum.setPhotos(recentPhotos);
			recentAlbum.setAlbumTitle("Recent photos");
			if(recentPhotos.size() != 0){
				recentAlbum.setDate(recentPhotos.first().dateOfCreation);
				recentAlbum.setCoverPhotoPath(recentPhotos.first().getPhotoPath());
				recentAlbum.setCoverPhotoId(recentPhotos.first().photoId);
				
			}
			else{
				recentAlbum.setDate(new Date());
				
			}
			recentAlbum.setAlbumColor(0);
			recentAlbum.albumId = -1;
		}
		return recentAlbum;
	}

	/**
	 * Calls onDataChanged on every listener still alive; cleared references are skipped but stay
	 * in the set. Most callers here run on the main thread, but deleteAlbum and mergeAlbums call
	 * it on whatever thread called them.
	 */
	private void tellThatDataHasChanged() {

		if (listeners != null) {
			for (WeakReference<AlbumPhotoDataDaoListener> ref : this.listeners) {
				if (ref.get() != null) {
					Log.i("startup", "telling listener of change.");
					ref.get().onDataChanged();
				}
			}
		}

	}

	/**
	 * Walks orderedAlbums in sorted order and starts a new Year whenever the year id differs from
	 * the previous album's; otherwise it adds the month to the current Year. Grouping follows
	 * adjacency, so albums ordered 2014, 2014, 2013 give two entries. It relies on the set's order
	 * keeping each year's albums together.
	 */
	private void generateAllYears() {

		this.years = new ArrayList<Year>();

		Year lastOne = null;
		for (Album album : orderedAlbums) {
			if (lastOne == null || lastOne.year != album.getYearId()) {
				lastOne = new Year(album.getYearId(), album.getMonthId());
				this.years.add(lastOne);
			} else {
				lastOne.addMonth(album.getMonthId());
			}
		}

	}

	/**
	 * Counts whole calendar days by stepping endDate's midnight forward one day at a time until it
	 * is no longer before startDate's midnight. The result is positive only when startDate is the
	 * later date: start 10 March and end 7 March give 3, and a start before the end gives 0. The
	 * loop runs once per day of the gap.
	 */
	public static long daysBetween(Date startDate, Date endDate) {
		Calendar eDate = getDatePart(startDate);
		Calendar sDate = getDatePart(endDate);

		long daysBetween = 0;
		while (sDate.before(eDate)) {
			sDate.add(Calendar.DAY_OF_MONTH, 1);
			daysBetween++;
		}
		return daysBetween;
	}

	/**
	 * Truncates to local midnight in the default time zone, so two times on the same local day
	 * compare equal.
	 */
	public static Calendar getDatePart(Date date) {
		Calendar cal = Calendar.getInstance(); // get calendar instance.
		cal.setTime(date); // set cal to date
		cal.set(Calendar.HOUR_OF_DAY, 0); // set hour to midnight
		cal.set(Calendar.MINUTE, 0); // set minute in hour
		cal.set(Calendar.SECOND, 0); // set second in minute
		cal.set(Calendar.MILLISECOND, 0); // set millisecond in second

		return cal; // return the date part
	}

	public Album getLastModifiedAlbum() {
		return lastModifiedAlbum;
	}




	/**
	 * Only the database helper is closed; the in-memory collections stay as they are.
	 */
	@Override
	public void close() {
		myDatabaseHelper.close();
	}

	/**
	 * Keeps the first album the set's iteration yields as the target and, on the caller's thread,
	 * moves every photo of each other album into it. Which album survives therefore depends on
	 * HashSet order. Photos are copied into a separate set first, because detaching them changes
	 * the album set being read. The listener must not be null.
	 */
	public void mergeAlbums(OnAlbumDataReciveListener listener, HashSet<Album> albums) {
		Album mainAlbum = null;
		for (Album album : albums) {
			if (mainAlbum == null) {
				mainAlbum = album;
				continue;
			}
			Iterator<Photo> it = album.getPhotos().iterator();
			HashSet<Photo> photos = new HashSet<Photo>();
			while (it.hasNext()) {
				photos.add(it.next());
			}
			// Tags are copied before the photos move, and stored for the main album. Moving the
			// last photo deletes the emptied source album, and that also decrements its tag
			// counters.
			for (Tag t : album.tags) {
				if (mainAlbum.tags.add(t)) {
					t.numberOfAlbumTagsWithThatTag++;
					myDatabaseHelper.addTagToAlbumInDatabase(mainAlbum, t);
				}
			}
			for (Photo photo : photos) {
				orderedPhotos.remove(photo);
				removePhotoFromAlbum(photo);
				mainAlbum.addPhoto(photo);
			}
			// The second pass puts each photo back into orderedPhotos, which the detach left it
			// out of, and stores its new album id.
			for (Photo photo : photos) {
				mainAlbum.addPhoto(photo);
				orderedPhotos.add(photo);
				myDatabaseHelper.updateAlbumIdToPhotoInDatabase(photo);
			}
		}
		this.lastModifiedAlbum = mainAlbum;
		tellThatDataHasChanged();
		listener.onMergeAlum(true, mainAlbum);
	}

	/**
	 * Returns a new list on each call, so the caller may add to it freely.
	 */
	private List<Album> getAlbumsToRename() {
		List<Album> result = new ArrayList<>();
		Iterator<Map.Entry<Integer, Album>> it = albums.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<Integer, Album> pairs = it.next();
			Album album = pairs.getValue();
			// if album has name (changed by user) keep it
			if (album.wasAlbumRenamedByUs()==false && album.wasAlbumRenamed()==false)
				result.add(album);

		}
		return result;
	}
	
	
	/**
	 * A null or empty set means no filter of that kind. With neither tags nor years selected,
	 * every album is returned, even if months are selected. Without tags, an album passes when its
	 * year id or its date id is selected. With tags, it must carry any selected tag and then pass
	 * on year or date id, or pass outright when no years or months are given. Tags {WORK} with
	 * years {2014} keep WORK albums from 2014.
	 */
	@Override
	public ArrayList<Album> filterAlbums(HashSet<Integer> currentSelectedYears, HashSet<Integer> currentSelectedMonths, HashSet<Tag> currentSelectedTags) {
		ArrayList<Album> filtredAlbums= new ArrayList<Album>();
		boolean haveYears=true, haveMonths=true, haveTags=true;
		if (currentSelectedTags==null || currentSelectedTags.size()==0){
			haveTags=false;
		}
		
		if (currentSelectedYears==null || currentSelectedYears.size()==0){
			haveYears=false;
		}
		
		if (currentSelectedMonths==null || currentSelectedMonths.size()==0){
			haveMonths=false;
		}
		
		if (haveTags==haveYears && haveTags==false){
			filtredAlbums = new ArrayList<Album>(orderedAlbums);
		}else{
		
			for (Album album : orderedAlbums) {
				if (haveTags==false){
					if (haveYears && currentSelectedYears.contains(album.getYearId())){
						filtredAlbums.add(album);
					}else if (haveMonths && currentSelectedMonths.contains(album.getDateId())){
						filtredAlbums.add(album);
					}
				}else{
					if (album.containanyOfTag(currentSelectedTags)) {
						if (haveYears==false && haveMonths==false) {
							filtredAlbums.add(album);
						}else if (haveYears && currentSelectedYears.contains(album.getYearId())){
							filtredAlbums.add(album);
						}else if (haveMonths && currentSelectedMonths.contains(album.getDateId())){
							filtredAlbums.add(album);
						}
					}
				}

			}
		}
		return filtredAlbums;
	}	
	
	
	
	
	/**
	 * Reads saved data on a background thread in three steps: all albums, then the cover-photo
	 * rows attached to their albums as they come, then every stored photo. Albums and covers are
	 * published together, then the full photo map. onProgressUpdate merges each batch into the
	 * shared collections on the main thread and notifies listeners, and onPostExecute links tags.
	 * The passes also fill allPhotosIds and allVideosIds for the scan.
	 */
	public class LoadExistingAlbumsTask extends AsyncTask<DatabaseHelper, Object, Void> {

		
		@Override
		protected Void doInBackground(DatabaseHelper... params) {
			DatabaseHelper helper = params[0];
			Cursor cursor = helper.getCursorFromAllAlums();
			Log.wtf("startup", "sizeof albums is: " + cursor.getCount());

			int columnAlbumId = cursor.getColumnIndex("albumid");
			int columnAlbumColor = cursor.getColumnIndex("color");
			int columnAlbumDate = cursor.getColumnIndex("date");
			int columnAlbumLattitude = cursor.getColumnIndex("lattitude");
			int columnAlbumLongitude = cursor.getColumnIndex("longitude");
			int columnAlbumOpendCount = cursor.getColumnIndex("opendcount");
			int columnAlbumPreviewdCount = cursor.getColumnIndex("previewedcount");
			int columnAlbumTitle = cursor.getColumnIndex("title");
			int columnAlbumPhotoCoverSystemId = cursor.getColumnIndex("photoid");
			int columnAlbumPhotoCoverSystemPath = cursor.getColumnIndex("systemphotopath");
			int columnAlbumWasRenamed = cursor.getColumnIndex("wasrenamed");
			int columnAlbumWasRenamedByUs = cursor.getColumnIndex("wasrenamedbyus");
		
			// A local map, so the shared albums map is touched only on the main thread when the
			// batch is published.
			HashMap<Integer, Album> albums = new HashMap<Integer, Album>();
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
				Album album = new Album();
				album.albumId = cursor.getInt(columnAlbumId);
				album.setAlbumColor(cursor.getInt(columnAlbumColor));
				album.setDate(cursor.getLong(columnAlbumDate));
				album.setLocationCoordinates(new GeoPoint(Float.parseFloat(cursor.getString(columnAlbumLattitude)), Float
						.parseFloat(cursor.getString(columnAlbumLongitude))));
				album.setAlbumOpenedcount(cursor.getInt(columnAlbumOpendCount));
				album.setAlbumPreviewedCount(cursor.getInt(columnAlbumPreviewdCount));
				album.setAlbumTitle(cursor.getString(columnAlbumTitle));
				album.setCoverPhotoId(cursor.getInt(columnAlbumPhotoCoverSystemId));
				album.setCoverPhotoPath(cursor.getString(columnAlbumPhotoCoverSystemPath));
				album.setWasRenamed(cursor.getInt(columnAlbumWasRenamed)==1);
				album.setWasRenamedByUs(cursor.getInt(columnAlbumWasRenamedByUs)==1);
				albums.put(album.albumId, album);
			}


			
			
			// cover
			HashMap<Integer, Photo> covers = new HashMap<Integer, Photo>();

			cursor = myDatabaseHelper.getCursorFromCoverPhotos();

			Log.wtf("startup", "sizeof cover photos is: " + cursor.getCount());

			long time2 = System.currentTimeMillis();

			int columnPhotoIsDeleted = cursor.getColumnIndex("deleted");
			int columnPhotoId = cursor.getColumnIndex("photoid");
			int columnPhotoAlbmumId = cursor.getColumnIndex("albumid");
			int columnPhotoSystemDBId = cursor.getColumnIndex("idfromsystemdb");
			int columnPhotoCropX = cursor.getColumnIndex("cropx");
			int columnPhotoCropY = cursor.getColumnIndex("cropy");
			int columnPhotoDate = cursor.getColumnIndex("date");
			int columnPhotoDescription = cursor.getColumnIndex("description");
			int columnPhotoFileSystemLocation = cursor.getColumnIndex("filesystemlocation");
			int columnPhotoWidth = cursor.getColumnIndex("width");
			int columnPhotoHeight = cursor.getColumnIndex("height");
			int columnPhotoOrientation = cursor.getColumnIndex("orientation");
			int columnPhotoFullScreenCount = cursor.getColumnIndex("imagefullscreencount");
			int columnPhotoLatitude = cursor.getColumnIndex("lattitude");
			int columnPhotoLongitude = cursor.getColumnIndex("longitude");
			int columnPhotoName = cursor.getColumnIndex("name");
			int columnPhotoRatingByBeautyFactor = cursor.getColumnIndex("ratingbyebeautyfactor");
			int columnPhotoRaytingByColor = cursor.getColumnIndex("ratingbycolor");
			int columnPhotoUserCorectionFactor = cursor
					.getColumnIndex("usercorrectionbeautyfactor");
			int columnPhotoIsVideo = cursor.getColumnIndex("isvideo");
			int columnPhotoVideoThumbId = cursor.getColumnIndex("videothumbid");

			// Caches the album lookup across consecutive rows with the same album id; a change of
			// id looks up the new album.
			int lastSelectedAlbum = 0;
			Album tmpAlbum = null;
	
			
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {

				boolean isVideo = (cursor.getInt(columnPhotoIsVideo) == 1);

				if (isVideo) {
					// An id read in both the cover pass and the full pass is listed twice, which a
					// NOT IN list does not mind.
					DatabaseDataImplementation.this.allVideosIds += cursor.getString(columnPhotoSystemDBId) + ", ";
				} else {
					DatabaseDataImplementation.this.allPhotosIds += cursor.getString(columnPhotoSystemDBId) + ", ";
				}

				if (cursor.getInt(columnPhotoIsDeleted) == 0) {
					Photo photo = new Photo(cursor.getInt(columnPhotoId));
					int currentAlbum = cursor.getInt(columnPhotoAlbmumId);
					
					// -1 marks a photo with no album; such rows leave the cached album unchanged
					// and are not added to any album.
					if (lastSelectedAlbum != currentAlbum && currentAlbum !=-1) {
						lastSelectedAlbum = currentAlbum;
						tmpAlbum = albums.get(currentAlbum);
					}

					photo.systemPhotoId = cursor.getInt(columnPhotoSystemDBId);
					photo.setCropCoordinates(new Point(cursor.getInt(columnPhotoCropX), cursor.getInt(columnPhotoCropY)));
					photo.setDate(cursor.getLong(columnPhotoDate));
					photo.setDescription(cursor.getString(columnPhotoDescription));
					photo.fileSystemLocation = cursor.getString(columnPhotoFileSystemLocation);
					photo.setOrientation(cursor.getInt(columnPhotoOrientation));
					photo.setSize(new Size(cursor.getInt(columnPhotoWidth), cursor.getInt(columnPhotoHeight)));
					photo.setPhotoFullscreenCount(cursor.getInt(columnPhotoFullScreenCount));
					photo.setGeolocationCoordinates(new GeoPoint(Float.parseFloat(cursor.getString(columnPhotoLatitude)),
							Float.parseFloat(cursor.getString(columnPhotoLongitude))));
					photo.fileName = cursor.getString(columnPhotoName);
					photo.setRatingByBeautyFactor(cursor.getInt(columnPhotoRatingByBeautyFactor));
					photo.setRatingByColor(cursor.getInt(columnPhotoRaytingByColor));
					photo.setUserCorrectionBeautyFactor(cursor.getInt(columnPhotoUserCorectionFactor));
					photo.setVideo(isVideo);
					photo.setVideoThumbMagicId(cursor.getInt(columnPhotoVideoThumbId));
					
					
					if ( currentAlbum !=-1) {
						tmpAlbum.addPhoto(photo);
					}

					// Covers are keyed by photoId so the main thread can merge them into photos
					// with putAll.
					covers.put(photo.photoId, photo);
				}
			}

			// The lists keep their trailing ", " for the pass below, which trims it at its end.

			// tell listeners
			publishProgress(albums, covers);

			// images
			cursor = myDatabaseHelper.getCursorFromAllPhotos();
			// The full pass uses its own map, which reaches the main thread through the
			// three-argument publishProgress.
			HashMap<Integer, Photo> photos = new HashMap<Integer, Photo>();

			Log.wtf("startup", "sizeof all photos is: " + cursor.getCount());

			columnPhotoIsDeleted = cursor.getColumnIndex("deleted");
			columnPhotoId = cursor.getColumnIndex("photoid");
			columnPhotoAlbmumId = cursor.getColumnIndex("albumid");
			columnPhotoSystemDBId = cursor.getColumnIndex("idfromsystemdb");
			columnPhotoCropX = cursor.getColumnIndex("cropx");
			columnPhotoCropY = cursor.getColumnIndex("cropy");
			columnPhotoDate = cursor.getColumnIndex("date");
			columnPhotoDescription = cursor.getColumnIndex("description");
			columnPhotoFileSystemLocation = cursor.getColumnIndex("filesystemlocation");
			columnPhotoWidth = cursor.getColumnIndex("width");
			columnPhotoHeight = cursor.getColumnIndex("height");
			columnPhotoOrientation = cursor.getColumnIndex("orientation");
			columnPhotoFullScreenCount = cursor.getColumnIndex("imagefullscreencount");
			columnPhotoLatitude = cursor.getColumnIndex("lattitude");
			columnPhotoLongitude = cursor.getColumnIndex("longitude");
			columnPhotoName = cursor.getColumnIndex("name");
			columnPhotoRatingByBeautyFactor = cursor.getColumnIndex("ratingbyebeautyfactor");
			columnPhotoRaytingByColor = cursor.getColumnIndex("ratingbycolor");
			columnPhotoUserCorectionFactor = cursor.getColumnIndex("usercorrectionbeautyfactor");
			columnPhotoIsVideo = cursor.getColumnIndex("isvideo");
			columnPhotoVideoThumbId = cursor.getColumnIndex("videothumbid");

			lastSelectedAlbum = 0;
			tmpAlbum = null;
			
			int i=0;

			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
				i++;
				if (i>100){
					i=0;
				}
				boolean isVideo = (cursor.getInt(columnPhotoIsVideo) == 1);

				if (isVideo) {
					DatabaseDataImplementation.this.allVideosIds += cursor.getString(columnPhotoSystemDBId) + ", ";
				} else {
					DatabaseDataImplementation.this.allPhotosIds += cursor.getString(columnPhotoSystemDBId) + ", ";
				}

				if (cursor.getInt(columnPhotoIsDeleted) == 0) {
					Photo photo = new Photo(cursor.getInt(columnPhotoId));
					int currentAlbum = cursor.getInt(columnPhotoAlbmumId);
					
					if (lastSelectedAlbum != currentAlbum && currentAlbum !=-1) {
						lastSelectedAlbum = currentAlbum;
						tmpAlbum = albums.get(currentAlbum);
					}

					photo.systemPhotoId = cursor.getInt(columnPhotoSystemDBId);
					photo.setCropCoordinates(new Point(cursor.getInt(columnPhotoCropX), cursor.getInt(columnPhotoCropY)));
					photo.setDate(cursor.getLong(columnPhotoDate));
					photo.setDescription(cursor.getString(columnPhotoDescription));
					photo.fileSystemLocation = cursor.getString(columnPhotoFileSystemLocation);
					photo.setOrientation(cursor.getInt(columnPhotoOrientation));
					photo.setSize(new Size(cursor.getInt(columnPhotoWidth), cursor.getInt(columnPhotoHeight)));
					photo.setPhotoFullscreenCount(cursor.getInt(columnPhotoFullScreenCount));
					photo.setGeolocationCoordinates(new GeoPoint(Float.parseFloat(cursor.getString(columnPhotoLatitude)),
							Float.parseFloat(cursor.getString(columnPhotoLongitude))));
					photo.fileName = cursor.getString(columnPhotoName);
					photo.setRatingByBeautyFactor(cursor.getInt(columnPhotoRatingByBeautyFactor));
					photo.setRatingByColor(cursor.getInt(columnPhotoRaytingByColor));
					photo.setUserCorrectionBeautyFactor(cursor.getInt(columnPhotoUserCorectionFactor));
					photo.setVideo(isVideo);
					photo.setVideoThumbMagicId(cursor.getInt(columnPhotoVideoThumbId));
					
					
					// A row naming an album id that was not loaded is logged and the photo stays
					// out of any album, but it is still kept in the map.
					if ( currentAlbum !=-1) {
						if (tmpAlbum==null)
							Log.wtf("addingInAlbum", "Error while ading photo to album: null pointer "+currentAlbum);
						else
							tmpAlbum.addPhoto(photo);
					}

					photos.put(photo.photoId, photo);
				}
			}

			// Cuts the single trailing ", " left by both passes, so "12, 40, " becomes "12, 40";
			// an empty list is left as it is.
			if (DatabaseDataImplementation.this.allPhotosIds.length() > 0)
				DatabaseDataImplementation.this.allPhotosIds = DatabaseDataImplementation.this.allPhotosIds.substring(0,
						DatabaseDataImplementation.this.allPhotosIds.length() - 2);

			if (DatabaseDataImplementation.this.allVideosIds.length() > 0)
				DatabaseDataImplementation.this.allVideosIds = DatabaseDataImplementation.this.allVideosIds.substring(0,
						DatabaseDataImplementation.this.allVideosIds.length() - 2);

			
			// tell listeners
			publishProgress(null, null, photos);
			Log.d("timing", "time load photos: " + (System.currentTimeMillis() - time2));

			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// Runs after every progress update has been delivered, so all saved albums are in
			// memory when tags are linked.
			DatabaseDataImplementation.this.finishLoadingOldData();
			super.onPostExecute(result);
		}

		/**
		 * The argument count selects the batch: two means albums at index 0 and covers at index 1,
		 * three means the full photo map at index 2, and one does nothing.
		 */
		@SuppressWarnings("unchecked")
		@Override
		protected void onProgressUpdate(Object... values) {

			if (values.length == 1) {
				
			} else if (values.length == 2) {
				// albums
				HashMap<Integer, Album> albums = (HashMap<Integer, Album>) values[0];
				
				DatabaseDataImplementation.this.albums.putAll(albums);
				for (Album a : albums.values()) {
					orderedAlbums.add(a);
				}

				Log.d("startup", "Finished loading old album data");

				// covers
				HashMap<Integer, Photo> photos = (HashMap<Integer, Photo>) values[1];
			
				
				DatabaseDataImplementation.this.photos.putAll(photos);
				for (Photo p : photos.values()) {
					orderedPhotos.add(p);
				}

				Log.d("startup", "Finished loading old cover data");

				tellThatDataHasChanged();
			} else if (values.length == 3) {
				// all photos
				HashMap<Integer, Photo> photos = (HashMap<Integer, Photo>) values[2];
				DatabaseDataImplementation.this.photos.putAll(photos);
				for (Photo p : photos.values()) {
					orderedPhotos.add(p);
				}

				Log.d("startup", "Finished loading old image data");

				tellThatDataHasChanged();
			}

			super.onProgressUpdate(values);
		}
		
	}
	
	
	/**
	 * A static task that takes the photos at params[0] and the FrequentLocation list to refill at
	 * params[1]. It saves each found location through the singleton's helper and then replaces the
	 * list's contents in place. Unlike the recompute in getNewData, it does not stamp the update
	 * time.
	 */
	public static class GetFrequentLocations extends AsyncTask<Object, Void, Void> {
		@SuppressWarnings("unchecked")
		@Override
		protected Void doInBackground(Object... params) {
			Log.d("GeoLocUtil", "Get frequent locations!!!!!!!!!!!!");
			List<LocationName> locations = LocationService.getFrequentLocationsFromPhotos((List<Photo>)params[0]);
			List<FrequentLocation> result = new ArrayList<FrequentLocation>();
			Log.d("GeoLocUtil", locations.size() + " hits");
			for (LocationName loc : locations) {
				FrequentLocation floc = new FrequentLocation(loc.getName(), loc.getLatitude(), loc.getLongitude());
				DatabaseDataImplementation.getSingelton().myDatabaseHelper.addFrequentLocationToDatabase(floc);
				result.add(floc);
			}
			List<FrequentLocation> flocs = (List<FrequentLocation>) params[1];
			flocs.clear();
			flocs.addAll(result);
			return null;
		}		
	}
	
	/**
	 * For insertion, each photo is detached from its old album, which may delete that album when
	 * emptied. It is then pointed at the target, saved with the new album id, added to the
	 * target's photo set and put back into orderedPhotos.
	 */
	class BackgroundWorkerForPhotos extends AsyncTask<DataForAsynTaskForPhoto, Void, DataForAsynTaskForPhoto>{
		
		
		@Override
		protected DataForAsynTaskForPhoto doInBackground(DataForAsynTaskForPhoto... params) {
			DataForAsynTaskForPhoto dataForAsynTaskForPhoto = params[0];
			switch (dataForAsynTaskForPhoto.task) {
			case STATUS_INSERT_PHOTOS_IN_ALBUM:{
				for (Photo photo : dataForAsynTaskForPhoto.photos) {
					removePhotoFromAlbum(photo);
					photo.album = dataForAsynTaskForPhoto.album;
					
					myDatabaseHelper.updateAlbumIdToPhotoInDatabase(photo);
					dataForAsynTaskForPhoto.album.getPhotos().add(photo);
					orderedPhotos.add(photo);
					lastModifiedAlbum = dataForAsynTaskForPhoto.album;
								
				}
				
				dataForAsynTaskForPhoto.status = true;

				break;
			}
					
					
			case STATUS_REMOVE_PHOTOS_FROM_ALBUM:{
				
				for (Photo photo : dataForAsynTaskForPhoto.photos) {
					// Only photos the album actually held are handled. Taking one out of the set
					// first lets removePhotoFromAlbum see the album without it, delete the album
					// if it is now empty, and clear photo.album before the row is updated.
					if (dataForAsynTaskForPhoto.album.getPhotos().remove(photo) == true) {

						removePhotoFromAlbum(photo);

						myDatabaseHelper.updateAlbumIdToPhotoInDatabase(photo);

						orderedPhotos.add(photo);
						lastModifiedAlbum = null;
						
					}

				}
				
				dataForAsynTaskForPhoto.status = true;
				break;
				
			}
			}
			return dataForAsynTaskForPhoto;
		}
	
	
		@Override
		protected void onPostExecute(DataForAsynTaskForPhoto dataForAsynTaskForPhoto) {
			// The listener must not be null: sendFeedBackToListener calls it without a check.
			dataForAsynTaskForPhoto.sendFeedBackToListener();
            tellThatDataHasChanged();

			
		}
	}

	/**
	 * For creation, the album is dated from its first photo and saved. Each of its photos is
	 * detached from its previous album, which may delete that album when emptied, then attached to
	 * the new one with its album id stored. Finally the album joins albums and orderedAlbums.
	 */
	class BackgroundWorkerForAlbums extends AsyncTask<DataForAsynTaskGorAlbum, Void, DataForAsynTaskGorAlbum>{
		
		
		@Override
		protected DataForAsynTaskGorAlbum doInBackground(DataForAsynTaskGorAlbum... params) {
			
			DataForAsynTaskGorAlbum dataForAsynTaskGorAlbum = params[0];
			
			switch (dataForAsynTaskGorAlbum.task) {
			case STATUS_CREATE_ALBUM:{
				
			
				// first() throws on an empty photo set, so the album must hold at least one photo.
				dataForAsynTaskGorAlbum.album.setDate(dataForAsynTaskGorAlbum.album.getPhotos().first().dateOfCreation);
				myDatabaseHelper.addAlbumToDatatabase(dataForAsynTaskGorAlbum.album);

				for (Photo photo : dataForAsynTaskGorAlbum.album.getPhotos()) {
					orderedPhotos.remove(photo);

					// remove from current album
					removePhotoFromAlbum(photo); 

				}

				for (Photo photo : dataForAsynTaskGorAlbum.album.getPhotos()) {
					photo.album = dataForAsynTaskGorAlbum.album;
					orderedPhotos.add(photo);
					
					myDatabaseHelper.updateAlbumIdToPhotoInDatabase(photo);
				}

				albums.put(dataForAsynTaskGorAlbum.album.albumId, dataForAsynTaskGorAlbum.album);
				orderedAlbums.add(dataForAsynTaskGorAlbum.album);

	
				dataForAsynTaskGorAlbum.status = true;
				lastModifiedAlbum = dataForAsynTaskGorAlbum.album;

				break;
			}

			}
			return dataForAsynTaskGorAlbum;
		}
		
		
		@Override
		protected void onPostExecute(DataForAsynTaskGorAlbum dataForAsynTaskGorAlbum) {
			// years becomes null, so getAllAllDates returns null until the next generateAllYears.
			years=null;
			dataForAsynTaskGorAlbum.sendFeedBackToListener();
			tellThatDataHasChanged();
			
		}
	}

	
	/**
	 * Carries the listener, albums and tag through the tag tasks; status stays false unless
	 * doInBackground finishes its loop.
	 */
	class DataForSetRemovedTags{
		OnAlbumDataReciveListener listener;
		HashSet<Album> albumsToEdit;
		Tag tag;
		public boolean status;
		
		public DataForSetRemovedTags(OnAlbumDataReciveListener listener, HashSet<Album> albumsToEdit, Tag tag) {
			
			this.listener=listener;
			this.albumsToEdit=albumsToEdit;
			this.tag=tag;
			this.status=false;
		}
		
		/**
		 * wasRemoved selects which callback runs; on failure the tag name is replaced by a fixed
		 * message.
		 */
		public void sendFeedBackToListener(boolean wasRemoved){
			// assume that "status" is set
			
			if (wasRemoved){
				if (this.status) {
					listener.OnTagRemoved(true, tag.name);
				}else{
					listener.OnTagRemoved(false,"nSmth is wrong");
				}
			}else{
				if (this.status) {
					listener.OnTagAdded(true, tag.name);
				}else{
					listener.OnTagAdded(false,"nSmth is wrong");
				}				
			}
		}
		
	}
	
	class DataForDeletePhotos{
		public OnPhotoDataReciveListener listener;
		public LinkedHashSet<Photo> photosForDelete;
		/**
		 * Set to true by the delete task before sendFeedBack passes it to the listener.
		 */
		public Boolean status;

		
		public DataForDeletePhotos(OnPhotoDataReciveListener listener, LinkedHashSet<Photo> photosForDelete) {

			this.listener=listener;
			this.photosForDelete=photosForDelete;
			this.status=false;
		}
		
		
		
		/**
		 * A null listener is skipped, which lets the deletion sweep call deletePhotos with null.
		 */
		public void sendFeedBack(){
			if (this.listener!=null)
				this.listener.onDeletePhotos(this.status, this.photosForDelete);
		}
		
	}
	
	
	/**
	 * Carries the listener, photos, target album and task code through BackgroundWorkerForPhotos;
	 * status becomes true once the chosen case finishes.
	 */
	class DataForAsynTaskForPhoto{
		
		OnPhotoDataReciveListener listener;
		HashSet<Photo> photos;
		Album album;
		int task;
		public boolean status;
		
		public DataForAsynTaskForPhoto(OnPhotoDataReciveListener listener, HashSet<Photo> photos, Album album, int task) {
			
			this.listener=listener;
			this.photos=photos;
			this.album=album;
			this.task=task;
			this.status=false;
		}
		
		/**
		 * The listener is called without a null check. The removal case needs no break because it
		 * is the last case.
		 */
		public void sendFeedBackToListener(){
			// assume that "status" is set
			switch (task) {
			case STATUS_INSERT_PHOTOS_IN_ALBUM:{
				if (this.status) {
					listener.onInsertPhotoInAlbum(true, this.photos, this.album);
				}else{
					listener.onInsertPhotoInAlbum(false, this.photos, this.album);

				}
				
				
				break;
			}
			case STATUS_REMOVE_PHOTOS_FROM_ALBUM:{
				if (this.status) {

					listener.onRemovePhotoFromAlbum(true, this.photos, this.album);

				}else{
					listener.onRemovePhotoFromAlbum(false, this.photos, this.album);
				}
			}

			}
			
		}
	}
	
	
	/**
	 * Carries the listener, album and task code through BackgroundWorkerForAlbums; unlike the
	 * photo holder, it accepts a null listener.
	 */
	class DataForAsynTaskGorAlbum {
		
		OnAlbumDataReciveListener listener;
		Album album;
		int task;
		public boolean status;

		
		public DataForAsynTaskGorAlbum(OnAlbumDataReciveListener listener, Album album, int task) {

			this.listener=listener;
			this.album=album;
			this.task=task;
			this.status=false;
		}



		
		public void sendFeedBackToListener(){
			// assume that "status" is set
			if (listener != null) {

				switch (task) {
				case STATUS_CREATE_ALBUM: {
					if (this.status) {
						listener.onCreateAlbum(true, this.album);
					} else {
						listener.onCreateAlbum(false, this.album);
					}

					break;
				}
				}
				
			}
		}
		
	}
	

}
