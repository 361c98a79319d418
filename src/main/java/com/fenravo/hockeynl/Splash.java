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

/**
 * Shows the splash screen, loads a cover image, and then moves on to News after fixed delays.
 */
public class Splash extends BaseActivity {
    
    private ImageThreadLoader imageLoader;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        imageLoader = new ImageThreadLoader(getBaseContext());
        
        setContentView(R.layout.splash);
        
        Handler handler = new Handler();
        // The cover load starts 2000 ms after creation, and News follows about 1000 ms later, so
        // the splash lasts about 3 seconds at least.
        handler.postDelayed(new Runnable() {
            public void run() {
                initThreading();
            }
        }, 2000);
        
    }
    
    protected void startApp() {
        Intent i = new Intent(getApplicationContext(), News.class);
        startActivity(i);
    }
    
    /**
     * Waits on a background thread in steps of 100 ms, ten steps in all, so an interrupt shortens
     * the wait.
     */
    protected void startAppDelayed() {
        Thread splashThread = new Thread() {
            @Override
            public void run() {
                int waited = 0;
                
                try {
                    while (waited < 1000) {
                        sleep(100);
                        waited += 100;
                    }
                } catch (InterruptedException e) {
                    // do nothing
                } finally {
                    // In finally, so that News starts even when the sleep is interrupted; this
                    // runs off the UI thread.
                    finish();
                    startApp();
                }
            }
        };
        splashThread.start();
    }
    
    @Override
    protected void onDestroy() {
        // Assumes downloadThread has been set up by the base class.
        downloadThread.shutdownNow();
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
                    
                    // A non-null return is taken to be a cached bitmap; otherwise the listener
                    // sets the image once the download ends.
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
                    
                    // Multiplies and adds white, so every pixel of the splash image turns white.
                    ColorFilter cf = new LightingColorFilter(Color.WHITE, Color.WHITE);
                    splashView.setColorFilter(cf);
                    
                } catch (MalformedURLException e) {
                    
                } catch (NullPointerException e) {
                    Log.i("SPLASH", "huh?");
                }
                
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
