// Stand-in for Flutter's io.flutter.plugin.common.BinaryMessenger: one end of the link between the
// Android side and the Dart side. Here the two ends live in one process: messages are MethodCall
// objects instead of encoded bytes, and send() runs the handler that the other end registered for the
// channel at once, on the caller's thread.
package io.flutter.plugin.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class BinaryMessenger {
    /** Receives the messages of one channel. */
    public interface MessageHandler {
        void onMessage(MethodCall message, MethodChannel.Result reply);
    }

    private final Map<String, MessageHandler> handlers = new ConcurrentHashMap<>();
    private final BinaryMessenger otherEnd;

    /** The Android end; the Dart end is dartEnd(). */
    public BinaryMessenger() {
        otherEnd = new BinaryMessenger(this);
    }

    private BinaryMessenger(BinaryMessenger otherEnd) {
        this.otherEnd = otherEnd;
    }

    /** The end that the other side (a test playing Dart) uses. */
    public BinaryMessenger dartEnd() {
        return otherEnd;
    }

    /** A null handler stops receiving on channel. */
    public void setMessageHandler(String channel, MessageHandler handler) {
        if (handler == null) handlers.remove(channel);
        else handlers.put(channel, handler);
    }

    /** Delivers message to the other end's handler for channel; with none, reply (if any) hears notImplemented. */
    public void send(String channel, MethodCall message, MethodChannel.Result reply) {
        MessageHandler handler = otherEnd.handlers.get(channel);
        if (handler != null) handler.onMessage(message, reply);
        else if (reply != null) reply.notImplemented();
    }
}
