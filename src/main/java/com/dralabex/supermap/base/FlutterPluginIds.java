/*
 * String ids of Flutter plugins; screens switch on them to choose layouts, map views and
 * permission checks.
 */
package com.dralabex.supermap.base;

public interface FlutterPluginIds {
    // 热点-通用版
    String POPULAR = "10000002";
    // 叫车插件
    String CALL_CAR = "10000004";
    // 巡航
    String JOURNEY = "10000015";
    // 夜经济
    String NIGHT = "10000018";
    // 露营模式
    String CAMPGROUND = "10000019";
    // 沉浸式导航-推荐路线
    String RECOMMEND_ROUTE = "10000009";

    // 文章地点插件
    String ARTICLE_MENTION = "10000022";
    // OCR识别
    String OCR = "10000023";
}
