/*
 * Static entry point that configures and starts the single CTcpQueueManager.
 */
package com.sf.network.tcp;

import com.sf.network.tcp.address.IInetSocketAddressGen;
import com.sf.network.tcp.retry.IRetryRule;

public class Channel {

    private static CTcpQueueManager sQueue = null;

    public static QueueManager newTcpQueue(IDataHandler<?> dataHandler, IInetSocketAddressGen addressGen, IRetryRule retryRul) {
        // The first call initialises the singleton; later calls only stop and restart it and do
        // not pass on their arguments.
        if (sQueue == null) {
            sQueue = CTcpQueueManager.getInstance();
            sQueue.init(dataHandler, addressGen, retryRul);
        } else {
            sQueue.stop();
        }
        sQueue.start();
        return sQueue;
    }

    /**
     * @param handler 数据处理handler
     */
    public static QueueManager newTcpQueue(IDataHandler<?> handler) {
        return newTcpQueue(handler, null, null);
    }
}
