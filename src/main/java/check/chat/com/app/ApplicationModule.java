/*
 * Contract for the application object: activity lifecycle callbacks, access to itself as an
 * Application, its preferences and the foreground activity, plus a startup hook that App's
 * onCreate finds through @ModuleCreate.
 */
package check.chat.com.app;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

import modules.ModuleCreate;

public interface ApplicationModule extends Application.ActivityLifecycleCallbacks {

    @NonNull
    Application asApplication();

    @NonNull
    SharedPreferences getAppPreferences();

    Activity getForegroundActivity();

    @ModuleCreate
    @Keep
    void onApplicationModuleCreate();

    class ActivityHolder {

        /**
         * Weak, so holding it never keeps an activity alive; it is null until first set, and get()
         * may return null.
         */
        public static WeakReference<Activity> currentActivity;

        public static WeakReference setCurrentActivity(WeakReference current) {
            currentActivity = current;
            return currentActivity;
        }

        public static WeakReference getCurrentActivity() {
            return currentActivity;
        }
    }
}
