/*
 * Launch activity that reuses App's engine and reports the URI carried by incoming intents as a
 * referrer. It reads the URI on creation and on new intents, skipping launcher and notification
 * ones, and then strips it from the intent.
 */
package check.chat.com.app;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.flutter.embedding.engine.FlutterEngine;

import ui.EngineActivity;

public class MainActivity extends EngineActivity {

    @Nullable
    public final Uri getUriFromIntent(@NonNull Intent intent) {
        // The intent data wins, and the "uri" parcelable extra is only a fallback.
        return intent.getData() != null ? intent.getData()
                : intent.getParcelableExtra("uri");
    }

    public void handleIntentUri(Intent intent) {
        if (intent != null) {
            Uri data = getUriFromIntent(intent);
            if (data != null) {
                // Unlike provideEngine, this casts without checking, so the application must be
                // App.
                App app = (App) getApplication();
                app.reportReferrer(data.toString());
            }
            // Clears the data and the uri extra so a later read of this intent does not report the
            // same URI again.
            intent.setData(null);
            intent.removeExtra("uri");
        }
    }

    public final boolean isNotificationIntent(@NonNull Intent intent) {
        return intent.hasCategory("category_notification");
    }

    public final boolean isLauncherIntent(@NonNull Intent intent) {
        return intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                && Intent.ACTION_MAIN.equals(intent.getAction());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getCallingActivity is non-null only when this activity was started for a result. For one
        // specific caller the activity closes and restarts itself with the same intent, and the
        // new instance then handles the URI.
        if (getCallingActivity() != null && getCallingActivity().getPackageName()
                .equals("org.telegram.messenger")) {
            finish();
            startActivity(getIntent());
            return;
        }

        handleIntentUri(getIntent());
    }

    @Override
    public void onNewIntent(@NonNull Intent intent) {
        super.onNewIntent(intent);
        // Launcher and notification intents are passed over, so they never report a referrer.
        if (!isLauncherIntent(intent) && !isNotificationIntent(intent)) {
            handleIntentUri(intent);
        }
    }

    @Override
    public FlutterEngine provideEngine(Context context) {
        // Falls back to the parent's engine when the application is not App.
        if (getApplication() instanceof App) {
            return ((App) getApplication()).getEngine();
        }
        return super.provideEngine(context);
    }
}
