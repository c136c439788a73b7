/*
 * Declares accessors that supply server host lists and a debug host as strings, one per source.
 */
package com.sf.network.tcp.address;

public interface ConfigHosts {
    String getDefaultHosts();
    String getTeleComHosts();
    String getUniComHosts();
    String getChinaMobileHosts();
    String getCapHosts();

    String getDebugHost();
}
