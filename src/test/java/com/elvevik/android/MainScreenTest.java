/*
 * Drives the main screen with touches, menu clicks and key events over imported photos, then
 * checks the DAO, the started intents and the dialogs. twoAlbums builds the common start. The
 * helpers find album rows and grid thumbnails by their view tags, tap their centres through
 * Gestures, and call frames between steps so that scrolls, animations and long presses move on.
 * Menu items are picked through ViewerTest.clickMenu and confirmations through the latest
 * AlertDialog. listens reads the DAO's private weak-reference listener set to tell which objects
 * still hear data changes.
 */
package com.elvevik.android;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.elvevik.android.adapter.AlbumOverviewAdapter;
import com.elvevik.android.adapter.SidebarAdapter;
import com.elvevik.android.model.entity.Album;
import com.elvevik.android.model.entity.Photo;
import com.elvevik.android.model.entity.Tag;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashSet;

public class MainScreenTest extends AppTestBase {

    static final long DAY = 24 * 3600 * 1000L;

    /** Two albums, on 10 May and on 9 June 2023, and the main screen. */
    MainScreenActivity twoAlbums() throws Exception {
        // Five photos per set, a minute apart, with the second set thirty days later: ten photos
        // in two albums.
        for (int i = 0; i < 5; i++) {
            Photos.write(photos, "may" + i + ".jpg", 80, 60, Color.RED, ThumbnailTest.MAY_10 + i * 60000, 0, 0, 1);
            Photos.write(photos, "june" + i + ".jpg", 80, 60, Color.BLUE, ThumbnailTest.MAY_10 + 30 * DAY + i * 60000, 0, 0, 1);
        }
        startApp(10);
        MainScreenActivity main = Robolectric.buildActivity(MainScreenActivity.class).setup().get();
        frames(main, 500);
        return main;
    }

    static ListView albumList(MainScreenActivity main) {
        return (ListView) main.findViewById(R.id.LMA1albumListView);
    }

    /**
     * Only rows on screen are children of the list, so an album scrolled out of view fails the
     * test here rather than returning null.
     */
    static View albumRow(MainScreenActivity main, Album album) {
        ListView list = albumList(main);
        for (int i = 0; i < list.getChildCount(); i++) {
            Object tag = list.getChildAt(i).getTag();
            if (tag instanceof AlbumOverviewAdapter.AlbumBriefViewHolder
                    && ((AlbumOverviewAdapter.AlbumBriefViewHolder) tag).album.albumId == album.albumId) {
                return list.getChildAt(i);
            }
        }
        fail("no row for " + album.getAlbumTitle());
        return null;
    }

    static void tapAlbum(MainScreenActivity main, Album album) throws Exception {
        View row = albumRow(main, album);
        // Taps a quarter of the way in and halfway down the row; getTop is relative to the list,
        // so the point is already in the list's coordinates.
        Gestures.tap(albumList(main), row.getWidth() / 4f, row.getTop() + row.getHeight() / 2f);
        frames(main, 400);
    }

    static void longPressAlbum(MainScreenActivity main, Album album) throws Exception {
        View row = albumRow(main, album);
        float x = row.getWidth() / 4f, y = row.getTop() + row.getHeight() / 2f;
        // Holds the finger down while 700 ms of frames are drawn, so the press outlasts the
        // long-press delay before the up, timed at down + 700, arrives.
        long down = android.os.SystemClock.uptimeMillis();
        albumList(main).dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        frames(main, 700);
        albumList(main).dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + 700, android.view.MotionEvent.ACTION_UP, x, y, 0));
        frames(main, 300);
    }

    /** Taps the side bar's row of a tag, or of a year when tag is null. */
    static void tapSidebar(MainScreenActivity main, Tag tag, int year) throws Exception {
        ExpandableListView list = (ExpandableListView) main.findViewById(R.id.LMA1sideMenuExpendableListView);
        // Draws first so the side bar's rows are laid out before they are searched.
        frames(main, 100);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            Object holder = row.getTag();
            // A tag row matches by identity, so the caller must pass the same Tag object the
            // adapter holds; a year row matches on DateHolder.id.
            if (tag != null && holder instanceof SidebarAdapter.TagHolder && ((SidebarAdapter.TagHolder) holder).tag == tag
                    || tag == null && holder instanceof SidebarAdapter.DateHolder && ((SidebarAdapter.DateHolder) holder).id == year) {
                // performItemClick takes the adapter position, so the child index is offset by the
                // first visible position.
                int position = list.getFirstVisiblePosition() + i;
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                frames(main, 200);
                return;
            }
        }
        fail("no side bar row");
    }

    /**
     * Rows are built from the adapter rather than read off the screen, so albums out of view count
     * too; positions 0 to 2 are skipped and only album holders are read.
     */
    static HashSet<String> shownAlbums(MainScreenActivity main) {
        HashSet<String> titles = new HashSet<>();
        AlbumOverviewAdapter adapter = (AlbumOverviewAdapter) albumList(main).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, albumList(main));
            Object tag = row.getTag();
            if (i > 2 && tag instanceof AlbumOverviewAdapter.AlbumBriefViewHolder) {
                titles.add(((AlbumOverviewAdapter.AlbumBriefViewHolder) tag).album.getAlbumTitle());
            }
        }
        return titles;
    }

    /**
     * Photos are written as "may0.jpg" but looked up as "may0", so fileName is compared without
     * the extension; returns null when no album holds that photo.
     */
    static Album album(String firstPhoto) {
        for (Album album : ApplicationClass.albumDataDao.getAllOrderedAlbumsInArray()) {
            for (Photo photo : album.getPhotos()) {
                if (photo.fileName.equals(firstPhoto)) {
                    return album;
                }
            }
        }
        return null;
    }

    /** Taps the thumbnails of the grid whose photos are named, in the order asked. */
    static void tapPhotos(MainScreenActivity main, String... names) throws Exception {
        ViewGroup grid = (ViewGroup) main.findViewById(R.id.LAP1listView);
        for (String name : names) {
            View thumb = thumbnail(grid, name);
            assertNotNull(name, thumb);
            // Both window positions are read, and the grid's is subtracted, to turn the
            // thumbnail's place into grid coordinates for a tap at its centre.
            int[] at = new int[2], gridAt = new int[2];
            thumb.getLocationInWindow(at);
            grid.getLocationInWindow(gridAt);
            Gestures.tap(grid, at[0] - gridAt[0] + thumb.getWidth() / 2f, at[1] - gridAt[1] + thumb.getHeight() / 2f);
            frames(main, 100);
        }
    }

    /**
     * Searches nested groups depth first for a view tagged with a OneImageTag whose photo has that
     * name; null means it is not on screen.
     */
    static View thumbnail(ViewGroup group, String name) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child.getTag() instanceof com.elvevik.android.adapter.AllPhotosArrayAdapter.OneImageTag
                    && ((com.elvevik.android.adapter.AllPhotosArrayAdapter.OneImageTag) child.getTag()).photo != null
                    && ((com.elvevik.android.adapter.AllPhotosArrayAdapter.OneImageTag) child.getTag()).photo.fileName.equals(name)) {
                return child;
            }
            if (child instanceof ViewGroup) {
                View found = thumbnail((ViewGroup) child, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Switches to all photos, enters selection mode, taps the names and checks that the selected
     * count equals the number of names.
     */
    static void selectPhotos(MainScreenActivity main, String... names) throws Exception {
        main.OnAllPhotosMenuClick();
        ViewerTest.clickMenu("Select\u00a0photos");
        frames(main, 800);
        tapPhotos(main, names);
        assertEquals(names.length, main.getNumberOfSelectedPhotos());
    }

    static void more(MainScreenActivity main, String item) throws Exception {
        main.findViewById(R.id.STBmoreContainer).performClick();
        ViewerTest.clickMenu(item);
        frames(main, 300);
    }

    /**
     * Presses the positive button of the newest dialog, then draws 20 rounds of 50 ms frames so
     * the work it starts can finish.
     */
    static void confirm(MainScreenActivity main) throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 20; i++) {
            frames(main, 50);
        }
    }

    @Test
    public void theSideBarFiltersTheAlbumsByTagAndByYear() throws Exception {
        for (int i = 0; i < 5; i++) {
            Photos.write(photos, "may" + i + ".jpg", 80, 60, Color.RED, ThumbnailTest.MAY_10 + i * 60000, 0, 0, 1);
            // 400 days before the first set, so these photos fall in the year before and the side
            // bar lists a second year.
            Photos.write(photos, "old" + i + ".jpg", 80, 60, Color.BLUE, ThumbnailTest.MAY_10 - 400 * DAY + i * 60000, 0, 0, 1);
        }
        startApp(10);
        Album may = album("may0"), old = album("old0");
        Tag family = ApplicationClass.albumDataDao.getAllTags().get(0);
        HashSet<Album> one = new HashSet<>();
        one.add(may);
        ApplicationClass.albumDataDao.setTagsToAlbums(DataTest.listener, one, family);
        settle(300);
        MainScreenActivity main = Robolectric.buildActivity(MainScreenActivity.class).setup().get();
        frames(main, 500);
        // Opens the side bar before its rows are tapped.
        main.OnSwitchButtonClickListener();
        frames(main, 600);

        HashSet<String> both = new HashSet<>(java.util.Arrays.asList(may.getAlbumTitle(), old.getAlbumTitle()));
        assertEquals(both, shownAlbums(main));
        // A tapped tag limits the list to albums that carry it; tapping it again shows all albums
        // again.
        tapSidebar(main, family, 0);
        assertEquals(new HashSet<>(java.util.Arrays.asList(may.getAlbumTitle())), shownAlbums(main));
        tapSidebar(main, family, 0);
        assertEquals(both, shownAlbums(main));
        tapSidebar(main, null, 2022);
        assertEquals(new HashSet<>(java.util.Arrays.asList(old.getAlbumTitle())), shownAlbums(main));
        // a tag that no album carries only says so
        tapSidebar(main, null, 2022);
        // The second tag was never set on any album.
        tapSidebar(main, ApplicationClass.albumDataDao.getAllTags().get(1), 0);
        assertTrue(ViewerTest.toastText().startsWith("No albums tagged"));
        assertEquals(both, shownAlbums(main));
    }

    @Test
    public void selectedAlbumsMergeAndTheMergedOneGetsANameAndATag() throws Exception {
        MainScreenActivity main = twoAlbums();
        Album may = album("may0"), june = album("june0");
        Tag friends = ApplicationClass.albumDataDao.getAllTags().get(1);
        main.OnSwitchButtonClickListener();
        frames(main, 600);
        // The long press starts selection mode, as the top-menu check shows; the following tap
        // adds the second album to the selection.
        longPressAlbum(main, may);
        assertEquals(View.VISIBLE, main.findViewById(R.id.STBtopMenuOnPhotoSelection).getVisibility());
        tapAlbum(main, june);
        more(main, "Merge albums");
        settle(500);
        ArrayList<Album> albums = ApplicationClass.albumDataDao.getAllOrderedAlbumsInArray();
        assertEquals(1, albums.size());
        Album merged = albums.get(0);
        assertEquals(10, merged.photoCount());

        EditText name = (EditText) main.findViewById(R.id.SBeditTextForTitle);
        // the user taps into the field: Robolectric keeps the window's focus apart
        name.requestFocus();
        Shadows.shadowOf(main).setCurrentFocus(name);
        name.setText("Spring");
        // IME_ACTION_DONE commits the typed title to the merged album.
        name.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        frames(main, 300);
        assertEquals("Spring", merged.getAlbumTitle());
        assertTrue(merged.wasAlbumRenamed());

        // With the merged album selected, a tag row in the side bar sets that tag on it.
        tapSidebar(main, friends, 0);
        settle(300);
        assertTrue(merged.tags.contains(friends));
        // tapped again, the tag comes off
        tapSidebar(main, friends, 0);
        settle(300);
        assertFalse(merged.tags.contains(friends));
    }

    @Test
    public void aSelectedAlbumIsSharedOrDeleted() throws Exception {
        MainScreenActivity main = twoAlbums();
        Album may = album("may0");
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*"), ViewerTest.app("Sharer"));
        longPressAlbum(main, may);
        frames(main, 300);
        main.findViewById(R.id.STBsecondContainer).performClick();
        ViewerTest.clickMenu("Sharer");
        Intent share = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        // One stream for each of the album's five photos.
        assertEquals(5, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        more(main, "Delete album");
        confirm(main);
        assertNull(ApplicationClass.albumDataDao.getAlbumById(may.albumId));
        // Deleting the album also removes its five photos: 10 - 5 = 5 remain.
        assertEquals(5, ApplicationClass.albumDataDao.getNumberOfPhotos());
    }

    @Test
    public void selectedPhotosMakeANewAlbumOrMoveOrGoOrShowTheirDetails() throws Exception {
        MainScreenActivity main = twoAlbums();
        Album june = album("june0");
        // Goes to the photos page before selecting.
        main.OnPhotosTitleClick();
        frames(main, 800);
        selectPhotos(main, "may3", "may4");
        more(main, "New album");
        Intent create = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(AlbumCreateActivity.class.getName(), create.getComponent().getClassName());
        // Both selected photo ids travel to the create screen in the selected_pictures extra.
        assertEquals(2, create.getIntArrayExtra("com.elvevik.android.selected_pictures").length);

        more(main, "Detaills");
        android.app.Dialog details = ShadowDialog.getLatestDialog();
        assertEquals(6, ((ListView) details.findViewById(R.id.msaDDListView)).getAdapter().getCount());
        details.dismiss();

        // Moving waits for an album tap, which picks the target album.
        more(main, "Move photos");
        tapAlbum(main, june);
        settle(500);
        // june's five photos plus may3 and may4 make 7.
        assertEquals(7, june.photoCount());
        assertEquals(june, album("may4"));

        main.OnPhotosTitleClick();
        frames(main, 800);
        selectPhotos(main, "may0");
        more(main, "Delete");
        confirm(main);
        // One photo deleted of ten leaves 9.
        assertEquals(9, ApplicationClass.albumDataDao.getNumberOfPhotos());
        // Cancel leaves selection mode, so the next selection starts empty.
        main.findViewById(R.id.STBcancel).performClick();
        frames(main, 300);

        selectPhotos(main, "june2");
        more(main, "Set\u00a0as\u00a0cover");
        // The cover id must be the id of the photo named june2.
        assertEquals(ApplicationClass.albumDataDao.getAllOrderedPhotosInArray().stream()
                .filter(p -> p.fileName.equals("june2")).findFirst().get().photoId, june.getCoverPhotoId());
    }

    @Test
    public void aTappedAlbumOpensAndTheViewerCanAskForItsDeletion() throws Exception {
        MainScreenActivity main = twoAlbums();
        Album may = album("may0");
        tapAlbum(main, may);
        Intent open = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(AlbumViewerActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(may.albumId, open.getIntExtra("parameters.For.Album.Viewer", -1));
        // Feeds back a result as the viewer screen would, carrying the extras the main screen
        // reads for a deletion request.
        Shadows.shadowOf(main).receiveResult(open, android.app.Activity.RESULT_OK,
                new Intent().putExtra("deleteAlbumRequest", 5).putExtra("selectedAlbumId", may.albumId));
        settle(300);
        assertNull(ApplicationClass.albumDataDao.getAlbumById(may.albumId));
    }

    @Test
    public void theSideBarButtonsOpenSmileySettingsAndTheTutorialAndBackClosesLayersInOrder() throws Exception {
        MainScreenActivity main = twoAlbums();
        main.OnSwitchButtonClickListener();
        frames(main, 600);
        // Buttons and screens are paired by index; each click must start the screen at the same
        // position.
        int[] buttons = {R.id.SBBBsmileyContainer, R.id.SBBBsettingsContainer, R.id.SBBBtutorialContainer};
        Class<?>[] screens = {SmileyActivity.class, SettingsActivity.class, Tutorial.class};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            Intent intent = Shadows.shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
        }
        // back: the side bar closes, then the photos page goes back to the albums
        main.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_BACK));
        frames(main, 600);
        // The first back only closes the side bar, so the activity must not finish.
        assertFalse(main.isFinishing());
        main.OnPhotosTitleClick();
        frames(main, 800);
        main.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_BACK));
        frames(main, 800);
        assertEquals(1, ((android.support.v4.view.ViewPager) main.findViewById(R.id.msViewPager)).getCurrentItem());
    }

    @Test
    public void aMainScreenMadeAgainUsesThePagesItShowsAndTheClosedOneNoLongerHearsDataChanges() throws Exception {
        twoAlbums();
        // A second main screen from its own controller, so that recreate acts on this instance.
        org.robolectric.android.controller.ActivityController<MainScreenActivity> controller =
                Robolectric.buildActivity(MainScreenActivity.class).setup();
        frames(controller.get(), 300);
        MainScreenActivity closed = controller.get();
        AllPhotosFragment photoList = photoList(closed);
        // Before recreate, both the activity and its photo fragment are registered as listeners.
        assertTrue(listens(closed) && listens(photoList));
        // as when the screen turns
        controller.recreate();
        frames(controller.get(), 300);
        // After recreate, the old activity and fragment must be dropped from the listeners, and
        // the new screen's fragment must be attached and listening.
        assertFalse(listens(closed));
        assertFalse(listens(photoList));
        assertTrue(photoList(controller.get()).isAdded());
        assertTrue(listens(photoList(controller.get())));
    }

    @Test
    public void anAlbumCoverFillsTheWidthOfItsFirstFrame() throws Exception {
        // With 0 expected, the wait loop in startApp ends at once and only the final settle runs.
        startApp(0);
        com.elvevik.android.views.AlbumOverviewImageView cover =
                new com.elvevik.android.views.AlbumOverviewImageView(RuntimeEnvironment.getApplication());
        cover.setScaleType(android.widget.ImageView.ScaleType.MATRIX);
        cover.setImageBitmap(android.graphics.Bitmap.createBitmap(100, 50, android.graphics.Bitmap.Config.ARGB_8888));
        // A 100x50 bitmap in a 200-wide view must scale by 200 / 100 = 2 across its width.
        cover.layout(0, 0, 200, 300);
        float[] values = new float[9];
        cover.getImageMatrix().getValues(values);
        assertEquals(2f, values[android.graphics.Matrix.MSCALE_X], 0.001f);
    }

    static AllPhotosFragment photoList(MainScreenActivity main) {
        return ((com.elvevik.android.views.MainScreenViewPager.Adapter) ((android.support.v4.view.ViewPager)
                main.findViewById(R.id.msViewPager)).getAdapter()).getAllPhotosFragment();
    }

    /**
     * The listeners field is a set of WeakReferences, compared by identity with their referents; a
     * cleared reference yields null and never matches the object passed in.
     */
    static boolean listens(Object who) throws Exception {
        java.lang.reflect.Field field = com.elvevik.android.model.dao.impl.DatabaseDataImplementation.class.getDeclaredField("listeners");
        field.setAccessible(true);
        for (Object ref : (java.util.Set<?>) field.get(ApplicationClass.albumDataDao)) {
            if (((java.lang.ref.WeakReference<?>) ref).get() == who) {
                return true;
            }
        }
        return false;
    }
}
