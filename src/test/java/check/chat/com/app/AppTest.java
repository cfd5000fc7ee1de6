/*
 * Robolectric tests of the App against the stub engine, whose messenger plays the Dart side. Calls
 * from Dart reach the handlers in FlutterModule's registry, and events land in the messenger's
 * sent list as "channel method arguments". MainActivity takes the App's engine, and the foreground
 * activity follows the lifecycle. The handler registry is static, so the handler that one test
 * adds is removed in finally.
 */
package check.chat.com.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import bridge.CallChannel;
import bridge.ChannelCall;
import bridge.Messenger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    private final App app = (App) RuntimeEnvironment.getApplication();
    private final Messenger dart = app.getEngine().messenger;

    @Test
    public void callsFromFlutterReachTheRegisteredHandler() throws IOException {
        List<Object> answers = new ArrayList<>();
        CallChannel.Result result = new CallChannel.Result() {
            public void success(Object answer) {
                answers.add(answer);
            }

            public void error(String code, String message, Object details) {
                answers.add(code);
            }

            public void notImplemented() {
                answers.add("not implemented");
            }
        };
        FlutterModule.HandlerRegistry.handlers.put("ping", (call, answer) -> answer.success("pong " + call.arguments));
        try {
            dart.callFromDart("plugins.flutter.io/app", new ChannelCall("ping", 1), result);
            // No handler is registered for "pong", so the module's onMethodCall answers
            // notImplemented.
            dart.callFromDart("plugins.flutter.io/app", new ChannelCall("pong", 1), result);
        } finally {
            // The registry is static, so leaving "ping" behind would carry it into other tests.
            FlutterModule.HandlerRegistry.handlers.remove("ping");
        }
        assertEquals(List.of("pong 1", "not implemented"), answers);
    }

    @Test
    public void eventsReachFlutterOnTheirChannel() {
        app.dispatchEvent("onReady", 1);
        app.sendFlutterEvent("onOther", "x", new CallChannel(dart, "other"));
        // dispatchEvent uses the app's own channel, plugins.flutter.io/app; sendFlutterEvent uses
        // whichever channel it is given.
        assertEquals(List.of("plugins.flutter.io/app onReady 1", "other onOther x"), dart.sent);
    }

    @Test
    public void mainActivityRunsOnAppsEngine() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertSame(app.getEngine(), activity.engine);
    }

    @Test
    public void foregroundActivityIsTheOneInFront() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertSame(controller.get(), app.getForegroundActivity());
        // Pausing clears the foreground activity, because this activity is still the one in front.
        controller.pause().stop().destroy();
        assertNull(app.getForegroundActivity());
    }
}
