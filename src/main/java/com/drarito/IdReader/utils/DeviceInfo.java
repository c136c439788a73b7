/*
 * Finds this device's first non-loopback IPv4 address by scanning every network interface in
 * enumeration order, and returns an empty string when there is none.
 */
package com.drarito.IdReader.utils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 本机网络信息
 */
public class DeviceInfo {

    /**
     * 第一个非回环的IPv4地址，没有时为空字符串
     */
    public static String getLocalIpAddress() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    // A 4-byte raw address means IPv4; IPv6 addresses are 16 bytes and are
                    // skipped.
                    if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // no network
        }
        // Also reached when enumeration throws, including when getNetworkInterfaces returns null
        // and Collections.list fails on it.
        return "";
    }
}
