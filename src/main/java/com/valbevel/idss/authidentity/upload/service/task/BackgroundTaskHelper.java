/*
 * Runs a batch of background work at most once at a time. begin checks the network and claims the
 * running flag. It then asks the subclass for items with fetchList, hands each one to doEvery, and
 * releases the flag through finish when the countdown in index reaches zero.
 */
package com.valbevel.idss.authidentity.upload.service.task;

import com.valbevel.idss.comm.combusiness.AppContext;
import com.valbevel.idss.comm.combusiness.tools.IDssLogUtils;
import com.valbevel.idss.comm.combusiness.tools.NetWorkUtil;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * desc : 后台任务帮助类，封装后台各种任务，子类实现【查询】及【执行】两个方法
 */
public abstract class BackgroundTaskHelper<T> {

    private AtomicBoolean running = new AtomicBoolean(false);
    private AtomicInteger index = new AtomicInteger(0);

    /**
     * 是否能继续
     */
    private boolean canBegin() {
        // An atomic switch from false to true, so a second begin while a batch is running gets
        // false and does nothing.
        return running.compareAndSet(false, true);
    }

    /**
     * 初始化列表大小
     */
    private void initSize(int size) {
        index = new AtomicInteger(size);
    }

    /**
     * 结束一次完整的任务，释放锁，准备进行下次轮询
     */
    public void finish(int i) {
        // Only a remaining count of zero or less releases the flag. For example, a list of 3
        // counts down 2, 1, 0, and only the last item releases it.
        if (i <= 0) {
            running.set(false);//最后一条执行完后，置为false 释放锁
        }
    }

    /**
     * 执行查询，查出待执行的任务
     */
    public abstract List<T> fetchList();

    /**
     * 执行任务
     */
    public abstract void doEvery(T t);

    public final void begin() {
        if (!NetWorkUtil.isNetworkConnected(AppContext.getAppContext())) {
            IDssLogUtils.e("关键错误==>BackgroundTaskHelper:网络异常,so return!");
            return;
        }

        if (canBegin()) {
            try {
                List<T> list = fetchList();
                if (list != null && !list.isEmpty()) {
                    initSize(list.size());
                    for (T t : list) {
                        doEvery(t);
                        finish(index.decrementAndGet());
                    }
                } else {
                    // An empty or null list must still release the flag, or later begin calls
                    // would never get past canBegin.
                    finish(0);
                }
            } catch (RuntimeException e) {
                // The flag is released before rethrowing so that an exception from fetchList or
                // doEvery does not leave it stuck at true.
                running.set(false);
                throw e;
            }
        }
    }


}
