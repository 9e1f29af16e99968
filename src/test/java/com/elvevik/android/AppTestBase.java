package com.elvevik.android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.elvevik.android.model.dao.impl.DatabaseDataImplementation;
import com.elvevik.android.thumbnails.ThumbnailProvider;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

/**
 * Runs the app under Robolectric on a folder of photos that each test writes, and forgets the
 * app's process-wide state after each test, as a new process would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MediaStoreApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    protected File photos;

    @Before
    public void photoFolder() throws Exception {
        photos = tmp.newFolder("DCIM");
    }

    /** Ends the app's process and starts it again on the same data, as after a reboot. */
    protected void restartApp(int expected) throws Exception {
        forgetProcess();
        startApp(expected);
    }

    /** Starts the app on the photo folder and waits until it has imported `expected` photos. */
    protected void startApp(int expected) throws Exception {
        ((MediaStoreApplication) RuntimeEnvironment.getApplication()).start(photos);
        for (int i = 0; i < 200 && ApplicationClass.albumDataDao.getNumberOfPhotos() < expected; i++) {
            settle(50);
        }
        settle(300);
    }

    /** Runs the main looper, and its clock, while the app's background work goes on. */
    protected static void settle(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 50) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * Lets time pass on a screen and draws its frames, as a phone would; scrolls and flings go on
     * only when a frame is drawn.
     */
    protected static void frames(Activity activity, long ms) throws InterruptedException {
        View root = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888));
        for (long t = 0; t < ms; t += 20) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            root.draw(canvas);
            Thread.sleep(5);
        }
        settle(50);
    }

    @After
    public void forgetProcess() throws Exception {
        setStatic(DatabaseDataImplementation.class, "databaseDataImplementation", null);
        for (String cache : new String[] {"thumbnailCache", "thumbnailBigImageCache", "misicImageCache",
                "sharingAplicationsSingle", "sharingAplicationsMultiple", "editAplications"}) {
            setStatic(ApplicationClass.class, cache, null);
        }
        setStatic(ApplicationClass.class, "registerdActivitys", null);
        ImageLoader.getInstance().destroy();
        ThumbnailProvider.USE_SPRITES = true;
    }

    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
