/*
 * Keeps the latest app-upgrade status in a static volatile field and also saves it as JSON through
 * ACache under CACHE_FILE_NAME. Reads check memory first, then fall back to the file, and a hit
 * from the file is copied into memory. Writes update memory first and then the file, and clearing
 * empties both. The same cache file also holds per-tag flags that say whether the upgrade dialog
 * should be shown. Every ACache call sits inside a try that logs the exception, so callers get
 * null or a default instead of an exception.
 */
package com.valbevel.idss.comm.businesssupport;

import com.valbevel.idss.comm.combusiness.ACache;
import com.valbevel.idss.comm.combusiness.AppContext;
import com.valbevel.idss.comm.combusiness.tools.GsonUtils;
import com.valbevel.idss.comm.combusiness.tools.IDssLogUtils;
import com.valbevel.idss.comm.combusiness.tools.StringUtils;

import java.io.Serializable;

import javax.annotation.Nonnull;

/**
 * <p>APP升级相关
 * 升级缓存
 */
public class UpdateDataCache {
    /**
     * Static, so the value is shared across the process whatever the singleton does, and volatile,
     * so a write on one thread is seen by readers on other threads.
     */
    private static volatile UpdateAppData mUpdateAppData;
    private static final String CACHE_FILE_NAME = "updateDataCache";
    public static final String UPDATE_DATA_KEY = "updateData"; //缓存key

    /**
     * Lifetime passed to ACache.put for the upgrade JSON; the in-memory copy has no such limit and
     * stays until clearUpdateData.
     */
    private static final int CACHE_TIME = 18000;

    private UpdateDataCache() {
    }

    /**
     * Holder idiom: Creator is loaded, and the instance built, on the first call.
     */
    public static UpdateDataCache getInstance() {
        return UpdateDataCache.Creator.sInstance;
    }

    private static final class Creator {
        private static final UpdateDataCache sInstance = new UpdateDataCache();
    }

    /**
     * 获取升级数据
     */
    public UpdateAppData getUpdateData() {
        UpdateAppData obj = getDataFromMemory();
        if (obj == null) {
            obj = getDataFromCache();
        }

        if (obj == null) {
            IDssLogUtils.d("UpdateDataCache getUpdateData is an null data!!!");
        }
        return obj;

    }

    /**
     * 设置升级数据，同时保存到缓存文件
     */
    public void setUpdateData(@Nonnull UpdateAppData data) {
        // Memory is set before the file write, so a skipped or failed save still leaves
        // getUpdateData returning this object for as long as the process lives.
        mUpdateAppData = data;
        saveDataToCache(GsonUtils.bean2Json(data));
        IDssLogUtils.d("setUpdateData()  ,IdssData :%s ", data);
    }


    /**
     * 清除内存和缓存文件中的升级数据
     */
    public void clearUpdateData() {
        try {
            if (mUpdateAppData != null) {
                mUpdateAppData = null;
            }
            ACache.get(AppContext.getAppContext(), CACHE_FILE_NAME).remove(UPDATE_DATA_KEY);
        } catch (Exception e) {
            IDssLogUtils.e(e, "clearUpdateData() ocurr error !");
        }
    }

    private UpdateAppData getDataFromMemory() {
        UpdateAppData obj = null;
        try {
            if (mUpdateAppData != null) {
                obj = mUpdateAppData;
            }
        } catch (Exception e) {
            IDssLogUtils.e(e, "getDataFromMemory occur error");
        }
        return obj;
    }

    private UpdateAppData getDataFromCache() {
        UpdateAppData data = null;
        try {
            String content = ACache.get(AppContext.getAppContext(), CACHE_FILE_NAME).getAsString(UPDATE_DATA_KEY);
            data = GsonUtils.json2Bean(content, UpdateAppData.class);
            // Memory is only filled if nothing got there in the meantime, so a newer value from
            // setUpdateData is not overwritten by the older file copy.
            if (data != null && mUpdateAppData == null) {
                // 缓存数据存入内存
                IDssLogUtils.d("UpdateDataCache getUpdateData from file, and refresh into memory map");
                mUpdateAppData = data;
            }
        } catch (Exception e) {
            IDssLogUtils.e(e, "getDataFromCache() ocurr error !");
        }
        IDssLogUtils.d("UpdateDataCache getUpdateData from file,key : %s ,data : %s", UPDATE_DATA_KEY, data);
        return data;
    }

    private void saveDataToCache(String data) {
        // An empty JSON string is not stored, which leaves any earlier file entry in place.
        if (StringUtils.isEmpty(data)) {
            return;
        }
        try {
            ACache.get(AppContext.getAppContext(), CACHE_FILE_NAME).put(UPDATE_DATA_KEY, data, CACHE_TIME);
        } catch (Exception e) {
            IDssLogUtils.e(e, "Error when save UpdateAppData to ACache!");
        }
    }

    /**
     * 缓存记录是否需要展示升级弹窗
     *
     * @param tag           缓存key，该key避免了缓存值为空的情况
     * @param isNeedToShow 是否需要展示升级弹窗，true展示，false不展示
     */
    public void setIsNeedToShowUpdate(String tag, boolean isNeedToShow) {
        if (StringUtils.isEmpty(tag)) {
            return;
        }
        try {
            // Showing is stored as an empty value and hiding as the tag itself, with lifetime 60 *
            // 60 * 2; for example, ("v2", false) stores "v2", and isNeedToShowUpdate("v2") then
            // returns false.
            ACache.get(AppContext.getAppContext(), CACHE_FILE_NAME).put(tag, isNeedToShow ? "" : tag, 60 * 60 * 2);
        } catch (Exception e) {
            IDssLogUtils.e(e, "Error when setIsNeedToShowUpdate to ACache!");
        }
    }

    /**
     * 获取缓存记录是否需要展示升级弹窗
     *
     * @param tag 获取setIsNeedToShowUpdate设置的key(升级tag)
     * @return 是否需要展示
     */
    public boolean isNeedToShowUpdate(String tag) {
        if (StringUtils.isEmpty(tag)) {
            return true;
        }
        try {
            String key = ACache.get(AppContext.getAppContext(), CACHE_FILE_NAME).getAsString(tag);
            // A missing or empty entry reads as true, so the dialog is shown unless the tag itself
            // was stored.
            return StringUtils.isEmpty(key);
        } catch (Exception e) {
            IDssLogUtils.e(e, "Error when get isNeedToShowUpdate from ACache!");
        }
        return true;
    }

    /**
     * 升级数据
     */
    public static class UpdateAppData implements Serializable {

        private int mUpdateServiceStatus;

        public UpdateAppData(int updateServiceStatus) {
            this.mUpdateServiceStatus = updateServiceStatus;
        }


        //服务端响应值
        public int getUpdateServiceStatus() {
            return mUpdateServiceStatus;
        }

        public void setUpdateServiceStatus(int updateServiceStatus) {
            this.mUpdateServiceStatus = updateServiceStatus;
        }

    }

}
