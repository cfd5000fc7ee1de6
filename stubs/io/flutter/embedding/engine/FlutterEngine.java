// Stand-in for the Flutter engine, which can't run here: no Dart, no renderer. Its messenger
// plays the Dart side.
package io.flutter.embedding.engine;

import android.content.Context;

import bridge.Messenger;

import plugin.EnginePlugin;

public class FlutterEngine {

    public final Messenger messenger = new Messenger();
    private final Plugins plugins = new Plugins();

    public FlutterEngine(Context context) {
    }

    /** The plugin registry. */
    public Plugins r() {
        return plugins;
    }

    public final class Plugins {

        /** Attaches the plugin to this engine's messenger. */
        public void h(EnginePlugin plugin) {
            plugin.onAttachedToEngine(new EnginePlugin.Binding(messenger));
        }
    }
}
