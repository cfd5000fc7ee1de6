// Stand-in for the Flutter engine's method channel, over the stand-in Messenger.
package bridge;

import java.io.IOException;

public final class CallChannel {

    private final Messenger messenger;
    private final String name;

    public CallChannel(Messenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(CallHandler handler) {
        messenger.handlers.put(name, handler);
    }

    /**
     * This only logs the call on the messenger; Flutter's MethodChannel sends it to Dart.
     */
    public void invokeMethod(String method, Object arguments) {
        messenger.send(name, new ChannelCall(method, arguments));
    }

    public interface CallHandler {
        void onMethodCall(ChannelCall call, Result result) throws IOException;
    }

    public interface Result {
        void success(Object result);

        void error(String code, String message, Object details);

        void notImplemented();
    }
}
