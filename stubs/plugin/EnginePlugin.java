// Stand-in for the Flutter engine's plugin interface.
package plugin;

import bridge.Messenger;

public interface EnginePlugin {

    void onAttachedToEngine(Binding binding);

    void onDetachedFromEngine(Binding binding);

    /**
     * This binding holds only a messenger; Flutter's FlutterPluginBinding also gives the context
     * and the engine.
     */
    final class Binding {

        private final Messenger messenger;

        public Binding(Messenger messenger) {
            this.messenger = messenger;
        }

        public Messenger getMessenger() {
            return messenger;
        }
    }
}
