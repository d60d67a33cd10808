package io.flutter.app;

import android.app.Activity;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Flutter engine's FlutterActivity: a plain activity that is itself the one
 * messenger of its plugins' channels.
 */
public class FlutterActivity extends Activity implements BinaryMessenger {

    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

    /** Every plugin key gets a registrar for this activity and its messenger. */
    public PluginRegistry.Registrar registrarFor(String pluginKey) {
        // Unlike Flutter, which throws when a plugin key is registered twice, this stub gives a
        // fresh registrar for any key, repeated or not.
        return new PluginRegistry.Registrar() {
            @Override
            public Activity activity() {
                return FlutterActivity.this;
            }

            @Override
            public BinaryMessenger messenger() {
                return FlutterActivity.this;
            }
        };
    }

    @Override
    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    @Override
    public void send(String channel, MethodCall call, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            result.notImplemented();
        } else {
            handler.onMethodCall(call, result);
        }
    }
}
