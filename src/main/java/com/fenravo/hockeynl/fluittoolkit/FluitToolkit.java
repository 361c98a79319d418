/*
 * Runs a countdown match clock that tracks periods, home and guest scores, and a card record list
 * for each side, and keeps that state in SQLite so it survives the activity stopping. All match
 * state lives in the single `game` object. `timerStartTime` marks when the current run began, and
 * the elapsed time inside `game` only grows when a run is folded in by `storeElapsedTime`.
 * `onCreate` opens the database and calls `startNewGameDBCheck`, which restores the stored game
 * (adding the time that passed while away) or creates a fresh one; `onStop` writes it back and
 * closes the database. Dialogs edit the remaining time, the period length and the scores with
 * clamping. Card screens run in `GameRecordActivity` through `startActivityForResult`, and card
 * alarm broadcasts received while resumed open that screen for one entry.
 */
package com.fenravo.hockeynl.fluittoolkit;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fenravo.hockeynl.BaseActivity;
import com.fenravo.hockeynl.Constants;
import com.fenravo.hockeynl.R;
import com.fenravo.hockeynl.fluittoolkit.database.DAGame;
import com.fenravo.hockeynl.fluittoolkit.database.DAGameRecordEntry;
import com.fenravo.hockeynl.fluittoolkit.database.FToolSQLiteHelper;
import com.fenravo.hockeynl.fluittoolkit.helpers.Formatter;
import com.fenravo.hockeynl.fluittoolkit.models.Game;
import com.fenravo.hockeynl.fluittoolkit.models.GameRecordEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity is its own click listener for the main-screen buttons. Dialog buttons get anonymous
 * listeners instead, so the `onClick` switch below only has to know the main layout's ids.
 */
public class FluitToolkit extends BaseActivity implements OnClickListener {

	/**
	 * Tag for LogCat messages
	 */
	private static final String LOGTAG = "FluittoolKit";
	
	/**
	 * Name for the sharedpreferences file
	 */
	public static final String PREFERENCES_NAME = "FToolkit"; 

	/**
	 * The duration in a period preference key
	 */
	public static final String PREF_KEY_DURATION_IN_A_PERIOD = "durationInAPeriod";

	/**
	 * A request to the GameRecordActivity
	 */
	public static final int REQUEST_GAME_RECORD = 1;
	
	/**
	 * The Game 
	 */
	private Game game;
	
	/**
	 * The timer
	 */
	private Timer timer;

	/**
	 * The timer start time
	 */
	private long timerStartTime;

	/**
	 * The text views
	 */
	private TextView textDuration;
	/**
	 * Shows the current period number; it is rewritten whenever the period advances or a stored
	 * game is restored.
	 */
	private TextView textGamePeriod;
	
	/**
	 * Score inputs inside the scores dialog. `changeScores` rebinds them to each newly built
	 * dialog, so they only refer to live views while that dialog is open.
	 */
	private EditText textScoreHome;
	private EditText textScoreGuest;
	
	/**
	 * Minute and second inputs shared by both time dialogs. `changeGameCurrentTime` and
	 * `changeDurationInAPeriod` each rebind them to their own new dialog, so only the most
	 * recently opened dialog's boxes are held.
	 */
	private EditText textMinute;
	private EditText textSecond;

	/**
	 * The buttons
	 */
	private Button buttonStartTimer;
	/**
	 * Start and stop swap visibility so that exactly one of them shows, depending on whether the
	 * clock runs.
	 */
	private Button buttonStopTimer;
	private Button buttonChangeTimer;
	private Button buttonScoreHome;
	private Button buttonScoreGuest;
	/**
	 * For each side, both the go-to button and the card-count button open the same record screen;
	 * the count button's text is the size of that side's record list.
	 */
	private Button buttonGoToCardsScreenHome;
	private Button buttonNumberOfCardsHome;
	private Button buttonGoToCardsScreenGuest;
	private Button buttonNumberOfCardsGuest;
	
	/**
	 * Plus and minus buttons of the scores dialog. They change only the dialog's text boxes; the
	 * game's scores change on commit.
	 */
	private Button buttonIncreaseScoreHome;
	private Button buttonIncreaseScoreGuest;
	private Button buttonDecreaseScoreHome;
	private Button buttonDecreaseScoreGuest;
	
	/**
	 * Plus and minus buttons shared by both time dialogs and rebound along with `textMinute` and
	 * `textSecond`.
	 */
	private Button buttonIncreaseMinute;
	private Button buttonIncreaseSecond;
	private Button buttonDecreaseMinute;
	private Button buttonDecreaseSecond;
	
	/**
	 * Commit and cancel of whichever time dialog was built last; each builder attaches its own
	 * handlers.
	 */
	private Button buttonCommitChangeTime;
	private Button buttonCancelChangeTime;
	
	private Button buttonCommitChangeScores;
	private Button buttonCancelChangeScores;
	
	/**
	 * The dialogs
	 */
	private Dialog dialogChangeGameCurrentTime;
	/**
	 * Rebuilt on every `changeScores` call; a new instance replaces any earlier one.
	 */
	private Dialog dialogChangeGameCurrentScores;
	
	/**
	 * SQLite database
	 */
	private FToolSQLiteHelper sqliteHelper;
	/**
	 * Opened in `onCreate`, or in `onResume` after a stop, and closed and set to null in `onStop`.
	 * Every `DAGame` and `DAGameRecordEntry` call here takes this handle, so those calls belong
	 * between those lifecycle points.
	 */
	private SQLiteDatabase sqlitedb;

	/**
	 * Global settings object
	 */
	private SharedPreferences settings;
	
	/**
	 * An intent filter
	 */
	private IntentFilter intentFilter;
	
	/** 
	 * A broadcast receiver for card alarm notifications
	 */
	private BroadcastReceiver cardAlarmReceiver = new BroadcastReceiver() {
		
		/**
		 * Handle a card alarm notification
		 */
		@Override
	    public void onReceive(Context context, Intent intent) {
			// The entry id travels as the `entry_id` extra of the broadcast; `getInt` yields 0
			// when the key is absent.
			Bundle extras = intent.getExtras();
			int entryId = extras.getInt("entry_id");			
			// The lookup in `goToGameRecordScreenWithEntryId` decides what happens; an id with no
			// stored entry leaves the screen as it is.
			goToGameRecordScreenWithEntryId(entryId);
	    }
	};
	
	/**
	 * Handle a create event
	 */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Super must run first so the activity is set up before the layout and views are used.
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.fluittoolkit);
        
        // Reports this screen and an event through the tracker inherited from `BaseActivity`,
        // passing this activity as context.
        tracker.start("UA-00000000-0", Constants.GOOGLE_DISPATCH_INTERVAL, FluitToolkit.this);
        tracker.trackEvent("Stopwatch", "", null, -1);
        tracker.trackPageView("/Stopwatch");
        
        // hide stuff
        TextView headerTitle = (TextView) this.findViewById(R.id.header_title);
        // The shared header layout is reused. Refresh and live-score buttons have no role here, so
        // they are set to `GONE`, which also frees the space they would take.
        headerTitle.setText("Fluit toolkit");
        ImageButton btn_refresh = (ImageButton) findViewById(R.id.btn_refresh);
        btn_refresh.setVisibility(View.GONE);
        Button btn_livescorebord = (Button) findViewById(R.id.btn_livescorebord);
        btn_livescorebord.setVisibility(View.GONE);
        
		// open a database connection
		sqliteHelper = new FToolSQLiteHelper(this);
		// The database must be open before `startNewGameDBCheck` further down, which reads and
		// writes it.
		sqlitedb = sqliteHelper.getWritableDatabase();
		
		// open a preferences connection
		settings = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
		
		// create an intent filter
		intentFilter = new IntentFilter();
		// Only broadcasts carrying exactly this action reach `cardAlarmReceiver`; the filter is
		// registered in `onResume`.
		intentFilter.addAction("CARD_ALARM_BROADCAST");
		
		// get references to controls
		textDuration = (TextView)findViewById(R.id.text_duration);
	    // All these views must be bound before `startNewGameDBCheck`, because restoring or
	    // creating a game writes their texts and toggles the start and stop buttons.
	    buttonStartTimer = (Button)findViewById(R.id.button_start_timer);
	    buttonStopTimer = (Button)findViewById(R.id.button_stop_timer);
	    buttonChangeTimer = (Button)findViewById(R.id.button_change_timer);
	    textGamePeriod = (TextView)findViewById(R.id.text_game_period);
	    buttonScoreHome = (Button)findViewById(R.id.button_score_home);
	    buttonScoreGuest = (Button)findViewById(R.id.button_score_guest);
	    buttonGoToCardsScreenHome = (Button)findViewById(R.id.button_go_to_game_record_screen_home);
	    buttonNumberOfCardsHome = (Button)findViewById(R.id.button_number_of_cards_home);
	    buttonGoToCardsScreenGuest = (Button)findViewById(R.id.button_go_to_game_record_screen_guest);
	    buttonNumberOfCardsGuest = (Button)findViewById(R.id.button_number_of_cards_guest);

	    // attach event listeners
	    buttonStartTimer.setOnClickListener(this);
	    buttonStopTimer.setOnClickListener(this);
	    buttonChangeTimer.setOnClickListener(this);
	    // Either score button opens one dialog that edits both scores together.
	    buttonScoreHome.setOnClickListener(this);
	    buttonScoreGuest.setOnClickListener(this);	
	    // The go-to buttons and the count buttons share the click handling below, keyed only by
	    // side.
	    buttonGoToCardsScreenHome.setOnClickListener(this);
	    buttonNumberOfCardsHome.setOnClickListener(this);
	    buttonGoToCardsScreenGuest.setOnClickListener(this);	    
	    buttonNumberOfCardsGuest.setOnClickListener(this);	
	    
	    // check if there is a game saved in the database and start from there,
	    // otherwise start a new game
	    startNewGameDBCheck();
	    
	    // A launch intent with a positive `entry_id` opens that entry's record screen. This runs
	    // after the game is loaded so the screen receives the restored game.
	    Intent intent = getIntent();
	    if (intent != null) {
		    Bundle bundle = intent.getExtras();
		    if (bundle != null) {
			    int entryId = bundle.getInt("entry_id");
			    // A missing extra reads as 0, so only positive ids count as a request.
			    if (entryId > 0) {
			    	goToGameRecordScreenWithEntryId(entryId);
			    }
		    }
	    }
	}
	
    @Override
    public void onResume() {    	
    	// `onStop` closes and nulls both handles. Returning from a stop reopens them here, while
    	// right after `onCreate` they are already open and kept.
    	if(sqliteHelper==null) {
    		sqliteHelper = new FToolSQLiteHelper(this);
    	}
    	if(sqlitedb==null) {
    		sqlitedb = sqliteHelper.getWritableDatabase();
    	}
    	
        // The receiver is registered only between `onResume` and `onPause`, so card alarms are
        // handled here only while this activity is in the foreground.
        registerReceiver(cardAlarmReceiver, intentFilter);
        
        super.onResume();
    }
    
    @Override
    public void onPause() {   
        // This pairs with the registration in `onResume`; each register is followed by exactly one
        // unregister.
        unregisterReceiver(cardAlarmReceiver);
    	
        super.onPause();
    }    
    
	/**
	 * Handle a stop event
	 */
	public void onStop() {
		
		// `timerStartTime` above 0 means the clock is running at the moment of stopping.
		if(game!=null) {
			
			// store elapsed time
			if(timerStartTime>0) {
				// The running time is stored first so that the saved elapsed_time includes the
				// current run; the still running clock then counts on from now, not from its start.
				storeElapsedTime();
				timerStartTime = System.currentTimeMillis();
			}
			
			// store game in the database
			int gameId = 0;
			// An id of 0 means the game has no database row yet. `DAGame.add` returns the new row
			// id, which is used here only for the entry writes below.
			if(game.getId()==0) {
		    	HashMap<String, String> values = new HashMap<String, String>();
	    		
		    	values.put("duration_in_a_period", String.valueOf(game.getDurationInAPeriod()));
		    	values.put("game_period", String.valueOf(game.getGamePeriod()));
		    	values.put("elapsed_time", String.valueOf(game.getElapsedTime()));
		    	values.put("score_home", String.valueOf(game.getScoreHome()));
		    	values.put("score_guest", String.valueOf(game.getScoreGuest()));		    	
		    	values.put("is_running", String.valueOf(game.getIsRunning()));
		    	// The stop moment is saved with `is_running` so that `startNewGameDBCheck` can add
		    	// the time the clock kept running while away. For example, quitting at T with
		    	// 600,000 ms elapsed and reopening at T + 120,000 restores 720,000 ms.
		    	values.put("timestamp_on_quit", String.valueOf(System.currentTimeMillis()));
		    	
		    	gameId = DAGame.add(sqlitedb, values);
			}
			else {
		    	HashMap<String, String> values = new HashMap<String, String>();
		    	HashMap<String, String> conditions = new HashMap<String, String>();
	    		
		    	values.put("duration_in_a_period", String.valueOf(game.getDurationInAPeriod()));
		    	values.put("game_period", String.valueOf(game.getGamePeriod()));
		    	values.put("elapsed_time", String.valueOf(game.getElapsedTime()));
		    	values.put("score_home", String.valueOf(game.getScoreHome()));
		    	values.put("score_guest", String.valueOf(game.getScoreGuest()));
		    	values.put("is_running", String.valueOf(game.getIsRunning()));
		    	values.put("timestamp_on_quit", String.valueOf(System.currentTimeMillis()));
		    	
		    	// Only the row whose `_id` equals this game's id is updated.
		    	conditions.put("_id", String.valueOf(game.getId()));
				
				DAGame.edit(sqlitedb, values, conditions);
				
				gameId = game.getId();
			}
			
			// store game record home in the database
			if(gameId>0) {
				int m = game.getRecordEntriesHome().size();
				for(int i=0;i<m;i++) {
					GameRecordEntry e = game.getRecordEntriesHome().get(i);
					
					HashMap<String, String> values = new HashMap<String, String>();
					HashMap<String, String> conditions = new HashMap<String, String>();
					
					values.put("card_id", String.valueOf(e.getCardId()));
					values.put("game_period", String.valueOf(e.getGamePeriod()));
					values.put("elapsed_time", String.valueOf(e.getElapsedTime()));
					values.put("player_number_or_name", String.valueOf(e.getPlayerNumberOrName()));
					values.put("description", e.getDescription());
					values.put("duration", String.valueOf(e.getDuration()));					
					
					conditions.put("_id", String.valueOf(e.getId()));
					
					DAGameRecordEntry.edit(sqlitedb, values, conditions);
				}
				// Guest entries get the same per-entry update, with `game_id` also written from
				// the row id found above.
				int n = game.getRecordEntriesGuest().size();
				for(int i=0;i<n;i++) {
					GameRecordEntry e = game.getRecordEntriesGuest().get(i);
					
					HashMap<String, String> values = new HashMap<String, String>();
					HashMap<String, String> conditions = new HashMap<String, String>();
					
					values.put("game_id", String.valueOf(gameId));
					values.put("card_id", String.valueOf(e.getCardId()));
					values.put("game_period", String.valueOf(e.getGamePeriod()));
					values.put("elapsed_time", String.valueOf(e.getElapsedTime()));
					values.put("player_number_or_name", String.valueOf(e.getPlayerNumberOrName()));
					values.put("description", e.getDescription());
					values.put("duration", String.valueOf(e.getDuration()));					
					
					conditions.put("_id", String.valueOf(e.getId()));
					
					DAGameRecordEntry.edit(sqlitedb, values, conditions);
				}
			}
		}
		
		// close the database connection
		sqlitedb.close();
		// The helper is closed after the database it handed out.
		sqliteHelper.close();
		
		// Nulling both handles is how `onResume` knows to reopen them.
		sqlitedb = null;
		sqliteHelper = null;
		
		super.onStop();
	}
	
	/**
	 * Handle a destroy event
	 */
	public void onDestroy() {
		// Only `startTimer` creates the timer, and `stopTimer` cancels it without clearing the
		// reference; cancelling an already cancelled `Timer` has no further effect.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}
	
	/**
	 *  Create menu
	 */
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getMenuInflater();
		// The menu supplies the new period, new game and period-length actions handled below.
		inflater.inflate(R.menu.fluittoolkit_menu, menu);
		return true;
	}

	/**
	 *  Handle option menu selection
	 */
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean handled = true;
		
		switch (item.getItemId()) {
		// Each of these actions goes through a confirmation dialog before anything changes.
		case R.id.menu_item_new_game_period:
			promptStartNewGamePeriod();
			break;
		case R.id.menu_item_new_game:
			promptStartNewGame();
			break;
		// This item opens the period-length dialog, whose commit also resets the elapsed time to
		// zero.
		case R.id.menu_item_change_game_current_time:
			changeDurationInAPeriod(); 
			break;
		default:
			// Items not handled here are passed to `BaseActivity` and its base classes, whose
			// return value is reported.
			handled = super.onOptionsItemSelected(item);
			break;
		}

		return handled;
	} 
	
	/**
	 * Handle a click event
	 */
	public void onClick(View v) {
		
		switch(v.getId()) {
		case R.id.button_start_timer:
			startTimer();
		    break;
		case R.id.button_stop_timer:
			stopTimer();
		    break;
		case R.id.button_change_timer:
			// The change-timer button only opens the options menu, where the time-related actions
			// live.
			openOptionsMenu();
		    break;
		case R.id.button_score_home:
		case R.id.button_score_guest:
			changeScores();
			break;
		case R.id.button_go_to_game_record_screen_home:
		case R.id.button_number_of_cards_home:
			goToGameRecordScreen(Game.SIDE_HOME);
			break;
		case R.id.button_go_to_game_record_screen_guest:
		case R.id.button_number_of_cards_guest:
			goToGameRecordScreen(Game.SIDE_GUEST);
			break;
		}
		
		return;
	}
	
	/**
	 * Handle a result from GameRecordActivity
     */
	@Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
    	
        // Other request codes and non-OK results leave the game and the counts untouched.
        if (requestCode == REQUEST_GAME_RECORD) {
            if (resultCode == RESULT_OK) {  
            	// The record screen returns the whole game as a Parcelable, and it replaces the
            	// current object, so scores, times and both card lists all come from that returned
            	// copy.
            	game = (Game)data.getParcelableExtra("game");
            	
                Bundle bundle = data.getExtras();
                if(bundle!=null) {
                	// Only the count of the side that was edited is refreshed; `side` is read from
                	// the extras of the returned intent.
                	int side = bundle.getInt("side");	
                	if(side==Game.SIDE_HOME) {
                		buttonNumberOfCardsHome.setText(String.valueOf(game.getRecordEntriesHome().size()));
                	}
                	else if(side==Game.SIDE_GUEST) {
                		buttonNumberOfCardsGuest.setText(String.valueOf(game.getRecordEntriesGuest().size()));                		
                	}	
                }
            } 
        }
    }
	
	
	/**
	 * Builds a `Timer` whose task fires immediately and then every 50 ms on the timer's own
	 * background thread. `startTimer` is the only caller here, and `stopTimer` cancels it.
	 */
	private void initializeTimer() {		

	    timer = new Timer();
	    timer.scheduleAtFixedRate(new TimerTask() {
	        
	    	/**
	    	 * Execute timer method
	    	 */
	    	public void run() {
	            timerMethod();
	        }
	    
	    }, 0, 50);
	}

	/**
	 * The timer task runs off the UI thread, so all work, including view updates and changes to
	 * `game`, is posted with `runOnUiThread`. It then runs on the same thread as the click
	 * handlers.
	 */
	private void timerMethod() {
	    // periodic actions
	    this.runOnUiThread(new Runnable() {
	        
	    	/**
	    	 * Runnable to launch on UI thread
	    	 */
	    	public void run() {
	    		// `timerStartTime` 0 means stopped, so ticks already queued when `stopTimer` ran
	    		// do nothing.
	    		if(timerStartTime>0) {		        	
		        	// The shown time is computed fresh from the stored elapsed time plus the
		        	// current run. For example, 600,000 ms stored plus a 5,000 ms run in a
		        	// 2,100,000 ms period shows 1,495,000 ms remaining.
		        	long delta = System.currentTimeMillis() - timerStartTime;
		        	long totalElapsedTime = game.getElapsedTime() + delta;
		        	
		        	// When the period is used up, `startNewGamePeriod` stops the timer, resets the
		        	// clock and advances the period number before the end sound plays.
		        	if(totalElapsedTime>=game.getDurationInAPeriod()) {
		        		startNewGamePeriod();
		        		notifyGamePeriodEnd();
		        	}
		        	else {		        			        		
			        	textDuration.setText(Formatter.formatElapsedTime((game.getDurationInAPeriod() - totalElapsedTime)));
		        	}  
	    		}
	        }
	    });		
	}
	
	/**
	 *  Start the game and timer countdown
	 */
	public void startTimer() {		
    	// The stored elapsed time is left as is; from now on the clock shows it plus the time
    	// since this moment.
    	timerStartTime = System.currentTimeMillis();
    	
    	// `is_running` is saved by `onStop`, so a game quit while running restarts its clock when
    	// restored.
    	game.setIsRunning(1);
		
	    // Each call creates a new timer; `stopTimer` is the method that cancels it.
	    initializeTimer();

	    // Only the stop button is offered while running.
	    buttonStartTimer.setVisibility(View.GONE);
	    buttonStopTimer.setVisibility(View.VISIBLE);
	}
	
	/**
	 *  Stop countdown
	 */
	public void stopTimer() {   
    	// Cleared first so a save after this point records the game as stopped.
    	game.setIsRunning(0);
    	
		// `cancel` stops further ticks, and `purge` removes the cancelled task from the timer's
		// queue.
		if (timer != null) {
	        timer.cancel();
	        timer.purge();
	    }
		
		// Time is folded in only while running. With a start time of 0, `currentTimeMillis() - 0`
		// would add the whole epoch offset to the elapsed time.
		if(timerStartTime>0) {
        	storeElapsedTime();
        }    	
    	// Zero is the stopped marker read by `timerMethod`, `onStop` and the check above.
    	timerStartTime = 0;
    	
    	buttonStartTimer.setVisibility(View.VISIBLE);
	    buttonStopTimer.setVisibility(View.GONE);	   
	    
	    // Shows the remaining time, meaning the period duration minus the time used so far.
	    textDuration.setText(Formatter.formatElapsedTime((game.getDurationInAPeriod() - game.getElapsedTime())));
	}
	
	/**
	 * Store the elapsed time
	 */
	public void storeElapsedTime() {
    	// The caller must ensure `timerStartTime` is above 0, as both `stopTimer` and `onStop`
    	// check.
    	long delta = System.currentTimeMillis() - timerStartTime;
    	long totalElapsedTime = game.getElapsedTime() + delta;  
    	
    	// The cap keeps remaining time from going negative. For example, a duration of 2,100,000
    	// ms, 2,090,000 ms stored and a 20,000 ms run gives 2,110,000, which is capped to
    	// 2,100,000 and shows 0 remaining.
    	if(totalElapsedTime>=game.getDurationInAPeriod()) {
    		// use the game duration cap 
    		totalElapsedTime = game.getDurationInAPeriod();    		
    	}
    	
    	// The run is now part of the stored elapsed time. Callers either zero `timerStartTime`
    	// (`stopTimer`) or move it to now (`onStop`) so the run isn't counted twice.
    	game.setElapsedTime(totalElapsedTime);	
	}
	
	/**
	 * Change the current game time
	 */
	public void changeGameCurrentTime() {  
		// Builds a fresh dialog each call and rebinds the shared minute and second fields to it.
		// The dialog edits the remaining time, not the elapsed time.
		dialogChangeGameCurrentTime = new Dialog(this);
		dialogChangeGameCurrentTime.setContentView(R.layout.fluittoolkit_dialog_game_current_time);
		dialogChangeGameCurrentTime.setTitle(getString(R.string.label_change_game_current_time));
		
		
		textMinute = (EditText)dialogChangeGameCurrentTime.findViewById(R.id.text_minute);
		textSecond = (EditText)dialogChangeGameCurrentTime.findViewById(R.id.text_second);

	    buttonIncreaseMinute = (Button)dialogChangeGameCurrentTime.findViewById(R.id.button_increase_minute);
	    buttonIncreaseSecond = (Button)dialogChangeGameCurrentTime.findViewById(R.id.button_increase_second);
	    buttonDecreaseMinute = (Button)dialogChangeGameCurrentTime.findViewById(R.id.button_decrease_minute);
	    buttonDecreaseSecond = (Button)dialogChangeGameCurrentTime.findViewById(R.id.button_decrease_second);
	    
	    buttonCommitChangeTime = (Button)dialogChangeGameCurrentTime.findViewById(R.id.button_commit_change_time);
	    buttonCancelChangeTime = (Button)dialogChangeGameCurrentTime.findViewById(R.id.button_cancel_change_time);
	    
	    // get and set the initial elapsed time
	    int[] initialElapsedTimeAsArray = Formatter.parseElapsedTime((game.getDurationInAPeriod() - game.getElapsedTime()));
	    textMinute.setText(String.valueOf(initialElapsedTimeAsArray[0]));
	    textSecond.setText(String.valueOf(initialElapsedTimeAsArray[1]));
        
        // handle text changes
        textMinute.setOnKeyListener(new OnKeyListener() {
        	public boolean onKey(View v, int keyCode, KeyEvent event) {
        		
	        	// Only the key release is processed, so each key press triggers one
	        	// clamp-and-rewrite pass.
	        	if(event.getAction()!=KeyEvent.ACTION_UP) {
	        		// don't handle key down
	        		return false;
	        	}
	        	
   				int minute = 0;
   				int second = 0;
	        	
   				// Empty or non-numeric text leaves the value at 0; the exception is only printed.
   				try {
   					minute = Integer.valueOf(textMinute.getText().toString());
   				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
   				
   				// the period duration is the max time
   				int[] maxElapsedTimeAsArray = Formatter.parseElapsedTime(game.getDurationInAPeriod());
   				
   				if(minute<0) {
					minute = 0;
						
				}
				else if(minute>maxElapsedTimeAsArray[0]) {
					minute = maxElapsedTimeAsArray[0];
				}
	        	
   				try {
   					second = Integer.valueOf(textSecond.getText().toString());
   				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
	        			        	
	        	// determine the time (if necessary contained the cap)
   				long duration = adjustTimeSelection(minute, second);
	        	int[] elapsedTimeAsArray = Formatter.parseElapsedTime(duration);
				String minuteAsString = String.valueOf(elapsedTimeAsArray[0]);
				String secondAsString = String.valueOf(elapsedTimeAsArray[1]);
				
				// A box the user has just emptied stays empty. Rewriting it would insert a 0 while
				// the user is still typing a new value.
				if(textMinute.getText().toString().length()>0) {					
					textMinute.setText(minuteAsString);
					// Moves the cursor to the end so further typing continues after the rewritten
					// text.
					textMinute.setSelection(minuteAsString.length());
				}
				if(textSecond.getText().toString().length()>0) {
					textSecond.setText(secondAsString);
					textSecond.setSelection(secondAsString.length());
				}
	        	
	        	// Returning false lets the `EditText` process the key normally as well.
	        	return false;
        	}; 
        });
        
        // handle text changes
        textSecond.setOnKeyListener(new OnKeyListener() {
        	public boolean onKey(View v, int keyCode, KeyEvent event) {
        		
	        	if(event.getAction()!=KeyEvent.ACTION_UP) {
	        		// don't handle key down
	        		return false;
	        	}
	        	
   				int minute = 0;
   				int second = 0;
	        	
   				try {
   					minute = Integer.valueOf(textMinute.getText().toString());
   				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
	        	
   				try {
   					second = Integer.valueOf(textSecond.getText().toString());
   				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
	        			        	
				// Seconds are clamped to 0..59 before being combined with the minutes.
				if(second<0) {
					second = 0;
						
				}
				else if(second>59) {
					second = 59;
				}
	        	
	        	// determine the time (if necessary contained the cap)
   				long duration = adjustTimeSelection(minute, second);
	        	int[] elapsedTimeAsArray = Formatter.parseElapsedTime(duration);
				String minuteAsString = String.valueOf(elapsedTimeAsArray[0]);
				String secondAsString = String.valueOf(elapsedTimeAsArray[1]);
				
				if(textMinute.getText().toString().length()>0) {					
					textMinute.setText(minuteAsString);
					textMinute.setSelection(minuteAsString.length());
				}
				if(textSecond.getText().toString().length()>0) {
					textSecond.setText(secondAsString);
					textSecond.setSelection(secondAsString.length());
				}
	        	
	        	return false;
        	}; 
        });
	    
	    buttonIncreaseMinute.setOnClickListener(new OnClickListener() {
        	public void onClick(View view) {
	        	
   				int minute = 0;
   				int second = 0;
	        	
   				try {
   					minute = Integer.valueOf(textMinute.getText().toString());
   				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
	        	
   				try {
   					second = Integer.valueOf(textSecond.getText().toString());
   				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
	        			        	
				// The step is applied before clamping, so adding a minute at the cap leaves the
				// time at the period duration.
				minute++;		
	        	
	        	// determine the time (if necessary contained the cap)
   				long duration = adjustTimeSelection(minute, second);
	        	int[] elapsedTimeAsArray = Formatter.parseElapsedTime(duration);
				String minuteAsString = String.valueOf(elapsedTimeAsArray[0]);
				String secondAsString = String.valueOf(elapsedTimeAsArray[1]);
				
				textMinute.setText(minuteAsString);
				textMinute.setSelection(minuteAsString.length());
				textSecond.setText(secondAsString);
				textSecond.setSelection(secondAsString.length());
	        	
	        	return;
        	}; 
        });	
	    
	    buttonIncreaseSecond.setOnClickListener(new OnClickListener() {
        	public void onClick(View view) {
	        	 
   				int minute = 0;
   				int second = 0;
	        	
   				try {
   					minute = Integer.valueOf(textMinute.getText().toString());
   				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
	        	
   				try {
   					second = Integer.valueOf(textSecond.getText().toString());
   				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
	        			        	
				// Seconds carry through the millisecond total. 4 minutes 59 seconds plus one
				// second gives 300,000 ms, which is written back as five whole minutes.
				second++;				
	        	
	        	// determine the time (if necessary contained the cap)
   				long duration = adjustTimeSelection(minute, second);
	        	int[] elapsedTimeAsArray = Formatter.parseElapsedTime(duration);
				String minuteAsString = String.valueOf(elapsedTimeAsArray[0]);
				String secondAsString = String.valueOf(elapsedTimeAsArray[1]);
				
				textMinute.setText(minuteAsString);
				textMinute.setSelection(minuteAsString.length());
				textSecond.setText(secondAsString);
				textSecond.setSelection(secondAsString.length());
	        	
	        	return;
        	}; 
        });		
	    
	    buttonDecreaseMinute.setOnClickListener(new OnClickListener() {
        	public void onClick(View view) {
	        	 	 
   				int minute = 0;
   				int second = 0;
	        	
   				try {
   					minute = Integer.valueOf(textMinute.getText().toString());
   				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
	        	
   				try {
   					second = Integer.valueOf(textSecond.getText().toString());
   				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
	        			        	
				// At the low end the total is clamped to 0. For example, 0 minutes 30 seconds
				// minus a minute gives -30,000 ms, which becomes 0.
				minute--;				
	        	
	        	// determine the time (if necessary contained the cap)
   				long duration = adjustTimeSelection(minute, second);
	        	int[] elapsedTimeAsArray = Formatter.parseElapsedTime(duration);
				String minuteAsString = String.valueOf(elapsedTimeAsArray[0]);
				String secondAsString = String.valueOf(elapsedTimeAsArray[1]);
				
				textMinute.setText(minuteAsString);
				textMinute.setSelection(minuteAsString.length());
				textSecond.setText(secondAsString);
				textSecond.setSelection(secondAsString.length());
	        	
	        	return;
        	}; 
        });	
	    
	    buttonDecreaseSecond.setOnClickListener(new OnClickListener() {
        	public void onClick(View view) {
	        	  

   				int minute = 0;
   				int second = 0;
	        	
   				try {
   					minute = Integer.valueOf(textMinute.getText().toString());
   				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
	        	
   				try {
   					second = Integer.valueOf(textSecond.getText().toString());
   				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
	        			        	
				// A negative second borrows from the minutes through the total. 5 minutes minus
				// one second gives 299,000 ms, which is written back as 4 minutes 59 seconds.
				second--;				
	        	
	        	// determine the time (if necessary contained the cap)
   				long duration = adjustTimeSelection(minute, second);
	        	int[] elapsedTimeAsArray = Formatter.parseElapsedTime(duration);
				String minuteAsString = String.valueOf(elapsedTimeAsArray[0]);
				String secondAsString = String.valueOf(elapsedTimeAsArray[1]);
				
				textMinute.setText(minuteAsString);
				textMinute.setSelection(minuteAsString.length());
				textSecond.setText(secondAsString);
				textSecond.setSelection(secondAsString.length());
	        	
	        	return;
        	}; 
        });	
	    
        buttonCommitChangeTime.setOnClickListener(new OnClickListener() {
        	public void onClick(View view) {
	        	
        		int minute = 0;
   				int second = 0;
	        	
   				try {
   					minute = Integer.valueOf(textMinute.getText().toString());
   				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
	        	
   				try {
   					second = Integer.valueOf(textSecond.getText().toString());
   				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
   				
   				// determine the time (if necessary contained the cap)
				long currentTime = adjustTimeSelection(minute, second);
				
   				// update the current elapsed time
   				game.setElapsedTime(game.getDurationInAPeriod() - currentTime);   				
   				// If the clock is running, the next tick recomputes and overwrites this text.
   				textDuration.setText(Formatter.formatElapsedTime(currentTime));
   				
	        	dialogChangeGameCurrentTime.dismiss();
        	}; 
        });       
        
        buttonCancelChangeTime.setOnClickListener(new OnClickListener() {
        	public void onClick(View view) {
	        	
	        	// Cancelling closes the dialog without changing the game.
	        	dialogChangeGameCurrentTime.dismiss();
        	}; 
        });
        
		dialogChangeGameCurrentTime.show();
	}
	
	/**
	 * Cap time selection on max duration and zero bounds
	 */
	public long adjustTimeSelection(int minute, int second) {
		// The inputs are combined into milliseconds before any check, so out-of-range seconds
		// carry over. For example, (2, -5) gives 115,000 ms.
		long duration = 1000*(minute*60 + second);		
		// The period duration is the upper bound and 0 is the lower bound, so the result always
		// fits within the current period.
		if(duration>game.getDurationInAPeriod()) {
			duration = game.getDurationInAPeriod();
		}
		else if(duration<0) {
			duration = 0;
		}
		return duration;
	}
	
	/**
	 * Change the duration of a period
	 */
	public void changeDurationInAPeriod() {  
		// Reuses the time dialog layout for the period length. Here the bound is the fixed
		// `Game.MAX_DURATION_IN_A_PERIOD` rather than the current duration.
		dialogChangeGameCurrentTime = new Dialog(this);
		dialogChangeGameCurrentTime.setContentView(R.layout.fluittoolkit_dialog_game_current_time);
		dialogChangeGameCurrentTime.setTitle(getString(R.string.label_change_duration_in_a_period));
		
		
		textMinute = (EditText)dialogChangeGameCurrentTime.findViewById(R.id.text_minute);
		textSecond = (EditText)dialogChangeGameCurrentTime.findViewById(R.id.text_second);

	    buttonIncreaseMinute = (Button)dialogChangeGameCurrentTime.findViewById(R.id.button_increase_minute);
	    buttonIncreaseSecond = (Button)dialogChangeGameCurrentTime.findViewById(R.id.button_increase_second);
	    buttonDecreaseMinute = (Button)dialogChangeGameCurrentTime.findViewById(R.id.button_decrease_minute);
	    buttonDecreaseSecond = (Button)dialogChangeGameCurrentTime.findViewById(R.id.button_decrease_second);
	    
	    buttonCommitChangeTime = (Button)dialogChangeGameCurrentTime.findViewById(R.id.button_commit_change_time);
	    buttonCancelChangeTime = (Button)dialogChangeGameCurrentTime.findViewById(R.id.button_cancel_change_time);
	    
	    // get and set the initial duration
	    int[] initialDurationAsArray = Formatter.parseElapsedTime(game.getDurationInAPeriod());
	    textMinute.setText(String.valueOf(initialDurationAsArray[0]));
	    textSecond.setText(String.valueOf(initialDurationAsArray[1]));
        
        // handle text changes
        textMinute.setOnKeyListener(new OnKeyListener() {
        	public boolean onKey(View v, int keyCode, KeyEvent event) {
	        	
	        	if(event.getAction()!=KeyEvent.ACTION_UP) {
	        		// don't handle key down
	        		return false;
	        	}
	        	
   				int minute = 0;
   				int second = 0;
	        	
   				try {
   					minute = Integer.valueOf(textMinute.getText().toString());
   				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
   				
   				// set the fixed cap
   				int[] maxDurationInAPeriodAsArray = Formatter.parseElapsedTime(Game.MAX_DURATION_IN_A_PERIOD);
   				
   				if(minute<0) {
					minute = 0;				
				}
				else if(minute>maxDurationInAPeriodAsArray[0]) {
					minute = maxDurationInAPeriodAsArray[0];
				}
	        	
   				try {
   					second = Integer.valueOf(textSecond.getText().toString());
   				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
	        			        	
	        	// determine the duration (if necessary contained the bounds)
   				long duration = adjustDurationSelection(minute, second);
	        	int[] durationAsArray = Formatter.parseElapsedTime(duration);
				String minuteAsString = String.valueOf(durationAsArray[0]);
				String secondAsString = String.valueOf(durationAsArray[1]);
				
				if(textMinute.getText().toString().length()>0) {					
					textMinute.setText(minuteAsString);
					textMinute.setSelection(minuteAsString.length());
				}
				if(textSecond.getText().toString().length()>0) {
					textSecond.setText(secondAsString);
					textSecond.setSelection(secondAsString.length());
				}
	        	
	        	return false;
        	}; 
        });
        
        // handle text changes
        textSecond.setOnKeyListener(new OnKeyListener() {
        	public boolean onKey(View v, int keyCode, KeyEvent event) {
        		
	        	if(event.getAction()!=KeyEvent.ACTION_UP) {
	        		// don't handle key down
	        		return false;
	        	}
	        	
   				int minute = 0;
   				int second = 0;
	        	
   				try {
   					minute = Integer.valueOf(textMinute.getText().toString());
   				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
	        	
   				try {
   					second = Integer.valueOf(textSecond.getText().toString());
   				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
	        			        	
				if(second<0) {
					second = 0;
						
				}
				else if(second>59) {
					second = 59;
				}
	        	
	        	// determine the duration (if necessary contained the bounds)
   				long duration = adjustDurationSelection(minute, second);
	        	int[] durationAsArray = Formatter.parseElapsedTime(duration);
				String minuteAsString = String.valueOf(durationAsArray[0]);
				String secondAsString = String.valueOf(durationAsArray[1]);
				
				if(textMinute.getText().toString().length()>0) {					
					textMinute.setText(minuteAsString);
					textMinute.setSelection(minuteAsString.length());
				}
				if(textSecond.getText().toString().length()>0) {
					textSecond.setText(secondAsString);
					textSecond.setSelection(secondAsString.length());
				}
	        	
	        	return false;
        	}; 
        });
	    
	    buttonIncreaseMinute.setOnClickListener(new OnClickListener() {
        	public void onClick(View view) {
	        	
   				int minute = 0;
   				int second = 0;
	        	
   				try {
   					minute = Integer.valueOf(textMinute.getText().toString());
   				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
	        	
   				try {
   					second = Integer.valueOf(textSecond.getText().toString());
   				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
	        			        	
				// Adding a minute beyond the maximum leaves the duration at the maximum.
				minute++;		
	        	
	        	// determine the duration (if necessary contained the bounds)
				long duration = adjustDurationSelection(minute, second);
	        	int[] durationAsArray = Formatter.parseElapsedTime(duration);
				String minuteAsString = String.valueOf(durationAsArray[0]);
				String secondAsString = String.valueOf(durationAsArray[1]);
				
				textMinute.setText(minuteAsString);
				textMinute.setSelection(minuteAsString.length());
				textSecond.setText(secondAsString);
				textSecond.setSelection(secondAsString.length());
	        	
	        	return;
        	}; 
        });	
	    
	    buttonIncreaseSecond.setOnClickListener(new OnClickListener() {
        	public void onClick(View view) {
	        	 
   				int minute = 0;
   				int second = 0;
	        	
   				try {
   					minute = Integer.valueOf(textMinute.getText().toString());
   				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
	        	
   				try {
   					second = Integer.valueOf(textSecond.getText().toString());
   				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
	        			        	
				// Seconds carry into minutes through the millisecond total, as in the time dialog.
				second++;				
	        	
	        	// determine the duration (if necessary contained the bounds)
				long duration = adjustDurationSelection(minute, second);
	        	int[] durationAsArray = Formatter.parseElapsedTime(duration);
				String minuteAsString = String.valueOf(durationAsArray[0]);
				String secondAsString = String.valueOf(durationAsArray[1]);
				
				textMinute.setText(minuteAsString);
				textMinute.setSelection(minuteAsString.length());
				textSecond.setText(secondAsString);
				textSecond.setSelection(secondAsString.length());
	        	
	        	return;
        	}; 
        });		
	    
	    buttonDecreaseMinute.setOnClickListener(new OnClickListener() {
        	public void onClick(View view) {
	        	 	 
   				int minute = 0;
   				int second = 0;
	        	
   				try {
   					minute = Integer.valueOf(textMinute.getText().toString());
   				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
	        	
   				try {
   					second = Integer.valueOf(textSecond.getText().toString());
   				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
	        			        	
				// Taking a minute from a value under one minute clamps the duration to 0.
				minute--;				
	        	
	        	// determine the duration (if necessary contained the bounds)
				long duration = adjustDurationSelection(minute, second);
	        	int[] durationAsArray = Formatter.parseElapsedTime(duration);
				String minuteAsString = String.valueOf(durationAsArray[0]);
				String secondAsString = String.valueOf(durationAsArray[1]);
				
				textMinute.setText(minuteAsString);
				textMinute.setSelection(minuteAsString.length());
				textSecond.setText(secondAsString);
				textSecond.setSelection(secondAsString.length());
	        	
	        	return;
        	}; 
        });	
	    
	    buttonDecreaseSecond.setOnClickListener(new OnClickListener() {
        	public void onClick(View view) {
	        	  

   				int minute = 0;
   				int second = 0;
	        	
   				try {
   					minute = Integer.valueOf(textMinute.getText().toString());
   				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
	        	
   				try {
   					second = Integer.valueOf(textSecond.getText().toString());
   				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
	        			        	
				// Taking a second from a whole minute borrows through the total. For example, 10
				// minutes 0 seconds becomes 9 minutes 59 seconds.
				second--;				
	        	
	        	// determine the duration (if necessary contained the bounds)
				long duration = adjustDurationSelection(minute, second);
	        	int[] durationAsArray = Formatter.parseElapsedTime(duration);
				String minuteAsString = String.valueOf(durationAsArray[0]);
				String secondAsString = String.valueOf(durationAsArray[1]);
				
				textMinute.setText(minuteAsString);
				textMinute.setSelection(minuteAsString.length());
				textSecond.setText(secondAsString);
				textSecond.setSelection(secondAsString.length());
	        	
	        	return;
        	}; 
        });	
	    
        buttonCommitChangeTime.setOnClickListener(new OnClickListener() {
        	public void onClick(View view) {
	        	
        		int minute = 0;
   				int second = 0;
	        	
   				try {
   					minute = Integer.valueOf(textMinute.getText().toString());
   				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
	        	
   				try {
   					second = Integer.valueOf(textSecond.getText().toString());
   				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
   				
   				// determine the duration (if necessary contained the bounds)
   				long duration = adjustDurationSelection(minute, second);
	        	   				
   				// store the duration
		    	SharedPreferences.Editor editor = settings.edit();
		    	// Saved in preferences so `startNewGame` uses it for later games. `commit` writes
		    	// synchronously before the dialog closes.
		    	editor.putLong(PREF_KEY_DURATION_IN_A_PERIOD, duration);
		    	editor.commit();    
		    	
		    	// reset the current elapsed time to zero
		    	game.setElapsedTime(0);
		    	
		    	// set the new duration
		    	game.setDurationInAPeriod(duration);
   				   				
   				// show the new duration as remaining time
   				textDuration.setText(Formatter.formatElapsedTime(duration));
   				
	        	// The current period now restarts from zero with the new length on display.
	        	dialogChangeGameCurrentTime.dismiss();
        	}; 
        });       
        
        buttonCancelChangeTime.setOnClickListener(new OnClickListener() {
        	public void onClick(View view) {
	        	
	        	// Cancelling keeps both the stored preference and the current duration.
	        	dialogChangeGameCurrentTime.dismiss();
        	}; 
        });
        
		dialogChangeGameCurrentTime.show();
	}
	
	/**
	 * Cap duration selection on a fixed max and min bounds
	 */
	public long adjustDurationSelection(int minute, int second) {
		// Same computation as `adjustTimeSelection`, but the upper bound is fixed, so the result
		// lies between 0 and `Game.MAX_DURATION_IN_A_PERIOD`.
		long duration = 1000*(minute*60 + second);		
		if(duration>Game.MAX_DURATION_IN_A_PERIOD) {
			duration = Game.MAX_DURATION_IN_A_PERIOD;
		}
		else if(duration<0) {
			duration = 0;
		}
		return duration;
	}
	
	/**
	 * Increase score home
	 */
	public void increaseScoreHome() {		
		// Adds one and clamps to 0..`Game.MAX_SCORE`, so a press at the maximum leaves the score
		// unchanged.
		int scoreHome = game.getScoreHome() + 1;		
		
		if(scoreHome>Game.MAX_SCORE) {
			scoreHome = Game.MAX_SCORE;
				
		}
		else if(scoreHome<0) {
			scoreHome = 0;
		}
		
		game.setScoreHome(scoreHome);
		// The main score button shows the score as plain text.
		buttonScoreHome.setText(String.valueOf(scoreHome));		
	}	

	/**
	 * Increase score guest
	 */
	public void increaseScoreGuest() {	
		// Same clamping as the home score, applied to the guest score.
		int scoreGuest = game.getScoreGuest() + 1;
		
		if(scoreGuest>Game.MAX_SCORE) {
			scoreGuest = Game.MAX_SCORE;
				
		}
		else if(scoreGuest<0) {
			scoreGuest = 0;
		}
		
		game.setScoreGuest(scoreGuest);
		buttonScoreGuest.setText(String.valueOf(scoreGuest));		
	}

	/**
	 * Change scores
	 */
	public void changeScores() {  
		dialogChangeGameCurrentScores = new Dialog(this);
		dialogChangeGameCurrentScores.setContentView(R.layout.fluittoolkit_dialog_game_current_scores);
		// The title is formatted with the current home and guest scores as arguments of the string
		// resource.
		dialogChangeGameCurrentScores.setTitle(getString(R.string.label_change_game_current_scores, game.getScoreHome(), game.getScoreGuest()));
	    
		textScoreHome = (EditText)dialogChangeGameCurrentScores.findViewById(R.id.text_score_home);
		textScoreGuest = (EditText)dialogChangeGameCurrentScores.findViewById(R.id.text_score_guest);

	    buttonIncreaseScoreHome = (Button)dialogChangeGameCurrentScores.findViewById(R.id.button_increase_score_home);
	    buttonIncreaseScoreGuest = (Button)dialogChangeGameCurrentScores.findViewById(R.id.button_increase_score_guest);
	    buttonDecreaseScoreHome = (Button)dialogChangeGameCurrentScores.findViewById(R.id.button_decrease_score_home);
	    buttonDecreaseScoreGuest = (Button)dialogChangeGameCurrentScores.findViewById(R.id.button_decrease_score_guest);
	    
	    buttonCommitChangeScores = (Button)dialogChangeGameCurrentScores.findViewById(R.id.button_commit_change_scores);
	    buttonCancelChangeScores = (Button)dialogChangeGameCurrentScores.findViewById(R.id.button_cancel_change_scores);
	    
	    // set the initial scores
	    textScoreHome.setText(String.valueOf(game.getScoreHome()));
	    textScoreGuest.setText(String.valueOf(game.getScoreGuest()));
        
        // handle text changes
        textScoreHome.setOnKeyListener(new OnKeyListener() {
        	public boolean onKey(View v, int keyCode, KeyEvent event) {
        		
	        	if(event.getAction()!=KeyEvent.ACTION_UP) {
	        		// don't handle key down
	        		return false;
	        	}
	        	
   				int scoreHome = 0;
	        	
   				try {
   					// Empty or non-numeric text counts as 0.
   					scoreHome = Integer.valueOf(textScoreHome.getText().toString());
   				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
   				
				if(scoreHome>Game.MAX_SCORE) {
					scoreHome = Game.MAX_SCORE;
						
				}
				else if(scoreHome<0) {
					scoreHome = 0;
				}
	 
				String scoreHomeAsString = String.valueOf(scoreHome);
				
				// An empty box stays empty so a new score can be typed without a 0 being inserted.
				if(textScoreHome.getText().toString().length()>0) {					
					textScoreHome.setText(scoreHomeAsString);
					textScoreHome.setSelection(scoreHomeAsString.length());
				}
	        	
	        	return false;
        	}; 
        });
        
        // handle text changes
        textScoreGuest.setOnKeyListener(new OnKeyListener() {
        	public boolean onKey(View v, int keyCode, KeyEvent event) {
        		
	        	if(event.getAction()!=KeyEvent.ACTION_UP) {
	        		// don't handle key down
	        		return false;
	        	}
	        	
   				int scoreGuest = 0;
	        	
   				try {
   					scoreGuest = Integer.valueOf(textScoreGuest.getText().toString());
   				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
   				
				if(scoreGuest>Game.MAX_SCORE) {
					scoreGuest = Game.MAX_SCORE;
						
				}
				else if(scoreGuest<0) {
					scoreGuest = 0;
				}
	 
				String scoreGuestAsString = String.valueOf(scoreGuest);
				
				if(textScoreGuest.getText().toString().length()>0) {					
					textScoreGuest.setText(scoreGuestAsString);
					textScoreGuest.setSelection(scoreGuestAsString.length());
				}
	        	
	        	return false;
        	}; 
        });
	    
        buttonIncreaseScoreHome.setOnClickListener(new OnClickListener() {
        	public void onClick(View view) {
	        	
        		int scoreHome = 0;
	        	
   				try {
   					scoreHome = Integer.valueOf(textScoreHome.getText().toString());
   				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
	        			        	
				// The step is applied before clamping, so pressing plus at `Game.MAX_SCORE` keeps
				// the maximum.
				scoreHome++;		
	        	
				if(scoreHome>Game.MAX_SCORE) {
					scoreHome = Game.MAX_SCORE;
						
				}
				else if(scoreHome<0) {
					scoreHome = 0;
				}
				
				String scoreHomeAsString = String.valueOf(scoreHome);
				
				textScoreHome.setText(scoreHomeAsString);
				textScoreHome.setSelection(scoreHomeAsString.length());
	        	
	        	return;
        	}; 
        });	
	    
	    buttonIncreaseScoreGuest.setOnClickListener(new OnClickListener() {
        	public void onClick(View view) {
	        	 
   				int scoreGuest = 0;
	        	
   				try {
   					scoreGuest = Integer.valueOf(textScoreGuest.getText().toString());
   				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
	        			        	
   				scoreGuest++;				
	        	
				if(scoreGuest>Game.MAX_SCORE) {
					scoreGuest = Game.MAX_SCORE;
						
				}
				else if(scoreGuest<0) {
					scoreGuest = 0;
				}
				
				String scoreGuestAsString = String.valueOf(scoreGuest);
				
				textScoreGuest.setText(scoreGuestAsString);
				textScoreGuest.setSelection(scoreGuestAsString.length());
	        	
	        	return;
        	}; 
        });		
	    
	    buttonDecreaseScoreHome.setOnClickListener(new OnClickListener() {
        	public void onClick(View view) {
	        	 	 

   				int scoreHome = 0;
	        	
   				try {
   					scoreHome = Integer.valueOf(textScoreHome.getText().toString());
   				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
	        			        	
				// Pressing minus at 0 gives -1, which the clamp below turns back into 0.
				scoreHome--;				
	        	
				if(scoreHome>Game.MAX_SCORE) {
					scoreHome = Game.MAX_SCORE;
						
				}
				else if(scoreHome<0) {
					scoreHome = 0;
				}
				
				String scoreHomeAsString = String.valueOf(scoreHome);
				
				textScoreHome.setText(scoreHomeAsString);
				textScoreHome.setSelection(scoreHomeAsString.length());
	        	
	        	return;
        	}; 
        });	
	    
	    buttonDecreaseScoreGuest.setOnClickListener(new OnClickListener() {
        	public void onClick(View view) {
	        	  

   				int scoreGuest = 0;
	        	
   				try {
   					scoreGuest = Integer.valueOf(textScoreGuest.getText().toString());
   				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
	        			        	
				scoreGuest--;				
	        	
				if(scoreGuest>Game.MAX_SCORE) {
					scoreGuest = Game.MAX_SCORE;
						
				}
				else if(scoreGuest<0) {
					scoreGuest = 0;
				}
				
				String scoreGuestAsString = String.valueOf(scoreGuest);
				
				textScoreGuest.setText(scoreGuestAsString);
				textScoreGuest.setSelection(scoreGuestAsString.length());
	        	
	        	return;
        	}; 
        });	
	    
        buttonCommitChangeScores.setOnClickListener(new OnClickListener() {
        	public void onClick(View view) {
	        	
        		int scoreHome = 0;
        		int scoreGuest = 0;
	        	
   				try {
   					scoreHome = Integer.valueOf(textScoreHome.getText().toString());
   				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
	        	
   				try {
   					scoreGuest = Integer.valueOf(textScoreGuest.getText().toString());
   				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
   	   				
   				// Scores are clamped again on commit, because the key listeners only react to key
   				// releases and the text may still hold an unchecked value.
   				if(scoreHome>Game.MAX_SCORE) {
   					scoreHome = Game.MAX_SCORE;
   						
   				}
   				else if(scoreHome<0) {
   					scoreHome = 0;
   				}
   	 
				if(scoreGuest>Game.MAX_SCORE) {
					scoreGuest = Game.MAX_SCORE;
						
				}
				else if(scoreGuest<0) {
					scoreGuest = 0;
				}
   				
   				// update the game with the new scores
   				game.setScoreHome(scoreHome);
   				// Both scores are written together, even if only one of them was edited.
   				game.setScoreGuest(scoreGuest);
   				
   				// also update the visible scores
   				String scoreHomeAsString = String.valueOf(scoreHome);
				String scoreGuestAsString = String.valueOf(scoreGuest);
				
				// The main score buttons are updated to match the game.
				buttonScoreHome.setText(scoreHomeAsString);
				buttonScoreGuest.setText(scoreGuestAsString);
	        	
	        	dialogChangeGameCurrentScores.dismiss();
        	}; 
        });       
        
        buttonCancelChangeScores.setOnClickListener(new OnClickListener() {
        	public void onClick(View view) {	        	
	        	// Cancelling leaves the game's scores as they were.
	        	dialogChangeGameCurrentScores.dismiss();
        	}; 
        });
        
		dialogChangeGameCurrentScores.show();
	}
	
	/**
	 * Prompt to start new game
	 */
	public void promptStartNewGame() {
		// `setCancelable(false)` means the back key can't dismiss the dialog; only yes or no
		// closes it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.label_start_new_game))
		.setMessage(getString(R.string.label_confirm_start_new_game))
		.setCancelable(false)
		.setPositiveButton(getString(R.string.label_yes), new DialogInterface.OnClickListener() {
			/**
			 * Start a new game
			 */        	   
			public void onClick(DialogInterface dialog, int id) {        		
				// Yes discards the current game, including its stored rows and cards.
				startNewGame();
			}
		})
		.setNegativeButton(getString(R.string.label_no), new DialogInterface.OnClickListener() {
			/**
			 * Close the dialog
			 */   
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();           	   
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Check if there is a game in the database and start from there
	 */
	public void startNewGameDBCheck() {	
		
		// get the first and assume the game stored is always the latest
		HashMap<String, String> conditions = new HashMap<String, String>();		
		// `startNewGame` empties both tables before adding its row, which keeps the stored row the
		// current game.
		Game gameFromDB = (Game)DAGame.get(sqlitedb, conditions);
		
		if(gameFromDB!=null) {
			// use the game from the database
			game = gameFromDB;
			
			// update game time
			if(game.getIsRunning()==1) {
				// Adds the time the clock ran while away. Quitting at T with 600,000 ms elapsed
				// and returning at T + 120,000 gives 720,000 ms; if that passes the duration, the
				// first tick after `startTimer` ends the period.
				long currentTime = System.currentTimeMillis();
				long delta = currentTime - game.getTimestampOnQuit();
				
				// A current time at or before the quit time gives no time to add.
				if(delta>0) {
					long newElapsedTime = game.getElapsedTime() + delta;
					game.setElapsedTime(newElapsedTime);
				}
				else {
					// game is not running
					game.setIsRunning(0);
				}
			}
			
			// get game record entries
			HashMap<String, String> homeConditions = new HashMap<String, String>();
			HashMap<String, String> guestConditions = new HashMap<String, String>();
			HashMap<String, String> order = new HashMap<String, String>();
			
			// Each side's entries are selected by this game's id and an `entry_type` of `home` or
			// `guest`.
			homeConditions.put("game_id", String.valueOf(game.getId()));
			homeConditions.put("entry_type", "home");	
			
			guestConditions.put("game_id", String.valueOf(game.getId()));
			guestConditions.put("entry_type", "guest");  	
			
			// Entries are listed in ascending `_id` order.
			order.put("_id", "ASC");
			
			ArrayList<GameRecordEntry> recordEntriesHome = DAGameRecordEntry.list(sqlitedb, homeConditions, order, 0, 0);
			ArrayList<GameRecordEntry> recordEntriesGuest = DAGameRecordEntry.list(sqlitedb, guestConditions, order, 0, 0);		
			
			game.setRecordEntriesHome(recordEntriesHome);
			game.setRecordEntriesGuest(recordEntriesGuest);
			
		    // set text views
			buttonScoreHome.setText(String.valueOf(game.getScoreHome()));
		    buttonScoreGuest.setText(String.valueOf(game.getScoreGuest()));
		    // The card counts show the sizes of the lists just loaded.
		    buttonNumberOfCardsHome.setText(String.valueOf(game.getRecordEntriesHome().size()));
		    buttonNumberOfCardsGuest.setText(String.valueOf(game.getRecordEntriesGuest().size()));
		    textDuration.setText(Formatter.formatElapsedTime((game.getDurationInAPeriod() - game.getElapsedTime())));
		    textGamePeriod.setText(getString(R.string.label_game_period, game.getGamePeriod()));
		    
		    // A restored running game restarts its clock from now. `stopTimer` on a stopped game
		    // adds no time, because `timerStartTime` is 0, and only sets the buttons and the
		    // display.
		    if(game.getIsRunning()==1) {
		    	// restart the game
		    	startTimer();
		    }
		    else {
		    	stopTimer();
		    }
		}
		else {	
			// create a new game
			startNewGame();
		}
	}
	
	/**
	 * Start a new game
	 */
	public void startNewGame() {       		
		
		game = new Game();
		// The period length comes from the saved preference, falling back to
		// `Game.DEFAULT_DURATION_IN_A_PERIOD` when none is stored.
		game.setDurationInAPeriod(settings.getLong(PREF_KEY_DURATION_IN_A_PERIOD, Game.DEFAULT_DURATION_IN_A_PERIOD));
	    	
		// Stops any timer, zeroes the time and raises the period number by one from the value a
		// new `Game` starts with.
		startNewGamePeriod();
    	
		// set text views
	    buttonScoreHome.setText(String.valueOf(game.getScoreHome()));
	    buttonScoreGuest.setText(String.valueOf(game.getScoreGuest()));
	    // The card counts show the sizes of the lists the new `Game` starts with.
	    buttonNumberOfCardsHome.setText(String.valueOf(game.getRecordEntriesHome().size()));
	    buttonNumberOfCardsGuest.setText(String.valueOf(game.getRecordEntriesGuest().size()));
	    
	    // delete game and game record entries from the database
	    DAGame.delete(sqlitedb, new HashMap<String, String>());
	    // Record entries are removed with no conditions as well, so cards of earlier games don't
	    // reappear on restore.
	    DAGameRecordEntry.delete(sqlitedb, new HashMap<String, String>());
	    
	    // store the game in the database
    	HashMap<String, String> values = new HashMap<String, String>();
		
    	values.put("duration_in_a_period", String.valueOf(game.getDurationInAPeriod()));
    	values.put("game_period", String.valueOf(game.getGamePeriod()));
    	values.put("elapsed_time", String.valueOf(game.getElapsedTime()));
    	values.put("score_home", String.valueOf(game.getScoreHome()));
    	values.put("score_guest", String.valueOf(game.getScoreGuest()));
    	values.put("is_running", String.valueOf(game.getIsRunning()));
    	// This timestamp is 0 here, because `startNewGamePeriod` cleared it just above.
    	values.put("timestamp_on_quit", String.valueOf(game.getTimestampOnQuit()));
    	
    	int gameId = DAGame.add(sqlitedb, values);
    	// With the id set, `onStop` updates this row instead of adding another one.
    	game.setId(gameId);
    	   	
	}
		
    /**
     * Asks for confirmation before advancing the period. `setCancelable(false)` leaves yes and no
     * as the only ways out.
     */
    public void promptStartNewGamePeriod() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.label_start_new_game_period))
		.setMessage(getString(R.string.label_confirm_start_new_game_period))
		.setCancelable(false)
		.setPositiveButton(getString(R.string.label_yes), new DialogInterface.OnClickListener() {
			/**
			 * Start a new game period
			 */        	   
			public void onClick(DialogInterface dialog, int id) {
				// Confirming ends the current period immediately, whatever time is left on it.
				startNewGamePeriod();
			}
		})
		.setNegativeButton(getString(R.string.label_no), new DialogInterface.OnClickListener() {
			/**
			 * Close the dialog
			 */   
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();           	   
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
    }
	
	/**
	 * Start a new game period
	 */
	public void startNewGamePeriod() {       		
    	
    	// stop the timer
    	stopTimer();   	    	
	    // reset elapsed time
	    game.setElapsedTime(0);       
    	// The stopped state and a cleared quit timestamp mean a save made now records an idle
    	// clock for the new period.
    	game.setIsRunning(0);
    	game.setTimestampOnQuit(0);
	    // show the full period duration
	    textDuration.setText(Formatter.formatElapsedTime(game.getDurationInAPeriod()));
	    
	    // The period number only ever increases here; a period is never reset to an earlier number
	    // in this code.
	    game.setGamePeriod(game.getGamePeriod() + 1);  
	    textGamePeriod.setText(getString(R.string.label_game_period, game.getGamePeriod()));      		    
	}
	
	/**
	 * Notify the game period end
	 */
	public void notifyGamePeriodEnd() {
		
        // A new player is created for each period end and freed by its completion listener, so
        // repeated ends don't keep players alive.
        MediaPlayer mp = MediaPlayer.create(this, R.raw.fluit);
        
        mp.setVolume(100, 100);
        
        mp.setOnCompletionListener(new OnCompletionListener() {
            
            // `release` frees this player's resources once playback finishes.
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        mp.start();
	}
	
	/**
	 * Go to the game record screen
	 */
	public void goToGameRecordScreen(int side) {

		// Stopping first folds the running time into `game`, so the copy sent along is current.
		// The clock stays stopped until start is pressed again.
		stopTimer();
		
		Intent intent = new Intent(this, GameRecordActivity.class);		
		// The game goes as a Parcelable; `onActivityResult` replaces the field with the copy the
		// screen returns.
		intent.putExtra("game", game);
		intent.putExtra("side", side);		
		this.startActivityForResult(intent, REQUEST_GAME_RECORD);
	}
	
	/**
	 * Go to the game record screen
	 */
	public void goToGameRecordScreenWithEntryId(int entryId) {

        HashMap<String, String> conditions = new HashMap<String, String>();
        conditions.put("_id", String.valueOf(entryId));
        
        // The entry is looked up by its `_id` in the open database to find which side it belongs
        // to.
        GameRecordEntry entry = (GameRecordEntry)DAGameRecordEntry.get(sqlitedb, conditions);
        // An alarm for an entry that is no longer stored leaves the screen and its clock as they are.
        if (entry == null) {
        	return;
        }
		stopTimer();
		
		Intent intent = new Intent(this, GameRecordActivity.class);		
		intent.putExtra("game", game);
		// The side is taken from the entry's stored type rather than from a button press.
		intent.putExtra("side", entry.getEntryType());
		// Passing the entry id lets the record screen show that particular entry.
		intent.putExtra("entry_id", entryId);
		this.startActivityForResult(intent, REQUEST_GAME_RECORD);
	}
}
