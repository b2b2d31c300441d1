// Stand-in for Flutter's io.flutter.plugin.common.StandardMessageCodec: the codec whose messages are
// the plain values Dart sends (null, booleans, numbers, strings, lists, maps), passed here as objects.
package io.flutter.plugin.common;

public class StandardMessageCodec implements MessageCodec<Object> {
    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();
}
