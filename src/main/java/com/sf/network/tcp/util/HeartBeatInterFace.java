package com.sf.network.tcp.util;

/**
 * Desc: 通用心跳接口.
 */
public interface HeartBeatInterFace {
	/**
	 * 返回下次心跳时间.
	 * 
	 * @return 下次心跳
	 */
	int getNextHeartbeatInterval();

	/**
	 * tcp环境已准备完毕.
	 */
	void onLongLinkEstablished();

	/**
	 * 返回心跳建立开始通知.
	 */
	void onHeartbeatStart();

	/**
	 * 长连接处于连接中.
	 */
	void onLongLinkConnecting();

	/**
	 * 报告本次心跳的结果.
	 * 
	 * @param success
	 *            本次心跳是否成功
	 * @param isNetworkAvailable
	 *            当前网络状况
	 * @return 是否需要重连.
	 */
	boolean onHeartResult(boolean success, boolean isNetworkAvailable);

	/**
	 * In HeartBeatImp, this makes the next reported heartbeat result count as a failure.
	 */
	void onSocketTimeOut();
}
