/*
 * Robolectric tests of image loading and caching. They cover thumbnail URIs decoded through the
 * content resolver, ImageCache trimming under low memory and the cancelling of requests that
 * cannot be served, the tiny, base and big thumbnail kinds with and without sprite sheets, how the
 * settings screen changes the caches, the settings swipe gesture, and DiskLruImageCache under
 * concurrent writers. load and assertColor are shared by the tests, and the colour check allows
 * for JPEG compression error. ThumbnailProvider.USE_SPRITES is a static flag that several tests
 * set before building tiny URIs.
 */
package com.elvevik.android;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.widget.TextView;

import com.elvevik.android.disk.cache.DiskLruImageCache;
import com.elvevik.android.model.entity.Photo;
import com.elvevik.android.thumbnails.ThumbnailProvider;
import com.elvevik.android.views.CachedImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

public class ThumbnailTest extends AppTestBase {

    /**
     * Epoch milliseconds used as the base time of test photos; other photos are offset from it by
     * minutes or days.
     */
    static final long MAY_10 = 1683705600000L;

    /**
     * The finally block closes the stream whether decoding succeeds or throws.
     */
    static Bitmap load(String uri) throws Exception {
        InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(Uri.parse(uri));
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
    }

    /**
     * Each of red, green and blue must differ by less than 40, and alpha is ignored: expected
     * ffff0000 passes against fffa0a05 (differences 5, 10, 5) but fails against ffc00000 (63).
     */
    static void assertColor(int expected, int actual) {
        assertTrue(String.format("%08x is not %08x", actual, expected),
                Math.abs(Color.red(expected) - Color.red(actual)) < 40
                        && Math.abs(Color.green(expected) - Color.green(actual)) < 40
                        && Math.abs(Color.blue(expected) - Color.blue(actual)) < 40);
    }

    /**
     * Returns the first photo in the DAO's order; with more than one photo the tests rely on that
     * order.
     */
    Photo onlyPhoto() {
        return ApplicationClass.albumDataDao.getAllOrderedPhotosInArray().get(0);
    }

    @Test
    public void aTurnedPhotoIsServedUprightAtItsOwnOrTheAskedSize() throws Exception {
        // stored 80x60 with its left half red; the camera was turned a quarter clockwise
        Photos.write(photos, "turned.jpg", 80, 60, Color.RED, MAY_10, 0, 0, ExifInterface.ORIENTATION_ROTATE_90);
        // The panorama is dated one minute earlier, and the test reads it at index 1 with the
        // turned photo at index 0.
        Photos.write(photos, "panorama.jpg", 400, 20, Color.RED, MAY_10 - 60000, 0, 0, ExifInterface.ORIENTATION_NORMAL);
        startApp(2);
        Photo photo = onlyPhoto();
        // a panorama lower than half the asked height comes at its own height
        Photo panorama = ApplicationClass.albumDataDao.getAllOrderedPhotosInArray().get(1);
        assertEquals(20, load(ThumbnailProvider.getUri(panorama, "image/thumbnail/base", 100, 100)).getHeight());
        // and so does a photo asked for at no size
        assertEquals(400, new com.elvevik.android.cache.GalleryLoader().decodeFile(panorama, 0, 0).getWidth());

        // -1, -1 asks for the photo at its own size; the quarter turn swaps the stored 80x60 into
        // 60x80.
        Bitmap full = load(ThumbnailProvider.getUri(photo, "image/thumbnail/base", -1, -1));
        assertEquals(60, full.getWidth());
        assertEquals(80, full.getHeight());
        // Turned a quarter clockwise, the red left half becomes the top half, so (30, 10) lies in
        // red and (30, 70) in white.
        assertColor(Color.RED, full.getPixel(30, 10));
        assertColor(Color.WHITE, full.getPixel(30, 70));

        Bitmap sized = load(ThumbnailProvider.getUri(photo, "image/thumbnail/base", 30, 40));
        // At the asked size of 30x40 only the portrait shape and red at the top centre are
        // checked, so any scaling that keeps the photo upright passes.
        assertTrue(sized.getHeight() > sized.getWidth());
        assertColor(Color.RED, sized.getPixel(sized.getWidth() / 2, 2));
    }

    @Test
    public void theMemoryCacheTrimsOnLowMemoryAndGivesUpPicturesThatCannotBeMade() throws Exception {
        startApp(0);
        // A MemoryInfo with lowMemory set is what the shadowed activity manager hands back to
        // anyone who asks for memory info.
        android.app.ActivityManager.MemoryInfo low = new android.app.ActivityManager.MemoryInfo();
        low.lowMemory = true;
        Shadows.shadowOf((android.app.ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.ACTIVITY_SERVICE)).setMemoryInfo(low);
        com.elvevik.android.cache.ImageCache cache = new com.elvevik.android.cache.ImageCache(RuntimeEnvironment.getApplication());
        assertTrue(cache.trimMemoryCache(1024));

        cache.registerImageCreator(com.elvevik.android.cache.ThumbnailLoader.class);
        final ArrayList<String> given = new ArrayList<>();
        com.elvevik.android.cache.Image.Listener listener = new com.elvevik.android.cache.Image.SimpleListener() {
            @Override
            public void onCancel(com.elvevik.android.cache.ImageContainer img, String target) {
                given.add(target);
            }
        };
        // no photo has these ids; as many as can be made at once, then more
        for (int id = 900; id < 906; id++) {
            cache.getImage("IMAGE_BASE", id).requestBitmapCreation(listener);
            // The pause after the fourth request splits the six into two batches; all six must
            // still end in onCancel, since none of the ids has a photo.
            if (id == 903) {
                settle(300);
            }
        }
        settle(300);
        assertEquals(6, given.size());
    }

    @Test
    public void tinyAndBigThumbnailsAreKeptApartAndBigComesFromTheBaseImage() throws Exception {
        // The flag is set before any URI is built so that tiny thumbnails are not taken from a
        // sprite sheet in this test.
        ThumbnailProvider.USE_SPRITES = false;
        Photos.write(photos, "wide.jpg", 800, 600, Color.BLUE, MAY_10, 0, 0, ExifInterface.ORIENTATION_NORMAL);
        startApp(1);
        Photo photo = onlyPhoto();

        Bitmap tiny = load(ThumbnailProvider.getUri(photo, "image/thumbnail/tiny", -1, -1));
        assertTrue(tiny.getWidth() <= 200);
        load(ThumbnailProvider.getUri(photo, "image/thumbnail/base", -1, -1));
        // once the base image is cached the file is no longer needed
        assertTrue(new java.io.File(photo.fileSystemLocation).delete());
        Bitmap big = load(ThumbnailProvider.getUri(photo, "image/thumbnail/big", -1, -1));
        assertTrue(big.getWidth() > tiny.getWidth());
        // 800/600 is about 1.333; with a tolerance of 0.05, ratios from about 1.283 to 1.383 pass.
        assertEquals(800 / 600f, big.getWidth() / (float) big.getHeight(), 0.05f);
    }

    @Test
    public void tinyThumbnailsAreTilesOfOneSpriteSheetOrEachItsOwnPicture() throws Exception {
        Photos.write(photos, "a.jpg", 80, 60, Color.RED, MAY_10, 0, 0, 1);
        Photos.write(photos, "b.jpg", 80, 60, Color.GREEN, MAY_10 + 60000, 0, 0, 1);
        startApp(2);
        ArrayList<Photo> all = ApplicationClass.albumDataDao.getAllOrderedPhotosInArray();
        // With sprites in use both photos share one sheet URI, so the URI alone does not tell them
        // apart and the view below is given mPhoto as well.
        String sheet = ThumbnailProvider.getUri(all.get(0), "image/thumbnail/tiny", -1, -1);
        assertEquals(sheet, ThumbnailProvider.getUri(all.get(1), "image/thumbnail/tiny", -1, -1));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        for (Photo photo : all) {
            // fileName is compared without the ".jpg" the file was written with.
            int color = photo.fileName.equals("a") ? Color.RED : Color.GREEN;
            // Each photo is shown twice, once as a tile of the sheet and once as its own picture,
            // and both must show the same two halves.
            for (boolean sprites : new boolean[] {true, false}) {
                ThumbnailProvider.USE_SPRITES = sprites;
                CachedImageView view = new CachedImageView(activity);
                view.mPhoto = photo;
                view.sUri = ThumbnailProvider.getUri(photo, "image/thumbnail/tiny", -1, -1);
                activity.setContentView(view);
                ApplicationClass.generalImageLoader.displayImage(view.sUri, view, ThumbnailProvider.getListener());
                // Waits for up to 40 rounds of settle(50) until a BitmapDrawable is set; if none
                // arrives, the cast below fails.
                for (int i = 0; i < 40 && !(view.getDrawable() instanceof BitmapDrawable); i++) {
                    settle(50);
                }
                Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
                // the tile is the middle of the photo: its left part has the photo's colour
                assertColor(color, shown.getPixel(shown.getWidth() / 8, shown.getHeight() / 2));
                assertColor(Color.WHITE, shown.getPixel(shown.getWidth() * 7 / 8, shown.getHeight() / 2));
            }
        }
    }

    @Test
    public void settingsApplyAndResetChangeTheCachesAndTheStatusLine() throws Exception {
        Photos.write(photos, "a.jpg", 80, 60, Color.RED, MAY_10, 0, 0, 1);
        startApp(1);
        // three pictures of noise take a few megabytes as JPEG
        Bitmap noise = Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888);
        // The fixed seed makes the noise, and so the compressed sizes, the same on every run.
        Random random = new Random(1);
        for (int y = 0; y < 1000; y++) {
            for (int x = 0; x < 1000; x++) {
                // OR-ing in 0xff000000 makes every pixel fully opaque whatever random.nextInt
                // returns.
                noise.setPixel(x, y, 0xff000000 | random.nextInt());
            }
        }
        for (int i = 1; i <= 3; i++) {
            ApplicationClass.getThumbnailImageCache().put("t-" + i, noise);
        }

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        TextView status = (TextView) settings.findViewById(R.id.thumbStatus);
        // With the three pictures stored, the status line must report more than 0MB used.
        assertFalse(status.getText().toString(), status.getText().toString().startsWith("Using 0MB"));

        // Toggling sprites and applying must turn sprites off, empty the thumbnail cache and close
        // the settings screen.
        settings.findViewById(R.id.spriteToggle).performClick();
        settings.findViewById(R.id.btnApply).performClick();
        assertFalse(ThumbnailProvider.USE_SPRITES);
        assertEquals(0, ApplicationClass.getThumbnailImageCache().size());
        assertNull(ApplicationClass.getThumbnailImageCache().getBitmap("t-1"));
        assertTrue(settings.isFinishing());

        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        status = (TextView) settings.findViewById(R.id.thumbStatus);
        // A fresh settings screen after the apply must show both sizes as 0MB.
        assertEquals("Using 0MB for thumbnails and 0MB for cache.", status.getText().toString());
        settings.findViewById(R.id.btnReset).performClick();
        // Reset must turn sprites back on and restore the small and misc cache sizes to 30 MB and
        // 10 MB; unlike apply, it leaves the screen open.
        assertTrue(ThumbnailProvider.USE_SPRITES);
        assertEquals(30 * 1024 * 1024, ApplicationClass.getSmallCacheSize());
        assertEquals(10 * 1024 * 1024, ApplicationClass.getMisicCacheSize());
        assertEquals("60 MB", ((TextView) settings.findViewById(R.id.cache1text)).getText().toString());
        assertFalse(settings.isFinishing());
    }

    @Test
    public void aRightSwipeClosesSettings() throws Exception {
        startApp(0);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Gestures.swipeRight(settings.findViewById(R.id.settings_layout));
        assertTrue(settings.isFinishing());
        // a short drag to the left is forgotten when it ends, and a drag to the right just past
        // the 20 pixels counts every part of a pixel
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        android.view.View layout = settings.findViewById(R.id.settings_layout);
        float y = layout.getHeight() / 2f;
        // The left drag covers 18 pixels, from 200 to 182, and the right drag covers 21, from 100
        // to 121; the screen must be finishing after the second.
        Gestures.drag(layout, 200, y, 182, y, 2, 40);
        Gestures.drag(layout, 100, y, 121, y, 12, 600);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void theDiskCacheKeepsBitmapsUntilClearedFromSeveralThreads() throws Exception {
        startApp(0);
        // PNG at quality 100 is lossless, which the exact getPixel comparison below depends on;
        // the cache is limited to 1 MB.
        final DiskLruImageCache cache = new DiskLruImageCache(RuntimeEnvironment.getApplication(), "test",
                1024 * 1024, Bitmap.CompressFormat.PNG, 100);
        final Bitmap red = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        Thread[] threads = new Thread[4];
        // An assertion that fails inside a worker thread would not fail the test on its own, so
        // the thread stores it here and it is checked after the joins.
        final Throwable[] failure = new Throwable[1];
        for (int t = 0; t < threads.length; t++) {
            // The loop index is copied into a final local so the lambda can capture it.
            final int n = t;
            threads[t] = new Thread(() -> {
                try {
                    for (int i = 0; i < 10; i++) {
                        cache.put("k-" + n + "-" + i, red);
                        assertNotNull(cache.getBitmap("k-" + n + "-" + i));
                    }
                } catch (Throwable e) {
                    failure[0] = e;
                }
            });
            threads[t].start();
        }
        // Joining every thread makes sure all 40 puts have finished before the checks read the
        // cache.
        for (Thread thread : threads) {
            thread.join();
        }
        assertNull(failure[0]);
        // "k-2-3" is the key thread 2 wrote in its fourth round.
        Bitmap back = cache.getBitmap("k-2-3");
        assertEquals(20, back.getWidth());
        assertEquals(Color.RED, back.getPixel(5, 5));
        assertTrue(cache.size() > 0);
        cache.clearCache();
        assertEquals(0, cache.size());
        assertNull(cache.getBitmap("k-2-3"));
        // After clearCache the cache must still accept and return new entries.
        cache.put("again", red);
        assertNotNull(cache.getBitmap("again"));
    }
}
