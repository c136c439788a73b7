package com.valbevel.idss;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.valbevel.idss";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "prod";
    public static final int VERSION_CODE = 350;
    public static final String VERSION_NAME = "1.3.3";
    public static final String NEAREST_ACCESS = "https://gateway.example:443";
    public static final boolean IS_ROLL_VER = false;
    public static final boolean APP_DEBUG = false;
    public static final String EMBEDDED_DOMAINS = "https://gateway-alpha.example:443,https://gateway-alpha1.example:443,https://gateway-sh1.example:443,https://gateway-sh2.example:443,https://gateway-gz1.example:443,https://gateway-gz2.example:443";
    public static final String FILE_UPLOAD_HOST = "http://upload-pic.example";
    public static final String GET_DOMAINS = "https://gateway.example:443";
    public static final String FILE_UPLOAD_PORT = "80";
}
