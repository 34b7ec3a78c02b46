package com.dralabex.module.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PageControlHelperTest {

    /** A host that keeps the pages it is asked to open. */
    static class Host extends PageControlHelper {
        final List<Bundle> opened = new ArrayList<>();

        @Override public void openWebView(Bundle bundle) { opened.add(bundle); }
        @Override public double[] getLocations() { return new double[2]; }
        @Override public String getCollectData() { return null; }
        @Override public void openFragment(Fragment fragment) { }
        @Override public boolean setLocalStorage(String key, String value, String ua) { return false; }
        @Override public String getLocalStorage(String key, String ua) { return null; }
        @Override public boolean clearLocalStorage(String args) { return false; }
        @Override public String getTripData(String tripId) { return null; }
        @Override public boolean setTripData(String tripId, String data) { return false; }
        @Override public String getAllTripData(int limit, int offset, int itemType) { return null; }
        @Override public void openNavigationPage(double longti, double lati, String title) { }
        @Override public void gotoHomePage() { }
        @Override public void onDownloadStart(Context act, String url, String title, String cookie, String desc, long flag) { }
        @Override public void closeFragment(Fragment fragment) { }
        @Override public void closeFragmentByUrl(String urlPath) { }
        @Override public void openMapDownloadPage(boolean forceClose) { }
        @Override public String getCustomUserAgent() { return null; }
        @Override public void openBottomFragment(Fragment fragment) { }
        @Override public void backToPrePage() { }
        @Override public void showPoiFromWebViewChat(String chatID) { }
        @Override public String getUserAgent() { return null; }
        @Override public int getRegionIDByLatLon(double lat, double lon) { return 0; }
        @Override public void openTravelPlanPoi(String poiinfodata) { }
        @Override public double[] getCurrentMapCenterPosition() { return new double[2]; }
        @Override public void showJourneyCommonWebFragment(String url) { }
        @Override public int getRegionIdByScreenCenter() { return 0; }
    }

    @Test
    public void openWebViewByUrlReachesTheHostAsABundle() {
        Host host = new Host();

        host.openWebView("https://m.carhire.example/order", "My orders");
        host.openWebView("https://m.carhire.example/help");

        assertEquals(2, host.opened.size());
        assertEquals("https://m.carhire.example/order", host.opened.get(0).getString("url"));
        assertEquals("My orders", host.opened.get(0).getString("title"));
        assertEquals("https://m.carhire.example/help", host.opened.get(1).getString("url"));
        assertFalse(host.opened.get(1).containsKey("title"));
    }
}
