/*
 * Supplies fixed server lists as strings. Two methods return comma-separated addresses with one
 * port after the last entry, and the debug host is a single address with a port. The other three
 * return null, meaning no list.
 */
package com.sf.network.tcp.address;

/**
 * 用于不同运营商的服务器地址
 */
public class UniteConfigHosts implements ConfigHosts {

    @Override
    public String getDefaultHosts() {
        return null;
    }

    @Override
    public String getTeleComHosts() {
        return "203.0.113.23,203.0.113.22,203.0.113.21,203.0.113.20:8082";
    }

    @Override
    public String getUniComHosts() {
        return "203.0.113.126,203.0.113.125,203.0.113.124,203.0.113.123:8082";
    }

    @Override
    public String getChinaMobileHosts() {
        return null;
    }

    @Override
    public String getCapHosts() {
        return null;
    }

    @Override
    public String getDebugHost() {
        return "203.0.113.10:10882";
    }
}
