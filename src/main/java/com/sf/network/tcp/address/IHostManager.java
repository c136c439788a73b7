/*
 * Contract for choosing server addresses: callers register default and preferred lists, ask
 * nextHost for a connected channel within a timeout, and call reset to refill the rotation.
 */
package com.sf.network.tcp.address;

import java.net.InetSocketAddress;
import java.nio.channels.SocketChannel;
import java.util.List;

/**
 * 曝露接口，服务器地址管理对外接口
 *
 */
public interface IHostManager {

    SocketChannel nextHost(int timeoutMs);

    /**
     * 设置默认服务器地址集合
     */
    void setDefaultHosts(List<InetSocketAddress> hostList);

    /**
     * 设置服务器地址集合
     * 该集合不为空时，socket连接将优先使用该集合
     */
    void setHosts(List<InetSocketAddress> hostList);

    void reset();

}
