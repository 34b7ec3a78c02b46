/*
 * Opens and closes fragments over the activity's content area with synchronous transactions, so a
 * fragment is attached or removed when the call returns. Every other method does nothing, or
 * returns null, false or 0. Code asking for locations, storage, trip data, user agents or region
 * ids therefore gets back nothing, false or zero. The activity passed in is used for the whole
 * life of the helper.
 */
package com.dralabex.map.photo;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dralabex.module.common.utils.PageControlHelper;

/** The host's page helper as the app's screens install it: fragments open over the activity's content. */
public class TestPageHelper extends PageControlHelper {
    /**
     * The source of the fragment manager for both the open and close transactions.
     */
    private final FragmentActivity activity;

    public TestPageHelper(FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void openFragment(Fragment fragment) {
        // commitNow applies the add at once, so the fragment's view exists right after this call.
        // It throws if the activity has already saved its state.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    }

    @Override
    public void closeFragment(Fragment fragment) {
        // The state-loss variant lets a close go through even after the activity has saved its
        // state, where a plain commitNow would throw.
        activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitNowAllowingStateLoss();
    }

    @Override
    public double[] getLocations() {
        // Callers get no position.
        return null;
    }

    @Override
    public String getCollectData() {
        return null;
    }

    @Override
    public boolean setLocalStorage(String key, String value, String ua) {
        return false;
    }

    @Override
    public String getLocalStorage(String key, String ua) {
        return null;
    }

    @Override
    public boolean clearLocalStorage(String args) {
        return false;
    }

    @Override
    public String getTripData(String tripId) {
        return null;
    }

    @Override
    public boolean setTripData(String tripId, String data) {
        return false;
    }

    @Override
    public String getAllTripData(int limit, int offset, int itemType) {
        // No trip data is returned, whatever the limit, offset or item type.
        return null;
    }

    @Override
    public void openNavigationPage(double longti, double lati, String title) {
    }

    @Override
    public void gotoHomePage() {
    }

    @Override
    public void onDownloadStart(Context act, String url, String title, String cookie, String desc, long flag) {
    }

    @Override
    public void closeFragmentByUrl(String urlPath) {
    }

    @Override
    public void openMapDownloadPage(boolean forceClose) {
    }

    @Override
    public void openWebView(Bundle bundle) {
    }

    @Override
    public String getCustomUserAgent() {
        // A null user agent is returned.
        return null;
    }

    @Override
    public void openBottomFragment(Fragment fragment) {
    }

    @Override
    public void backToPrePage() {
    }

    @Override
    public void showPoiFromWebViewChat(String chatID) {
    }

    @Override
    public String getUserAgent() {
        return null;
    }

    @Override
    public int getRegionIDByLatLon(double lat, double lon) {
        // Region id 0 is returned for any coordinates.
        return 0;
    }

    @Override
    public void openTravelPlanPoi(String poiinfodata) {
    }

    @Override
    public double[] getCurrentMapCenterPosition() {
        return null;
    }

    @Override
    public void showJourneyCommonWebFragment(String url) {
    }

    @Override
    public int getRegionIdByScreenCenter() {
        // Region id 0 is returned for the screen centre as well.
        return 0;
    }
}
