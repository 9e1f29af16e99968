/*
 * Exercises OnePhotoViewerActivity and VideoPlayingActivity under Robolectric. Each test first
 * stores files in the photos folder and calls startApp, either through fivePhotos or directly. It
 * then opens a viewer with an int array under "parameters.For.One.Viewer" and drives it with
 * synthetic drags, taps and popup-menu clicks. The static helpers pager and current hide whether
 * the pager is the vertical (portrait) or landscape kind. clickMenu always acts on the newest
 * dialog, so chained menu choices must be made in order. The Wallpaper shadow keeps the bytes
 * handed to WallpaperManager.setStream so the wallpaper action can be checked.
 */
package com.elvevik.android;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elvevik.android.commons.popup.PopupMenu;
import com.elvevik.android.model.entity.Album;
import com.elvevik.android.model.entity.Photo;
import com.elvevik.android.views.HackyViewPagerLandscape;
import com.elvevik.android.views.HackyViewPagerVertical;
import com.elvevik.android.views.vertical.view.pager.VerticalViewPager;

import android.graphics.Rect;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

public class ViewerTest extends AppTestBase {

    /**
     * Robolectric qualifier strings; "port" must give a HackyViewPagerVertical pager and "land"
     * must not (checked in the swipe test).
     */
    static final String[] ORIENTATIONS = {"port", "land"};
    /**
     * First album of albumDataDao's ordered list. It is set by fivePhotos and stays null in tests
     * that don't call it.
     */
    Album album;

    /**
     * Writes p0.jpg to p4.jpg at 80x60, each with its own red component and a time one minute
     * after the previous one. For example, i = 3 gives rgb(120, 100, 200) at MAY_10 + 180000 ms.
     */
    void fivePhotos() throws Exception {
        for (int i = 0; i < 5; i++) {
            Photos.write(photos, "p" + i + ".jpg", 80, 60, Color.rgb(40 * i, 100, 200), ThumbnailTest.MAY_10 + i * 60000, 0, 0, 1);
        }
        startApp(5);
        album = ApplicationClass.albumDataDao.getAllOrderedAlbumsInArray().get(0);
    }

    OnePhotoViewerActivity open(String orientation, int... mode) throws Exception {
        // The qualifiers must be set before buildActivity so the activity inflates the layout for
        // that orientation.
        RuntimeEnvironment.setQualifiers(orientation);
        // The mode values travel as one int array. Tests pass either {0, index, albumId} or {1,
        // index}, and the second value is the page the viewer should open on (checked at the end
        // of the first test).
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OnePhotoViewerActivity.class)
                .putExtra("parameters.For.One.Viewer", mode);
        OnePhotoViewerActivity viewer = Robolectric.buildActivity(OnePhotoViewerActivity.class, intent).setup().get();
        frames(viewer, 300);
        return viewer;
    }

    static View pager(OnePhotoViewerActivity viewer) {
        return viewer.findViewById(R.id.AOPviewPager);
    }

    static int current(OnePhotoViewerActivity viewer) {
        View pager = pager(viewer);
        // Any pager that is neither a VerticalViewPager nor a HackyViewPagerLandscape would throw
        // ClassCastException here.
        return pager instanceof VerticalViewPager ? ((VerticalViewPager) pager).getCurrentItem()
                : ((HackyViewPagerLandscape) pager).getCurrentItem();
    }

    /** Up in portrait, to the left in landscape. */
    static void swipeToNext(OnePhotoViewerActivity viewer) throws Exception {
        View pager = pager(viewer);
        // Drags along the paging axis from 80% to 20% of its length, on the centre line of the
        // other axis. For an 800-px-high portrait pager that is y 640 to 160 at x = w/2.
        int w = pager.getWidth(), h = pager.getHeight();
        if (pager instanceof VerticalViewPager) {
            Gestures.drag(pager, w / 2f, h * 0.8f, w / 2f, h * 0.2f, 10, 200);
        } else {
            Gestures.drag(pager, w * 0.8f, h / 2f, w * 0.2f, h / 2f, 10, 200);
        }
        frames(viewer, 800);
    }

    static void clickMenu(String title) {
        // Only the latest dialog is searched, so a second call such as clickMenu("Sharer") finds
        // the chooser opened by the preceding clickMenu("Share").
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup instanceof PopupMenu);
        ListView list = (ListView) popup.findViewById(R.id.popup_view);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Matches an entry only when its toString equals the title exactly.
            if (list.getAdapter().getItem(i).toString().equals(title)) {
                // Builds a fresh row view with getView so the click carries a real view, position
                // and id, as a user tap would.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
                return;
            }
        }
        fail("no " + title + " in the popup");
    }

    static ResolveInfo app(String name) {
        // Fake app for the package manager. For example, app("Sharer") gives package
        // com.example.sharer, activity com.example.sharer.Main (asserted in the menu test) and the
        // label "Sharer" that clickMenu looks for.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example." + name.toLowerCase();
        info.activityInfo.name = info.activityInfo.packageName + ".Main";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = info.activityInfo.packageName;
        info.nonLocalizedLabel = name;
        return info;
    }

    @Test
    public void theViewerOpensFromTheGridAnAlbumPageAndAnAlbumStrip() throws Exception {
        fivePhotos();
        // the grid
        MainScreenActivity main = Robolectric.buildActivity(MainScreenActivity.class).setup().get();
        main.OnPhotosTitleClick();
        frames(main, 1000);
        ViewGroup grid = (ViewGroup) main.findViewById(R.id.LAP1listView);
        View thumb = find(grid, com.elvevik.android.views.CachedImageView.class);
        int[] at = new int[2], gridAt = new int[2];
        thumb.getLocationInWindow(at);
        grid.getLocationInWindow(gridAt);
        // Taps the thumbnail centre in grid coordinates. For a thumb at window (110, 260) of
        // 100x100 inside a grid at (0, 200), this taps (160, 110).
        Gestures.tap(grid, at[0] - gridAt[0] + thumb.getWidth() / 2f, at[1] - gridAt[1] + thumb.getHeight() / 2f);
        Intent fromGrid = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(OnePhotoViewerActivity.class.getName(), fromGrid.getComponent().getClassName());
        // From the grid, the first array value is 1.
        assertEquals(1, fromGrid.getIntArrayExtra("parameters.For.One.Viewer")[0]);

        // an album page: a tap on its second photo
        AlbumViewerActivity albumViewer = Robolectric.buildActivity(AlbumViewerActivity.class,
                new Intent().putExtra("parameters.For.Album.Viewer", album.albumId)).setup().get();
        frames(albumViewer, 500);
        // Finds the page child tagged with Integer 1, the second photo.
        View photo = find((ViewGroup) albumViewer.findViewById(R.id.LAV1viewPager), Integer.valueOf(1));
        photo.performClick();
        Intent fromPage = Shadows.shadowOf(albumViewer).getNextStartedActivity();
        assertArrayEquals(new int[] {0, 1, album.albumId}, fromPage.getIntArrayExtra("parameters.For.One.Viewer"));

        // an album's strip on the main screen
        com.elvevik.android.views.AlbumBriefGallery strip = find((ViewGroup) main.findViewById(R.id.LMA1albumListView),
                com.elvevik.android.views.AlbumBriefGallery.class);
        strip.layout(0, 0, 300, 100);
        strip.requestLayout();
        strip.layout(0, 0, 300, 100);
        // Clicks position 1 of the strip, so the extra must name page 1.
        strip.performItemClick(strip.getChildAt(1), 1, 1);
        Intent fromStrip = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(0, fromStrip.getIntArrayExtra("parameters.For.One.Viewer")[0]);
        assertEquals(1, fromStrip.getIntArrayExtra("parameters.For.One.Viewer")[1]);

        // Reopens the viewer from each captured intent; each one must land on the page given by
        // its second value.
        for (Intent intent : new Intent[] {fromGrid, fromPage, fromStrip}) {
            OnePhotoViewerActivity viewer = Robolectric.buildActivity(OnePhotoViewerActivity.class, intent).setup().get();
            frames(viewer, 300);
            assertEquals(intent.getIntArrayExtra("parameters.For.One.Viewer")[1], current(viewer));
        }
    }

    @SuppressWarnings("unchecked")
    static <T> T find(ViewGroup group, Object what) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (what instanceof Class ? ((Class<?>) what).isInstance(child) : what.equals(child.getTag())) {
                return (T) child;
            }
            if (child instanceof ViewGroup) {
                T found = find((ViewGroup) child, what);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aSwipeGoesToTheNextPhotoAndATapShowsAndHidesTheTopBar() throws Exception {
        fivePhotos();
        for (String orientation : ORIENTATIONS) {
            // Opens on page 1, so one swipe must reach 2 and the flick after it 3.
            OnePhotoViewerActivity viewer = open(orientation, 0, 1, album.albumId);
            assertEquals(orientation.equals("port"), pager(viewer) instanceof HackyViewPagerVertical);
            assertEquals(1, current(viewer));
            swipeToNext(viewer);
            assertEquals(orientation, 2, current(viewer));
            // a short quick flick is enough too
            View flicked = pager(viewer);
            if (flicked instanceof VerticalViewPager) {
                // The flick covers only 20% of the pager in 3 steps, against 60% in 10 steps for
                // swipeToNext.
                Gestures.drag(flicked, 100, flicked.getHeight() * 0.6f, 100, flicked.getHeight() * 0.4f, 3, 30);
            } else {
                Gestures.drag(flicked, flicked.getWidth() * 0.6f, 100, flicked.getWidth() * 0.4f, 100, 3, 30);
            }
            frames(viewer, 800);
            assertEquals(orientation, 3, current(viewer));

            // Comparing with the starting state lets the check pass whether the bar starts shown
            // or hidden; two taps must restore it.
            boolean shown = viewer.topMenu.isShown();
            View pager = pager(viewer);
            Gestures.tap(pager, pager.getWidth() / 2f, pager.getHeight() / 2f);
            frames(viewer, 500);
            assertEquals(orientation, !shown, viewer.topMenu.isShown());
            Gestures.tap(pager, pager.getWidth() / 2f, pager.getHeight() / 2f);
            frames(viewer, 500);
            assertEquals(orientation, shown, viewer.topMenu.isShown());
        }
    }

    /** Takes the wallpaper; Robolectric's own stand-in for WallpaperManager fails to load on SDK 35. */
    @Implements(WallpaperManager.class)
    public static class Wallpaper {
        /**
         * Static, so it keeps the latest stream across orientations and tests; the second
         * orientation overwrites the first.
         */
        static byte[] set;

        @Implementation
        protected int setStream(InputStream data, Rect visibleCropHint, boolean allowBackup, int which) throws IOException {
            // Reads the whole stream so its length can be compared with the photo file's.
            set = data.readAllBytes();
            return 1;
        }
    }

    static String toastText() {
        return ((TextView) ApplicationClass.toast.getView().findViewById(R.id.message)).getText().toString();
    }

    @Test
    @Config(shadows = Wallpaper.class)
    public void theMoreMenuSharesEditsShowsDetailsAndSetsWallpaperAndCover() throws Exception {
        fivePhotos();
        org.robolectric.shadows.ShadowPackageManager packages = Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/*"), app("Sharer"));
        packages.addResolveInfoForIntent(new Intent(Intent.ACTION_EDIT).setType("image/*"), app("Painter"));
        for (String orientation : ORIENTATIONS) {
            OnePhotoViewerActivity viewer = open(orientation, 0, 3, album.albumId);
            // Relies on the album's photo iteration order matching the pager's page order, since
            // the viewer was opened on page 3.
            Photo shown = new ArrayList<Photo>(album.getPhotos()).get(3);

            viewer.onMoreClickOnTransparentTitle(null, viewer.topMenu);
            clickMenu("Share");
            clickMenu("Sharer");
            Intent share = Shadows.shadowOf(viewer).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, share.getAction());
            assertEquals("com.example.sharer.Main", share.getComponent().getClassName());
            // The shared stream URI must end with the photo's file path.
            assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith(shown.fileSystemLocation));

            viewer.onMoreClickOnTransparentTitle(null, viewer.topMenu);
            clickMenu("Edit");
            clickMenu("Painter");
            Intent edit = Shadows.shadowOf(viewer).getNextStartedActivity();
            assertEquals(Intent.ACTION_EDIT, edit.getAction());
            assertTrue(edit.getData().toString().endsWith(shown.fileSystemLocation));

            viewer.onMoreClickOnTransparentTitle(null, viewer.topMenu);
            clickMenu("Details");
            Dialog details = ShadowDialog.getLatestDialog();
            assertEquals(getString(R.string.detail_dialog_title), ((TextView) details.findViewById(R.id.msaTitleText)).getText().toString());
            ListView rows = (ListView) details.findViewById(R.id.msaDDListView);
            // The details dialog must list five rows.
            assertEquals(5, rows.getAdapter().getCount());
            // Shows the dialog again after dismissing it, so the test also fails if reshowing
            // throws.
            details.dismiss();
            details.show();
            details.dismiss();

            viewer.onMoreClickOnTransparentTitle(null, viewer.topMenu);
            clickMenu("Set as");
            clickMenu("Wallpaper");
            // The wallpaper gets exactly as many bytes as the photo file holds.
            assertEquals(new java.io.File(shown.fileSystemLocation).length(), Wallpaper.set.length);
            assertEquals("Photo successfully set as wallpaper", toastText());

            viewer.onMoreClickOnTransparentTitle(null, viewer.topMenu);
            clickMenu("Set as");
            clickMenu("Album cover photo");
            // The cover change must be visible on the same album object.
            assertEquals(shown.photoId, album.getCoverPhotoId());
        }
    }

    static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void deleteTakesThePhotoOutOfThePagerAndItsAlbum() throws Exception {
        fivePhotos();
        for (String orientation : ORIENTATIONS) {
            // Read on each pass, so the second orientation expects one photo fewer than the first
            // left behind (5 to 4, then 4 to 3).
            int before = album.photoCount();
            OnePhotoViewerActivity viewer = open(orientation, 0, 2, album.albumId);
            Photo shown = new ArrayList<Photo>(album.getPhotos()).get(2);
            viewer.onMoreClickOnTransparentTitle(null, viewer.topMenu);
            clickMenu("Delete");
            AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
            confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Polls up to 40 times in steps of 50 until the count drops, then runs 300 more before
            // asserting.
            for (int i = 0; i < 40 && album.photoCount() == before; i++) {
                frames(viewer, 50);
            }
            frames(viewer, 300);
            assertEquals(before - 1, album.photoCount());
            assertFalse(album.getPhotos().contains(shown));
            assertNull(ApplicationClass.albumDataDao.getPhotoById(shown.photoId));
            Object pages = viewer.adapterForViewPager;
            // Portrait uses the vertical package's PagerAdapter and landscape the support
            // library's; both must report one page fewer.
            int count = pages instanceof com.elvevik.android.views.vertical.view.pager.PagerAdapter
                    ? ((com.elvevik.android.views.vertical.view.pager.PagerAdapter) pages).getCount()
                    : ((android.support.v4.view.PagerAdapter) pages).getCount();
            assertEquals(before - 1, count);
        }
    }

    @Test
    public void theVideoScreenTakesTouchesSharesItsVideoAsAVideoAndCloses() throws Exception {
        java.io.File video = new java.io.File(photos, "v.mp4");
        // Writes a minimal 8-byte file with an .mp4 name as the single item for startApp(1).
        java.nio.file.Files.write(video.toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
        startApp(1);
        Photo clip = ApplicationClass.albumDataDao.getAllOrderedPhotosInArray().get(0);
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/*"), app("Sharer"));
        // opened from the app, whose main screen is open
        Robolectric.buildActivity(MainScreenActivity.class).setup();
        org.robolectric.android.controller.ActivityController<VideoPlayingActivity> controller = Robolectric.buildActivity(
                VideoPlayingActivity.class, new Intent().putExtra("com.elvevik.android.selected_video_for_playing", clip.fileSystemLocation)
                        .putExtra("com.elvevik.android.selected_video_for_playing_id", clip.photoId)).setup();
        VideoPlayingActivity screen = controller.get();
        // A touch at (10, 10) must be accepted before the menu is used.
        screen.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        screen.onMoreClickOnTransparentTitle(null, screen.topMenu);
        clickMenu("Share");
        clickMenu("Sharer");
        Intent share = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals("video/*", share.getType());
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith(clip.fileSystemLocation));
        // Passes 5500 before tearing the activity down through pause, stop and destroy.
        settle(5500);
        controller.pause().stop().destroy();
    }

    @Test
    public void aVideoPagePlaysPausesShowsItsControllerAndHoldsPagingWhilePlaying() throws Exception {
        java.io.File video = new java.io.File(photos, "v.mp4");
        java.nio.file.Files.write(video.toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
        // The video is one hour newer than the photo; its page index is read from the ordered list
        // below instead of being assumed.
        video.setLastModified(ThumbnailTest.MAY_10 + 3600000);
        Photos.write(photos, "p.jpg", 80, 60, Color.RED, ThumbnailTest.MAY_10, 0, 0, 1);
        startApp(2);
        // Tells ShadowMediaPlayer the file lasts 10000 ms and prepares with no delay.
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(
                org.robolectric.shadows.util.DataSource.toDataSource(video.getAbsolutePath()),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(10000, 0));
        ArrayList<Photo> all = ApplicationClass.albumDataDao.getAllOrderedPhotosInArray();
        int videoPage = all.get(0).isVideo() ? 0 : 1;
        for (String orientation : ORIENTATIONS) {
            OnePhotoViewerActivity viewer = open(orientation, 1, videoPage);
            ViewGroup pager = (ViewGroup) pager(viewer);
            com.elvevik.android.Video.VideoPlayer player = null;
            View page = null;
            // Finds the page whose tag is a VideoPlayer; if several match, the last one wins.
            for (int i = 0; i < pager.getChildCount(); i++) {
                if (pager.getChildAt(i).getTag() instanceof com.elvevik.android.Video.VideoPlayer) {
                    page = pager.getChildAt(i);
                    player = (com.elvevik.android.Video.VideoPlayer) page.getTag();
                }
            }
            assertNotNull(orientation, player);
            viewer.topMenu.showInstant();

            page.findViewById(R.id.video_play_button).performClick();
            assertTrue(player.isVideoShown());
            // the phone makes the surface, prepares the video and reports its size
            android.view.SurfaceView surface = (android.view.SurfaceView) page.findViewById(R.id.video_surfaceview);
            org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder holder = Shadows.shadowOf(surface).getFakeSurfaceHolder();
            // Iterates over a copy because a callback may change the holder's callback list while
            // it runs.
            for (android.view.SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                callback.surfaceCreated(holder);
            }
            // Stands in for the media player's prepared and size reports with a 320x240 video,
            // which the screen never gets on its own here.
            player.onPrepared(null);
            player.onVideoSizeChanged(null, 320, 240);
            frames(viewer, 300);
            assertTrue(orientation, player.isPlaying());

            com.elvevik.android.Video.VideoControllerView controller = find((ViewGroup) page,
                    com.elvevik.android.Video.VideoControllerView.class);
            assertEquals(orientation, View.VISIBLE, controller.getVisibility());
            controller.findViewById(R.id.pause).performClick();
            assertFalse(player.isPlaying());
            controller.findViewById(R.id.pause).performClick();
            assertTrue(player.isPlaying());

            // paging waits while the video plays
            swipeToNext(viewer);
            swipeToNext(viewer);
            assertEquals(orientation, videoPage, current(viewer));
            player.toggle();
            assertFalse(player.isVideoShown());
            // Only when the video is page 0 is there a next page; as page 1 it is the last of two.
            if (videoPage == 0) {
                swipeToNext(viewer);
                assertEquals(orientation, 1, current(viewer));
            }
            // a video page that the pager lets go of lets go of its player
            player.toggle();
            for (android.view.SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                callback.surfaceCreated(holder);
            }
            // Reads the private mediaPlayer field by reflection, since the test needs its shadow
            // state.
            java.lang.reflect.Field field = com.elvevik.android.Video.VideoPlayer.class.getDeclaredField("mediaPlayer");
            field.setAccessible(true);
            android.media.MediaPlayer media = (android.media.MediaPlayer) field.get(player);
            Object pages = viewer.adapterForViewPager;
            if (pages instanceof com.elvevik.android.views.vertical.view.pager.PagerAdapter) {
                ((com.elvevik.android.views.vertical.view.pager.PagerAdapter) pages).destroyItem(pager, videoPage, page);
            } else {
                ((android.support.v4.view.PagerAdapter) pages).destroyItem(pager, videoPage, page);
            }
            // After destroyItem the player must have been released, which ShadowMediaPlayer
            // reports as END.
            assertEquals(orientation, org.robolectric.shadows.ShadowMediaPlayer.State.END, Shadows.shadowOf(media).getState());
        }
    }
}
