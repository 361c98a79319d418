/*
 * Holds the state of one game (period length, current period, elapsed time, both scores, a running
 * flag, a quit timestamp and one list of record entries per side) and moves it across Android
 * components as a Parcel. writeToParcel and readFromParcel must handle the fields in the same
 * order, and each record list is handed to GameRecordEntry.CREATOR. The CREATOR builds a fresh
 * Game through the Parcel constructor, which fills it from the parcel.
 */
package com.fenravo.hockeynl.fluittoolkit.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Game implements Parcelable {

	public static final int SIDE_HOME = 1;
	public static final int SIDE_GUEST = 2;

	/**
	 * 2100000 ms is 35 minutes (2100000 / 60000).
	 */
	public static final long DEFAULT_DURATION_IN_A_PERIOD = 2100000L;
	/**
	 * 59 * 60 * 1000 + 59 * 1000 = 3599000 ms, which Formatter.formatElapsedTime shows as
	 * "59:59.0".
	 */
	public static final long MAX_DURATION_IN_A_PERIOD = (59 * 60 * 1000) + (59 * 1000);

	public static final int MAX_SCORE = 99;

	public static final int CARD_GREEN = 1;
	public static final int CARD_YELLOW = 2;
	public static final int CARD_RED = 3;

	private int id = 0;	
	private long durationInAPeriod = DEFAULT_DURATION_IN_A_PERIOD;	
	private int gamePeriod = 0;	
	private long elapsedTime = 0;	
	private int scoreHome = 0;	
	private int scoreGuest = 0;	
	private int isRunning = 0;	
	private long timestampOnQuit = 0;	
	/**
	 * Both lists start empty, so a Game read from a parcel already has a list in each field for
	 * readTypedList to fill.
	 */
	private ArrayList<GameRecordEntry> recordEntriesHome = new ArrayList<GameRecordEntry>();	
	private ArrayList<GameRecordEntry> recordEntriesGuest = new ArrayList<GameRecordEntry>();
	
	public Game() {
	   super();
	}

	/**
	 * Used by CREATOR: every field keeps its initializer value until readFromParcel overwrites it.
	 */
	public Game(Parcel in) {
		this();
		readFromParcel(in);
	}

	public void setId(int id) {
		this.id = id;
	}
	public int getId() {
		return this.id;
	}
	
	public void setTimestampOnQuit(long timestampOnQuit) {
		this.timestampOnQuit = timestampOnQuit;
	}
	public long getTimestampOnQuit() {
		return timestampOnQuit;
	}

	public void setIsRunning(int isRunning) {
		this.isRunning = isRunning;
	}
	public int getIsRunning() {
		return this.isRunning;
	}

	public void setDurationInAPeriod(long durationInAPeriod) {
		this.durationInAPeriod = durationInAPeriod;
	}
	public long getDurationInAPeriod() {
		return this.durationInAPeriod;
	}

	public void setGamePeriod(int gamePeriod) {
		this.gamePeriod = gamePeriod;
	}
	public int getGamePeriod() {
		return this.gamePeriod;
	}

	public void setElapsedTime(long elapsedTime) {
		this.elapsedTime = elapsedTime;
	}
	public long getElapsedTime() {
		return this.elapsedTime;
	}

	public void setScoreHome(int scoreHome) {
		this.scoreHome = scoreHome;
	}
	public int getScoreHome() {
		return this.scoreHome;
	}

	public void setScoreGuest(int scoreGuest) {
		this.scoreGuest = scoreGuest;
	}
	public int getScoreGuest() {
		return this.scoreGuest;
	}

	/**
	 * Stores the caller's list itself, not a copy, so later changes through either reference are
	 * seen by both; the getter returns that same list.
	 */
	public void setRecordEntriesHome(ArrayList<GameRecordEntry> recordEntriesHome) {
		this.recordEntriesHome = recordEntriesHome;
	}
	public ArrayList<GameRecordEntry> getRecordEntriesHome() {
		return this.recordEntriesHome;
	}

	public void setRecordEntriesGuest(ArrayList<GameRecordEntry> recordEntriesGuest) {
		this.recordEntriesGuest = recordEntriesGuest;
	}
	public ArrayList<GameRecordEntry> getRecordEntriesGuest() {
		return this.recordEntriesGuest;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// This order is the wire format, and readFromParcel reads in exactly this sequence. A
		// field added, removed or moved must change both methods together, or every later value is
		// read from the wrong bytes.
		out.writeInt(this.id);
		out.writeLong(this.durationInAPeriod);
		out.writeInt(this.gamePeriod);
		out.writeLong(this.elapsedTime);
		out.writeInt(this.scoreHome);
		out.writeInt(this.scoreGuest);
		out.writeTypedList(this.recordEntriesHome);
		out.writeTypedList(this.recordEntriesGuest);
		out.writeInt(this.isRunning);
		out.writeLong(this.timestampOnQuit);
	}

	public static final Parcelable.Creator<Game> CREATOR = new Parcelable.Creator<Game>() {
		public Game createFromParcel(Parcel in) {
			return new Game(in);
		}

		public Game[] newArray(int size) {
			return new Game[size];
		}
	};

	public void readFromParcel(Parcel in) {
		this.id = in.readInt();
		this.durationInAPeriod = in.readLong();
		this.gamePeriod = in.readInt();
		this.elapsedTime = in.readLong();
		this.scoreHome = in.readInt();
		this.scoreGuest = in.readInt();
		// The entries go into the list object the field already holds, so that field must not be
		// null when this runs.
		in.readTypedList(this.recordEntriesHome, GameRecordEntry.CREATOR);
		in.readTypedList(this.recordEntriesGuest, GameRecordEntry.CREATOR);
		this.isRunning = in.readInt();
		this.timestampOnQuit = in.readLong();
	}
		
}
