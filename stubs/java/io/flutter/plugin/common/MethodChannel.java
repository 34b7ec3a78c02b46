/* Stand-in for Flutter's MethodChannel: method calls between the native side and the (test-played) Dart
   side of one engine, carried in process by the engine's DartExecutor. */
package io.flutter.plugin.common;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.nio.ByteBuffer;

public class MethodChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setMessageHandler(name, handler == null ? null : new IncomingMethodCallHandler(handler));
    }

    public void invokeMethod(String method, Object arguments) {
        invokeMethod(method, arguments, null);
    }

    /** Sends the call to Dart; the Dart side's answer (if any) reaches callback on the main thread. */
    public void invokeMethod(String method, Object arguments, Result callback) {
        ((DartExecutor) messenger).sendToDart(name, new MethodCall(method, arguments), callback);
    }

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    /** The handler a MethodChannel registers on the messenger; DartExecutor hands it decoded calls. */
    public static final class IncomingMethodCallHandler implements BinaryMessenger.BinaryMessageHandler {
        private final MethodCallHandler handler;

        IncomingMethodCallHandler(MethodCallHandler handler) {
            this.handler = handler;
        }

        @Override
        public void onMessage(ByteBuffer message, BinaryMessenger.BinaryReply reply) {
            throw new UnsupportedOperationException("the stand-in carries decoded method calls, see handle()");
        }

        /** As the engine does: a handler that throws answers the call with an error. */
        public void handle(MethodCall call, Result result) {
            try {
                handler.onMethodCall(call, result);
            } catch (RuntimeException e) {
                io.flutter.Log.e("MethodChannel", "Failed to handle method call", e);
                result.error("error", e.getMessage(), null);
            }
        }
    }
}
