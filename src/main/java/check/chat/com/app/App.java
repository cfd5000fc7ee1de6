/*
 * Application object that owns the process-wide FlutterEngine and the channel to it, and hands
 * module work to ApplicationModuleDefaults, FlutterModuleDefaults and ReferrerInstaller. onCreate
 * builds the engine, then uses reflection to run each public method marked @ModuleCreate, so the
 * three module setup methods run at startup. The channel field stays null until the engine
 * attaches this object as a plugin, so getChannel and anything sent through it depend on that
 * attach. Referrers from MainActivity and from both referrer classes all reach reportReferrer and
 * go to Dart as one event.
 */
package check.chat.com.app;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.multidex.MultiDex;

import base.BaseApplication;

import bridge.CallChannel;
import bridge.ChannelCall;

import io.flutter.embedding.engine.FlutterEngine;

import java.io.IOException;
import java.lang.reflect.Method;

import modules.ApplicationModuleDefaults;
import modules.FlutterModuleDefaults;
import modules.ModuleCreate;

import plugin.EnginePlugin;

public final class App extends BaseApplication implements
        EnginePlugin, ApplicationModule, InstallReferrerModule, FlutterModule {

    /**
     * Set only in onAttachedToEngine, so it is null before the first attach.
     */
    public CallChannel channel;
    /**
     * Created in onCreate; before that it is null, and MainActivity.provideEngine would get that
     * null.
     */
    public FlutterEngine engine;

    @Override
    public App asApplication() {
        return this;
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs the secondary dex files right after the base context is attached, before code
        // from them is loaded.
        MultiDex.install(this);
    }

    public FlutterEngine getEngine() {
        return engine;
    }

    public void dispatchEvent(String name, Object data) {
        FlutterModuleDefaults.dispatchEvent(this, name, data);
    }

    @Override
    public CallChannel getChannel() {
        return channel;
    }

    @Override
    public void reportReferrer(String referrer) {
        // Every referrer source funnels into this single "onReferrer" event name.
        dispatchEvent("onReferrer", referrer);
    }

    @Override
    public SharedPreferences getAppPreferences() {
        return ApplicationModuleDefaults.getPreferences(this);
    }

    @Override
    public void sendFlutterEvent(String event, Object data, CallChannel channel) {
        FlutterModuleDefaults.sendEvent(this, event, data, channel);
    }

    @Override
    public void onMethodCall(ChannelCall methodCall, CallChannel.Result result) throws IOException {
        FlutterModuleDefaults.onMethodCall(this, methodCall, result);
    }

    @Override
    public Activity getForegroundActivity() {
        return ApplicationModuleDefaults.getActivity(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        ApplicationModuleDefaults.onActivityCreated(this, activity, savedInstanceState);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        ApplicationModuleDefaults.onActivityDestroyed(this, activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        ApplicationModuleDefaults.onActivityPaused(this, activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        ApplicationModuleDefaults.onActivityResumed(this, activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        ApplicationModuleDefaults.onActivitySaveInstanceState(this, activity, outState);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        ApplicationModuleDefaults.onActivityStarted(this, activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        ApplicationModuleDefaults.onActivityStopped(this, activity);
    }

    @Override
    @ModuleCreate
    public void onApplicationModuleCreate() {
        ApplicationModuleDefaults.onModuleCreate(this);
    }

    @Override
    @ModuleCreate
    public void onFlutterModuleCreate() {
        FlutterModuleDefaults.onModuleCreate(this);
    }

    @Override
    @ModuleCreate
    public void onInstallReferrerModuleCreate() {
        ReferrerInstaller.requestInstallReferrer(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        engine = new FlutterEngine(this);
        engine.r().h(this);
        // getMethods returns public methods, inherited ones included, in no set order, so module
        // setup methods must not rely on running in a particular order.
        for (Method method : App.class.getMethods()) {
            if (method.isAnnotationPresent(ModuleCreate.class)) {
                try {
                    // Called with no arguments; an exception from one method, or a parameter
                    // mismatch, is swallowed and the loop moves on to the rest.
                    method.invoke(this);
                } catch (Exception ignored) {
                }
            }
        }
    }

    @Override
    public void onAttachedToEngine(@NonNull EnginePlugin.Binding binding) {
        // Each attach replaces the earlier channel; messages reach only Dart code that listens on
        // this same channel name.
        channel = new CallChannel(binding.getMessenger(), "plugins.flutter.io/app");
    }

    @Override
    public void onDetachedFromEngine(@NonNull EnginePlugin.Binding binding) {
    }
}
