/*
 * Static helpers that read device, build, SIM and display information from Android system
 * services. The IMEI, IMSI and Wi-Fi MAC getters first check permission through checkPermission
 * and catch failures, returning an empty string instead of throwing. The display and
 * install-channel getters also catch failures and return an empty string. getDeviceId keeps a
 * stable identifier: it tries the stored value, then the telephony device ID, then a random UUID,
 * and saves the result.
 */
package com.sf.utils.niva.device;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.sf.utils.LogUtils;
import com.sf.utils.SharedPrefUtils;
import com.sf.utils.StringUtils;

import java.util.UUID;

public class InfoUtil
{
  /**
   * Holds the identifier from the most recent getDeviceId call; being static, it is shared by
   * every caller.
   */
  private static String deviceId;

	/**
	 * Get device the IMEI
	 * @param context via application context
	 * @return If exception is empty string, otherwise, returns the IMEI
	 */
	public static String getIMEI(Context context) {
	  try
	  {
  		// Without READ_PHONE_STATE this only logs a warning and falls through to the empty-string
  		// return.
  		if(checkPermission(context, "android.permission.READ_PHONE_STATE")) {
  			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
  			if(tm == null) {
  				return "";
  			}
  			// A null from the telephony service is returned as null, not mapped to an empty
  			// string. Exceptions here, including security errors, end in the catch and give an
  			// empty string.
  			return tm.getDeviceId();
  		} else {
  			LogUtils.w("Could not get permission of android.permission.READ_PHONE_STATE");
  		}
	  }
		catch(Throwable t)
		{
			LogUtils.e(t, "get IMEI error");
		}
		return "";
	}
	
	/**
	 * Get device the IMSI
	 * @param context via application context
	 * @return If exception is empty string, otherwise, returns the IMSI
	 */
	public static String getIMSI(Context context) {
		try
		{
			if(checkPermission(context, "android.permission.READ_PHONE_STATE")) {
				TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				if(telephonyManager == null) {
					return "";
				}
				return telephonyManager.getSubscriberId();
			} else {
				LogUtils.w("Could not get permission of android.permission.READ_PHONE_STATE");
			}
		} catch (Throwable e) {
			// Failures here are printed to standard error rather than logged through LogUtils as
			// in getIMEI.
			e.printStackTrace();
		}
		return "";
	}
	

	/**
	 * Get device the Mac
	 * @param context via application context
	 * @return If exception is empty string, otherwise, returns the Mac
	 */
	public static String getWifiMacAddress(Context context) {
		try {
			if (checkPermission(context, "android.permission.ACCESS_WIFI_STATE")) {
				 WifiManager wifi =  (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
				 // Returns an empty string when the Wi-Fi service or its connection info is
				 // unavailable. Otherwise the MAC comes back exactly as the system reports it.
				 if(wifi != null && wifi.getConnectionInfo() != null) {
					 return wifi.getConnectionInfo().getMacAddress();
				 } 
				 return "";   
			} else {
				LogUtils.w("Could not get permission of android.permission.ACCESS_WIFI_STATE");
			}
		} catch(Exception e) {
			LogUtils.e(e,"get wifi address error");
		}
	return "";}
	
  public static String getBuildSdk()
  {
    // Build.VERSION.SDK is the API level as a string; getApiLevel returns the same level as an
    // int.
    return Build.VERSION.SDK;
  }

  public static int getApiLevel()
  {
    return Build.VERSION.SDK_INT;
  }
  
  public static String getBuildCodeName()
  {
    return Build.VERSION.CODENAME;
  }

  /**
   * Asks the package manager whether this app's own package holds the permission. Any failure,
   * such as a null context, counts as not granted.
   */
  public static boolean checkPermission(Context context, String permission) {
		try {
			PackageManager localPackageManager = context.getPackageManager();
			if (localPackageManager.checkPermission(permission,
					context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
				return true;
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return false;
	}
  
  public static DisplayMetrics getDisplayMetrics(Context mContext) {
		// This helper throws if the window service is missing. The two string helpers below catch
		// that and return an empty string.
		DisplayMetrics metrics = new DisplayMetrics();  
		((WindowManager) mContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
		return metrics;
	}

  public static String getDisplayMetricsPixels(Context mContext)
  {
    String strDescription = "";
    try {
      DisplayMetrics metrics = getDisplayMetrics(mContext);
      // Formats as width*height, for example 1080*1920. getScreenInfo gives the same numbers with
      // an x separator, as in 1080x1920.
      strDescription = metrics.widthPixels + "*" + metrics.heightPixels; 
    } catch (Throwable e) {
      e.printStackTrace();
    }
    return strDescription;
  }
  

  public static String getScreenInfo(Context mContext) {
    String sc = "";
    try {
      DisplayMetrics metrics = getDisplayMetrics(mContext);
      sc = metrics.widthPixels + "x" + metrics.heightPixels;
    } catch (Throwable e) {
      e.printStackTrace();
    }
    return sc;
  }
  
  public static String getInstallChannel(Context mContext) {
		try {
			PackageManager localPackageManager = mContext.getPackageManager();
			ApplicationInfo appInfo = localPackageManager.getApplicationInfo(
					mContext.getPackageName(), PackageManager.GET_META_DATA);
			// Reads the InstallChannel entry from the app's manifest meta-data. A missing entry
			// gives an empty string. If the app has no meta-data bundle at all, the resulting
			// exception is caught with the same result.
			Object test = null;
			if (appInfo != null
					&& (test = appInfo.metaData.get("InstallChannel")) != null) {
				return test.toString();
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return "";
	}
  
  public static String getBuildBrand() {
		return Build.BRAND;
	}

	public static String getBuildDevice() {
		return Build.DEVICE;
	}

	public static String getCup_abi() {
		// CPU_ABI and CPU_ABI2 report the device's primary and secondary native instruction sets.
		return Build.CPU_ABI;
	}
	
	public static String getCup_abi2() {
		return Build.CPU_ABI2;
	}

    //获取运营商信息
    
    public static String getSimOperatorName(Context mContext){
        // 拿到TelephonyManager
        TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        //获得SIM卡的运营商网络名称
        return telephonyManager.getSimOperatorName();
    }
    
    //获取SIM卡的MCC+MNC
    public static  String getSimOperator(Context mContext){
        // These SIM getters neither check permission nor catch exceptions, so a failure here
        // reaches the caller as an exception.
        TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getSimOperator();
    }

	// ISO 3166-1
    public static String getSimCountryIso(Context mContext){
        TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
       // The code comes back lowercase, for example "us".
       return telephonyManager.getSimCountryIso();
    }
    
    public static String getDeviceId(Context mContext){
        // A stored ID always wins, so once one is saved every later call returns it.
        deviceId = SharedPrefUtils.getDeviceId(mContext);

        if(StringUtils.isEmpty(deviceId)) {
            TelephonyManager telephonyManager = null;
            try {
                telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
                // Any exception here leaves deviceId empty, which triggers the UUID fallback
                // below.
                deviceId = telephonyManager.getDeviceId();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (StringUtils.isEmpty(deviceId)) {
                deviceId = UUID.randomUUID().toString();
            }

            // Saving whichever value was chosen lets the next call find it at the first step
            // instead of generating a new UUID.
            SharedPrefUtils.saveDeviceId(mContext, deviceId);
        }
        return deviceId;
    }
}
