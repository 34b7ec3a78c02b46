/* Stand-in for Flutter's PlatformChannel (system chrome, clipboard...): nothing is sent over it here. */
package io.flutter.embedding.engine.systemchannels;

public class PlatformChannel {
}
