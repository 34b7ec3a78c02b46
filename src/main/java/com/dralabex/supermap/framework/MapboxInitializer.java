/*
 * Prepares the map library at startup: on the app's first launch it copies a bundled offline
 * database into the map cache path, then initializes the library with the given language and a
 * tile request interceptor.
 */
package com.dralabex.supermap.framework;

import android.content.Context;

import com.dralabex.module.common.file.FileUtils;
import com.dralabex.module.common.sharepreference.AppSp;
import com.dralabex.sdk.MapboxUtils;
import com.dralabex.sdk.DralabexMapBox;

public class MapboxInitializer {
    public static void init(Context context, String language) {
        if (AppSp.isThisAppFirstTimeLaunch()) {
            FileUtils.copyAssetFile("standalone_mbgl_offline.db", MapboxUtils.getMapboxCachePath(context));
        }
        DralabexMapBox.initMapBox(context, language, null, new MapboxUtils.TileCallInterceptor());
    }
}
