/*
 * Contract for obtaining a connected SocketChannel within a timeout, either from an address the
 * implementation chooses or from a given host.
 */
package com.sf.network.tcp.address;

import java.net.InetSocketAddress;
import java.nio.channels.SocketChannel;

public interface IInetSocketAddressGen {

	SocketChannel getInetSocketAddress(int timeoutMs) throws Exception;

	SocketChannel getInetSocketAddress(int timeoutMs, InetSocketAddress host) throws Exception;
}
