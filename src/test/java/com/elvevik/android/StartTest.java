/*
 * Robolectric tests of start-up behaviour. They cover the launcher inside and after the tutorial
 * period, which the "startUpCounter" preference controls, the month and day names, albums formed
 * from photos taken on different days, and whether each activity in the manifest comes up with
 * content. Each test writes its photos with Photos.write into the photos folder and passes
 * startApp the number it wrote. started reads the next started intent from the activity's shadow
 * and consumes it. MAY_10 is taken from ThumbnailTest, so both suites date photos from the same
 * base.
 */
package com.elvevik.android;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.preference.PreferenceManager;

import com.elvevik.android.model.entity.Album;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;

public class StartTest extends AppTestBase {

    /**
     * One day in milliseconds, 86400000; being a long, 30 * DAY (2592000000, past the int range)
     * stays correct below.
     */
    static final long DAY = 24 * 3600 * 1000L;
    static final long MAY_10 = ThumbnailTest.MAY_10;

    Intent started(Activity from) {
        return Shadows.shadowOf(from).getNextStartedActivity();
    }

    @Test
    public void theLauncherWelcomesDuringTheTutorialPeriodAndItsButtonsLeadWhereTheySay() throws Exception {
        startApp(0);
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        assertNotNull(launcher.findViewById(R.id.launcherStartTutorial));
        launcher.findViewById(R.id.launcherStartTutorial).performClick();
        Intent tutorial = started(launcher);
        assertEquals(Tutorial.class.getName(), tutorial.getComponent().getClassName());
        // without "kill" the tutorial opens the main screen when it ends
        assertFalse(tutorial.hasExtra("kill"));
        assertTrue(launcher.isFinishing());

        launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        launcher.findViewById(R.id.launcherSkeepTutorial).performClick();
        assertEquals(MainScreenActivity.class.getName(), started(launcher).getComponent().getClassName());
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void afterTheTutorialPeriodTheLauncherGoesStraightToTheMainScreen() throws Exception {
        // The preference is committed before startApp so the value is stored before the launcher
        // is created and reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("startUpCounter", 1).commit();
        // this start uses up the last start of the period
        startApp(0);
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // Outside the period the start-tutorial button is not in the launcher's layout, so
        // findViewById returns null.
        assertNull(launcher.findViewById(R.id.launcherStartTutorial));
        assertEquals(MainScreenActivity.class.getName(), started(launcher).getComponent().getClassName());
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void monthAndDayNamesAreSetWhenTheProcessStarts() throws Exception {
        // A position of 0, 0 leaves out the GPS tags, so only the date matters here.
        Photos.write(photos, "a.jpg", 40, 30, Color.RED, MAY_10, 0, 0, 1);
        startApp(1);
        // Index 4 is the fifth month because the name arrays start at zero.
        assertEquals("May", LauncherActivity.NAMED_MONTHS[4]);
        assertEquals("May", LauncherActivity.NAMED_MONTHS_SHORT[4]);
        assertEquals("Today", LauncherActivity.TODAY);
        // a screen other than the launcher reads them first
        MainScreenActivity main = Robolectric.buildActivity(MainScreenActivity.class).setup().get();
        settle(500);
        assertTrue(ApplicationClass.albumDataDao.getAllOrderedPhotosInArray().get(0).getMonthDay().startsWith("May"));
        assertNotNull(main.findViewById(R.id.msViewPager));
    }

    @Test
    public void photosTakenOnDifferentDaysBecomeAlbumsOnTheMainScreen() throws Exception {
        for (int i = 0; i < 5; i++) {
            Photos.write(photos, "a" + i + ".jpg", 40, 30, Color.RED, MAY_10 + i * 60000, 0, 0, 1);
            // Five photos one minute apart on each of two days 30 days apart must make two albums
            // of five photos each.
            Photos.write(photos, "b" + i + ".jpg", 40, 30, Color.BLUE, MAY_10 + 30 * DAY + i * 60000, 0, 0, 1);
        }
        startApp(10);
        ArrayList<Album> albums = ApplicationClass.albumDataDao.getAllOrderedAlbumsInArray();
        assertEquals(2, albums.size());
        for (Album album : albums) {
            assertEquals(5, album.photoCount());
        }
        MainScreenActivity main = Robolectric.buildActivity(MainScreenActivity.class).setup().get();
        settle(500);
        // two leading rows, the recent photos and the two albums, and the last separator
        assertEquals(2 + 1 + 2 + 1, main.albumOverview.albumOverview.getAdapter().getCount());
    }

    @Test
    public void everyActivityOfTheManifestStartsWithItsLayout() throws Exception {
        for (int i = 0; i < 5; i++) {
            Photos.write(photos, "a" + i + ".jpg", 40, 30, Color.RED, MAY_10 + i * 60000, 0, 0, 1);
        }
        startApp(5);
        Album album = ApplicationClass.albumDataDao.getAllOrderedAlbumsInArray().get(0);
        ActivityInfo[] activities = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo("com.elvevik.android", PackageManager.GET_ACTIVITIES).activities;
        // The exact count of 15 ties the test to the manifest, so adding or removing an activity
        // fails here before the loop runs.
        assertEquals(15, activities.length);
        for (ActivityInfo info : activities) {
            Class<? extends Activity> type = Class.forName(info.name).asSubclass(Activity.class);
            // One intent carries every extra that any of the activities might read, all pointing
            // at the single album and its first photo, so the same intent serves each type.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), type)
                    .putExtra("parameters.For.Album.Viewer", album.albumId)
                    .putExtra("parameters.For.One.Viewer", new int[] {0, 0, album.albumId})
                    .putExtra("com.elvevik.android.selecte_album", album.albumId)
                    .putExtra("com.elvevik.android.selected_pictures", new int[] {album.getPhotos().first().photoId})
                    .putExtra("com.elvevik.android.selected_video_for_playing", album.getPhotos().first().fileSystemLocation);
            // The counter is rewritten before every activity so each one starts from the same
            // preference value, whatever the one before stored.
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putInt("startUpCounter", 2).commit();
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            settle(100);
            assertNotNull(info.name, activity.getWindow().getDecorView().findViewById(android.R.id.content));
            // The launcher may have an empty content view; every other activity must have added at
            // least one child to it.
            assertTrue(info.name, ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildCount() > 0
                    || type == LauncherActivity.class);
        }
    }
}
