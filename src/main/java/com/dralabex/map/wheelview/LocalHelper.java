package com.dralabex.map.wheelview;

/**
 * 语言工具类接口
 */
public interface LocalHelper {
    //中文?
    boolean isZH();
}
