/*
 * List screen base that adds the shared options menu. onCreateOptionsMenu inflates R.menu.menu,
 * and onOptionsItemSelected turns the chosen item into an Intent with the static menuResponse and
 * starts it. startLiveScore opens the live-score events screen directly.
 */
package com.fenravo.hockeynl;

import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.fenravo.hockeynl.fluittoolkit.FluitToolkit;
import com.fenravo.hockeynl.standenmotor.Clubs;
import com.fenravo.hockeynl.standenmotor.CompanyDistricts;
import com.fenravo.hockeynl.standenmotor.Favorites;
import com.fenravo.hockeynl.standenmotor.MyTeam;

public class BaseMenuListActivity extends BaseListActivity {
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent i = menuResponse(this, item);
        if (i != null) {
            startActivity(i);
        }
        // Returns true even when menuResponse gave null, so every item is reported as handled and
        // none reaches the superclass.
        return true;
    }

    /**
     * Returns null for any id not listed below, so callers must check before calling
     * startActivity. Static so that screens outside this hierarchy (MyTeam) share the same mapping.
     */
    public static Intent menuResponse(Context context, MenuItem item) {
        Intent i = null;
        // Each case builds an explicit Intent for one screen class, and only the my-team entry
        // adds an extra.
        switch (item.getItemId()) {
            case R.id.btn_news: {
                i = new Intent(context, News.class);
                break;
            }
            case R.id.btn_videos: {
                i = new Intent(context, Videos.class);
                break;
            }
            case R.id.btn_clubs: {
                i = new Intent(context, Clubs.class);
                break;
            }
            case R.id.btn_myteam: {
                i = new Intent(context, MyTeam.class);
                // Marks the intent with KEY_MYTEAM set to true; the other entries carry no extras.
                i.putExtra(Constants.KEY_MYTEAM, true);
                break;
            }
            case R.id.btn_favorites: {
                i = new Intent(context, Favorites.class);
                break;
            }
            case R.id.btn_fluittoolkit: {
                i = new Intent(context, FluitToolkit.class);
                break;
            }
            case R.id.btn_rules: {
                i = new Intent(context, RulesMenu.class);
                break;
            }
            case R.id.btn_companycompetition: {
                i = new Intent(context, CompanyDistricts.class);
                break;
            }
            case R.id.btn_about: {
                i = new Intent(context, About.class);
                break;
            }
        }
        return i;
    }

    public void startLiveScore() {
        // Starts LiveScoreEvents from this activity's context, with no extras.
        Intent i = new Intent(this, LiveScoreEvents.class);
        startActivity(i);
    }
}
