package io.flutter.plugin.common;

/**
 * Stand-in for the Flutter engine's MethodChannel: a named channel whose calls reach one handler.
 */
public class MethodChannel {

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    /** The answer to one method call. */
    public interface Result {
        void success(Object result);

        void error(String code, String message, Object details);

        void notImplemented();
    }

    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        // The handler is stored as it is, with no codec, while Flutter wraps it to decode byte
        // messages.
        messenger.setMethodCallHandler(name, handler);
    }
}
