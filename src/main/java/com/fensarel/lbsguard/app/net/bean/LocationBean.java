/*
 * Holds a position that LocationService turns into text for the Location field of its report.
 */
package com.fensarel.lbsguard.app.net.bean;

public class LocationBean {
    public double latitude;
    public double longitude;
    public String address;
    /**
     * LocationService never sets battery, so it keeps its default 0 there.
     */
    public int battery;

    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }
    public String getAddress() { return address; }
    public int getBattery() { return battery; }
}
