/*
 * Prints, instead of asserting, what the first screen after the splash shows: its header and then
 * either each row of its list or the empty view's text. The launcher and the next screen are both
 * built from the class names in their intents, so the test does not depend on which activities
 * they are. The try/finally stops the server on the early return and on any failure as well.
 */
package com.fenravo.hockeynl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.ContentServer;

/**
 * The README's start: does the host's part and no more. It serves the folder given by
 * -Dcontent (stubs/sample by default) through the content-server stand-in, launches the
 * manifest's launcher activity, lets the splash delay pass and prints the screen that follows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        ContentServer server = Harness.server(new File(System.getProperty("content", "stubs/sample")));
        try {
            Application app = RuntimeEnvironment.getApplication();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // asSubclass throws ClassCastException if the manifest's launcher class is not an
            // Activity.
            Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
            Harness.waitFor("the next screen", () -> shadowOf(app).peekNextStartedActivity() != null);
            Intent next = shadowOf(app).getNextStartedActivity();
            Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            ListView list = screen.findViewById(android.R.id.list);
            TextView empty = screen.findViewById(android.R.id.empty);
            // The wait ends when an adapter is set or when the empty view shows anything other
            // than the loading string, so a failed or empty load ends it too.
            Harness.waitFor("the list", () -> list.getAdapter() != null || !empty.getText().toString().equals(app.getString(R.string.loading)));

            System.out.println("== " + ((TextView) screen.findViewById(R.id.header_title)).getText());
            ListAdapter rows = list.getAdapter();
            if (rows == null) {
                System.out.println(empty.getText());
                return;
            }
            for (int i = 0; i < rows.getCount(); i++) {
                Map<?, ?> row = (Map<?, ?>) rows.getItem(i);
                // A row carrying an AD key prints as a fixed marker line; every other row prints
                // its date and title.
                System.out.println(row.containsKey("AD") ? "   [advertentie]" : " - " + row.get("date") + "  " + row.get("title"));
            }
        } finally {
            server.stop();
        }
    }
}
