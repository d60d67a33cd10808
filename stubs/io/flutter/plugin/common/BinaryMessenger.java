package io.flutter.plugin.common;

/**
 * Stand-in for the Flutter engine's BinaryMessenger: carries method calls to the handler set for
 * a channel name.
 */
public interface BinaryMessenger {

    /** What {@link MethodChannel#setMethodCallHandler} calls; a later handler replaces the earlier one. */
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

    /** Delivers the call; with no handler for the channel, the answer is notImplemented. */
    void send(String channel, MethodCall call, MethodChannel.Result result);
}
