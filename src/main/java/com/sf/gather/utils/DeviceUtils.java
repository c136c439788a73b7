/*
 * Static helpers read device and environment state through Android system services and the Build
 * constants and return plain values or strings. The screen queries build on one another:
 * getScreenHeight and getScreenWidth reuse getScreenSize, and getResolution formats
 * getScreenRealSize. Disk figures come from StatFs on the system root directory and are divided by
 * the shared megabyte constant. getDeviceId hashes either the secure android_id or the
 * makeDeviceInfo string into a name-based UUID. No state is kept between calls apart from that
 * constant.
 */
package com.sf.gather.utils;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StatFs;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.sf.gather.log.DebugLoger;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Phone handle utils
 */
public class DeviceUtils {

    /**
     * Bytes per megabyte (1,048,576). The disk methods divide byte counts by it with integer
     * division, so any partial megabyte is dropped; for example, 1,572,864 bytes gives 1.
     */
    private static long _1M = 1024 * 1024;

    /**
     * check whether screen is locked
     * @param context
     * @return
     */
    public static boolean isScreenLocked(Context context){
        KeyguardManager keyguardManager =(KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // Returns true while the keyguard restricts input, which is the case while the lock screen
        // is showing.
        return keyguardManager.inKeyguardRestrictedInputMode();
    }

    /**
     * return screen size
     * @param context
     * @return
     */
    public static Point getScreenSize(Context context){
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        // getSize reports the area available to the app, which can leave out system decorations
        // such as a navigation bar. It can therefore be smaller than getScreenRealSize.
        wm.getDefaultDisplay().getSize(size);
        return size;
    }

    /**
     * return screen height
     * @param context
     * @return
     */
    public static int getScreenHeight(Context context){
        Point size = DeviceUtils.getScreenSize(context);
        return size.y;
    }

    /**
     * return screen width
     * @param context
     * @return
     */
    public static int getScreenWidth(Context context){
        Point size = DeviceUtils.getScreenSize(context);
        return size.x;
    }

    /**
     * support virtual button
     * @param context
     */
    public static Point getScreenRealSize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        // getRealSize exists from API 17 and includes the area taken by on-screen system buttons.
        if (Build.VERSION.SDK_INT >= 17) {
            Point point = new Point();
            display.getRealSize(point);
            return point;
        }else if (Build.VERSION.SDK_INT >= 14 ) {
            try {
                int widthPixes = 0, heightPixes = 0;
                // On API 14 to 16 the raw size getters are not public, so they are reached through
                // reflection. Any failure is logged and control falls through to getSize below.
                widthPixes = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
                heightPixes = (Integer) Display.class.getMethod("getRawHeight").invoke(display);

                // A zero from either raw call counts as no answer, so the getSize fallback is used
                // instead.
                if(widthPixes!=0 && heightPixes!=0) {
                    return new Point(widthPixes, heightPixes);
                }
            } catch (Exception ignored) {
                DebugLoger.e("Tag.SfGather", "", ignored);
            }
        }
        // Reached below API 14, or when the reflective path throws or returns zero. It yields the
        // app-visible size, not the full panel.
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    /**
     * virtual button resolution
     * @param context
     * @return
     */
    public static String getResolution(Context context) {
        Point size = getScreenRealSize(context);
        int width = size.x;
        int height = size.y;
        // For example, a real size of 1080 by 1920 gives "1080x1920".
        return width + "x" + height;
    }

    /**
     * Screen DPI Capabilities
     * @param context
     * @return
     */
    public static String getDensity(Context context) {
        String density;

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int screenDensity = metrics.densityDpi;

        // Intermediate densities are folded into the nearest bucket: 260, 280 and 300 dpi report
        // XHDPI, 340 to 420 dpi report XXHDPI, and 560 dpi reports XXXHDPI. Any dpi not listed
        // here gives "other".
        switch (screenDensity){
            case DisplayMetrics.DENSITY_LOW:
                density="LDPI";
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                density="MDPI";
                break;
            case DisplayMetrics.DENSITY_TV:
                density="TVDPI";
                break;
            case DisplayMetrics.DENSITY_HIGH:
                density="HDPI";
                break;
            case DisplayMetrics.DENSITY_260:
            case DisplayMetrics.DENSITY_280:
            case DisplayMetrics.DENSITY_300:
            case DisplayMetrics.DENSITY_XHIGH:
                density="XHDPI";
                break;
            case DisplayMetrics.DENSITY_340:
            case DisplayMetrics.DENSITY_360:
            case DisplayMetrics.DENSITY_400:
            case DisplayMetrics.DENSITY_420:
            case DisplayMetrics.DENSITY_XXHIGH:
	            density="XXHDPI";
	            break;
	        case DisplayMetrics.DENSITY_560:
	        case DisplayMetrics.DENSITY_XXXHIGH:
                density="XXXHDPI";
                break;
	        default:
	            density = "other";
        }
        return density;
    }

    /**
     * get phone language
     *
     * @return such as zh_CN
     */
    public static String getLocale(){
        Locale theLocale = Locale.getDefault();
        // The country is empty for a language-only locale, which gives a result such as "en_".
        return (theLocale.getLanguage() + "_" + theLocale.getCountry());
    }

    /**
     * get the CPU instructions.need to calculate the device ARM chip
     * @return
     */
    @SuppressWarnings("deprecation")
    public static String getCpuAbi() {
        if (Build.VERSION.SDK_INT >= 21) {
            // SUPPORTED_ABIS is ordered by preference, so its first entry is the primary ABI. An
            // empty array falls back to the older CPU_ABI field.
            return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : Build.CPU_ABI;
        } else {
            return Build.CPU_ABI;
        }
    }

    /**
     * Get the OpenGL version
     * @param context
     * @return
     */
    public static String getOpenGLVersion(Context context) {
        PackageManager pm = context.getPackageManager();
        FeatureInfo[] infos = pm.getSystemAvailableFeatures();
        if(null != infos && infos.length>0) {
            for(FeatureInfo feature :infos) {
                // the entry without a name carries the OpenGL ES version
                if(feature.name==null) {
                    if(feature.reqGlEsVersion != FeatureInfo.GL_ES_VERSION_UNDEFINED) {
                        // reqGlEsVersion packs the major version into the upper 16 bits and the
                        // minor version into the lower 16. For example, 0x00030002 is masked and
                        // shifted to 3 and returned as "3". The minor version is discarded.
                        return Integer.toString((feature.reqGlEsVersion & 0xffff0000) >> 16);
                    }else {
                        // "1" is reported when the unnamed entry carries no version, and also when
                        // no unnamed entry exists at all (the final return).
                        return "1";
                    }
                }
            }
        }
        return "1";
    }

    /**
     * get current Disk (unit:M)
     * @return
     */
    public static long getCurrentDisk() {
        // Below API 18 only the int-returning StatFs getters exist. The first factor is cast to
        // long, so block count times block size is computed in long and cannot overflow int.
        if (Build.VERSION.SDK_INT < 18) {
            String path = Environment.getRootDirectory().getAbsolutePath();
            StatFs sf = new StatFs(path);
            long all_size = (long) sf.getBlockCount() * sf.getBlockSize();
            long free_size = (long) sf.getAvailableBlocks() * sf.getBlockSize();
            // Used space is total minus available, so blocks not available to apps count as used.
            // For example, 4096-byte blocks with 1,000,000 total and 250,000 available give
            // 3,072,000,000 bytes, which is 2929 MB.
            long use_size = all_size - free_size;
            return use_size / _1M;
        } else {
            String path = Environment.getRootDirectory().getAbsolutePath();
            StatFs sf = new StatFs(path);
            long all_size = sf.getBlockCountLong() * sf.getBlockSizeLong();
            long free_size = sf.getAvailableBlocksLong() * sf.getBlockSizeLong();
            long use_size = all_size - free_size;
            return use_size / _1M;
        }
    }

    /**
     * get total Disk (unit:M)
     * @return
     */
    public static long getTotalDisk(){
        // The same API 18 split as getCurrentDisk applies here. Only the partition holding the
        // system root directory is measured.
        if (Build.VERSION.SDK_INT < 18) {
            String path = Environment.getRootDirectory().getAbsolutePath();
            StatFs sf = new StatFs(path);
            long all_size = (long) sf.getBlockCount() * sf.getBlockSize();
            return all_size / _1M;
        } else {
            String path = Environment.getRootDirectory().getAbsolutePath();
            StatFs sf = new StatFs(path);
            long all_size = sf.getBlockCountLong() * sf.getBlockSizeLong();
            return all_size / _1M;
        }
    }

    /**
     * get Battery
     *
     * @return battery percentage, or null if it cannot be read
     */
    public static String getBatteryLevel(Context context) {
        try {
            // Registering a null receiver for the sticky battery broadcast returns the last sent
            // intent without subscribing, so there is nothing to unregister.
            Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (batteryIntent != null) {// may be null
                int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                // Level 45 of scale 100 gives "45.0", and level 3 of scale 4 gives "75.0". A
                // missing extra (-1) or a non-positive scale falls through to return null.
                if (level > -1 && scale > 0) {
                    return Float.toString(((float) level / scale) * 100.0f);
                }
            }
        }catch (Exception ignored){
            DebugLoger.e("Tag.SfGather", "", ignored);
        }
        return null;
    }

    /**
     * get Orientation.
     *
     * @return android.content.res.Configuration.ORIENTATION_UNDEFINED = Unknown
     *         android.content.res.Configuration.ORIENTATION_LANDSCAPE = Landscape
     *         android.content.res.Configuration.ORIENTATION_PORTRAIT = Portrait
     *         android.content.res.Configuration.ORIENTATION_SQUARE = Square
     */
    public static String getOrientation(Context context) {
        // An orientation value not matched by any case below returns null.
        switch(context.getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                return "Landscape";
            case Configuration.ORIENTATION_PORTRAIT:
                return "Portrait";
            case Configuration.ORIENTATION_SQUARE:
                return "Square";
            case Configuration.ORIENTATION_UNDEFINED:
                return "Unknown";
            default:
                return null;
        }
    }

    /**
     * Whether the root permission
     *
     * @return
     */
    public static boolean isRooted() {
        // Finding any one of these su paths counts as rooted. The loop stops at the first hit, and
        // finding none returns false.
        String file[] = { "/sbin/su","/system/bin/su","/system/xbin/su","/data/local/xbin/su","/data/local/bin/su",
                "/system/sd/xbin/su","/system/bin/failsafe/su","/data/local/su" };
        boolean result = false;
        for (String aFile : file) {
            File suFile = new File(aFile);
            if (suFile.exists()) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Ringer silent mode
     *
     * @return
     */
    public static boolean isMuted(Context context) {
        boolean isMuted = false;

        AudioManager myAudioMgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Vibrate mode counts as muted just like silent. Only the remaining ringer modes give
        // false.
        switch (myAudioMgr.getRingerMode()) {
            case AudioManager.RINGER_MODE_SILENT:
            case AudioManager.RINGER_MODE_VIBRATE:
                isMuted = true;
                break;
            default:
                isMuted = false;
                break;
        }
        return isMuted;
    }

    /**
     * Whether the screen showing
     *
     * @param context
     * @return
     */
    public static boolean isInteractive(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // isInteractive exists from API 20; older releases use isScreenOn instead.
        if (Build.VERSION.SDK_INT >= 20) {
            return pm.isInteractive();
        }else {
            return pm.isScreenOn();
        }
    }

    // ==================Information equipment========================
    public static String getModel(){
        // If the Build field is null, "UNKNOWN" is returned in its place.
        return null==Build.MODEL?"UNKNOWN":Build.MODEL;
    }

    public static String getVersion(){
        return null==Build.VERSION.RELEASE?"UNKNOWN":Build.VERSION.RELEASE;
    }

    public static String getManufacturer(){
        return null==Build.MANUFACTURER?"UNKNOWN":Build.MANUFACTURER;
    }

    public static String getOS(){
        return "Android";
    }

    /**
     * get unique equipment by Hash
     *
     * @param context
     * @return
     */
    public static String getDeviceId(Context context){
        String id = null;
        // Reads the android_id entry from Settings.Secure.
        id = Settings.Secure.getString(context.getContentResolver(), "android_id");
        // known shared android_id value, fall back to build information
        if("9774d56d682e549c".equals(id)){
            String str = makeDeviceInfo();
            id = str;
        }
        try {
            // nameUUIDFromBytes hashes the bytes with MD5 into a version 3 UUID, so the same input
            // always yields the same id string. If encoding fails, the raw id is returned
            // unchanged.
            id = UUID.nameUUIDFromBytes(id.getBytes("utf8")).toString();
        } catch (UnsupportedEncodingException e) {
            DebugLoger.e("Tag.SfGather", "", e);
        }
        return id;
    }

    /**
     * make Device Informations
     * @return
     */
    public static String makeDeviceInfo() {
        // Build fields are joined with "#" in a fixed order. Changing the order or the set of
        // fields changes every fallback device id derived from this string.
        return "" + Build.BOARD + "#" +
                Build.BRAND + "#" + Build.CPU_ABI + "#" + Build.DEVICE + "#" + Build.DISPLAY +
                "#" + Build.HOST + "#" + Build.ID + "#" + Build.MANUFACTURER + "#" + Build.MODEL +
                "#" + Build.PRODUCT + "#" + Build.TAGS + "#" + Build.TYPE + "#" + Build.USER;
    }

    /**
     * get status bar height(in pixels).return 0 if cannot find out by default.
     * @param context
     * @return
     */
    public static int getStatusBarHeight(Context context)
    {
        int result = 0;
        // Looks up the platform dimension by name. An identifier of 0 means it was not found,
        // which leaves the result at 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0)
        {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * get latitude and longitude.
     * @param context
     */
    public static double[] getLocation(Context context) {
        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // getProviders(false) lists every provider, including disabled ones. The first
            // provider in list order with a non-null last-known fix wins. If there is no fix, or
            // any exception is thrown (such as a SecurityException without location permission),
            // the method returns {-1,-1}.
            List<String> providers = locationManager.getProviders(false);
            for (String provider : providers) {
                Location loc = locationManager.getLastKnownLocation(provider);
                if (loc != null) {
                    return new double[]{loc.getLatitude(), loc.getLongitude()};
                }
            }
        }catch (Exception ignored){
            DebugLoger.e("Tag.SfGather", "", ignored);
            return new double[]{-1,-1};
        }
        return new double[]{-1,-1};
    }
}
