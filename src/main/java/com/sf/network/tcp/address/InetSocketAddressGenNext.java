/*
 * Opens a blocking connection to a server, trying in order a given host, a cached preferred host
 * and an optimal host from TcpConstantUtil. With none of these, it hands over to the shared
 * HostManagerProxy rotation. When sIsUseDebugHost is set, the fixed test address from TcpConstants
 * overrides every other choice. Any failure closes the channel and, unless TcpUtil.sDebug is set,
 * also falls back to the rotation, so a call can block for the rotation's 10 s wait after all
 * hosts fail.
 */
package com.sf.network.tcp.address;

import com.sf.network.tcp.util.TcpConstantUtil;
import com.sf.network.tcp.util.TcpConstants;
import com.sf.network.tcp.util.TcpUtil;
import com.sf.utils.LogUtils;

import java.net.InetSocketAddress;
import java.nio.channels.SocketChannel;

public class InetSocketAddressGenNext implements IInetSocketAddressGen {

    /**
     * Static and shared by every instance; besides choosing the test address, it also starts a
     * reachability ping in genSocketChannelNext.
     */
    public static boolean sIsUseDebugHost = false;//测试环境host单独分离出来
    

    @Override
    public SocketChannel getInetSocketAddress(int timeoutMs) {

        return getInetSocketAddress(timeoutMs, null);
    }

    @Override
    public SocketChannel getInetSocketAddress(int timeoutMs, InetSocketAddress host) {
        LogUtils.d("是否为调试：%s", sIsUseDebugHost);

        SocketChannel sc = null;
        try {

            sc = SocketChannel.open();

            sc.configureBlocking(true);// 使用阻塞模式

            if (host == null) {
                // 优先使用缓存的地址
                host = TcpConstantUtil.INSTANTCE.getInetSocketAddressFromPreference();
                if (host == null) {
                    // 取最优地址
                    host = TcpConstantUtil.INSTANTCE.getOptimalInetSocketAddress();
                    
                }
            }

            if (sIsUseDebugHost) {
            	LogUtils.d("the test address: %s:%s", TcpConstants.TEST_IPLIST[0], TcpConstants.TEST_IPLIST[1]);
                // TEST_IPLIST holds the host at index 0 and the port as text at index 1; a port
                // that fails to parse lands in the catch block below.
                InetSocketAddress inetSocketAddress = new InetSocketAddress(TcpConstants.TEST_IPLIST[0], Integer.parseInt(TcpConstants.TEST_IPLIST[1]));
                sc.socket().connect(inetSocketAddress, timeoutMs);

            } else if (host != null) {
                LogUtils.d("select-address %s:%s", host.getAddress(), host.getPort());
                sc.socket().connect(host, timeoutMs);// 连接 用来放入可用 服务器地址

            } else {
                LogUtils.d("select-address start horseRace");
                //开始赛马机制
                closeQuietly(sc);
                sc = genSocketChannelNext(timeoutMs);
                LogUtils.d("select-address finish horseRace sc=" + sc);
            }

        } catch (Throwable e) {
            e.printStackTrace();
            LogUtils.e("TCP connect cached ip failed! %s", e.getMessage());

            closeQuietly(sc);
            sc = null;
            // With TcpUtil.sDebug set, the method returns null after a failure instead of trying
            // other servers.
            if (!TcpUtil.sDebug) {
                //进行赛马机制
                sc = genSocketChannelNext(timeoutMs);

            }

        }

        return sc;
    }

    private static void closeQuietly(SocketChannel sc) {
        if (sc != null) {
            try {
                sc.close();
            } catch (Throwable ignored) {
            }
        }
    }

    private SocketChannel genSocketChannelNext(int timeoutMs) {
        SocketChannel sc = null;

        if (sIsUseDebugHost) {
            // Runs the ping on its own thread and only logs the outcome, so the connection attempt
            // below neither waits for it nor depends on it.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Process p = null;
                    try {
                        p = Runtime.getRuntime().exec("ping -c 3 -w 30 www.baidu.com");
                        int status = p.waitFor();
                        if (status == 0) {
                            LogUtils.d("TCP www.baidu.com is reachable!");
                        } else {
                            LogUtils.d("TCP www.baidu.com is not reachable in 30000ms!");
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                        LogUtils.d("TCP www.baidu.com is not reachable!");
                    }
                }
            }).start();
        }
        try {
            sc = HostManagerProxy.getInstance().nextHost(timeoutMs);//连接 包有可用 服务器地址

        } catch (Throwable e) {
            e.printStackTrace();

            LogUtils.e(e, "TCP horse race failed!,%s", e.getMessage());

        }
        return sc;
    }


}
