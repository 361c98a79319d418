/*
 * Creates and versions the local SQLite database holding two tables: games, and record entries
 * that point to a game through a plain game_id column. onCreate builds the full current schema in
 * one step, while onUpgrade adds only the columns that came after the stored version. A fresh
 * install and an upgraded one must therefore end with the same columns.
 */
package com.fenravo.hockeynl.fluittoolkit.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLiteOpenHelper voor de FluitToolkit applicatie
 */
public class FToolSQLiteHelper extends SQLiteOpenHelper {
	public static final String DATABASE_NAME = "Ftool";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases, so each new
	 * version needs a step there as well as in the CREATE statements.
	 */
	public static final int DATABASE_VERSION = 3;

	public static final String TABLE_GAMES = "ftool_games";
	public static final String TABLE_GAME_RECORD_ENTRIES = "ftool_game_record_entries";

	private static final String CREATE_TABLE_GAMES = String.format(
			"CREATE TABLE %s ("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "duration_in_a_period INTEGER DEFAULT 0, "
					+ "game_period INTEGER DEFAULT 0, "
					+ "elapsed_time INTEGER DEFAULT 0, "
					+ "score_home INTEGER DEFAULT 0, "
					+ "score_guest INTEGER DEFAULT 0, "
					+ "is_running INTEGER DEFAULT 0, "
					+ "timestamp_on_quit INTEGER DEFAULT 0"
					+ ")", TABLE_GAMES);

	/**
	 * The description and duration columns here must match what onUpgrade adds, since new installs
	 * get them only from this statement.
	 */
	private static final String CREATE_TABLE_GAME_RECORD_ENTRIES = String.format("CREATE TABLE %s ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "game_id INTEGER DEFAULT 0, "
			+ "card_id INTEGER DEFAULT 0, "
			+ "game_period INTEGER DEFAULT 0, "
			+ "elapsed_time INTEGER DEFAULT 0, "
			+ "player_number_or_name VARCHAR(255) NOT NULL, "
			+ "entry_type VARCHAR(255) NOT NULL, "
			+ "description VARCHAR(255) NULL, "
			+ "duration INTEGER DEFAULT 0 " + ")", TABLE_GAME_RECORD_ENTRIES);

	public FToolSQLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE_GAMES);
		db.execSQL(CREATE_TABLE_GAME_RECORD_ENTRIES);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		/*
		 * Houd onupgrade bij zodat bestaande oudere versies de database kunnen bijwerken
		 */
		if (oldVersion < newVersion) {
			// Each step checks its own threshold, so from version 1 to 3 both columns are added in
			// order, and from 2 to 3 only duration.
			if (oldVersion < 2 && newVersion >= 2) {
				db.execSQL(String.format(
						"ALTER TABLE %s ADD COLUMN description VARCHAR(255) NULL",
						TABLE_GAME_RECORD_ENTRIES));
			}

			if (oldVersion < 3 && newVersion >= 3) {
				db.execSQL(String.format(
						"ALTER TABLE %s ADD COLUMN duration INTEGER DEFAULT 0",
						TABLE_GAME_RECORD_ENTRIES));
			}
		}
	}
}
