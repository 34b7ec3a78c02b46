/*
 * Answers Flutter calls on the "hotel_poi" channel. The only method it recognises is
 * getPlatformVersion, which replies with the Android release string; every other method replies
 * notImplemented. The channel is bound either by onAttachedToEngine, for the embedding plugin API,
 * or by the static registerWith, for the older Registrar.
 */
package com.dralabex.supermap.hotel_poi

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import io.flutter.plugin.common.PluginRegistry.Registrar

/** HotelPoiPlugin */
class HotelPoiPlugin : MethodCallHandler,FlutterPlugin {



  override fun onMethodCall(call: MethodCall, result: Result) {
    if (call.method == "getPlatformVersion") {
      result.success("Android ${android.os.Build.VERSION.RELEASE}")
    } else {
      result.notImplemented()
    }
  }

  override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    // The channel is not stored anywhere, so onDetachedFromEngine holds no reference it could
    // clear.
    MethodChannel(binding.binaryMessenger, "hotel_poi").setMethodCallHandler(this)
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
  }

  companion object {
    @JvmStatic
    fun registerWith(registrar: Registrar) {
      val channel = MethodChannel(registrar.messenger(), "hotel_poi")
      // The Registrar path handles calls with a new plugin instance rather than the one the engine
      // attaches.
      channel.setMethodCallHandler(HotelPoiPlugin())
    }
  }
}
