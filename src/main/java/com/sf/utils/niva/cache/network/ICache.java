package com.sf.utils.niva.cache.network;

/**
 * A cache of network responses by key.
 */
public interface ICache {
    void clear();

    void remove(String key);

    void put(String key, TCacheEntity entry);

    TCacheEntity get(String key);

    void initialize();

    void invalidate(String key, boolean fullExpire);
}
