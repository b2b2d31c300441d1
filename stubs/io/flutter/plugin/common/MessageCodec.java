// Stand-in for Flutter's io.flutter.plugin.common.MessageCodec: the type of a codec that a platform view
// factory names for its creation arguments. Here messages travel in-process as objects, so no member
// encodes anything.
package io.flutter.plugin.common;

public interface MessageCodec<T> {
}
