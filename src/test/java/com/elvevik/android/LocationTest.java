/*
 * Tests naming albums by place and learning frequent locations, with LocationServer started inside
 * a test and stopped after each one. photosAt writes photos that carry coordinates; a test starts
 * the app, then polls album titles or reads frequent locations from the DAO singleton. Without the
 * server, albums keep their date titles until a connectivity broadcast makes the app try again.
 */
package com.elvevik.android;

import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.Color;

import com.elvevik.android.model.dao.impl.DatabaseDataImplementation;
import com.elvevik.android.model.entity.Album;
import com.elvevik.android.model.entity.FrequentLocation;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;

public class LocationTest extends AppTestBase {

    static final long DAY = 24 * 3600 * 1000L;
    static final long MAY_10 = ThumbnailTest.MAY_10;
    /**
     * Latitude and longitude pairs, in degrees.
     */
    static final double[] PARIS = {48.8566, 2.3522}, ROME = {41.9028, 12.4964}, OSLO = {59.9139, 10.7522};

    /**
     * Green 40x30 photos ten minutes (600,000 ms) apart, each 0.001 degree further north and west;
     * for PARIS, the photo at index 2 sits at 48.8586, 2.3502.
     */
    void photosAt(String prefix, double[] place, long start, int count) throws Exception {
        for (int i = 0; i < count; i++) {
            Photos.write(photos, prefix + i + ".jpg", 40, 30, Color.GREEN, start + i * 600000L,
                    place[0] + i * 0.001, place[1] - i * 0.001, 1);
        }
    }

    /**
     * A set, so two albums with the same title count once and the order does not matter.
     */
    static HashSet<String> albumTitles() {
        HashSet<String> titles = new HashSet<>();
        for (Album album : ApplicationClass.albumDataDao.getAllOrderedAlbumsInArray()) {
            titles.add(album.getAlbumTitle());
        }
        return titles;
    }

    /**
     * Polls at most 100 times with a 100 ms settle, about ten seconds, and stops early once the
     * titles match; it never fails by itself, the caller's assertEquals does.
     */
    static void waitForTitles(HashSet<String> expected) throws Exception {
        for (int i = 0; i < 100 && !albumTitles().equals(expected); i++) {
            settle(100);
        }
    }

    /**
     * Stops the server after each test, so the next test starts without it, as the down-service
     * test needs.
     */
    @After
    public void stopServer() throws Exception {
        LocationServer.stop();
    }

    @Test
    public void photosTakenInTwoCitiesOnDifferentDaysBecomeTwoAlbumsNamedAfterThem() throws Exception {
        LocationServer.start();
        photosAt("paris", PARIS, MAY_10, 6);
        photosAt("rome", ROME, MAY_10 + 20 * DAY, 6);
        startApp(12);
        HashSet<String> expected = new HashSet<>(java.util.Arrays.asList("Paris", "Rome"));
        waitForTitles(expected);
        assertEquals(expected, albumTitles());
    }

    @Test
    public void albumsImportedWhileTheServiceWasDownAreNamedWhenTheNetworkChanges() throws Exception {
        // The server is not started here, so naming by place fails and the date title stays.
        photosAt("paris", PARIS, MAY_10, 6);
        startApp(6);
        settle(1000);
        assertEquals(new HashSet<>(java.util.Arrays.asList("10.5.2023")), albumTitles());

        LocationServer.start();
        // The connectivity action is sent as a raw string; the app must catch it to try naming
        // again.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        HashSet<String> expected = new HashSet<>(java.util.Arrays.asList("Paris"));
        waitForTitles(expected);
        assertEquals(expected, albumTitles());
    }

    @Test
    public void aTripFarFromWherePhotosGatherBecomesOneAlbumAlsoWhenItIsTheLatest() throws Exception {
        LocationServer.start();
        // Oslo on three days, ten days apart, five photos each: fifteen photos in one place.
        for (int d = 0; d < 3; d++) {
            photosAt("oslo" + d + "-", OSLO, MAY_10 + d * 10 * DAY, 5);
        }
        // two days in and near Rome, the newest photos of all
        photosAt("rome0-", ROME, MAY_10 + 40 * DAY, 5);
        // The second Rome day is 0.05 degree off in both coordinates: near the first day, but not
        // the same spot.
        photosAt("rome1-", new double[] {ROME[0] + 0.05, ROME[1] + 0.05}, MAY_10 + 42 * DAY, 5);
        startApp(25);
        settle(1000);
        int trips = 0;
        for (Album album : ApplicationClass.albumDataDao.getAllOrderedAlbumsInArray()) {
            // Counts the albums whose first photo is a Rome file; both Rome days must end up in
            // exactly one album.
            trips += album.getPhotos().first().fileName.startsWith("rome") ? 1 : 0;
        }
        assertEquals(1, trips);
    }

    @Test
    public void frequentLocationsAreLearnedAndRefreshedWithoutLosingLaterWrites() throws Exception {
        LocationServer.start();
        // Oslo on three different days is where the photos gather
        for (int d = 0; d < 3; d++) {
            photosAt("oslo" + d + "-", OSLO, MAY_10 + d * 10 * DAY, 5);
        }
        startApp(15);
        settle(1000);
        ArrayList<String> names = new ArrayList<>();
        for (FrequentLocation location : DatabaseDataImplementation.getSingelton().getFrequentLocations()) {
            names.add(location.getName());
        }
        assertEquals(java.util.Arrays.asList("Oslo"), names);

        // a week later the same place comes back
        Field helper = DatabaseDataImplementation.class.getDeclaredField("myDatabaseHelper");
        helper.setAccessible(true);
        ((com.elvevik.android.model.dao.impl.DatabaseHelper) helper.get(DatabaseDataImplementation.getSingelton()))
                .setConfig("locations_frequent_last_check_ts", "0");
        restartApp(15);
        settle(1000);
        assertEquals(1, DatabaseDataImplementation.getSingelton().getFrequentLocations().size());
        // the database still takes writes
        ArrayList<Integer> ids = new ArrayList<>();
        ids.add(ApplicationClass.albumDataDao.getAllOrderedPhotosInArray().get(0).photoId);
        // An album created after the refresh must still exist after another restart, which shows
        // that writes still reach the database.
        Album picked = AlbumViewerTest.createAlbum("Picked", ids);
        settle(500);
        restartApp(15);
        assertNotNull(ApplicationClass.albumDataDao.getAlbumById(picked.albumId));
        // due again, but started while the main thread is busy, so the saved photos reach memory
        // only after the scan has begun: the known place stays
        ((com.elvevik.android.model.dao.impl.DatabaseHelper) helper.get(DatabaseDataImplementation.getSingelton()))
                .setConfig("locations_frequent_last_check_ts", "0");
        settle(300);
        forgetProcess();
        ((MediaStoreApplication) RuntimeEnvironment.getApplication()).start(photos);
        // A real sleep with no looper idling keeps the main thread's queued work waiting while the
        // scan starts in the background.
        Thread.sleep(1000);
        settle(1000);
        // The refresh must still leave exactly one frequent location.
        assertEquals(1, DatabaseDataImplementation.getSingelton().getFrequentLocations().size());
    }
}
