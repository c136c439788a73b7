/*
 * Connects to a server either directly, using a given or optimal address from TcpConstantUtil, or
 * by racing connections to every cached address in parallel and keeping the first that succeeds. A
 * direct connection that throws falls back to the race. The winning address is stored back through
 * putOptimalInetSocketAddress, so later calls can connect to it directly. Both paths record the
 * connected host in CTcpClient.sHost. Each HorseCallable task owns the channel it opens until
 * horseRace's cleanup closes all of them except the winner's.
 */
package com.sf.network.tcp.address;

import android.os.SystemClock;

import com.sf.network.tcp.CTcpClient;
import com.sf.network.tcp.util.TcpConstantUtil;
import com.sf.utils.LogUtils;

import java.net.InetSocketAddress;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class InetSocketAddressHorseRace implements IInetSocketAddressGen {

    private InetSocketAddress address = null;

    @Override
    public SocketChannel getInetSocketAddress(int timeoutMs) {
        return getInetSocketAddress(timeoutMs, address);
    }

    @Override
    public SocketChannel getInetSocketAddress(int timeoutMs, InetSocketAddress host) {

        SocketChannel sc = null;

        try {

            sc = SocketChannel.open();

            sc.configureBlocking(true);// 使用阻塞模式

            if (host == null) {
                host = TcpConstantUtil.INSTANTCE.getOptimalInetSocketAddress();
            }
            if (host != null) {
                LogUtils.d("select-address %s:%s", host.getAddress(), host.getPort());
                sc.socket().connect(host, timeoutMs);// 连接 用来放入可用 服务器地址
                // Written only after connect returns, so a failed direct attempt leaves sHost
                // unchanged until the race sets it.
                CTcpClient.sHost = (host != null ? host.getAddress() + ":" + host.getPort() : "");
            } else {
                LogUtils.d("select-address start horseRace");

                sc.close();
                // A null host means no optimal address is known, so the unused channel is closed
                // and the race opens its own channels.
                sc = horseRace(timeoutMs);
            }

        } catch (Throwable e) {
            e.printStackTrace();

            LogUtils.e(e, "TCP connect cached ip failed!, %s", e.getMessage());

            if (sc != null) {
                try {
                    sc.close();
                } catch (Exception ce) {
                    ce.printStackTrace();
                }
            }
            // If the cached list is null, the RuntimeException from horseRace propagates to the
            // caller from this point.
            sc = horseRace(timeoutMs);

        }

        try {
            if (sc != null) {
                LogUtils.d("connecting %s  ...", sc.socket().getInetAddress().getHostAddress() + ":" + sc.socket().getPort());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sc;
    }

    /**
     * One racing connection attempt. call returns a two-element list, with the address at index 0
     * and the connected channel at index 1, which is the layout horseRace reads back. The sc field
     * is kept so the cleanup in horseRace can close the channels of tasks that lost.
     */
    private static final class HorseCallable implements Callable<List<Object>> {

        private int no;
        private InetSocketAddress address;
        private int timeoutMs;

        SocketChannel sc;

        public HorseCallable(int no, InetSocketAddress address, int timeoutMs) {
            super();

            this.no = no;
            this.address = address;

            this.timeoutMs = timeoutMs;
        }

        @Override
        public List<Object> call() throws Exception {

            long timeInMs = SystemClock.elapsedRealtime();
            sc = SocketChannel.open();
            sc.configureBlocking(true);
            sc.socket().connect(address, timeoutMs);

            List<Object> result = new ArrayList<Object>();
            result.add(address);
            result.add(sc);

            long ms = SystemClock.elapsedRealtime() - timeInMs;

            LogUtils.d("TCP horse hostName=%s, hostAddress=%s, port=%d, cost time=%d", address.getHostName(), address.getAddress().getHostAddress(), address.getPort(), ms);

            return result;
        }

        /**
         * Closes both the socket and the channel and then clears the field, so a second call does
         * nothing.
         */
        public final void closeSocketChannel() {
            if (sc != null) {
                try {
                    sc.socket().close();
                    sc.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                sc = null;
            }
        }
    }

    private SocketChannel horseRace(int timeoutMs) {

        SocketChannel sc = null;
        List<HorseCallable> horseCallableList = null;
        ExecutorService threadPool = null;

        InetSocketAddress result = null;
        List<InetSocketAddress> hostList = TcpConstantUtil.INSTANTCE.getCachedInetSocketAddress();//获取地址

        if (hostList == null) {
            // A null list is thrown rather than returned as null, unlike every other failure in
            // horseRace.
            throw new RuntimeException("the getCachedInetSocketAddress is null!!!");
        }

        try {

            //按照“赛马机制”的描述，随机排列
            Collections.shuffle(hostList);

            //创建一个大小为size的线程池
            threadPool = Executors.newFixedThreadPool(hostList.size());

            horseCallableList = new ArrayList<HorseCallable>();

            for (int i = 0; i < hostList.size(); i++) {
                HorseCallable dnsCallable = new HorseCallable(i, hostList.get(i), timeoutMs);

                horseCallableList.add(dnsCallable);
            }

            //执行任务并返回最先完成任务的对象
            long timeInMs = SystemClock.elapsedRealtime();
            // invokeAny blocks until one task finishes without throwing and returns its list; if
            // every connect fails, it throws ExecutionException, giving a null channel.
            List<Object> rs = threadPool.invokeAny(horseCallableList);
            long costTime = SystemClock.elapsedRealtime()-timeInMs;
            result = (InetSocketAddress) rs.get(0);
            LogUtils.d("TCP horse race successed cost time:"+costTime);

            sc = (SocketChannel) rs.get(1);
            TcpConstantUtil.INSTANTCE.putOptimalInetSocketAddress(result);

        } catch (Throwable e) {
            e.printStackTrace();

            LogUtils.e(e, "TCP horse race failed!,%s", e.getMessage());

            sc = null;

        } finally {

            try {
                if (sc != null) {
                    CTcpClient.sHost = (result != null ? result.getAddress() + ":" + result.getPort() : "");
                    LogUtils.d("TCP horse race connect---ip %s", (result != null ? result.getAddress().getHostAddress() + ":" + result.getPort() : ""));
                }

                if (horseCallableList != null) {
                    for (int i = 0, size = horseCallableList.size(); i < size; i++) {
                        // Losing tasks may hold open or half-open channels, so they are closed;
                        // the winner's field is cleared instead, so closeSocketChannel cannot
                        // close the channel being returned.
                        if (horseCallableList.get(i).sc != sc) {
                            horseCallableList.get(i).closeSocketChannel();
                        } else {
                            horseCallableList.get(i).sc = null;
                        }
                    }
                    horseCallableList.clear();
                }

                if (threadPool != null) {
                    // shutdownNow interrupts tasks that are still connecting once the winner is
                    // chosen.
                    threadPool.shutdownNow();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }

        }

        return sc;
    }

}
