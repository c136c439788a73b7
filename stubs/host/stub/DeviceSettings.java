// Stand-in for the device's own settings (its android_id), set before the Application is created.
package stub;

import android.provider.Settings;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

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
}
