/*
 * Hands out the given hosts in random order without repeats: the constructor copies them into an
 * array and an index pool, each nextHost call shuffles the pool and removes one index, and once
 * the pool is empty nextHost returns null until reset refills it.
 */
package com.sf.network.http.fallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 随机生成器
 */
public class RandomHost {

    private List<Integer> dataIndexs = new ArrayList<Integer>();
    private String[] data = {};

    public RandomHost(List<String> datas) {
        if (datas == null || datas.size() == 0) {
            return;
        }
        dataIndexs = new ArrayList<Integer>();
        int length = datas.size();
        data = new String[length];
        for (int i = 0; i < length; i++) {
            dataIndexs.add(i);
            data[i] = datas.get(i);
        }
    }

    public synchronized String nextHost() {
        if (isEmpty()) {
            return null;
        }
        Collections.shuffle(dataIndexs);
        String host = null;
        if (dataIndexs.size() > 0) {
            Integer nextIndex = dataIndexs.get(0);
            // Passing an Integer removes that value, not the element at that position; the shuffle
            // is what makes position 0 random.
            dataIndexs.remove(nextIndex);
            host = data[nextIndex];
        }
        return host;
    }

    public synchronized void reset() {
        if (data == null || data.length == 0) {
            return;
        }
        int length = data.length;
        if (length == dataIndexs.size()) {
            return;
        }
        dataIndexs.clear();
        for (int i = 0; i < length; i++) {
            dataIndexs.add(i);
        }
    }

    public boolean isEmpty() {
        return dataIndexs == null || dataIndexs.size() == 0;
    }

}
