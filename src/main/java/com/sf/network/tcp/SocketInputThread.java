/*
 * Runs the receive loop for one non-blocking TCP client. Each pass calls the client's reConnect,
 * waits on its selector, and hands ready keys to the key's attached handler. The key alternates
 * between write interest and read interest. sendMsg runs on other threads: it sets write interest
 * and wakes the selector when the manager's sending queue is not empty. A failed pass is wrapped
 * in a coded NetworkError and logged cause by cause; the client is then closed, the manager's
 * check runs, and the loop carries on. The loop exits only through the volatile flag that
 * stopThread sets.
 */
package com.sf.network.tcp;

import com.sf.network.tcp.error.NInnerError;
import com.sf.network.tcp.error.NParseError;
import com.sf.network.tcp.error.NUnexpectedDataError;
import com.sf.network.tcp.error.NetworkError;
import com.sf.network.tcp.util.HeartBeatUtil;
import com.sf.utils.LogUtils;

import java.io.IOException;
import java.net.ConnectException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.NoConnectionPendingException;
import java.nio.channels.NotYetConnectedException;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.util.Iterator;

/**
 * Socket接收线程
 */
public class SocketInputThread extends Thread {

    private CTcpClient tcpClient;
    private CTcpQueueManager tcpQueueManager;

    /**
     * Written by stopThread on another thread and read by the loop, so it is volatile.
     */
    private volatile boolean isStop = false;

    public SocketInputThread(CTcpQueueManager manager) {
        tcpQueueManager = manager;
        tcpClient = manager.getTcpClient();
    }

    public void stopThread() {
        // The flag is set before the interrupt, so both the InterruptedException handler and the
        // check after select see it.
        isStop = true;
        interrupt();
    }


    @Override
    public void run() {
        // Declared outside the loop so the finally block can read what any catch branch set; the
        // InterruptedException and NotYetConnectedException branches leave it null, so those
        // passes skip the close-and-check cleanup.
        Throwable errorReason = null;
        while (true) {
            try {
                tcpClient.reConnect();
                // Without an open selector both flags are cleared and the pass restarts after 5 s.
                // A stop during that sleep arrives as an InterruptedException, because continue
                // skips the isStop check.
                if (tcpClient.getSelector() == null || !tcpClient.getSelector().isOpen()) {
                    tcpClient.setIsSocketReconnected(false);
                    tcpClient.setIsSocketAvailable(false);
                    LogUtils.d("tcpClient.getSelector() is null to retry reconn!");
                    Thread.sleep(5000L);
                    continue;
                }
                // select blocks until a key is ready, sendMsg calls wakeup, or the thread is
                // interrupted; a zero count adds a 200 ms pause, but the selected keys are still
                // scanned.
                if (tcpClient.getSelector().select() <= 0) {
                    Thread.sleep(200L);
                }
                if (this.isInterrupted()) {
                    // Clears the interrupt status, since a pending interrupt makes later select
                    // calls return at once and later sleeps throw.
                    this.interrupted();
                    LogUtils.e("inputThread-curThread_id=%s, Priority=%s SocketInputThread.interrupted()", Thread.currentThread().getId(), Thread.currentThread().getPriority());
                }
                if (isStop) {
                    break;
                }

                handleSocket();
            } catch (InterruptedException e) {
                LogUtils.e("socketInputThread interrupted! isStop:" + isStop);
                if (isStop) {
                    break;
                }
                continue;
            } catch (NotYetConnectedException e) {
                LogUtils.e("socketInputThread NotYetConnectedException!");
                continue;

            } catch (ClosedChannelException e) {
                e.printStackTrace();
                errorReason = new NetworkError(10102, "TcpClient尚未连接此通道", e);
                HeartBeatUtil.INSTANCE.onSocketConnTimeOut();
            } catch (ConnectException e) {
                e.printStackTrace();
                errorReason = new NetworkError(10103, "TcpClient连接不到网络，请查看是否打开网络", e);
                HeartBeatUtil.INSTANCE.onSocketConnTimeOut();
            } catch (IOException e) {
                e.printStackTrace();
                errorReason = new NetworkError(10004, "TcpClient发生IO异常，链路可能被关闭", e);
                HeartBeatUtil.INSTANCE.onSocketConnTimeOut();

            } catch (NInnerError e) {
                e.printStackTrace();
                errorReason = new NetworkError(10104, "TcpClient发生内部异常", e);
            } catch (NUnexpectedDataError e) {
                e.printStackTrace();
                errorReason = new NetworkError(10108, "TcpClient发生非预期数据异常", e);
            } catch (NParseError e) {
                e.printStackTrace();
                errorReason = new NetworkError(10105, "TcpClient数据解析异常", e);
            } catch (NoConnectionPendingException e) {
                e.printStackTrace();
                errorReason = new NetworkError(10110, "TcpClient正在连接网络，等待唤醒即可", e);
            } catch (Exception e) {
                e.printStackTrace();
                errorReason = new NetworkError(10109, "TcpClient发生未知异常", e);
            } finally {
                // Example: an IOException logs NetworkError 10004 first, then the IOException and
                // its own causes, then closes the client and calls check. A failure in close is
                // only printed, so check still runs.
                if (errorReason != null) {
                    // 逐层打印异常链，结束后 errorReason 为 null
                    while (errorReason != null) {
                        LogUtils.e(errorReason, "socketInputThread finally:%s", errorReason.getMessage());
                        errorReason = errorReason.getCause();
                    }
                    try {
                        if (tcpClient != null) {
                            tcpClient.close();
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }

                    if (tcpQueueManager != null) {
                        tcpQueueManager.check();
                    }
                }
            }
        }

    }

    /**
     * 处理读写事件
     */
    public void handleSocket() throws Exception {
        // The selector never clears its selected-key set itself, so each key is removed before it
        // is handled; otherwise the next pass would handle it again.
        Iterator<SelectionKey> it = tcpClient.getSelector().selectedKeys().iterator();
        while (it.hasNext()) {
            SelectionKey key = it.next();
            it.remove();

            // An invalid key costs a 5 s sleep inside this loop; the remaining selected keys are
            // still handled afterwards.
            if (!key.isValid() || !tcpClient.getSelector().isOpen()) {
                tcpClient.setIsSocketReconnected(false);
                tcpClient.setIsSocketAvailable(false);
                LogUtils.d("socket is invalid retry reconn!");
                Thread.sleep(5000L);
                continue;
            }

            // 写完切换为关注读，读完切换为关注写
            if (key.isWritable()) {
                // Only the client's current key is served; any other selected key is dropped here
                // because it has already been removed.
                if (key.equals(tcpClient.getSelectionKey())) {
                    SocketChannel channel = (SocketChannel) key.channel();
                    // Held with the key's lock that sendMsg takes: a request queued after the
                    // write pass gets its OP_WRITE after the switch to read, not lost under it.
                    synchronized (key) {
                        ((CTcpClient.Handler) key.attachment()).handleWrite(channel);
                        if (channel.isOpen()) {
                            LogUtils.d("channel change read");
                            key.interestOps(SelectionKey.OP_READ);
                        }
                    }
                }
            }

            // readyOps is fixed until the next select, so one key can be both written and read in
            // the same pass. After a read the key waits for writability, so the next select
            // usually returns it writable and handleWrite runs again.
            if (key.isReadable()) {
                if (key.equals(tcpClient.getSelectionKey())) {
                    SocketChannel channel = (SocketChannel) key.channel();
                    ((CTcpClient.Handler) key.attachment()).handleRead(channel);
                    if (channel.isOpen()) {
                        LogUtils.d("channel change write");
                        key.interestOps(SelectionKey.OP_WRITE);
                    }
                }
            }
        }
    }

    /**
     * 出发发送线程发送消息
     */
    public boolean sendMsg() {
        // Write interest is set only when the sending queue has requests. wakeup makes a blocked
        // select return so the new interest takes effect. check runs in finally, and the method
        // returns true even when an exception was logged.
        try {
            if (tcpClient != null && tcpClient.getSelectionKey() != null) {
                if (tcpClient.getSelectionKey().isValid()) {
                    if (!tcpQueueManager.getSendingReqs().isEmpty()) {
                        synchronized (tcpClient.getSelectionKey()) {
                            tcpClient.getSelectionKey().interestOps(SelectionKey.OP_WRITE);
                        }
                        tcpClient.getSelector().wakeup();
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.e(e, "sendMsg is error:%s", e);
        } finally {
            tcpQueueManager.check();
        }
        return true;
    }

}
