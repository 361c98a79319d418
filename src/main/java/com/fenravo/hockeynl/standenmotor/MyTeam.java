package com.fenravo.hockeynl.standenmotor;

import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.fenravo.hockeynl.BaseMenuListActivity;
import com.fenravo.hockeynl.Constants;
import com.fenravo.hockeynl.R;
import com.fenravo.hockeynl.utils.DatabaseHelper;

import java.io.IOException;

/**
 * 
 * toont programma, uitslagen en standen van een team, elk in een eigen tab (ListController)
 *
 * The team comes from the extras (Teams, Companies, Favorites), or, when opened from the menu with
 * Constants.KEY_MYTEAM, from the own team stored in Constants.SETTINGS_FILE.
 */
public class MyTeam extends TabActivity implements View.OnClickListener {

	public static final String TAG = "MyTeam";

	/**
	 * Extras and values read by ListController; its keys are literals, so they must stay in step.
	 */
	public static final String EXTRA_TYPE = "TYPE";
	public static final String EXTRA_MYTEAM = "MYTEAM";
	public static final String TYPE_SCHEDULE = "schedule";
	public static final String TYPE_RESULTS = "results";
	public static final String TYPE_RANKINGS = "rankings";

	private String identifier;
	private String clubid;
	private String clubname;
	private String name;
	private String group;
	private String age;
	private String sex;
	private String kind;
	private String comp;
	private boolean myteam;

	/**
	 * Club and team name; shown in the header and stored as team_name of a favourite, which
	 * Favorites hands back as "clubname" with an empty "name".
	 */
	private String title;

	private TabHost tabHost;
	private Button btn_favorites;
	private Button btn_myteam;
	private ImageButton btn_refresh;

	GoogleAnalyticsTracker tracker;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		tracker = GoogleAnalyticsTracker.getInstance();
		tracker.start("UA-00000000-0", Constants.GOOGLE_DISPATCH_INTERVAL, this);

		// The tab activities look up the header's progressbar and refresh button in this layout,
		// so it is set before any tab is added.
		setContentView(R.layout.standenmotor_myteam);

		// The launching intent survives recreation, so the team is always read from it again.
		Bundle extras = getIntent().getExtras();
		if (extras == null) {
			extras = new Bundle();
		}
		// Missing extra means a team passed in the extras.
		myteam = extras.getBoolean(Constants.KEY_MYTEAM, false);

		if (myteam) {
			// Own team: the same keys ListController reads when MYTEAM is set
			SharedPreferences settings = getSharedPreferences(Constants.SETTINGS_FILE, MODE_PRIVATE);
			identifier = settings.getString(Constants.KEY_IDENTIFIER, "");
			clubid = settings.getString(Constants.KEY_CLUBID, "");
			clubname = settings.getString(Constants.KEY_CLUBNAME, "");
			name = settings.getString(Constants.KEY_NAME, "");
			age = settings.getString(Constants.KEY_AGE, "");
			sex = settings.getString(Constants.KEY_SEX, "");
			kind = settings.getString(Constants.KEY_KIND, "");
			comp = settings.getString(Constants.KEY_COMP, "");
			// The settings hold no group, because saveMyTeam stores none, so the tabs get "".
			group = "";
		}
		else {
			// Missing values become "", so they can be stored and compared safely. Teams passes
			// a null "comp" for field hockey.
			identifier = valueOf(extras, Constants.KEY_IDENTIFIER);
			clubid = valueOf(extras, Constants.KEY_CLUBID);
			clubname = valueOf(extras, Constants.KEY_CLUBNAME);
			name = valueOf(extras, Constants.KEY_NAME);
			group = valueOf(extras, Constants.KEY_GROUP);
			age = valueOf(extras, Constants.KEY_AGE);
			sex = valueOf(extras, Constants.KEY_SEX);
			kind = valueOf(extras, Constants.KEY_KIND);
			comp = valueOf(extras, Constants.KEY_COMP);
		}

		// Companies pass no club name and Favorites no team name, so the title is trimmed
		title = (clubname + " " + name).trim();

		tracker.trackPageView("/MyTeam/" + title);

		// Header
		TextView titleHeader = (TextView)findViewById(R.id.header_title);
		// An empty title happens when no own team has been chosen yet.
		if (title.length() != 0) {
			titleHeader.setText(title);
		}
		else {
			titleHeader.setText("Mijn team");
		}

		Button btn_livescorebord = (Button)findViewById(R.id.btn_livescorebord);
		// The live score board is never offered on this screen.
		btn_livescorebord.setVisibility(Button.GONE);

		btn_favorites = (Button)findViewById(R.id.addtofavorites_button);
		btn_favorites.setOnClickListener(this);

		btn_myteam = (Button)findViewById(R.id.addmyteam_button);
		btn_myteam.setOnClickListener(this);

		// ListController shows it after each download; a tap reloads the tab on screen
		btn_refresh = (ImageButton)findViewById(R.id.btn_refresh);
		btn_refresh.setOnClickListener(this);

		// Without a team (no own team chosen yet) there is nothing to store; ListController shows
		// the error_myteam toast in that case.
		if (identifier.length() == 0 && clubid.length() == 0) {
			btn_favorites.setVisibility(Button.GONE);
			btn_myteam.setVisibility(Button.GONE);
		}
		else {
			DatabaseHelper dbHelper = openDatabase();
			// A field team's comp is "" here, which matches the "" stored by insertFavorite, so
			// favourites are keyed on identifier plus comp as given.
			boolean favorite = dbHelper.isFavorite(identifier, comp);
			// The database is opened just for this check and closed again; nothing keeps it open
			// between taps.
			dbHelper.close();
			updateFavoritesButton(favorite);
		}

		// Tabs
		tabHost = getTabHost();
		addTabs();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return true;
	}

	/**
	 * Also reached from the tabs: ListController passes every item it does not handle to its
	 * parent.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// menuResponse gives null for items it does not handle; those go to the default handling.
		Intent i = BaseMenuListActivity.menuResponse(this, item);
		if (i != null) {
			startActivity(i);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void onClick(View v) {
		// Views compare by identity, so this tells the three header buttons apart.
		if (v.equals(btn_favorites)) {
			toggleFavorite();
		}
		else if (v.equals(btn_myteam)) {
			saveMyTeam();
		}
		else if (v.equals(btn_refresh)) {
			((ListController)getCurrentActivity()).refresh();
		}
	}

	/**
	 * Adds the three tabs in the order programma, uitslagen, standen; the tab tag is the TYPE.
	 */
	private void addTabs() {
		addTab(TYPE_SCHEDULE, R.string.schedule_label);
		addTab(TYPE_RESULTS, R.string.results_label);
		addTab(TYPE_RANKINGS, R.string.rankings_label);
	}

	private void addTab(String type, int labelId) {
		// Every tab gets its own intent, so each ListController has its own copy of the team.
		Intent intent = new Intent(this, ListController.class);
		intent.putExtra(Constants.KEY_CLUBNAME, clubname);
		intent.putExtra(Constants.KEY_CLUBID, clubid);
		intent.putExtra(Constants.KEY_IDENTIFIER, identifier);
		intent.putExtra(Constants.KEY_NAME, name);
		intent.putExtra(Constants.KEY_GROUP, group);
		intent.putExtra(Constants.KEY_AGE, age);
		intent.putExtra(Constants.KEY_SEX, sex);
		intent.putExtra(Constants.KEY_KIND, kind);
		intent.putExtra(Constants.KEY_COMP, comp);
		intent.putExtra(EXTRA_TYPE, type);
		// With MYTEAM set, ListController reads the team from the settings file itself
		intent.putExtra(EXTRA_MYTEAM, myteam);

		// The tag is the TYPE, so a tab can be found again by its content type.
		TabHost.TabSpec spec = tabHost.newTabSpec(type)
				.setIndicator(getString(labelId))
				.setContent(intent);
		tabHost.addTab(spec);
	}

	/**
	 * Adds the team to the favourites, or removes it when it is one already. The label follows
	 * what the database holds afterwards.
	 */
	private void toggleFavorite() {
		DatabaseHelper dbHelper = openDatabase();
		// The state is re-read after the change, so if insert returns -1 the button stays on
		// "add".
		if (dbHelper.isFavorite(identifier, comp)) {
			dbHelper.deleteFavorite(identifier, comp);
		}
		else {
			// team_name gets the combined title; Favorites hands it back as clubname, so reopening
			// shows the same header.
			dbHelper.insertFavorite(title, age, sex, kind, clubid, identifier, comp);
		}
		boolean favorite = dbHelper.isFavorite(identifier, comp);
		dbHelper.close();

		updateFavoritesButton(favorite);
	}

	private void updateFavoritesButton(boolean favorite) {
		if (favorite) {
			btn_favorites.setText(R.string.delfromfavorites_label);
		}
		else {
			btn_favorites.setText(R.string.addtofavorites_label);
		}
	}

	/**
	 * Stores this team as the own team, under the keys ListController reads with MYTEAM set.
	 */
	private void saveMyTeam() {
		SharedPreferences settings = getSharedPreferences(Constants.SETTINGS_FILE, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(Constants.KEY_IDENTIFIER, identifier);
		editor.putString(Constants.KEY_CLUBID, clubid);
		editor.putString(Constants.KEY_CLUBNAME, clubname);
		editor.putString(Constants.KEY_NAME, name);
		editor.putString(Constants.KEY_AGE, age);
		editor.putString(Constants.KEY_SEX, sex);
		editor.putString(Constants.KEY_KIND, kind);
		editor.putString(Constants.KEY_COMP, comp);
		// commit writes synchronously, so the own team is stored before the toast appears.
		editor.commit();

		Toast.makeText(this, R.string.success_myteam, Toast.LENGTH_LONG).show();
	}

	private DatabaseHelper openDatabase() {
		DatabaseHelper dbHelper = new DatabaseHelper(this);
		try {
			// Any IOException becomes an Error, which ordinary Exception handlers in callers do
			// not catch.
			dbHelper.createDataBase();
		} catch (IOException ioe) {
			throw new Error("Unable to create database");
		}
		dbHelper.openDataBase();
		return dbHelper;
	}

	private static String valueOf(Bundle extras, String key) {
		// getString gives null for a missing key; this turns that into "".
		String value = extras.getString(key);
		if (value == null) {
			value = "";
		}
		return value;
	}
}
