/*
 * Holds the outcome of a report call as a status, an optional message and a code.
 */
package com.dralabex.map.location.service.report.entity

data class ReportResponse(
    val status:Int,
    val msg: String?,
    val code:Int
)
