/*
 * Reads the latest location from an external content provider at URI and copies it into one
 * LocationBean owned by a lazily created singleton. getInstance builds the instance on first use
 * and logs once whether the provider's package is installed. getLocationBean queries the provider
 * on every call and overwrites that same bean, so all callers share one object.
 */
package com.valbevel.idss.comm.combusiness.tools;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.Uri;
import android.util.Log;

import com.valbevel.idss.comm.combusiness.AppContext;
import com.valbevel.idss.comm.combusiness.LocationBean;

import java.util.List;

public class LocationUtils {

    public static final String URI = "content://com.sf.lbs.sflocation.locationprovider/location";

    /**
     * Created on the first getLocationBean call and reused afterwards, so a failed or empty query
     * returns whatever the previous successful query stored.
     */
    private LocationBean mLocationBean;

    private static LocationUtils mInstance = null;

    public static LocationUtils getInstance() {
        if (mInstance == null) {
            synchronized (LocationManager.class) {
                if (mInstance == null) {
                    mInstance = new LocationUtils();
                    // Runs only when the singleton is first built, so the install check is logged
                    // once per process.
                    IDssLogUtils.d("定位APK是否安装：" + isInstalled(AppContext.getAppContext(), "com.sf.lbs.sflocation"));
                }
            }
        }
        return mInstance;
    }

    public LocationBean getLocationBean() {
        if (mLocationBean == null) {
            mLocationBean = new LocationBean();
        }
        try {
            Cursor cursor = AppContext.getAppContext()
                    .getContentResolver().query(Uri.parse(URI), null, null,
                            null, null);
            if (cursor == null) {
                return mLocationBean;
            }
            try {
            // Only the first row is read: moveToFirst moves to row 0 and the break leaves after
            // one pass. An empty cursor skips the loop and leaves the bean unchanged.
            while (cursor.moveToFirst()) {

                String longitude = cursor.getString(cursor
                        .getColumnIndex("longitude"));
                String latitude = cursor.getString(cursor
                        .getColumnIndex("latitude"));
                String accuracy = cursor.getString(cursor
                        .getColumnIndex("accuracy"));
                String time = cursor.getString(cursor.getColumnIndex("time"));
                String localTime = cursor.getString(cursor
                        .getColumnIndex("localtime"));
                String type = cursor.getString(cursor.getColumnIndex("type"));

                mLocationBean.setLocationData(latitude, longitude, accuracy,
                        time, localTime, type);
                break;
            }
            } finally {
                // Closing in finally releases the cursor even when a column read or
                // setLocationData throws.
                cursor.close();
            }


        } catch (Exception e) {
            // Any failure, including one from the query itself, is logged and swallowed so the
            // caller still gets the bean.
            Log.e("getLocationBean()", e.getMessage(), e);
        }
        return mLocationBean;
    }

    private static boolean isInstalled(Context context, String packagename) {
        PackageManager packageManager = context.getPackageManager();

        // Scans the full installed-package list and compares names exactly; a null list counts as
        // not installed.
        List<PackageInfo> packageInfo = packageManager.getInstalledPackages(0);
        if (packageInfo != null) {
            for (PackageInfo pInfo : packageInfo) {
                if (packagename.equals(pInfo.packageName)) {
                    return true;
                }
            }
        }
        return false;
    }
}
