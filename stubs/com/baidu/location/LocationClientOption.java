/*
 * An unset scanSpan stays 0 and reaches Android as a 0 ms interval.
 */
package com.baidu.location;

/**
 * Stand-in for the location SDK's client options: it keeps what its setters are given.
 * LocationClient uses openGps and scanSpan; coordinates are never converted and addresses never
 * looked up here.
 */
public class LocationClientOption {
    boolean openGps;
    String coorType;
    int scanSpan;
    boolean isNeedAddress;
    String prodName;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    public void setProdName(String prodName) {
        this.prodName = prodName;
    }
}
