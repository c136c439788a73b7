/*
 * Holds, as plain string constants, the request paths that are joined to a host, the request code
 * and the business codes. IdssApi uses ID_DATA_CACHE_PATH directly for the NFC lookup and
 * PHOTO_UPLOAD_PATH directly for photo uploads. QUERY_WAYBILLNO_DETAIL_PATH and CHECK_UPGRADE_PATH
 * each include a fixed t=1 query string in the constant itself.
 */
package com.valbevel.idss.comm.businesssupport.api;

public class ApiConstant {
    /**
     * Private, so the class cannot be instantiated and only holds constants.
     */
    private ApiConstant() {

    }

    /**
     * 查询：NFC（身份信息缓存查询）接口
     */
    public static final String ID_DATA_CACHE_PATH = "/query/queryNfcRealName";

    /**
     * 查询文本上传
     */
    public static final String TEXT_UPLOAD_PATH = "/receive/externalNetworkUploadData";

    /**
     * 查询:查询各种数据
     */
    public static final String QUERY_PATH = "/query/queryRealInfo";

    /**
     * 查询：查询运单号查询详情
     */
    public static final String QUERY_WAYBILLNO_DETAIL_PATH = "/express/pickupService/order/detail?t=1";

    /**
     * 验证码验证
     */
    public static final String VERIFY_PATH = "/check/checkKeyInformation";

    /**
     * 安翼迪验证码照片验证
     */
    public static final String ANYIDI_VERIFY_PATH = "/check/checkQrCodeInformation";

    /**
     * 图片上传
     */
    public static final String PHOTO_UPLOAD_PATH = "/upload/upgradeUnboxImageUpload";

    /**
     * 检查更新接口
     */
    public static final String CHECK_UPGRADE_PATH = "/app/client/upgrade?t=1";

    /**
     * 请求码
     */
    public static final String REQUEST_CODE = "sfAppHHT6";

    /**
     * 实名信息查询
     */
    public static final String QUERY_SERVICE_CODE = "Real_Info_Query_Service";

    /**
     * NFC服务查询的业务code
     */
    public static final String NFC_QUERY_SERVICE_CODE = "Nfc_Query_Service";

    /**
     * 验证码业务的业务code
     */
    public static final String VERIFY_SERVICE_CODE = "Validate_ID_Service";

    /**
     * 查询文本上传的业务code
     */
    public static final String TEXT_UPLOAD_SERVICE_CODE = "Waybill_Text_Upload_Service";
    /**
     * 上传图片的业务code
     */
    public static final String PHOTO_UPLOAD_SERVICE_CODE = "Img_Upload_Service";


}
