/*
 * Groups photos into an album held in a set ordered oldest first, and derives the album's date,
 * centre point and date bounds from photos added through addPhoto. The album date comes from the
 * first photo added. setDate also refreshes a Calendar that getField and the id getters read;
 * until then they read the time the album object was built. Albums sort newest first and are equal
 * by albumId. Titles shaped like d.m.yyyy dates are flagged as not valid, which matches the titles
 * updateTitleAndCover builds from the oldest photo.
 */
package com.elvevik.android.model.entity;

import com.elvevik.android.LauncherActivity;
import com.elvevik.android.commons.GeoPoint;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

public class Album implements Comparable<Album> {
	
	/**
	 * Day and month take one or two digits and the year runs 1900–2099. The dots are unescaped, so
	 * any character separates the parts: "5.3.2014" and "5/3/2014" both match.
	 */
	private static final String DATE_PATTERN = "(0?[1-9]|[12][0-9]|3[01]).(0?[1-9]|1[012]).((19|20)\\d\\d)";
	private GeoPoint locationCoordinates = new GeoPoint();
	private String locationTitle;
	private String coverPhotoPath;
	private int coverPhotoId;
	private String albumTitle = null;
	private int albumOpenedcount;
	private int albumPreviewedCount;
	public Date date;
	public int albumId;
	private Date minDateTime;
	private Date maxDateTime;
	private int albumColor;
	private ArrayList<Burst> bursts;
	private boolean wasRenamed;
	private boolean wasRenamedByUs;
	private boolean validTitle;
	/**
	 * Mirrors date once setDate runs; getField, getDateId, getYearId and getMonthId all read it.
	 */
	private Calendar calendar = Calendar.getInstance();
	
	public static final int ALBUM_TITLE = 0;
	public static final int ALBUM_DAY_CREATING = 1;
	public static final int ALBUM_MONTH_CREATING = 2;
	public static final int ALBUM_YEAR_CREATING = 3;
	public static final int ALBUM_PHOTO_NUMBER = 4;
	public static final int ALBUM_DATE_FOR_SECTION = 5; 
	
	/*
	 * Orders photos by their creation date
	 */
	Comparator<Photo> comperator = new Comparator<Photo>()  {
		@Override
		public int compare(Photo rhs, Photo lhs) {
			// Oldest first; photos taken at the same time go by their ids, so the set keeps them
			// all.
			int byDate = rhs.dateOfCreation.compareTo(lhs.dateOfCreation);
			return byDate != 0 ? byDate : Integer.compare(rhs.photoId, lhs.photoId);
		}
	};
	
	public HashSet<Tag> tags = new HashSet<Tag>();
	/**
	 * Ordered by comperator, so iteration and first() start at the oldest photo; addPhoto's
	 * fallback set for a null field uses Photo.compareTo instead.
	 */
	private TreeSet<Photo> photos = new TreeSet<Photo>(comperator);
	private static final long serialVersionUID = 2817007589721341898L;
	
	public Album() {
		albumId = -1;
		validTitle = false;
	}
	public Album(int _albumId) {
		albumId = _albumId;
	}
	public void setWasRenamed(boolean wasAlumRenamed) {
		wasRenamed = wasAlumRenamed;
	}
	public boolean wasAlbumRenamed() {
		return wasRenamed;
	}
	public void setWasRenamedByUs(boolean wasAlumRenamedByUs) {
		wasRenamedByUs = wasAlumRenamedByUs;
	}
	public boolean wasAlbumRenamedByUs() {
		return wasRenamedByUs;
	}
	public void setDate(long date) {
		this.date = new Date(date);
		calendar.setTime(this.date);
	}
	public void setDate(Date date) {
		// Cloned so later changes to the caller's Date do not move this album's date.
		this.date = (Date) date.clone();
		calendar.setTime(date); 
	}
	/**
	 * Returns null for an unknown field constant. Calendar.MONTH is zero-based, so it indexes the
	 * short month names directly. For 5 March 2014 the day field is "5" and ALBUM_DATE_FOR_SECTION
	 * is "5.<short March>.2014".
	 */
	public String getField(int field) {
		String result = null;
		switch (field) {
		case ALBUM_TITLE:
			result = albumTitle;
			break;
		case ALBUM_DAY_CREATING:
			result = calendar.get(Calendar.DAY_OF_MONTH)+""; 
			break;
		case ALBUM_MONTH_CREATING:
			if(LauncherActivity.NAMED_MONTHS_SHORT != null) {
				result = LauncherActivity.NAMED_MONTHS_SHORT[calendar.get(Calendar.MONTH)];
				break;
			}
			// without month names this falls through to the year
		case ALBUM_YEAR_CREATING:
			result = calendar.get(Calendar.YEAR)+"";
			break;
		case ALBUM_PHOTO_NUMBER:
			result = photos.size() +" photos";
			break;
		case ALBUM_DATE_FOR_SECTION:
			// Without month names this case leaves the result null.
			if(LauncherActivity.NAMED_MONTHS_SHORT != null) {
				result = calendar.get(Calendar.DAY_OF_MONTH)+
						 "."+(LauncherActivity.NAMED_MONTHS_SHORT == null?(calendar.get(Calendar.MONTH) +1):LauncherActivity.NAMED_MONTHS_SHORT[calendar.get(Calendar.MONTH) ]) + "." +  calendar.get(Calendar.YEAR);
			} 
			break;
		}
		return result;
	}
	public String getAlbumTitle() {
		return albumTitle;
	}
	/**
	 * A title matching DATE_PATTERN, such as "5.3.2014", is marked not valid. A null title throws
	 * NullPointerException at matches.
	 */
	public void setAlbumTitle(String albumTitle) {
		this.albumTitle = albumTitle;
		validTitle = true;
		
		if(albumTitle.matches(DATE_PATTERN))
			validTitle = false;
		else
			validTitle = true;
	}
	public int getCoverPhotoId() {
		return coverPhotoId;
	}
	
	public void setCoverPhotoId(int coverPhotoId) {
		this.coverPhotoId = coverPhotoId;
	}
	
	public String getCoverPhotoPath() {
		return coverPhotoPath;
	}
	public void setCoverPhotoPath(String coverPhotoPath) {
		this.coverPhotoPath = coverPhotoPath;
	}
	
	/**
	 * Stops at the first of this album's tags found in the given set; false when either set is
	 * empty.
	 */
	public boolean containanyOfTag(HashSet<Tag> tags){
		boolean answ = false;
		Iterator<Tag> i = this.tags.iterator();
		while (i.hasNext() && answ == false) {
			answ = tags.contains(i.next());
		}
		return answ;
	}
	/**
	 * Encodes year*100 plus the zero-based month, so March 2014 gives 201402; values sort by
	 * month.
	 */
	public Integer getDateId() {
		// returns a combination of year and month
		return calendar.get(Calendar.YEAR)* 100 + calendar.get(Calendar.MONTH);
	}
	public Integer getYearId() {
		// returns year
		return calendar.get(Calendar.YEAR);
	}
	public Integer getMonthId() {
		// returns month
		return calendar.get(Calendar.MONTH);
	}
	public String getPhotoPath() {
		return null;
	}
	
	@Override
	/*
	 * Most recent albums first
	 */
	public int compareTo(Album another) {
		int ans = another.date.compareTo(date);
		if(ans == 0) {
			if(another.albumId < albumId)
				ans = 1;
			else if (another.albumId > albumId)
				ans = -1;
			else
				ans = 0;
		}
		return  ans;
	}
	
	/*
	 * Albums are equal when their ids match
	 */
	@Override
	public boolean equals(Object other) {
		return ((other instanceof Album) && ((Album)other).albumId == albumId);
	}
	@Override
	public int hashCode() {
		return albumId;
	}
	public int photoCount() {
		return photos.size();
	}
	public TreeSet<Photo> getPhotos() {
		return photos;
	}
	public void setPhotos(TreeSet<Photo> photos) {
		this.photos = photos;
	}
	/**
	 * Links the photo to this album and then recomputes the centre from all photos. The min/max
	 * update comes last, so the first photo added also sets the album date.
	 */
	public void addPhoto(Photo photo) {
		if(photos == null)
			photos = new TreeSet<Photo>(); 
		photos.add(photo);
		photo.album = this;
		updateLocation();
		updateMinMaxDatetime(photo);
	}
	/**
	 * Only the first photo, while both bounds are null, calls setDate. Later earlier photos move
	 * minDateTime but leave the album date alone.
	 */
	private void updateMinMaxDatetime(Photo photo) {
		Date dt = photo.getDateOfCreation();
		if (minDateTime == null)
		{
			minDateTime = new Date();
			minDateTime = dt;
			setDate(minDateTime);
		}
		if (maxDateTime == null)
		{
			maxDateTime = new Date();
			maxDateTime = dt;
		}
		if (dt.before(minDateTime)) {
			minDateTime = dt;
		}
		if (dt.after(maxDateTime)) {
			maxDateTime = dt;
		}
	}
	/**
	 * Averages over geotagged photos only: points at latitude 10 and 20 give 15. A zero sum,
	 * including no geotagged photos, stores 0 and so avoids dividing by zero.
	 */
	private void updateLocation() {
		float sumLong = 0;
		float sumLat = 0;
		int numPhotos = 0;
		for (Photo photo: photos) {
			if(photo.hasGeolocation())
			{
				sumLong += photo.getGeolocationCoordinates().getLongitude();
				sumLat += photo.getGeolocationCoordinates().getLatitude();
				numPhotos ++;
			}
		}
		if(photoCount() != 0) {
			locationCoordinates.setLongitude(sumLong != 0? (sumLong / numPhotos) : 0);
			locationCoordinates.setLatitude(sumLat != 0? (sumLat / numPhotos) : 0);
		}
	}
	/**
	 * Clears each photo's back-link before emptying the set; the album's own fields stay as they
	 * were.
	 */
	public void removeAlbum() {
		Iterator<Photo> iterator = photos.iterator();
		while (iterator.hasNext()) {
			iterator.next().album = null;
		}
		photos.clear();
	}
	public int getAlbumColor() {
		return albumColor;
	}
	public void setAlbumColor(int albumColor) {
		this.albumColor = albumColor;
	}

	public int getAlbumOpenedcount() {
		return albumOpenedcount;
	}
	public void setAlbumOpenedcount(int howManyTimesOpened) {
		this.albumOpenedcount = howManyTimesOpened;
	}
	public int getAlbumPreviewedCount() {
		return albumPreviewedCount;
	}
	public void setAlbumPreviewedCount(int countOfPreviews) {
		this.albumPreviewedCount = countOfPreviews;
	}
	public String getLocationTitle() {
		return locationTitle;
	}
	public void setLocationTitle(String locationTitle) {
		this.locationTitle = locationTitle;
	}
	public GeoPoint getLocationCoordinates() {
		return locationCoordinates;
	}
	public void setLocationCoordinates(GeoPoint locationCoordinates) {
		this.locationCoordinates = locationCoordinates;
	}
	public Date getDate() {
		return date;
	}
	/**
	 * The difference is truncated to whole seconds before comparing, and the limit is inclusive:
	 * 90 500 ms apart passes a 90-second limit.
	 */
	public boolean isDateTimeInRange(Date dt, int maxTimeBetweenEventsSeconds) {
		return Math.abs(TimeUnit.MILLISECONDS.toSeconds(dt.getTime() - this.date.getTime())) <= maxTimeBetweenEventsSeconds;
	}
	public boolean isWasRenamed() {
		return wasRenamed;
	}
	public boolean isWasRenamedByUs() {
		return wasRenamedByUs;
	}
	public boolean hasWalidTitle() {
		return validTitle;
	}
	/**
	 * The title becomes the oldest photo's d.m.yyyy date, which DATE_PATTERN matches, so
	 * validTitle is false. The cover change is not saved to the database here.
	 */
	public void updateTitleAndCover() {
		if(photos.size() > 0) {
			albumTitle = photos.first().getDateShort();
			photos.first().setAsCoverPhotoInAlbum(false);
			validTitle = false;
		}
	}
	public void updateCover() {
		if(photos.size() > 0) {
			// Passes true, so Photo saves the changed album through albumDataDao.
			photos.first().setAsCoverPhotoInAlbum(true);
		}
	}
	@Override
	public String toString() {
		return "Album(\""+ (albumTitle != null?albumTitle:"null")+"\", "+albumId+")";
	}
}
