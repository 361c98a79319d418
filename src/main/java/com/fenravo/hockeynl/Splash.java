/*
 * Shows a splash screen, fades in a cover image and then opens News. Two seconds after onCreate,
 * the cover task is posted to guiThread. It shows a cached cover right away or lets the loader's
 * callback set it later, whitens the splash image, starts the fade and launches the timed wait on
 * a separate thread. When the wait completes and the activity is not finishing, the splash
 * finishes and News starts. onDestroy drops the pending delay and the posted task and interrupts
 * the wait.
 */
package com.fenravo.hockeynl;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.fenravo.hockeynl.utils.ImageThreadLoader;

import java.net.MalformedURLException;

public class Splash extends BaseActivity {
    
    /**
     * Loads the cover. It returns a cached bitmap at once, or reports a finished download later
     * through the listener.
     */
    private ImageThreadLoader imageLoader;
    /**
     * Holds only the two-second start delay, so onDestroy can drop it with
     * removeCallbacksAndMessages(null).
     */
    private Handler handler;
    private Thread splashThread;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        imageLoader = new ImageThreadLoader(getBaseContext());
        
        setContentView(R.layout.splash);
        
        handler = new Handler();
        // The delay keeps the plain splash on screen for two seconds before the cover work starts.
        handler.postDelayed(new Runnable() {
            public void run() {
                initThreading();
            }
        }, 2000);
        
    }
    
    /**
     * Starts News from the application context. startAppDelayed calls finish() just before this,
     * so the splash does not stay behind it.
     */
    protected void startApp() {
        Intent i = new Intent(getApplicationContext(), News.class);
        startActivity(i);
    }
    
    /**
     * Waits on a background thread in steps of 100 ms, ten steps in all; an interrupt at destroy
     * ends the wait without starting News.
     */
    protected void startAppDelayed() {
        splashThread = new Thread() {
            @Override
            public void run() {
                int waited = 0;
                
                try {
                    while (waited < Constants.SPLASH_TIMEOUT) {
                        sleep(100);
                        waited += 100;
                    }
                } catch (InterruptedException e) {
                    // do nothing
                } finally {
                    // Only after the whole wait and while the user has not pressed back; this runs
                    // off the UI thread.
                    if (waited >= Constants.SPLASH_TIMEOUT && !isFinishing()) {
                        finish();
                        startApp();
                    }
                }
            }
        };
        splashThread.start();
    }
    
    @Override
    protected void onDestroy() {
        // Stops the download executor, interrupting any running task, before the rest of the
        // teardown.
        downloadThread.shutdownNow();
        // The user left: drop the pending cover load and stop the wait before News.
        handler.removeCallbacksAndMessages(null);
        guiThread.removeCallbacks(updateTask[THREAD_DOWNLOAD_NO]);
        if (splashThread != null) {
            splashThread.interrupt();
        }
        super.onDestroy();
    }
    
    private void initThreading() {
        updateTask[THREAD_DOWNLOAD_NO] = new Runnable() {
            
            @Override
            public void run() {
                
                final ImageView imageView = (ImageView) findViewById(R.id.cover);
                
                ImageView splashView = (ImageView) findViewById(R.id.splash);
                
                try {
                    String url = "http://m.sportsite.example/feeds/cover";
                    
                    // A non-null return means the image was already cached. Otherwise the listener
                    // sets it when the download ends.
                    Bitmap bitmap = imageLoader.loadImage(url, new ImageThreadLoader.ImageLoadedListener() {
                        
                        @Override
                        public void imageLoaded(Bitmap imageBitmap) {
                            Log.i("SPLASH", "downloaded");
                            imageView.setImageBitmap(imageBitmap);
                        }
                    });
                    
                    if (bitmap != null) {
                        Log.i("SPLASH", "cached");
                        imageView.setImageBitmap(bitmap);
                    }
                    
                    // Multiplying by white keeps each channel, and adding white pushes it to 255,
                    // so every pixel turns white. For example, an opaque red (255,0,0) becomes
                    // (255,255,255), while alpha is left as it was.
                    ColorFilter cf = new LightingColorFilter(Color.WHITE, Color.WHITE);
                    splashView.setColorFilter(cf);
                    
                } catch (MalformedURLException e) {
                    
                } catch (NullPointerException e) {
                    Log.i("SPLASH", "huh?");
                }
                
                // The fade runs whether or not a cover was found, and the timed wait starts right
                // after it.
                Animation myFadeInAnimation = AnimationUtils.loadAnimation(Splash.this, R.anim.fadein);
                
                imageView.startAnimation(myFadeInAnimation);
                
                // start app after 1 sec
                startAppDelayed();
            }
        };
        
        guiThread.removeCallbacks(updateTask[THREAD_DOWNLOAD_NO]);
        guiThread.post(updateTask[THREAD_DOWNLOAD_NO]);
    }
    
}
