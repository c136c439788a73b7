package com.sf.network.tcp;

import com.sf.network.tcp.request.ARequest;
import com.sf.network.tcp.response.CResponse;
import com.sf.network.tcp.response.CResponseListener;

import java.nio.ByteBuffer;
import java.util.Queue;

/**
 * Protocol hooks for the connection: decoding incoming bytes into responses, spotting pushes, and
 * building the connect, heartbeat and channel-id requests.
 */
public interface IDataHandler<T> {

    /**
     * 解析响应
     *
     * @param in    byte数组
     * @param queue 结果集
     * @throws Exception
     */
    void decode(ByteBuffer in, Queue<CResponse<?>> queue) throws Exception;


    /**
     * 判断响应是否为推送数据
     *
     * @param tres CResponse
     * @return true，为推送数据
     */
    boolean isPushData(CResponse<?> tres);

    /**
     * 获取连接请求体
     *
     * @param listener 回调
     * @return ARequest 结果
     */
    ARequest<?> getConnPack(CResponseListener<String> listener);

    /**
     * 获取心跳包
     */
    ARequest<?> getHeartBeatPack();

    /**
     * 获取生成通道id的请求体
     *
     * @param listener 回调
     * @return ARequest 结果
     */
    ARequest<?> getGenChannelIdPack(CResponseListener<String> listener);

    /**
     * 处理请求是通道id的返回结果
     *
     * @param response 数据
     */
    void handleCResponse(CResponse<?> response);

}
