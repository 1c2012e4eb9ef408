/*
 * Place record that Gson fills through its SerializedName keys and that is passed between screens
 * as a hand-written Parcelable. writeToParcel and the Parcel constructor must handle fields in the
 * same order: name, types, website, address, phone, an opening-hours presence byte optionally
 * followed by the open-now byte, then latitude, longitude and distance. The geometry is rebuilt
 * from its two coordinates, and distance can be set after parsing through setDistance.
 */
package com.selvivan.henner.core.models.resMed;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** One place of a place-details answer, plus the distance to it in km once computed. */
public class GoogleDetailsResult implements Parcelable {
    private String name;
    private List<String> types;
    private String website;
    @SerializedName("formatted_address")
    private String address;
    @SerializedName("formatted_phone_number")
    private String phoneNumber;
    @SerializedName("opening_hours")
    private OpeningHours openingHours;
    private GoogleSearchResult.Geometry geometry;
    /**
     * Stays 0 unless Gson or setDistance fills it, and it is carried in the parcel.
     */
    private float distance;

    protected GoogleDetailsResult(Parcel in) {
        name = in.readString();
        types = in.createStringArrayList();
        website = in.readString();
        address = in.readString();
        phoneNumber = in.readString();
        // A 1 means opening hours were written; a 0 leaves the field null, just as writeToParcel
        // saw it.
        if (in.readByte() == 1) {
            openingHours = new OpeningHours();
            openingHours.openNow = in.readByte() == 1;
        }
        // Geometry and its location are always recreated from the two doubles that follow.
        geometry = new GoogleSearchResult.Geometry();
        geometry.location = new GoogleSearchResult.LatLngLiteral();
        geometry.location.lat = in.readDouble();
        geometry.location.lng = in.readDouble();
        distance = in.readFloat();
    }

    public static final Creator<GoogleDetailsResult> CREATOR = new Creator<GoogleDetailsResult>() {
        @Override
        public GoogleDetailsResult createFromParcel(Parcel in) {
            return new GoogleDetailsResult(in);
        }

        @Override
        public GoogleDetailsResult[] newArray(int size) {
            return new GoogleDetailsResult[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeStringList(types);
        dest.writeString(website);
        dest.writeString(address);
        dest.writeString(phoneNumber);
        // The presence flag comes first, so the reader knows whether an open-now byte follows.
        dest.writeByte((byte) (openingHours == null ? 0 : 1));
        if (openingHours != null) {
            dest.writeByte((byte) (openingHours.openNow ? 1 : 0));
        }
        // Requires geometry and its location to be non-null; a result without coordinates cannot
        // be parceled.
        dest.writeDouble(geometry.location.lat);
        dest.writeDouble(geometry.location.lng);
        dest.writeFloat(distance);
    }

    public String getName() {
        return name;
    }

    /** The first place type, e.g. "doctor"; "" when there is none. */
    public String getType() {
        return types == null || types.isEmpty() ? "" : types.get(0);
    }

    public String getWebsite() {
        return website;
    }

    public String getAddress() {
        return address;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public OpeningHours getOpeningHours() {
        return openingHours;
    }

    public Location getLocation() {
        // Builds a fresh Location on each call holding only latitude and longitude, e.g. for
        // Location.distanceTo; it needs the same non-null geometry.
        Location location = new Location("");
        location.setLatitude(geometry.location.lat);
        location.setLongitude(geometry.location.lng);
        return location;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public static class OpeningHours {
        /**
         * Gson fills it from the open_now key; a missing key leaves it false.
         */
        @SerializedName("open_now")
        boolean openNow;

        public boolean isOpenNow() {
            return openNow;
        }
    }
}
