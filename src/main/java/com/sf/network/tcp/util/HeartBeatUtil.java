/*
 * Drives the heartbeat loop. An exact ELAPSED_REALTIME_WAKEUP alarm broadcasts a private action,
 * and its receiver runs heartbeat(), which probes unless the socket is reconnecting, reschedules,
 * sends sync data and rebinds the alias. The interval comes from a HeartBeatImp; detectSuccess and
 * detectFail report results to that same object, whose answer decides whether detectFail forces a
 * reconnect. Nothing is scheduled while TcpUtil.sContext is null.
 */
package com.sf.network.tcp.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;

import com.sf.network.tcp.CTcpQueueManager;
import com.sf.network.tcp.error.NetworkError;
import com.sf.network.tcp.request.mqtt.CMqttHeartBeatRequest;
import com.sf.utils.LogUtils;
import com.sf.utils.StringUtils;
import com.sf.utils.UalarmManager;
import com.sf.utils.WakeLockManager;

/**
 * 智能心跳探测.
 * <p>
 * 用于探测tcp长连接的工作情况,如果tcp长连接挂起,则强制重连处理,不等待系统tcp超时.
 */
public enum HeartBeatUtil {
	INSTANCE;

	/**
	 * 心跳.
	 */
	private static final String INTENT_HEATBEAT_ACTION = "com.sdk.tcp.android.teg.tcp.heartbeatIntent";

	/**
	 * 智能心跳判定接口.
	 */
	private final HeartBeatInterFace smartHeartBeat = new HeartBeatImp();

	/** 心跳闹钟. */
	private PendingIntent heartbeatPendingIntent;

	/** 异常后重启心跳进行中. */
	private boolean restartingHeartbeat;
	/**
	 * 下一次发送tcp心跳.
	 */
	public void scheduleHeartbeat() {
		Context context = TcpUtil.sContext;
		if(context == null){
			return;
		}
		try {
			// The receiver and PendingIntent are created only on the first call; later calls reuse
			// them.
			if (heartbeatPendingIntent == null) {
				context.registerReceiver(
						new BroadcastReceiver() {
							@Override
							public void onReceive(Context context, Intent intent) {
								heartbeat();
							}
						},

                            new IntentFilter(INTENT_HEATBEAT_ACTION));
				heartbeatPendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(INTENT_HEATBEAT_ACTION),PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			}

			int heartInt = smartHeartBeat.getNextHeartbeatInterval();
			// Example: an interval of 270000 ms fires the alarm 270 s of elapsed realtime from
			// now, and time in deep sleep counts toward it.
			long trigger = SystemClock.elapsedRealtime() + heartInt;
			LogUtils.e("TCP heartbeating , the current tcpHeartSecond : %d s!", heartInt/ 1000);
			// Cancelling before setExact replaces any pending heartbeat alarm.
			UalarmManager.getAlarmManager(TcpUtil.sContext).cancel(heartbeatPendingIntent);
			UalarmManager.getAlarmManager(TcpUtil.sContext).setExact(
					AlarmManager.ELAPSED_REALTIME_WAKEUP, trigger, heartbeatPendingIntent);
		} catch (Throwable el) {
			el.printStackTrace();
			//心跳因异常停止,重启心跳
			if (!restartingHeartbeat) {
				restartingHeartbeat = true;
				try {
					heartbeat();
				} finally {
					restartingHeartbeat = false;
				}
			}
			LogUtils.e(el, "scheduleHeartbeat error");
		}
	}

	/** 心跳探测. */
	private void heartbeat() {
		// While this reports reconnecting, no probe is sent, but the next alarm is still
		// scheduled.
		boolean isHeartbeatOutTime = TcpUtil.isSocketReconnected();
		LogUtils.d("begain heartbeat isHeartbeatOutTime  isSocketReconnected=%s", isHeartbeatOutTime);

		if (!isHeartbeatOutTime) {
			// 发送心跳探测包
			detect();
		}

		scheduleHeartbeat();

		//发送同步数据
		TcpUtil.sendSyncData();

		// 绑定别名
		if (!StringUtils.isEmpty(ChannelIdUtils.sAlias) && ChannelIdUtils.sState == ChannelIdUtils.TYPE_STATE_START){
			TcpUtil.sendBindAliasRequest(ChannelIdUtils.sAlias);
		}
	}

	/** 心跳探测. */
	public void detect() {
		try {
			// The CPU wake lock is held only while the request is enqueued, and the finally block
			// releases it even on failure.
			WakeLockManager.getWakeCpu(TcpUtil.sContext, "teg_tcp_heartbeat");
			CMqttHeartBeatRequest heartBeat = CMqttHeartBeatRequest.getDefaultHeatBeat();
			CTcpQueueManager manage = CTcpQueueManager.getInstance();
			// Skips enqueueing when the default heartbeat request is already among the current
			// requests, so a pending probe is not added twice.
			if(!manage.getCurrentReqs().contains(heartBeat)){
				heartBeat.rebuild();
				manage.add(heartBeat);
				LogUtils.e("heartbeat %s","TCP start send heartbeatPack!");
			}
		}catch(Throwable e){
			e.printStackTrace();
			LogUtils.e(e,"detectPack send failed!!");
		}finally{
			WakeLockManager.stopWakeCpu("teg_tcp_heartbeat");
		}
	}

	/** tcp环境初始化完成. */
	public void onLongLinkEstablished(){
		this.smartHeartBeat.onLongLinkEstablished();
	}

	/**
	 * 心跳成功上报给智能心跳.
	 */
	public void detectSuccess() {
		// The returned reconnect flag is ignored here.
		smartHeartBeat.onHeartResult(true, true);
	}

	/**
	 * 心跳失败上报给智能心跳,失败超过一定数量,返回需要重连.
	 * @return 需要重连返回对象
	 */
	public NetworkError detectFail() {
		boolean isHeartbeatOutTime = TcpUtil.isSocketReconnected();
		boolean isSocketAvailable = TcpUtil.isConnect();

		// The failure is reported before the reconnecting check, so it counts toward the failure
		// limit even while reconnecting.
		boolean callReconnecting = smartHeartBeat
				.onHeartResult(false, isSocketAvailable);
		if (!isHeartbeatOutTime) {
			// Reconnects when the socket is down or the heartbeat policy asks for it; otherwise it
			// probes again at once.
			if (!isSocketAvailable
					|| (isSocketAvailable && callReconnecting)) {
				NetworkError ne = new NetworkError(
						20000,
						"heartPack timeOut. reconnect.");
				// Both socket flags are cleared before reConnectTcpChannel starts a new
				// connection.
				TcpUtil.setIsSocketAvailable(false);
				TcpUtil.setIsSocketReconnected(false);
				TcpUtil.reConnectTcpChannel();
				LogUtils.d("heartbeat call reconnecting.");
				return ne;
			} else {
				//连接可用且未达到重连条件,立即再次探测
				detect();
			}
		} else {
			LogUtils.d("heartbeat but tcp is reconnecting.");
		}
		return null;
	}

	public void onLongLinkConnecting() {
		smartHeartBeat.onLongLinkConnecting();
	}

	public void onHeartbeatStart() {
		// The first alarm is scheduled before the policy is notified.
		scheduleHeartbeat();
		smartHeartBeat.onHeartbeatStart();
	}

	public void onSocketConnTimeOut() {
		// Makes the next reported heartbeat result count as a failure.
		smartHeartBeat.onSocketTimeOut();
	}
}
