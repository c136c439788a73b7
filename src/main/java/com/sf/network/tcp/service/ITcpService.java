/*
 * Push channel operations matching IConnManager's, except getChannelId, with no RemoteException in
 * the signatures.
 */
package com.sf.network.tcp.service;

/**
 * 推送通道对外提供的操作
 */
public interface ITcpService {

    void bindAlias(String alias);

    void bindTags(String tags);

    void startPush();

    void stopPush();

    void confirmMsg(long msgId);

    boolean isStart();

    void reConn(String hosts);
}
