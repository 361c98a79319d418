package com.fenravo.hockeynl.fluittoolkit.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenravo.hockeynl.fluittoolkit.models.Game;
import com.fenravo.hockeynl.fluittoolkit.models.GameRecordEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * [D]ata [A]ccess for [GameRecordEntry]
 */
public class DAGameRecordEntry
{
	/**
	 * Genereer een lijst met recordentries aan de hand van de condities die opgegeven zijn en de paginerings-parameters.<br />
	 * <br />
	 * Voor de conditions en order wordt de volgende conventie gebruikt:
	 * <ul>
	 * <li>Een key met de naam "_id" verwijst naar het id van de gamerecordentry</li>
	 * <li>Een key met de naam "player_number_or_name" verwijst naar het rugnummer of de naam van de speler</li>
	 * <li>Een key met de naam "game_id" verwijst naar het id van de game (wedstrijd)</li>
	 * <li>Een key met de naam "card_id" verwijst naar het id van de kaartsoort</li>
	 * <li>Een key met de naam "game_period" verwijst naar het id van de gameperiode in de wedstrijd</li>
	 * <li>Een key met de naam "entry_type" verwijst naar thuis of uit</li>
	 * <li>Een key met de naam "description" verwijst naar de omschrijving/beschrijving van de recordentry</li>
	 * </ul>
	 * 
	 * @param db
	 *            De locale database waar de operaties op worden uitgevoerd
	 * @param conditions
	 *            De WHERE condities die opgegeven moeten worden
	 * @param order
	 *            De ORDER BY instructies die wel/niet toegevoegd moeten worden
	 * @param offset
	 *            De offset waarvanaf de resultaten moeten worden opgehaald
	 * @param limit
	 *            Het aantal resultaten. Als deze waarde 0 is wordt de LIMIT instructie niet toegevoegd.
	 */
	public static ArrayList<GameRecordEntry> list(SQLiteDatabase db, HashMap<String, String> conditions, HashMap<String, String> order, int offset, int limit)
	{
		/* Houd alles bij in een ArrayList */
		ArrayList<GameRecordEntry> list = new ArrayList<GameRecordEntry>();

		/* StringBuilder voor zowel de conditions, order & limiet */
		StringBuilder conditionsAsString = new StringBuilder();
		// The ORDER BY and LIMIT clauses are built separately and stay empty strings when they are
		// not used, so the format below always has three slots.
		StringBuilder orderAsString = new StringBuilder();
		StringBuilder limitAsString = new StringBuilder();

		/* Houd de argumenten (parameters) bij die ingevuld moeten worden */
		ArrayList<String> argsList = new ArrayList<String>();

		/* Houd de condities bij */
		Iterator<Map.Entry<String, String>> conditionsIterator = conditions.entrySet().iterator();
		while (conditionsIterator.hasNext()) {
			Map.Entry<String, String> entry = conditionsIterator.next();
			String k = entry.getKey();
			String v = entry.getValue();

			// The value is wrapped in % wildcards, so a search for "1" also matches "10" and "21".
			if (k.equals("player_number_or_name")) {
				/* Kolom 'player_number_or_name' kan zowel een getal als string bevatten, dus hier wordt het als LIKE-operator opgevangen */
				conditionsAsString = conditionsAsString.append(" AND player_number_or_name LIKE ? ");
				argsList.add("%" + v + "%");
			} else if (k.equals("game_id")) {
				conditionsAsString = conditionsAsString.append(" AND game_id=? ");
				argsList.add(v);
			} else if (k.equals("card_id")) {
				conditionsAsString = conditionsAsString.append(" AND card_id=? ");
				argsList.add(v);
			} else if (k.equals("game_period")) {
				conditionsAsString = conditionsAsString.append(" AND game_period=? ");
				argsList.add(v);
			} else if (k.equals("entry_type")) {
				conditionsAsString = conditionsAsString.append(" AND entry_type=? ");
				argsList.add(v);
			} else if (k.equals("description")) {
				conditionsAsString = conditionsAsString.append(" AND description=? ");
				argsList.add(v);
			} else if (k.equals("_id")) {
				conditionsAsString = conditionsAsString.append(" AND _id=? ");
				argsList.add(v);
			}
		}

		/* Houd de order bij */
		Iterator<Map.Entry<String, String>> orderIterator = order.entrySet().iterator();
		while (orderIterator.hasNext()) {
			Map.Entry<String, String> entry = orderIterator.next();
			String k = entry.getKey();
			String v = entry.getValue();

			// Only these three column names are accepted for sorting, and any direction other than
			// ASC or DESC falls back to ASC. This keeps the text put directly into the SQL to
			// known values.
			if (k.equals("_id") || k.equals("game_period") || k.equals("elapsed_time")) {
				if (v.equalsIgnoreCase("ASC") == false && v.equalsIgnoreCase("DESC") == false) {
					v = "ASC";
				}
				// The sort order follows the HashMap's iteration order, which is not fixed, so two
				// order keys may be applied in either priority.
				orderAsString = orderAsString.append(k + " " + v + ", ");
			}
		}

		/* Verwijder de laatste ", " en zet " ORDER BY " ervoor */
		if (orderAsString.length() > 0) {
			// Cuts the trailing ", ", for example "game_period ASC, _id DESC, " becomes
			// "game_period ASC, _id DESC".
			orderAsString = new StringBuilder(orderAsString.substring(0, orderAsString.length() - 2));
			orderAsString = orderAsString.insert(0, " ORDER BY ");
		}

		/* Houd de paginering bij (LIMIT ...) */
		if (limit > 0) {
			/* Versimpel alle negatiefwaarden tot 0 */
			if (offset <= 0) {
				offset = 0;
			}
			// The SQLite form "LIMIT offset, count" is used, for example offset 20 and limit 10
			// gives " LIMIT 20, 10", which returns rows 21 to 30.
			limitAsString = limitAsString.append(" LIMIT " + offset + ", " + limit);
		}

		/* Bouw SQL-en voer SQL uit */
		String sql = String.format("SELECT GameRecordEntry.* FROM %s AS GameRecordEntry WHERE 1 %s %s %s", FToolSQLiteHelper.TABLE_GAME_RECORD_ENTRIES,
				conditionsAsString.toString(), orderAsString.toString(), limitAsString.toString());
		String[] selectionArgs = argsList.toArray(new String[0]);
		// The condition values are passed as bound arguments, in the same order as their "?"
		// placeholders were appended.
		Cursor cursor = db.rawQuery(sql, selectionArgs);

		/* Sla elke rij op als een object */
		while (cursor.moveToNext()) {
			GameRecordEntry gameRecordEntry = new GameRecordEntry();
			gameRecordEntry.setId(cursor.getInt(cursor.getColumnIndex("_id")));
			gameRecordEntry.setCardId(cursor.getInt(cursor.getColumnIndex("card_id")));
			gameRecordEntry.setGamePeriod(cursor.getInt(cursor.getColumnIndex("game_period")));
			gameRecordEntry.setElapsedTime(cursor.getInt(cursor.getColumnIndex("elapsed_time")));
			gameRecordEntry.setPlayerNumberOrName(cursor.getString(cursor.getColumnIndex("player_number_or_name")));

			/* Entrytype wordt opgeslagen als string, dus converteer het eerst naar integers */
			String entryTypeAsString = cursor.getString(cursor.getColumnIndex("entry_type"));
			int entryType;
			// Only the exact string "home" maps to 1; any other stored value, including "away" or
			// a typo, maps to 2.
			if (entryTypeAsString.equals("home")) {
				entryType = Game.SIDE_HOME;
			} else {
				entryType = Game.SIDE_GUEST;
			}
			gameRecordEntry.setEntryType(entryType);

			gameRecordEntry.setDescription(cursor.getString(cursor.getColumnIndex("description")));
			// Rows upgraded from version 2 got duration through ADD COLUMN with DEFAULT 0, so
			// older rows read as 0.
			gameRecordEntry.setDuration(cursor.getInt(cursor.getColumnIndex("duration")));

			list.add(gameRecordEntry);
		}
		// Always closed after reading; an empty result gives an empty list, never null.
		cursor.close();

		return list;
	}

	/**
	 * Haal een recrodentry-object op aan de hand van de condities die opgegeven zijn.<br />
	 * <br />
	 * Voor de conditions wordt de volgende conventie gebruikt:
	 * <ul>
	 * <li>Een key met de naam "_id" verwijst naar het id van de gamerecordentry</li>
	 * <li>Een key met de naam "game_id" verwijst naar het id van de game (wedstrijd)</li>
	 * <li>Een key met de naam "entry_type" verwijst naar thuis of uit</li>
	 * <li>Een key met de naam "description" verwijst naar de omschrijving/beschrijving van de recordentry</li>
	 * </ul>
	 * 
	 * @param db
	 *            De locale database waar de operaties op worden uitgevoerd
	 * @param conditions
	 *            De WHERE condities die opgegeven moeten worden
	 */
	public static Object get(SQLiteDatabase db, HashMap<String, String> conditions)
	{
		/* Houd het resultaat bij */
		GameRecordEntry gameRecordEntry = null;

		/* StringBuilder voor de conditions */
		StringBuilder conditionsAsString = new StringBuilder();

		/* Houd de argumenten (parameters) bij die ingevuld moeten worden */
		ArrayList<String> argsList = new ArrayList<String>();

		/* Houd de condities bij */
		Iterator<Map.Entry<String, String>> conditionsIterator = conditions.entrySet().iterator();
		while (conditionsIterator.hasNext()) {
			Map.Entry<String, String> entry = conditionsIterator.next();
			String k = entry.getKey();
			String v = entry.getValue();

			// Supports fewer keys than list(): player_number_or_name, card_id and game_period are
			// ignored here.
			if (k.equals("_id")) {
				conditionsAsString = conditionsAsString.append(" AND _id=? ");
				argsList.add(v);
			} else if (k.equals("game_id")) {
				conditionsAsString = conditionsAsString.append(" AND game_id=? ");
				argsList.add(v);
			} else if (k.equals("entry_type")) {
				conditionsAsString = conditionsAsString.append(" AND entry_type=? ");
				argsList.add(v);
			} else if (k.equals("description")) {
				conditionsAsString = conditionsAsString.append(" AND description=? ");
				argsList.add(v);
			}
		}

		/* Bouw SQL-en voer SQL uit */
		String sql = String.format("SELECT GameRecordEntry.* FROM %s AS GameRecordEntry WHERE 1 %s LIMIT 1", FToolSQLiteHelper.TABLE_GAME_RECORD_ENTRIES,
				conditionsAsString.toString());
		String[] selectionArgs = argsList.toArray(new String[0]);
		Cursor cursor = db.rawQuery(sql, selectionArgs);

		/* Converteer resultaten naar java-object */
		if (cursor.moveToNext()) {
			gameRecordEntry = new GameRecordEntry();
			gameRecordEntry.setId(cursor.getInt(cursor.getColumnIndex("_id")));
			gameRecordEntry.setCardId(cursor.getInt(cursor.getColumnIndex("card_id")));
			gameRecordEntry.setGamePeriod(cursor.getInt(cursor.getColumnIndex("game_period")));
			gameRecordEntry.setElapsedTime(cursor.getInt(cursor.getColumnIndex("elapsed_time")));
			gameRecordEntry.setPlayerNumberOrName(cursor.getString(cursor.getColumnIndex("player_number_or_name")));

			/* Entrytype wordt opgeslagen als string, dus converteer het eerst naar integers */
			String entryTypeAsString = cursor.getString(cursor.getColumnIndex("entry_type"));
			int entryType;
			if (entryTypeAsString.equals("home")) {
				entryType = Game.SIDE_HOME;
			} else {
				entryType = Game.SIDE_GUEST;
			}
			gameRecordEntry.setEntryType(entryType);

			gameRecordEntry.setDescription(cursor.getString(cursor.getColumnIndex("description")));
			gameRecordEntry.setDuration(cursor.getInt(cursor.getColumnIndex("duration")));
		}
		cursor.close();

		return gameRecordEntry;
	}

	/**
	 * Voeg een nieuwe "GameRecordEntry" toe. Voor de te updaten waarden wordt de volgende conventie gebruilt:
	 * <ul>
	 * <li>De key met de naam "game_id" verwijst naar het id van de game-object waar de entrty aan toevoegd wordt</li>
	 * <li>De key met de naam "card_id" verwijst naar het id van de kaart (geel/rood/groen)</li>
	 * <li>De key met de naam "game_period" komt overeen met het periodenummer waar de entry aan bijgevoegd wordt</li>
	 * <li>De key met de naam "elapsed_time" komt overeen met de verlopen tijd in een game op het moment van invoegen</li>
	 * <li>De key met de naam "player_number_or_name" verwijst naar het rugnummer of de naam van de speler waar de kaart voor ontvangen werd</li>
	 * <li>De key met de naam "entry_type" verwijst naar thuis of uit</li>
	 * <li>De key met de naam "description" verwijst naar de omschrijving/beschrijving van de recordentry</li>
	 * <li>De key met de naam "duration" verwijst naar de duur van een straf</li>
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

		/* Houd de waardes bij die ingevoegd moeten worden */
		Iterator<Map.Entry<String, String>> valuesIterator = values.entrySet().iterator();
		while (valuesIterator.hasNext()) {
			Map.Entry<String, String> entry = valuesIterator.next();
			String k = entry.getKey();
			String v = entry.getValue();

			// entry_type is stored exactly as given; reading code treats only "home" as 1.
			// player_number_or_name and entry_type are NOT NULL, so leaving them out makes insert
			// return -1.
			if (k.equals("game_id") || k.equals("card_id") || k.equals("game_period") || k.equals("elapsed_time") || k.equals("player_number_or_name")
					|| k.equals("entry_type") || k.equals("description") || k.equals("duration")) {
				contentValues.put(k, v);
			}
		}

		int rowId = (int) db.insert(FToolSQLiteHelper.TABLE_GAME_RECORD_ENTRIES, "", contentValues);
		return rowId;
	}

	/**
	 * Werk een bestaande recordentry bij. Voor de te updaten waarden wordt de volgende conventie gebruikt:
	 * <ul>
	 * <li>De key met de naam "card_id" verwijst naar het id van de kaart (geel/rood/groen)</li>
	 * <li>De key met de naam "game_period" komt overeen met het periodenummer waar de entry aan bijgevoegd wordt</li>
	 * <li>De key met de naam "elapsed_time" komt overeen met de verlopen tijd in een game op het moment van invoegen</li>
	 * <li>De key met de naam "player_number_or_name" verwijst naar het rugnummer of de naam van de speler waar de kaart voor ontvangen werd</li>
	 * <li>De key met de naam "description" verwijst naar de omschrijving/beschrijving van de recordentry</li>
	 * <li>De key met de naam "duration" verwijst naar de duur van een straf</li>
	 * </ul>
	 * Voor de conditions wordt de volgende conventie gebruilt:
	 * 
	 * <ul>
	 * <li>Een key met de naam "_id" verwijst naar het id van de gamerecordentry</li>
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

			// game_id and entry_type are left out of the editable keys, so an entry cannot be
			// moved to another game or side through this method.
			if (k.equals("card_id") || k.equals("game_period") || k.equals("elapsed_time") || k.equals("player_number_or_name") || k.equals("description")
					|| k.equals("duration")) {
				contentValues.put(k, v);
			}
		}

		/*
		 * Houd de condities bij die gebruikt moeten worden bij de update. Als er nog condities toegevoegd moeten worden dan moeten die hier toegevoegd
		 * worden.
		 */
		Iterator<Map.Entry<String, String>> conditionsIterator = conditions.entrySet().iterator();
		// As in DAGame.edit, with no "_id" condition this updates every record entry.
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
		int numOfRows = db.update(FToolSQLiteHelper.TABLE_GAME_RECORD_ENTRIES, contentValues, conditionsAsString.toString(), whereArgs);

		if (numOfRows > 0) {
			result = true;
		}

		return result;
	}

	/**
	 * Verwijder een rij met recordentries. Voor de conditions wordt de volgende conventie gebruilt:
	 * 
	 * <ul>
	 * <li>Een key met de naam "_id" verwijst naar het id van de gamerecordentry welke wordt verwijderd</li>
	 * <li>Een key met de naam "game_id" verwijst naar het id van de game (wedstrijd) waarvan de recordentries worden verwijderd</li>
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
		// Each key adds a clause with no joining operator, so only a single condition, "_id" or
		// "game_id", gives a valid clause.
		while (conditionsIterator.hasNext()) {
			Map.Entry<String, String> entry = conditionsIterator.next();
			String k = entry.getKey();
			String v = entry.getValue();
			if (k.equals("_id")) {
				/* Integer van id wordt opgeslagen als String */
				conditionsAsString = conditionsAsString.append(" _id=? ");
				argsList.add(v);
			} else if (k.equals("game_id")) {
				conditionsAsString = conditionsAsString.append(" game_id=? ");
				argsList.add(v);
			}
		}

		/* Voer de delete operatie uit */
		String[] whereArgs = argsList.toArray(new String[0]);
		// An empty condition map gives an empty where clause, which deletes all record entries.
		int numOfRows = db.delete(FToolSQLiteHelper.TABLE_GAME_RECORD_ENTRIES, conditionsAsString.toString(), whereArgs);

		if (numOfRows > 0) {
			result = true;
		}

		return result;
	}
}
