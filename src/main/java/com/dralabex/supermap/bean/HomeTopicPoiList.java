/*
 * Gson maps the cached POI response's "Message" object onto this shape, and each data entry stays
 * an untyped JsonObject.
 */
package com.dralabex.supermap.bean;

import com.google.gson.JsonObject;

import java.util.List;

public class HomeTopicPoiList {
    public List<JsonObject> data;
}
