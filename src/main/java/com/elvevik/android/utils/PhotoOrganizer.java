package com.elvevik.android.utils;

import android.util.Log;

import com.elvevik.android.R;
import com.elvevik.android.commons.GeoPoint;
import com.elvevik.android.model.dao.impl.DatabaseDataImplementation;
import com.elvevik.android.model.entity.Album;
import com.elvevik.android.model.entity.FrequentLocation;
import com.elvevik.android.model.entity.Photo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class PhotoOrganizer {	
	
	public class OrganizationResult{
		private List<Album> newAlbums;
		private List<Photo> freePhotos;
		private List<Album> touchedAlbums;
		public OrganizationResult(List<Album> _newAlbums, List<Photo> _freePhotos, List<Album> _touchedAlbums){
			this.newAlbums = _newAlbums;
			this.freePhotos = _freePhotos;
			this.touchedAlbums = _touchedAlbums;
		}
		public List<Album> getNewAlbums() {
			return newAlbums;
		}
		public void setNewAlbums(List<Album> newAlbums) {
			this.newAlbums = newAlbums;
		}
		public List<Photo> getFreePhotos() {
			return freePhotos;
		}
		public void setFreePhotos(List<Photo> freePhotos) {
			this.freePhotos = freePhotos;
		}
		public List<Album> getTouchedAlbums() {
			return touchedAlbums;
		}
		public void setTouchedAlbums(List<Album> touchedAlbums) {
			this.touchedAlbums = touchedAlbums;
		}
	}
	
	/**
	 * From newPhotos create a proposition of new albums.
	 * From these propositions filter singles that do not belong to any new or existing album.
	 * Append photos that fall within existing albums to them.
	 * 
	 * @param newPhotos list of photos not belonging to any existing album
	 * @param existingAlbums albums in the database that might contain some of the photos in newPhotos
	 * @return new albums and unattached photos
	 */
	static protected int album_count = 0;
	/**
	 * album_count is static and shared by every instance. Each new Album takes the next value,
	 * even ones that are discarded. The ids only matter during this run, since every returned new
	 * album is reset to -1 at the end.
	 */
	public OrganizationResult organizePhotosInAlbums(ArrayList<Photo> newPhotos, ArrayList<Album> existingAlbums){
		List<Photo> unsortedPhotos= new ArrayList<Photo>(); //these photo wont fit in any album
		List<Photo> noGeoPhotos = new ArrayList<Photo>();//these photos dont have a location
		List<Album> newAlbums = new ArrayList<Album>();
		
		// Sorts the caller's list in place. sortedPhotos is the same list, not a copy.
		Collections.sort(newPhotos, new comparePhotosByDate());
		List<Photo> sortedPhotos = newPhotos;
		Photo lastPhoto = null;
		Album newAlbum = new Album(album_count++);	
		
		for (Photo photo: sortedPhotos){//first we partition photos by event (distance and time)
			
			// Photos without a location skip lastPhoto. Gaps are therefore measured between
			// consecutive geotagged photos only.
			if (!photo.hasGeolocation() || !photo.getGeolocationCoordinates().isValid()){
				noGeoPhotos.add(photo);
				continue;
			}
			
			if (lastPhoto != null){
				double distance = 0;
				float timeGap = 0;
				
				// If either measurement throws, both stay 0 and the photo joins the current album.
				try{
					distance = photo.getGeolocationCoordinates().getDistanceFromGeoPointInMeters(lastPhoto.getGeolocationCoordinates());
					timeGap = photo.getNumberOfSecondsFromDatetime(lastPhoto.getDateOfCreation());
					
				} catch (Exception e ){};  //oh well we handle this further another time
				
				//if last and this photo are only a little time apart, but far away we associate the gps location of this photo to the last one
				if (distance / (1.0F + timeGap) * 60 > Settings.getInteger(R.integer.settings_photoOrganizer_filter_treshold_distance_in_1_minute_meters) &&
									distance < Settings.getInteger(R.integer.settings_photoOrganizer_filter_treshold_distance_min_distance)) {
					// Speed check: distance/(1+gap)*60 is meters per minute. For example, 600 m in
					// 59 s gives 600 m/min. A jump that is fast but short is treated as GPS noise:
					// the photo takes the last location, and distance -1 keeps it from splitting
					// the event.
					photo.setGeolocationCoordinates(lastPhoto.getGeolocationCoordinates());
					distance = -1.0;
				}
				
				if (distance > Settings.getInteger(R.integer.settings_photoOrganizer_max_distance_between_events_meters) || //photos of the same event must not be apart to far away
									timeGap > Settings.getInteger(R.integer.settings_photoOrganizer_max_time_between_events_seconds)){ //in time
	
					//if photos are part of a different event we evaluate the old
					if (newAlbum.photoCount() >= Settings.getInteger(R.integer.settings_photoOrganizer_min_photo_number_for_album)){
						// A group that is large enough becomes an album, and the current photo
						// opens the next group.
						newAlbums.add(newAlbum);
						newAlbum = new Album(album_count++);
						newAlbum.addPhoto(photo);
					} else {	
						//stevilo photo v novem albumu je premajhno da obdrzimo ta album
						unsortedPhotos.addAll(newAlbum.getPhotos());//mark them as unassigned
						// The photos of a group that is too small go to unsortedPhotos, to be
						// retried by date alone.
						newAlbum = new Album(album_count++);
						newAlbum.addPhoto(photo);
					}					
				} else {
					newAlbum.addPhoto(photo);
				}
			} else {
				newAlbum.addPhoto(photo);
			}		
			
			lastPhoto = photo;
		}
		
		// The last open group is judged the same way; the fresh empty album only uses up an id.
		if (newAlbum.photoCount() >= Settings.getInteger(R.integer.settings_photoOrganizer_min_photo_number_for_album)){
			newAlbums.add(newAlbum);
			newAlbum = new Album(album_count++);
		} else {
			//mark photos as unassigned
			unsortedPhotos.addAll(newAlbum.getPhotos());
			newAlbum = new Album(album_count++);
		}
		
		//next we add new photos to existing albums		
		List<Album> allAlbums = new ArrayList<Album>();
		allAlbums.addAll(newAlbums);
		allAlbums.addAll(existingAlbums);
		Collections.sort(allAlbums, new compareAlbumsByDate());
		List<Photo> unprocessedPhotos = new ArrayList<Photo>();//these photo wont fit in any album
		unprocessedPhotos.addAll(unsortedPhotos);
		unprocessedPhotos.addAll(noGeoPhotos);
		Collections.sort(unprocessedPhotos, new comparePhotosByDate());
		List<Album> touchedAlbums = new ArrayList<Album>();
		List<Photo> toRemove = new ArrayList<Photo>();
		// A photo is added to every album whose range covers its date. It can land in several
		// albums, and touchedAlbums can list an album more than once. New albums here are the same
		// objects as in newAlbums.
		for (Photo photo: unprocessedPhotos){
			Date dt = photo.getDateOfCreation();
			for (Album album : allAlbums){
				if (album.isDateTimeInRange(dt, Settings.getInteger(R.integer.settings_photoOrganizer_max_time_between_events_seconds))){
					album.addPhoto(photo);
					touchedAlbums.add(album);
					toRemove.add(photo);
				}
			}
		}
		unprocessedPhotos.removeAll(toRemove);
		toRemove.clear();
		
		//we try to make new albums of unsorted remaining photos by date
		lastPhoto = null;
		Album newAlbum1 = new Album(album_count++);
		// Third pass groups by time only. Photos in groups that are too small stay in
		// unprocessedPhotos, because only assigned photos go to toRemove.
		for (Photo photo: unprocessedPhotos){
			if (lastPhoto != null){
				int timeGap = (int) photo.getNumberOfSecondsFromDatetime(lastPhoto.getDateOfCreation());
					
				if (timeGap > Settings.getInteger(R.integer.settings_photoOrganizer_max_time_between_events_seconds)){ //in time
	
					//if photos are part of a different event we evaluate the old
					if (newAlbum1.photoCount() >= Settings.getInteger(R.integer.settings_photoOrganizer_min_photo_number_for_album)){
						newAlbums.add(newAlbum1);
						toRemove.addAll(newAlbum1.getPhotos());//mark them as assigned
						newAlbum1 = new Album(album_count++);
						newAlbum1.addPhoto(photo);
					} else {	
						//stevilo photo v novem albumu je premajhno da obdrzimo ta album
						newAlbum1 = new Album(album_count++);
						newAlbum1.addPhoto(photo);
					}					
				} else {
					newAlbum1.addPhoto(photo);
				}
			} else {
				newAlbum1.addPhoto(photo);
			}
			lastPhoto = photo;
		}
		Log.d("organizator", "no geo photos: " + unprocessedPhotos.size());
		
		if (newAlbum1.photoCount() >= Settings.getInteger(R.integer.settings_photoOrganizer_min_photo_number_for_album)){
			newAlbums.add(newAlbum1);
			toRemove.addAll(newAlbum1.getPhotos());//mark them as assigned
			newAlbum1 = new Album(album_count++);
		} else {
			newAlbum1 = new Album(album_count++);
		}
		
		unprocessedPhotos.removeAll(toRemove);
		toRemove.clear();
		
		//ZDRUZEVANJE
		//ce sta dve lokaciji bolj blizu eni lokaciji (POI) kot drugi ali pa sta raztegnjeni.....
		//nativna lokacija pa je 40km stran od POI...
		
		List<Album> mergedAlbums = new ArrayList<Album>();
		List<Photo> mergedPhotos = new ArrayList<Photo>();
		List<Album> albumsToAdd = new ArrayList<Album>();
		List<Album> albumsToRemove = new ArrayList<Album>(); 
		List<FrequentLocation> locations = new ArrayList<FrequentLocation>();
		GeoPoint lastLocation = new GeoPoint();
		Album lastAlbum = null;
		Date lastAlbumDate = null;
		List<Photo> orderedNewPhotos = new ArrayList<Photo>();
		
		//copy the new photos and sort them by creation date
		for(Photo p: newPhotos){
			orderedNewPhotos.add(p);
		}
		
		Collections.sort(orderedNewPhotos, new comparePhotosByDate());
		
		//iterate by location
		boolean chainedAlbums = false;
		// Chains consecutive albums that are more than 40 km from every frequent location, where
		// each is within 4 days of the previous one and closer to it than to a frequent location.
		// When a chain of more than one album breaks, its photos are merged into one album. That
		// album also gets the photos between the chained albums, from the database and from
		// newPhotos, and it replaces the chain.
		Iterator<Album> it = newAlbums.iterator();
		while (it.hasNext())
		{					
			Album album = it.next();
			// Albums without a valid location are skipped without breaking the chain.
			if (!album.getLocationCoordinates().isValid()) continue;
			
			GeoPoint newLocation = album.getLocationCoordinates();
			
			double distanceToFL = LocationService.getDistanceToFrequentLocation(newLocation);
			// With no frequent locations the distance is 0, so no album chains.
			if (distanceToFL > 40000) //40km
			{				
				if (lastAlbum == null)
				{
					//start a new chain of albums away from frequent locations
					for (Photo p: album.getPhotos())
					{
						mergedPhotos.add(p);
					}						
					FrequentLocation loc = new FrequentLocation(album.getLocationCoordinates(), "");
					locations.add(loc);						
					lastAlbum = album;
					lastLocation = album.getLocationCoordinates();
					lastAlbumDate = album.getDate();
					
					mergedAlbums.add(album);
					chainedAlbums = true;
					
				} else
				{
					double distanceToLastAlbum = newLocation.getDistanceFromGeoPointInMeters(lastLocation);
					float deltaDays = numberOfDaysBetween(lastAlbumDate, album.getDate());												
					// deltaDays is fractional; an album from before the last one does not chain.
					if (distanceToLastAlbum < distanceToFL && deltaDays >= 0 && deltaDays <= 4) //Locations are closer to each other than to FL..merge them
					{
						//merge them
						Date fromDate = lastAlbum.getPhotos().last().getDateOfCreation();
						Date toDate = album.getPhotos().first().getDateOfCreation();
						for (Photo p: DatabaseDataImplementation.getSingelton().getPhotosBetweenDates(fromDate, toDate)) mergedPhotos.add(p);
						for(Photo p: getPhotosBetweenDates(orderedNewPhotos, fromDate, toDate))	mergedPhotos.add(p);
						for(Photo p: album.getPhotos()) mergedPhotos.add(p);
											
						FrequentLocation loc = new FrequentLocation(album.getLocationCoordinates(), "");
						locations.add(loc);						
						lastAlbum = album;	
						lastAlbumDate = album.getDate();
						lastLocation = album.getLocationCoordinates();
						
						mergedAlbums.add(album);
					
					} else {
						// The album that breaks the chain does not start a new one.
						chainedAlbums = false;
					}
				}
			} else {
				chainedAlbums = false;
			}
			
			if (!chainedAlbums && mergedPhotos.size() != 0 && mergedAlbums.size() > 1){
				Album newMergerdAlbum = new Album(album_count++);
				for (Photo p: mergedPhotos){
					newMergerdAlbum.addPhoto(p);
				}
				
				for (Album mergedAlbum: mergedAlbums){
					albumsToRemove.add(mergedAlbum);
				}
				albumsToAdd.add(newMergerdAlbum);
			}
			if (!chainedAlbums){
				locations.clear();
				lastAlbum = null;
				mergedPhotos.clear();
				mergedAlbums.clear();
			}
		}
		
		
		
		// A chain still open when the albums run out is merged as well.
		if (chainedAlbums && mergedPhotos.size() != 0 && mergedAlbums.size() > 1){
			Album newMergerdAlbum = new Album(album_count++);
			for (Photo p: mergedPhotos){
				newMergerdAlbum.addPhoto(p);
			}
			albumsToRemove.addAll(mergedAlbums);
			albumsToAdd.add(newMergerdAlbum);
		}

		// Removal happens after the iterator loop, so newAlbums is not changed while it is being
		// iterated.
		for(Album album: albumsToRemove){
			boolean ret = newAlbums.remove(album);
			if (ret) {
				Log.i("organizer", "Removed an album");
			} else{
				Log.e("organizer", "Failed to remove an album! "+album);
			}
		}
		
		for(Album album: albumsToAdd){
			newAlbums.add(album);
		}
	
		// The title is the short date of the first photo.
		for (Album alb : newAlbums){
			String name = alb.getPhotos().first().getDateShort();
			alb.setAlbumTitle(name);
			alb.updateTitleAndCover();
			alb.albumId = -1;
		}
		
		return new OrganizationResult(newAlbums, unprocessedPhotos, touchedAlbums);
	}
	
	/**
	 * Both bounds are exclusive; photos exactly at fromDate or toDate are left out.
	 */
	private List<Photo> getPhotosBetweenDates(List<Photo> photos, Date fromDate, Date toDate){
		List<Photo> result = new ArrayList<Photo>();
		
		Log.d("Organizer", "Dates: " + fromDate.getTime() + toDate.getTime());
		
		for(Photo p: photos){
			
			Log.d("Organizer", "Photo: " + p.getDateOfCreation().getTime());
			
			if (p.getDateOfCreation().compareTo(fromDate) > 0 &&
				p.getDateOfCreation().compareTo(toDate) < 0)
			{
				Log.d("Organizer", "Added");
				result.add(p);
			}
		}
		return result;
	}
	
	/**
	 * Fractional days, e.g. 36 hours gives 1.5. The result is negative when toDate is earlier.
	 */
	private float numberOfDaysBetween(Date fromDate, Date toDate)
	{				
		Calendar date1 = Calendar.getInstance();
		Calendar date2 = Calendar.getInstance();
		date1.setTime(fromDate); 
		date2.setTime(toDate); 		
		
		long diff = date2.getTimeInMillis() - date1.getTimeInMillis();
		return (float) diff / (24 * 60 * 60 * 1000);
	}
	
	public class comparePhotosByDate implements Comparator<Photo> {
	    @Override
	    public int compare(Photo object1, Photo object2) {
	    	return object1.getDateOfCreation().compareTo(object2.getDateOfCreation());
	    }
	}
	
	public class compareAlbumsByDate implements Comparator<Album> {
	    @Override
	    public int compare(Album object1, Album object2) {
	    	return object1.getDate().compareTo(object2.getDate());
	    }
	}
}
