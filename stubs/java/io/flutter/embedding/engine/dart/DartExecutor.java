/* Stand-in for the Flutter engine's DartExecutor: no Dart VM runs. It is the engine's BinaryMessenger and
   carries method calls in process, checking and copying every value as the standard codec would (an
   unsupported value throws IllegalArgumentException, ints arrive as Integer/Long, doubles as Double, lists as
   ArrayList, maps as HashMap). A test plays the Dart side through the test-facing methods below. */
package io.flutter.embedding.engine.dart;

import android.os.Handler;
import android.os.Looper;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DartExecutor implements BinaryMessenger {
    private final Map<String, BinaryMessageHandler> handlers = new ConcurrentHashMap<>();
    private final Map<String, MethodChannel.MethodCallHandler> dartHandlers = new ConcurrentHashMap<>();
    private final Map<String, List<MethodCall>> sentToDart = new HashMap<>();
    private final List<Runnable> whenExecuting = new ArrayList<>();
    private volatile DartEntrypoint entrypoint;
    private volatile boolean detached;

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    public boolean isExecutingDart() {
        return entrypoint != null;
    }

    /** Runs once per engine, as the engine does (a second call is ignored). */
    public void executeDartEntrypoint(DartEntrypoint dartEntrypoint) {
        List<Runnable> waiting;
        synchronized (this) {
            if (entrypoint != null) {
                return;
            }
            entrypoint = dartEntrypoint;
            waiting = new ArrayList<>(whenExecuting);
            whenExecuting.clear();
        }
        for (Runnable r : waiting) {
            r.run();
        }
    }

    @Override
    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    /** Stand-in plumbing (used by MethodChannel.invokeMethod): a native-to-Dart method call. */
    public void sendToDart(String channel, MethodCall call, MethodChannel.Result callback) {
        if (detached) {
            return;
        }
        MethodCall copied = new MethodCall(call.method, codecCopy(call.arguments));
        synchronized (sentToDart) {
            List<MethodCall> list = sentToDart.get(channel);
            if (list == null) {
                list = new ArrayList<>();
                sentToDart.put(channel, list);
            }
            list.add(copied);
        }
        MethodChannel.MethodCallHandler dart = dartHandlers.get(channel);
        if (dart == null && callback == null) {
            return;
        }
        // Replies from Dart arrive later, on the platform (main) thread.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (dart == null) {
                callback.notImplemented();
                return;
            }
            dart.onMethodCall(copied, callback == null ? new Reply() : new MethodChannel.Result() {
                @Override
                public void success(Object result) {
                    callback.success(codecCopy(result));
                }

                @Override
                public void error(String errorCode, String errorMessage, Object errorDetails) {
                    callback.error(errorCode, errorMessage, codecCopy(errorDetails));
                }

                @Override
                public void notImplemented() {
                    callback.notImplemented();
                }
            });
        });
    }

    /** Stand-in plumbing (used by FlutterView): runs r now if Dart runs, else once it starts. */
    public void whenExecutingDart(Runnable r) {
        synchronized (this) {
            if (entrypoint == null) {
                whenExecuting.add(r);
                return;
            }
        }
        r.run();
    }

    /** Stand-in plumbing (used by FlutterEngine.destroy): later messages are dropped, as on a dead engine. */
    public void onDetachedFromJNI() {
        detached = true;
        handlers.clear();
        dartHandlers.clear();
    }

    // ---- test-facing API: the test plays the Dart side ----

    /**
     * Test-facing: Dart sends {@code method(arguments)} on {@code channel}. The handler registered there runs
     * now, on the calling thread; the returned Reply fills in when it answers (maybe later: idle the main
     * looper). With no handler on the channel the reply is notImplemented, as Dart would see it.
     */
    public Reply callFromDart(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        BinaryMessageHandler handler = handlers.get(channel);
        if (handler instanceof MethodChannel.IncomingMethodCallHandler) {
            ((MethodChannel.IncomingMethodCallHandler) handler).handle(new MethodCall(method, codecCopy(arguments)), reply);
        } else {
            reply.notImplemented();
        }
        return reply;
    }

    /** Test-facing: the method calls the native side sent to Dart on {@code channel}, oldest first. */
    public List<MethodCall> sentToDart(String channel) {
        synchronized (sentToDart) {
            List<MethodCall> list = sentToDart.get(channel);
            return list == null ? Collections.emptyList() : new ArrayList<>(list);
        }
    }

    /** Test-facing: the Dart side's handler for native calls on {@code channel} (null: none, they answer notImplemented). */
    public void setDartMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            dartHandlers.remove(channel);
        } else {
            dartHandlers.put(channel, handler);
        }
    }

    /** Test-facing: whether the native side has a handler on {@code channel}. */
    public boolean hasMessageHandler(String channel) {
        return handlers.containsKey(channel);
    }

    /** Test-facing: the entrypoint executed, or null while no Dart runs. */
    public DartEntrypoint getExecutedEntrypoint() {
        return entrypoint;
    }

    /** Test-facing: what a method call's sender gets back. */
    public static final class Reply implements MethodChannel.Result {
        /** null while unanswered, else "success", "error" or "notImplemented". */
        public volatile String kind;
        public volatile Object value;
        public volatile String errorCode;
        public volatile String errorMessage;
        public volatile Object errorDetails;

        public boolean isAnswered() {
            return kind != null;
        }

        @Override
        public void success(Object result) {
            answer("success");
            value = codecCopy(result);
        }

        @Override
        public void error(String code, String message, Object details) {
            answer("error");
            errorCode = code;
            errorMessage = message;
            errorDetails = codecCopy(details);
        }

        @Override
        public void notImplemented() {
            answer("notImplemented");
        }

        private synchronized void answer(String k) {
            if (kind != null) {
                throw new IllegalStateException("Reply already submitted");
            }
            kind = k;
        }

        @Override
        public String toString() {
            return kind + (value != null ? " " + value : "") + (errorCode != null ? " " + errorCode + ": " + errorMessage : "");
        }
    }

    public static class DartEntrypoint {
        public final String pathToBundle;
        public final String dartEntrypointFunctionName;

        public DartEntrypoint(String pathToBundle, String dartEntrypointFunctionName) {
            this.pathToBundle = pathToBundle;
            this.dartEntrypointFunctionName = dartEntrypointFunctionName;
        }

        @Override
        public String toString() {
            return "DartEntrypoint( bundle path: " + pathToBundle + ", function: " + dartEntrypointFunctionName + " )";
        }
    }

    /** What the standard codec's encode-then-decode makes of a value. */
    static Object codecCopy(Object v) {
        if (v == null || v instanceof Boolean || v instanceof String || v instanceof BigInteger) {
            return v;
        } else if (v instanceof CharSequence) {
            return v.toString();
        } else if (v instanceof Integer || v instanceof Short || v instanceof Byte) {
            return ((Number) v).intValue();
        } else if (v instanceof Long) {
            long l = (Long) v;
            return l == (int) l ? (Object) (int) l : v;
        } else if (v instanceof Float || v instanceof Double) {
            return ((Number) v).doubleValue();
        } else if (v instanceof byte[]) {
            return ((byte[]) v).clone();
        } else if (v instanceof int[]) {
            return ((int[]) v).clone();
        } else if (v instanceof long[]) {
            return ((long[]) v).clone();
        } else if (v instanceof double[]) {
            return ((double[]) v).clone();
        } else if (v instanceof List) {
            List<Object> out = new ArrayList<>();
            for (Object o : (List<?>) v) {
                out.add(codecCopy(o));
            }
            return out;
        } else if (v instanceof Map) {
            Map<Object, Object> out = new HashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                out.put(codecCopy(e.getKey()), codecCopy(e.getValue()));
            }
            return out;
        }
        throw new IllegalArgumentException("Unsupported value: '" + v + "' of type '" + v.getClass() + "'");
    }
}
