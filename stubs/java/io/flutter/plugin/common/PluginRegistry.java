/* Stand-in for Flutter's v1 plugin registry API: the Registrar that registerWith(...) plugins take. */
package io.flutter.plugin.common;

public interface PluginRegistry {
    Registrar registrarFor(String pluginKey);

    interface Registrar {
        BinaryMessenger messenger();
    }
}
