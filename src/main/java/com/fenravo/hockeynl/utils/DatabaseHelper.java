package com.fenravo.hockeynl.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fenravo.hockeynl.Constants;

import java.io.IOException;

/**
 * Local database of the standenmotor: the downloaded clubs and companies, and the user's favourite
 * teams. Club and company cursors return the remote identifier in the "_id" column.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "hockeynl.db";
	/**
	 * Raising this calls onUpgrade, which only adds missing tables; existing tables keep their
	 * columns.
	 */
	private static final int DATABASE_VERSION = 1;

	private static final String ID = Constants._ID;
	/** Selects the remote identifier under the name "_id", which cursor adapters require. */
	private static final String IDENTIFIER_AS_ID = Constants.DB_IDENTIFIER + " AS " + ID;

	private static final String CREATE_TABLE_CLUBS = "CREATE TABLE IF NOT EXISTS "
			+ Constants.DB_TABLE_NAME_CLUBS + " ("
			+ ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ Constants.DB_IDENTIFIER + " TEXT, "
			+ Constants.DB_SHORTNAME + " TEXT, "
			+ Constants.DB_LONGNAME + " TEXT, "
			+ Constants.DB_PARK + " TEXT, "
			+ Constants.DB_STREET + " TEXT, "
			+ Constants.DB_ZIPCODE_CITY + " TEXT, "
			+ Constants.DB_COORDINATES + " TEXT, "
			+ Constants.DB_TENUE + " TEXT, "
			+ Constants.DB_PHONE + " TEXT, "
			+ Constants.DB_WEBSITE + " TEXT)";

	private static final String CREATE_TABLE_COMPANIES = "CREATE TABLE IF NOT EXISTS "
			+ Constants.DB_TABLE_NAME_COMPANIES + " ("
			+ ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ Constants.DB_DISTRICT_ID + " TEXT, "
			+ Constants.DB_IDENTIFIER + " TEXT, "
			+ Constants.DB_SHORTNAME + " TEXT)";

	private static final String CREATE_TABLE_FAVORITES = "CREATE TABLE IF NOT EXISTS "
			+ Constants.DB_TABLE_NAME_FAVORITES + " ("
			+ ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ Constants.DB_TEAM_NAME + " TEXT, "
			+ Constants.DB_AGE_ID + " TEXT, "
			+ Constants.DB_SEX_ID + " TEXT, "
			+ Constants.DB_KIND_ID + " TEXT, "
			+ Constants.DB_CLUB_ID + " TEXT, "
			+ Constants.DB_TEAM_ID + " TEXT, "
			+ Constants.DB_COMP_ID + " TEXT)";

	/** One team in one competition. */
	private static final String FAVORITE_WHERE = Constants.DB_TEAM_ID + " = ? AND " + Constants.DB_COMP_ID + " = ?";

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Each statement uses IF NOT EXISTS, so onUpgrade can run them again over existing tables.
		db.execSQL(CREATE_TABLE_CLUBS);
		db.execSQL(CREATE_TABLE_COMPANIES);
		db.execSQL(CREATE_TABLE_FAVORITES);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only version 1 exists; the statements create whatever tables are missing.
		onCreate(db);
	}

	/**
	 * Makes sure the database file and its tables exist.
	 */
	public void createDataBase() throws IOException {
		// getWritableDatabase creates the file and runs onCreate on first use. Failures surface as
		// SQLiteException, not IOException.
		getWritableDatabase();
	}

	/**
	 * Opens the database for reading and writing.
	 */
	public void openDataBase() throws SQLException {
		// SQLiteOpenHelper keeps the opened database, so repeated calls here and in the queries
		// return that same instance.
		getWritableDatabase();
	}

	// Clubs

	public long countClubs() {
		return DatabaseUtils.queryNumEntries(getWritableDatabase(), Constants.DB_TABLE_NAME_CLUBS);
	}

	public void deleteClubs() {
		// Removes every club before a fresh download. AUTOINCREMENT keeps local row ids from being
		// reused.
		getWritableDatabase().delete(Constants.DB_TABLE_NAME_CLUBS, null, null);
	}

	public long insertClub(String identifier, String name, String longName, String park, String street,
			String zipcodeCity, String coordinates, String tenue, String phone, String website) {
		ContentValues values = new ContentValues();
		values.put(Constants.DB_IDENTIFIER, identifier);
		values.put(Constants.DB_SHORTNAME, name);
		values.put(Constants.DB_LONGNAME, longName);
		values.put(Constants.DB_PARK, park);
		values.put(Constants.DB_STREET, street);
		values.put(Constants.DB_ZIPCODE_CITY, zipcodeCity);
		values.put(Constants.DB_COORDINATES, coordinates);
		values.put(Constants.DB_TENUE, tenue);
		values.put(Constants.DB_PHONE, phone);
		values.put(Constants.DB_WEBSITE, website);
		return getWritableDatabase().insert(Constants.DB_TABLE_NAME_CLUBS, null, values);
	}

	/**
	 * Clubs whose short or long name contains keywords (all clubs when null or empty), ordered by
	 * name. Columns: _id (the club identifier), name, long_name.
	 */
	public Cursor getClubs(String keywords) {
		String selection = null;
		String[] args = null;
		// Blank keywords mean no filter. For example "HC" becomes "%HC%". A % or _ typed by the
		// user still acts as a LIKE wildcard, and SQLite's LIKE ignores case for ASCII letters.
		if (keywords != null && keywords.trim().length() > 0) {
			String like = "%" + keywords.trim() + "%";
			selection = Constants.DB_SHORTNAME + " LIKE ? OR " + Constants.DB_LONGNAME + " LIKE ?";
			args = new String[] { like, like };
		}
		return getWritableDatabase().query(Constants.DB_TABLE_NAME_CLUBS,
				new String[] { IDENTIFIER_AS_ID, Constants.DB_SHORTNAME, Constants.DB_LONGNAME },
				selection, args, null, null, Constants.DB_SHORTNAME + " COLLATE NOCASE");
	}

	/**
	 * The club with the given identifier. Columns, in this order: _id (the identifier), name,
	 * long_name, park, street, zipcode_city, coordinates, tenue, phone, website.
	 */
	public Cursor getClubInfo(String identifier) {
		return getWritableDatabase().query(Constants.DB_TABLE_NAME_CLUBS,
				new String[] { IDENTIFIER_AS_ID, Constants.DB_SHORTNAME, Constants.DB_LONGNAME,
						Constants.DB_PARK, Constants.DB_STREET, Constants.DB_ZIPCODE_CITY,
						Constants.DB_COORDINATES, Constants.DB_TENUE, Constants.DB_PHONE,
						Constants.DB_WEBSITE },
				Constants.DB_IDENTIFIER + " = ?", new String[] { identifier }, null, null, null, "1");
	}

	// Companies

	public long countCompanies(String district) {
		return DatabaseUtils.queryNumEntries(getWritableDatabase(), Constants.DB_TABLE_NAME_COMPANIES,
				Constants.DB_DISTRICT_ID + " = ?", new String[] { district });
	}

	public void deleteCompanies(String district) {
		// Only the given district's companies are removed; other districts stay cached.
		getWritableDatabase().delete(Constants.DB_TABLE_NAME_COMPANIES,
				Constants.DB_DISTRICT_ID + " = ?", new String[] { district });
	}

	public long insertCompany(String district, String identifier, String name) {
		ContentValues values = new ContentValues();
		values.put(Constants.DB_DISTRICT_ID, district);
		values.put(Constants.DB_IDENTIFIER, identifier);
		values.put(Constants.DB_SHORTNAME, name);
		return getWritableDatabase().insert(Constants.DB_TABLE_NAME_COMPANIES, null, values);
	}

	/**
	 * Companies of a district whose name contains keywords (all when null or empty), ordered by
	 * name. Columns: _id (the company identifier), name.
	 */
	public Cursor getCompanies(String district, String keywords) {
		String selection = Constants.DB_DISTRICT_ID + " = ?";
		String[] args = new String[] { district };
		if (keywords != null && keywords.trim().length() > 0) {
			selection += " AND " + Constants.DB_SHORTNAME + " LIKE ?";
			// The arguments are replaced as a pair so their count matches the two placeholders.
			args = new String[] { district, "%" + keywords.trim() + "%" };
		}
		return getWritableDatabase().query(Constants.DB_TABLE_NAME_COMPANIES,
				new String[] { IDENTIFIER_AS_ID, Constants.DB_SHORTNAME },
				selection, args, null, null, Constants.DB_SHORTNAME + " COLLATE NOCASE");
	}

	// Favorites

	/**
	 * All favourite teams ordered by team name. Columns: _id, team_name, age_id, sex_id, kind_id,
	 * club_id, team_id, comp_id. The rows are loaded before returning, so the cursor can still be
	 * read after close().
	 */
	public Cursor getFavorites() {
		Cursor cursor = getWritableDatabase().query(Constants.DB_TABLE_NAME_FAVORITES,
				new String[] { ID, Constants.DB_TEAM_NAME, Constants.DB_AGE_ID, Constants.DB_SEX_ID,
						Constants.DB_KIND_ID, Constants.DB_CLUB_ID, Constants.DB_TEAM_ID,
						Constants.DB_COMP_ID },
				null, null, null, null, Constants.DB_TEAM_NAME + " COLLATE NOCASE");
		// getCount makes the query read its rows now, which is what lets the cursor outlive
		// close().
		cursor.getCount();
		return cursor;
	}

	/**
	 * Stores a favourite team. Returns the new row id, or -1 on failure.
	 */
	public long insertFavorite(String teamName, String ageId, String sexId, String kindId, String clubId,
			String teamId, String compId) {
		ContentValues values = new ContentValues();
		values.put(Constants.DB_TEAM_NAME, teamName);
		values.put(Constants.DB_AGE_ID, ageId);
		values.put(Constants.DB_SEX_ID, sexId);
		values.put(Constants.DB_KIND_ID, kindId);
		values.put(Constants.DB_CLUB_ID, clubId);
		values.put(Constants.DB_TEAM_ID, teamId);
		values.put(Constants.DB_COMP_ID, compId);
		return getWritableDatabase().insert(Constants.DB_TABLE_NAME_FAVORITES, null, values);
	}

	public boolean isFavorite(String teamId, String compId) {
		// Counting with > 0 means duplicate rows still read as one favourite.
		return DatabaseUtils.queryNumEntries(getWritableDatabase(), Constants.DB_TABLE_NAME_FAVORITES,
				FAVORITE_WHERE, new String[] { teamId, compId }) > 0;
	}

	public void deleteFavorite(String teamId, String compId) {
		// Deletes every matching row, so duplicates go together and isFavorite then reads false.
		getWritableDatabase().delete(Constants.DB_TABLE_NAME_FAVORITES, FAVORITE_WHERE, new String[] { teamId, compId });
	}
}
