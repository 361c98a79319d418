package com.fenravo.hockeynl.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;

import com.fenravo.hockeynl.Constants;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads images by URL on background threads and keeps them in memory, shared by all instances;
 * listeners are called on the UI thread once a download has finished.
 */
public class ImageThreadLoader {

	private static final String LOGTAG = "ImageThreadLoader";

	/**
	 * Called on the UI thread with the downloaded bitmap.
	 */
	public interface ImageLoadedListener {
		void imageLoaded(Bitmap imageBitmap);
	}

	/** Bitmaps by URL, shared by all instances. */
	private static final Map<String, Bitmap> cache = Collections.synchronizedMap(new HashMap<String, Bitmap>());

	private final Handler handler;

	public ImageThreadLoader(Context context) {
		// The main looper's handler delivers listeners on the UI thread whichever thread calls
		// loadImage.
		this.handler = new Handler(context.getMainLooper());
	}

	/**
	 * Returns the bitmap for url when it is already held. Otherwise returns null and downloads it
	 * on a background thread; the listener is called on the UI thread only when that succeeds.
	 */
	public Bitmap loadImage(final String url, final ImageLoadedListener listener) throws MalformedURLException {
		// The URL is built first, so a malformed url throws on the caller's thread before any
		// cache look-up.
		final URL imageUrl = new URL(url);
		// The cache is keyed on the url string, so two spellings of one address are held
		// separately.
		Bitmap held = cache.get(url);
		if (held != null) {
			return held;
		}
		// Every miss starts its own thread; calls for one url made before the first finishes each
		// download and put.
		new Thread(LOGTAG) {
			@Override
			public void run() {
				final Bitmap bitmap = download(imageUrl);
				// On failure nothing is cached and the listener is never called, so a later call
				// tries again.
				if (bitmap == null) {
					return;
				}
				cache.put(url, bitmap);
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.imageLoaded(bitmap);
					}
				});
			}
		}.start();
		return null;
	}

	/**
	 * Fetches and decodes one image; returns null on any network or decoding failure.
	 */
	private static Bitmap download(URL url) {
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) url.openConnection();
			// The timeouts are in seconds and the connection wants milliseconds.
			con.setConnectTimeout(Constants.CONNECT_TIMEOUT_SECS * 1000);
			con.setReadTimeout(Constants.READ_TIMEOUT_SECS * 1000);
			InputStream in = con.getInputStream();
			try {
				// decodeStream gives null for data it cannot decode, which download passes on like
				// a network failure.
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			Log.w(LOGTAG, "Download failed: " + url, e);
			return null;
		} finally {
			if (con != null) {
				// Runs after success and failure alike, so no connection is left open.
				con.disconnect();
			}
		}
	}
}
