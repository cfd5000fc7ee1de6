// Stand-in for the Flutter engine's application base class.
package base;

import android.app.Application;

public class BaseApplication extends Application {
}
