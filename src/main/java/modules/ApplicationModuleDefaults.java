/*
 * Static bodies for ApplicationModule's hooks: a private preferences file named after the package,
 * and the activity currently in front. onModuleCreate registers the module for activity lifecycle
 * callbacks. The created, started and resumed callbacks then store a weak reference to that
 * activity in ActivityHolder, and paused, stopped and destroyed clear it through leave.
 * getActivity reads the reference back, giving null when nothing is stored or the activity has
 * been collected.
 */
package modules;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import check.chat.com.app.ApplicationModule;
import check.chat.com.app.ApplicationModule.ActivityHolder;

import java.lang.ref.WeakReference;

/**
 * ApplicationModule's behaviour: the app's preferences and the activity in front.
 */
public final class ApplicationModuleDefaults {

    public static SharedPreferences getPreferences(ApplicationModule module) {
        Context context = module.asApplication();
        // All calls resolve the same file name from the application context, so they share one set
        // of preferences.
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static Activity getActivity(ApplicationModule module) {
        // The reference is weak, so a stored activity can still be garbage collected, and get()
        // then returns null.
        WeakReference current = ActivityHolder.getCurrentActivity();
        return current == null ? null : (Activity) current.get();
    }

    public static void onModuleCreate(ApplicationModule module) {
        // Nothing else registers the callbacks that feed ActivityHolder.
        module.asApplication().registerActivityLifecycleCallbacks(module);
    }

    public static void onActivityCreated(ApplicationModule module, Activity activity, Bundle state) {
        enter(activity);
    }

    public static void onActivityStarted(ApplicationModule module, Activity activity) {
        enter(activity);
    }

    public static void onActivityResumed(ApplicationModule module, Activity activity) {
        enter(activity);
    }

    public static void onActivityPaused(ApplicationModule module, Activity activity) {
        leave(module, activity);
    }

    public static void onActivityStopped(ApplicationModule module, Activity activity) {
        leave(module, activity);
    }

    public static void onActivitySaveInstanceState(ApplicationModule module, Activity activity,
            Bundle outState) {
    }

    public static void onActivityDestroyed(ApplicationModule module, Activity activity) {
        leave(module, activity);
    }

    private static void enter(Activity activity) {
        ActivityHolder.setCurrentActivity(new WeakReference<>(activity));
    }

    // Only the activity in front is dropped; another one may already have taken its place.
    private static void leave(ApplicationModule module, Activity activity) {
        if (getActivity(module) == activity) {
            ActivityHolder.setCurrentActivity(null);
        }
    }
}
