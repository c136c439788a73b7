package com.sf.utils.niva.cache.network;

/**
 * One cached network response, as stored in an ICache.
 */
public class TCacheEntity {
}
