// Stand-in for the Flutter engine's activity: it only takes its engine from provideEngine.
package ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;

public class EngineActivity extends Activity {

    public FlutterEngine engine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        engine = provideEngine(this);
    }

    public FlutterEngine provideEngine(Context context) {
        return new FlutterEngine(context);
    }
}
