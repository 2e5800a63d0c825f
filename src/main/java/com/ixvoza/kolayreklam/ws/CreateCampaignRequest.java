/*
 * Holds the fields of a new campaign and carries them in two forms. A Parcel form lets the object
 * pass between Android components, and a JSON string serves as a web service request body. Setters
 * fill the fields. writeToParcel and the private Parcel constructor mirror each other field by
 * field, and getReqData nests the same fields under one campaign key.
 */
package com.ixvoza.kolayreklam.ws;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateCampaignRequest implements Parcelable {
    private String name, message;
    private int areaRadius, durationHours, maxSmsCount;
    private double latitude, longitude;
    private boolean active;

    public CreateCampaignRequest() {

    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor exactly. Adding
        // or reordering a field in one place but not the other shifts every later value.
        dest.writeString(name);
        dest.writeString(message);
        dest.writeInt(areaRadius);
        dest.writeInt(durationHours);
        dest.writeInt(maxSmsCount);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        // The flag is encoded as an int, so active travels as 1 or 0.
        dest.writeInt(active ? 1 : 0);
    }

    /**
     * Rebuilds requests from a Parcel through the private constructor, and sizes arrays for typed
     * Parcel reads.
     */
    public static final Parcelable.Creator<CreateCampaignRequest> CREATOR
            = new Parcelable.Creator<CreateCampaignRequest>() {
        public CreateCampaignRequest createFromParcel(Parcel in) {
            return new CreateCampaignRequest(in);
        }

        public CreateCampaignRequest[] newArray(int size) {
            return new CreateCampaignRequest[size];
        }
    };

    private CreateCampaignRequest(Parcel in) {
        name = in.readString();
        message = in.readString();
        areaRadius = in.readInt();
        durationHours = in.readInt();
        maxSmsCount = in.readInt();
        latitude = in.readDouble();
        longitude = in.readDouble();
        // Any non-zero int reads back as true, which matches the 1 written for an active request.
        active = (in.readInt() != 0);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getAreaRadius() {
        return areaRadius;
    }

    public void setAreaRadius(int areaRadius) {
        this.areaRadius = areaRadius;
    }

    public int getDurationHours() {
        return durationHours;
    }

    public void setDurationHours(int durationHours) {
        this.durationHours = durationHours;
    }

    public int getMaxSmsCount() {
        return maxSmsCount;
    }

    public void setMaxSmsCount(int maxSmsCount) {
        this.maxSmsCount = maxSmsCount;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getReqData() throws JSONException {
        // org.json drops a key whose value is null, so an unset name or message is left out rather
        // than sent as null. A latitude or longitude that is NaN or infinite makes put throw
        // JSONException.
        JSONObject data = new JSONObject()
                .put("name", name)
                .put("message", message)
                .put("active", active)
                .put("latitude", latitude)
                .put("longitude", longitude)
                .put("areaRadius", areaRadius)
                .put("durationHours", durationHours)
                .put("maxSmsCount", maxSmsCount);

        // The fields are nested under one campaign key, which gives a body like
        // {"campaign":{"name":"Sale","active":true,"areaRadius":500,...}}.
        JSONObject jsonObject = new JSONObject().put("campaign", data);

        return jsonObject.toString();
    }
}
