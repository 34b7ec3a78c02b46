/*
 * Gson maps the cached topic response's "Message" object onto this shape, and data holds the
 * entries.
 */
package com.dralabex.supermap.bean;

import java.util.List;

public class HomeTopicDataList {
    public List<HomeTopicData> data;
}
