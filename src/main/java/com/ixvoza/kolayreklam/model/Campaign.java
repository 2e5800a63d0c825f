/*
 * Holds one campaign's settings and state. It is built either from a server JSON object or from a
 * Parcel, so it can be passed between Android components. Apart from setId, its fields are set
 * only at construction and are read through getters.
 */
package com.ixvoza.kolayreklam.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class Campaign implements Parcelable{
	private String name;
	private String message;
	private int areaRadius;
	private int durationHours;
	private int maxSmsCount;
	private double latitude;
	private double longitude;
	private boolean active;
	private boolean hasBeenStartedBefore;
	private long id;

	public Campaign() {
	}

	/**
	 * Each key is read with a throwing getter, so a missing or mistyped field aborts construction
	 * with a JSONException instead of leaving a default.
	 */
	public Campaign(JSONObject item) throws Exception {
		active = item.getBoolean("active");
		areaRadius = item.getInt("areaRadius");
		durationHours = item.getInt("durationHours");
		hasBeenStartedBefore = item.getBoolean("hasBeenStartedBefore");
		id = item.getLong("id");
		latitude = item.getDouble("latitude");
		longitude = item.getDouble("longitude");
		maxSmsCount = item.getInt("maxSmsCount");
		message = item.getString("message");
		name = item.getString("name");
	
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them, which is not the declaration
	 * order. Changing one side without the other would put values into the wrong fields.
	 */
	private Campaign(Parcel in) {
		name = in.readString();
		message = in.readString();
		areaRadius = in.readInt();
		durationHours = in.readInt();
		maxSmsCount = in.readInt();
		id = in.readLong();
		latitude = in.readDouble();
		longitude = in.readDouble();
		// Booleans travel as ints, 1 for true and 0 for false, and any nonzero value reads back as
		// true.
		active = in.readInt() != 0 ;
		hasBeenStartedBefore = in.readInt() != 0 ;
	}
	

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(message);
		dest.writeInt(areaRadius);
		dest.writeInt(durationHours);
		dest.writeInt(maxSmsCount);
		dest.writeLong(id);
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
		dest.writeInt(active ? 1 : 0);
		dest.writeInt(hasBeenStartedBefore ? 1 : 0);
	}
	
	public String getName() {
		return name;
	}
	

	public String getMessage() {
		return message;
	}
	

	public int getAreaRadius() {
		return areaRadius;
	}
	

	public int getDurationHours() {
		return durationHours;
	}
	

	public int getMaxSmsCount() {
		return maxSmsCount;
	}
	

	public double getLatitude() {
		return latitude;
	}
	

	public double getLongitude() {
		return longitude;
	}
	

	public boolean isActive() {
		return active;
	}
	

	public boolean hasBeenStartedBefore() {
		return hasBeenStartedBefore;
	}
	

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}




	/**
	 * Android looks up this static CREATOR by name to rebuild instances through the private Parcel
	 * constructor, and newArray supplies typed arrays.
	 */
	public static final Parcelable.Creator<Campaign> CREATOR = new Parcelable.Creator<Campaign>() {
		public Campaign createFromParcel(Parcel in) {
			return new Campaign(in);
		}

		public Campaign[] newArray(int size) {
			return new Campaign[size];
		}
	};

}
