/*
 * Called once per delivered fix.
 */
package com.baidu.location;

/**
 * Stand-in for the location SDK's listener: LocationClient hands it every fix.
 */
public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
