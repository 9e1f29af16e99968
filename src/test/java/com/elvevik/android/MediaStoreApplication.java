package com.elvevik.android;

import android.content.pm.ProviderInfo;

import com.elvevik.android.stubs.MediaStoreProvider;

import org.robolectric.Robolectric;

import java.io.File;

/**
 * ApplicationClass with the media-store stand-in in front of it. Robolectric creates the
 * application before a test runs; here it waits until start(folder) names the photos, then
 * registers the stand-in and runs ApplicationClass.onCreate.
 */
public class MediaStoreApplication extends ApplicationClass {

    @Override
    public void onCreate() {
    }

    public void start(File folder) {
        MediaStoreProvider.folder = folder;
        ProviderInfo info = new ProviderInfo();
        info.authority = "media";
        Robolectric.buildContentProvider(MediaStoreProvider.class).create(info);
        super.onCreate();
    }
}
