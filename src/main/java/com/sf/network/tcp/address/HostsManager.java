/*
 * Picks a server address and opens a blocking TCP connection to it, working through a shuffled
 * working list and dropping each address that fails. Three lists cooperate: defaultHosts is the
 * base set, backUpHosts is what reset restores from, and radomHosts is a private copy that
 * nextHost consumes. setDefaultHosts, or setHosts with a non-empty list, must run before nextHost,
 * which otherwise returns null at once.
 */
package com.sf.network.tcp.address;

import android.os.SystemClock;

import com.sf.network.tcp.util.TcpUtil;
import com.sf.utils.LogUtils;
import com.sf.utils.NetworkUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 
 * description： - 轮询，当没有列表后重置列表继续轮询（基于：轮询服务器地址全部失败，可能是网络断网等原因引起的，间隔10S，重置服务器列表，继续轮循。）
 * 
 */
public class HostsManager implements IHostManager {
	// 初始服务器集合
	private List<InetSocketAddress> defaultHosts;
	// 备份集合，当连接失败，将会将该集合重置randomHosts
	private List<InetSocketAddress> backUpHosts;
	// 本地轮询集合，根据集合优先级 初始服务器集合，随机，
	private List<InetSocketAddress> radomHosts;

	// 上次连接成功的IP地址
	private InetSocketAddress availableHost;

	/**
	 * 判断当前的 <code>radomHosts</code> 是否为空，如不为空，用shuffle方法打乱 <code>radomHosts</code> 的顺序，
	 * 然后依次尝试连接列表中的地址，连接失败的地址从列表中移除。
	 * <p>
	 * 如果列表在移除上次可用地址后为空，且当前集合不是母集合，则将母集合赋值给 radomHosts 继续尝试。
	 * 如果未获取到可用IP地址，等待10S后调用reset方法，将备份列表（backUpHosts）赋值给radomHosts。
	 * </p>
	 */
	@Override
	public SocketChannel nextHost(int timeoutMs) {

		if (isEmpty(radomHosts)) {// 为空时，直接返回空
			return null;
		}

		// 打乱顺序，随机选择服务器地址
		Collections.shuffle(radomHosts);
		// 依次尝试连接，直到获取可用IP地址
		boolean defaultsTried = false;
		// Example: with [A, B, C] and A the last good host, A is dropped, then B and C fail and
		// are removed; the loop then either copies the defaults once or breaks.
		while (radomHosts.size() > 0) {
			// 移除上次可用的地址
			if (availableHost != null && radomHosts.size() > 1 && radomHosts.contains(availableHost)) {

				// The last successful address is skipped when another address remains, so a
				// reconnect tries another server first.
				radomHosts.remove(availableHost);

			}

			if (radomHosts.size() == 0) {// 无可用列表
				// 当前集合 为母集合，直接跳出
				if (backUpHosts == defaultHosts || defaultsTried) {
					break;
				}

				// 否则将母集合赋值给轮询集合，重新扫描、尝试连接
				radomHosts = new ArrayList<InetSocketAddress>(defaultHosts);
				defaultsTried = true;
				continue;
			}

			// 获取可用列表 首位数据
			InetSocketAddress address = radomHosts.get(0);
			SocketChannel sc = null;
			long timeInMs = SystemClock.elapsedRealtime();
			try {
				if (!NetworkUtils.isNetworkConnected(TcpUtil.sContext)) {//异常断网情况，网络不可用，返回sc空
					// Returns without the 10 s wait or reset, leaving the untried addresses in
					// radomHosts for the next call.
					return null;
				}
				sc = SocketChannel.open();

				sc.configureBlocking(true);// 使用阻塞模式
				sc.socket().connect(address, timeoutMs);// 连接 三次握手
				long ms = SystemClock.elapsedRealtime() - timeInMs;
				LogUtils.d("TCP horse hostName=%s, hostAddress=%s, port=%d, cost time=%d",
						address.getHostName(), address.getAddress().getHostAddress(), address.getPort(), ms);

				availableHost = address;// 记录可用服务

				return sc;// 直接返回连接

			} catch (Exception e) {
				e.printStackTrace();
				// free
				if (sc != null) {
					try {
						sc.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}

				// 连接失败，从列表中移除该地址
				if (address != null && radomHosts.contains(address)) {
					radomHosts.remove(address);
				}

			}

		}

		// wait 10s for next, save battery
		try {
			// Every path that reaches here blocks the calling thread for 10 s before reset refills
			// radomHosts from backUpHosts.
			Thread.sleep(10 * 1000);
			reset();// 全部失败，直接重置
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;// 通过该返回，防止异常情况下的while死循环
	}

	/**
	 * 设置 母集合，用初始化调用，初始集合
	 */
	@Override
	public void setDefaultHosts(List<InetSocketAddress> hostList) {
		LogUtils.d("TCP horse defaultHosts=%s", hostList);
		defaultHosts = hostList;
		// 非空时，同时作为备份集合和轮询集合
		if (!isEmpty(hostList)) {
			backUpHosts = hostList;
			// A copy is taken so that nextHost's shuffles and removals never alter the caller's
			// list, which is kept by reference in defaultHosts and backUpHosts.
			radomHosts = new ArrayList<InetSocketAddress>(hostList);
		}
	}

	@Override
	public void setHosts(List<InetSocketAddress> hosts) {
		LogUtils.d("TCP horse hosts=%s", hosts);
		if (!isEmpty(hosts)) {
			backUpHosts = hosts;
			radomHosts = new ArrayList<InetSocketAddress>(hosts);
		} else {
			// An empty or null list leaves radomHosts unchanged but makes the next reset fall back
			// to the defaults.
			backUpHosts = defaultHosts;

		}

	}

	/**
	 * 失败之后，或者没有列表的情况下 ，调用备份集合重置采用集合
	 */
	@Override
	public void reset() {
		if (isEmpty(backUpHosts)) {
			backUpHosts = defaultHosts;
		}

		// 用备份集合重置轮询集合
		radomHosts = new ArrayList<InetSocketAddress>(backUpHosts);

		
		LogUtils.d("TCP horse reset  radomHosts=%s", radomHosts);

	}
	
	private boolean isEmpty(List<InetSocketAddress> list) {
		return list == null || list.size() == 0;
	}

}
