package check.chat.com.app;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Not a test: starts the app in its Android host, Robolectric, as the home screen does, with the
 * -Dlink property as the intent's data. It prints what reached the Dart side.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        ShadowLog.stream = System.out;
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        if (System.getProperty("link") != null) {
            launch.setData(Uri.parse(System.getProperty("link")));
        }
        Robolectric.buildActivity(MainActivity.class, launch).setup();
    }
}
