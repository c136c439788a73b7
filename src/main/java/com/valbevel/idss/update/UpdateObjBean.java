/*
 * Holds one check-update reply from the server. It is filled from the response JSON by
 * GsonUtils.json2Bean in AppUpdateModelImpl.checkAppVersion and then handed to the update flow.
 * Within AppUpdateModelImpl and CheckUpdateService, three fields drive behavior. versionCode picks
 * the apk file name and is compared with the saved version. downloadUrl is the source of the
 * download. forceUpdate is stored after a download finishes. The other fields are carried as data
 * and printed by toString in the check log.
 */
package com.valbevel.idss.update;

import java.io.Serializable;

/**
 * Every field is a String, int or boolean, so Java serialization of the bean needs no custom
 * handling.
 */
public class UpdateObjBean implements Serializable {

    private String appCode;
    private String appName;
    private String versionName;
    /**
     * The server's version code. It is 0 when the reply leaves it out. checkIsNeedToDownload
     * compares it with the saved "updateAppVersionCode", and it forms the file name, so 42 gives
     * "42.apk".
     */
    private int versionCode;
    private String appDescription;
    /**
     * This is not the URL CheckUpdateService downloads from. That URL comes from downloadUrl.
     */
    private String appDownloadUrl;
    private String appSavePath;
    private String updateDescription;
    /**
     * False when the reply leaves it out. After a completed download it is copied to the
     * preference "updateAppIsForced".
     */
    private boolean forceUpdate;
    /**
     * The URL CheckUpdateService passes to AppUpdateModel.downloadApk, which hands it on to
     * DownLoadFileWrapper.
     */
    private String downloadUrl;
    private String apkFileName;
    private String apkSaveName;
    private String apkSaveDir;
    /**
     * An int that stays 0 when the reply leaves it out, like versionId below.
     */
    private int downloadFileFlag;
    private int versionId;
    private String operator;
    private String creator;
    private String disVersion;
    /**
     * Together with netcode and citycode, this value is printed by toString, so it appears in the
     * checkAppVersion debug log.
     */
    private String username;
    private String netcode;
    private String citycode;
    private String newDisVersion;
    private String businessType;
    private String upgradeTime;

    public String getAppCode() {
        return appCode;
    }

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    /**
     * Read several times during one check: for the need-to-download comparison, for the apk file
     * name, and for the saved preference after download.
     */
    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getAppDescription() {
        return appDescription;
    }

    public void setAppDescription(String appDescription) {
        this.appDescription = appDescription;
    }

    public String getAppDownloadUrl() {
        return appDownloadUrl;
    }

    public void setAppDownloadUrl(String appDownloadUrl) {
        this.appDownloadUrl = appDownloadUrl;
    }

    public String getAppSavePath() {
        return appSavePath;
    }

    public void setAppSavePath(String appSavePath) {
        this.appSavePath = appSavePath;
    }

    public String getUpdateDescription() {
        return updateDescription;
    }

    public void setUpdateDescription(String updateDescription) {
        this.updateDescription = updateDescription;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getApkFileName() {
        return apkFileName;
    }

    public void setApkFileName(String apkFileName) {
        this.apkFileName = apkFileName;
    }

    public String getApkSaveName() {
        return apkSaveName;
    }

    public void setApkSaveName(String apkSaveName) {
        this.apkSaveName = apkSaveName;
    }

    public String getApkSaveDir() {
        return apkSaveDir;
    }

    public void setApkSaveDir(String apkSaveDir) {
        this.apkSaveDir = apkSaveDir;
    }

    public int getDownloadFileFlag() {
        return downloadFileFlag;
    }

    public void setDownloadFileFlag(int downloadFileFlag) {
        this.downloadFileFlag = downloadFileFlag;
    }

    public int getVersionId() {
        return versionId;
    }

    public void setVersionId(int versionId) {
        this.versionId = versionId;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getDisVersion() {
        return disVersion;
    }

    public void setDisVersion(String disVersion) {
        this.disVersion = disVersion;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getNetcode() {
        return netcode;
    }

    public void setNetcode(String netcode) {
        this.netcode = netcode;
    }

    public String getCitycode() {
        return citycode;
    }

    public void setCitycode(String citycode) {
        this.citycode = citycode;
    }

    public String getNewDisVersion() {
        return newDisVersion;
    }

    public void setNewDisVersion(String newDisVersion) {
        this.newDisVersion = newDisVersion;
    }

    public String getBusinessType() {
        return businessType;
    }

    public void setBusinessType(String businessType) {
        this.businessType = businessType;
    }

    public String getUpgradeTime() {
        return upgradeTime;
    }

    public void setUpgradeTime(String upgradeTime) {
        this.upgradeTime = upgradeTime;
    }

    @Override
    public String toString() {
        // Prints all 24 fields in declaration order. String values are wrapped in single quotes,
        // so a null prints as 'null', the same as the literal text "null". checkAppVersion logs
        // this through String.valueOf, which prints "null" for a null bean.
        return "UpdateObjBean{" +
                "appCode='" + appCode + '\'' +
                ", appName='" + appName + '\'' +
                ", versionName='" + versionName + '\'' +
                ", versionCode=" + versionCode +
                ", appDescription='" + appDescription + '\'' +
                ", appDownloadUrl='" + appDownloadUrl + '\'' +
                ", appSavePath='" + appSavePath + '\'' +
                ", updateDescription='" + updateDescription + '\'' +
                ", forceUpdate=" + forceUpdate +
                ", downloadUrl='" + downloadUrl + '\'' +
                ", apkFileName='" + apkFileName + '\'' +
                ", apkSaveName='" + apkSaveName + '\'' +
                ", apkSaveDir='" + apkSaveDir + '\'' +
                ", downloadFileFlag=" + downloadFileFlag +
                ", versionId=" + versionId +
                ", operator='" + operator + '\'' +
                ", creator='" + creator + '\'' +
                ", disVersion='" + disVersion + '\'' +
                ", username='" + username + '\'' +
                ", netcode='" + netcode + '\'' +
                ", citycode='" + citycode + '\'' +
                ", newDisVersion='" + newDisVersion + '\'' +
                ", businessType='" + businessType + '\'' +
                ", upgradeTime='" + upgradeTime + '\'' +
                '}';
    }
}
