/*
 * Static bodies for FlutterModule's hooks: onModuleCreate makes the module the handler of its own
 * channel, events go out through invokeMethod, and each incoming call is routed by method name to
 * a handler in the shared HandlerRegistry map.
 */
package modules;

import bridge.CallChannel;
import bridge.ChannelCall;

import check.chat.com.app.FlutterModule;

import java.io.IOException;

/**
 * FlutterModule's behaviour: events to Flutter, and calls from Flutter to the registered handlers.
 */
public final class FlutterModuleDefaults {

    public static void onModuleCreate(FlutterModule module) {
        module.getChannel().setMethodCallHandler(module);
    }

    public static void sendEvent(FlutterModule module, String event, Object data,
            CallChannel channel) {
        channel.invokeMethod(event, data);
    }

    public static void dispatchEvent(FlutterModule module, String name, Object data) {
        module.sendFlutterEvent(name, data, module.getChannel());
    }

    public static void onMethodCall(FlutterModule module, ChannelCall call,
            CallChannel.Result result) throws IOException {
        CallChannel.CallHandler handler = FlutterModule.HandlerRegistry.handlers.get(call.method);
        // A method name with no registered handler answers notImplemented.
        if (handler == null) {
            result.notImplemented();
        } else {
            handler.onMethodCall(call, result);
        }
    }
}
