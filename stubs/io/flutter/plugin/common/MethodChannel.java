// Stand-in for Flutter's io.flutter.plugin.common.MethodChannel: named method calls between the
// Android side and the Dart side over a BinaryMessenger. The same class serves both sides.
package io.flutter.plugin.common;

public class MethodChannel {
    /** Handles the calls arriving from the other side. */
    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    /** The answer to one call. */
    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }

    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /** A null handler stops receiving calls. */
    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setMessageHandler(name, handler == null ? null : handler::onMethodCall);
    }

    public void invokeMethod(String method, Object arguments) {
        invokeMethod(method, arguments, null);
    }

    /** callback, when given, hears the other side's answer; without one the answer is dropped. */
    public void invokeMethod(String method, Object arguments, Result callback) {
        messenger.send(name, new MethodCall(method, arguments), callback != null ? callback : IGNORED);
    }

    private static final Result IGNORED = new Result() {
        @Override public void success(Object result) { /* no caller waits for the answer */ }
        @Override public void error(String errorCode, String errorMessage, Object errorDetails) { /* as above */ }
        @Override public void notImplemented() { /* as above */ }
    };
}
