/*
 * Gson target for one place of a nearby search, mapping place_id to placeId. Its nested Geometry
 * and LatLngLiteral are reused by GoogleDetailsResult, whose parcel code fills their
 * package-private fields directly.
 */
package com.selvivan.henner.core.models.resMed;

import com.google.gson.annotations.SerializedName;

/** One place of a nearby search. */
public class GoogleSearchResult {
    private String name;
    @SerializedName("place_id")
    private String placeId;
    private Geometry geometry;

    public String getName() {
        return name;
    }

    public String getPlaceId() {
        return placeId;
    }

    public Geometry getGeometry() {
        return geometry;
    }

    public static class Geometry {
        /**
         * Package-private like lat and lng, so GoogleDetailsResult in this package can rebuild it
         * from a parcel.
         */
        LatLngLiteral location;

        public LatLngLiteral getLocation() {
            return location;
        }
    }

    public static class LatLngLiteral {
        double lat;
        double lng;

        public double getLat() {
            return lat;
        }

        public double getLng() {
            return lng;
        }
    }
}
