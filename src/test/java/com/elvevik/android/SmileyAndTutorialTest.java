/*
 * Robolectric tests for two screens. On the smiley screen each link button must start a VIEW
 * intent carrying its matching URL string resource, and each mail button must start a chooser that
 * wraps a message/rfc822 intent. The tutorial must finish once it is paged to the end and start
 * the main screen, but when it is opened with "kill" set to false its skip button must finish it
 * without starting anything.
 */
package com.elvevik.android;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

public class SmileyAndTutorialTest extends AppTestBase {

    @Test
    public void theSmileyScreenLinksToTheStoreAndTheSocialPagesAndMailsFriends() throws Exception {
        startApp(0);
        Activity smiley = Robolectric.buildActivity(SmileyActivity.class).setup().get();
        // links and urls are parallel arrays: the button at index i must open the URL resource at
        // the same index.
        int[] links = {R.id.SARateUs, R.id.SAVisitFacebook, R.id.SAFollowOnTwitter};
        int[] urls = {R.string.settings_smiley_googlePlay_app_url, R.string.settings_smiley_facebook_page_url,
                R.string.settings_smiley_twitter_url};
        for (int i = 0; i < links.length; i++) {
            smiley.findViewById(links[i]).performClick();
            // getNextStartedActivity removes the intent from the shadow's queue, so each click's
            // intent is read exactly once and in click order.
            Intent view = Shadows.shadowOf(smiley).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(smiley.getString(urls[i]), view.getDataString());
        }
        for (int mail : new int[] {R.id.SATellFriends, R.id.SASendFeedback}) {
            smiley.findViewById(mail).performClick();
            Intent chooser = Shadows.shadowOf(smiley).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            // The chooser carries the real intent as EXTRA_INTENT; message/rfc822 is the MIME type
            // of an email message.
            assertEquals("message/rfc822", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        }
    }

    @Test
    public void theTutorialEndsOnItsLastPageOrSkipAndOpensTheMainScreenUnlessAskedNotTo() throws Exception {
        startApp(0);
        Activity tutorial = Robolectric.buildActivity(Tutorial.class).setup().get();
        ViewPager pager = (ViewPager) tutorial.findViewById(R.id.tutorialViewPager);
        // settle runs after each page change so whatever that change triggers has run before the
        // next one; the loop goes as far as page 6, after which the activity must be finishing.
        for (int page = 1; page <= 6; page++) {
            pager.setCurrentItem(page);
            settle(100);
        }
        assertTrue(tutorial.isFinishing());
        assertEquals(MainScreenActivity.class.getName(), Shadows.shadowOf(tutorial).getNextStartedActivity().getComponent().getClassName());

        // With "kill" set to false, skipping must finish the tutorial without starting another
        // screen, unlike the first run where the main screen followed.
        Intent fromSideBar = new Intent(RuntimeEnvironment.getApplication(), Tutorial.class).putExtra("kill", false);
        tutorial = Robolectric.buildActivity(Tutorial.class, fromSideBar).setup().get();
        tutorial.findViewById(R.id.tutorialSkeepTutorial).performClick();
        assertTrue(tutorial.isFinishing());
        assertNull(Shadows.shadowOf(tutorial).getNextStartedActivity());
    }
}
