/*
 * Records one scanned image as a Realm row keyed by its creation time. The row holds where the
 * file is saved, an image stream string, who scanned it and in which department, the waybill, and
 * upload bookkeeping such as status and failure count. The class also implements MsgContent, so
 * the same object can go to code that takes message content without being copied into another
 * type. The COL_ and TABLE_ constants give string names for query use, and each accessor only
 * stores or returns a field.
 */
package com.valbevel.idss.comm.businesssupport.realm;

import com.valbevel.idss.comm.businesssupport.api.MsgContent;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.io.Serializable;

public class PhotoDto extends RealmObject implements MsgContent, Serializable {
    /**
     * 表名
     */
    @Ignore
    public static final String TABLE_PHOTO_INFO = "table_photo_info";
    /**
     * 创建时间
     */
    @Ignore
    public static final String COL_CREATE_TIME = "createTime";
    /**
     * 失败次数
     */
    @Ignore
    public static final String COL_FAILED_COUNT = "failedCount";
    /**
     * 备注信息
     */
    @Ignore
    public static final String COL_REMARK = "remark";
    /**
     * 文件名
     */
    @Ignore
    public static final String COL_FILE_NAME = "filename";
    /**
     * 文件路径
     */
    @Ignore
    public static final String COL_FILE_PATH = "filePath";
    /**
     * 影像流
     */
    @Ignore
    public static final String COL_IMAGE_STREAM = "imagestream";
    /**
     * 扫描时间
     */
    @Ignore
    public static final String COL_SCAN_DATE = "scanDate";
    /**
     * 上传状态
     */
    @Ignore
    public static final String COL_UPLOAD_STATUS = "uploadStatus";
    //************************************************
    // * 创建时间,主键
    // ************************************************/
    @PrimaryKey
    private long createTime;
    //************************************************
    // * 文件保存路径
    // ************************************************/
    private String filePath;
    //************************************************
    // * 影像流
    // ************************************************/
    private String imagestream;
    //************************************************
    // * 扫描员账号
    // ************************************************/
    private String scanerId;
    //************************************************
    // * 运单号
    // ************************************************/
    private String waybillNo;

    //***********************************************
    // * 上传状态
    //***********************************************
    private int uploadStatus;
    //**********************************************
    // * 失败次数
    //***********************************************
    private int failedCount;

    /**
     * scanDate is text, not a number, so sorts and range queries on it follow string order, which
     * matches time order only if every writer uses the same fixed-width format.
     */
    private String scanDate;//扫描时间
    //**********************************************
    // * 预留数字字段
    //***********************************************
    private long reserveLongField;

    /**
     * Free-text note, with no length or format limit set by this class.
     */
    private String remark;   // 备注
    //**********************************************
    // * 影像类型
    //***********************************************

    private String imgType;
    //**********************************************
    // * 义务向公司代码
    //***********************************************

    private String expressServiceOrgCode;
    //**********************************************
    // * 扫描部门
    //***********************************************

    private String scanDeptCode;

    //**********************************************
    // * 预留字符串字段
    //***********************************************
    private String reserveStringField;

    public String getWaybillNo() {
        return waybillNo;
    }

    public void setWaybillNo(String waybillNo) {
        this.waybillNo = waybillNo;
    }

    public String getExpressServiceOrgCode() {
        return expressServiceOrgCode;
    }

    public void setExpressServiceOrgCode(String expressServiceOrgCode) {
        this.expressServiceOrgCode = expressServiceOrgCode;
    }

    public String getImgType() {
        return imgType;
    }

    public void setImgType(String imgType) {
        this.imgType = imgType;
    }

    /**
     * The image content is kept as one string column and stored with the row, so a large image
     * makes a large row.
     */
    public String getImagestream() {
        return imagestream;
    }

    public void setImagestream(String imagestream) {
        this.imagestream = imagestream;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getScanerId() {
        return scanerId;
    }

    public void setScanerId(String scanerId) {
        this.scanerId = scanerId;
    }

    public String getScanDeptCode() {
        return scanDeptCode;
    }

    public void setScanDeptCode(String scanDeptCode) {
        this.scanDeptCode = scanDeptCode;
    }

    public String getScanDate() {
        return scanDate;
    }

    public void setScanDate(String scanDate) {
        this.scanDate = scanDate;
    }

    public int getUploadStatus() {
        return uploadStatus;
    }

    /**
     * The meaning of each status value is left to callers; a new object starts at 0.
     */
    public void setUploadStatus(int uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

    public long getCreateTime() {
        return createTime;
    }

    /**
     * createTime is the primary key, so two photos with the same value cannot be two rows:
     * copyToRealmOrUpdate overwrites the first, and copyToRealm fails. Realm also rejects changing
     * it once the object is managed.
     */
    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getFailedCount() {
        return failedCount;
    }

    /**
     * Sets the count rather than adding to it, so a retrying caller reads it, adds one and writes
     * it back; after a third failure 2 becomes 3.
     */
    public void setFailedCount(int failedCount) {
        this.failedCount = failedCount;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Prints every stored field, including reserveLongField and reserveStringField, which have no
     * accessors here, so this is the only place in the class that reads them.
     */
    @Override
    public String toString() {
        return "PhotoDto{" +
                "reserveLongField=" + reserveLongField +
                ", reserveStringField='" + reserveStringField + '\'' +
                ", createTime=" + createTime +
                ", uploadStatus=" + uploadStatus +
                ", failedCount=" + failedCount +
                ", remark='" + remark + '\'' +
                ", waybillNo='" + waybillNo + '\'' +
                ", expressServiceOrgCode='" + expressServiceOrgCode + '\'' +
                ", imgType='" + imgType + '\'' +
                ", filename='" + filePath + '\'' +
                ", scanerId='" + scanerId + '\'' +
                ", scanDeptCode='" + scanDeptCode + '\'' +
                ", scanDate=" + scanDate +
                '}';
    }
}
