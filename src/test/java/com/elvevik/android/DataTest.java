/*
 * Checks that imported photos, covers, tags and album titles survive restarts of the app's
 * process, with no photo lost or shown twice. Each test writes JPEG files with Photos.write,
 * imports them with startApp, and acts through ApplicationClass.albumDataDao or a screen. It then
 * calls restartApp, which clears the static state and starts again on the same database, and
 * compares counts and fields. The app works in the background, so settle follows each step to run
 * the main looper and let the results land before the asserts. The shared listener ignores every
 * callback, because the tests read the DAO directly.
 */
package com.elvevik.android;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.ConnectivityManager;

import com.elvevik.android.model.dao.OnAlbumDataReciveListener;
import com.elvevik.android.model.entity.Album;
import com.elvevik.android.model.entity.Photo;
import com.elvevik.android.model.entity.Tag;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashSet;

public class DataTest extends AppTestBase {

    /**
     * One day in milliseconds: 24 * 3600 * 1000 = 86,400,000; the L makes the product a long.
     */
    static final long DAY = 24 * 3600 * 1000L;
    /**
     * Base capture time, taken from ThumbnailTest so that test classes share the same start.
     */
    static final long MAY_10 = ThumbnailTest.MAY_10;

    /**
     * Writes count blue 80x60 photos one minute (60,000 ms) apart, named by prefix and index; for
     * prefix "a" and count 3 that is a0.jpg, a1.jpg and a2.jpg at start, start + 60000 and start +
     * 120000. The orientation value is passed through to Photos.write, so tests can make rotated
     * photos.
     */
    void photosOfDay(String prefix, long start, int count, int orientation) throws Exception {
        for (int i = 0; i < count; i++) {
            Photos.write(photos, prefix + i + ".jpg", 80, 60, Color.BLUE, start + i * 60000, 0, 0, orientation);
        }
    }

    /**
     * Album at that position in the DAO's ordered list; fewer albums than index + 1 ends the test
     * with an IndexOutOfBoundsException.
     */
    static Album only(int index) {
        return ApplicationClass.albumDataDao.getAllOrderedAlbumsInArray().get(index);
    }

    /**
     * Length of the ordered photo list, so a photo listed twice counts twice, which is what the
     * duplicate checks rely on.
     */
    static int photoCount() {
        return ApplicationClass.albumDataDao.getAllOrderedPhotosInArray().size();
    }

    @Test
    public void afterARestartNoPhotoShowsTwiceAndTurnedPhotosKeepTheirShape() throws Exception {
        // ROTATE_90 turns the stored 80x60 pixels on their side, so getSize must report 60 wide
        // and getActualSize the stored 80.
        photosOfDay("a", MAY_10, 6, ExifInterface.ORIENTATION_ROTATE_90);
        startApp(6);
        Photo turned = ApplicationClass.albumDataDao.getAllOrderedPhotosInArray().get(0);
        assertEquals(60, turned.getSize().getWidth());
        assertEquals(80, turned.getActualSize().getWidth());
        // Restarts twice, so data written back during the first reload is itself loaded again and
        // checked.
        for (int start = 0; start < 2; start++) {
            restartApp(6);
            // restartApp returns as soon as six photos exist, so the extra wait gives late loading
            // work time to add any duplicate before the counts are checked.
            settle(500);
            assertEquals(6, photoCount());
            assertEquals(6, only(0).photoCount());
            turned = ApplicationClass.albumDataDao.getAllOrderedPhotosInArray().get(0);
            assertEquals(60, turned.getSize().getWidth());
            assertEquals(80, turned.getSize().getHeight());
            assertEquals(80, turned.getActualSize().getWidth());
        }
        // photos taken while the app runs come in once, however often it looks for new ones
        photosOfDay("b", MAY_10 + DAY, 1, 1);
        // Two new files and three scans in all: the count must reach 6 + 2 = 8, so a repeated scan
        // must not import a file a second time.
        ApplicationClass.albumDataDao.getNewData();
        settle(500);
        photosOfDay("c", MAY_10 + 2 * DAY, 1, 1);
        ApplicationClass.albumDataDao.getNewData();
        settle(500);
        ApplicationClass.albumDataDao.getNewData();
        settle(500);
        assertEquals(8, photoCount());
    }

    @Test
    public void aChosenCoverShowsOnceAfterARestart() throws Exception {
        photosOfDay("a", MAY_10, 6, 1);
        startApp(6);
        // The photo at index 4, the fifth in the album's order, is made the cover.
        Photo later = new ArrayList<Photo>(only(0).getPhotos()).get(4);
        later.setAsCoverPhotoInAlbum(true);
        // Lets the cover change be saved before restartApp clears the process state.
        settle(300);
        restartApp(6);
        Album album = only(0);
        // The cover id and both counts are checked together, so after the restart the cover must
        // be kept and must not bring its photo in twice.
        assertEquals(later.photoId, album.getCoverPhotoId());
        assertEquals(6, album.photoCount());
        assertEquals(6, photoCount());
    }

    @Test
    public void photosTakenInTheSameSecondAllShow() throws Exception {
        // All six files share the capture time MAY_10, so anything keyed on the time alone would
        // collapse them into fewer photos.
        for (int i = 0; i < 6; i++) {
            Photos.write(photos, "burst" + i + ".jpg", 80, 60, Color.RED, MAY_10, 0, 0, 1);
        }
        startApp(6);
        assertEquals(6, only(0).photoCount());
        restartApp(6);
        assertEquals(6, only(0).photoCount());
    }

    @Test
    public void twoPhotosOfOneSecondOutsideAnyAlbumBothShow() throws Exception {
        // Two photos with the same capture time form no album, as the zero-album check asserts;
        // both must still be counted before and after the restart.
        Photos.write(photos, "lone0.jpg", 80, 60, Color.RED, MAY_10, 0, 0, 1);
        Photos.write(photos, "lone1.jpg", 80, 60, Color.RED, MAY_10, 0, 0, 1);
        startApp(2);
        assertEquals(0, ApplicationClass.albumDataDao.getAllOrderedAlbumsInArray().size());
        assertEquals(2, photoCount());
        restartApp(2);
        assertEquals(2, photoCount());
    }

    @Test
    public void aMergedAlbumKeepsItsTagsAfterARestart() throws Exception {
        photosOfDay("a", MAY_10, 5, 1);
        // Thirty days after the first batch, so the ten photos import as two albums.
        photosOfDay("b", MAY_10 + 30 * DAY, 5, 1);
        startApp(10);
        // The first of the app's tags; the test needs at least one tag to exist right after start.
        Tag family = ApplicationClass.albumDataDao.getAllTags().get(0);
        HashSet<Album> both = new HashSet<Album>(ApplicationClass.albumDataDao.getAllOrderedAlbumsInArray());
        // the tag goes to the album that merges into the other
        HashSet<Album> second = new HashSet<Album>();
        // The album comes from iterating a HashSet copy, so the pick follows hash order, not album
        // order.
        second.add(new ArrayList<Album>(both).get(1));
        ApplicationClass.albumDataDao.setTagsToAlbums(listener, second, family);
        settle(300);
        // Both albums go to mergeAlbums; the listener ignores the outcome, so the album count just
        // below is the only check of the merge.
        ApplicationClass.albumDataDao.mergeAlbums(listener, both);
        settle(500);
        assertEquals(1, ApplicationClass.albumDataDao.getAllOrderedAlbumsInArray().size());
        restartApp(10);
        Album merged = only(0);
        assertEquals(10, merged.photoCount());
        // Tags are compared by name, because the restart loads new Tag objects.
        assertEquals(1, merged.tags.size());
        assertEquals(family.name, merged.tags.iterator().next().name);
    }

    @Test
    public void creatingAnAlbumWorksWhenTheAppIsOpenedAgainAfterItsLastScreenClosed() throws Exception {
        photosOfDay("a", MAY_10, 6, 1);
        startApp(6);
        // One main screen runs its whole lifecycle through destroy, so the next one opens after
        // the app's last screen has closed.
        Robolectric.buildActivity(MainScreenActivity.class).setup().pause().stop().destroy();
        settle(300);
        Robolectric.buildActivity(MainScreenActivity.class).setup();
        ArrayList<Integer> ids = new ArrayList<>();
        // The first photo of the first album goes into the new album.
        ids.add(new ArrayList<Photo>(only(0).getPhotos()).get(0).photoId);
        Album created = AlbumViewerTest.createAlbum("Picked", ids);
        settle(500);
        assertNotNull(created);
        // a hardware Enter makes one album, not one for its key down and one for its key up
        int albums = ApplicationClass.albumDataDao.getAllOrderedAlbumsInArray().size();
        // If the picked photo now leads album 0, then album 0 is the new album, so the leftover
        // photo comes from album 1; otherwise album 0 still holds it.
        Photo left = ApplicationClass.albumDataDao.getPhotoById(ids.get(0)) == only(0).getPhotos().first()
                ? only(1).getPhotos().first() : only(0).getPhotos().first();
        // Opens the create screen with that photo id in the selected_pictures extra and takes its
        // title field.
        android.widget.EditText name = (android.widget.EditText) Robolectric.buildActivity(AlbumCreateActivity.class,
                new android.content.Intent().putExtra("com.elvevik.android.selected_pictures", new int[] {left.photoId}))
                .setup().get().findViewById(R.id.editTextTitle);
        name.setText("Keyed");
        // Collects every toast text that begins with "Album Keyed", watching the message view of
        // the shared toast, so an album made a second time on key up would add a second entry.
        final ArrayList<String> said = new ArrayList<>();
        ((android.widget.TextView) ApplicationClass.toast.getView().findViewById(R.id.message)).addTextChangedListener(
                new android.text.TextWatcher() {
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                    public void onTextChanged(CharSequence s, int start, int before, int count) {}
                    public void afterTextChanged(android.text.Editable s) {
                        if (s.toString().startsWith("Album Keyed")) said.add(s.toString());
                    }
                });
        // Enter arrives as two separate events, down and then up, as a hardware keyboard sends it.
        name.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_ENTER));
        name.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_ENTER));
        settle(500);
        assertEquals(albums + 1, ApplicationClass.albumDataDao.getAllOrderedAlbumsInArray().size());
        // One new album and exactly one toast for the down and up pair.
        assertEquals(1, said.size());
        restartApp(6);
        assertNotNull(ApplicationClass.albumDataDao.getAlbumById(created.albumId));
        assertEquals("Picked", ApplicationClass.albumDataDao.getAlbumById(created.albumId).getAlbumTitle());
    }

    @Test
    public void aNameGivenWhenCreatingAnAlbumStaysThroughAutomaticNaming() throws Exception {
        // offline, albums of Christmas Day are named after it
        Shadows.shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // GregorianCalendar counts months from zero, so 11 is December; six photos from 10:00, a
        // minute apart.
        photosOfDay("x", new GregorianCalendar(2022, 11, 25, 10, 0).getTimeInMillis(), 6, 1);
        startApp(6);
        settle(500);
        assertEquals("Christmas", only(0).getAlbumTitle());
        ArrayList<Integer> ids = new ArrayList<>();
        // The first two photos of the holiday album go into an album with a name the user typed.
        for (Photo photo : new ArrayList<Photo>(only(0).getPhotos()).subList(0, 2)) {
            ids.add(photo.photoId);
        }
        Album ours = AlbumViewerTest.createAlbum("Our morning", ids);
        settle(500);
        ids.clear();
        // After the move, the first photo that album 0 holds now goes into an album with an empty
        // name.
        ids.add(new ArrayList<Photo>(only(0).getPhotos()).get(0).photoId);
        // left without a name, an album keeps its date title until it is named for the holiday
        Album unnamed = AlbumViewerTest.createAlbum("", ids);
        settle(500);
        // An empty name leaves the date title, written as day.month.year.
        assertEquals("25.12.2022", unnamed.getAlbumTitle());
        // started again while the main thread is busy, as when a screen opens, so the saved
        // albums reach memory only after the new-photo scan has run in the background
        forgetProcess();
        ((MediaStoreApplication) RuntimeEnvironment.getApplication()).start(photos);
        // Thread.sleep without idling the looper keeps main-thread work queued for a second while
        // background threads run.
        Thread.sleep(1000);
        settle(500);
        // The typed name must survive, while the unnamed album must have taken the holiday name.
        assertEquals("Our morning", ApplicationClass.albumDataDao.getAlbumById(ours.albumId).getAlbumTitle());
        assertEquals("Christmas", ApplicationClass.albumDataDao.getAlbumById(unnamed.albumId).getAlbumTitle());
    }

    /**
     * Every callback is empty; tests call settle and read the results from the DAO.
     */
    static final OnAlbumDataReciveListener listener = new OnAlbumDataReciveListener() {
        public void onUpdateAlbum(boolean status, Album al) {}
        public void onMergeAlum(boolean status, Album al) {}
        public void onDeleteAlbum(boolean status, Album al) {}
        public void onCreateAlbum(boolean status, Album al) {}
        public void OnTagRemoved(boolean successful, String tagName) {}
        public void OnTagAdded(boolean successful, String tagName) {}
    };
}
