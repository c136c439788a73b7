/*
 * Reads the application's manifest meta-data and turns its entries into host lists, ports, flags,
 * identifiers and timeouts. The meta-data is fetched anew on every call through getApplicationInfo
 * with GET_META_DATA. Each meta-data getter except getApplicationInfo catches its own exceptions
 * and falls back to null, an empty value, false, 0 or a caller-supplied default. Host entries of
 * the form hosts:ports go through splieConfigAddrs, which expands them into every host and port
 * pairing. Two methods instead ask the package manager for the authorities of content providers
 * declared in this app.
 */
package com.sf.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/** 从manifest文件中取配置 */
public final class ManifestUtils {
    public static boolean isManifestFinish;

    private ManifestUtils() {

    }

    /** 域名解析（配置） */
    @Deprecated
    public static String[][] getDomainHost(final Context act) {
        try {
            ApplicationInfo appInfo = getApplicationInfo(act);
            if (appInfo != null) {
                // Appending an empty string turns a missing key into the text null, which has no
                // colon, so splieConfigAddrs returns null. If the app declares no meta-data at
                // all, metaData is null and the resulting exception is caught, which also gives
                // null.
                String ips = appInfo.metaData.get("Domain_Host") + "";
                return splieConfigAddrs(ips);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 中国移动基站（配置）
     */
    @Deprecated
    public static String[][] getChinaMobileHost(final Context act) {
        try {
            ApplicationInfo appInfo = getApplicationInfo(act);
            if (appInfo != null) {
                // Same lookup as getDomainHost, read from the ChinalMobile_Host key.
                String ms = appInfo.metaData.get("ChinalMobile_Host") + "";
                return splieConfigAddrs(ms);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 中国联通基站（配置）
     */
    @Deprecated
    public static String[][] getUnicomMobileHost(final Context act) {
        try {
            ApplicationInfo appInfo = getApplicationInfo(act);
            if (appInfo != null) {
                // Same lookup as getDomainHost, read from the Unicom_Host key.
                String um = appInfo.metaData.get("Unicom_Host") + "";
                return splieConfigAddrs(um);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 中国电信基站（配置）
     */
    @Deprecated
    public static String[][] getTelecomMobileHost(final Context act) {
        try {
            ApplicationInfo appInfo = getApplicationInfo(act);
            if (appInfo != null) {
                // Same lookup as getDomainHost, read from the Telecom_Host key.
                String tm = appInfo.metaData.get("Telecom_Host") + "";
                return splieConfigAddrs(tm);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Cap 服务器地址（配置）
     */
    @Deprecated
    public static String[][] getCapHost(final Context act) {
        try {
            ApplicationInfo appInfo = getApplicationInfo(act);
            if (appInfo != null) {
                // Same lookup as getDomainHost, read from the Cap_Host key.
                String ch = appInfo.metaData.get("Cap_Host") + "";
                return splieConfigAddrs(ch);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 服务端调试ip端口（配置）
     */
    @Deprecated
    public static String[] getDebugAddr(final Context act) {
        try {
            ApplicationInfo appInfo = getApplicationInfo(act);

            if (appInfo != null) {
                String ds = appInfo.metaData.get("Debug_Host") + "";
                // A value like host:8080 splits into {host, 8080}. No length check is made, so a
                // value without a colon yields a one-element array.
                String[] ps = ds.split(":");
                return ps;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Deprecated
    public static List<String> getPorts(final Context act) {
        List<String> list = new ArrayList<String>();

        try {
            ApplicationInfo appInfo = getApplicationInfo(act);
            if (appInfo != null) {
                // The null check keeps a missing key from becoming the text null; a value such as
                // 80,443 yields the list [80, 443].
                String configPorts = appInfo.metaData.get("Ports") != null
                        ? appInfo.metaData.get("Ports") + "" : "";
                if (!TextUtils.isEmpty(configPorts)) {
                    String[] ps = configPorts.split(",");
                    for (String p : ps) {
                        list.add(p);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    public static String getPushPorviderAuth(Context context) {

        PackageManager manager = context.getPackageManager();
        // The provider is resolved by class name inside this app's own package, so its authority
        // is whatever the manifest declares for that component.
        ComponentName componentName = new ComponentName(context,
                "com.sf.db.push.PushMsgProvider");
        String providerName = "";
        try {
            ProviderInfo providerInfo = null;
            providerInfo = manager.getProviderInfo(componentName, 0);
            providerName = providerInfo.authority;

        } catch (Exception e) {
            // If the provider is not declared, the exception lands here and the empty string is
            // returned.
            e.printStackTrace();
        }

        return providerName;
    }

    public static String getShareDataPorviderAuth(Context context) {

        PackageManager manager = context.getPackageManager();
        ComponentName componentName = new ComponentName(context,
                "com.sf.db.config.ConfigDataProvider");
        String providerName = "";
        try {
            ProviderInfo providerInfo = null;
            providerInfo = manager.getProviderInfo(componentName, 0);
            providerName = providerInfo.authority;

        } catch (Exception e) {
            // Same fallback as the push provider lookup: an undeclared provider gives the empty
            // string.
            e.printStackTrace();
        }

        return providerName;
    }

    /**
     * 应用唯一标识
     */
    public static int getAppId(final Context act) {
        try {
            ApplicationInfo appInfo = getApplicationInfo(act);
            if (appInfo != null) {
               // Bundle.getInt gives 0 for a missing key or for a non-integer value, the same
               // result as the failure path.
               return appInfo.metaData.getInt("AppId");
            }
        } catch (Throwable e) {
           e.printStackTrace();
        }

        return 0;
    }

    /**
     * 是否对传输协议报文加密
     */
    public static boolean getIsEncrypt(final Context act) {
        try {
            ApplicationInfo appInfo = getApplicationInfo(act);
            if (appInfo != null) {
               // Absent or non-boolean entries read as false.
               return appInfo.metaData.getBoolean("isEncrypt", false);
            }
        } catch (Throwable e) {
           e.printStackTrace();
        }

        return false;
    }
    /**
     * 是否检查在打开或一段时间后wifi没有使用的时候尝试关闭wifi
     */
    public static boolean getIsWifiAutoClose(final Context act) {
        try {
            ApplicationInfo appInfo = getApplicationInfo(act);
            if (appInfo != null) {
                return appInfo.metaData.getBoolean("isWifiAutoClose", false);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return false;
    }



    /**
     * 是否打开日志工具
     */
    public static boolean getOpenLog(final Context act) {
        try {
            ApplicationInfo appInfo = getApplicationInfo(act);
            if (appInfo != null) {
               return appInfo.metaData.getBoolean("openLog", false);
            }
        } catch (Throwable e) {
           e.printStackTrace();
        }

        return false;
    }
    /**
     * 是否为调试模式
     */
    public static boolean getIsDebug(final Context act) {
        try {
            ApplicationInfo appInfo = getApplicationInfo(act);
            if (appInfo != null) {
               return appInfo.metaData.getBoolean("isDebug", false);
            }
        } catch (Throwable e) {
           e.printStackTrace();
        }

        return false;
    }

    /**
     * 获取渠道标识
     */
    public static String getInstallChannel(final Context act) {
        try {
            ApplicationInfo appInfo = getApplicationInfo(act);
            if (appInfo != null) {
              // get is used instead of getString, so a channel written as a number in the manifest
              // still comes back as its text.
              Object channel = appInfo.metaData.get("InstallChannel");
              if(channel != null){
                  return channel.toString();
              }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Throws NameNotFoundException rather than handling it, leaving recovery to each caller's own
     * catch block.
     */
    public static ApplicationInfo getApplicationInfo(Context act)
            throws PackageManager.NameNotFoundException {
        PackageManager pkgManager = act.getPackageManager();
        ApplicationInfo appInfo =
                pkgManager.getApplicationInfo(act.getPackageName(), PackageManager.GET_META_DATA);
        return appInfo;
    }

    /**
     * 将服务器列表解析成可以用的服务器列表
     * ip1,ip2,ip3:port1,port2组合后为ip1:port1,ip1:port2,ip2:port1,ip2:port2,ip3:port1,ip3:port2 这几个服务器
     */
    public static String[][] splieConfigAddrs(String ipsAndPorts) {
        // Stays null for empty input and for any text that does not split on a colon into exactly
        // two parts.
        String[][] ipAndPortArray = null;

        if (!TextUtils.isEmpty(ipsAndPorts)) {
            String[] routes = ipsAndPorts.split(":");
            if (routes.length == 2) {
                int size = 0;
                // 0是域名，1是端口
                String ips[] = routes[0].split(",");
                String ports[] = routes[1].split(",");

                // For a,b:80,443 there are 2 hosts and 2 ports, so size is 4. Rows are filled
                // host-major: i=1, j=0 lands in row 1*2+0=2, giving [a,80], [a,443], [b,80],
                // [b,443].
                size = ips.length * ports.length;
                ipAndPortArray = new String[size][2];
                for (int i = 0; i < ips.length; i++) {
                    for (int j = 0; j < ports.length; j++) {
                        ipAndPortArray[i * ports.length + j][0] = ips[i];// 记录ip

                        ipAndPortArray[i * ports.length + j][1] = ports[j];// 记录端口
                    }
                }

            }

        }

        return ipAndPortArray;
    }

    /**
     * 获取重试最大次数
     */
    @Deprecated
    public static int getRetryMaxConfig(final Context act, final int def) {
        try {
            ApplicationInfo appInfo = getApplicationInfo(act);
            int maxTime;
            if (appInfo != null) {
                // -1 marks a missing entry so the check below falls through to def; a configured 0
                // is kept as a valid value.
                maxTime = appInfo.metaData.getInt("Retry_Max", -1);
            } else {
                maxTime = def;
            }
            // Any exception is swallowed without logging, which also returns def.
            if (maxTime >= 0) {
                return maxTime;
            }
        } catch (Throwable e) {
        }
        return def;
    }

    /**
     * wifi的超时时间
     */
    @Deprecated
    public static int getTimeOutWifiConfig(final Context act, int def) {
        try {
            ApplicationInfo appInfo = getApplicationInfo(act);
            int timeOut;
            if (appInfo != null) {
                // The manifest holds seconds; multiplying by 1000 gives milliseconds and turns the
                // missing-key -1 into -1000, which fails the check below and returns def.
                timeOut = appInfo.metaData.getInt("TimeOut_Wifi", -1) * 1000;
            } else {
                timeOut = def;
            }
            if (timeOut >= 0) {
                // Any non-negative value under 4000 ms is raised to 4000: a manifest value of 2
                // gives 2000 and returns 4000, while 10 returns 10000. When appInfo is null, def
                // itself passes through this floor.
                if (timeOut < 4000) {
                    return 4000;
                }
                return timeOut;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return def;
    }

    /**
     * 2g的超时时间
     */
    @Deprecated
    public static int getTimeOut2GConfig(final Context act, int def) {
        try {
            ApplicationInfo appInfo = getApplicationInfo(act);
            int timeOut;
            if (appInfo != null) {
                // Same seconds-to-milliseconds conversion and 4000 ms floor as the Wi-Fi timeout,
                // read from TimeOut_2G.
                timeOut = appInfo.metaData.getInt("TimeOut_2G", -1) * 1000;
            } else {
                timeOut = def;
            }
            if (timeOut >= 0) {
                if (timeOut < 4000) {
                    return 4000;
                }
                return timeOut;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return def;
    }

    /**
     * 3g的超时时间
     */
    @Deprecated
    public static int getTimeOut3GConfig(final Context act, int def) {
        try {
            ApplicationInfo appInfo = getApplicationInfo(act);
            int timeOut;
            if (appInfo != null) {
                // Same conversion and floor as the Wi-Fi timeout, read from TimeOut_3G.
                timeOut = appInfo.metaData.getInt("TimeOut_3G", -1) * 1000;
            } else {
                timeOut = def;
            }
            if (timeOut >= 0) {
                if (timeOut < 4000) {
                    return 4000;
                }
                return timeOut;
            }
        } catch (Throwable e) {
        }
        // Here failures return def without printing a stack trace.
        return def;
    }

    /**
     * 4g的超时时间
     */
    @Deprecated
    public static int getTimeOut4GConfig(final Context act, int def) {
        try {
            ApplicationInfo appInfo = getApplicationInfo(act);
            int timeOut;
            if (appInfo != null) {
                // Same conversion and floor as the Wi-Fi timeout, read from TimeOut_4G.
                timeOut = appInfo.metaData.getInt("TimeOut_4G", -1) * 1000;
            } else {
                timeOut = def;
            }
            if (timeOut >= 0) {
                if (timeOut < 4000) {
                    return 4000;
                }
                return timeOut;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return def;
    }

    /**
     * 其他网络的超时时间
     */
    @Deprecated
    public static int getTimeOutOtherConfig(final Context act, int def) {
        try {
            ApplicationInfo appInfo = getApplicationInfo(act);
            int timeOut;
            if (appInfo != null) {
                // Same conversion and floor as the Wi-Fi timeout, read from TimeOut_Other.
                timeOut = appInfo.metaData.getInt("TimeOut_Other", -1) * 1000;
            } else {
                timeOut = def;
            }
            if (timeOut >= 0) {
                if (timeOut < 4000) {
                    return 4000;
                }
                return timeOut;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return def;
    }

}
