package com.dralabex.module.common.statistics;

/**
 * What the host app hands UploadTask: the user and where the user is, added to each event.
 */
public interface UploadTaskHelper {

    String getUserId();

    double[] getLocations();

    int getMwmIDByLatLng(double latitude, double longitude);
}
