/*
 * Retrofit definition of the trace upload: a single multipart POST to upload_points, resolved
 * against the client's base URL.
 */
package com.dralabex.map.location.service.report

import com.dralabex.map.location.service.report.entity.ReportResponse
import kotlinx.coroutines.Deferred
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap

/**
 * The method returns a Deferred, so the Retrofit instance needs a coroutine-aware call adapter to
 * create this call.
 */
interface LocationReportService {
    /** Uploads one trace file (protobuf LocationListData) with userid, muid, appType and sign. */
    @Multipart
    @POST("upload_points")
    fun uploadPoints(@PartMap params: Map<String, @JvmSuppressWildcards RequestBody>, @Part file: MultipartBody.Part): Deferred<Response<ReportResponse>>
}
