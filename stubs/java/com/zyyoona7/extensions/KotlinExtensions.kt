/* Stand-in for the zyyoona7 Kotlin extensions library: the four top-level functions the code calls. */
@file:JvmName("KotlinExtensions")

package com.zyyoona7.extensions

import android.content.Context
import android.content.pm.PackageManager
import android.telephony.TelephonyManager
import androidx.core.content.ContextCompat
import java.security.MessageDigest

fun Context.getTelephonyManager(): TelephonyManager? =
    getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager

fun isPermissionGranted(context: Context, permission: String): Boolean =
    ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

fun getCurrentTimeMills(): Long = System.currentTimeMillis()

/** Lowercase hex MD5 of the UTF-8 bytes. */
fun String.md5(): String =
    MessageDigest.getInstance("MD5").digest(toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }
