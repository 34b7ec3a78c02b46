/*
 * Exposes bookmark operations to native callers and opens a "bookmark" method channel to Dart.
 * Each operation helper builds a BackgroundServiceIntent from the fixed plugin id, a method name
 * constant and an optional payload. It then hands that intent, with a result callback, to
 * BackgroundServicePlugin.sendIntent. An enable flag lives in the preferences file that Flutter's
 * shared_preferences plugin uses, so Dart and native code read the same value.
 */
package com.dralabex.supermap.bookmark.bookmark

import android.content.Context

import com.elnomex.plugin.BackgroundServiceIntent
import com.elnomex.plugin.BackgroundServicePlugin

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry

class BookmarkPlugin : FlutterPlugin, MethodChannel.MethodCallHandler {
    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        // Binds to the engine's Dart executor under the channel name "bookmark"; registerWith does
        // the same for the older registrar API.
        val channel = MethodChannel(
            flutterPluginBinding.flutterEngine.dartExecutor as BinaryMessenger,
            "bookmark"
        )
        channel.setMethodCallHandler(BookmarkPlugin())
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // Every Dart call on the channel is answered as not implemented, whatever its method name.
        result.notImplemented()
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {

    }

    companion object {

        /**
         * Put into every intent the helpers below send, as the plugin identifier.
         */
        var pluginId = "10000021"
            private set
        var pluginName = "bookmark"
            private set
        var spName = "FlutterSharedPreferences"
            private set
        /**
         * These method names can be read from anywhere but changed only inside this class. The
         * ones the helpers use name the operation in each intent.
         */
        var method_favorites = "favorites"
            private set
        var method_unfavorites = "unfavorites"
            private set
        var method_is_favoriites = "is_favorites"
            private set
        var method_is_favoriites_by_id = "is_favorites_by_id"
            private set
        var method_query = "query"
            private set
        var method_update = "update"
            private set
        var method_sync = "sync"
            private set
        var method_get_recommend_list = "get_recommend_list"
            private set
        var method_get_favorite_num = "get_favorite_num"
            private set

        @JvmStatic
        fun isEnable(context: Context): Boolean {
            val sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE)
            // The "flutter." prefix matches how shared_preferences stores a Dart key named
            // "bookmark_enable". A missing key counts as disabled.
            return sp.getBoolean("flutter.bookmark_enable", false)
        }

        @JvmStatic
        fun setEnable(context: Context, enable: Boolean) {
            val sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE)
            val editor = sp.edit()
            editor.putBoolean("flutter.bookmark_enable", enable)
            // apply changes the in-memory value at once and writes to disk in the background,
            // without reporting failure.
            editor.apply()
        }

        @JvmStatic
        fun registerWith(registrar: PluginRegistry.Registrar) {
            val channel = MethodChannel(
                registrar.messenger(),
                "bookmark"
            )
            channel.setMethodCallHandler(BookmarkPlugin())
        }

        @JvmStatic
        fun favorites(bookmark: Bookmark, result: MethodChannel.Result) {
            val intent = BackgroundServiceIntent(
                pluginId,
                BookmarkPlugin.method_favorites,
                bookmark.toMap()
            )
            BackgroundServicePlugin.sendIntent(
                intent,
                result
            )
        }

        @JvmStatic
        fun unfavorites(id: String, result: MethodChannel.Result) {
            val intent = BackgroundServiceIntent(
                pluginId,
                method_unfavorites,
                id
            )
            BackgroundServicePlugin.sendIntent(intent, result)
        }

        @JvmStatic
        fun isfavorites(bookmark: Bookmark, result: MethodChannel.Result) {
            val intent = BackgroundServiceIntent(
                pluginId,
                method_is_favoriites,
                bookmark.toMap()
            )
            BackgroundServicePlugin.sendIntent(intent, result)

        }

        @JvmStatic
        fun sync() {
            val intent = BackgroundServiceIntent(
                pluginId,
                method_sync
            )
            // Sends no payload and a result whose callbacks all do nothing, so any outcome of the
            // sync is dropped.
            BackgroundServicePlugin.sendIntent(intent, object : MethodChannel.Result {
                override fun success(result: Any?) {
                }

                override fun notImplemented() {
                }

                override fun error(
                    errorCode: String?,
                    errorMessage: String?,
                    errorDetails: Any?
                ) {
                }

            })

        }

        @JvmStatic
        fun getFavoritesNum(result: MethodChannel.Result) {
            val intent = BackgroundServiceIntent(
                pluginId,
                method_get_favorite_num
            )
            // Sends no payload and passes the caller's result straight through, as favorites does.
            BackgroundServicePlugin.sendIntent(intent, result)
        }
    }
}
