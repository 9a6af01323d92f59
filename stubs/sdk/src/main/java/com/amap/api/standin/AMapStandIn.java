/* The AMap stand-in's own helper (not part of the real SDK): the small in-memory world the
 * stand-in location client, POI search and reverse geocoder work on. Tests set the location the
 * client reports, the places reverse geocoding knows and the POIs keyword search finds. The
 * defaults are a fix in Hangzhou, that place, and three POIs there. */
package com.amap.api.standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AMapStandIn {

    /** Result code of a successful search or geocode. */
    public static final int CODE_OK = 1000;
    /** Result code for a search without a keyword. */
    public static final int CODE_INVALID_PARAMS = 1901;

    /** A located position as the location client reports it. */
    public static final class Fix {
        public final double latitude;
        public final double longitude;
        public final String province;
        public final String city;
        public final String address;
        /** 0 for a good fix. */
        public final int errorCode;
        public final String errorInfo;

        Fix(double latitude, double longitude, String province, String city, String address,
            int errorCode, String errorInfo) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.province = province;
            this.city = city;
            this.address = address;
            this.errorCode = errorCode;
            this.errorInfo = errorInfo;
        }
    }

    /** A place reverse geocoding knows. */
    public static final class Place {
        public final double latitude;
        public final double longitude;
        public final String province;
        public final String city;
        public final String formatAddress;

        Place(double latitude, double longitude, String province, String city, String formatAddress) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.province = province;
            this.city = city;
            this.formatAddress = formatAddress;
        }
    }

    /** A point of interest keyword search can find. */
    public static final class Poi {
        public final String id;
        public final String city;
        public final String title;
        public final String snippet;
        public final double latitude;
        public final double longitude;

        Poi(String id, String city, String title, String snippet, double latitude, double longitude) {
            this.id = id;
            this.city = city;
            this.title = title;
            this.snippet = snippet;
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }

    private static Fix fix;
    private static final List<Place> PLACES = new ArrayList<>();
    private static final List<Poi> POIS = new ArrayList<>();

    static {
        reset();
    }

    private AMapStandIn() {
    }

    /** Restores the defaults. */
    public static synchronized void reset() {
        PLACES.clear();
        POIS.clear();
        setLocation(30.274084, 120.15507, "浙江省", "杭州市", "浙江省杭州市西湖区文三路90号");
        addPlace(30.274084, 120.15507, "浙江省", "杭州市", "浙江省杭州市西湖区文三路90号");
        addPoi("杭州市", "西湖文化广场", "浙江省杭州市下城区中山北路", 30.278530, 120.164830);
        addPoi("杭州市", "杭州东站", "浙江省杭州市江干区天城路1号", 30.290850, 120.212600);
        addPoi("杭州市", "西湖区人民医院", "浙江省杭州市西湖区文三路85号", 30.276780, 120.137980);
    }

    /** The location the client reports from now on (an empty city is allowed, as the SDK can give). */
    public static synchronized void setLocation(double latitude, double longitude, String province,
                                                String city, String address) {
        fix = new Fix(latitude, longitude, nonNull(province), nonNull(city), nonNull(address), 0, "success");
    }

    /** From now on the client reports a failed fix with this (non-zero) error code. */
    public static synchronized void setLocationError(int errorCode, String errorInfo) {
        fix = new Fix(0, 0, "", "", "", errorCode, nonNull(errorInfo));
    }

    public static synchronized Fix currentFix() {
        return fix;
    }

    /** Adds a place for reverse geocoding. */
    public static synchronized void addPlace(double latitude, double longitude, String province,
                                             String city, String formatAddress) {
        PLACES.add(new Place(latitude, longitude, nonNull(province), nonNull(city), nonNull(formatAddress)));
    }

    public static synchronized List<Place> places() {
        return Collections.unmodifiableList(new ArrayList<>(PLACES));
    }

    /** Adds a POI for keyword search. */
    public static synchronized void addPoi(String city, String title, String snippet,
                                           double latitude, double longitude) {
        POIS.add(new Poi("standin-poi-" + (POIS.size() + 1), nonNull(city), nonNull(title),
                nonNull(snippet), latitude, longitude));
    }

    public static synchronized void clearPois() {
        POIS.clear();
    }

    public static synchronized List<Poi> pois() {
        return Collections.unmodifiableList(new ArrayList<>(POIS));
    }

    /** Great-circle distance in metres. */
    public static double distanceMeters(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
