package io.flutter.plugin.common;

import android.app.Activity;

/**
 * Stand-in for the Flutter engine's PluginRegistry: what a plugin gets to register itself.
 */
public interface PluginRegistry {

    interface Registrar {
        Activity activity();

        BinaryMessenger messenger();
    }
}
