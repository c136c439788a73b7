package com.sf.utils;

/**
 * SDK 公共常量
 */
public final class CommonConstans {

    /** 字符串编码 */
    public static final String CODE_DEFAULT_FORMAT = "UTF-8";

    /** 本地配置 TEA 加密的默认密钥 */
    public static final String TEA_KEY = "sf_sdk_storage_k";

    /** 存储 key 是否先做 MD5 */
    public static final boolean STORAGE_DEFAULT_KEY_IS_MD5 = true;

    /** 压缩级别：0 不压缩，1 GZip */
    public static final int COMPRESSION_DEFAULT_LEVEL = 1;

    /** 加密级别：0 不加密，1 TEA */
    public static final int SECURITY_DEFAULT_LEVEL = 1;

    public static final String STORAGE_DEFAULT_SP_NAME = "sf_sdk_preference";

    public static final String STORAGE_DEFAULT_FILE_NAME = "sf_sdk_";

    /** 耗时不超过该值的事件日志不输出 */
    public static final long LOG_MIN_EVENT_DURATION_MS = 0;

    /** 远程配置的默认环境 */
    public static final String DEFAULT_ENV = "release";

    /** 就近接入点查询地址 */
    public static final String OPT_IPADRESS_URL = "https://gateway-push.example:443/push/joinup/pushNearbyJoinup";

    private CommonConstans() {
    }
}
