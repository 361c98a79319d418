/*
 * Records the cards given to one side of a game and manages timed alarms for them. Picking a card
 * button shows the card in DisplayCardActivity. On return the card is highlighted and the name
 * field is enabled; tapping the same card again or pressing Enter stores an entry in that side's
 * list of the game and in the SQLite database. Tapping a listed entry opens an edit dialog, where
 * yellow cards get a duration and an AlarmManager alarm, and horizontal swipes show or hide a
 * row's delete button. The database is opened in onCreate, closed in onStop and reopened in
 * onResume, and the alarm receiver is registered only between onResume and onPause.
 */
package com.fenravo.hockeynl.fluittoolkit;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.fenravo.hockeynl.BaseActivity;
import com.fenravo.hockeynl.Constants;
import com.fenravo.hockeynl.OnAlarmReceiver;
import com.fenravo.hockeynl.R;
import com.fenravo.hockeynl.fluittoolkit.database.DAGameRecordEntry;
import com.fenravo.hockeynl.fluittoolkit.database.FToolSQLiteHelper;
import com.fenravo.hockeynl.fluittoolkit.models.Game;
import com.fenravo.hockeynl.fluittoolkit.models.GameRecordEntry;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class GameRecordActivity extends BaseActivity implements View.OnClickListener
{
	private static final String LOGTAG = "GameRecordActivity";
	
	/**
	 * Request code for DisplayCardActivity; onActivityResult acts only on this code.
	 */
	public static final int REQUEST_DISPLAY_CARD = 1;

	/**
	 * Read from the starting intent and compared with Game.SIDE_HOME and Game.SIDE_GUEST to choose
	 * which list of the game is shown, added to and removed from.
	 */
	private int side;
	/**
	 * Game passed in by the caller; its home or guest list backs the adapter, and the game is
	 * handed back in onBackPressed.
	 */
	private Game game;

	private FToolSQLiteHelper sqliteHelper;
	/**
	 * Opened in onCreate and onResume, closed and set to null in onStop; every DAGameRecordEntry
	 * call in this class uses it.
	 */
	private SQLiteDatabase sqlitedb;
	
	private ImageView buttonGreenCard;
	private ImageView buttonYellowCard;
	private ImageView buttonRedCard;
	private EditText textInputPlayerNumberOrName;
	private TextView labelListRecordEntriesTitle;
	private ListView listRecordEntries;
	
	/**
	 * Starts at the int default 0 and is set back to 0 after each added entry; the card buttons
	 * and the Enter key compare it with the Game card constants to decide between selecting and
	 * adding.
	 */
	private int selectedCardId;
	
	private GameRecordArrayAdapter gameRecordArrayAdapter;
	private GestureDetector gestureDetector;
	/**
	 * Kept in a field so the Edit button's listener can dismiss the dialog after saving.
	 */
	private Dialog dialogEditEntry;
	
	private AlarmManager alarmManager;
	private IntentFilter intentFilter;
	/**
	 * Gets broadcasts with the CARD_ALARM_BROADCAST action while the activity is resumed; the
	 * entry_id extra picks the entry whose alarm is reported.
	 */
	private BroadcastReceiver cardAlarmReceiver = new BroadcastReceiver()
	{
		public void onReceive(Context context, Intent intent)
		{
			int entryId = intent.getExtras().getInt("entry_id");
			notifyCardAlarmGoesOff(entryId);
		}
	};

	/**
	 * Swipe limits in pixels, scaled in onCreate from density-independent values to the screen
	 * density.
	 */
	private int REL_SWIPE_MIN_DISTANCE;
	private int REL_SWIPE_MAX_OFF_PATH;
	private int REL_SWIPE_THRESHOLD_VELOCITY;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.fluittoolkit_game_record);
		
		// Opened here for the first run; after a stop, onResume opens it again.
		sqliteHelper = new FToolSQLiteHelper(this);
		sqlitedb = sqliteHelper.getWritableDatabase();
		
		alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		intentFilter = new IntentFilter();
		intentFilter.addAction("CARD_ALARM_BROADCAST");
		
		// Starts the tracker inherited from BaseActivity and logs this screen as an event and a
		// page view.
		tracker.start("UA-00000000-0", Constants.GOOGLE_DISPATCH_INTERVAL, this);
		tracker.trackEvent("Stopwatch", "Kaart", null, -1);
		tracker.trackPageView("/Stopwatch/Kaart");
		
		TextView labelHeaderTitle = (TextView) findViewById(R.id.header_title);
		labelHeaderTitle.setText("Fluit toolkit");

		// Header controls shared with other screens but not used here are hidden.
		ImageButton btnRefresh = (ImageButton) findViewById(R.id.btn_refresh);
		btnRefresh.setVisibility(View.GONE);

		Button btnLivescorebord = (Button) findViewById(R.id.btn_livescorebord);
		btnLivescorebord.setVisibility(View.GONE);
		
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Converts dp to px with rounding: at densityDpi 240 the factor is 1.5, so 120 dp gives
		// 180 px, 250 dp gives 375 px and 200 dp gives 300 px/s; at 160 the values stay unchanged.
		REL_SWIPE_MIN_DISTANCE = (int) (120.0f * dm.densityDpi / 160.0f + 0.5);
		REL_SWIPE_MAX_OFF_PATH = (int) (250.0f * dm.densityDpi / 160.0f + 0.5);
		REL_SWIPE_THRESHOLD_VELOCITY = (int) (200.0f * dm.densityDpi / 160.0f + 0.5);
		
		buttonGreenCard = (ImageView) findViewById(R.id.button_green_card);
		buttonYellowCard = (ImageView) findViewById(R.id.button_yellow_card);
		buttonRedCard = (ImageView) findViewById(R.id.button_red_card);
		textInputPlayerNumberOrName = (EditText) findViewById(R.id.text_input_player_number_or_name);
		labelListRecordEntriesTitle = (TextView) findViewById(R.id.label_list_record_entries_title);
		listRecordEntries = (ListView) findViewById(R.id.list_record_entries);
		
        buttonGreenCard.setOnClickListener(this);
        buttonYellowCard.setOnClickListener(this);
        buttonRedCard.setOnClickListener(this);
        
        // Fed from the list's touch listener below, so taps open the edit dialog and swipes toggle
        // delete buttons.
        gestureDetector = new GestureDetector(new GameRecordActivityOnGestureListener());
		
		game = getIntent().getParcelableExtra("game");
		side = getIntent().getExtras().getInt("side");

		// If side matches neither constant, the adapter gets this empty list and the title keeps
		// its layout text.
		ArrayList<GameRecordEntry> recordEntries = new ArrayList<GameRecordEntry>();
		
		if (side == Game.SIDE_HOME)
		{
			recordEntries = game.getRecordEntriesHome();
			labelListRecordEntriesTitle.setText(getString(R.string.label_given_cards, getString(R.string.label_score_home)));
		}
		else if (side == Game.SIDE_GUEST)
		{
			recordEntries = game.getRecordEntriesGuest();
			labelListRecordEntriesTitle.setText(getString(R.string.label_given_cards, getString(R.string.label_score_guest)));
		}
		
        // Enter adds an entry only once a card has been chosen; returning false lets the field
        // still handle the key itself.
        textInputPlayerNumberOrName.setOnKeyListener(new View.OnKeyListener()
        {
        	public boolean onKey(View v, int keyCode, KeyEvent event)
        	{
        		if ((event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_ENTER))
        		{
        			if (selectedCardId == Game.CARD_GREEN || selectedCardId == Game.CARD_YELLOW || selectedCardId == Game.CARD_RED)
        			{
            			tryToAddEntry();
        			}
        		}
        		return false;
        	}
        });		
        
        // The field stays disabled and takes no keyboard input until onActivityResult enables it
        // after a card has been shown.
        textInputPlayerNumberOrName.setInputType(InputType.TYPE_NULL);
        textInputPlayerNumberOrName.setEnabled(false);
        
		gameRecordArrayAdapter = new GameRecordArrayAdapter(this, R.layout.fluittoolkit_record_entry_row, recordEntries, listRecordEntries, game);
		listRecordEntries.setAdapter(gameRecordArrayAdapter);
		
        // Returns what the detector reports; both overridden gesture callbacks return false, so
        // the list still gets the touches for its own handling such as scrolling.
        listRecordEntries.setOnTouchListener(new View.OnTouchListener()
        {
        	public boolean onTouch(View v, MotionEvent event)
        	{
        		return gestureDetector.onTouchEvent(event);
        	}
        });
        
        // When the activity is started with an entry_id extra, that entry's alarm is reported at
        // once instead of waiting for a broadcast.
        if (getIntent().hasExtra("entry_id"))
        {
        	int entryId = getIntent().getExtras().getInt("entry_id");
        	notifyCardAlarmGoesOff(entryId);
        }
	}

	@Override
	public void onResume()
	{
		// onStop sets both fields to null, and after a restart onCreate does not run again, so the
		// database is reopened here.
		if (sqliteHelper == null)
		{
			sqliteHelper = new FToolSQLiteHelper(this);
		}
		
		if (sqlitedb == null)
		{
			sqlitedb = sqliteHelper.getWritableDatabase();
		}
		
		// Paired with unregisterReceiver in onPause; alarm broadcasts are only handled while the
		// screen is in the foreground.
		registerReceiver(cardAlarmReceiver, intentFilter);
		
		super.onResume();
	}

	public void onPause()
	{
		Log.i(LOGTAG, "onPause");
		unregisterReceiver(cardAlarmReceiver);
		super.onPause();
	}
    
	@Override
	public void onStop()
	{
		// The database handle is closed before the helper that created it, and both are set to
		// null so onResume knows to reopen them.
		sqlitedb.close();
		sqliteHelper.close();
		
		sqlitedb = null;
		sqliteHelper = null;
		
		super.onStop();
	}

	/**
	 * Each card button works in two steps: the first tap selects the card and shows it full
	 * screen, and a second tap on the same selected card adds the entry. Example: tapping yellow
	 * with green selected switches the selection to yellow and shows the yellow card instead of
	 * adding.
	 */
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.button_green_card:		
				if (selectedCardId == Game.CARD_GREEN)
				{
					tryToAddEntry();
				}
				else
				{
					selectedCardId = Game.CARD_GREEN;
					displayCard(Game.CARD_GREEN);
				}
				break;
			case R.id.button_yellow_card:
				if (selectedCardId == Game.CARD_YELLOW)
				{
					tryToAddEntry();
				}
				else
				{
					selectedCardId = Game.CARD_YELLOW;
					displayCard(Game.CARD_YELLOW);
				}
				break;
			case R.id.button_red_card:
				if (selectedCardId == Game.CARD_RED)
				{
					tryToAddEntry();
				}
				else
				{
					selectedCardId = Game.CARD_RED;
					displayCard(Game.CARD_RED);
				}
				break;
			default:
				break;
		}
	}
	
	@Override
	public void onBackPressed()
	{
		// Returns the game, with the lists as changed on this screen, and the side so the caller
		// knows which list was edited.
		Intent data = new Intent();
		data.putExtra("game", game);
		data.putExtra("side", side);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		/*
		 * Mark selected card button
		 * Focus text box playerNumberOrName
		 * Turn on soft keyboard
		 */
		if (requestCode == REQUEST_DISPLAY_CARD)
		{
			// Runs for any result code from the card display: opacity 255 marks the selected card
			// and 128 dims the other two. If no card is selected, the alphas stay as they are, but
			// the field is still enabled.
			if (selectedCardId == Game.CARD_GREEN)
			{
				buttonGreenCard.setAlpha(255);
				buttonYellowCard.setAlpha(128);
				buttonRedCard.setAlpha(128);
			}
			else if (selectedCardId == Game.CARD_YELLOW)
			{
				buttonGreenCard.setAlpha(128);
				buttonYellowCard.setAlpha(255);
				buttonRedCard.setAlpha(128);
			}
			else if (selectedCardId == Game.CARD_RED)
			{
				buttonGreenCard.setAlpha(128);
				buttonYellowCard.setAlpha(128);
				buttonRedCard.setAlpha(255);
			}
			
			textInputPlayerNumberOrName.setInputType(InputType.TYPE_CLASS_TEXT);
			textInputPlayerNumberOrName.setEnabled(true);
			textInputPlayerNumberOrName.requestFocus();
			
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		}
	}
	
	/**
	 * Called from onSingleTapUp with a position already checked to be 0 or more; opens the edit
	 * dialog for the entry at that adapter position.
	 */
	private void onItemClicked(int position)
	{
		try
		{
			GameRecordEntry entryToBeEdited = gameRecordArrayAdapter.getItem(position);
			promptEditEntry(entryToBeEdited);
		}
		catch (ArrayIndexOutOfBoundsException e)
		{
			e.printStackTrace();
		}
	}
	
	private void onLTRFling(int position)
	{
		// getChildAt indexes the visible child views, so the adapter position is counted from the
		// first visible one. pointToPosition may return -1, which gives a null view here.
		View view = listRecordEntries.getChildAt(position - listRecordEntries.getFirstVisiblePosition());
		if (view != null)
		{
			// The hidden state is written to the row view and to the entry itself.
			Button deleteButton = (Button) view.findViewById(R.id.button_delete_entry);
			deleteButton.setVisibility(View.GONE);
			gameRecordArrayAdapter.getItem(position).setDeleteButtonVisibility(false);
		}
	}
	
	/**
	 * Mirror of onLTRFling: shows the delete button of the row where a right-to-left swipe
	 * started, found through the same visible-child index.
	 */
	private void onRTLFling(int position)
	{
		View view = listRecordEntries.getChildAt(position - listRecordEntries.getFirstVisiblePosition());
		if (view != null)
		{
			Button deleteButton = (Button) view.findViewById(R.id.button_delete_entry);
			deleteButton.setVisibility(View.VISIBLE);
			gameRecordArrayAdapter.getItem(position).setDeleteButtonVisibility(true);
		}
	}

	/**
	 * The result comes back to onActivityResult under REQUEST_DISPLAY_CARD, which enables the name
	 * field.
	 */
	public void displayCard(int cardId)
	{
		Intent intent = new Intent(this, DisplayCardActivity.class);
		intent.putExtra("cardId", cardId);
		startActivityForResult(intent, REQUEST_DISPLAY_CARD);
	}
	
	/**
	 * Builds an entry from the selected card, the game's current period and elapsed time, and the
	 * trimmed name text. Empty or whitespace-only text does nothing and leaves the card selected;
	 * otherwise the entry is stored and the screen returns to its no-card state with all three
	 * buttons at full opacity.
	 */
	public void tryToAddEntry()
	{
		String playerNumberOrName = textInputPlayerNumberOrName.getText().toString().trim();
		
    	if (playerNumberOrName.length() > 0)
    	{
    		// Add new entry
    		GameRecordEntry newGameRecordEntry = new GameRecordEntry();
    		newGameRecordEntry.setCardId(selectedCardId);
    		newGameRecordEntry.setGamePeriod(game.getGamePeriod());
    		newGameRecordEntry.setElapsedTime(game.getElapsedTime());
    		newGameRecordEntry.setPlayerNumberOrName(playerNumberOrName);
			addEntry(newGameRecordEntry);
			
			// Reset
			selectedCardId = 0;
        	buttonGreenCard.setAlpha(255);
        	buttonYellowCard.setAlpha(255);
        	buttonRedCard.setAlpha(255);
			textInputPlayerNumberOrName.setText("");
			
			// Hide soft keyboard
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(textInputPlayerNumberOrName.getWindowToken(), 0);
			textInputPlayerNumberOrName.setInputType(InputType.TYPE_NULL);
			textInputPlayerNumberOrName.setEnabled(false);
    	}
	}
	
	/**
	 * Yellow cards are the only ones whose dialog shows the duration and alarm rows, whose
	 * duration is parsed, and whose alarm is set or cancelled on save.
	 */
	public void promptEditEntry(final GameRecordEntry entry)
	{
		dialogEditEntry = new Dialog(this);
		dialogEditEntry.setContentView(R.layout.fluittoolkit_dialog_edit_game_record_entry);
		
		if (entry.getCardId() == Game.CARD_YELLOW)
		{
			((TableRow) dialogEditEntry.findViewById(R.id.row_duration)).setVisibility(View.VISIBLE);
			((TableRow) dialogEditEntry.findViewById(R.id.row_alarm)).setVisibility(View.VISIBLE);
		}
		else
		{
			((TableRow) dialogEditEntry.findViewById(R.id.row_duration)).setVisibility(View.GONE);
			((TableRow) dialogEditEntry.findViewById(R.id.row_alarm)).setVisibility(View.GONE);
		}
		
		final EditText textPlayerNumberOrName = (EditText) dialogEditEntry.findViewById(R.id.text_player_number_or_name);
		final Spinner spinnerDescription = (Spinner) dialogEditEntry.findViewById(R.id.spinner_description);
		final EditText textDuration = (EditText) dialogEditEntry.findViewById(R.id.text_duration);
		final CheckBox checkSetAlarm = (CheckBox) dialogEditEntry.findViewById(R.id.check_set_alarm);

		textPlayerNumberOrName.setText(entry.getPlayerNumberOrName());
		
		@SuppressWarnings("unchecked")
		ArrayAdapter<String> adapter = (ArrayAdapter<String>) spinnerDescription.getAdapter();
		// Looks up the stored description among the spinner's items to preselect it.
		int position = adapter.getPosition(entry.getDescription());
		spinnerDescription.setSelection(position);
		
		textDuration.setText(String.valueOf(entry.getDuration()));
		checkSetAlarm.setChecked(entry.isAlarmTurnedOn());
		
		Button buttonEdit = (Button) dialogEditEntry.findViewById(R.id.button_edit);
		buttonEdit.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// The name is saved as typed, without the trimming that tryToAddEntry applies.
				String playerNumberOrName = textPlayerNumberOrName.getText().toString();
				String description = spinnerDescription.getSelectedItem().toString();
				// Duration stays 0 for non-yellow cards and for input that is not a number; with the
				// alarm on, such input is refused.
				int duration = 0;
				boolean alarmTurnedOn = checkSetAlarm.isChecked();
				
				// Need to validate duration input
				if (entry.getCardId() == Game.CARD_YELLOW)
				{
					try
					{
						duration = Integer.valueOf(textDuration.getText().toString());
					}
					catch (NumberFormatException e)
					{
						e.printStackTrace();
						if (alarmTurnedOn)
						{
							textDuration.setError(getString(R.string.error_duration));
							return;
						}
					}
				}
				
				// The in-memory entry changes first, then the row with the entry's id is updated
				// with name, description and duration; the alarm flag is kept on the entry only.
				entry.setPlayerNumberOrName(playerNumberOrName);
				entry.setDescription(description);
				entry.setDuration(duration);
				entry.turnAlarm(alarmTurnedOn);
				
				HashMap<String, String> values = new HashMap<String, String>();
				HashMap<String, String> conditions = new HashMap<String, String>();
				
				values.put("player_number_or_name", playerNumberOrName);
				values.put("description", description);
				values.put("duration", String.valueOf(duration));
				conditions.put("_id", String.valueOf(entry.getId()));
				
				DAGameRecordEntry.edit(sqlitedb, values, conditions);
				gameRecordArrayAdapter.notifyDataSetChanged();
				
				// Checking the box schedules a new alarm from now, so saving an unchanged checked
				// entry restarts its countdown.
				if (entry.getCardId() == Game.CARD_YELLOW)
				{
					if (alarmTurnedOn)
					{
						setAlarm(entry);
					}
					else
					{
						unsetAlarm(entry);
					}
				}
				dialogEditEntry.dismiss();
			}
		});
	
		dialogEditEntry.show();
	}

	/**
	 * Appends to the side's list and refreshes the view, then inserts a row tagged home or guest.
	 * The id returned by the insert is stored on the entry so later edits, deletes and alarms can
	 * address the row. For a side matching neither constant nothing is stored.
	 */
	public void addEntry(GameRecordEntry entryToBeAdded)
	{
		if (side == Game.SIDE_HOME)
		{
			game.getRecordEntriesHome().add(entryToBeAdded);
			gameRecordArrayAdapter.notifyDataSetChanged();

			HashMap<String, String> values = new HashMap<String, String>();
			values.put("game_id", String.valueOf(game.getId()));
			values.put("card_id", String.valueOf(entryToBeAdded.getCardId()));
			values.put("game_period", String.valueOf(entryToBeAdded.getGamePeriod()));
			values.put("elapsed_time", String.valueOf(entryToBeAdded.getElapsedTime()));
			values.put("player_number_or_name", String.valueOf(entryToBeAdded.getPlayerNumberOrName()));
			values.put("entry_type", "home");
			values.put("description", entryToBeAdded.getDescription());
			values.put("duration", String.valueOf(entryToBeAdded.getDuration()));
			
			int gameRecordEntryId = DAGameRecordEntry.add(sqlitedb, values);
			entryToBeAdded.setId(gameRecordEntryId);
		}
		else if (side == Game.SIDE_GUEST)
		{
			game.getRecordEntriesGuest().add(entryToBeAdded);
			gameRecordArrayAdapter.notifyDataSetChanged();
			
			HashMap<String, String> values = new HashMap<String, String>();
			values.put("game_id", String.valueOf(game.getId()));
			values.put("card_id", String.valueOf(entryToBeAdded.getCardId()));
			values.put("game_period", String.valueOf(entryToBeAdded.getGamePeriod()));
			values.put("elapsed_time", String.valueOf(entryToBeAdded.getElapsedTime()));
			values.put("player_number_or_name", String.valueOf(entryToBeAdded.getPlayerNumberOrName()));
			values.put("entry_type", "guest");
			values.put("description", entryToBeAdded.getDescription());
			values.put("duration", String.valueOf(entryToBeAdded.getDuration()));
			
			int gameRecordEntryId = DAGameRecordEntry.add(sqlitedb, values);
			entryToBeAdded.setId(gameRecordEntryId);
		}
	}
	
	/**
	 * Removes the entry from the side's list, cancels its alarm if the entry's flag is on, and
	 * deletes its row by id. The row is deleted even when side matches neither constant.
	 */
	public void deleteEntry(GameRecordEntry entryToBeDeleted)
	{
		if (side == Game.SIDE_HOME)
		{
			game.getRecordEntriesHome().remove(entryToBeDeleted);
			gameRecordArrayAdapter.notifyDataSetChanged();
		}
		else if (side == Game.SIDE_GUEST)
		{
			game.getRecordEntriesGuest().remove(entryToBeDeleted);
			gameRecordArrayAdapter.notifyDataSetChanged();
		}
		
		if (entryToBeDeleted.isAlarmTurnedOn())
		{
			unsetAlarm(entryToBeDeleted);
		}

		HashMap<String, String> conditions = new HashMap<String, String>();
		conditions.put("_id", String.valueOf(entryToBeDeleted.getId()));
		DAGameRecordEntry.delete(sqlitedb, conditions);		
	}
	
	/**
	 * Uses the entry id as the PendingIntent request code, so each entry has its own alarm and
	 * scheduling it again replaces the earlier one. The trigger time is the current wall-clock
	 * time plus the duration in minutes, e.g. duration 5 fires five minutes after saving, and
	 * RTC_WAKEUP wakes the device.
	 */
	public void setAlarm(GameRecordEntry entry)
	{
		Intent intent = new Intent(this, OnAlarmReceiver.class);
		intent.putExtra("entry_id", entry.getId());
		
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, entry.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MINUTE, entry.getDuration());

		alarmManager.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pendingIntent);
	}
	
	/**
	 * Rebuilds the PendingIntent with the same target class and request code as setAlarm, so
	 * cancel finds and removes that entry's pending alarm.
	 */
	public void unsetAlarm(GameRecordEntry entry)
	{
		Intent intent = new Intent(this, OnAlarmReceiver.class);
		intent.putExtra("entry_id", entry.getId());
		
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, entry.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		alarmManager.cancel(pendingIntent);
	}
	
	/**
	 * Loads the entry from the database by id and compares its entry type with the side constants.
	 * Matching entries in that side's list of the game have their alarm flag cleared, so the edit
	 * dialog shows the alarm as off.
	 */
	public void notifyCardAlarmGoesOff(int entryId)
	{
		HashMap<String, String> conditions = new HashMap<String, String>();
		conditions.put("_id", String.valueOf(entryId));
		
		GameRecordEntry entry = (GameRecordEntry) DAGameRecordEntry.get(sqlitedb, conditions);
		
		if (entry.getEntryType() == Game.SIDE_HOME)
		{
			int m = game.getRecordEntriesHome().size();
			for (int i = 0; i < m; i++)
			{
				if (game.getRecordEntriesHome().get(i).getId() == entryId)
				{
					game.getRecordEntriesHome().get(i).turnAlarm(false);
				}
			}
		}
		else if (entry.getEntryType() == Game.SIDE_GUEST)
		{
			int n = game.getRecordEntriesGuest().size();
			for (int i = 0; i < n; i++)
			{
				if (game.getRecordEntriesGuest().get(i).getId() == entryId)
				{
					game.getRecordEntriesGuest().get(i).turnAlarm(false);
				}
			}
		}
		
	    // Turns the screen on brightly for up to 5000 ms so the dialog is seen even when the
	    // device was asleep.
	    PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
	    PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "CARD_ALARM");
	    wakeLock.acquire(5000);
		
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The message shows the player's number or name, the description and the duration in
		// minutes.
		builder.setMessage(getString(R.string.notification_card_alarm_went_off, entry.getPlayerNumberOrName(), entry.getDescription(), entry.getDuration()))
		.setPositiveButton(getString(R.string.label_yes), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		}).create().show();

		// Plays the default notification sound once; the completion listener releases the player
		// after playback.
		Uri alertUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		MediaPlayer mp = MediaPlayer.create(this, alertUri);
		mp.setVolume(100, 100);
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{
			public void onCompletion(MediaPlayer mp)
			{
				mp.release();
			}
		});
		mp.start();
	}
	
	/**
	 * Maps taps and horizontal swipes on the list to row positions through pointToPosition.
	 */
	private class GameRecordActivityOnGestureListener extends GestureDetector.SimpleOnGestureListener
	{
		public boolean onSingleTapUp(MotionEvent e)
		{
			// pointToPosition gives -1 when the tap is not on a row, and the check below drops it.
			int position = listRecordEntries.pointToPosition((int) e.getX(), (int) e.getY());
			if (position >= 0)
			{
				onItemClicked(position);
			}
			return false;
		}
		
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
		{
			// The fling's start event can be null, and both are needed to measure the swipe.
			if (e1 == null || e2 == null)
			{
				return false;
			}
			
			// Swipes drifting vertically more than the off-path limit are treated as scrolling. At
			// densityDpi 160 that limit is 250 px, and a swipe must cover more than 120 px
			// horizontally at over 200 px/s.
			if (Math.abs(e1.getY() - e2.getY()) > REL_SWIPE_MAX_OFF_PATH)
			{
				return false;
			}
			
			// The row is the one under the swipe's starting point, not where it ends.
			final int position = listRecordEntries.pointToPosition((int) e1.getX(), (int) e1.getY());
			
			if (e1.getX() - e2.getX() > REL_SWIPE_MIN_DISTANCE && Math.abs(velocityX) > REL_SWIPE_THRESHOLD_VELOCITY)
			{
				// Right to left
				onRTLFling(position);
			}
			else if (e2.getX() - e1.getX() > REL_SWIPE_MIN_DISTANCE && Math.abs(velocityX) > REL_SWIPE_THRESHOLD_VELOCITY)
			{
				// Left to right
				onLTRFling(position);
			}
			return false;
		}
	}
}
