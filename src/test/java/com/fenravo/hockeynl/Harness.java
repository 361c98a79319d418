package com.fenravo.hockeynl;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Future;
import java.util.function.BooleanSupplier;

import stubs.ContentServer;

/** Test helpers: a content-server stand-in on a folder the test fills, and waiting for the app's threads. */
public final class Harness {

    private Harness() {
    }

    /** Starts the stand-in on a new empty folder and points the JVM's http proxy at it. */
    public static ContentServer server(File folder) throws IOException {
        return new ContentServer(folder).useAsProxy();
    }

    /** Writes a file of the stand-in's folder, for the given absolute http URL. */
    public static void put(File folder, String url, String body) throws IOException {
        File file = new File(folder, url.replaceFirst("^http://", ""));
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), body.getBytes(StandardCharsets.UTF_8));
    }

    /** Writes the answer of the app's content server for a path relative to Constants.API_URL. */
    public static void putApi(File folder, String path, String body) throws IOException {
        put(folder, Constants.API_URL + path, body);
    }

    /** The download the screen last handed to its thread: its downloadPending, or slot 0 of it. */
    private static Future<?> download(Activity screen) {
        // The screen must declare or inherit downloadPending; otherwise the walk reaches Object's
        // null superclass and fails.
        for (Class<?> c = screen.getClass(); ; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField("downloadPending");
                field.setAccessible(true);
                Object pending = field.get(screen);
                // Screens with several downloads keep an array; slot 0 is the one refresh hands
                // over.
                return pending instanceof Future<?>[] ? ((Future<?>[]) pending)[0] : (Future<?>) pending;
            } catch (NoSuchFieldException e) {
                // declared by a superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Taps refresh and runs the main looper only until the download is handed to its thread, then
     * waits until that download has ended: its result is posted to the main looper, not yet run.
     */
    public static void refreshUntilPosted(Activity screen) throws InterruptedException {
        // Taken before the tap, so a new Future shows the download has been handed to its thread.
        Future<?> before = download(screen);
        screen.findViewById(R.id.btn_refresh).performClick();
        // Tasks run one at a time and stop as soon as the Future changes, so the posted result is
        // not run too.
        while (download(screen) == before) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // At most 750 waits of 20 ms, about 15 seconds like waitFor. It returns without failing if
        // the download is still running.
        for (int i = 0; i < 750 && !download(screen).isDone(); i++) {
            Thread.sleep(20);
        }
    }

    /** Runs the main looper until the condition holds, letting the app's worker threads run meanwhile. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // idle runs every queued task; the sleep after it gives worker threads time to post
            // more.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // fail throws, so the loop ends here on timeout.
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
