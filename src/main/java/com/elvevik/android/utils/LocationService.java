/*
 * Asks a remote location service over HTTP POST for place names for clusters of geotagged photos
 * and for frequent locations. It also picks holiday names from photo dates and measures distance
 * to stored frequent locations. Each service call first checks connectivity and then builds a JSON
 * body from photo coordinates. It posts the body through sendRequest and parses the JSON reply.
 * Failures are logged and end in an empty or partial result rather than an exception. The two
 * AsyncTask classes run the naming off the main thread and save renamed albums through
 * ApplicationClass.albumDataDao.
 */
package com.elvevik.android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.elvevik.android.ApplicationClass;
import com.elvevik.android.R;
import com.elvevik.android.commons.GeoPoint;
import com.elvevik.android.model.dao.impl.DatabaseDataImplementation;
import com.elvevik.android.model.entity.Album;
import com.elvevik.android.model.entity.FrequentLocation;
import com.elvevik.android.model.entity.LocationName;
import com.elvevik.android.model.entity.Photo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

public class LocationService {

	public static boolean areWeOnline(){
		// Needs ApplicationClass.applicationContext to be set already, since the connectivity
		// service is looked up through it.
		ConnectivityManager cm = (ConnectivityManager) ApplicationClass.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    // All three checks must hold; with no active network getActiveNetworkInfo gives null and
	    // the method returns false.
	    return netInfo != null && netInfo.isConnectedOrConnecting() && netInfo.isAvailable();
	}
	
	
	/**
	 * Interactes with the geoLocationService and names clusters of photograps in an album
	 * Album ids are used to link names with albums
	 * 
	 * @param albums
	 * @return A dictionary of album names and their ids (not database ids but artificial by the organizer)
	 */
	public static Map<Integer, String> getLocationNamesForAlbums(Set<Album> albums) {
		Map<Integer, String> result = new HashMap<Integer, String>();
		
		// Being offline or having no albums returns an empty map without any network call.
		if (!areWeOnline() || albums.size() == 0){
			return result;
		}
		
		JSONObject coor = new JSONObject();
		JSONArray point_sets = new JSONArray();
		JSONObject jalbum;
		
		try
		{
			for (Album album: albums)
			{
				// Each album becomes one object whose ref is its albumId, so reply names can be
				// matched back to albums. An album with no valid coordinates is still sent, with
				// an empty point list.
				JSONArray points = new JSONArray();
				jalbum = new JSONObject();
				
				for (Photo photo: album.getPhotos())
				{
					if (photo.getGeolocationCoordinates().isValid())
					{
						JSONObject point = new JSONObject();
						point.put("lat", photo.getGeolocationCoordinates().getLatitude());
						point.put("lon", photo.getGeolocationCoordinates().getLongitude());
						points.add(point);
					}
				}
				
				jalbum.put("ref", album.albumId);
				jalbum.put("point_sets", points);
				point_sets.add(jalbum);
			}
			Log.d("GeoLocUtil", "Point sets: " + point_sets.size());
			coor.put("coor", point_sets);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return result;
		}
		
		String data = coor.toJSONString();
		Log.d("GeoLocUtil", "Data: " + data);
		
		try
		{
			// The endpoint is the host URL resource followed by the coordinates path resource.
			String response = sendRequest(Settings.getString(R.string.settings_locationService_host_url) +
					Settings.getString(R.string.settings_locationService_coordinates_path), data);
			Log.d("GeoLocUtil", "Response coordinates: " + response);

			Object jsonResponse = JSONValue.parseStrict(response);
			// The reply must be a JSON array of objects of the form
			// {"coor":{"ref":id,"result":{"name":...}}}. A wrong shape or cast throws, and the
			// names collected before that entry are kept.
			JSONArray entries = (JSONArray)jsonResponse;
			Log.d("GeoLocUtil", "Response size: " + entries.size());
			
			for (int c = 0; c < entries.size(); c++)
			{
				JSONObject coorObj = (JSONObject)entries.get(c);				
				JSONObject coorData = (JSONObject)coorObj.get("coor");
				JSONObject entry = (JSONObject)coorData.get("result");				
				// The ref must come back as an Integer, because the cast fails on any other
				// numeric type.
				Integer ref = (Integer)coorData.get("ref");				
				String name = (String)entry.get("name");				
				result.put(ref, name);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}		
		
		return result;
	}
	
	
	/**
	 * Returns frequent locations from photos  
	 * 
	 * @param photos
	 * @return A list of frequent locations
	 */
	public static List<LocationName> getFrequentLocationsFromPhotos(List<Photo> photos) {		
		List<LocationName> result = new ArrayList<LocationName>();			
		JSONArray points = new JSONArray();		
		
		if (!areWeOnline() || photos.size() == 0){
			return result; 
		}
		
		try
		{
			for (Photo photo: photos)
			{
				if (photo.getGeolocationCoordinates().isValid())
				{
					JSONObject point = new JSONObject();
					point.put("lat", photo.getGeolocationCoordinates().getLatitude());
					point.put("lon", photo.getGeolocationCoordinates().getLongitude());
					// The dt field carries the creation time in epoch milliseconds.
					point.put("dt", photo.getDateOfCreation().getTime());
					points.add(point);									
				}
			}
			
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		// If building the points failed part way, the points added before the failure are still
		// sent.
		String data = points.toJSONString();
		
		try
		{
			String response = sendRequest(Settings.getString(R.string.settings_locationService_host_url) +
					Settings.getString(R.string.settings_locationService_frequent_path), data);
			Log.d("GeoLocUtil", "Frequent Response: " + response);

			Object jsonResponse = JSONValue.parseStrict(response);
			JSONArray locations = (JSONArray)jsonResponse;
			
			for (int c = 0; c < locations.size(); c++)
			{				
				JSONObject entry = (JSONObject)locations.get(c);								
				String name = (String)entry.get("title");
				// Each entry needs title, lat, lon, ftclass, ftcode, country and pop of these
				// exact types. An entry that throws stops the loop, and the entries already added
				// are kept.
				double lat = (Double)entry.get("lat");
				double lon = (Double)entry.get("lon");
				String fclazz = (String)entry.get("ftclass");
				String fcode = (String)entry.get("ftcode");	
				String country = (String)entry.get("country");	
				int pop = (Integer)entry.get("pop");
				// Every location is built with the id string "0".
				LocationName loc = new LocationName("0", lat, lon, name, fclazz, fcode, country, pop);				
				result.add(loc);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}		
		
		return result;
	}
	
	
	public static String getPraznik(Album album)
	{
		// A null album or an album with no photos gives an empty string, which callers read as no
		// holiday.
		if (album == null) return "";
		if (album.photoCount() == 0) return "";
		String result = "";
		
		Date startDate = album.getPhotos().first().getDateOfCreation();
		Date endDate = album.getPhotos().last().getDateOfCreation();
		
		
		Calendar cal = Calendar.getInstance();
		cal.setTime(startDate);
		// Calendar.MONTH is zero-based, so 11 below means December and 0 means January.
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DAY_OF_MONTH);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int year = cal.get(Calendar.YEAR);
		
		cal.setTime(endDate);
		int endDay = cal.get(Calendar.DAY_OF_MONTH);
		int endHour = cal.get(Calendar.HOUR_OF_DAY);
		
		// Christmas Eve needs a December 24 start plus one of three things: a start after 17:00,
		// an end on the same day after 20:00, or a later end day of month. For example, a start at
		// 15:00 and an end at 21:00 the same day matches.
		if (month == 11 && day == 24 && (hour > 17 || (endHour > 20 && day == endDay) || endDay > day))
		{
			result = "Christmas Eve";
		}
		
		if (month == 11 && day == 25)
		{
			result = "Christmas";
		}
		
		// Photos from January 1 before 07:00 still count as New Year. The year is already the new
		// one then, so only a December 31 start adds one.
		if ((month == 11 && day == 31) || (month == 0 && day == 1 && hour < 7))
		{
			if (month == 11) year++;
			result = String.format("New Year %d", year);
		}
		
		if (!result.isEmpty()) Log.d("GeoLocUtil", result);
		
		return result;
	}
	
	
	/**
	 * Only albums[0] is used. The holiday name wins over the location name for the album title,
	 * but the location title is still stored. Only albums that got a name are marked as renamed
	 * and saved.
	 */
	public static class GetAlbumNames extends AsyncTask<Set<Album>, Void, Void>
	{		
		@Override
		protected Void doInBackground(Set<Album>... albums)
		{
			// Only the first set passed to execute is read.
			Log.d("GeoLocUtil", "Num: " + albums[0].size());
			Map<Integer, String> locationNames = new HashMap<Integer, String>();			
			// The whole set is named with a single service call. An empty map, as when offline,
			// leaves only holiday names.
			locationNames = getLocationNamesForAlbums(albums[0]);
			Log.d("GeoLocUtil", "Stevilo zadetkov: " + locationNames.size());
			
			for (Album album: albums[0])
			{
				Integer key = album.albumId;
				String praznik = getPraznik(album);
				
				String name = "";			
				
				if (locationNames.containsKey(key))
				{
					name = locationNames.get(key);
					album.setLocationTitle(name);
				}
				
				if (!praznik.isEmpty())
				{
					name = praznik;
				}
				
				// An album that got no name, as when the service failed, is asked again next time.
				if (!name.isEmpty())
				{
					album.setAlbumTitle(name);
					album.setWasRenamedByUs(true);
					// The album is saved only when its title changed. A stored location title with
					// no final name is not saved here.
					ApplicationClass.albumDataDao.updateAlbum(null, album);
				}
			}		
			
			return null;
		}
		
	}
	
	public static class AddHolidassToAlbums extends AsyncTask<Set<Album>, Void, Void>
	{
											
		@Override
		protected Void doInBackground(Set<Album>... albums)
		{			
			// Holiday names only, with no network call. Albums without a holiday are left
			// unchanged and unsaved.
			for (Album album: albums[0])
			{
				String name = getPraznik(album);
				
				if (!name.isEmpty())
				{
					album.setAlbumTitle(name);
					album.setWasRenamedByUs(true);
					ApplicationClass.albumDataDao.updateAlbum(null, album);
				}
				else continue;				
			}
			return null;
		}
	}
	
    private static String sendRequest(String url, String urlParameters) throws Exception {

    	URL obj = new URL(url);
    	Log.d("GeoLocUtil", "URL: " + url);
		HttpURLConnection con = (HttpURLConnection) obj.openConnection();
 
		//add request header
		con.setRequestMethod("POST");
		con.setRequestProperty("Content-Type","application/json");
		con.setRequestProperty("Accept", "application/json");
		con.setRequestProperty("User-Agent", Settings.getString(R.string.settings_locationService_user_agent));

		// Send post request
		con.setDoOutput(true);
		
		// The body is written as UTF-8 and the stream is closed before the response code is read.
		OutputStreamWriter os = new OutputStreamWriter(con.getOutputStream(), "UTF-8");
		os.write(urlParameters);
		os.close();
 
		int responseCode = con.getResponseCode();
		
		StringBuffer response = new StringBuffer();

		// Any status other than 200 returns an empty string. Lines are joined without their line
		// breaks.
		if (responseCode == HttpURLConnection.HTTP_OK)
		{
			BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
			String inputLine;
	 
			try {
				while ((inputLine = in.readLine()) != null) {
					response.append(inputLine);
				}
			} finally {
				in.close();
			}
		}
 
		return response.toString();
	}
	
    
    /**
     * Returns the distance to the nearest frequent location
     */
    public static double getDistanceToFrequentLocation(GeoPoint location)
    {    	
    	// With no stored frequent locations the loop never runs and the result is 0. The value -1
    	// marks that no distance has been seen yet.
    	double result = 0;
    	double closest = -1;

    	List<FrequentLocation> locs = DatabaseDataImplementation.getSingelton().getFrequentLocations();    	    	
		for (FrequentLocation floc : locs)    		    
    	{
    		double dist = location.getDistanceFromGeoPointInMeters(floc.getGeoPoint());
    		// With distances of 500 and then 120 metres, closest becomes 500 and then 120, so the
    		// method returns 120.
    		if (closest == -1 || dist < closest) closest = dist;
    		result = closest;
    	}

    	return result;
    }
}
