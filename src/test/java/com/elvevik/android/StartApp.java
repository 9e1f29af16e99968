/*
 * start works in a fixed order. The photo folder is chosen and LocationServer started before
 * MediaStoreApplication.start registers the media provider and runs the application's own
 * onCreate, so both exist before any application code runs. The launcher is built next, and the
 * main screen is built from whatever intent it started. The photo count is then polled until it
 * stops changing, after which the album list is printed from the list adapter and all photos from
 * the DAO. picture draws each screen twice into a PNG under SCREENS.
 */
package com.elvevik.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elvevik.android.model.entity.Photo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.GregorianCalendar;

/**
 * The start command (see README): runs the app under Robolectric on the photos of the folder named
 * by -Dphotos (a few generated ones when none is named), with the place-name stand-in running,
 * taps through the launcher, waits for the import, prints what the main screen shows and saves a
 * picture of each screen in target/screens.
 */
public class StartApp extends AppTestBase {

    static final File SCREENS = new File("target/screens");

    @Test
    public void start() throws Exception {
        String named = System.getProperty("photos");
        // A missing or empty -Dphotos property falls back to generatedPhotos.
        File folder = named != null && !named.isEmpty() ? new File(named) : generatedPhotos();
        System.out.println("Photos from " + folder.getAbsolutePath());
        LocationServer.start();
        ((MediaStoreApplication) RuntimeEnvironment.getApplication()).start(folder);

        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Intent next = Shadows.shadowOf(launcher).getNextStartedActivity();
        // A null intent means the launcher stayed open with its buttons, so it is pictured and its
        // skip button tapped; otherwise next already holds the intent it started on its own.
        if (next == null) {
            picture(launcher, "1-launcher");
            System.out.println("Launcher: tapping " + ((TextView) launcher.findViewById(R.id.launcherSkeepTutorial)).getText());
            launcher.findViewById(R.id.launcherSkeepTutorial).performClick();
            next = Shadows.shadowOf(launcher).getNextStartedActivity();
        }
        // The main screen is built from the launcher's intent, so any extras the launcher set
        // reach it.
        MainScreenActivity main = Robolectric.buildActivity(MainScreenActivity.class, next).setup().get();
        int photos = -1;
        // The loop stops once two reads separated by settle(200) give the same non-zero count;
        // reads of 0, 7, 12, 12 stop at the fourth. It gives up after 100 rounds.
        for (int i = 0; i < 100; i++) {
            settle(200);
            int now = ApplicationClass.albumDataDao.getNumberOfPhotos();
            // A count of zero never ends the loop early, so an empty folder runs all 100 rounds.
            if (now > 0 && now == photos) {
                break;
            }
            photos = now;
        }
        settle(1500);
        picture(main, "2-albums");

        System.out.println("Albums:");
        ListView albums = main.albumOverview.albumOverview;
        ListAdapter adapter = albums.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, albums);
            TextView title = (TextView) row.findViewById(R.id.RMS1albumTitle);
            // Rows 0 and 1 are skipped, and so is any row without an R.id.RMS1albumTitle view,
            // which gives a null title.
            if (title != null && i > 1) {
                System.out.println("  " + title.getText() + " | " + text(row, R.id.RMS1day) + " "
                        + text(row, R.id.RMS1month) + " " + text(row, R.id.RMS1year) + " | "
                        + text(row, R.id.RMS1numberOfPhotos));
            }
        }

        main.OnPhotosTitleClick();
        settle(1500);
        picture(main, "3-all-photos");
        System.out.println("All photos:");
        ArrayList<Photo> all = ApplicationClass.albumDataDao.getAllOrderedPhotosInArray();
        for (Photo p : all) {
            // A photo with no album prints "(no album)" instead of failing on the null album.
            System.out.println("  " + p.getDateShort() + "  " + p.fileName + "  "
                    + (p.album != null ? p.album.getAlbumTitle() : "(no album)"));
        }
        LocationServer.stop();
    }

    /**
     * A missing view, or one that is not a TextView, gives an empty string, so the printed line
     * keeps its shape.
     */
    private static String text(View row, int id) {
        View v = row.findViewById(id);
        return v instanceof TextView ? ((TextView) v).getText().toString() : "";
    }

    static void picture(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Math.max(1, …) keeps createBitmap, which rejects a zero width or height, from failing
        // when the decor view has not been laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        // views that load their picture when first drawn get it before the second draw
        root.draw(new Canvas(bitmap));
        settle(1500);
        root.draw(new Canvas(bitmap));
        SCREENS.mkdirs();
        File file = new File(SCREENS, name + ".png");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screen picture: " + file.getPath());
    }

    /** Two trips on different days, in Paris and in Rome. */
    static File generatedPhotos() throws IOException {
        File folder = new File("target/generated-photos");
        long paris = new GregorianCalendar(2023, 4, 10, 10, 0).getTimeInMillis();
        long rome = new GregorianCalendar(2023, 6, 20, 15, 0).getTimeInMillis();
        for (int i = 0; i < 6; i++) {
            // Photos within a trip are 600000 ms (ten minutes) apart, so i = 5 is 3000000 ms after
            // the first; the green channel steps by 40, from 0 to 200, so each photo differs.
            Photos.write(folder, "paris" + i + ".jpg", 400, 300, Color.rgb(200, 40 * i, 40), paris + i * 600000L, 48.8566, 2.3522, 1);
            Photos.write(folder, "rome" + i + ".jpg", 400, 300, Color.rgb(40, 40 * i, 200), rome + i * 600000L, 41.9028, 12.4964, 1);
        }
        return folder;
    }
}
