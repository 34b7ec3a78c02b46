/*
 * Holds one topic entry that Gson fills from the cached topic list, with field names matching the
 * JSON keys exactly because no mapping annotations are used.
 */
package com.dralabex.supermap.bean;

import java.util.Map;

public class HomeTopicData {
    public double BoundsDistance;
    public String description;
    public String url;
    public String pluginId;
    public String folder_id;
    /**
     * A raw Map, so Gson fills it with its default types; numeric values arrive as Double.
     */
    public Map ExtendedData;
    public String backgroundimg;
    public int id;
    public String name;

    @Override
    public String toString() {
        return "HomeTopicData{" +
                "BoundsDistance=" + BoundsDistance +
                ", description='" + description + '\'' +
                ", url='" + url + '\'' +
                ", pluginId='" + pluginId + '\'' +
                ", folder_id='" + folder_id + '\'' +
                ", ExtendedData=" + ExtendedData +
                ", backgroundimg='" + backgroundimg + '\'' +
                ", id=" + id +
                ", name='" + name + '\'' +
                '}';
    }
}
