/*
 * Takes the "referrer" extra from a broadcast and, only when the application is App and no
 * referrer is stored yet, stores it, passes the same intent to the tracking receiver and reports
 * it to the app.
 */
package check.chat.com.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import tracking.InstallReferrerReceiver;

/*
   Receives install referrer broadcasts and stores the first referrer seen.
 */
public final class ReferrerReceiver
        extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // With any other application context the broadcast does nothing.
        if (context.getApplicationContext() instanceof App) {
            App app = (App) context.getApplicationContext();
            String referrer = intent.getStringExtra("referrer");
            if (!TextUtils.isEmpty(referrer)) {
                SharedPreferences prefs = app.getAppPreferences();
                // Shares the "installReferrer" key with ReferrerInstaller, so a referrer already
                // stored by either one is never overwritten or reported again.
                if (!prefs.contains("installReferrer")) {
                    prefs.edit()
                            .putString("installReferrer", referrer)
                            .apply();
                    InstallReferrerReceiver receiver = new InstallReferrerReceiver();
                    receiver.onReceive(context.getApplicationContext(), intent);

                    app.reportReferrer(referrer);
                }
            }
        }
    }
}
