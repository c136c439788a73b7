/*
 * Exposes one lazily created, process-wide IHostManager whose calls all go straight to an internal
 * HostsManager, so every caller shares the same host lists and last-successful-address state.
 */
package com.sf.network.tcp.address;

import java.net.InetSocketAddress;
import java.nio.channels.SocketChannel;
import java.util.List;

public class HostManagerProxy implements IHostManager {
	// 单例
	public static volatile HostManagerProxy sHostManagerProxy = null;
	
	private IHostManager hostManager = null;

	
	private HostManagerProxy() {
		hostManager = new HostsManager();
	}
	
	/**
	 * Double-checked locking on the volatile field makes concurrent first calls create only one
	 * instance.
	 */
	public static HostManagerProxy getInstance() {
		if (sHostManagerProxy == null) {
			synchronized (HostManagerProxy.class) {
				if (sHostManagerProxy == null) {
					sHostManagerProxy = new HostManagerProxy();
				}
			}
		}
		return sHostManagerProxy;
	}
	
	@Override
	public SocketChannel nextHost(int timeoutMs) {
		return hostManager.nextHost(timeoutMs);
	}

	@Override
	public void setDefaultHosts(List<InetSocketAddress> hostList) {
		hostManager.setDefaultHosts(hostList);
	}

	@Override
	public void setHosts(List<InetSocketAddress> hostList) {
		hostManager.setHosts(hostList);
	}

	@Override
	public void reset() {
		hostManager.reset();
	}

}
