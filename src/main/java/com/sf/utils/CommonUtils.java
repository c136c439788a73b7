package com.sf.utils;

import android.content.Context;
import android.hardware.Camera;
import android.os.Environment;
import android.os.StatFs;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

/**
 * Screen rotation, storage and unit helpers of the scanner and OCR views.
 */
public final class CommonUtils {

    private CommonUtils() {
    }

    /**
     * The display's rotation from its natural orientation, in degrees: 0, 90, 180 or 270.
     */
    public static int getRotation(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return toDegrees(windowManager.getDefaultDisplay());
    }

    public static int getDisplayRotation(Context context) {
        return getRotation(context);
    }

    /**
     * How far a back-camera frame must be turned clockwise to stand upright on this display, in
     * degrees.
     */
    public static int getFrameRotation(Display display) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, info);
        return (info.orientation + 360 - toDegrees(display)) % 360;
    }

    private static int toDegrees(Display display) {
        switch (display.getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * Free bytes on external storage, or 0 when it is not mounted.
     */
    public static long getAvailableStorageSize() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return 0;
        }
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return statFs.getAvailableBytes();
    }

    public static int dipToPx(Context context, float dip) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dip * density + 0.5f);
    }

    public static int dip2px(Context context, float dip) {
        return dipToPx(context, dip);
    }
}
