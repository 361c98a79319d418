package com.fenravo.hockeynl.fluittoolkit.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenravo.hockeynl.fluittoolkit.models.Game;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * [D]ata [A]ccess for [Game]
 */
public class DAGame
{

	/**
	 * Haal een game-object op aan de hand van de condities die opgegeven zijn. Voor de conditions wordt de volgende conventie gebruikt:
	 * <ul>
	 * <li>Een key met de naam "_id" verwijst naar het id van de game-object</li>
	 * </ul>
	 * 
	 * @param db
	 *            De locale database waar de operaties op worden uitgevoerd
	 * @param conditions
	 *            De WHERE condities die opgegeven moeten worden
	 */
	public static Object get(SQLiteDatabase db, HashMap<String, String> conditions)
	{
		// Stays null when no row matches, so callers must check for null before casting the
		// returned Object to Game.
		Game game = null;

		StringBuilder conditionsAsString = new StringBuilder();
		ArrayList<String> argsList = new ArrayList<String>();

		// Only the "_id" key is used; every other key in the map is ignored without error, and an
		// empty map matches any game.
		Iterator<Map.Entry<String, String>> conditionsIterator = conditions.entrySet().iterator();
		while (conditionsIterator.hasNext()) {
			Map.Entry<String, String> entry = conditionsIterator.next();
			String k = entry.getKey();
			String v = entry.getValue();
			if (k.equals("_id")) {
				/* Integer van id wordt opgeslagen als String */
				conditionsAsString = conditionsAsString.append(" AND _id=? ");
				argsList.add(v);
			}
		}

		// "WHERE 1" lets every condition start with " AND ", so zero or more conditions give valid
		// SQL. LIMIT 1 returns at most the first matching row.
		String sql = String.format("SELECT Game.* FROM %s AS Game WHERE 1 %s LIMIT 1", FToolSQLiteHelper.TABLE_GAMES, conditionsAsString.toString());
		String[] selectionArgs = argsList.toArray(new String[0]);
		// The values are bound as "?" arguments and only fixed column names are put into the SQL
		// text, so the caller's values never become part of the statement.
		Cursor cursor = db.rawQuery(sql, selectionArgs);

		if (cursor.moveToNext()) {
			game = new Game();
			// Columns are looked up by name, so this depends on the column names created in
			// FToolSQLiteHelper.
			game.setId(cursor.getInt(cursor.getColumnIndex("_id")));
			game.setDurationInAPeriod(cursor.getLong(cursor.getColumnIndex("duration_in_a_period")));
			game.setGamePeriod(cursor.getInt(cursor.getColumnIndex("game_period")));
			game.setElapsedTime(cursor.getInt(cursor.getColumnIndex("elapsed_time")));
			game.setScoreHome(cursor.getInt(cursor.getColumnIndex("score_home")));
			game.setScoreGuest(cursor.getInt(cursor.getColumnIndex("score_guest")));
			// is_running is read as an int (0 or 1) and passed on unchanged.
			game.setIsRunning(cursor.getInt(cursor.getColumnIndex("is_running")));
			game.setTimestampOnQuit(cursor.getLong(cursor.getColumnIndex("timestamp_on_quit")));
		}
		// The cursor is closed on both paths, whether or not a row was found.
		cursor.close();

		return game;
	}

	/**
	 * Voeg een nieuwe "Game" toe. Voor de te updaten waarden wordt de volgende conventie gebruilt:
	 * <ul>
	 * <li>De key met de naam "duration_in_a_period" komt overeen met de duur van een gameperiode</li>
	 * <li>De key met de naam "game_period" komt overeen met de huidige gameperiode</li>
	 * <li>De key met de naam "elapsed_time" komt overeen met de verlopen tijd van de wedstrijd</li>
	 * <li>De key met de naam "score_home" komt overeen de score van het thuisteam</li>
	 * <li>De key met de naam "score_guest" komt overeen de score van het uitteam</li>
	 * <li>De key met de naam "is_running" komt overeen met een integer welke aangeeft of de klok loopt (0/1)</li>
	 * <li>De key met de naam "timestamp_on_quit" komt overeen met de timestamp op het moment dat de applicatie gestopt werd</li>
	 * </ul>
	 * 
	 * @param db
	 *            De locale database waar de operaties op worden uitgevoerd
	 * @param values
	 *            De waarden/velden die ingevoegd moeten worden
	 */
	public static int add(SQLiteDatabase db, HashMap<String, String> values)
	{
		ContentValues contentValues = new ContentValues();

		Iterator<Map.Entry<String, String>> valuesIterator = values.entrySet().iterator();
		while (valuesIterator.hasNext()) {
			Map.Entry<String, String> entry = valuesIterator.next();
			String k = entry.getKey();
			String v = entry.getValue();

			// Keys outside this list are dropped without error; columns not given here get their
			// DEFAULT 0 from the table definition.
			if (k.equals("duration_in_a_period") || k.equals("game_period") || k.equals("elapsed_time") || k.equals("score_home") || k.equals("score_guest")
					|| k.equals("is_running") || k.equals("timestamp_on_quit")) {
				// Values are stored as strings; SQLite's INTEGER column affinity turns numeric
				// text into an integer when it is stored.
				contentValues.put(k, v);
			}
		}

		// An empty ContentValues still inserts a row, because the null column hack column _id is
		// passed. SQLiteDatabase.insert returns -1 on failure, and the long row id is cut to int.
		int rowId = (int) db.insert(FToolSQLiteHelper.TABLE_GAMES, "_id", contentValues);

		return rowId;
	}

	/**
	 * Werk een bestaande game bij. Voor de te updaten waarden wordt de volgende conventie gebruikt:
	 * <ul>
	 * <li>De key met de naam "duration_in_a_period" komt overeen met de duur van een gameperiode</li>
	 * <li>De key met de naam "game_period" komt overeen met de huidige gameperiode</li>
	 * <li>De key met de naam "elapsed_time" komt overeen met de verlopen tijd van de wedstrijd</li>
	 * <li>De key met de naam "score_home" komt overeen de score van het thuisteam</li>
	 * <li>De key met de naam "score_guest" komt overeen de score van het uitteam</li>
	 * <li>De key met de naam "is_running" komt overeen met een integer welke aangeeft of de klok loopt (0/1)</li>
	 * <li>De key met de naam "timestamp_on_quit" komt overeen met de timestamp op het moment dat de applicatie gestopt werd</li>
	 * </ul>
	 * Voor de conditions wordt de volgende conventie gebruikt:
	 * <ul>
	 * <li>Een key met de naam "_id" verwijst naar het id van de game-object</li>
	 * </ul>
	 * 
	 * @param db
	 *            De locale database waar de operaties op worden uitgevoerd
	 * @param values
	 *            De waarden/velden die opgeslagen moeten worden
	 * @param conditions
	 *            De WHERE condities die opgegeven moeten worden
	 */
	public static boolean edit(SQLiteDatabase db, HashMap<String, String> values, HashMap<String, String> conditions)
	{
		boolean result = false;

		ContentValues contentValues = new ContentValues();

		StringBuilder conditionsAsString = new StringBuilder();
		ArrayList<String> argsList = new ArrayList<String>();

		/*
		 * Bereid de content values voor die bijgewerkt moeten worden. Als er nog velden geupdate moeten worden dan moeten die hier toegevoegd worden.
		 */
		Iterator<Map.Entry<String, String>> valuesIterator = values.entrySet().iterator();
		while (valuesIterator.hasNext()) {
			Map.Entry<String, String> entry = valuesIterator.next();
			String k = entry.getKey();
			String v = entry.getValue();

			// Uses the same key list as add(); anything else in the map is ignored.
			if (k.equals("duration_in_a_period") || k.equals("game_period") || k.equals("elapsed_time") || k.equals("score_home") || k.equals("score_guest")
					|| k.equals("is_running") || k.equals("timestamp_on_quit")) {
				contentValues.put(k, v);
			}
		}

		/*
		 * Houd de condities bij die gebruikt moeten worden bij de update. Als er nog condities toegevoegd moeten worden dan moeten die hier toegevoegd
		 * worden.
		 */
		Iterator<Map.Entry<String, String>> conditionsIterator = conditions.entrySet().iterator();
		// The leading " 1 " makes the WHERE clause valid when no "_id" condition is given, and in
		// that case every game row is updated.
		conditionsAsString = conditionsAsString.append(" 1 ");
		while (conditionsIterator.hasNext()) {
			Map.Entry<String, String> entry = conditionsIterator.next();
			String k = entry.getKey();
			String v = entry.getValue();
			if (k.equals("_id")) {
				/* Integer van id wordt opgeslagen als String */
				conditionsAsString = conditionsAsString.append(" AND _id=? ");
				argsList.add(v);
			}
		}

		/* Voer de update operatie uit */
		String[] whereArgs = argsList.toArray(new String[0]);
		int numOfRows = db.update(FToolSQLiteHelper.TABLE_GAMES, contentValues, conditionsAsString.toString(), whereArgs);

		// Returns true only when at least one row changed; an id that does not exist gives false.
		if (numOfRows > 0) {
			result = true;
		}

		return result;
	}

	/**
	 * Verwijder een game. Voor de conditions wordt de volgende conventie gebruikt:
	 * <ul>
	 * <li>Een key met de naam "_id" verwijst naar het id van de game-object</li>
	 * </ul>
	 * 
	 * @param db
	 *            De locale database waar de operaties op worden uitgevoerd
	 * @param conditions
	 *            De WHERE condities die opgegeven moeten worden
	 */
	public static boolean delete(SQLiteDatabase db, HashMap<String, String> conditions)
	{
		boolean result = false;

		StringBuilder conditionsAsString = new StringBuilder();
		ArrayList<String> argsList = new ArrayList<String>();

		/*
		 * Houd de condities bij die gebruikt zullen worden bij het verwijderen
		 */
		Iterator<Map.Entry<String, String>> conditionsIterator = conditions.entrySet().iterator();
		// With no "_id" key the where clause is empty, and SQLiteDatabase.delete then removes
		// every row in the table.
		while (conditionsIterator.hasNext()) {
			Map.Entry<String, String> entry = conditionsIterator.next();
			String k = entry.getKey();
			String v = entry.getValue();
			if (k.equals("_id")) {
				conditionsAsString = conditionsAsString.append(" _id=? ");
				argsList.add(v);
			}
		}

		/* Voer de delete operatie uit */
		String[] whereArgs = argsList.toArray(new String[0]);
		// Returns true only when at least one row was removed.
		int numOfRows = db.delete(FToolSQLiteHelper.TABLE_GAMES, conditionsAsString.toString(), whereArgs);

		if (numOfRows > 0) {
			result = true;
		}

		return result;
	}
}
