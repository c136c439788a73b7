/*
 * Holds shared intent keys, upload type codes, batch and retry limits, and timing values used by
 * the upload and delete services. The private constructor stops the class being instantiated from
 * outside.
 */
package com.valbevel.idss.authidentity.upload.service;

public class UploadConstants {

    public static final String KEY_TASK_CLASS = "taskClass";

    /**
     * OnlineUploadPhotoService reads a serialized PhotoDto under this key.
     */
    public static final String MSG_CONTENT_PHOTO = "create_time_photo";        //消息为拍照的创建时间
    public static final String MSG_CONTENT_TEXT = "msg_content_text";        //消息为实名制内容

    /**
     * The upload type codes 0 and 1 are passed to UploadController.cancelUploadAlarm to choose
     * which alarm to stop.
     */
    public static final int UPLOAD_PHOTO = 0;             //上传照片
    public static final int UPLOAD_EMU = 1;             //上传实名制内容
    public static final int UPLOAD_PHOTO_NUM_MIN = 1;             //上传照片最小张数
    public static final int UPLOAD_PHOTO_NUM_LIMIT = 2;             //上传照片限制的张数
    public static final int UPLOAD_EMU_NUM_LIMIT = 10;             //上传实名制内容限制的条数
    public static final int DATA_SAVE_DAYS = 7;       //数据默认保存7天


    public static final int BUSY_HOUR_START = 16; //忙时开始
    public static final int BUSY_HOUR_END = 21;   // 每天16:00 ~ 21:00

    /**
     * Both online services compare failedCount against these limits before marking a row -1.
     */
    public static final int UPLOAD_PHOTO_FAILED_MAX_COUNT = 10;           //上传图片失败的最大次数
    public static final int UPLOAD_EMU_FAILED_MAX_COUNT = 10;             //上传实名制失败的最大次数

    /**
     * 30 × 60 × 1000 = 1,800,000 ms. DeleteController swaps in 60000 ms for debug builds.
     */
    public static final long ALARM_INTERVAL = 30 * 60 * 1000;//定时闹钟时间为30分钟

    private UploadConstants() {

    }
}
