/*
 * Reads the home page's cached topic list and topic POI responses from the homepage database and
 * parses them with Gson. Each reader looks up a fixed API path, plus a sub key built from its
 * arguments for POIs. It then parses the cached content as a JsonObject and maps that object's
 * "Message" member onto a bean. The result is null when no row matches or the first parse yields
 * null.
 */
package com.dralabex.supermap.db;

import com.google.gson.JsonObject;
import com.dralabex.supermap.bean.HomeTopicDataList;
import com.dralabex.supermap.bean.HomeTopicPoiList;
import com.dralabex.module.common.utils.GsonUtil;

public class HomePageHelper {


    private static final String GET_TOPIC_BASE_INFO_PATH = "/api/v2/supermap/topic";

    private static final String GET_TOPIC_POI_INFO_PATH = "/api/v2/supermap/topic/features";

    private static final String SEARCH_TOPIC_LIST_PATH = "/api/v2/supermap/topics";

    private static final String GET_TOPIC_RELATIVE_PATH = "/api/v2/supermap/relative";

    public static HomeTopicDataList getTopicDataList() {
        // No sub key is given, so any row stored under this path matches.
        DioCacheBean dioCacheBean = DioCacheDataHelper.getIns().getDataByUrl(DioCacheDataHelper.HOMEPAGE_DB, SEARCH_TOPIC_LIST_PATH);
        if (dioCacheBean != null) {
            JsonObject jsonObject = GsonUtil.GsonToBean(dioCacheBean.content, JsonObject.class);
            if (jsonObject != null) {
                // toString turns the Message element back into JSON text for the second parse into
                // the bean.
                return GsonUtil.GsonToBean(jsonObject.get("Message").toString(), HomeTopicDataList.class);
            }
        }
        return null;
    }

    public static HomeTopicPoiList getTopicPoiList(String pluginId,String folderKeyword){
        // Only the MD5 of this text is compared, so it must match the stored sub key character for
        // character; pluginId p1 and folderKeyword f give "{pluginId: p1, folderKeyword: f}", and
        // a null argument appears as the text null.
        String subKey = "{pluginId: " + pluginId + ", folderKeyword: " + folderKeyword + "}";
        DioCacheBean dioCacheBean = DioCacheDataHelper.getIns().getDataByUrl(DioCacheDataHelper.HOMEPAGE_DB, GET_TOPIC_POI_INFO_PATH, subKey);
        if (dioCacheBean != null) {
            JsonObject jsonObject = GsonUtil.GsonToBean(dioCacheBean.content, JsonObject.class);
            if (jsonObject != null) {
                return GsonUtil.GsonToBean(jsonObject.get("Message").toString(), HomeTopicPoiList.class);
            }
        }
        return null;
    }
}
