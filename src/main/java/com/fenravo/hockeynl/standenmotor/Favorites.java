/*
 * Lists the teams saved as favourites in the local database and opens MyTeam for the one tapped.
 * onCreate opens the database, wraps the favourites cursor in FavoritesSimpleCursorAdapter and
 * then closes the helper; onDestroy closes the cursor by detaching it. The adapter decorates each
 * team name with suffixes drawn from the same row's columns, and the click handler copies seven
 * columns of the tapped row into the MyTeam intent. Nothing is downloaded, so the refresh button
 * is hidden.
 */
package com.fenravo.hockeynl.standenmotor;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.fenravo.hockeynl.BaseListActivity;
import com.fenravo.hockeynl.Constants;
import com.fenravo.hockeynl.MADSInterface;
import com.fenravo.hockeynl.R;
import com.fenravo.hockeynl.utils.DatabaseHelper;

import java.io.IOException;

public class Favorites extends BaseListActivity implements MADSInterface, View.OnClickListener {
	private DatabaseHelper dbHelper;

	static private	String[] 	FROM	= { "team_name" };
	static private	int[]		TO		= { R.id.teams };	
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    tracker.start("UA-00000000-0",Constants.GOOGLE_DISPATCH_INTERVAL,this);

		setContentView(R.layout.standenmotor_favorites);
		dbHelper = new DatabaseHelper(this);
		try {
			dbHelper.createDataBase();
		} catch (IOException ioe) {
			throw new Error("Unable to create database");
		}
		try {
			dbHelper.openDataBase();
		} catch (SQLException sqle) {
			throw sqle;
		}
		
		//Event schedule first
		tracker.trackEvent("Favorites", "", null, -1);
		tracker.trackPageView("/Favorites");

		// Mads initialisation
		initMads("Favorites", this, "YOUR_MADS_APP_SECRET", "YOUR_MADS_ZONE_ID", this);
		
		// The cursor goes to the list adapter, which holds it until onDestroy releases it.
		Cursor teams	= dbHelper.getFavorites();
		showFavorites(teams);
		dbHelper.close();
		
		// update default header
		final TextView textview = (TextView) findViewById(R.id.header_title);
        textview.setText("Favorieten");

        final ImageButton btnRefresh = (ImageButton) findViewById(R.id.btn_refresh);
        btnRefresh.setVisibility(View.GONE);      

        final Button btnlivescorebord = (Button) findViewById(R.id.btn_livescorebord);
        btnlivescorebord.setVisibility(View.GONE);
	}
	
	/**
	 * getListAdapter returns the adapter set by showFavorites in onCreate; changeCursor(null)
	 * closes its cursor.
	 */
	protected void onDestroy() {
		((SimpleCursorAdapter) getListAdapter()).changeCursor(null);
		super.onDestroy();
	}
	
	public void setAdvertisement(ImageButton ad) {}
		
	public void onClick(View v) {}
	
	private void showFavorites(Cursor cursor) {
		SimpleCursorAdapter adapter = new FavoritesSimpleCursorAdapter(this, R.layout.single_title_row, cursor, FROM, TO);
		setListAdapter(adapter);
	}
	
	/*
	 * Define ListActivity onItemClick
	 */
	protected void onListItemClick(ListView l, View v, int position, long id) {
	    super.onListItemClick(l, v, position, id);
	    
		// The item at a position is the adapter's cursor moved to that row, so each getColumnIndex
		// and getString pair reads the tapped favourite.
		Cursor _cursor = (Cursor)l.getItemAtPosition(position);

			int columnIndex;
        	String clubname, age_id, sex_id, kind_id, club_id, team_id, comp_id;
        	
            columnIndex = _cursor.getColumnIndex("team_name");
            clubname = _cursor.getString(columnIndex);
            
            columnIndex = _cursor.getColumnIndex("age_id");
            age_id = _cursor.getString(columnIndex);

            columnIndex = _cursor.getColumnIndex("sex_id");
            sex_id = _cursor.getString(columnIndex);
            
            columnIndex = _cursor.getColumnIndex("kind_id");
            kind_id = _cursor.getString(columnIndex);
            
            columnIndex = _cursor.getColumnIndex("club_id");
            club_id = _cursor.getString(columnIndex);
            
            columnIndex = _cursor.getColumnIndex("team_id");
            team_id = _cursor.getString(columnIndex);
            
            columnIndex = _cursor.getColumnIndex("comp_id");
            comp_id = _cursor.getString(columnIndex);
            
	        // Unlike the Companies screen, club, team, age, sex, kind and comp all come from the
	        // stored row; name and group are sent empty.
	        Intent i = new Intent(this, MyTeam.class);
	        i.putExtra("clubname", clubname);
	        i.putExtra("clubid", club_id);
	        i.putExtra("identifier", team_id);
	        i.putExtra("name", "");
	        i.putExtra("group", "");
	        i.putExtra("age", age_id);
	        i.putExtra("sex", sex_id);
	        i.putExtra("kind", kind_id);
	        i.putExtra("comp", comp_id);
	        startActivity(i);
	}

	// Appends suffixes such as (mw), (zaal), (H) or (D) to team names when needed
	class FavoritesSimpleCursorAdapter extends SimpleCursorAdapter {
		/**
		 * The cursor given at construction; the adapter moves this same cursor to each row before
		 * calling bindView, so it reads the row being bound.
		 */
		private Cursor _cursor;
		
	    public FavoritesSimpleCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
			super(context, layout, c, from, to);
			_cursor = c;
		}
		
		/**
		 * kind_id "4" takes " (mw)" and wins over comp_id "ZAAL"; the veteranen test then runs
		 * case-insensitively on the already suffixed name. Example: "Veteranen 1" with kind "1",
		 * comp "ZAAL" and sex "2" becomes "Veteranen 1 (zaal) (D)"; a sex_id other than "1" or "2"
		 * adds nothing.
		 */
		public void bindView(View view, Context context, Cursor cursor) {
			TextView _name = (TextView)view.findViewById(R.id.name);
			String _team_name	= _cursor.getString(_cursor.getColumnIndex("team_name"));
			String _kind_id		= _cursor.getString(_cursor.getColumnIndex("kind_id"));
			String _comp_id		= _cursor.getString(_cursor.getColumnIndex("comp_id"));
			
			if(_kind_id.equals("4")) {
				_team_name += " (mw)";
			}
			else if(_comp_id.equals("ZAAL")) {
				_team_name += " (zaal)";
			}
			
			if(_team_name.toLowerCase().contains("veteranen")) {
				String _sex_id		= _cursor.getString(_cursor.getColumnIndex("sex_id"));

				if(_sex_id.equals("1")) {
					_team_name += " (H)";										// Heren
				}
				else if(_sex_id.equals("2")) {
					_team_name += " (D)";										// Dames
				}
			}
			_name.setText(_team_name);

			// super.bindView then applies the FROM and TO mapping, putting team_name into
			// R.id.teams; R.id.name keeps the decorated text set above.
			super.bindView(view, context, cursor);
		}
	}
}
