// Stand-in for the Flutter engine's messenger. It plays the Dart side: it keeps and logs each
// call that Java sends, and callFromDart reaches a channel's handler.
package bridge;

import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Messenger {

    /** Calls sent toward Dart, as "channel method arguments". */
    public final List<String> sent = new ArrayList<>();
    final Map<String, CallChannel.CallHandler> handlers = new HashMap<>();

    void send(String channel, ChannelCall call) {
        String line = channel + " " + call.method + " " + call.arguments;
        Log.i("Dart", line);
        sent.add(line);
    }

    public void callFromDart(String channel, ChannelCall call, CallChannel.Result result)
            throws IOException {
        CallChannel.CallHandler handler = handlers.get(channel);
        if (handler == null) {
            result.notImplemented();
        } else {
            handler.onMethodCall(call, result);
        }
    }
}
