/*
 * Realm-based contract for looking up a cached ID-card record, with or without a time cutoff, and
 * for saving an EmuDto; every method takes its Realm from the caller.
 */
package com.valbevel.idss.authidentity;

import com.valbevel.idss.comm.businesssupport.realm.EmuDto;
import com.valbevel.idss.comm.businesssupport.realm.IdCardTelCacheDto;

import io.realm.Realm;

public interface IdCardCacheModel {
    /**
     * 检查本地是否有缓存
     */
    IdCardTelCacheDto checkLocalCache(Realm realm,String idCardNo);

    /**
     * 检查本地给定时间内是否有缓存
     */
    IdCardTelCacheDto checkLocalCacheInGivenTime(Realm realm,String idCardNo,long cacheTimeValue);

    void saveCacheToDb(Realm realm,final EmuDto emuDto);
}
