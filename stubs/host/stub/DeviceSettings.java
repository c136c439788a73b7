// Stand-in for the device's own settings (its android_id) and its installer's grants, set before the Application is created.
package stub;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Application;
import android.app.Instrumentation;
import android.content.pm.PackageManager;
import android.provider.Settings;

import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Stand-in for the device's own settings: a phone has an android_id from its first boot, the
 * Robolectric device has none. Set before the Application is created (registered through
 * META-INF/services), as on a device. Each test starts the app as a new process would, with no
 * uncaught-exception handler left by an earlier test's App (the JVM is shared).
 */
public class DeviceSettings implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        Settings.Secure.putString(null, Settings.Secure.ANDROID_ID, "5e3c0a4b7d21f9a8");
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    /**
     * The installer's part: an app that targets SDK 22 holds every permission of its manifest's
     * uses-permission list from install on; Robolectric grants none by itself. Granted before the
     * Application's onCreate (a Robolectric shadow of Instrumentation, robolectric.properties).
     */
    @Implements(Instrumentation.class)
    public static class Installer extends ShadowInstrumentation {
        @RealObject
        private Instrumentation instrumentation;

        @Implementation
        protected void callApplicationOnCreate(Application app) throws Exception {
            String[] requested = app.getPackageManager().getPackageInfo(app.getPackageName(),
                    PackageManager.GET_PERMISSIONS).requestedPermissions;
            if (requested != null) {
                Shadows.shadowOf(app).grantPermissions(requested);
            }
            reflector(ApplicationStarter.class, instrumentation).callApplicationOnCreate(app);
        }
    }

    @ForType(Instrumentation.class)
    interface ApplicationStarter {
        @Direct
        void callApplicationOnCreate(Application app);
    }
}
