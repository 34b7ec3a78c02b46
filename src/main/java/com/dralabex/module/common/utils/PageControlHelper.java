/*
 * Defines the callbacks a host supplies to shared page code: location and map-centre coordinates,
 * region ids, stored key-value and trip data, opening and closing fragments and web views,
 * navigation, downloads and user agents. Nearly every member is abstract, so a concrete subclass
 * must implement it. openLoginView, showSendLocationView and sendPluginIntent have empty bodies
 * and do nothing unless overridden.
 */
package com.dralabex.module.common.utils;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.util.Map;

import org.apache.cordova.CordovaWebView;
import org.json.JSONException;

/**
 * The trip data methods declare JSONException, so callers must handle that failure.
 * openNavigationPage takes longitude before latitude, while getRegionIDByLatLon takes latitude
 * first, so keep the order straight when implementing them.
 */
public abstract class PageControlHelper {
    /**
     * 用来获取定位信息
     */
    public abstract double[] getLocations();

    /**
     * 用来获取收藏数据
     */
    public abstract String getCollectData();

    /**
     * 用来显示网页的fragment
     *
     * @param fragment
     */
    public abstract void openFragment(Fragment fragment);

    /**
     * This is an empty default, so calling it on a subclass that does not override it has no
     * effect.
     */
    public void openLoginView(boolean bClose, String title) {
    }

    // 设置本地存储数据
    public abstract boolean setLocalStorage(String key, String value, String ua);

    // 获取本地存储数据
    public abstract String getLocalStorage(String key, String ua);

    // 清除本地存储数据
    public abstract boolean clearLocalStorage(String args);

    // 获取行程数据
    public abstract String getTripData(String tripId) throws JSONException;

    // 设置行程数据
    public abstract boolean setTripData(String tripId, String data) throws JSONException;

    // 获取全部行程数据
    public abstract String getAllTripData(int limit, int offset, int itemType) throws JSONException;

    // 打开绘制路线并规划路线
    public abstract void openNavigationPage(double longti, double lati, String title);

    // 跳转到旅行计划首页
    public abstract void gotoHomePage();

    // 开始下载
    public abstract void onDownloadStart(Context act, String url, String title, String cookie, String desc, long flag);

    /**
     * 用来关闭当前fragment
     *
     * @param fragment
     */
    public abstract void closeFragment(Fragment fragment);

    /**
     * 用来关闭当前fragment
     *
     * @param urlPath url 的string地址，用来匹配是哪个fragment
     */
    public abstract void closeFragmentByUrl(String urlPath);

    /**
     * 打开地图下载页面
     */
    public abstract void openMapDownloadPage(boolean forceClose);

    /**
     * Options arrive in a Bundle, so the caller and the implementation must agree on its keys.
     */
    public abstract void openWebView(Bundle bundle);

    public abstract String getCustomUserAgent();

    /**
     * 底部弹出 悬浮fragment
     *
     * @param fragment
     */
    public abstract void openBottomFragment(Fragment fragment);

    /**
     * 返回上一页
     */
    public abstract void backToPrePage();

    /**
     * 显示网页聊天中的POI
     */
    public abstract void showPoiFromWebViewChat(String chatID);

    /**
     * This is separate from getCustomUserAgent, and each subclass must implement both.
     */
    public abstract String getUserAgent();

    /**
     * 传用户经纬度,返回城市ID
     */
    public abstract int getRegionIDByLatLon(double lat, double lon);

    /** 显示行程规划poi
     * @param poiinfodata poiinfo 数据
     */
    public abstract void openTravelPlanPoi(String poiinfodata);

    /**
     * 返回地图中心点经纬度
     */
    public abstract double[] getCurrentMapCenterPosition();

    /**
     * 切换网页
     * @param url
     */
    public abstract void showJourneyCommonWebFragment(String url);

    /**
     * 获取屏幕中心点城市ID
     */
    public abstract int getRegionIdByScreenCenter();

    public void showSendLocationView(CordovaWebView webView){

    };

    /**
     * This is an empty default; its arguments matter only in a subclass that overrides it.
     */
    public void sendPluginIntent(String action,boolean bRunInBackground,String rawArgs, Map<String, Object> options,Map<String, Object> configMap){
    }
}
