/*
 * Answers Flutter calls on the "night_spots" channel. getPlatformVersion returns the Android
 * release string, and every other method gets notImplemented. The channel is kept in a
 * companion-level field. Both registerWith and onAttachedToEngine write to that field, so it holds
 * whichever registration ran last.
 */
package com.dralabex.supermap.night_spots

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import io.flutter.plugin.common.PluginRegistry.Registrar

/** NightSpotsPlugin */
class NightSpotsPlugin : MethodCallHandler, FlutterPlugin {
  companion object{
    /**
     * This field is static, so there is one shared slot per process, not one per plugin instance
     * or per engine.
     */
    private var channel : MethodChannel?=null
    @JvmStatic
    fun registerWith(registrar: Registrar) {
      channel = MethodChannel(registrar.messenger(), "night_spots")
      channel?.setMethodCallHandler(NightSpotsPlugin())
    }
  }


  override fun onMethodCall(call: MethodCall, result: Result) {
    if (call.method == "getPlatformVersion") {
      result.success("Android ${android.os.Build.VERSION.RELEASE}")
    } else {
      result.notImplemented()
    }
  }

  override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    // This overwrites any channel stored earlier by registerWith or by a previous attach.
    channel = MethodChannel(binding.binaryMessenger, "night_spots")
    channel?.setMethodCallHandler(this)
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
  }


}
