/*
 * Collects stateless location helpers in one object: angle normalization, checks on how stale a
 * fix is, checks on system location settings, builders for the location notification, the time
 * zone offset in hours, and the serving cell id lookup. Its only mutable state is the global bssId
 * string, which providers copy into each Location they emit. The notification helpers run in a
 * chain, from the state title to the notification and its channel. Callers such as the AMap
 * provider use buildStateNotification to build a background notification and getCellLocationInfo
 * to add cell ids to each fix.
 */
package com.dralabex.map.location

import android.Manifest
import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.location.LocationManager
import android.os.Build
import android.os.SystemClock
import android.provider.Settings
import android.telephony.cdma.CdmaCellLocation
import android.telephony.gsm.GsmCellLocation
import android.text.TextUtils
import com.zyyoona7.extensions.getTelephonyManager
import com.zyyoona7.extensions.isPermissionGranted
import java.util.TimeZone

object LocationUtils {
    const val LAT_LON_EPSILON = 1e-6

    const val LOCATION_EXPIRATION_TIME_MILLIS_SHORT = 1 * 60 * 1000L

    const val LOCATION_EXPIRATION_TIME_MILLIS_MID = 60 * 60 * 1000L

    const val LOCATION_EXPIRATION_TIME_MILLIS_LONG = 6 * 60 * 60 * 1000L

    /**
     * Shared mutable value with no synchronization; it stays empty until something assigns it, and
     * each new fix copies whatever it holds at that moment.
     */
    var bssId: String = ""

    // 计算角度变化
    fun correctCompassAngle(displayOrientation: Int, angle: Double): Double {
        // A negative angle is returned untouched, with no rotation and no wrapping. Display
        // orientations 0 to 3 add quarter turns, and any other value adds nothing.
        return if(angle >= 0) {
            // Example: orientation 1 with angle 3π/2 gives 3π/2 + π/2 = 2π, which wraps to 0.
            correctAngle(
                    angle, when (displayOrientation) {
                0 -> 0.0
                1 -> Math.PI / 2
                2 -> Math.PI
                3 -> 3 * Math.PI / 2
                else -> 0.0
            }
            )
        } else {
            angle
        }
    }

    // 角度计算
    fun correctAngle(angle: Double, correction: Double): Double {
        // Kotlin's % keeps the sign of the dividend, so a negative sum stays negative here and is
        // shifted up on the next line.
        var retVal = (angle + correction) % (2 * Math.PI)
        // Example: angle 0 and correction -π/2 give -π/2, which becomes 3π/2, so the result always
        // lies in [0, 2π).
        if (retVal < 0) retVal += 2 * Math.PI
        return retVal
    }

    fun bearingToHeading(bearing: Double): Double {
        // Converts degrees to radians and wraps the result. For example, 450° becomes 5π/2, which
        // wraps to π/2.
        return correctAngle(0.0, Math.toRadians(bearing))
    }

    // 检测位置是否过期
    fun isExpired(l: android.location.Location, millis: Long, expirationMillis: Long): Boolean {
        val locationAge: Long
        // On API 17 and later, the age comes from the monotonic elapsed-realtime clock, so changes
        // to the wall clock do not affect it, and the millis argument is ignored. Earlier versions
        // treat millis as the fix's wall-clock time.
        locationAge = if (Build.VERSION.SDK_INT >= 17) {
            val currentTimeNanos = SystemClock.elapsedRealtimeNanos()
            val locationNanos = l.elapsedRealtimeNanos
            val ageNanos = currentTimeNanos - locationNanos
            // Nanoseconds to milliseconds. The test below is strict, so an age exactly equal to
            // expirationMillis is not expired.
            ageNanos / 1000000
        } else {
            System.currentTimeMillis() - millis
        }
        return locationAge > expirationMillis
    }

    fun getDiffWithLastLocation(
            lastLocation: android.location.Location,
            newLocation: android.location.Location
    ): Double {
        // The result is in seconds and is negative if newLocation is older than lastLocation.
        return if (Build.VERSION.SDK_INT >= 17) {
            (newLocation.elapsedRealtimeNanos - lastLocation.elapsedRealtimeNanos) * 1.0e-9
        } else {
            (newLocation.time - lastLocation.time) * 1.0e-3
        }
    }

    fun isSameLocationProvider(provider1: String?, provider2: String?): Boolean {
        // Two null providers do not count as the same.
        return provider1 != null && provider2 != null && TextUtils.equals(provider1, provider2)
    }

    fun areLocationServicesTurnedOn(context: Context): Boolean {
        val contentResolver = context.applicationContext.contentResolver
        var off = 0
        try {
            // Before API 19, location counts as on when the allowed-providers list is non-empty.
            // From API 19, LOCATION_MODE 0 means off and any other mode means on.
            if (Build.VERSION.SDK_INT < 19) {
                val mode = Settings.Secure.getString(contentResolver,
                        Settings.Secure.LOCATION_PROVIDERS_ALLOWED)
                off = if (TextUtils.isEmpty(mode)) 0 else 1
            } else {
                off = Settings.Secure.getInt(contentResolver, Settings.Secure.LOCATION_MODE)
            }
        } catch (e: Settings.SettingNotFoundException) {
            // A missing setting leaves off at 0, so location is reported as off.
            e.printStackTrace()
        }

        return off != 0
    }

    /** 判断 GPS 是否开启  */
    fun isGpsOpen(context: Context?): Boolean {
        if (context != null) {
            val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        }
        return false
    }

    /** 判断 GPS 是否开启，同时符合条件的手机  */
    fun isGpsOpenHigh(context: Context?): Boolean {
        if (context != null) {
            val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            val isGpsOpen = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
            // Requires both the GPS and network providers, except on one device brand, where GPS
            // alone is enough.
            if (isGpsOpen) {
                val isWifiOpen = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                if (isWifiOpen) {
                    return true
                } else {
                    return Build.BRAND.lowercase().contains("xiaomi")
                }
            }
        }
        return false
    }

    // 获取真实记录的上次位置和当前位置的时间差
    fun getDiff(lastLocation: android.location.Location,
                newLocation: android.location.Location): Double {
        return if (Build.VERSION.SDK_INT >= 17) {
            (newLocation.elapsedRealtimeNanos - lastLocation.elapsedRealtimeNanos) * 1.0e-9
        } else {
            (newLocation.time - lastLocation.time) * 1.0e-3
        }
    }

    private fun getStateTitle(context: Context, isLocating: Boolean): String {
        return StringBuilder().apply {
            // When the app has no label resource, the title starts with the space that follows.
            append(if (context.applicationInfo.labelRes != 0) context.resources.getString(context.applicationInfo.labelRes) else "")
            append(' ')
            append(if (isLocating) "定位开启" else "定位关闭")
        }.toString()
    }

    fun buildStateNotification(context: Context, isLocating: Boolean): Notification {
        val title = getStateTitle(context, isLocating)
        return buildNotification(context, title, context.applicationInfo.icon)
    }

    fun buildNotification(context: Context,
                          title: String,
                          iconResId: Int): Notification {
        val builder: Notification.Builder
        // On API 26 and later, a notification must have a channel. The channel id is the package
        // name, so every notification built here shares one channel with lights and vibration off.
        if (Build.VERSION.SDK_INT >= 26) {
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val id = context.applicationContext.packageName
            val channel = NotificationChannel(id, "dralabexLocation", NotificationManager.IMPORTANCE_DEFAULT)
            channel.enableLights(false)
            channel.enableVibration(false)
            channel.vibrationPattern = longArrayOf(0)
            manager.createNotificationChannel(channel)
            builder = Notification.Builder(context.applicationContext, id)
        } else {
            builder = Notification.Builder(context.applicationContext)
        }
        // The same string is used as both title and text, and the empty vibration pattern asks for
        // no vibration.
        builder.setSmallIcon(iconResId)
                .setContentText(title)
                .setVibrate(LongArray(0))
                .setContentTitle(title)
                .setWhen(System.currentTimeMillis())
        return builder.build()
    }

    // 获取当前时区---这只是当前时刻的偏移量（含夏令时）
    fun getTimeZone(): Int {
        // The offset is taken at the current instant. Integer division truncates. For example,
        // UTC+8 gives 28,800,000 / 1000 / 60 / 60 = 8, and UTC+5:30 gives 5.
        return (TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000 / 60 / 60)
    }

    // 如果有权限则获取基站lac 和 cid， 否则返回null
    @SuppressLint("MissingPermission")
    fun getCellLocationInfo(context: Context?): CellLocationInfo? {
        var cellLocationInfo: CellLocationInfo? = null

        if (context != null) {
            // Returns null for a null context, a missing fine-location permission, a missing
            // telephony manager, or a cell type other than GSM or CDMA.
            if (isPermissionGranted(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
                val manager = context.getTelephonyManager()
                val cellLocation = manager?.cellLocation

                if (cellLocation is GsmCellLocation) {
                    cellLocationInfo = CellLocationInfo(cellLocation.cid, cellLocation.lac)
                } else if (cellLocation is CdmaCellLocation) {
                    // On CDMA, the base station id goes in the cid position and the network id
                    // goes in the lac position.
                    cellLocationInfo = CellLocationInfo(cellLocation.baseStationId, cellLocation.networkId)
                }
            }
        }
        return cellLocationInfo
    }

}
