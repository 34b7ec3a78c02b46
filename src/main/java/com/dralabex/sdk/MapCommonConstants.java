/*
 * Holds the shared ids and values that the map code matches against the style's layers. The
 * layer-group lists are matched by exact id in MapCommonInterfaceImp.toggleSpecificLayerShow.
 * MAPBOX_LAYERS_ID_SORT_BY_PRIORITY is matched by id prefix in the feature queries.
 */
package com.dralabex.sdk;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class MapCommonConstants {

    public   static final String KEY_REAL_TIME_TRAFFIC_SWITCH= "REAL_TIME_TRAFFIC_SWITCH";

    /**
     * Nineteen integer levels, from 0 to 18 inclusive.
     */
    public static final int[] MAPBOX_ZOOM_LEVEL = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18};
    public static final int MAPBOX_ZOOM_LEVEL_POI_DEFAULT = 16;

    public static final String MAPBOX_LAYER_ID_POI = "poi";
    public static final String MARKER_LAYER_ID = "com.mapbox.annotations.points"; //mapbox默认的标记layer Id
    public static final int SCALE_LEVEL_ROAD_CONDITION = 9;
    public static final String SEARCH_BOTTOM_RANK_LAYER_ID = "SEARCH_BOTTOM_RANK_LAYER_ID";
    public static final String SEARCH_TOP_RANK_LAYER_ID = "SEARCH_TOP_RANK_LAYER_ID";
    /**
     * Id of the symbol layer that CollectPointController creates.
     */
    public static final String KEY_COLLECT_STAR_LAYER_ID = "COLLECT_START_LAYER_ID";
    public static final String KEY_ROAD_LABEL_LARGE_LAYER_ID = "road-label-large";
    //mapbox底图中禁行区图层Id
    public static final List<String> FORBIDDEN_LAYER_ID_COLLECTION = new ArrayList<String>() {{
        // These ids must equal the style's layer ids exactly, because visibility toggling uses
        // List.contains and not a prefix match.
        add("landuse-forbiddance");
        add("poi-forbiddance");
    }};

    //按优先级排列的可查询图层Id前缀
    public static LinkedList<String> MAPBOX_LAYERS_ID_SORT_BY_PRIORITY =  new LinkedList<String>() {{
        // The list is public and not final, so other code can change it. Its order decides the
        // order of ids passed to the feature queries, which means all layers with a "poi-" prefix
        // come first.
        add("poi-");
        add("building_label");
        add("landuse_label");
        add("landcover-label");
    }};


    public static final List<String> REAL_TIME_TRAFFIC_LAYER_ID_COLLECTION = new ArrayList<String>() {{
        // Switched on and off by toggleTraffic and toggleBusinessLayer.
        add("traffic-road");
    }};

    //推荐方向layer
    public static final List<String> RECOMMEND_LINE_LAYER_ID_COLLECTION = new ArrayList<String>() {{
        add("recommend-route-poi");//poi覆盖物
        add("recommend-route-normal");//地面推荐路线
        add("poi-recommend"); //推荐poi覆盖物
        add("poi-recomcity"); //推荐poi城市覆盖物
        add("recommend-route-air");//空中推荐路线
        add("recommend-route-sea");//海上推荐路线
        add("poi-recommend-route-arrows"); //推荐路线方向箭头标志
    }};

    public static final List<String> OFFICAL_ROUTE_LAYER_LIST = new ArrayList<String>() {{
        // Toggled only by toggleOfficialRoute; toggleBusinessLayer does not include this group.
        add("recommend-route-offical");//推荐路线
        add("poi-recommend-utah"); //推荐路线覆盖物
    }};

}
