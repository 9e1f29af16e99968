package com.elvevik.android;

import static org.junit.Assert.*;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void mainStarts() throws Exception {
        ActivityController<LauncherActivity> l = Robolectric.buildActivity(LauncherActivity.class).setup();
        l.get().findViewById(R.id.launcherSkeepTutorial).performClick();
        Intent next = Shadows.shadowOf(l.get()).getNextStartedActivity();
        assertEquals(MainScreenActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<MainScreenActivity> m = Robolectric.buildActivity(MainScreenActivity.class, next).setup();
        for (int i = 0; i < 20; i++) { ShadowLooper.idleMainLooper(); Thread.sleep(100); }
        assertNotNull(m.get());
    }
}
