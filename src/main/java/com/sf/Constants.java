package com.sf;

public class Constants {

    /**
     * true:开启调试日志
     */
    public static final boolean IS_DEBUG = true;

    public static final String PREFIX_STR = "sf";
    public static final String EXTRA_APP_KEY = "EXTRA_APP_KEY";
    public static final String OCR_APP_KEY = "YOUR_OCR_APP_KEY";

    /**
     * Manual mode is 0, auto video is 1 and auto photo is 2, so the two auto modes sit on separate
     * bits.
     */
    public static final int AUTO_VIDEO_MODE = 1;
    public static final int AUTO_PHOTO_MODE = 1 << 1;
    public static final int MANUAL_PHOTO_MODE = 0;

    public static final int LIGHT_STATE_LIGHT = 1;
    public static final int LIGHT_STATE_DARK = -1;
    public static final int LIGHT_STATE_IDLE = 0;
    public static final int DARK_LEVEL = 10;

    /**
     * 类型映射数组，偶数索引为类型代码，奇数索引为显示名称
     */
    public static final String[] TYPE_MAP = {"10000", "A1", "10001", "A2", "100", "B1", "101", "B2"};
    public static final String[] TYPE_NAME;
    /**
     * 刷新闪光恢复默认的值
     */
    public static final int UPDATE_FLASH_DELAY = 1000;

    public static final String KEY_CAMERA_TORCH_MODE = "KEY_CAMERA_TORCH_MODE-";

    static {
        // Only the odd-indexed display names are kept. The 8-entry map gives 4 names: A1, A2, B1,
        // B2.
        TYPE_NAME = new String[TYPE_MAP.length >> 1];
        for (int i = 0; i < TYPE_NAME.length; i++) {
            TYPE_NAME[i] = TYPE_MAP[(i << 1) + 1];
        }
    }

}
