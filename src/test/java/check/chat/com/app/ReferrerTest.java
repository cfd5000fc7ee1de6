/*
 * Robolectric tests of how the App learns an install referrer and reports it: from the Play
 * Store's referrer service, from INSTALL_REFERRER broadcasts, and from links in the intents that
 * start MainActivity. The Dart side is the stub messenger's sent list, and the stored value is
 * read from the app preferences under installReferrer. The tracking stub's static referrer list is
 * cleared before each test, since it outlives the app.
 */
package check.chat.com.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import tracking.InstallReferrerReceiver;

@RunWith(RobolectricTestRunner.class)
public class ReferrerTest {

    private static final String LINK = "https://check.chat/invite/42";

    private final App app = (App) RuntimeEnvironment.getApplication();
    /**
     * This is the messenger's list itself, so it shows every call sent after this point.
     */
    private final List<String> dart = app.getEngine().messenger.sent;

    /** Stands in for the Play Store's install referrer service; counts its queries. */
    private static final class Store extends IGetInstallReferrerService.Stub {
        int queries;

        /**
         * This override answers every query with the same install_referrer value and counts it.
         */
        @Override
        public Bundle c(Bundle request) {
            queries++;
            Bundle details = new Bundle();
            details.putString("install_referrer", "utm_source=store");
            return details;
        }
    }

    @Before
    public void clearTracking() {
        InstallReferrerReceiver.referrers.clear();
    }

    private void idle() {
        // Runs the tasks posted to the main looper, such as the service connection and broadcast
        // delivery.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String stored() {
        return app.getAppPreferences().getString("installReferrer", null);
    }

    @Test
    public void storeReferrerIsStoredTrackedAndReportedOnce() {
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        PackageInfo vending = new PackageInfo();
        vending.packageName = "com.android.vending";
        vending.versionCode = 80837300;
        packages.installPackage(vending);
        ComponentName service = new ComponentName("com.android.vending",
                "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        packages.addServiceIfNotPresent(service);
        packages.addIntentFilterForService(service,
                new IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"));
        Store store = new Store();
        // From here on, binding to the store's referrer service connects to this Store.
        shadowOf(app).setComponentNameAndServiceForBindService(service, store);

        app.onInstallReferrerModuleCreate();
        idle();
        // A repeated start must neither query the store again nor report again: the asserts below
        // expect one query and one event.
        app.onInstallReferrerModuleCreate();
        idle();

        assertEquals("utm_source=store", stored());
        assertEquals(List.of("plugins.flutter.io/app onReferrer utm_source=store"), dart);
        // The referrer from the store is also handed to the tracking receiver.
        assertEquals(List.of("utm_source=store"), InstallReferrerReceiver.referrers);
        assertEquals(1, store.queries);
    }

    @Test
    public void withoutStoreNothingIsStored() {
        // No store package or service is installed here, so binding finds nothing.
        app.onInstallReferrerModuleCreate();
        idle();
        assertNull(stored());
        assertTrue(dart.isEmpty());
    }

    @Test
    public void firstNonEmptyBroadcastReferrerWins() {
        String action = "com.android.vending.INSTALL_REFERRER";
        // A broadcast without a referrer extra is passed over; only the first non-empty one is
        // kept and forwarded.
        app.sendBroadcast(new Intent(action));
        app.sendBroadcast(new Intent(action).putExtra("referrer", "utm_source=first"));
        app.sendBroadcast(new Intent(action).putExtra("referrer", "utm_source=later"));
        idle();

        assertEquals("utm_source=first", stored());
        assertEquals(List.of("utm_source=first"), InstallReferrerReceiver.referrers);
        assertEquals(List.of("plugins.flutter.io/app onReferrer utm_source=first"), dart);
    }

    @Test
    public void linksAtLaunchAreReportedAndCleared() {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(LINK));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, view).setup().get();
        // The link can also arrive as a uri extra rather than as the intent data.
        Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("uri", Uri.parse(LINK + "?extra"))).setup();

        // After reporting, the launching intent no longer carries the link.
        assertNull(activity.getIntent().getData());
        assertEquals(List.of("plugins.flutter.io/app onReferrer " + LINK,
                "plugins.flutter.io/app onReferrer " + LINK + "?extra"), dart);
    }

    @Test
    public void newIntentsReportLinksButNotLauncherOrNotifications() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Uri link = Uri.parse(LINK);
        // Launcher and notification intents carry the same link but produce no event; only the
        // plain VIEW intent does.
        controller.newIntent(new Intent(Intent.ACTION_MAIN, link).addCategory(Intent.CATEGORY_LAUNCHER));
        controller.newIntent(new Intent(Intent.ACTION_VIEW, link).addCategory("category_notification"));
        controller.newIntent(new Intent(Intent.ACTION_VIEW, link));

        assertEquals(List.of("plugins.flutter.io/app onReferrer " + LINK), dart);
    }

    @Test
    public void startedForTelegramRelaunchesItselfSilently() {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(LINK));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, view);
        // Makes that package's activity the caller. Create should then finish this activity, start
        // the same intent again and report nothing.
        shadowOf(controller.get()).setCallingActivity(new ComponentName("org.telegram.messenger", "Chat"));
        controller.create();

        assertTrue(controller.get().isFinishing());
        // filterEquals compares action, data, type, class, package and categories, not extras.
        assertTrue(view.filterEquals(shadowOf(app).getNextStartedActivity()));
        assertFalse(dart.contains("plugins.flutter.io/app onReferrer " + LINK));
    }
}
