/* Stand-in for Flutter's BinaryMessenger: the only messenger is the engine's DartExecutor, which carries
   method calls in process (see DartExecutor). */
package io.flutter.plugin.common;

import java.nio.ByteBuffer;

public interface BinaryMessenger {
    /** Sets (or, with null, clears) the handler of messages from Dart on the channel. */
    void setMessageHandler(String channel, BinaryMessageHandler handler);

    interface BinaryMessageHandler {
        void onMessage(ByteBuffer message, BinaryReply reply);
    }

    interface BinaryReply {
        void reply(ByteBuffer reply);
    }
}
