/*
 * Follows the app's start from the launcher under Robolectric. The launcher intent must resolve to
 * Splash, which shows a 64-pixel-wide cover and a colour filter on its splash image, then starts
 * News and finishes itself. News then fills its list from the feed the ContentServer serves out of
 * stubs/sample. The second test presses back at two moments of the splash wait and checks that no
 * activity is started. Main-looper time is moved by idleFor, and results that arrive off that
 * clock are awaited through Harness.waitFor.
 */
package com.fenravo.hockeynl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    /**
     * Set at the top of each test; it stays null when a test fails before that, which is why
     * stopServer checks it.
     */
    private ContentServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void launcherShowsCoverThenNewsListsTheFeed() throws Exception {
        server = Harness.server(new File("stubs/sample"));
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(Splash.class.getName(), launch.getComponent().getClassName());

        ActivityController<Splash> splash = Robolectric.buildActivity(Splash.class, launch).setup();
        // Moves the main looper's clock 2000 ms so posts delayed up to then run; the cover can
        // still arrive later, hence the wait below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        ImageView cover = splash.get().findViewById(R.id.cover);
        Harness.waitFor("the cover", () -> cover.getDrawable() instanceof BitmapDrawable);
        assertEquals(64, ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth());
        assertNotNull(((ImageView) splash.get().findViewById(R.id.splash)).getColorFilter());

        // Peeking leaves the started intent queued, so the next line can take it.
        Harness.waitFor("News to start", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(News.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());

        News news = Robolectric.buildActivity(News.class, next).setup().get();
        ListView list = news.getListView();
        Harness.waitFor("the feed", () -> list.getAdapter() != null);
        assertEquals("Nieuws", ((TextView) news.findViewById(R.id.header_title)).getText().toString());
        assertEquals("Amsterdam wint topper in de hoofdklasse",
                ((java.util.Map<?, ?>) list.getAdapter().getItem(0)).get("title"));
    }

    @Test
    public void backBeforeNewsStartsNoNews() throws Exception {
        server = Harness.server(new File("stubs/sample"));
        Application app = RuntimeEnvironment.getApplication();
        for (int at : new int[] {1000, 2500}) { // before the cover load, and in the last second's wait
            ActivityController<Splash> splash = Robolectric.buildActivity(Splash.class).setup();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(at));
            splash.get().onBackPressed();
            splash.pause().stop().destroy();
            // After teardown, idling 3000 ms, sleeping 1500 ms of real time and idling again gives
            // both delayed posts and background work the chance to start News, so the null check
            // below means something.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
            Thread.sleep(1500);
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(shadowOf(app).getNextStartedActivity());
        }
    }
}
