package com.fenravo.hockeynl;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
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

    /** Runs the main looper until the condition holds, letting the app's worker threads run meanwhile. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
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
