package com.dralabex.map.location.service.report

import android.content.Context

import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import com.dralabex.account.login.account.UserManager
import com.dralabex.map.location.service.ConfigUtil
import com.dralabex.map.location.service.LocationServiceConfig
import com.dralabex.map.location.service.db.LocationDB
import com.dralabex.map.location.service.db.LocationDBEntity
import com.dralabex.map.location.service.report.entity.LocationListDataProto
import com.dralabex.map.location.service.report.entity.ReportResponse
import com.dralabex.map.log.LogUtil
import com.dralabex.map.network.HttpLoggingInterceptor
import com.dralabex.map.network.HttpManager
import com.zyyoona7.extensions.getCurrentTimeMills
import com.zyyoona7.extensions.md5

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.toRequestBody

import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object LocationReporter {

    const val TAG = "LocationReporter"
    const val serviceUrl: String = "https://trace-data.example/"
    const val devServiceUrl: String = "https://trace-data.example/"
    var service: LocationReportService? = null
    private var delUploadedLocations = false

    var muid = ""
    var appType = ""
    private var testUserId: String? = null

    internal val userId: String
        get() = if (!testUserId.isNullOrEmpty()) {
            testUserId!!
        } else {
            if (UserManager.isLoginZentafen()) UserManager.getUserID() else "-1"
        }
    var userAgent: String? = null

    fun init(
        isDev: Boolean,
        muid: String,
        appType: String,
        testUserId: String? = null,
        delUploadedLocations: Boolean = false,
        userAgent: String?
    ) {
        this.muid = muid
        this.appType = appType
        this.testUserId = testUserId
        this.delUploadedLocations = delUploadedLocations
        this.userAgent = userAgent

        if (service == null) {
            HttpManager.apply {
                val builder = OkHttpClient.Builder()

                addTimeoutConfig(HttpManager.TimeOutConfig(10, 10, 10), builder)

                val urlMap = mapOf(serviceUrl to serviceUrl)
                addUrlInterceptor(isDev, urlMap, builder)

                addHeaderInterceptor(mapOf("User-Agent" to (userAgent ?: "")), builder)

                val loggingInterceptor = HttpLoggingInterceptor(object : HttpLoggingInterceptor.Logger {
                    override fun log(message: String) {
                        LogUtil.i(message)
                    }

                })
                loggingInterceptor.level(HttpLoggingInterceptor.Level.BODY)
                builder.addInterceptor(loggingInterceptor)

                addClient(TAG, builder.build())
            }

            service = Retrofit.Builder()
                .baseUrl(serviceUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(CoroutineCallAdapterFactory())
                .client(HttpManager.getClient(TAG))
                .build()
                .create(LocationReportService::class.java)
        }
    }

    fun reportLocations(context: Context, db: LocationDB) {
        val config = ConfigUtil.loadConfig(context)

        if (service == null) {
            LogUtil.e("LocationReportJobService  reportLocations  service==null")
            init(config.isDev, config.muid, config.appType, config.testUserId, config.delUploadedLocations, config.userAgent)
        }

        GlobalScope.launch(Dispatchers.IO) {
            try {
                LogUtil.e("LocationReportJobService  reportLocations  begin")

                if (config.lastReportDate > 0 && getCurrentTimeMills() - config.lastReportDate < config.reportJobInterval) {
                    LogUtil.i("上报定位文件  间隔太短，不上报")
                    return@launch
                }

                val locations = db.locationDao()?.list(false) ?: return@launch
                val locationListData = generateReportData(locations)
                if (locationListData == null) {
                    LogUtil.e("上报定位文件失败:定位点为空")
                    return@launch
                }
                val data = locationListData.toByteArray()
                val start = locationListData.getLocations(0)
                val end = locationListData.getLocations(locationListData.locationsCount - 1)
                val time = "${start.ts}_${end.ts}.log"
                val response = uploadPointsProxy(data, time, userId, muid, appType).await()
                if (response.isSuccessful) {
                    if (response.body()?.status == 200) {
                        LogUtil.i("上报定位文件成功")
                        if (delUploadedLocations) {
                            db.locationDao()?.del(locations)
                        }
                        config.lastReportDate = getCurrentTimeMills()
                        ConfigUtil.saveConfig(context, config)
                    } else {
                        LogUtil.i("上报定位文件失败 ${response.body()?.msg}")
                    }
                } else {
                    LogUtil.e("上报定位文件失败:${response.message()}")
                }
            } catch (e: Exception) {
                LogUtil.e(e.toString())
            }
        }
    }

    fun uploadPointsProxy(
        data: ByteArray,
        fileName: String,
        userId: String,
        muid: String,
        appType: String
    ): Deferred<Response<ReportResponse>> {
        val sign = (muid + userId + appType + "upload_points").md5().lowercase()

        val content = data.toRequestBody("text/x-log".toMediaTypeOrNull())
        val body = MultipartBody.Part.createFormData("file", fileName, content)
        val textMedia = "multipart/form-data".toMediaTypeOrNull()
        val params = mapOf(
            "userid" to userId.toRequestBody(textMedia),
            "muid" to muid.toRequestBody(textMedia),
            "appType" to appType.toRequestBody(textMedia),
            "sign" to sign.toRequestBody(textMedia)
        )
        return service!!.uploadPoints(params, body)
    }

    internal fun generateReportData(locations: List<LocationDBEntity>): LocationListDataProto.LocationListData? {
        if (locations.size < 2) {
            return null
        }
        val locationListDataBuilder = LocationListDataProto.LocationListData.newBuilder()
            .setMuid(muid)
            .setUserid(userId)
            .setAppType(appType)

        locations.forEach {
            val b = LocationListDataProto.Location.newBuilder()
            b.lat = it.latitude
            b.lng = it.longitude
            b.sp = it.speed.toDouble()
            b.accuracy = it.accuracy.toDouble()
            b.tz = it.timeZone
            b.ts = (it.time / 1000).toInt()
            b.bss = it.bssId
            b.cid = it.cid
            b.lac = it.lac
            locationListDataBuilder.addLocations(b.build())
        }
        return locationListDataBuilder.build()
    }
}
