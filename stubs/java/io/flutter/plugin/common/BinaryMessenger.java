// Stand-in for Flutter's BinaryMessenger: no Dart VM and no encoding. Channels register their
// handlers here by name, and the Dart side's part (the start example, a test) delivers its calls.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

public class BinaryMessenger {

    private final Map<String, Object> handlers = new HashMap<>();

    void setHandler(String channel, Object handler) {
        handlers.put(channel, handler);
    }

    /** The handler registered on the channel, or null. */
    public Object getHandler(String channel) {
        return handlers.get(channel);
    }

    /** Delivers a method call from the Dart side to the channel's handler. */
    public void invokeMethod(String channel, MethodCall call, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = (MethodChannel.MethodCallHandler) handlers.get(channel);
        if (handler == null) {
            result.notImplemented();
        } else {
            handler.onMethodCall(call, result);
        }
    }
}
