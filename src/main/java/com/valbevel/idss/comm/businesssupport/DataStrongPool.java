package com.valbevel.idss.comm.businesssupport;

import com.valbevel.idss.comm.businesssupport.realm.CertificationDto;
import com.valbevel.idss.comm.businesssupport.realm.EmuDto;
import com.valbevel.idss.comm.businesssupport.realm.PhotoDto;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 说明：内存中的实名数据池。ChoiceActivity 用 createCacheKey 生成的 key 存入一份 IdssData，
 * 各认证界面用同一个 key 取出、修改后再 setIdssData。getData 返回的就是存入的那个对象（不是副本），
 * 所以 ChoiceActivity 自己持有的引用能看到各界面的修改。
 */
public class DataStrongPool {

    private static final DataStrongPool sInstance = new DataStrongPool();

    private final Map<String, IdssData> mPool = new ConcurrentHashMap<>();

    private DataStrongPool() {
    }

    public static DataStrongPool getInstance() {
        return sInstance;
    }

    public String createCacheKey() {
        return UUID.randomUUID().toString();
    }

    /**
     * null when nothing is stored under the key (or the key is null).
     */
    public IdssData getData(String key) {
        return key == null ? null : mPool.get(key);
    }

    /**
     * A null key or data is ignored.
     */
    public void setIdssData(String key, IdssData data) {
        if (key != null && data != null) {
            mPool.put(key, data);
        }
    }

    public void clearIdssDataBy(String key) {
        if (key != null) {
            mPool.remove(key);
        }
    }

    public boolean isIdssEmuDtoValid(String key) {
        return isIdssEmuDtoValid(getData(key));
    }

    /**
     * 数据和其中的 EmuDto 都不为空
     */
    public boolean isIdssEmuDtoValid(IdssData data) {
        return data != null && data.getEmuDto() != null;
    }

    public IdssData initIdssDataBy(EmuDto emuDto, boolean needOpenBox, String userRealName, String userRealCardNo) {
        return initIdssDataBy(emuDto, needOpenBox, null, userRealName, userRealCardNo);
    }

    /**
     * @param openBoxPicType 开箱拍照类型（调用方 extra "openBoxPicType"），可以为 null
     */
    public IdssData initIdssDataBy(EmuDto emuDto, boolean needOpenBox, String openBoxPicType,
                                   String userRealName, String userRealCardNo) {
        IdssData data = new IdssData();
        data.emuDto = emuDto;
        data.needOpenBox = needOpenBox;
        data.openBoxPicType = openBoxPicType;
        data.userRealName = userRealName;
        data.userRealCardNo = userRealCardNo;
        return data;
    }

    /**
     * 一次实名操作的数据：运单/实名信息、缓存的证件信息、认证和开箱拍照的状态
     */
    public static class IdssData {

        private EmuDto emuDto;
        private CertificationDto certificationDto;
        private PhotoDto photoDto;
        private boolean authOk;
        private boolean needOpenBox;
        private boolean openBoxOk;
        private String openBoxPicType;
        private String userRealName;
        private String userRealCardNo;

        public EmuDto getEmuDto() {
            return emuDto;
        }

        public CertificationDto getCertificationDto() {
            return certificationDto;
        }

        public void setCertificationDto(CertificationDto certificationDto) {
            this.certificationDto = certificationDto;
        }

        /**
         * null until the open-box photo has been taken.
         */
        public PhotoDto getPhotoDto() {
            return photoDto;
        }

        public boolean isAuthOk() {
            return authOk;
        }

        public void setAuthOk(boolean authOk) {
            this.authOk = authOk;
        }

        public boolean isNeedOpenBox() {
            return needOpenBox;
        }

        public void setNeedOpenBox(boolean needOpenBox) {
            this.needOpenBox = needOpenBox;
        }

        public boolean isOpenBoxOk() {
            return openBoxOk;
        }

        public void setPhotoDto(PhotoDto photoDto) {
            this.photoDto = photoDto;
        }

        public void setOpenBoxOk(boolean openBoxOk) {
            this.openBoxOk = openBoxOk;
        }

        public String getUserRealName() {
            return userRealName;
        }

        public String getUserRealCardNo() {
            return userRealCardNo;
        }

        @Override
        public String toString() {
            return "IdssData{" +
                    "emuDto=" + emuDto +
                    ", certificationDto=" + certificationDto +
                    ", photoDto=" + photoDto +
                    ", authOk=" + authOk +
                    ", needOpenBox=" + needOpenBox +
                    ", openBoxOk=" + openBoxOk +
                    ", openBoxPicType=" + openBoxPicType +
                    '}';
        }
    }
}
