/*
 * Holds one photo's or video's metadata and turns its creation date into display labels. Ordering
 * depends on album membership: photos in the same album go oldest first, while photos in different
 * albums or detached ones are placed by album date, newest first. A Calendar kept in step with the
 * creation date by setDate feeds the label methods. setStartDateRange adds a range start so the
 * four ForAllPhotos methods can be joined into one range label. Size is held both raw and with
 * width and height swapped for 90 and 270 degree orientation.
 */
package com.elvevik.android.model.entity;

import android.graphics.Point;
import android.util.Log;

import com.elvevik.android.ApplicationClass;
import com.elvevik.android.LauncherActivity;
import com.elvevik.android.commons.GeoPoint;
import com.elvevik.android.commons.Size;

import java.util.Calendar;
import java.util.Date;

public class Photo implements Comparable<Photo> {
	
	private static final String TAG = "Photo";
	
	private float userCorrectionBeautyFactor;
	
	private boolean isVideo;
	public String fileName;
	public String fileSystemLocation;
	public Date dateAdded; 
	public Date dateOfCreation;
	/**
	 * Set only by setStartDateRange; while null, the range methods treat the photo as having no
	 * start.
	 */
	Date startDateForAllPhotos = null;
	private int orientationDegrees;
	Calendar startDateForAllPhotosCal = null;
	/**
	 * Refreshed only by setDate; setDateOfCreation leaves it alone, and until either runs it holds
	 * the time the object was built.
	 */
	private Calendar calendar = Calendar.getInstance();
	private Size size;
	/**
	 * The raw size with width and height swapped when orientation is 90 or 270.
	 */
	private Size rotatedSize;
	private float ratingByColor;
	private float ratingByBeautyFactor;
	private GeoPoint geolocationCoordinates = new GeoPoint();
	private Point cropCoordinates = new Point();
	private String description;
	private int photoFullscreenCount;
	public int photoId;
	public int systemPhotoId;
	private int videoThumbMagicId; 
	public Album album;
	private int burstId;
	
	private static final long serialVersionUID = -4521478831720153431L;
	
	public Photo(int _photoId) {
		photoId = _photoId;
	}
	/**
	 * Only stores the degrees, unlike setOrientationDegrees, so it must run before setSize for
	 * rotatedSize to reflect it.
	 */
	public void setOrientation(int degrees)
	{
		orientationDegrees = degrees;
	}
	public boolean hasGeolocation() {
		if (geolocationCoordinates == null) return false;
		return geolocationCoordinates.isValid();
	}
	public void setDateAdded(long dateAdded) {
		this.dateAdded = new Date(dateAdded);
	}
	/**
	 * Also clears the album link, so compareTo treats the photo as detached until an album claims
	 * it again.
	 */
	public void setDate(long date) {
		this.dateOfCreation = new Date(date);
		album = null;
		calendar = Calendar.getInstance();
		calendar.setTime(this.dateOfCreation);
	}
	/**
	 * Returns 0 when no creation date is set.
	 */
	public long getDate() {
		return this.dateOfCreation != null?this.dateOfCreation.getTime():0;
	}
	public void setStartDateRange(long startDate) {
		startDateForAllPhotos = new Date(startDate);
		startDateForAllPhotosCal = Calendar.getInstance();
		startDateForAllPhotosCal.setTime(startDateForAllPhotos);
	}
	
	public float getRating() {
		return ratingByColor;
	}
	
	/**
	 * Returns systemPhotoId, not photoId.
	 */
	public int getPhotoId() {
		return systemPhotoId;
	}
	
	/**
	 * Checks against today, then moves tmp back one day for yesterday; Calendar.add handles month
	 * and year edges, so 1 March compares against the last day of February.
	 */
	public String getMonthDay() {
		String s = null;
		
		Calendar tmp = Calendar.getInstance();
		tmp.setTime(new Date());
		if (calendar.get(Calendar.YEAR) == tmp.get(Calendar.YEAR) &&
			calendar.get(Calendar.MONTH) == tmp.get(Calendar.MONTH) &&
			calendar.get(Calendar.DAY_OF_MONTH) == tmp.get(Calendar.DAY_OF_MONTH))
		{
			s = LauncherActivity.TODAY;
		}
		else
		{
			tmp.add(Calendar.DATE, -1);
			if (calendar.get(Calendar.YEAR) == tmp.get(Calendar.YEAR) &&
				calendar.get(Calendar.MONTH) == tmp.get(Calendar.MONTH) &&
				calendar.get(Calendar.DAY_OF_MONTH) == tmp.get(Calendar.DAY_OF_MONTH))
			{
				s = LauncherActivity.YESTERDAY;
			}
			else
				s = LauncherActivity.NAMED_MONTHS[calendar.get(Calendar.MONTH)] + " " + calendar.get(Calendar.DAY_OF_MONTH);
				
		}
		
		return s;
	}
	/**
	 * Start of a range label: the day alone when only the day differs, "day shortMonth" when the
	 * month differs. Empty with no start, or on the same day of the same month.
	 */
	public String getDateForAllPhotosFirstPart() {
		String s = ""; 
		if (startDateForAllPhotosCal != null)
		{
			// Only the month is compared, not the year: 7 May 2013 against 7 May 2014 gives "".
			if(startDateForAllPhotosCal.get(Calendar.DAY_OF_MONTH) != calendar.get(Calendar.DAY_OF_MONTH) &&
				calendar.get(Calendar.MONTH) == startDateForAllPhotosCal.get(Calendar.MONTH))
			{
				// Start 3 May and this photo 7 May gives "3".
				s = new StringBuilder().append(""+startDateForAllPhotosCal.get(Calendar.DAY_OF_MONTH)).toString();
			}
			else if (calendar.get(Calendar.MONTH) != startDateForAllPhotosCal.get(Calendar.MONTH))
			{
				s = new StringBuilder()
						.append(""+startDateForAllPhotosCal.get(Calendar.DAY_OF_MONTH))
						.append(" ")
						.append(LauncherActivity.NAMED_MONTHS_SHORT[startDateForAllPhotosCal.get(Calendar.MONTH)])
						.toString();
			} 
		}
		return s;
	}
	public String getYearForAllPhotosFirstPart() {
		String s = ""; 
		if (startDateForAllPhotosCal != null && calendar != null)
		{
			if(calendar.get(Calendar.YEAR) != startDateForAllPhotosCal.get(Calendar.YEAR))
			{
				// Start in 2013 and this photo in 2014 gives " 2013".
				s = " " + startDateForAllPhotosCal.get(Calendar.YEAR);
			} 
		}
		return s;
	}
	/**
	 * Adds " - " when the day or month differs from the start, then this photo's "day shortMonth".
	 * Joined in order: "3" + " - 7 May" + " 2014".
	 */
	public String getDateForAllPhotosSecondPart() {
		String s = ""; 
			if(startDateForAllPhotosCal != null &&
					(startDateForAllPhotosCal.get(Calendar.DAY_OF_MONTH) != calendar.get(Calendar.DAY_OF_MONTH) || 
					calendar.get(Calendar.MONTH) != startDateForAllPhotosCal.get(Calendar.MONTH)))
					{
						s = " - ";
					}
			s +=  new StringBuilder()
					.append(""+calendar.get(Calendar.DAY_OF_MONTH))
					.append(" ")
					.append(LauncherActivity.NAMED_MONTHS_SHORT[calendar.get(Calendar.MONTH)])
					.toString();
		return s;
	}
	public String getYearForAllPhotosSecondPart() {
		String s = ""; 
		s = " " + calendar.get(Calendar.YEAR);
		return s;
	}
	public String getDateShort() {
		String s = ""; 
		
		// Month is shifted by one because Calendar months start at 0. No zero padding, so 5 March
		// 2014 gives "5.3.2014", which Album's DATE_PATTERN matches.
		s = new StringBuilder()
			.append(""+calendar.get(Calendar.DAY_OF_MONTH))
			.append(".")
			.append(""+(calendar.get(Calendar.MONTH) + 1))
			.append(".")
			.append(""+calendar.get(Calendar.YEAR))
			.toString();
		return s;
	}
	public String getPhotoPath() {
		return fileSystemLocation;
	}
	@Override
	public int compareTo(Photo another) {
		int ans = 0;
		// Both detached: newest first, ties by descending photoId.
		if(another.album == this.album && another.album == null) {
			ans = another.dateOfCreation.compareTo(this.dateOfCreation);
			if(ans == 0)
				ans = Integer.compare(another.photoId, this.photoId);
		}
		else if (another.album == this.album) {
			ans = this.dateOfCreation.compareTo(another.dateOfCreation);
			if(ans == 0) {
				if(another.photoId < this.photoId)
					ans = 1;
				else if (another.photoId > this.photoId)
					ans = -1;
				else
					ans = 0;
			}
		}
		else if (another.album == null) {
			// Positive when the detached photo is newer than this photo's album, which places this
			// photo after it; newer entries come first.
			ans = another.dateOfCreation.compareTo(this.album.date);
		} else if (this.album == null) {
			// Positive when the other album is newer than this detached photo, which places this
			// photo after it.
			ans = another.album.date.compareTo(this.dateOfCreation);
		} 
		else
		{
			// Different albums defer to Album.compareTo, which puts newer albums first.
			ans = this.album.compareTo(another.album);
		}
		return  ans;
	}
	@Override
	public boolean equals(Object other) {
		// Equality and hash use systemPhotoId, while compareTo ties use photoId.
		return ((other instanceof Photo) && ((Photo)other).systemPhotoId == this.systemPhotoId);
	}
	@Override
	public int hashCode() {
		return systemPhotoId ;
	}
	public String getFileName() {
		return fileName;
	}
	public String getFileSystemLocation() {
		return fileSystemLocation;
	}
	public Size getDimensions() {
		return size;
	}
	/**
	 * Uses the unrotated size: 4000×3000 gives 1.333; a zero height gives 0.
	 */
	public float getAspectRatio() {
		float ans = 0f;
		if(size.getHeight() != 0) {
			ans = size.getWidth() / (float)size.getHeight();
		}
		return ans;
	}
	public Size getSize() {
		return rotatedSize;
	}
	public Size getActualSize() {
		return size;
	}
	/**
	 * Logs a null or zero size but still copies it. Both fields get their own copy, so later edits
	 * to the argument do not reach them. For example, 4000×3000 at 90 degrees gives a rotatedSize
	 * of 3000×4000.
	 */
	public void setSize(Size size) {
		
		if (size == null) {
			Log.e(TAG, "Image size is null");
		} 
		else if(size.getWidth() == 0 || size.getHeight() == 0) {
			Log.e(TAG, "Image size is 0");
		}
		
		this.size = new Size(size);
		this.rotatedSize = new Size(size);
		if(orientationDegrees == 90 || orientationDegrees == 270) {
			this.rotatedSize.setWidth(size.getHeight());
			this.rotatedSize.setHeight(size.getWidth());
		}
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public float getRatingByColor() {
		return ratingByColor;
	}
	public void setRatingByColor(float ratingByColor) {
		this.ratingByColor = ratingByColor;
	}
	public float getRatingByBeautyFactor() {
		return ratingByBeautyFactor;
	}
	public void setRatingByBeautyFactor(float ratingByBeautyFactor) {
		this.ratingByBeautyFactor = ratingByBeautyFactor;
	}
	public float getUserCorrectionBeautyFactor() {
		return userCorrectionBeautyFactor;
	}
	public void setUserCorrectionBeautyFactor(float userCorrectionBeautyFactor) {
		this.userCorrectionBeautyFactor = userCorrectionBeautyFactor;
	}
	public int getPhotoFullscreenCount() {
		return photoFullscreenCount;
	}
	public void setPhotoFullscreenCount(int photoFullscreenCount) {
		this.photoFullscreenCount = photoFullscreenCount;
	}
	public GeoPoint getGeolocationCoordinates() {
		return geolocationCoordinates;
	}
	public void setGeolocationCoordinates(GeoPoint geolocationCoordinates) {
		this.geolocationCoordinates = geolocationCoordinates;
	}
	public Point getCropCoordinates() {
		return cropCoordinates;
	}
	public void setCropCoordinates(Point cropCoordinates) {
		this.cropCoordinates = cropCoordinates;
	}
	public int getOrientationDegrees() {
		return orientationDegrees;
	}
	/**
	 * Recomputes rotatedSize from size, so size must already be set.
	 */
	public void setOrientationDegrees(int orientationDegrees) {
		this.orientationDegrees = orientationDegrees;
		rotatedSize = new Size(size);
		if(this.orientationDegrees == 90 || this.orientationDegrees == 270) {
			this.rotatedSize.setWidth(size.getHeight());
			this.rotatedSize.setHeight(size.getWidth());
		}
	}
	public Date getDateOfCreation() {
		return dateOfCreation;
	}
	/*
	 * Whole seconds between the creation date and the given date
	 */
	public float getNumberOfSecondsFromDatetime(Date dt) {
		// Long division truncates toward zero before the float conversion: 1999 ms gives 1, −1500
		// ms gives −1. The result is positive when the creation date is after dt.
		return (this.dateOfCreation.getTime() - dt.getTime()) / 1000;
	}
	/**
	 * Stores the reference as given, and neither refreshes calendar nor clears album the way
	 * setDate does.
	 */
	public void setDateOfCreation(Date dateOfCreation) {
		this.dateOfCreation = dateOfCreation;
	}
	/**
	 * Does nothing for a detached photo. With the flag set, the album is saved through
	 * albumDataDao.updateAlbum with a null first argument.
	 */
	public void setAsCoverPhotoInAlbum(boolean saveIntoDatabase) {
		if (album != null) {
			album.setCoverPhotoPath(fileSystemLocation);
			album.setCoverPhotoId(photoId);
			if(saveIntoDatabase) {
				ApplicationClass.albumDataDao.updateAlbum(null, album);
			}
		}
	}
	public boolean isVideo() {
		return isVideo;
	}
	public void setVideo(boolean isVideo) {
		this.isVideo = isVideo;
	}
	public int getVideoThumbMagicId() {
		return videoThumbMagicId;
	}
	public void setVideoThumbMagicId(int videoThumbMagicId) {
		this.videoThumbMagicId = videoThumbMagicId;
	}
	/**
	 * The clone shares the same calendar, dates, GeoPoint, crop Point and Size objects, so a
	 * change made through one shows in the other. Album, systemPhotoId, orientation and the start
	 * range are not copied and keep their defaults.
	 */
	public Photo getClone(int cloneId) {
		Photo tmp = new Photo(cloneId);
		tmp.calendar = this.calendar;
		tmp.cropCoordinates = this.cropCoordinates;
		tmp.dateAdded = this.dateAdded;
		tmp.dateOfCreation = this.dateOfCreation;
		tmp.description = this.description;
		tmp.fileName = this.fileName;
		tmp.fileSystemLocation = this.fileSystemLocation;
		tmp.geolocationCoordinates = this.geolocationCoordinates;
		tmp.isVideo = this.isVideo;
		tmp.photoFullscreenCount = this.photoFullscreenCount;
		tmp.photoId = cloneId;
		tmp.ratingByBeautyFactor = this.ratingByBeautyFactor;
		tmp.ratingByColor = this.ratingByColor;
		tmp.rotatedSize = this.rotatedSize;
		tmp.size = this.size;
		
		return tmp;
	}
	
	public enum OrientationAspectRatio {
		orHorizontal,
		orVertical,
		orNone
	}
}
