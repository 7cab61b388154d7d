/*
 * Fixes arrive on the main looper, and speed is turned from m/s into km/h (10 gives 36.0).
 * scanSpan goes to Android unchanged, so values below 1000 ms keep repeating, whereas the SDK
 * locates once.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for the location SDK's client, whose own needs a device, its maker's positioning
 * server and an access key. It takes fixes from Android's LocationManager instead: the GPS
 * provider when openGps is set, else the network one, every scanSpan milliseconds, and hands
 * each to the registered listener as a BDLocation.
 */
public class LocationClient {
    private final LocationManager locationManager;
    private LocationClientOption option = new LocationClientOption();
    private BDLocationListener listener;
    private final LocationListener updates = this::onLocationChanged;

    public LocationClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDLocationListener listener) {
        this.listener = listener;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        String provider = option.openGps ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        locationManager.requestLocationUpdates(provider, option.scanSpan, 0, updates, Looper.getMainLooper());
    }

    public void stop() {
        locationManager.removeUpdates(updates);
    }

    private void onLocationChanged(Location location) {
        BDLocation bdLocation = new BDLocation();
        boolean gps = LocationManager.GPS_PROVIDER.equals(location.getProvider());
        bdLocation.locType = gps ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
        bdLocation.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(location.getTime()));
        bdLocation.latitude = location.getLatitude();
        bdLocation.longitude = location.getLongitude();
        bdLocation.radius = location.getAccuracy();
        bdLocation.speed = location.getSpeed() * 3.6f;
        listener.onReceiveLocation(bdLocation);
    }
}
