/*
 * Extends the application contract with a channel to Dart, event sending and call handling, plus a
 * startup hook run through @ModuleCreate.
 */
package check.chat.com.app;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import bridge.CallChannel;

import java.util.HashMap;
import java.util.Map;

import modules.ModuleCreate;

public interface FlutterModule extends ApplicationModule, CallChannel.CallHandler {

    CallChannel getChannel();

    void sendFlutterEvent(String event, Object data, CallChannel channel);

    class HandlerRegistry {

        /**
         * One map for the whole process; getHandlers returns this same live map, not a copy.
         */
        public final static Map<String, CallChannel.CallHandler> handlers = new HashMap<>();

        @NonNull
        public static Map getHandlers() {
            return handlers;
        }
    }

    @ModuleCreate
    @Keep
    void onFlutterModuleCreate();
}
