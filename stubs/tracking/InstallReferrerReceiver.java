// Stand-in for the tracking SDK's install referrer receiver, an analytics service not rebuilt
// here: it logs and keeps each referrer it is handed.
package tracking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class InstallReferrerReceiver extends BroadcastReceiver {

    public static final List<String> referrers = new ArrayList<>();

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        Log.i("Tracking", "referrer " + referrer);
        referrers.add(referrer);
    }
}
