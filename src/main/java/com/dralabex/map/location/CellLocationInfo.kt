package com.dralabex.map.location

/**
 * @param cid 基站码
 * @param lac 区域码
 */
data class CellLocationInfo(
    val cid: Int,
    val lac: Int,
)
