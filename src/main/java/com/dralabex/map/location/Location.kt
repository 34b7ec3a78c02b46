/*
 * Extends the platform Location with mutable address fields, cell and access-point identifiers, an
 * upload flag and a LibType tag, all assigned after construction.
 */
package com.dralabex.map.location

class Location : android.location.Location {
    var shortTime = 0

    /**
     * 国家
     */
    var country: String? = null

    /**
     * 省（直辖市）
     */
    var province: String? = null

    /**
     * 城市
     */
    var city: String? = null

    /**
     * 区
     */
    var district: String? = null

    /**
     * 街道
     */
    var street: String? = null

    /**
     * 街道门牌号
     */
    var streetNum: String? = null

    /**
     * 城市编码
     */
    var cityCode: String? = null

    /**
     * 地区编码
     */
    var adCode: String? = null

    /**
     * 热点名称
     */
    var aoiName: String? = null

    /**
     * POI名称
     */
    var poiName: String? = null

    /**
     * 地址
     */
    var address: String? = null

    /**
     * 坐标类型
     */
    var coordType: String? = null

    /**
     * 所在道路
     */
    var road: String? = null

    /**
     * 额外信息
     */
    var exInfo: String? = null

    /**
     * 时区
     */
    var timeZone = 0

    /**
     * Declared nullable, unlike timeZone, yet both start at 0 rather than null.
     */
    var trustedLevel: Int? = 0
    var locationType: Int? = 0

    /**
     * 是否上报
     */
    var uploaded = false

    /**
     * AP列表
     */
    var bssId = ""

    /**
     * cid
     */
    var cid = ""

    /**
     * lac
     */
    var lac = ""

    /**
     * Stays LibType.NONE until a caller assigns another value.
     */
    var libType = LibType.NONE

    constructor(provider: String) : super(provider)
    /**
     * Copies the platform fields from an existing location, while every field declared here starts
     * at its default.
     */
    constructor(location: android.location.Location) : super(location)

}
