/*
 * Robolectric tests of the album viewer and the views around it: they write photos with chosen
 * sizes and times, start the app so albums form, then open AlbumViewerActivity and check how
 * photos spread over pages and rows, the close gesture, and the end page whose buttons open
 * further screens. albums and createAlbum build the fixtures and open shows an album in a given
 * orientation. One test also checks FlipViewPager and the 3D camera and matrix helpers directly.
 */
package com.elvevik.android;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvevik.android.commons.AlbumPage;
import com.elvevik.android.commons.AlbumPageRegion;
import com.elvevik.android.model.entity.Album;
import com.elvevik.android.model.entity.Photo;
import com.elvevik.android.views.vertical.view.pager.VerticalViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class AlbumViewerTest extends AppTestBase {

    /**
     * A long, because a * 40 * DAY must not overflow: 40 days in milliseconds already exceeds
     * int's range.
     */
    static final long DAY = 24 * 3600 * 1000L;

    /**
     * Albums of the given sizes, a day apart, their photos turned every way. Five photos or more
     * of a day make an album of their own; smaller albums are made with AlbumCreateActivity.
     */
    List<Album> albums(int... sizes) throws Exception {
        int n = 0;
        for (int a = 0; a < sizes.length; a++) {
            for (int i = 0; i < sizes[a]; i++, n++) {
                // About one photo in three is tall, and the album index shifts which: album 0
                // makes photos 0, 3, 6 tall, album 1 makes 2, 5, 8. Wide ones cycle 80, 100, 120,
                // 140 wide.
                boolean tall = (i * 7 + a) % 3 == 0;
                // Each album is dated 40 days after the previous one and its photos a minute
                // apart; the a<album>-<index> name ties each photo back to its album below.
                Photos.write(photos, String.format("a%d-%02d.jpg", a, i), tall ? 60 : 80 + (i % 4) * 20, tall ? 80 : 60,
                        Color.rgb(10 * i, 50 * a, 100), ThumbnailTest.MAY_10 + a * 40 * DAY + i * 60000, 0, 0, 1);
            }
        }
        startApp(n);
        ArrayList<Album> result = new ArrayList<>();
        for (int a = 0; a < sizes.length; a++) {
            ArrayList<Integer> ids = new ArrayList<>();
            for (Photo photo : ApplicationClass.albumDataDao.getAllOrderedPhotosInArray()) {
                // The dash keeps a1- from matching a10- photos.
                if (photo.fileName.startsWith("a" + a + "-")) {
                    ids.add(photo.photoId);
                }
            }
            Photo first = ApplicationClass.albumDataDao.getPhotoById(ids.get(0));
            // An album the app already formed from these photos is used as is; otherwise one is
            // made through the UI.
            result.add(first.album != null ? first.album : createAlbum("Album " + a, ids));
        }
        return result;
    }

    /** Makes an album of the photos in AlbumCreateActivity, as the user does. */
    static Album createAlbum(String title, List<Integer> photoIds) throws Exception {
        int[] ids = new int[photoIds.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = photoIds.get(i);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumCreateActivity.class)
                .putExtra("com.elvevik.android.selected_pictures", ids);
        org.robolectric.android.controller.ActivityController<AlbumCreateActivity> controller =
                Robolectric.buildActivity(AlbumCreateActivity.class, intent).setup();
        android.widget.EditText name = (android.widget.EditText) controller.get().findViewById(R.id.editTextTitle);
        name.setText(title);
        // Pressing Done on the title field submits; the loop gives the activity up to 100 calls of
        // settle(50) to finish before its result intent is read for the new album's id.
        name.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        for (int i = 0; i < 100 && !controller.get().isFinishing(); i++) {
            settle(50);
        }
        int albumId = Shadows.shadowOf(controller.get()).getResultIntent().getIntExtra("alIdIs", -1);
        return ApplicationClass.albumDataDao.getAlbumById(albumId);
    }

    AlbumViewerActivity open(String orientation, Album album) throws Exception {
        // Qualifiers are set before building, so the activity inflates for that orientation.
        RuntimeEnvironment.setQualifiers(orientation);
        AlbumViewerActivity viewer = Robolectric.buildActivity(AlbumViewerActivity.class,
                new Intent().putExtra("parameters.For.Album.Viewer", album.albumId)).setup().get();
        frames(viewer, 200);
        return viewer;
    }

    static void setAbTest(int value) {
        // commit writes synchronously, so the value is stored before the next activity reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("ABtestValue", value).commit();
    }

    @Test
    public void everyPhotoOfAnAlbumStandsOnExactlyOnePageInBothOrientations() throws Exception {
        ArrayList<Integer> sizes = new ArrayList<>();
        for (Album album : albums(1, 5, 23, 3, 11, 2)) {
            sizes.add(album.photoCount());
            for (String orientation : ViewerTest.ORIENTATIONS) {
                AlbumViewerActivity viewer = open(orientation, album);
                HashMap<Integer, Integer> seen = new HashMap<>();
                View reused = null;
                for (int p = 0; p < viewer.albumViewerAdapter.getCount(); p++) {
                    for (AlbumPageRegion region : viewer.albumViewerAdapter.getItem(p).getRegions()) {
                        seen.merge(region.getPhotoId(), 1, Integer::sum);
                    }
                    // a page view handed on to the next page shows that page's photos alone
                    reused = viewer.albumViewerAdapter.getView(p, reused, (ViewGroup) viewer.findViewById(R.id.LAV1viewPager));
                    assertEquals(viewer.albumViewerAdapter.getItem(p).getRegions().size(),
                            ((ViewGroup) reused.findViewById(R.id.container)).getChildCount());
                }
                HashSet<Integer> ids = new HashSet<>();
                for (Photo photo : album.getPhotos()) {
                    ids.add(photo.photoId);
                }
                // Equal key sets prove no photo is left out and none from elsewhere appears; each
                // count of 1 proves none repeats on two pages.
                assertEquals(orientation + " " + album.photoCount(), ids, seen.keySet());
                for (int times : seen.values()) {
                    assertEquals(orientation + " " + album.photoCount() + " " + seen, 1, times);
                }
            }
        }
        // Also proves the fixture made albums of exactly the asked sizes, in order, whichever way
        // each album was made.
        assertEquals(java.util.Arrays.asList(1, 5, 23, 3, 11, 2), sizes);
    }

    @Test
    public void rowsSplitAnAlbumSoThatTheWidestRowIsAsNarrowAsItCanBe() throws Exception {
        // photos' width x height, in the order they were taken
        int[][] sizes = {{80, 80}, {120, 60}, {80, 80}, {80, 80}, {100, 60}, {120, 60}, {80, 60},
                {60, 80}, {80, 60}, {120, 60}, {100, 60}, {100, 60}, {80, 80}};
        for (int i = 0; i < sizes.length; i++) {
            Photos.write(photos, String.format("r%02d.jpg", i), sizes[i][0], sizes[i][1], Color.GRAY,
                    ThumbnailTest.MAY_10 + i * 60000, 0, 0, 1);
        }
        // Thirteen photos taken a minute apart on one day form one album, taken as the first in
        // the app's album list.
        startApp(sizes.length);
        Album album = ApplicationClass.albumDataDao.getAllOrderedAlbumsInArray().get(0);
        AlbumViewerActivity viewer = open("port", album);
        // eight rows in all; the first page's three rows hold 1, 2 and 2 photos
        java.util.TreeMap<Integer, Integer> perRow = new java.util.TreeMap<>();
        for (AlbumPageRegion region : viewer.albumViewerAdapter.getItem(0).getRegions()) {
            // Regions are grouped by their top Y, so each distinct origin counts as one row, and
            // the TreeMap lists rows top to bottom.
            perRow.merge(region.getArea().getOriginY(), 1, Integer::sum);
        }
        assertEquals(java.util.Arrays.asList(1, 2, 2), new ArrayList<>(perRow.values()));
    }

    @Test
    public void theFlippingPagerTakesPagesBeforeItsListenerFetchesThemAgainOnChangeAndTurnsThemInPerspective() throws Exception {
        startApp(0);
        final int[] made = {0};
        // A three-page adapter whose getView calls are counted in made.
        android.widget.BaseAdapter pages = new android.widget.BaseAdapter() {
            public int getCount() { return 3; }
            public Object getItem(int position) { return position; }
            public long getItemId(int position) { return position; }
            public View getView(int position, View convertView, ViewGroup parent) {
                made[0]++;
                return new View(RuntimeEnvironment.getApplication());
            }
        };
        com.elvevik.android.views.FlipViewPager pager = new com.elvevik.android.views.FlipViewPager(RuntimeEnvironment.getApplication(), null);
        pager.setAdapter(pages);
        // placed below the top of its parent, its page still fills it from its own corner
        pager.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        pager.layout(0, 50, 100, 150);
        assertEquals(0, pager.getChildAt(0).getTop());
        int before = made[0];
        // After notifyDataSetChanged, another measure and layout must call getView again, proving
        // pages are fetched anew.
        pages.notifyDataSetChanged();
        pager.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        pager.layout(0, 50, 100, 150);
        assertTrue(made[0] > before);

        // an eye moved two inches (144 points) to the right sees the flat page 144 points to its left
        com.elvevik.android.commons.Camera3d camera = new com.elvevik.android.commons.Camera3d();
        camera.setLocation(2, 0, -8);
        android.graphics.Matrix seen = new android.graphics.Matrix();
        camera.getMatrix(seen);
        float[] values = new float[9];
        seen.getValues(values);
        assertArrayEquals(new float[] {1, 0, -144, 0, 1, 0, 0, 0, 1}, values, 0.001f);
        com.elvevik.android.commons.Matrix3d move = new com.elvevik.android.commons.Matrix3d();
        // Translating the origin by (1, 2, 3) must land exactly on (1, 2, 3), with zero tolerance.
        move.setTranslate(1, 2, 3);
        com.elvevik.android.commons.Point3F moved = move.mapPoint(new com.elvevik.android.commons.Point3F(), new com.elvevik.android.commons.Point3F());
        assertArrayEquals(new float[] {1, 2, 3}, new float[] {moved.x, moved.y, moved.z}, 0f);
    }

    @Test
    public void aRightFlingClosesTheAlbum() throws Exception {
        Album album = albums(5).get(0);
        for (String orientation : new String[] {"port"}) {
            AlbumViewerActivity viewer = open(orientation, album);
            View pager = viewer.findViewById(R.id.LAV1viewPager);
            // a sideways fling that drifts a little upwards
            Gestures.drag(pager, pager.getWidth() * 0.2f, pager.getHeight() * 0.5f, pager.getWidth() * 0.8f,
                    pager.getHeight() * 0.45f, 4, 60);
            frames(viewer, 300);
            assertTrue(viewer.isFinishing());
        }
    }

    /**
     * Parallel to END_SCREENS: the i-th button must open the i-th screen.
     */
    static final int[] END_BUTTONS = {R.id.EAadidionaCreateCollage, R.id.EAadidionaCreatePhotoBook, R.id.EAadidionaLockThisAlbum,
            R.id.EAadidionaOrderPrints, R.id.EAadidionaSendPostCard, R.id.EAadidionaShareThisAlbum};
    static final Class<?>[] END_SCREENS = {LAActivityCreateCollage.class, LAActivityCreatePhotoBook.class, LAActivityLockAlbum.class,
            LAActivityOrderPrints.class, LAActivitySendPostcard.class, LAActivityShareAlbum.class};

    @Test
    public void withAnAbValueBothViewersEndWithThePageWhoseButtonsOpenTheirScreens() throws Exception {
        Album album = albums(5).get(0);
        // With value 1 the viewer's last page carries the album title and six buttons; with value
        // 2 it carries a sponsor image that opens a VIEW intent.
        for (int value : new int[] {1, 2}) {
            setAbTest(value);
            AlbumViewerActivity viewer = open("port", album);
            int pages = viewer.albumViewerAdapter.getCount();
            View end = viewer.albumViewerAdapter.getView(pages - 1, null, (ViewGroup) viewer.findViewById(R.id.LAV1viewPager));
            Intent fromOnePhoto = null;
            for (String orientation : ViewerTest.ORIENTATIONS) {
                // OnePhotoViewerActivity must sit at position photoCount, one past the last photo
                // index, with a child tagged with that position in each orientation.
                OnePhotoViewerActivity onePhoto = new ViewerTest().open(orientation, 0, album.photoCount(), album.albumId);
                assertEquals(album.photoCount(), ViewerTest.current(onePhoto));
                View last = find(ViewerTest.pager(onePhoto), album.photoCount());
                assertNotNull(orientation, last);
                if (value == 1) {
                    last.findViewById(R.id.EAadidionaLockThisAlbum).performClick();
                    fromOnePhoto = Shadows.shadowOf(onePhoto).getNextStartedActivity();
                    assertEquals(LAActivityLockAlbum.class.getName(), fromOnePhoto.getComponent().getClassName());
                } else {
                    assertNotNull(last.findViewById(R.id.EAsponsorImage));
                }
            }
            // The button and title checks below run only for value 1.
            if (value == 2) {
                end.findViewById(R.id.EAsponsorImage).performClick();
                assertEquals(Intent.ACTION_VIEW, Shadows.shadowOf(viewer).getNextStartedActivity().getAction());
                continue;
            }
            assertEquals(album.getAlbumTitle(), ((TextView) end.findViewById(R.id.EAAOalbumTitle)).getText().toString());
            for (int i = 0; i < END_BUTTONS.length; i++) {
                end.findViewById(END_BUTTONS[i]).performClick();
                Intent intent = Shadows.shadowOf(viewer).getNextStartedActivity();
                assertEquals(END_SCREENS[i].getName(), intent.getComponent().getClassName());
                // Each end screen receives the album id under the same extra key.
                assertEquals(album.albumId, intent.getIntExtra("com.elvevik.android.selecte_album", -1));
                Activity screen = Robolectric.buildActivity(END_SCREENS[i].asSubclass(Activity.class), intent).setup().get();
                // Screens that are LAActivityLanding must answer their bottom button with the
                // not-implemented toast.
                if (screen instanceof LAActivityLanding) {
                    screen.findViewById(R.id.elaBottomButton).performClick();
                    assertEquals("Not implemented yet, come back soon!", ViewerTest.toastText());
                }
            }
        }
    }

    /**
     * Returns the first child whose tag equals the boxed position, or null; a child tagged with
     * another type never matches.
     */
    static View find(View pager, int position) {
        ViewGroup group = (ViewGroup) pager;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (Integer.valueOf(position).equals(group.getChildAt(i).getTag())) {
                return group.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void theEndScreensCloseWithBackAndARightSwipe() throws Exception {
        Album album = albums(1).get(0);
        // Each end screen, opened for a one-photo album, must end its title with the album title
        // and close both on a right swipe and on its back button; a fresh instance is built for
        // the second check because the first is already finishing.
        for (Class<?> type : END_SCREENS) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("com.elvevik.android.selecte_album", album.albumId);
            Activity screen = Robolectric.buildActivity(type.asSubclass(Activity.class), intent).setup().get();
            assertTrue(((TextView) screen.findViewById(R.id.STBTMtitle)).getText().toString().endsWith(album.getAlbumTitle()));
            Gestures.swipeRight(screen.findViewById(R.id.laa_main_layout));
            assertTrue(type.getSimpleName(), screen.isFinishing());
            screen = Robolectric.buildActivity(type.asSubclass(Activity.class), intent).setup().get();
            screen.findViewById(R.id.STBTMaddToAlbumBack).performClick();
            assertTrue(type.getSimpleName(), screen.isFinishing());
        }
    }
}
