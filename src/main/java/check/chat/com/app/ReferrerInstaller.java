/*
 * Fetches the install referrer through the Play Install Referrer client and passes it on. The
 * "installReferrer" preference acts as the guard: while it is present nothing is requested, and
 * ReferrerReceiver writes and checks the same key. A non-empty referrer is stored, reported to the
 * app and handed straight to the tracking receiver.
 */
package check.chat.com.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

import modules.ModuleCreate;

import tracking.InstallReferrerReceiver;

public final class ReferrerInstaller {

    @ModuleCreate
    @Keep
    public static void requestInstallReferrer(@NonNull InstallReferrerModule app) {
        SharedPreferences prefs = app.getAppPreferences();
        if (!prefs.contains("installReferrer")) {
            try {
                // Any exception while building or connecting is swallowed, so startup goes on
                // without a referrer.
                final InstallReferrerClient client = InstallReferrerClient.newBuilder(app.asApplication()).build();
                client.startConnection(new InstallReferrerStateListener() {
                    @Override
                    public void onInstallReferrerSetupFinished(int responseCode) {
                        // Any other response code just closes the connection. Nothing is stored,
                        // so the lookup runs again on the next start.
                        if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                            try {
                                ReferrerDetails response = client.getInstallReferrer();
                                client.endConnection();
                                String referrer = response.getInstallReferrer();
                                // An empty referrer is not stored either, which leaves the key
                                // absent and allows a later retry.
                                if (!TextUtils.isEmpty(referrer)) {
                                    prefs.edit().putString("installReferrer", referrer).apply();
                                    app.reportReferrer(referrer);
                                    InstallReferrerReceiver receiver = new InstallReferrerReceiver();
                                    // Builds an intent shaped like the store's referrer broadcast
                                    // and calls the receiver's onReceive directly, so no system
                                    // broadcast is sent.
                                    Intent intent = new Intent("com.android.vending.INSTALL_REFERRER");
                                    intent.putExtra("referrer", referrer);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    receiver.onReceive(app.asApplication(), intent);
                                }
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        } else {
                            client.endConnection();
                        }
                    }

                    @Override
                    public void onInstallReferrerServiceDisconnected() {
                        // nop
                    }
                });
            } catch (Exception ignored) {
            }
        }
    }
}
