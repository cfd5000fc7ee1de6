// Stand-in under this name for the multidex support library's installer; it hands on to the real
// MultiDex.install.
package startup;

import android.content.Context;

import androidx.multidex.MultiDex;

public final class BaseContextInstaller {

    public static void install(Context context) {
        MultiDex.install(context);
    }
}
