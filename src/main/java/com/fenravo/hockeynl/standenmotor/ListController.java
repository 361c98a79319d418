/*
 * Downloads and shows the match schedule, results or standings table of one hockey team as a
 * sectioned list, and can copy schedule matches into a Google calendar. onCreate chooses the team
 * from the saved state, the launching intent or, in MyTeam mode, the settings file, and builds the
 * download path from TYPE and those fields. The download runs on a single-thread executor, and its
 * outcome is posted back to the UI thread through a Handler. setFile turns the JSON into Teams
 * rows kept in teamList, which every section adapter reads by offset. Calendar use goes through
 * the Play services check, the account picker and authorization, with onActivityResult resuming
 * each step, and ends in a calendar picker.
 */
package com.fenravo.hockeynl.standenmotor;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.DateTime;
import com.google.api.services.calendar.Calendar;
import com.google.api.services.calendar.CalendarScopes;
import com.google.api.services.calendar.model.EventDateTime;
import com.fenravo.hockeynl.BaseListActivity;
import com.fenravo.hockeynl.Constants;
import com.fenravo.hockeynl.DownloadFile;
import com.fenravo.hockeynl.DownloadListInterface;
import com.fenravo.hockeynl.R;
import com.fenravo.hockeynl.standenmotor.calender.AsyncBatchInsertEvent;
import com.fenravo.hockeynl.standenmotor.calender.AsyncInsertEvent;
import com.fenravo.hockeynl.standenmotor.calender.AsyncLoadCalendars;
import com.fenravo.hockeynl.standenmotor.calender.CalendarInfo;
import com.fenravo.hockeynl.standenmotor.calender.CalendarModel;
import com.fenravo.hockeynl.standenmotor.calender.Utils;
import com.fenravo.hockeynl.widgets.SeparatedListAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The DownloadFile worker built in initThreading receives this activity, which offers setFile and
 * errorDownload to take the outcome of the download.
 */
public class ListController extends BaseListActivity implements DownloadListInterface  {

	public static final String LOGTAG = "ListController";

	/**
	 * Team identifier; it is a segment of the download path and is matched against team columns to
	 * highlight the team's own rows.
	 */
	private String identifier;
	private String clubid;
	private String clubname;
	private String name;
	private String age;
	private String sex;
	private String kind;
	private String comp;
	private String TYPE;
	/**
	 * When true, the team fields from the bundle are replaced by the team stored in the settings
	 * file.
	 */
	private boolean MYTEAM;
	/**
	 * Relative path handed to DownloadFile, for example "schedule/" + identifier + "/" + clubid +
	 * "/" + sex + "/" + age + "/" + kind + "/1".
	 */
	private String downloadUrl;

	/**
	 * The refresh button and progress bar belong to the parent activity's layout, and this list
	 * shows or hides them.
	 */
	private ImageButton btn_refresh;
	private ProgressBar loader;

	/**
	 * Row layout for the current TYPE, inflated by ScheduleSimpleArrayAdapter.
	 */
	private int m_LayoutType;
	/**
	 * Every row of every section, in parse order. Section adapters index into it by their start
	 * offset, and the batch calendar insert receives the whole list.
	 */
	private ArrayList<Teams> teamList = new ArrayList<Teams>();
	/**
	 * Stays null when no download is made (youngest competition results or standings); refresh and
	 * onCreateOptionsMenu check for that.
	 */
	private SeparatedListAdapter sAdapter;
	private ListView list;

	/**
	 * Created in onCreate on the UI thread, so runnables posted here update views on that thread.
	 */
	private Handler guiThread;
	/**
	 * A single thread, so downloads run one at a time; it is shut down in onDestroy.
	 */
	private ExecutorService downloadThread;
	private Runnable updateTask;
	/**
	 * The last submitted download, cancelled before a new one is submitted.
	 */
	private Future<?> downloadPending;

	/**
	 * Kept so updateCalendar can toggle the calendar item once the menu exists; it is null before
	 * onCreateOptionsMenu.
	 */
	private Menu mMenu;

	// Dialog for choosing the target calendar
	private Dialog calenderChooser;

	/** Global instance of the HTTP transport. */
	final HttpTransport transport = AndroidHttp.newCompatibleTransport();

	private static final boolean USE_CALENDAR = true;

	/** Global instance of the JSON factory. */
	final JsonFactory jsonFactory = new GsonFactory();

	/** Global instance of the Calendar */
	public Calendar clientCalender;

	/** Global instance of the Model */
	public CalendarModel model = new CalendarModel();

	/**
	 * The event for one match, built when a schedule row is tapped and inserted once a calendar is
	 * picked in single mode.
	 */
	private com.google.api.services.calendar.model.Event event;

	public int numAsyncTasks;

	/**
	 * Is calendar batch insert performed (true) or single insert (false)
	 */
	private boolean mCurrentRequestForBatch = false;

	/**
	 * Key, in this activity's private preferences, of the chosen Google account.
	 */
	private static final String PREF_ACCOUNT_NAME = "accountName";

	/**
	 * OAuth2 credential limited to the Calendar scope; whether it has an account name decides if
	 * the account picker is shown.
	 */
	GoogleAccountCredential credential;

	/**
	 * Request codes that let onActivityResult tell the Play services, authorization and account
	 * picker results apart.
	 */
	public static final int REQUEST_GOOGLE_PLAY_SERVICES = 0;
	public static final int REQUEST_AUTHORIZATION = 1;
	public static final int REQUEST_ACCOUNT_PICKER = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Call the superclass method first
		super.onCreate(savedInstanceState);
		tracker.start("UA-00000000-0", Constants.GOOGLE_DISPATCH_INTERVAL, this); // GA tracker

		// Register authentication and create client calendar
		registerAccount();

		setContentView(R.layout.standenmotor_schedule);

		// A saved state takes precedence over the intent extras, so a recreated activity keeps the
		// team it was showing.
		if (null != savedInstanceState) {
			identifier = savedInstanceState.getString("identifier");
			clubid = savedInstanceState.getString("clubid");
			clubname = savedInstanceState.getString("clubname");
			name = savedInstanceState.getString("name");
			age = savedInstanceState.getString("age");
			sex = savedInstanceState.getString("sex");
			kind = savedInstanceState.getString("kind");
			comp = savedInstanceState.getString("comp");
			TYPE = savedInstanceState.getString("TYPE");
			MYTEAM = savedInstanceState.getBoolean("MYTEAM");
		} else {
			Bundle extras = getIntent().getExtras();
			identifier = extras.getString("identifier");
			clubid = extras.getString("clubid");
			clubname = extras.getString("clubname");
			name = extras.getString("name");
			age = extras.getString("age");
			sex = extras.getString("sex");
			kind = extras.getString("kind");
			comp = extras.getString("comp");
			TYPE = extras.getString("TYPE");
			MYTEAM = extras.getBoolean("MYTEAM");
		}

		// Only the team fields are replaced, with empty strings for missing keys; TYPE and MYTEAM
		// keep their bundle values.
		if (MYTEAM) {
			// Settings file
			SharedPreferences settings = getSharedPreferences(Constants.SETTINGS_FILE,
					MODE_PRIVATE);
			identifier = settings.getString("identifier", "");
			clubid = settings.getString("clubid", "");
			clubname = settings.getString("clubname", "");
			name = settings.getString("name", "");
			age = settings.getString("age", "");
			sex = settings.getString("sex", "");
			kind = settings.getString("kind", "");
			comp = settings.getString("comp", "");
			// Toast if no myTeam has been selected
			if (identifier.compareTo("") == 0 && clubid.compareTo("") == 0) {
				// The toast appears only when both identifier and clubid are empty; the download
				// still goes ahead with those empty path segments.
				Toast.makeText(getBaseContext(), R.string.error_myteam,
						Toast.LENGTH_LONG).show();
			}
		}

		// Refresh button
		loader = (ProgressBar) getParent().findViewById(R.id.progressbar);
		// Hidden until updateList shows it again when the download finishes or fails.
		btn_refresh = (ImageButton) getParent().findViewById(R.id.btn_refresh);
		btn_refresh.setVisibility(View.GONE);

		// Define download url and sections
		downloadUrl = "";
		// Schedule
		if (TYPE.compareTo("schedule") == 0) {
			// Each TYPE sets the title, the row layout and the first path segment; standings are
			// fetched from "standings/".
			setTitle("Programma");
			m_LayoutType = R.layout.standenmotor_item_schedule;
			downloadUrl = "schedule/";
		}
		// Results
		else if (TYPE.compareTo("results") == 0) {
			setTitle("Uitslagen");
			m_LayoutType = R.layout.standenmotor_item_results;
			downloadUrl = "results/";
		}
		// Rankings
		else if (TYPE.compareTo("rankings") == 0) {
			setTitle("Standen");
			m_LayoutType = R.layout.standenmotor_item_rankings;
			downloadUrl = "standings/";
		}

		// No results or rankings for the youngest competition
		if ((TYPE.compareTo("results") == 0 || TYPE.compareTo("rankings") == 0)
				&& kind.compareTo("YOUNGEST_COMPETITION") == 0) {
			// For results or standings of the youngest competition nothing is downloaded, so
			// sAdapter, list, guiThread and downloadThread stay null and only this empty text is
			// shown.
			TextView emptyText = (TextView) findViewById(android.R.id.empty);
			emptyText
					.setText("Bij de Jongste Jeugd worden geen uitslagen en standen doorgegeven. Het spelplezier wordt van groter belang geacht dan het competitie-element.");

		} else {
			// Add parameter and compose url
			downloadUrl += identifier + "/" + clubid + "/" + sex + "/" + age
					+ "/" + kind + "/1";

			// Sectionedadapter
			sAdapter = new SeparatedListAdapter(this, R.layout.section_header);
			list = getListView();

			guiThread = new Handler();
			downloadThread = Executors.newSingleThreadExecutor();

			// Starts the first download.
			initThreading();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_myteam_programma, menu);
		mMenu = menu;
		// The calendar item is enabled only for a schedule whose adapter already has rows;
		// updateList enables it again once the data arrives.
		updateCalendar(TYPE.compareTo("schedule") == 0 && sAdapter != null
				&& !sAdapter.isEmpty());

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retval = true;
		switch (item.getItemId()) {
		case R.id.btn_add_to_calender:
			// The menu item starts the batch flow, which inserts every match in teamList.
			haveGooglePlayServices(true); // true indicates batch
			Log.d(LOGTAG, "btn_add_to_calendar pressed");
			break;
		default:
			// Any other item is handled by the parent activity.
			retval = getParent().onOptionsItemSelected(item);
		}
		return retval;
	}

	@Override
	protected void onDestroy() {
		if (null != downloadThread) {
			// Interrupts a download that is still running.
			downloadThread.shutdownNow();
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each branch resumes the calendar flow, with mCurrentRequestForBatch still holding the
		// mode that haveGooglePlayServices recorded.
		switch (requestCode) {
		case REQUEST_GOOGLE_PLAY_SERVICES:
			if (resultCode == Activity.RESULT_OK) {
				haveGooglePlayServices(mCurrentRequestForBatch);
			} else {
				// Checks again, which shows the error dialog again while the problem is
				// user-recoverable.
				checkGooglePlayServicesAvailable();
			}
			break;
		case REQUEST_AUTHORIZATION:
			if (resultCode == Activity.RESULT_OK) {
				// Authorization granted, so loading the calendars is retried.
				AsyncLoadCalendars.run(this, mCurrentRequestForBatch);
			} else {
				// Authorization refused, so the user is offered another account.
				chooseAccount();
			}
			break;
		case REQUEST_ACCOUNT_PICKER:
			// The chosen account is saved so registerAccount restores it on the next start, and
			// then the calendars are loaded.
			if (resultCode == Activity.RESULT_OK && data != null
					&& data.getExtras() != null) {
				String accountName = data.getExtras().getString(
						AccountManager.KEY_ACCOUNT_NAME);
				if (accountName != null) {
					credential.setSelectedAccountName(accountName);
					SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					editor.putString(PREF_ACCOUNT_NAME, accountName);
					editor.commit();
					AsyncLoadCalendars.run(this, mCurrentRequestForBatch);
				}
			}
			break;
		}
	}

	/**
	 * Downloads the list again from an empty start, as on first load; MyTeam calls it when its
	 * header's refresh button is tapped. A tab without a download (youngest competition) has
	 * nothing to refresh.
	 */
	public void refresh() {
		if (null != sAdapter) {
			// The adapter is detached before clearing. teamList must be emptied too, because the
			// new sections take their offsets from index zero.
			list.setAdapter(null);
			teamList.clear();
			sAdapter.clear();
			initThreading();
		}
	}

	/**
	 * Shows the loader, hides the refresh button and posts to the UI thread a task that cancels
	 * any pending download and submits a new DownloadFile worker for downloadUrl.
	 */
	private void initThreading() {
		loader.setVisibility(View.VISIBLE);
		btn_refresh.setVisibility(View.GONE);

		updateTask = new Runnable() {
			public void run() {
				if (downloadPending != null) {
					downloadPending.cancel(true);
				}

				try {
					DownloadFile worker = new DownloadFile(ListController.this,
							downloadUrl, getApplicationContext(), false, "json");
					// Submission fails once the executor has been shut down in onDestroy; nothing
					// is then submitted and the loader stays visible.
					downloadPending = downloadThread.submit(worker);
				} catch (RejectedExecutionException e) {
					// ignore
				}
			}
		};

		guiThread.removeCallbacks(updateTask);
		guiThread.post(updateTask);
	}

	/**
	 * A failed download ends like an empty reply: updateList("") hides the loader, shows the
	 * refresh button and disables the calendar item, and leaves the list without an adapter.
	 */
	public void errorDownload(String err) {
		guiThread.post(new Runnable() {
			public void run() {
				updateList("");
			}
		});
	}

	public void setXMLFile(String f) {
		// Nothing
	}

	/**
	 * Parses the reply. sort_order lists the section keys in display order; keys "sort_order" and
	 * "info" are skipped. For schedule and results, each section object maps match ids to match
	 * objects, and each match becomes one Teams row. For standings, each section object is itself
	 * one team row. Example: sections "Week 1" with 3 matches and "Week 2" with 2 get offsets 0
	 * and 3 in teamList.
	 */
	public void setFile(String f) {
		try {
			JSONObject json = new JSONObject(f);

			// Get sort_order, to put in right order
			JSONArray names = json.optJSONArray("sort_order");

			// Without a sort_order array the loop makes no rows, and updateList then sets no
			// adapter.
			int size = 0;
			if (null != names) {
				size = names.length();
			}
			int rowcounter = 0;
			for (int index = 0; index < size; ++index) {
				String name = names.getString(index);

				// Ignore sort order, and name info, as we put it in seperate
				// section and blocks
				if (name.equals("sort_order") || name.equals("info")) {
					// Nothing
				} else {
					// Objects
					JSONObject elements = (JSONObject) json.get(name);
					// toJSONArray reads the values in the order of ids, so items[i] is the match
					// whose id is ids[i].
					JSONArray ids = elements.names();
					JSONArray items = elements.toJSONArray(ids);

					ArrayList<Teams> teamSub = new ArrayList<Teams>();

					// Rankings
					if (TYPE.compareTo("rankings") == 0) {
						// The sort_order key is kept as props[10], which the standings row shows
						// as the position.
						final String props[] = { elements.getString("team"),
								elements.getString("team_name"),
								elements.getString("matches_played"),
								elements.getString("matches_won"),
								elements.getString("matches_equal"),
								elements.getString("matches_lost"),
								elements.getString("goals_adv"),
								elements.getString("goals_dis"),
								elements.getString("pim"),
								elements.getString("points"), name };

						Teams t = new Teams();
						t.setProperties(props);
						teamList.add(t);
						teamSub.add(t);
					}
					// Schedule and results
					else {
						// One row for each match in the section.
						for (int id = 0; id < ids.length(); ++id) {
							// Get properties
							JSONObject teams = (JSONObject) items.get(id);

							// Properties
							String props[] = new String[13];

							// Get properties
							if (TYPE.compareTo("schedule") == 0) {
								// Schedule rows use 13 slots; props[10] is the match id, shown as
								// "nr:".
								props[0] = teams.getString("date");
								props[1] = teams.getString("time");
								props[2] = teams.getString("team1");
								props[3] = teams.getString("team2");
								props[4] = teams.getString("team1_desc");
								props[5] = teams.getString("team2_desc");
								props[6] = teams.getString("notes");
								props[7] = teams.getString("field");
								props[8] = teams.getString("field_type");
								props[9] = teams.getString("arb");
								props[10] = ids.getString(id);
								props[11] = teams.getString("fac_name");
								props[12] = teams.getString("fac_city");
							} else if (TYPE.compareTo("results") == 0) {
								// Results fill only slots 0 to 6, which are all the results row
								// reads; the rest stay null.
								props[0] = teams.getString("date");
								props[1] = teams.getString("score");
								props[2] = teams.getString("team1");
								props[3] = teams.getString("team2");
								props[4] = teams.getString("team1_desc");
								props[5] = teams.getString("team2_desc");
								props[6] = ids.getString(id);
							}
							Teams t = new Teams();
							t.setProperties(props);
							teamList.add(t);
							teamSub.add(t);
						}
					}

					// Add section
					if (TYPE.compareTo("rankings") != 0) {
						// The section adapter is sized by teamSub but draws from teamList starting
						// at rowcounter, the index of this section's first row.
						sAdapter.addSection(
								name,
								new ScheduleSimpleArrayAdapter(this,
										m_LayoutType, teamSub, rowcounter));
						// Advances the offset past this section, for example from 0 to 3 after a
						// section of 3 matches.
						rowcounter = rowcounter + ids.length();
					}
				}
			}

			// Create ranking section
			if (TYPE.compareTo("rankings") == 0) {
				// Standings get one section over all of teamList; with poule "A" and class "H1"
				// the header reads "Standen | Poule A - H1".
				JSONObject data = json.optJSONObject("info");
				String cl = data.optString("class");
				String po = data.optString("poule");
				String typ = po + " - " + cl;
				sAdapter.addSection("Standen | Poule " + typ,
						new ScheduleSimpleArrayAdapter(this, m_LayoutType,
								teamList, 0));
			}
		} catch (JSONException e) {
			// A parse error is shown like a failed download, but rows and sections added before
			// the failing key remain in teamList and sAdapter.
			guiSetFile("");
			return;
		}

		guiSetFile(f);
	}

	private void guiSetFile(final String f) {
		guiThread.post(new Runnable() {
			public void run() {
				updateList(f);
			}
		});
	}

	/**
	 * Runs on the UI thread. An empty f means failure, and only the loader, refresh button and
	 * calendar item are updated.
	 */
	private void updateList(String f) {
		// Stop loader
		loader.setVisibility(View.GONE);
		// Start refresh button
		btn_refresh.setVisibility(View.VISIBLE);

		// Update calendar button
		updateCalendar(false);

		if (0 != f.length()) {
			// The adapter is set only when at least one section was added, so an empty reply
			// leaves the list on its empty view.
			if (null != sAdapter && sAdapter.sections.size() > 0) {
				list.setAdapter(sAdapter);

				// Update calendar button, offered for the schedule only
				updateCalendar(TYPE.compareTo("schedule") == 0);
			}

			// Schedule
			if (TYPE.compareTo("schedule") == 0) {
				// Tapping a schedule row builds one calendar event from that match and starts the
				// single-insert flow.
				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {
						// sAdapter turns the position in the flat list into the Teams row behind
						// it.
						Teams t = (Teams) sAdapter.getItem(position);
						String props[] = t.getProperties();

						// Add to calender array
						event = new com.google.api.services.calendar.model.Event();
						// Summary
						event.setSummary(props[4] + " - " + props[5]);
						// Location
						event.setLocation(props[11] + ", " + props[12]);
						// Date
						event.setCreated(new DateTime(new Date(), TimeZone
								.getDefault()));
						// Start date and times
						Date start = Utils.startDate(props[0], props[1],
								LOGTAG);
						// A date and time that cannot be parsed falls back to the current moment.
						if (null == start) {
							start = new Date();
						}
						// Description for events
						String description = "";
						// A match without a time gets the note about the missing time in its
						// description.
						if (props[1].length() <= 0) {
							description += getString(R.string.calendar_event_desc_notime);
						}
						description += "\n";
						description += getString(R.string.calendar_event_desc,
								props[4], props[5]);

						// Duration for every competition type
						Date end = new Date(
								start.getTime() + Utils.duration(comp));

						DateTime startDate = new DateTime(start, TimeZone
								.getDefault());
						event.setStart(new EventDateTime()
								.setDateTime(startDate));
						DateTime endDate = new DateTime(end,
								TimeZone.getDefault());
						event.setEnd(new EventDateTime().setDateTime(endDate));

						// Description
						event.setDescription(description);

						// Continues only when Play services are usable; otherwise the check shows
						// its error dialog.
						if (checkGooglePlayServicesAvailable()) {
							haveGooglePlayServices(false);
						}
					}
				});
			}
		}
	}

	/**
	 * The item is always made visible, and enable only decides whether it can be tapped. Before
	 * the menu exists this does nothing.
	 */
	private void updateCalendar(boolean enable) {
		if (null != mMenu) {
			final MenuItem menuAddToCalendar = mMenu
					.findItem(R.id.btn_add_to_calender);
			menuAddToCalendar.setVisible(true);
			menuAddToCalendar.setEnabled(enable);
		}
	}

	public void onSaveInstanceState(Bundle outState) {
		outState.putString("identifier", identifier);
		outState.putString("clubid", clubid);
		outState.putString("clubname", clubname);
		outState.putString("name", name);
		outState.putString("age", age);
		outState.putString("sex", sex);
		outState.putString("kind", kind);
		outState.putString("comp", comp);
		outState.putString("TYPE", TYPE);
		outState.putBoolean("MYTEAM", MYTEAM);

		super.onSaveInstanceState(outState);
	}

	/**
	 * Runs after onCreate and sets the fields again from the same bundle; it starts no new
	 * download.
	 */
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		identifier = savedInstanceState.getString("identifier");
		clubname = savedInstanceState.getString("clubname");
		clubid = savedInstanceState.getString("clubid");
		name = savedInstanceState.getString("name");
		age = savedInstanceState.getString("age");
		sex = savedInstanceState.getString("sex");
		kind = savedInstanceState.getString("kind");
		comp = savedInstanceState.getString("comp");
		TYPE = savedInstanceState.getString("TYPE");
		MYTEAM = savedInstanceState.getBoolean("MYTEAM");
	}

	/**
	 * Check that Google Play services APK is installed and up to date. Will
	 * launch an error dialog for the user to update Google Play Services if
	 * possible.
	 * 
	 * @return true if Google Play Services is available and up to date.
	 */
	private boolean checkGooglePlayServicesAvailable() {
		final int connectionStatusCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(this);
		// Only user-recoverable errors return false; any other status code returns true.
		if (GooglePlayServicesUtil.isUserRecoverableError(connectionStatusCode)) {
			showGooglePlayServicesAvailabilityErrorDialog(connectionStatusCode);
			return false;
		}
		return true;
	}

	public void showGooglePlayServicesAvailabilityErrorDialog(
			final int connectionStatusCode) {
		// runOnUiThread lets a caller on any thread show the dialog.
		runOnUiThread(new Runnable() {
			public void run() {
				// The dialog reports back through onActivityResult with
				// REQUEST_GOOGLE_PLAY_SERVICES.
				Dialog dialog = GooglePlayServicesUtil.getErrorDialog(
						connectionStatusCode, ListController.this,
						REQUEST_GOOGLE_PLAY_SERVICES);
				dialog.show();
			}
		});
	}

	/**
	 * Register a WWW client (used for instance for integeting Google Calender
	 * integration
	 */
	private void registerAccount() {
		// Restores the account saved earlier, or null if there is none, in which case
		// haveGooglePlayServices opens the account picker.
		credential = GoogleAccountCredential.usingOAuth2(this,
				CalendarScopes.CALENDAR);
		SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
		credential.setSelectedAccountName(settings.getString(PREF_ACCOUNT_NAME,
				null));
		// The version name goes into the client's application name, and the string "null" stands
		// in when it cannot be read.
		String versionName = null;
		try {
			String packageName = getPackageName();
			PackageInfo info = getPackageManager().getPackageInfo(
					packageName, 0);
			versionName = info.versionName;
			if (null == versionName) {
				versionName = "null";
			}
		} catch (PackageManager.NameNotFoundException e) {
			if (null == versionName) {
				versionName = "null";
			}
		}

		clientCalender = new Calendar.Builder(transport, jsonFactory,
				credential).setApplicationName(
				"Sample Standings/" + versionName).build();
	}

	private void haveGooglePlayServices(boolean batch) {
		// The mode is kept in a field because the account picker and authorization steps come back
		// through onActivityResult, which passes it on.
		mCurrentRequestForBatch = batch;
		// check if there is already an account selected
		if (credential.getSelectedAccountName() == null) {
			// ask user to choose account
			chooseAccount();
		} else {
			// load calendars
			AsyncLoadCalendars.run(this, mCurrentRequestForBatch);
		}
	}

	private void chooseAccount() {
		startActivityForResult(credential.newChooseAccountIntent(),
				REQUEST_ACCOUNT_PICKER);
	}

	

	/**
	 * Lists the model's calendars in sorted order. Picking one inserts either every row of
	 * teamList (batch) or the event from the last tapped row, then closes the dialog, which is
	 * kept in calenderChooser so the click listener can reach it.
	 */
	public void showCalenderList(boolean isBatch) {

		AlertDialog.Builder chooseCalenderDialog = new AlertDialog.Builder(this);
		chooseCalenderDialog.setTitle("Select Agenda");
		ListView calenderView = new ListView(this);
		final CalendarInfo[] calendarArray = model.toSortedArray();
		ArrayAdapter<CalendarInfo> calendarAdapter = new ArrayAdapter<CalendarInfo>(
				this, android.R.layout.simple_list_item_1, calendarArray) {

			public View getView(int position, View convertView, ViewGroup parent) {
				TextView textView = (TextView) super.getView(position,
						convertView, parent);
				CalendarInfo info = getItem(position);
				// Shows the calendar's summary instead of the item's toString.
				textView.setText(info.summary);
				return textView;
			}
		};
		calenderView.setAdapter(calendarAdapter);
		calenderView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CalendarInfo calendarInfo = calendarArray[position];

				if (mCurrentRequestForBatch) {
					AsyncBatchInsertEvent.batchInsertEvents(ListController.this,
							calendarInfo, teamList, identifier, comp);
				} else {
					AsyncInsertEvent.insertEvent(ListController.this,
							calendarInfo, event);
				}
				calenderChooser.dismiss();
			}
		});
		chooseCalenderDialog.setView(calenderView);
		calenderChooser = chooseCalenderDialog.create();
		calenderChooser.show();
	}

	public void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	/**
	 * Gets its row count from the list it was given, but takes every row from teamList at its
	 * section offset plus the position.
	 */
	public class ScheduleSimpleArrayAdapter extends ArrayAdapter<Teams> {
		private int _section;

		public ScheduleSimpleArrayAdapter(Context context, int textViewResId,
				ArrayList<Teams> objects, int section) {
			super(context, textViewResId, objects);

			_section = section;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;

			// Only when no view is recycled is the row layout of the current TYPE inflated.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(m_LayoutType, null);
			}

			// Calculate section
			position = _section + position;

			Teams t = teamList.get(position);
			if (t != null) {

				// Properties
				String props[] = t.getProperties();
				// Hilight selected team
				boolean showselected = false;
				// The row is highlighted when identifier equals team1 or team2 of a schedule or
				// result row, or the team column of a standings row.
				if ((props[2].compareTo(identifier) == 0 || props[3]
						.compareTo(identifier) == 0)
						&& (TYPE.compareTo("schedule") == 0 || TYPE
								.compareTo("results") == 0)) {
					showselected = true;
				} else if (props[0].compareTo(identifier) == 0
						&& TYPE.compareTo("rankings") == 0) {
					showselected = true;
				}

				LinearLayout lay = (LinearLayout) v.findViewById(R.id.layoutbg);
				if (showselected) {
					lay.setBackgroundResource(R.color.bg_list_selected);
				} else {
					lay.setBackgroundResource(R.color.bg_list_unselected);
				}
				// Schedule
				if (TYPE.compareTo("schedule") == 0) {

					// First and top line
					TextView top_ = (TextView) v.findViewById(R.id.toptext);
					String top = props[4] + " - " + props[5];
					top_.setText(top);

					// middle line
					TextView bottom_ = (TextView) v
							.findViewById(R.id.bottomtext);
					String bottom = props[6] + " " + props[7] + " " + props[8]
							+ " " + props[9];
					// "Tijd:" and the time are prefixed only when the match has a time.
					if (props[1].length() != 0) {
						bottom = "Tijd: " + props[1] + " " + bottom;
					}
					bottom_.setText(bottom);

					// Right side
					TextView right_ = (TextView) v.findViewById(R.id.rightext);
					String right = "nr: " + props[10];
					right_.setText(right);

					// Third line - Accommodation
					TextView accomm_ = (TextView) v
							.findViewById(R.id.accommodationtext);
					String accomm = "Accommodatie: " + props[11] + " "
							+ props[12];
					accomm_.setText(accomm);

				}
				// Results
				else if (TYPE.compareTo("results") == 0) {
					// First and top line
					TextView top_ = (TextView) v.findViewById(R.id.toptext);
					String top = props[4] + " - " + props[5];
					top_.setText(top);

					// Right side
					TextView right_ = (TextView) v.findViewById(R.id.rightext);
					String right = props[1];
					right_.setText(right);
				}
				// Rankings
				else if (TYPE.compareTo("rankings") == 0) {
					// pos
					TextView standing = (TextView) v.findViewById(R.id.pos);
					// The position shown is the sort_order key stored in props[10].
					standing.setText(props[10]);
					standing.setTextSize(11);

					// team name
					TextView team = (TextView) v.findViewById(R.id.team_name);
					team.setText(props[1]);
					team.setTextSize(11);

					// gespeeled
					TextView playedgames = (TextView) v
							.findViewById(R.id.matches_played);
					playedgames.setText(props[2]);
					playedgames.setTextSize(11);

					// gewonnen
					TextView wongames = (TextView) v
							.findViewById(R.id.matches_won);
					wongames.setText(props[3]);
					wongames.setTextSize(11);

					// gelijkspel
					TextView drawgames = (TextView) v
							.findViewById(R.id.matches_equal);
					drawgames.setText(props[4]);
					drawgames.setTextSize(11);

					// verloren
					TextView lostgames = (TextView) v
							.findViewById(R.id.matches_lost);
					lostgames.setText(props[5]);
					lostgames.setTextSize(11);

					// voor
					TextView goalsmade = (TextView) v
							.findViewById(R.id.goals_adv);
					goalsmade.setText(props[6]);
					goalsmade.setTextSize(11);

					// tegen
					TextView goalsmissed = (TextView) v
							.findViewById(R.id.goals_dis);
					goalsmissed.setText(props[7]);
					goalsmissed.setTextSize(11);

					// str.
					TextView pim = (TextView) v.findViewById(R.id.pim);
					pim.setText(props[8]);
					pim.setTextSize(11);

					// punten
					TextView points = (TextView) v.findViewById(R.id.points);
					points.setText(props[9]);
					points.setTextSize(11);
				}
			}

			return v;
		}
	}

	/**
	 * Holds the string array of one row. The meaning of each index depends on TYPE, and
	 * setProperties keeps the array it is given.
	 */
	public class Teams {
		private String[] properties;

		public String[] getProperties() {
			return properties;
		}

		public void setProperties(String[] properties) {
			this.properties = properties;
		}
	}
}
