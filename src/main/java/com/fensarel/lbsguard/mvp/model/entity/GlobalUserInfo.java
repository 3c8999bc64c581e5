/*
 * Holds the local user's last fix in static fields shared across the app, which LocationService
 * reads for its reports.
 */
package com.fensarel.lbsguard.mvp.model.entity;

import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;

/** The local user's last fix; distances in metres. */
public class GlobalUserInfo {

    public static double MyLatitude;
    public static double MyLongtitude;
    public static String MyLocation;

    /**
     * Takes longitude before latitude, unlike LatLng; (116.4, 39.9, 116.4, 40) gives about 11,100
     * m.
     */
    public static double getDistance(double lng1, double lat1, double lng2, double lat2) {
        return AMapUtils.calculateLineDistance(new LatLng(lat1, lng1), new LatLng(lat2, lng2));
    }
}
