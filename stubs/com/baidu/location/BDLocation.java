/*
 * Fields are package-private, so only LocationClient in this package can fill a fix here.
 */
package com.baidu.location;

/**
 * Stand-in for the location SDK's fix (its client needs a device, its maker's positioning server
 * and an access key). LocationClient fills the type, time, position, radius and speed; there is no
 * coordinate conversion and no address look-up, so the other getters answer null or 0.
 */
public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeServerError = 167;

    int locType;
    String time;
    double latitude;
    double longitude;
    float radius;
    float speed;

    public int getLocType() {
        return locType;
    }

    public String getTime() {
        return time;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    /** In km/h. */
    public float getSpeed() {
        return speed;
    }

    public String getLocTypeDescription() {
        return null;
    }

    public String getCountryCode() {
        return null;
    }

    public String getCountry() {
        return null;
    }

    public String getCityCode() {
        return null;
    }

    public String getCity() {
        return null;
    }

    public String getDistrict() {
        return null;
    }

    public String getStreet() {
        return null;
    }

    public String getAddrStr() {
        return null;
    }

    public String getLocationDescribe() {
        return null;
    }

    public int getOperators() {
        return 0;
    }
}
