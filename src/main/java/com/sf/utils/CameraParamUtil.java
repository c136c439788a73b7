package com.sf.utils;

import android.graphics.ImageFormat;
import android.hardware.Camera;

import java.util.List;

/**
 * Picks preview sizes and sets the camera parameters of the scanner and OCR views.
 */
public final class CameraParamUtil {
    /**
     * Largest preview the OCR view asks for: 1920 x 1080.
     */
    private static final int MAX_OCR_PREVIEW_PIXELS = 1920 * 1080;

    private CameraParamUtil() {
    }

    /**
     * The supported preview size whose aspect ratio is nearest the surface's (taken landscape, as
     * the sensor delivers frames), the larger one on a tie.
     */
    public static Camera.Size findBestPreviewSize(Camera.Parameters parameters, int surfaceWidth,
                                                  int surfaceHeight) {
        return findSize(parameters, surfaceWidth, surfaceHeight, Integer.MAX_VALUE);
    }

    /**
     * Same as findBestPreviewSize, limited to 1920 x 1080 pixels so the OCR engine gets frames it
     * can keep up with.
     */
    public static Camera.Size findPreviewSize(Camera.Parameters parameters, int surfaceWidth,
                                              int surfaceHeight) {
        return findSize(parameters, surfaceWidth, surfaceHeight, MAX_OCR_PREVIEW_PIXELS);
    }

    private static Camera.Size findSize(Camera.Parameters parameters, int surfaceWidth,
                                        int surfaceHeight, int maxPixels) {
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes == null || sizes.isEmpty() || surfaceWidth <= 0 || surfaceHeight <= 0) {
            return parameters.getPreviewSize();
        }
        double target = (double) Math.max(surfaceWidth, surfaceHeight)
                / Math.min(surfaceWidth, surfaceHeight);
        Camera.Size best = null;
        double bestDiff = Double.MAX_VALUE;
        for (Camera.Size size : sizes) {
            int pixels = size.width * size.height;
            if (pixels > maxPixels) {
                continue;
            }
            double ratio = (double) Math.max(size.width, size.height)
                    / Math.min(size.width, size.height);
            double diff = Math.abs(ratio - target);
            if (best == null || diff < bestDiff - 0.01
                    || (Math.abs(diff - bestDiff) <= 0.01 && pixels > best.width * best.height)) {
                best = size;
                bestDiff = diff;
            }
        }
        return best != null ? best : parameters.getPreviewSize();
    }

    /**
     * NV21 preview frames, which the decoders read.
     */
    public static void setDefaultParameters(Camera.Parameters parameters) {
        parameters.setPreviewFormat(ImageFormat.NV21);
    }

    /**
     * Barcode scene mode where the camera has it.
     */
    public static void setExtraParameters(Camera.Parameters parameters) {
        List<String> sceneModes = parameters.getSupportedSceneModes();
        if (sceneModes != null && sceneModes.contains(Camera.Parameters.SCENE_MODE_BARCODE)) {
            parameters.setSceneMode(Camera.Parameters.SCENE_MODE_BARCODE);
        }
    }

    public static void setContinuousFocus(Camera.Parameters parameters) {
        if (!setFocusMode(parameters, Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            setFocusMode(parameters, Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        }
    }

    /**
     * FOCUS_MODE_AUTO, which CameraManager.startAutoFocus needs to run its focus loop.
     */
    public static void setAutoFocus(Camera.Parameters parameters) {
        setFocusMode(parameters, Camera.Parameters.FOCUS_MODE_AUTO);
    }

    private static boolean setFocusMode(Camera.Parameters parameters, String mode) {
        List<String> modes = parameters.getSupportedFocusModes();
        if (modes != null && modes.contains(mode)) {
            parameters.setFocusMode(mode);
            return true;
        }
        return false;
    }
}
