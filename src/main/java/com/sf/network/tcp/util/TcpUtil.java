/*
 * Keeps one process-wide TCP push channel and routes its traffic. initTcpChannel lazily saves the
 * application context, creates an MQTT data handler and a queue from Channel, and registers
 * connectivity and screen receivers. Later calls reuse that queue, or rebuild it after
 * closeTcpChannel has set it to null. Outgoing requests go through sendTcpRequest, and their
 * listeners turn server replies into PushResponseBean broadcasts or PushMsgDao updates. Incoming
 * messages enter handlePushMsg, which dispatches by type and uses PushMsgDao to avoid handling one
 * message id twice. Lifecycle methods lock TCP_LOCK, while the static synchronized confirm methods
 * lock the class object instead.
 */
package com.sf.network.tcp.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.sf.andlib.log.upload.LogFileUploadHelper;
import com.sf.db.push.PushMsgBean;
import com.sf.db.push.PushMsgDao;
import com.sf.db.push.PushResponseBean;
import com.sf.network.http.HttpRequestListener;
import com.sf.network.http.HttpRequestTask;
import com.sf.network.http.HttpTaskManager;
import com.sf.network.http.engine.HttpNet;
import com.sf.network.tcp.Channel;
import com.sf.network.tcp.IDataHandler;
import com.sf.network.tcp.QueueManager;
import com.sf.network.tcp.config.IpListConfig;
import com.sf.network.tcp.error.NetworkError;
import com.sf.network.tcp.request.ARequest;
import com.sf.network.tcp.request.mqtt.CMqttDataHandler;
import com.sf.network.tcp.request.mqtt.CMqttPushBindAliasRequest;
import com.sf.network.tcp.request.mqtt.CMqttPushConfirmRequest;
import com.sf.network.tcp.request.mqtt.CMqttPushStartRequest;
import com.sf.network.tcp.request.mqtt.CMqttPushStopRequest;
import com.sf.network.tcp.request.mqtt.CMqttStartResendRequest;
import com.sf.network.tcp.request.mqtt.MqttPushBindTagsRequest;
import com.sf.network.tcp.response.CResponseListener;
import com.sf.receiver.NetworkConnectChangedReceiver;
import com.sf.receiver.ScreenBroadcastReceiver;
import com.sf.utils.CommonConstans;
import com.sf.utils.LogUtils;
import com.sf.utils.StringUtils;

import java.net.InetSocketAddress;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * MQTT PUSH的初始化工具类，使用MQTT进行PUSH之前，必须调用初始化管道方法<br>
 * 
 */
public final class TcpUtil
{

    /**
     * TCP 通道管理队列
     */
    private static QueueManager sTcpQueue;

    /**
     * TCP 数据处理类
     */
    private static IDataHandler<?> sDataHandler;

    /**
     * TCP 管道锁对象
     */
    private static final Object TCP_LOCK = new Object();

    /**
     * APPID
     */
    public static int sAppId = 0;

    /**
     * 是否打印日志.
     */
    public static boolean sDebug;

    /**
     * 网络状态监听
     */
    private static NetworkConnectChangedReceiver sNetworkConnectChangedReceiver =
            null;

    /**
     * 长连接心跳的广播接收者
     */
    private static ScreenBroadcastReceiver sScreenBroadcastReceiver = null;

    /**
     * 上下文
     */
    public static Context sContext;

    /**
     * 初始化TCP管道
     * 
     * @param context 上下文
     * @return boolean 返回TCP管道初始化成功状态
     */
    public static boolean initTcpChannel(Context context)
    {
        // A null context returns false before any shared state is read or changed.
        if (null == context)
        {
            return false;
        }

        try
        {
            // Every lifecycle method locks this same object, so creating, closing, checking and
            // using the queue never interleave. Java monitors are reentrant, so
            // reConnectTcpChannel and checkTcpChannel can call back into this method while they
            // already hold the lock.
            synchronized (TCP_LOCK)
            {
                if (null == sContext)
                {
                    // Only the application context is stored, and only the first one. Later calls
                    // with other contexts do not replace it, and closeTcpChannel keeps it so the
                    // channel can be rebuilt without a caller passing a context.
                    sContext = context.getApplicationContext();
                }

                if (null == sDataHandler)
                {
                    // The handler is created once and survives closeTcpChannel, so every queue
                    // built after a close reuses the same handler instance.
                    sDataHandler = new CMqttDataHandler();
                }

                // 创建管道
                if (sTcpQueue == null)
                {
                    // A queue is built only when none exists. Because closeTcpChannel sets
                    // sTcpQueue to null, the next init after a close takes this branch again and
                    // re-registers both receivers.
                    sTcpQueue = Channel.newTcpQueue(sDataHandler);

                    try
                    {
                        if (null == sNetworkConnectChangedReceiver)
                        {
                            sNetworkConnectChangedReceiver =
                                    new NetworkConnectChangedReceiver();
                        }
                        else
                        {
                            // When the receiver object already exists from an earlier init, it is
                            // unregistered before the registration below so it is not registered
                            // twice. Android throws IllegalArgumentException if it is not
                            // registered at that moment, for example after closeTcpChannel already
                            // removed it; the catch swallows that.
                            sContext.unregisterReceiver(sNetworkConnectChangedReceiver);
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    // 注册长连接心跳的广播接收者
                    try
                    {
                        if (null == sScreenBroadcastReceiver)
                        {
                            sScreenBroadcastReceiver =
                                    new ScreenBroadcastReceiver();
                        }
                        else
                        {
                            // Same pattern as the connectivity receiver: unregister any earlier
                            // registration so the one below is the only one.
                            sContext.unregisterReceiver(sScreenBroadcastReceiver);
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    IntentFilter intFilt = new IntentFilter();
                    intFilt.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                    // Registration sits outside the small try blocks, so a failure here reaches
                    // the outer catch. That catch closes the channel and discards the queue that
                    // was just created.
                    sContext.registerReceiver(sNetworkConnectChangedReceiver,
                            intFilt);

                    // Screen on, screen off and user-present events all go to the same receiver.
                    IntentFilter filter = new IntentFilter();
                    filter.addAction(Intent.ACTION_SCREEN_ON);
                    filter.addAction(Intent.ACTION_SCREEN_OFF);
                    filter.addAction(Intent.ACTION_USER_PRESENT);
                    sContext.registerReceiver(sScreenBroadcastReceiver, filter);
                }
                else
                {
                    // With a queue already in place, only its state is checked. The receivers are
                    // left as they are and no new queue is created.
                    sTcpQueue.check();
                }

                // True covers both a newly built queue and an existing one that was only checked.
                return true;
            }
        }
        catch (Throwable e)
        {
            e.printStackTrace();
            LogUtils.e("init tcp channel failed! channelid : %s",
                    ChannelIdUtils.INSTANCE.getChannelID());
            // Any Throwable, including Errors, ends in a close with code 10101. That unregisters
            // the receivers and clears, stops and nulls the queue, so the next call starts from
            // scratch.
            closeTcpChannel(10101,
                    e);
            return false;
        }
    }

    /**
     * 关闭TCP管道
     * 
     * @param code 异常码
     * @param e 异常信息
     */
    public static void closeTcpChannel(int code, Throwable e)
    {
        synchronized (TCP_LOCK)
        {
            // Receivers are unregistered only when a context was saved. The context itself is
            // kept, so reconnect, check and send can rebuild the channel later.
            if (null != sContext)
            {
                try
                {
                    // Each unregister has its own try, so a receiver that is already unregistered
                    // does not stop the other one, or the queue, from being released.
                    if (null != sNetworkConnectChangedReceiver)
                    {
                        sContext.unregisterReceiver(sNetworkConnectChangedReceiver);
                    }
                }
                catch (Exception e1)
                {
                    e1.printStackTrace();
                }

                // 注销长连接心跳的广播接收者
                try
                {
                    if (null != sScreenBroadcastReceiver)
                    {
                        sContext.unregisterReceiver(sScreenBroadcastReceiver);
                    }
                }
                catch (Exception e1)
                {
                    e1.printStackTrace();
                }
            }

            if (null != sTcpQueue)
            {
                // Pending requests get the given code and cause before the queue stops. Order
                // matters because the reference is dropped right after.
                sTcpQueue.clearReqs(code, e);
                sTcpQueue.stop();
                // Nulling the field is what sends later reconnect, check and send calls through
                // initTcpChannel again.
                sTcpQueue = null;
            }
        }
    }

    /**
     * 重新连接管道，管道不存在时重新初始化<br>
     */
    public static void reConnectTcpChannel()
    {
        synchronized (TCP_LOCK)
        {
            if (null != sTcpQueue)
            {
                // An existing queue reconnects in place. Without one, a full init runs if a
                // context was saved; with neither, the call does nothing.
                sTcpQueue.reConnect();
            }
            else
            {
                if (null != sContext)
                {
                    initTcpChannel(sContext);
                }
            }
        }
    }

    /**
     * 检查管道状态
     */
    public static void checkTcpChannel()
    {
        synchronized (TCP_LOCK)
        {
            if (null != sTcpQueue)
            {
                // Same fallback as reConnectTcpChannel, but an existing queue is only checked, not
                // forced to reconnect.
                sTcpQueue.check();
            }
            else
            {
                if (null != sContext)
                {
                    initTcpChannel(sContext);
                }
            }
        }
    }

    /**
     * 
     * 向管道发送请求
     * 
     * @param request 请求
     * @return boolean 请求是否被加入到任务队列
     */
    public static boolean sendTcpRequest(ARequest request)
    {
        synchronized (TCP_LOCK)
        {
            // 将其添加到线程执行队列
            if (null != sTcpQueue)
            {
                // True means the request was queued, not that it was sent or answered. The outcome
                // arrives later through the request's own listener.
                sTcpQueue.add(request);
                return true;
            }
            else
            {
                if (null != sContext)
                {
                    // The queue is rebuilt from the saved context, and the request goes into the
                    // queue that initTcpChannel has just assigned.
                    initTcpChannel(sContext);
                    sTcpQueue.add(request);
                    return true;
                }
            }

            // False is returned only when there is neither a queue nor a saved context, that is,
            // before any initTcpChannel call got past its null check.
            return false;
        }
    }

    /**
     * 返回Socket的连接状态
     * 
     * @return 返回Socket的连接状态
     */
    public static boolean isConnect()
    {
        // This read is not under TCP_LOCK, so it reports whatever queue reference is visible at
        // the time of the call.
        if (sTcpQueue == null)
        {
            return false;
        }
        else
        {
            return sTcpQueue.isConnect();
        }
    }

    /**
     * 返回socket是否可用,true为可用.
     * 
     * @return
     */
    public static boolean isAvailable()
    {
        if (sTcpQueue == null)
        {
            return false;
        }
        else
        {
            return sTcpQueue.isAvailable();
        }
    }

    /**
     * set Socket是否可用状态值.
     * 
     * @param isSocketAvailable
     */
    public static void setIsSocketAvailable(boolean isSocketAvailable)
    {
        if (null != sTcpQueue)
        {
            // The flag lives on the queue object. With no queue the call is a no-op, and a queue
            // built later does not get this value.
            sTcpQueue.setIsSocketAvailable(isSocketAvailable);
        }
    }

    /**
     * 初始化连接时，避免多次重连
     * 
     * @param isSocketReconnected
     */
    public static void setIsSocketReconnected(boolean isSocketReconnected)
    {
        if (null != sTcpQueue)
        {
            sTcpQueue.setIsSocketReconnected(isSocketReconnected);
        }
    }

    /**
     * Socket是否已经重连
     * 
     * @return
     */
    public static boolean isSocketReconnected()
    {
        if (null != sTcpQueue)
        {
            return sTcpQueue.isSocketReconnected();
        }
        // Without a queue the channel counts as not reconnected, so reInitConnect will go on to
        // reconnect.
        return false;
    }

    /**
     * 发送网络状态广播
     * 
     * @param code 代码
     * @param errMsg 错误信息
     */
    public static void sendNetWorkStatusBrocast(int code, String errMsg)
    {
        if (null == sContext)
        {
            return;
        }

        Intent intent = new Intent();
        // Network status broadcasts carry the extras Code and ErrMsg. setPackage limits delivery
        // to the package named by TcpConstants.TCP_DEFAULT_CLIENT_NAME.
        intent.setAction("com_sf_tcp_network_action");
        intent.putExtra("Code", code);
        intent.putExtra("ErrMsg", errMsg);
        intent.setPackage(TcpConstants.TCP_DEFAULT_CLIENT_NAME);
        sContext.sendBroadcast(intent);
    }

    /**
     * 发送绑定标签的请求
     * 
     * @param tags 标签
     */
    public static void sendBindTagsRequest(String tags)
    {
        // StringUtils.isEmpty decides whether an empty array is sent. Otherwise tags are split on
        // commas, e.g. "a,b" gives two tags; String.split drops trailing empty strings, so "a,b,"
        // also gives two.
        String[] tagArr = StringUtils.isEmpty(tags) ? new String[0] : tags.split(",");
        sendTcpRequest(new MqttPushBindTagsRequest(tagArr,
                new CResponseListener<String>()
                {
                    @Override
                    public void onSuccess(String result)
                    {
                        // Response type 0 marks tag binding. The other request methods use 1 for
                        // alias, 2 for start and 3 for stop, so a receiver can tell replies apart.
                        ChannelIdUtils.sState = 1;

                        PushResponseBean response = new PushResponseBean();
                        response.setSuccess(true);
                        response.setType(0);
                        sendPushResponseBrocast(response);
                    }

                    @Override
                    public void onFail(NetworkError e)
                    {

                        PushResponseBean response = new PushResponseBean();
                        response.setSuccess(false);
                        response.setType(0);
                        response.setCode(e.getCode());
                        response.setErrorMsg(e.getMsg());
                        sendPushResponseBrocast(response);
                    }
                }));
    }

    /**
     * 发送绑定别名的请求
     * 
     * @param alias 别名
     */
    public static void sendBindAliasRequest(final String alias)
    {
        // ChannelIdUtils.sAlias holds the alias while the request is pending and after a failure.
        // It is cleared to null only in onSuccess.
        ChannelIdUtils.sAlias = alias;
        sendTcpRequest(new CMqttPushBindAliasRequest(alias,
                new CResponseListener<String>()
                {
                    @Override
                    public void onSuccess(String result)
                    {
                        ChannelIdUtils.sAlias = null;
                        ChannelIdUtils.sState = 1;

                        PushResponseBean response = new PushResponseBean();
                        response.setType(1);
                        response.setSuccess(true);

                        sendPushResponseBrocast(response);
                    }

                    @Override
                    public void onFail(NetworkError e)
                    {
                        // On failure the alias is written back, even if another call changed
                        // sAlias in the meantime.
                        ChannelIdUtils.sAlias = alias;

                        PushResponseBean response = new PushResponseBean();
                        response.setType(1);
                        response.setSuccess(false);
                        response.setCode(e.getCode());
                        response.setErrorMsg(e.getMsg());
                        sendPushResponseBrocast(response);
                    }
                }));
    }

    /**
     * 发送开启PUSH的请求
     */
    public static void sendPushStartRequest()
    {
        sendTcpRequest(new CMqttPushStartRequest(

        new CResponseListener<String>()
        {
            @Override
            public void onSuccess(String result)
            {

                // Only a successful start sets sState to 1; a failure broadcasts the error and
                // leaves sState unchanged.
                ChannelIdUtils.sState = 1;

                PushResponseBean response = new PushResponseBean();
                response.setType(2);
                response.setSuccess(true);
                sendPushResponseBrocast(response);

            }

            @Override
            public void onFail(NetworkError e)
            {
                PushResponseBean response = new PushResponseBean();
                response.setType(2);
                response.setSuccess(false);
                response.setCode(e.getCode());
                response.setErrorMsg(e.getMsg());
                sendPushResponseBrocast(response);
            }

        }));
    }

    /**
     * 发送停止PUSH的请求
     */
    public static void sendPushStopRequest()
    {
        sendTcpRequest(new CMqttPushStopRequest(new CResponseListener<String>()
        {
            @Override
            public void onSuccess(String result)
            {
                // A successful stop sets sState to 0; a failed stop leaves it unchanged.
                ChannelIdUtils.sState = 0;

                PushResponseBean response = new PushResponseBean();
                response.setType(3);
                response.setSuccess(true);
                sendPushResponseBrocast(response);
            }

            @Override
            public void onFail(NetworkError e)
            {
                PushResponseBean response = new PushResponseBean();
                response.setType(3);
                response.setSuccess(false);
                response.setCode(e.getCode());
                response.setErrorMsg(e.getMsg());
                sendPushResponseBrocast(response);
            }
        }));
    }

    /**
     * 处理推送消息
     * 
     * @param push 消息体
     */
    public static void handlePushMsg(PushMsgBean push)
    {
        // push must be non-null, since it is dereferenced for logging before any check.
        LogUtils.d("recv messageId:%d; messageType:%s; content:%s",
                push.getMessageId(),
                push.getMessageType(), push.getContent());

        // Type 0 goes to the SDK with a confirm, 10 to the SDK without one, 1 to the app with a
        // confirm, 11 to the app without one, and 100 forces a reconnect. Any other type is logged
        // and dropped.
        switch (push.getMessageType())
        {
            case 0:
            {
                pushToSdkConfirm(push);
                break;
            }

            case 10:
            {
                pushToSdkNoConfirm(push);
                break;
            }

            case 1:
            {
                pushToAppConfirm(push);
                break;
            }

            case 11:
            {
                pushToAppNoConfirm(push);
                break;
            }

            // 需要重新连接
            case 100:
            {
                pushToSdkReConn();
                break;
            }
        }
    }

    /**
     * 重新建立socket连接
     */
    public static void pushToSdkReConn()
    {
        if (null != sTcpQueue)
        {
            // The reconnected flag is cleared before conn() is called. Without a queue nothing
            // happens, so a reconnect request that arrives while the channel is closed is lost.
            sTcpQueue.setIsSocketReconnected(false);
            sTcpQueue.conn();
        }
    }

    /**
     * 推送给SDK，不需要回执
     * 
     * @param push PUSH消息
     */
    private static void pushToSdkNoConfirm(PushMsgBean push)
    {
        try
        {
            // Malformed JSON content is only printed. This type never sends a confirm, so nothing
            // is reported back.
            handleSdkResult(push);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 推送给SDK，需要回执
     * 
     * @param push PUSH消息
     */
    private static synchronized void pushToSdkConfirm(PushMsgBean push)
    {
        // A repeated delivery whose id the DAO already lists as received by the SDK only resends
        // the confirm; the content is not handled a second time.
        if (PushMsgDao.getInstance(sContext).isSdkRecv(push.getMessageId()))
        {
            sendSdkConfirmRequest(push.getMessageId());
        }
        else
        {
            try
            {
                handleSdkResult(push);
                // The id is recorded with false (SDK side) and status 0 only after handling
                // succeeds. If parsing throws, the add is skipped, but the confirm and status
                // update below still run.
                PushMsgDao.getInstance(sContext).add(push.getMessageId(), false, 0);

            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

            sendSdkConfirmRequest(push.getMessageId());
            // The status becomes 1 once the confirm is queued. The confirm's onSuccess raises it
            // to 2, so a message goes 0, 1, 2 as handling, confirming and acknowledgement finish.
            PushMsgDao.getInstance(sContext).update(push.getMessageId(),
                    false,
                    1);
        }
    }

    /**
     * 推送给APP，需要回执
     * 
     * @param push 推送消息
     */
    private static synchronized void pushToAppConfirm(PushMsgBean push)
    {
        // First delivery: broadcast to the app and record the id with true and status 0. No
        // confirm is sent here; it waits for sendAppReadRequest.
        if (!PushMsgDao.getInstance(sContext).isSend(push.getMessageId()))
        {
            sendPushBrocast(push);
            PushMsgDao.getInstance(sContext).add(push.getMessageId(),
                    true,
                    0);
            if (sDebug)
            {
                LogUtils.d("pushToAppConfirm new messageId=%d;Send; content=%s",
                        push.getMessageId(),
                        push.getContent());
            }
        }
        else
        {
            // For a repeated id, timed-out send records are purged before the receipt check, and
            // the message is never broadcast again.
            PushMsgDao.getInstance(sContext).checkAndDelSendTimeOut();

            if (PushMsgDao.getInstance(sContext).isAppRecv(push.getMessageId()))
            {
                // The confirm is resent only if the app's receipt is already recorded; otherwise
                // the duplicate is dropped silently.
                sendAPPConfirmRequest(push.getMessageId());
                if (sDebug)
                {
                    LogUtils.d("pushToAppConfirm old messageId=%d;sendAPPConfirmRequest; content=%s ",
                            push.getMessageId(),
                            push.getContent());
                }
            }
            else
            {
                if (sDebug)
                {
                    LogUtils.d("pushToAppConfirm old messageId=%d;none; content=%s ",
                            push.getMessageId(),
                            push.getContent());
                }
            }
        }
    }

    /**
     * 推送给APP，不需要回执
     * 
     * @param push 推送消息
     */
    private static void pushToAppNoConfirm(PushMsgBean push)
    {

        // No DAO lookup happens here, so each delivery of the same id is broadcast again.
        LogUtils.d("push-receive:messageId:%s, message:%s, command:%s",
                push.getMessageId(), push.getContent(),
                String.valueOf(push.getMessageType()));

        sendPushBrocast(push);
    }

    /**
     * 给服务器返回已经收到的PUSH消息
     * 
     * @param messageId 需要返回消息ID
     */
    private static synchronized void sendAPPConfirmRequest(final long messageId)
    {
        // The app confirm is the id with suffix :3, e.g. id 42 gives "42:3". The SDK confirm uses
        // :2.
        String message = messageId + ":3";

        String[] messageIds =
        { message };

        sendTcpRequest(new CMqttPushConfirmRequest(messageIds,
                new CResponseListener<String>()
                {
                    @Override
                    public void onSuccess(String result)
                    {
                        try
                        {
                            JSONArray array = new JSONArray(result);
                            // The reply is read as a JSON array of "id:type" strings, and only an
                            // array of exactly one entry is applied. It marks that id app-side
                            // with status 2; any other length changes nothing.
                            if (array.length() == 1)
                            {
                                String[] msgIds = array.getString(0).split(":");

                                long msgID = Long.parseLong(msgIds[0]);
                                Integer.parseInt(msgIds[1]);

                                LogUtils.d("confirm messageId:%d; ",
                                        msgID);

                                PushMsgDao.getInstance(sContext).update(msgID,
                                        true,
                                        2);
                            }
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }

                    // A failed confirm records nothing, so the DAO entry keeps the status it had
                    // before.
                    @Override
                    public void onFail(NetworkError e)
                    {

                    }
                }));
    }

    /**
     * 给服务器回执
     * 
     * @param messageIds 消息ID
     */
    public static void sendConfirmRequest(String[] messageIds)
    {
        // Confirms a caller-built batch. Each id needs the :type suffix that the reply parsing
        // below expects back.
        sendTcpRequest(new CMqttPushConfirmRequest(messageIds,
                new CResponseListener<String>()
                {
                    @Override
                    public void onSuccess(String result)
                    {
                        try
                        {
                            JSONArray array = new JSONArray(result);
                            int len = array.length();
                            for (int i = 0; i < len; i++)
                            {
                                String[] msgIds = array.getString(i).split(":");

                                long msgID = Long.parseLong(msgIds[0]);
                                // Each reply entry sets status 2 on the matching side: type 3 app
                                // side (true), type 2 SDK side (false). Other types are skipped.
                                // E.g. ["42:3","43:2"] updates 42 app-side and 43 SDK-side.
                                int type = Integer.parseInt(msgIds[1]);
                                LogUtils.d("confirm messageId:%d; ",
                                        msgID);

                                if (type == 3)
                                {
                                    PushMsgDao.getInstance(sContext).update(msgID,
                                            true,
                                            2);
                                }
                                else if (type == 2)
                                {
                                    PushMsgDao.getInstance(sContext).update(msgID,
                                            false,
                                            2);
                                }
                            }

                            // Sync runs once, after the whole array. A JSONException part way
                            // through skips the rest of the entries and the sync.
                            PushMsgDao.getInstance(sContext).sendSyncData();
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(NetworkError e)
                    {

                    }
                }));
    }

    /**
     * socket建立完成之后需要调用startResend.<br>
     */
    public static void sendStartResendRequest()
    {
        // Queued with no listener, so nothing here reacts to the server's reply.
        CMqttStartResendRequest request = new CMqttStartResendRequest();

        sendTcpRequest(request);
    }

    /**
     * 给服务器返回SDK已经接收到PUSH
     * 
     * @param messageId 消息ID
     */
    private static void sendSdkConfirmRequest(final long messageId)
    {
        // Suffix :2 marks an SDK-side confirm, e.g. id 42 gives "42:2".
        String message = messageId + ":2";

        String[] messageIds =
        { message };

        sendTcpRequest(new CMqttPushConfirmRequest(messageIds,
                new CResponseListener<String>()
                {
                    @Override
                    public void onSuccess(String result)
                    {
                        try
                        {
                            JSONArray array = new JSONArray(result);
                            // A single-entry reply marks that id SDK-side (false) with status 2,
                            // closing the 0, 1, 2 sequence set in pushToSdkConfirm.
                            if (array.length() == 1)
                            {
                                String[] msgIds = array.getString(0).split(":");

                                long msgID = Long.parseLong(msgIds[0]);
                                Integer.parseInt(msgIds[1]);
                                PushMsgDao.getInstance(sContext).update(msgID,
                                        false,
                                        2);
                            }
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(NetworkError e)
                    {

                    }
                }));
    }

    /**
     * 给服务器返回APP已经读取消息
     * 
     * @param messageId 消息ID
     */
    public static synchronized void sendAppReadRequest(long messageId)
    {
        // The confirm is queued first, then the entry is set to app side with status 1. The
        // confirm reply later raises it to 2. Both steps run under the class monitor, which also
        // covers pushToAppConfirm.
        sendAPPConfirmRequest(messageId);
        PushMsgDao.getInstance(sContext).update(messageId, true, 1);
    }

    /**
     * 发送PUSH消息
     * 
     * @param push PUSH消息
     */
    public static void sendPushBrocast(PushMsgBean push)
    {
        if (null == sContext)
        {
            return;
        }
        Intent intent = new Intent();
        // Push messages are broadcast with the bean under the extra result, for the same package
        // as the other broadcasts.
        intent.setAction("com_sf_tcp_push_action");
        intent.putExtra("result", push);
        intent.setPackage(TcpConstants.TCP_DEFAULT_CLIENT_NAME);
        sContext.sendBroadcast(intent);
    }

    /**
     * 发送PUSH回执<br>
     * 
     * @param response 回执消息
     */
    public static void sendPushResponseBrocast(PushResponseBean response)
    {
        if (null == sContext)
        {
            return;
        }
        Intent intent = new Intent();
        // Replies to bind, start and stop requests go out under extra push_response; the bean's
        // type field tells them apart.
        intent.setAction("com_sf_tcp_push_response_action");
        intent.putExtra("push_response",
                response);
        intent.setPackage(TcpConstants.TCP_DEFAULT_CLIENT_NAME);
        sContext.sendBroadcast(intent);
    }

    /**
     * 进行数据同步
     */
    public static void sendSyncData()
    {
        // Calls PushMsgDao with sContext even when it is still null, because there is no null
        // check here.
        PushMsgDao.getInstance(sContext).sendSyncData();
    }

    /**
     * 处理返回码
     * 
     * @param returnCode 返回码
     * @param resultJson 结果的json
     * @return NetworkError
     */
    public static NetworkError handleResult(int returnCode, String resultJson)
    {
        LogUtils.e("returnCode:%d; resultJson:%s", returnCode, resultJson);

        // Defaults apply unless a case overrides them: app code 20000 with an empty message. E.g.
        // 1021001 keeps 20000 and gets "call push service fail 1021001"; 1020004 keeps the empty
        // message, takes 20002 and switches address.
        String errorMsg = "";
        int appErrorCode = 20000;

        switch (returnCode)
        {
            case 1021001:
            {
                errorMsg = "call push service fail " + returnCode;
                break;
            }

            case 1022013:
            {
                errorMsg = "exchange public key fail " + returnCode;
                break;
            }

            case 1020001:
            case 1020002:
            case 1020003:
            {
                errorMsg = "time out for server handle " + returnCode;

                // These three codes also force a reconnect, which does nothing if no queue exists.
                pushToSdkReConn();
                break;
            }

            case 1020004:
            {
                appErrorCode = 20002;
                // Only this case reads resultJson, which carries the replacement address.
                changeIps(resultJson);
                break;
            }

            case 1020005:
            {
                errorMsg = "fail for bind channel id " + returnCode;
                // The saved channel id is reset to an empty string before reconnecting, so the
                // reconnect does not reuse the id the server rejected.
                ChannelIdUtils.INSTANCE.saveChannelID("");
                pushToSdkReConn();
                break;
            }

            case 1020100:
            {
                appErrorCode = 20001;
                errorMsg = "appId is null " + returnCode;
                break;
            }

            case 1020101:
            {
                appErrorCode = 20001;
                errorMsg = "channelId is invalid " + returnCode;
                break;
            }

            case 1020102:
            {
                appErrorCode = 20001;
                errorMsg = "appId is invalid " + returnCode;
                break;
            }

            case 1020103:
            {
                appErrorCode = 20001;
                errorMsg = "publicKey is null " + returnCode;
                // Besides reporting 20001, this code triggers a reconnect, as do the deviceInfo
                // codes below.
                pushToSdkReConn();
                break;
            }

            case 1020104:
            case 1022008:
            {
                appErrorCode = 20001;
                errorMsg = "deviceInfo is empty " + returnCode;
                pushToSdkReConn();
                break;
            }

            case 1022001:
            {
                errorMsg = "access cache fail " + returnCode;
                break;
            }

            case 1022002:
            {
                errorMsg = "access database fail " + returnCode;
                break;
            }

            case 1022003:
            {
                errorMsg = "push redis fail " + returnCode;
                break;
            }

            case 1022004:
            {
                appErrorCode = 20001;
                errorMsg = "alias format error " + returnCode;
                break;
            }

            case 1022005:
            {
                appErrorCode = 20001;
                errorMsg = "tag format error " + returnCode;
                break;
            }

            case 1022006:
            {
                appErrorCode = 20001;
                errorMsg = "channel id is not exist " + returnCode;
                // Same reset-and-reconnect as 1020005, but reported with app code 20001.
                ChannelIdUtils.INSTANCE.saveChannelID("");
                pushToSdkReConn();
                break;
            }

            case 1022007:
            {
                appErrorCode = 20001;
                errorMsg = "app id is empty " + returnCode;
                break;
            }

            default:
            {
                // Any unlisted code becomes 10109 with a fixed message and has no side effect.
                appErrorCode = 10109;
                errorMsg = "unkown error!";
                break;
            }
        }

        LogUtils.e("appErrorCode:%d; errorMsg:%s", appErrorCode, errorMsg);
        return new NetworkError(appErrorCode, errorMsg);
    }

    /**
     * 处理发送给SDK的PUSH消息
     * 
     * @param push PUSH消息
     * @throws JSONException JSON解析异常
     */
    private static void handleSdkResult(PushMsgBean push)
            throws JSONException
    {
        String content = push.getContent();
        JSONObject jo = new JSONObject(content);
        // The content must be a JSON object with a string action, or JSONException is thrown to
        // the caller. optString returns an empty string when content is missing.
        String action = jo.getString("action");
        String pushContent = jo.optString("content");
        LogUtils.e("action:%s; content:%s; localChannelId:%s", action,
                pushContent, ChannelIdUtils.INSTANCE.getChannelID());
        // For alias-multi, nothing happens when no local channel id is stored. A different channel
        // id re-tags the message as type 101 and broadcasts it. A matching id falls through,
        // matches neither action below and does nothing.
        if ("alias-multi".equals(action))
        {
            JSONObject ja = new JSONObject(pushContent);
            String contentChannelId = ja.getString("channelId");
            if (StringUtils.isEmpty(ChannelIdUtils.INSTANCE.getChannelID()))
            {
                return;
            }
            else if (!ChannelIdUtils.INSTANCE.getChannelID().equals(contentChannelId))
            {
                // setMessageType changes the caller's bean, so the broadcast carries 101 rather
                // than the type it arrived with.
                push.setMessageType((byte) 101);
                sendPushBrocast(push);
                return;
            }
        }

        // 远程日志上传
        if ("upload-log".equals(action))
        {
            try
            {
                // jo is reused for the inner object. All four string fields are required, and any
                // missing one is caught here, so no upload starts. optLong gives 0 for a missing
                // time.
                jo = new JSONObject(pushContent);
                String url = jo.getString("url");
                String module = jo.getString("module");
                String level = jo.getString("tag");
                String appSecret = jo.getString("appSecrect");
                long start = jo.optLong("startTime");
                long end = jo.optLong("endTime");
                uploadLog(url,
                        module,
                        level,
                        appSecret,
                        start,
                        end);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        else if ("ym-upd".equals(action))
        {
            // ym-upd messages are re-tagged as type 102 and handed to the app by broadcast.
            push.setMessageType((byte) 102);
            sendPushBrocast(push);
        }
    }

    /**
     * 上传日志
     * 
     * @param url 上传的url
     * @param module 模块
     * @param level 日志级别
     * @param appSecret AppSecret
     * @param start 开始时间
     * @param end 结束时间
     */
    private static void uploadLog(String url, String module, String level,
            String appSecret, long start, long end)
    {
        // The parameters are passed on in a different order from this method's signature: module,
        // level, url, appSecret, then the time range.
        LogFileUploadHelper.getHelper(sContext).handRequest(module,
                level,
                url,
                appSecret,
                start,
                end);
    }

    /****
     * 重初始化网络状态相关变量
     */
    public static void reInitConnect()
    {
        // Once the queue reports a reconnect, further calls return at once. Otherwise both flags
        // are cleared and the channel reconnects, or is rebuilt if the queue is gone.
        if (TcpUtil.isSocketReconnected())
        {
            return;
        }

        TcpUtil.setIsSocketAvailable(false);
        TcpUtil.setIsSocketReconnected(false);
        TcpUtil.reConnectTcpChannel();
    }

    /**
     * 局部链接错误，切换ip
     * 
     * @param resultJson 数据
     */
    private static void changeIps(String resultJson)
    {
        // Expects {"success":true,"obj":{"ip":...,"port":...}}. When success is false nothing
        // changes but the log. Missing keys throw, and the broad catch prints the error.
        if (!TextUtils.isEmpty(resultJson))
        {
            try
            {
                JSONObject jsonObject = new JSONObject(resultJson);
                if (jsonObject.getBoolean("success"))
                {
                    JSONObject jBaseInfo = jsonObject.getJSONObject("obj");
                    String ip = jBaseInfo.getString("ip");
                    int port = jBaseInfo.getInt("port");

                    // In debug mode the address replaces slots 0 and 1 of TEST_IPLIST and
                    // DEBUG_HOST, e.g. ip "h" and port 9000 give "h:9000". Otherwise it is stored
                    // as the optimal address.
                    if (sDebug)
                    {
                        TcpConstants.TEST_IPLIST[0] = ip;
                        TcpConstants.TEST_IPLIST[1] = "" + port;

                        IpListConfig.DEBUG_HOST = ip + ":" + port;
                    }
                    else
                    {
                        InetSocketAddress optimalInetSocketAddress =
                                new InetSocketAddress(ip, port);
                        TcpConstantUtil.INSTANTCE.putOptimalInetSocketAddress(optimalInetSocketAddress);
                    }
                }

                // The payload is logged whether or not success was true.
                LogUtils.d("change ips:%s", resultJson);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * 存储优选ip
     * 
     * @param longitude
     * @param latitude
     * @param listener
     */
    @SuppressWarnings("unused")
    private static void saveInetSocketAddress(double longitude, double latitude,
            HttpRequestListener listener)
    {

        // 组装请求体
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Accept", "application/json");
        headers.put("content-type", "application/json");
        // The JSON body is built by concatenation, with both coordinates written as quoted
        // strings, e.g. longitude 113.5 gives "lng":"113.5". apn and tcp are fixed values.
        StringBuilder builder = new StringBuilder();
        builder.append("{");
        builder.append("\"lng\":\"" + longitude + "\"");
        builder.append(",\"lat\":\"" + latitude + "\"");
        builder.append(",\"apn\":\"" + "tcp" + "\"");
        builder.append(",\"tcp\":\"" + "y" + "\"");
        builder.append("}");
        // getBytes() with no argument uses the platform default charset.
        byte[] content = builder.toString().getBytes();

        String url = CommonConstans.OPT_IPADRESS_URL;
        // A POST to CommonConstans.OPT_IPADRESS_URL with JSON headers. The caller's listener gets
        // the reply, and this method does not parse or store it.
        HttpRequestTask task =
                new HttpRequestTask.Builder().builderContext(sContext)
                        .builderListener(listener)
                        .builderHeaders(headers)
                        .builderMethod(HttpNet.HttpMethod.METHOD_POST)
                        .builderUrl(url)
                        .builderContent(content)
                        .build();
        HttpTaskManager.getInstance().startHttpTask(task);
    }

    /**
     * 工具类构造函数
     */
    private TcpUtil()
    {

    }

}
