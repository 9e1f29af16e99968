package com.elvevik.android;

import static org.junit.Assert.*;

import android.graphics.Color;

import com.elvevik.android.model.entity.Album;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
@Config(application = MediaStoreApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SmokeTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void imports() throws Exception {
        File dir = tmp.newFolder("DCIM");
        long day1 = new GregorianCalendar(2023, 4, 10, 10, 0).getTimeInMillis();
        long day2 = new GregorianCalendar(2023, 6, 20, 10, 0).getTimeInMillis();
        for (int i = 0; i < 6; i++) Photos.write(dir, "a" + i + ".jpg", 64, 48, Color.RED, day1 + i * 60000, 48.8566, 2.3522, 1);
        for (int i = 0; i < 6; i++) Photos.write(dir, "b" + i + ".jpg", 64, 48, Color.BLUE, day2 + i * 60000, 41.9028, 12.4964, 6);
        ((MediaStoreApplication) RuntimeEnvironment.getApplication()).start(dir);
        for (int i = 0; i < 50 && ApplicationClass.albumDataDao.getNumberOfAlbums() < 2; i++) { ShadowLooper.idleMainLooper(); Thread.sleep(200); }
        ArrayList<Album> albums = ApplicationClass.albumDataDao.getAllOrderedAlbumsInArray();
        for (Album a : albums) System.out.println("ALBUM " + a.getAlbumTitle() + " " + a.getPhotos().size());
        assertEquals(12, ApplicationClass.albumDataDao.getNumberOfPhotos());
    }
}
