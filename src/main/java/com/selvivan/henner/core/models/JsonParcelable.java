/*
 * Parcels every subclass by writing its runtime class name followed by its Gson JSON; the shared
 * CREATOR reads both back in the same order to rebuild an instance of that same subclass.
 */
package com.selvivan.henner.core.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

/**
 * Parcelable through Gson: the parcel holds the concrete class name and the JSON of the object.
 */
public abstract class JsonParcelable implements Parcelable {

    private static final Gson GSON = new Gson();

    public static final Creator<JsonParcelable> CREATOR = new Creator<JsonParcelable>() {
        @Override
        public JsonParcelable createFromParcel(Parcel in) {
            String className = in.readString();
            String json = in.readString();
            try {
                // Gson builds the object as the class named in the parcel, so the result has the
                // subclass's type; the cast requires that class to extend JsonParcelable.
                return (JsonParcelable) GSON.fromJson(json, Class.forName(className));
            } catch (ClassNotFoundException e) {
                // An unknown class name surfaces as IllegalStateException rather than a null
                // result.
                throw new IllegalStateException(e);
            }
        }

        @Override
        public JsonParcelable[] newArray(int size) {
            return new JsonParcelable[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getClass().getName());
        // Only fields Gson serializes are carried; transient and static fields are lost in the
        // round trip.
        dest.writeString(GSON.toJson(this));
    }
}
