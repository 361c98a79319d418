/*
 * Holds one recorded event of a game (card id, period, elapsed time, player number or name, entry
 * type, description text, duration and an alarm flag) and flattens itself into a Parcel, so Game
 * can write its per-side lists with writeTypedList. It also carries a delete-button flag for the
 * view that shows it.
 */
package com.fenravo.hockeynl.fluittoolkit.models;

import android.os.Parcel;
import android.os.Parcelable;

public class GameRecordEntry implements Parcelable {

	private int id = 0;
	private int cardId = 0;
	private int gamePeriod = 0;
	private long elapsedTime = 0;
	private String playerNumberOrName = "";
	private int entryType = 0;
	private String description = "";
	private int duration = 0;
	private boolean alarmTurnedOn = false;

	/**
	 * This flag is left out of the parcel, so an entry built from a parcel always has it false.
	 */
	private boolean deleteButtonVisible;
	
	public GameRecordEntry() {
	   super();
	}

	public GameRecordEntry(Parcel in) {
		this();
		readFromParcel(in);
	}	
	
	public void setId(int id) {
		this.id = id;
	}
	public int getId() {
		return this.id;
	}
	
	public void setCardId(int cardId) {
		this.cardId = cardId;
	}
	public int getCardId() {
		return this.cardId;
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

	public void setPlayerNumberOrName(String playerNumberOrName) {
		this.playerNumberOrName = playerNumberOrName;
	}
	public String getPlayerNumberOrName() {
		return this.playerNumberOrName;
	}

	public void setEntryType(int entryType) {
		this.entryType = entryType;
	}
	public int getEntryType() {
		return this.entryType;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	public String getDescription() {
		return this.description;
	}
	
	public void setDuration(int duration) {
		this.duration = duration;
	}
	public int getDuration() {
		return this.duration;
	}

	/**
	 * Sets the flag directly; both true and false survive a round trip through the parcel as a
	 * single byte.
	 */
	public void turnAlarm(boolean isOn) {
		this.alarmTurnedOn = isOn;
	}
	public boolean isAlarmTurnedOn() {
		return this.alarmTurnedOn;
	}
	
	public void setDeleteButtonVisibility(boolean visibility) {
		this.deleteButtonVisible = visibility;
	}
	public boolean isDeleteButtonVisible() {
		return deleteButtonVisible;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Must stay in step with readFromParcel field by field, because the reader has no other
		// way to tell where one value ends; the alarm flag goes last.
		out.writeInt(this.id);
		out.writeInt(this.cardId);
		out.writeInt(this.gamePeriod);
		out.writeLong(this.elapsedTime);
		out.writeString(this.playerNumberOrName);
		out.writeInt(this.entryType);
		out.writeString(this.description);
		out.writeInt(this.duration);
		// The flag is written as a byte: true becomes 1 and false becomes 0.
		out.writeByte((byte) (this.alarmTurnedOn ? 1 : 0));
	}

	public static final Parcelable.Creator<GameRecordEntry> CREATOR = new Parcelable.Creator<GameRecordEntry>() {
		public GameRecordEntry createFromParcel(Parcel in) {
			return new GameRecordEntry(in);
		}

		public GameRecordEntry[] newArray(int size) {
			return new GameRecordEntry[size];
		}
	};

	public void readFromParcel(Parcel in) {
		this.id = in.readInt();
		this.cardId = in.readInt();
		this.gamePeriod = in.readInt();
		this.elapsedTime = in.readLong();
		this.playerNumberOrName = in.readString();
		this.entryType = in.readInt();
		this.description = in.readString();
		this.duration = in.readInt();
		// Only byte 1 reads back as true; any other byte value gives false.
		this.alarmTurnedOn = (in.readByte() == 1);
	}
		
}
