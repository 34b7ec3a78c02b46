package com.dralabex.supermap.framework;

import java.util.HashMap;
import java.util.Map;

public class PluginIntent {
    public String uri;
    public String mimeType;
    public Map data;
    public Map extra;

    public PluginIntent(String uri,
                        String mimeType,
                        Map data,
                        Map extra) {
        this.uri = uri;
        this.mimeType = mimeType;
        this.data = data;
        this.extra = extra;
    }

    /**
     * A leading slash is added only when missing, so "a/b" and "/a/b" give the same URI; a null
     * path throws NullPointerException.
     */
    public static String superMapUri(String path) {
        return "plugin://com.dralabex.supermap" + (!path.startsWith("/") ? "/" + path : path);
    }

    public static String frameworkUri(String path) {
        return "framework://com.dralabex.supermap" + (!path.startsWith("/") ? "/" + path : path);
    }

    /**
     * Null fields are kept as null entries under their keys.
     */
    public Map toMap() {
        Map map = new HashMap();
        map.put("uri", uri);
        map.put("mimeType", mimeType);
        map.put("data", data);
        map.put("extra", extra);
        return map;
    }

    ////// Custom intent definition //////

    public static final String AMAP_LOGO_CHANGED = "map_onVisibleAmapLogoChange";
}
